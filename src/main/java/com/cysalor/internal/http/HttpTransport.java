/*
 * Sends one AdRequestSpec and returns an HttpResponse. HttpClient implements it.
 */
package com.cysalor.internal.http;

import com.cysalor.internal.ads.AdRequestSpec;

public interface HttpTransport {
   HttpResponse execute(AdRequestSpec adRequestSpec);
}
