/*
 * Abstract RelativeLayout that holds an ad creative and leaves close-button and countdown-timer
 * widgets to subclasses. It tracks window attachment itself. On each attach it calls one attach
 * listener; on detach it calls its detach listeners once and then drops them. It passes window
 * visibility changes on to its registered listeners. For banner creatives it sizes itself: the dp
 * size is clamped to the screen, kept in containerWidth/containerHeight, then converted to pixels
 * for the layout params. A main-looper handler runs deferred view work, and destroyContainer
 * cancels that work before removing the children.
 */
package com.cysalor.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cysalor.internal.ads.types.banner.BannerAd;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.ViewUtils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public abstract class AdContainerView extends RelativeLayout {
    /**
     * Corner codes passed as the position argument of addCloseButton and addTimer.
     */
    public final static int LEFT_TOP = 0;
    public final static int LEFT_BOTTOM = 1;
    public final static int RIGHT_TOP = 2;
    public final static int RIGHT_BOTTOM = 3;

    /**
     * These stay registered until removed; unlike detach listeners they survive a detach.
     */
    private final ArrayList<VisibilityListener> visibilityListeners = new ArrayList<>();
    /**
     * One-shot: the list is emptied after every detach, so a listener must be added again to hear
     * a later detach.
     */
    private final ArrayList<DetachListener> detachListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so posted view changes run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the two final window callbacks below; isAttachedToWindow returns this flag.
     */
    private boolean attached = false;
    private AttachListener attachListener;

    /**
     * Banner size in dp after screen clamping, written by resizeContainer; zero until a banner has
     * been sized.
     */
    protected int containerWidth = 0;
    protected int containerHeight = 0;

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdContainerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Null is ignored; a listener added twice is called twice.
     */
    public void addOnDetachListener(DetachListener d) {
        if (d != null) {
            detachListeners.add(d);
        }
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null clears it.
     */
    public void setOnAttachListener(AttachListener a) {
        attachListener = a;
    }

    public abstract boolean isCloseButtonAdded();

    public abstract void addCloseButton(int position, CloseListener l);

    public abstract void addCloseButton(int position, @Nullable Bitmap bitmap, CloseListener l);

    public abstract void addTimer(int position, int closeSeconds, TimerEndListener timerEndListener);

    @MainThread
    public abstract void removeCloseButton();

    @MainThread
    public abstract void removeTimer();

    public void destroyContainer() {
        // Drops pending posts, such as a test label not yet added, so nothing reappears after the
        // children are removed.
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();


        attached = false;

        for (DetachListener d : detachListeners) {
            d.onDetach();
        }
        // Clearing after dispatch makes each registration fire at most once.
        detachListeners.clear();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // The listener is kept, so it fires again on every later attach.
        if (attachListener != null) {
            attachListener.onAttach();
        }
    }

    /**
     * Has no effect in this class; a subclass may override it.
     */
    public void setDebugInfo(String error, String req) {

    }

    public void setTestInfo() {
        TextView label = new TextView(getContext());

        LayoutParams lp = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        label.setLayoutParams(lp);

        label.setText("Test Ad");
        label.setTextColor(Color.WHITE);
        // #AA000000 is black with alpha 0xAA, roughly two-thirds opaque.
        label.setBackgroundColor(Color.parseColor("#AA000000"));
        // Posted through the main handler, so this method may be called off the UI thread.
        handler.post(() -> addView(label));
    }

    public final boolean isAttachedToWindow() {
        return attached;
    }

    /**
     * Sizes are in pixels and are written into the existing params, so the view must already have
     * layout params from its parent.
     */
    public void setContainerSize(int width, int height) {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        lp.height = height;
        this.requestLayout();
    }

    /**
     * Non-banner creatives leave the size alone. Example: a 320x50 dp banner on a 300 dp wide
     * screen becomes 300x50 dp, and only then is it converted to pixels.
     */
    public void resizeContainer(Creative ad) {
        if (ad instanceof BannerAd) {
            int realScreenWidth = DeviceInfo.getScreenWidthDp(getContext());
            int realScreenHeight = DeviceInfo.getScreenHeightDp(getContext());

            int w = ((BannerAd) ad).getWidth();
            int h = ((BannerAd) ad).getHeight();
            // A screen reading of zero or less skips the clamp and keeps the banner's own size.
            if (realScreenWidth > 0) {
                w = Math.min(realScreenWidth, w);
            }
            if (realScreenHeight > 0) {
                h = Math.min(realScreenHeight, h);
            }

            // Stored before conversion, so these fields stay in dp.
            containerWidth = w;
            containerHeight = h;
            w = ViewUtils.dpToPxRounded(getContext(), w);
            h = ViewUtils.dpToPxRounded(getContext(), h);

            setContainerSize(w, h);
        }
    }

    /**
     * Collapses a banner container to 0x0 pixels; the stored dp size is left unchanged.
     */
    public void resetContainer(Creative ad) {
        if (ad instanceof BannerAd) {
            setContainerSize(0, 0);
        }
    }

    public void onWindowVisibilityChanged(int visibility) {
        for (VisibilityListener v : visibilityListeners) {
            v.onVisibilityChanged(visibility);
        }
    }

    public void addOnWindowVisibilityChangedListener(VisibilityListener v) {
        if (v != null) {
            visibilityListeners.add(v);
        }
    }

    public void removeOnWindowVisibilityChangedListener(VisibilityListener v) {
        if (v != null) {
            // Removes one occurrence, so a listener added twice stays registered once.
            visibilityListeners.remove(v);
        }
    }
}
