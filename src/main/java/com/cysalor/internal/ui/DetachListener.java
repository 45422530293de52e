/*
 * Callback AdContainerView fires once on window detach, then discards.
 */
package com.cysalor.internal.ui;

public interface DetachListener {
    void onDetach();
}
