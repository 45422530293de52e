/*
 * Turns a finished load into a shown ad. It cancels the owner, resizes the owner's container to
 * the creative and shows it there, and reports onAdShown only when show returns true. Load errors
 * go straight to the callback.
 */
package com.cysalor.internal.ads;

import com.cysalor.PersistentAdCallback;

final class ContainerLoadCallback implements LoadCallback {

    final PersistentAdCallback listener;
    final AdContainerLoader owner;

    ContainerLoadCallback(AdContainerLoader owner, PersistentAdCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onLoaded(Creative creative) {
        owner.cancel();
        owner.container.resizeContainer(creative);
        if (owner.show(owner.container, creative, listener)) {
            listener.onAdShown();
        }
    }

    @Override
    public final void onError(Exception exception) {
        listener.onAdFailed(exception);
    }
}
