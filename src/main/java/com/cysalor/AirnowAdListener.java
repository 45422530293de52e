/*
 * Callbacks an ad reports across loading, showing, clicks and closing.
 */
package com.cysalor;

public interface AirnowAdListener {
    void onAdLoadSuccess();
    void onAdLoadFailure(String error);
    void onAdClicked();
    void onAdOpened();
    void onAdClosed();
    void onAdLeaveApplication();
    void onAdCompleted();
}
