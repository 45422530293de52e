/*
 * Fetches a VAST tag URL off the main thread and returns the response body. It returns an empty
 * array when the request, the status check or anything else throws, which resolveWrapper treats as
 * no ads.
 */
package com.cysalor.internal.ads.types.vast;

import androidx.annotation.WorkerThread;

import com.cysalor.internal.http.HttpClient;
import com.cysalor.internal.http.HttpResponse;
import com.cysalor.internal.validation.StatusCodeChecker;


public final class VastTagFetcher {
	@WorkerThread
	public static byte[] fetch(String vastAdTag) {
		try {
			HttpResponse resp = new HttpClient().execute(new VastRequest(vastAdTag));
			StatusCodeChecker.checkStatus(resp.statusCode);
			return resp.body;
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
