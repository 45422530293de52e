/*
 * Performs one HTTP exchange described by an AdRequestSpec over HttpURLConnection and returns the
 * status, headers and body as an HttpResponse. In test mode, a non-empty static canned body is
 * returned with status 200 for any request whose URL starts with the decoded base URL, without
 * touching the network. Otherwise the headers, method and body come from the spec. The spec
 * encodes the body before sending and decodes a gzip response. Any failure is rethrown unchanged
 * even though execute declares no checked exceptions.
 */
package com.cysalor.internal.http;

import android.net.TrafficStats;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.device.ViewUtils;
import com.cysalor.internal.ads.AdRequestSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public final class HttpClient implements HttpTransport {
   /**
    * Base64 form of the base URL. getBaseUrl decodes it again on each call.
    */
   public static String encodedBaseUrl = "aHR0cHM6Ly9hcGkuYWlybm93bWVkaWEuY29t";
   /**
    * Canned response body used only in test mode. Leaving it empty disables the canned response.
    */
   public static String testResponseBody = "";

   public static String getBaseUrl() {
      return ViewUtils.decodeBase64String(encodedBaseUrl);
   }

   @Override
   public final HttpResponse execute(@NonNull AdRequestSpec adRequestSpec) {
      if (com.cysalor.AirnowSdk.isTestModeEnabled()) {
         HttpResponse testResponse = null;
         if (!TextUtils.isEmpty(testResponseBody)) {
            testResponse = new HttpResponse(testResponseBody.getBytes(), HttpURLConnection.HTTP_OK, new HashMap<>());
         }

         if (testResponse != null) {
            try {
               if (adRequestSpec.getUrl().toString().startsWith(getBaseUrl())) {
                  return testResponse;
               }
            } catch (MalformedURLException ignored) {
               // A bad URL fails in the real request below.
            }
         }
      }

      URLConnection urlConnection = null;

      try {
         // Tags socket traffic from this thread with the thread's hash code for TrafficStats
         // accounting.
         TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
         urlConnection = adRequestSpec.getUrl().openConnection();

         for (Map.Entry<String, String> header : adRequestSpec.getHeaders().entrySet()) {
            urlConnection.addRequestProperty(header.getKey(), header.getValue());
         }

         // The cast works only for http or https URLs. Any other scheme throws ClassCastException,
         // which is rethrown to the caller.
         HttpURLConnection connection = (HttpURLConnection) urlConnection;
         connection.setRequestMethod(adRequestSpec.getHttpMethod());
         connection.setUseCaches(false);
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         byte[] body = adRequestSpec.getBody();
         // Output is enabled only for a non-empty body, so an empty body sends no request body at
         // all.
         if (body.length > 0) {
            connection.setDoOutput(true);
            byte[] encodedBody = adRequestSpec.encodeBody(body);

            try (OutputStream out = connection.getOutputStream()) {
               out.write(encodedBody);
            }
         }

         // getResponseCode sends the request if it has not been sent yet, and blocks until the
         // status line arrives or a 10-second timeout expires.
         int statusCode = connection.getResponseCode();
         HashMap<String, String> responseHeaders = new HashMap<>();

         // When several values share a header name, getHeaderField keeps only the last one in this
         // map.
         for (String key : urlConnection.getHeaderFields().keySet()) {
            responseHeaders.put(key, urlConnection.getHeaderField(key));
         }

         byte[] responseBytes;
         // getInputStream throws IOException for status 400 and above, so error responses leave
         // through the catch instead of returning an HttpResponse.
         try (InputStream in = connection.getInputStream()) {
            // Only a Content-Encoding of exactly "gzip" goes through the spec's decodeBody. Any
            // other value is returned as read.
            if ("gzip".equals(urlConnection.getContentEncoding())) {
               responseBytes = adRequestSpec.decodeBody(readAll(in));
            } else {
               responseBytes = readAll(in);
            }
         }

         return new HttpResponse(responseBytes, statusCode, responseHeaders);
      } catch (Throwable thrown) {
         // Rethrows the original Throwable, including checked IOExceptions, from a method that
         // declares none. The call never returns normally.
         throw sneakyThrow(thrown);
      } finally {
         // Runs on both success and failure, after the try-with-resources blocks have closed their
         // streams.
         if (urlConnection != null) {
            ((HttpURLConnection)urlConnection).disconnect();
         }
      }
   }

   /**
    * Copies the stream in 4096-byte chunks until read returns -1. A read of 0 bytes just loops
    * again.
    */
   private static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];

      int read;
      while ((read = in.read(buffer)) >= 0) {
         out.write(buffer, 0, read);
      }

      out.flush();
      return out.toByteArray();
   }

   // Rethrows any throwable, checked or not, without wrapping it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so callers need no throws clause for
      // the checked exception that actually escapes.
      throw (T) thrown;
   }
}
