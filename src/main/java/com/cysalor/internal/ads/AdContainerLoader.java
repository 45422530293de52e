/*
 * Loads a creative and places it in a container view, showing it only once the presenter reports
 * ready. showWith starts a load through the base requester, and ContainerLoadCallback then calls
 * show, which goes to attachAd. The attached flag allows one ad per loader until cancel clears it.
 * cancel also drops the readiness retries posted on the main-thread handler and detaches the
 * current presenter. Subclasses supply the view and presenter for each creative.
 */
package com.cysalor.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.PersistentAdCallback;
import com.cysalor.internal.ui.AdContainerView;
import com.cysalor.internal.exceptions.InvalidStatusException;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdContainerLoader extends AdRequester {

    /**
     * True from a successful attach until cancel runs, or until an attach fails; attachAd uses it
     * to refuse a second ad.
     */
    private final AtomicBoolean attached = new AtomicBoolean(false);
    /**
     * Presenter of the last attached ad; cancel and the retry callbacks all act on this one
     * object.
     */
    private AdPresenter current;
    protected AdContainerView container;
    /**
     * ListenerAdapter.onAttachRequested reads this to decide whether an attach request starts a
     * fresh load and show.
     */
    boolean autoShow = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdContainerLoader(Context context) {
        super(context);
    }

    @Override
    public final boolean cancel() {
        // Pending readiness retries are removed first, so none of them can call show on a
        // presenter that is being detached.
        handler.removeCallbacksAndMessages(null);
        super.cancel();
        // Only an attached ad makes this return true; the base cancel always returns false, so its
        // result is not used.
        if (attached.compareAndSet(true, false) && current != null) {
            current.container.setOnAttachListener(null);
            current.onDetach();
            return true;
        } else {
            return false;
        }
    }

    /** Attaches the loaded creative to the given container */
    @MainThread
    public final boolean show(@NonNull AdContainerView container, @NonNull Creative creative, @NonNull PersistentAdCallback listener) {
        return attachAd(container, null, creative, listener);
    }

    @MainThread
    private boolean attachAd(@NonNull AdContainerView container, @Nullable View view, @NonNull Creative creative, @NonNull PersistentAdCallback listener) {
        // A second attach with no cancel in between fails through the listener instead of
        // replacing the ad.
        if (!attached.compareAndSet(false, true)) {
            final InvalidStatusException exception = new InvalidStatusException("Can't setUp ad to container. Container already contains ad.");
            listener.onAdFailed(exception);
            return false;
        }
        // The first container passed is kept, so getContainer and ContainerLoadCallback keep using
        // it even if a later show passes another container.
        if (this.container == null) {
            this.container = container;
        }
        try {
            // show always passes a null view, so the view comes from createView here.
            final View adView = view == null ? createView(context, creative) : view;
            current = createPresenter(container, adView, creative, new ListenerAdapter(this, listener));
            // If isReady fails while the container is off-window, it is retried once on attach.
            // Otherwise it falls back to polling.
            if (!current.isReady()) {
                if (!container.isAttachedToWindow()) {
                    container.setOnAttachListener(() -> {
                        if (current.isReady()) {
                            container.setOnAttachListener(null);
                            current.show();
                        } else {
                            container.setOnAttachListener(null);
                            scheduleAttachCheck();
                        }
                    });
                } else {
                    scheduleAttachCheck();
                }
            } else {
                current.show();
            }
            return true;
        } catch (Exception exception) {
            // Any exception from createView, createPresenter or the first show resets the flag, so
            // a later show can try again.
            attached.set(false);
            listener.onAdFailed(exception);
        }
        return false;
    }

    /**
     * Retries isReady every 10,000 ms while the presenter's container stays on a window. If the
     * container has left, it waits for the next attach. cancel removes pending retries.
     */
    private void scheduleAttachCheck() {
        handler.postDelayed(() -> {
            if (current.isReady()) {
                current.show();
            } else {
                if (current.container.isAttachedToWindow()) {
                    scheduleAttachCheck();
                } else {
                    // Each branch clears the attach listener before acting, so every re-attach
                    // triggers at most one readiness check.
                    current.container.setOnAttachListener(() -> {
                        if (current.isReady()) {
                            current.container.setOnAttachListener(null);
                            current.show();
                        } else {
                            current.container.setOnAttachListener(null);
                            scheduleAttachCheck();
                        }
                    });
                }
            }
        }, 10000);
    }

    /**
     * Throwing here makes attachAd reset the attached flag and report the exception through the
     * listener.
     */
    protected abstract View createView(Context context, Creative creative) throws InvalidStatusException;

    protected abstract AdPresenter createPresenter(AdContainerView container, View view, Creative creative, AdEventListener listener) throws InvalidStatusException;

    @Override
    public final Context getContext() {
        return context;
    }

    public final AdContainerView getContainer() {
        return container;
    }
    /** Loads an ad and attaches it to the container */
    public final void showWith(PersistentAdCallback callback) {
        // load calls cancel first, which here also detaches any ad already attached. The callback
        // uses the container field, so it must be set before the load completes.
        load(new ContainerLoadCallback(this, callback));
    }
}
