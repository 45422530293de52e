package com.cysalor.internal;

import com.cysalor.PersistentAdCallback;

/**
 * Persistent ad callback with reward and start notifications
 */
public interface ManagedAdCallback extends PersistentAdCallback {

    /**
     * On reward earned
     */
    void onRewarded();

    /**
     * On video started
     */
    void onStarted();
}
