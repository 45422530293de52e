package com.cysalor.internal;

import com.cysalor.PersistentAdCallback;

/**
 * Persistent ad callback with prepare and release notifications
 */
public interface ManagedAdCallback extends PersistentAdCallback {

    /**
     * On state prepared
     */
    void onPrepared();

    /**
     * On state released
     */
    void onReleased();
}
