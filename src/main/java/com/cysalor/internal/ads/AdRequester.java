package com.cysalor.internal.ads;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Provide network calls to API.
 */
public abstract class AdRequester {
    /**
     * Holds only the most recent fetcher. Each load replaces it, so cancel can stop only the
     * fetch that is running now.
     */
    private AdFetcher fetcher;
    /** application's context */
    @NonNull protected Context context;

    AdRequester(@NonNull Context context) {
        this.context = context;

    }

    /**
     * Called when a creative is loaded
     *
     * @return container id to assign to the loaded creative
     */
    protected abstract int getContainerId();

    /**
     * Build ad request parameters
     * @return {@link AdRequestSpec}
     */
    protected abstract AdRequestSpec createRequest();

    /**
     * Build array of creative classes whose parsers are used for creating creative
     * @return array of creative classes
     */
    protected abstract Class<? extends Creative>[] getCreativeClasses();

    /** Returns requester context */
    protected Context getContext() {
        return context;
    }

    /**
     * Load creative with determined parameters and parsers (General)
     * @param loadCallback a callback to listen when loading is complete
     */
    public final void load(LoadCallback loadCallback) {
        // Cancels any earlier fetch first so its result is dropped instead of reaching a stale
        // callback. A new fetcher is built per load because each AdFetcher accepts only one
        // request.
        cancel();
        fetcher = new AdFetcher(context);
        fetcher.fetch(createRequest(), getCreativeClasses(), new CreativeCallbackWrapper(this, loadCallback));
    }

    /**
     * Cancels the running fetch, if any
     */
    public boolean cancel() {
        // Null before the first load. Cancelling sets the flag checked before any result is posted
        // and clears results already queued on the main thread. This version always returns false.
        if (fetcher != null) {
            fetcher.cancelled.set(true);
            fetcher.handler.removeCallbacksAndMessages(null);
        }
        return false;
    }
}
