/*
 * Adds reward and start events to the base presenter event listener.
 */
package com.cysalor.internal.ads;

/**
 * Extended {@link AdEventListener}
 */
public interface AdLifecycleListener extends AdEventListener {
    void onRewarded();

    void onStarted();
}
