package com.cysalor;

/**
 * Advertising SDK base interactions callback
 */
public interface AdCallback {

    /**
     * Ad shown
     */
    void onAdShown();

    /**
     * Ad dismissed
     */
    void onAdDismissed();

    /**
     * Ad clicked
     */
    void onAdInteracted();

    /**
     * Ad failed
     *
     * @param failureReason cause of the failure
     */
    void onAdFailed(Exception failureReason);
}
