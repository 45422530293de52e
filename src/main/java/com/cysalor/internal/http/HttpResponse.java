/*
 * Holds one HTTP result's body bytes, status code and response header map as set at construction.
 * The array and the map are stored as given, not copied.
 */
package com.cysalor.internal.http;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class HttpResponse {
   @NonNull
   public final byte[] body;
   public final int statusCode;
   @NonNull
   private final HashMap<String, String> headers;

   public HttpResponse(@NonNull byte[] body, int statusCode, @NonNull HashMap<String, String> headers) {
      this.body = body;
      this.statusCode = statusCode;
      this.headers = headers;
   }
}
