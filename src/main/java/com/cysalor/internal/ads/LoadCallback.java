package com.cysalor.internal.ads;

/**
 * AdFetcher delivers both methods on the main thread, and at most one of them per fetch.
 */
public interface LoadCallback {
    /** fetched Creative from ad request */
    void onLoaded(Creative creative);
    /** Creative fetch failed */
    void onError(Exception e);
}
