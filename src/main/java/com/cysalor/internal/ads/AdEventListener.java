package com.cysalor.internal.ads;

/**
 * Base event listener to communicate with {@link AdPresenter}
 */
public interface AdEventListener {
    void onDismissed();

    void onClicked();

    void onFailed();

    void onAttachRequested();

    /**
     * ListenerAdapter answers this from the callback's isPersistent flag.
     */
    boolean canShow();
}
