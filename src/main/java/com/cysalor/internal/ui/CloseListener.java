/*
 * Callback passed to addCloseButton for the close action.
 */
package com.cysalor.internal.ui;

public interface CloseListener {
    void onClose();
}
