/*
 * Stamps each loaded creative with the requester's current container id before passing it on;
 * errors pass through unchanged.
 */
package com.cysalor.internal.ads;

final class CreativeCallbackWrapper implements LoadCallback {

    final LoadCallback callback;
    final AdRequester owner;

    CreativeCallbackWrapper(AdRequester owner, LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onLoaded(Creative creative) {
        creative.setContainerId(owner.getContainerId());
        callback.onLoaded(creative);
    }

    @Override
    public final void onError(Exception exception) {
        callback.onError(exception);
    }
}
