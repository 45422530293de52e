package com.cysalor.internal.ads;

import com.cysalor.PersistentAdCallback;
import com.cysalor.internal.ManagedAdCallback;
import com.cysalor.internal.exceptions.InvalidStatusException;

/**
 * Maps presenter events onto the public callback. It keeps the owner so attach requests can
 * trigger a reload.
 */
final class ListenerAdapter implements AdLifecycleListener {
    final PersistentAdCallback listener;
    final AdContainerLoader owner;

    ListenerAdapter(AdContainerLoader owner, PersistentAdCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onShown() {
        listener.onAdDismissed();
    }

    @Override
    public final void onClosed() {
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
    public final void onPause() {
        if (listener instanceof ManagedAdCallback) {
            ((ManagedAdCallback) listener).onPrepared();
        }
    }

    @Override
    public final void onResume() {
        if (listener instanceof ManagedAdCallback) {
            ((ManagedAdCallback) listener).onReleased();
        }
    }

    @Override
    public final void onAttachRequested() {
        // With autoShow off, the request is ignored.
        if (owner.autoShow) {
            owner.showWith(listener);
        }
    }
}
