/*
 * Turns presenter events into calls on the public ad callback. Dismiss, click and failure map to
 * the matching callback methods, while reward and start reach the callback only when it is a
 * ManagedAdCallback. canShow reports whether the callback is persistent.
 */
package com.cysalor.internal.ads;

import com.cysalor.PersistentAdCallback;
import com.cysalor.internal.ManagedAdCallback;
import com.cysalor.internal.exceptions.InvalidStatusException;

final class ListenerAdapter implements AdLifecycleListener {
    final PersistentAdCallback listener;
    final AdContainerLoader owner;

    ListenerAdapter(AdContainerLoader owner, PersistentAdCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onDismissed() {
        listener.onAdDismissed();
    }

    @Override
    public final void onClicked() {
        listener.onAdInteracted();
    }

    @Override
    public final void onFailed() {
        listener.onAdFailed(new InvalidStatusException());
    }

    @Override
    public final boolean canShow() {
        return listener.isPersistent();
    }

    @Override
    public final void onRewarded() {
        if (listener instanceof ManagedAdCallback) {
            ((ManagedAdCallback) listener).onRewarded();
        }
    }

    @Override
    public final void onStarted() {
        if (listener instanceof ManagedAdCallback) {
            ((ManagedAdCallback) listener).onStarted();
        }
    }

    @Override
    public final void onAttachRequested() {
        // While autoShow is true, an attach request starts a new load-and-show on the owner; that
        // load cancels, and so detaches, any ad already attached.
        if (owner.autoShow) {
            owner.showWith(listener);
        }
    }
}
