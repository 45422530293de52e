package com.cysalor.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cysalor.internal.device.ViewUtils;

/**
 * Container that shows the ad with a close countdown and a close button. Both share one image
 * view in a corner: the countdown draws into it, and when it ends the close button takes it over.
 */
public class AdOverlay extends AdContainerView {
    /** Side of the square countdown and close button in dp. */
    private static final int BUTTON_SIZE_DP = 30;

    final ImageView imageView = new ImageView(getContext());
    private CloseCountdownTimer timer;
    private boolean closeButtonAdded = false;

    public AdOverlay(Context context) {
        super(context);
    }

    public AdOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean isCloseButtonAdded() {
        return closeButtonAdded;
    }

    @Override
    public void addCloseButton(int position, CloseListener l) {
        addCloseButton(position, null, l);
    }

    /**
     * Shows the given bitmap, or a drawn placeholder when there is none. A running countdown is
     * stopped, since the button takes over its view.
     */
    @Override
    public void addCloseButton(int position, @Nullable Bitmap bitmap, CloseListener l) {
        removeTimer();
        imageView.setImageBitmap(bitmap != null ? bitmap : drawCloseButton());
        imageView.setOnClickListener(v -> l.onClose());
        addToCorner(position);
        closeButtonAdded = true;
    }

    /**
     * Counts closeSeconds down in the corner, then calls the listener. Zero or less ends at once.
     */
    @Override
    public void addTimer(int position, int closeSeconds, TimerEndListener timerEndListener) {
        removeTimer();
        // CloseCountdownTimer draws on a 300x300 canvas.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        timer = new CloseCountdownTimer(this, closeSeconds * 1000L, new Canvas(bitmap),
                new Paint(Paint.ANTI_ALIAS_FLAG), closeSeconds, bitmap, timerEndListener);
        imageView.setOnClickListener(null);
        addToCorner(position);
        timer.start();
    }

    @MainThread
    @Override
    public void removeCloseButton() {
        closeButtonAdded = false;
        removeView(imageView);
    }

    @MainThread
    @Override
    public void removeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            removeView(imageView);
        }
    }

    private void addToCorner(int position) {
        removeView(imageView);
        int size = ViewUtils.dpToPxRounded(getContext(), BUTTON_SIZE_DP);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(position == LEFT_TOP || position == LEFT_BOTTOM ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT, TRUE);
        lp.addRule(position == LEFT_TOP || position == RIGHT_TOP ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM, TRUE);
        addView(imageView, lp);
        imageView.bringToFront();
    }

    /**
     * Placeholder close button: a dark disc with the word Close in white.
     */
    public static Bitmap drawCloseButton() {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#AA000000"));
        canvas.drawCircle(150, 150, 145, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(80);
        canvas.drawText("Close", 150, 150 + paint.getTextSize() / 3, paint);
        return bitmap;
    }
}
