package com.cysalor.internal.ads;

import android.view.View;

import androidx.annotation.NonNull;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ui.AdContainerView;

/**
 * Represents AdView and controls content that present in it
 */
public abstract class AdPresenter<V extends View, C extends Creative> {
    /**
     * Container to display AdView
     */
    @NonNull public final AdContainerView container;
    /**
     * creative object that represent an ad content
     */
    @NonNull public final C creative;
    /**
     * View that contains an ad content
     */
    @NonNull public final V view;
    @NonNull public final AdEventListener listener;

    /**
     * Test-mode marking happens once, here. Every later detach of the container reaches onDetach
     * through this hook, so subclasses must handle onDetach each time the container leaves the
     * window.
     */
    public AdPresenter(@NonNull AdContainerView container, @NonNull V view, @NonNull C creative, @NonNull AdEventListener listener) {
        this.container = container;
        this.view = view;
        this.creative = creative;
        this.listener = listener;
        if (AirnowSdk.isTestModeEnabled()) {
            container.setTestInfo();
        }
        container.addOnDetachListener(() -> {
            onDetach();
        });
    }

    public abstract boolean show();

    public abstract boolean isReady();

    /**
     * Called by container if it's view detached from window
     */
    public abstract void onDetach();
}
