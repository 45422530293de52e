/*
 * Groups view and screen helpers: view id generation, bitmap decoding from files and base64 data
 * URIs, dp and pixel conversion, and visibility and touch checks. The Messenger factories wrap
 * AdEventHandler or RewardEventHandler on the main looper, so event codes sent as Message.arg1
 * from any thread reach the listeners on the main thread.
 */
package com.cysalor.internal.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.ForwardingInterstitialListener;
import com.cysalor.ForwardingRewardedListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.internal.ui.AdContainerView;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {
    /**
     * Counter for ids handed out below API 17, starting at 1.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    private static final int VIEW_ID_MAX = 0xFFFFFF;

    /**
     * Below API 17, a compare-and-set loop returns the current counter value and advances it,
     * wrapping from 0xFFFFFF back to 1 so ids stay in 1 to 0xFFFFFF. The loop retries if another
     * thread changed the counter in between. From API 17 on, View.generateViewId is used instead.
     */
    public static int nextViewId() {
        if (VERSION.SDK_INT < 17) {
            int current;
            int next;
            do {
                current = viewIdCounter.get();
                next = current + 1;
                if (next > VIEW_ID_MAX) {
                    next = 1;
                }
            } while (!viewIdCounter.compareAndSet(current, next));
            return current;
        } else {
            return View.generateViewId();
        }
    }


    @Nullable
    public static Bitmap decodeBitmapFile(@Nullable String filePath) {
        if (filePath == null) return null;
        return BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
    }

    /**
     * Strips everything up to the first comma, so "data:image/png;base64,<payload>" decodes only
     * the payload, and a string without a comma is decoded whole. Base64.decode throws
     * IllegalArgumentException on bad input, and decodeByteArray returns null when the bytes are
     * not an image.
     */
    public static Bitmap decodeBase64Bitmap(String dataUri) {
        if (dataUri.contains(",")) {
            dataUri = dataUri.substring(dataUri.indexOf(',') + 1);
        }
        byte[] decoded = Base64.decode(dataUri, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Pixel size of dp at the current density, without rounding. dpToPx(context, 1) is the scale
     * factor DeviceInfo divides by to turn pixels back into dp.
     */
    public static float dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    // utility to round
    public static int dpToPxRounded(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Math.round rounds half up, so 3 dp at density 1.5 gives 4.5, which becomes 5.
        return Math.round(dp * density);
    }

    /**
     * Converts a fixed 77 pixels to dp with rounding. For example, density 2.0 gives 38.5, rounded
     * to 39.
     */
    public static int pxToDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(77.0F / density);
    }

    /**
     * The handler is bound to the main looper, so listener callbacks run on the main thread
     * whichever thread sends to the Messenger.
     */
    @NonNull
    public static Messenger createListenerMessenger(@NonNull ForwardingInterstitialListener listener) {
        AdEventHandler handler = new AdEventHandler(Looper.getMainLooper(), listener);
        return new Messenger(handler);
    }

    /**
     * Same as createListenerMessenger, except the handler also keeps the reward that code 5 passes
     * to the listener.
     */
    @NonNull
    public static Messenger createRewardedMessenger(@NonNull ForwardingRewardedListener listener, @NonNull AirnowReward reward) {
        RewardEventHandler handler = new RewardEventHandler(Looper.getMainLooper(), listener, reward);
        return new Messenger(handler);
    }

    /**
     * True only when the view is attached to a window, that window has focus and the screen is
     * interactive. Uses isInteractive from API 20 and isScreenOn before that. The context comes
     * from AppContextHolder, and a missing PowerManager counts as screen off.
     */
    public static boolean isViewShown(AdContainerView view) {
        boolean isVisible = view.isAttachedToWindow();
        boolean hasFocus = view.hasWindowFocus();
        Context context = AppContextHolder.getInstance().appContext;
        boolean isScreenOn;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (pm == null) {
            isScreenOn = false;
        } else if (VERSION.SDK_INT >= 20) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }

        return (isVisible && isScreenOn && hasFocus);
    }

    /**
     * Builds the view's frame in parent coordinates and shifts the event's view-relative x and y
     * by the view's left and top before testing containment.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        Rect hitRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return hitRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY());
    }
    /**
     * Decodes base64 text into a String using the platform default charset. HttpClient uses it to
     * get its base URL.
     */
    public static String decodeBase64String(String encoded) {
      byte[] bytes = encoded.getBytes();
      return new String(Base64.decode(bytes, Base64.DEFAULT));
   }
}
