/*
 * A CountDownTimer that redraws a close-button countdown badge into a shared bitmap every 50 ms
 * and shows it in the owner AdOverlay's image view. Each tick clears the canvas and paints a
 * translucent disc, a white arc that grows as time runs out, and the number of whole seconds left.
 * When the timer finishes it removes the owner's close button and then notifies the end listener.
 */
package com.cysalor.internal.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.CountDownTimer;

final class CloseCountdownTimer extends CountDownTimer {
    final Canvas canvas;
    final Paint paint;
    final int durationSeconds;
    final Bitmap bitmap;
    final TimerEndListener timerListener;
    final AdOverlay owner;

    CloseCountdownTimer(AdOverlay owner, long durationMillis, Canvas canvas, Paint paint, int durationSeconds, Bitmap bitmap, TimerEndListener timerListener) {
        // durationMillis sets how long the timer really runs, while durationSeconds only scales
        // the arc and should describe the same span.
        super(durationMillis, 50);
        this.owner = owner;
        this.canvas = canvas;
        this.paint = paint;
        this.durationSeconds = durationSeconds;
        this.bitmap = bitmap;
        this.timerListener = timerListener;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.paint.setColor(Color.parseColor("#AA000000"));
        this.paint.setStrokeWidth(13);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The geometry is in fixed pixels centred at (150,150), so it needs a bitmap of at least
        // 300x300.
        this.canvas.drawCircle(150, 150, 140, this.paint);
        this.paint.setColor(Color.parseColor("#FFFFFF"));
        this.paint.setStrokeWidth(14);
        this.paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF();
        this.paint.setStyle(Paint.Style.STROKE);
        final float offset = 10;
        oval.set(offset, offset, 290, 290);
        // This is the fraction of time left times 360. Example: 2500 ms left of a 5 s timer gives
        // 180, so a 180-degree arc is drawn clockwise from the top.
        float factor = 360f * ((float) millisUntilFinished / (float) (this.durationSeconds * 1000));
        this.canvas.drawArc(oval, 270, 360f - factor, false, this.paint);
        this.paint.setStrokeWidth(14);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setColor(Color.parseColor("#FFFFFF"));
        this.paint.setTextSize(190);
        // Rounds up: 2500 ms shows 3, and 999 ms shows 1.
        this.canvas.drawText(String.valueOf((millisUntilFinished / 1000) + 1), 150, 150 + this.paint.getTextSize() / 3, this.paint);
        // Sets the bitmap again so the view picks up this tick's drawing.
        this.owner.imageView.setImageBitmap(this.bitmap);
    }

    @Override
    public final void onFinish() {
        owner.removeCloseButton();
        timerListener.onTimerEnd();
    }
}
