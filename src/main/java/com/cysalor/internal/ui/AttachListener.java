/*
 * Callback that AdContainerView fires each time it attaches to a window.
 */
package com.cysalor.internal.ui;

public interface AttachListener {
    void onAttach();
}
