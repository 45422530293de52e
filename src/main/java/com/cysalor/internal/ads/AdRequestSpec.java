package com.cysalor.internal.ads;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * specify request characteristics
 */
public interface AdRequestSpec {
    /** base url for request */
    @NonNull
    URL getUrl() throws MalformedURLException;
    /** http method that used in request ex POST, GET etc */
    @NonNull
    String getHttpMethod();
    /** body content of request in array of byte */
    @NonNull
    byte[] getBody();
    /** http call headers */
    @NonNull
    HashMap<String, String> getHeaders();
    /** encode body if need else return base content */
    @NonNull
    byte[] encodeBody(@NonNull byte[] body);
    /** decode response if need else return base content */
    @NonNull
    byte[] decodeBody(byte[] body);
}
