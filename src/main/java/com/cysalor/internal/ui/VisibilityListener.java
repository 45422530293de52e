/*
 * Receives window visibility values that AdContainerView forwards.
 */
package com.cysalor.internal.ui;

public interface VisibilityListener {
    void onVisibilityChanged(int v);
}
