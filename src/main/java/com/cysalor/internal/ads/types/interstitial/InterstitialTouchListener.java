/*
 * Marks the web view as clicked when a touch gesture ends inside it, tracking across moves whether
 * the finger stayed within the view's bounds.
 */
package com.cysalor.internal.ads.types.interstitial;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.cysalor.internal.device.ViewUtils;

final class InterstitialTouchListener implements View.OnTouchListener {
    final InterstitialWebView owner;
    private boolean touchInside;

    InterstitialTouchListener(final InterstitialWebView owner) {
        this.owner    = owner;
        this.touchInside = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts inside, so a tap with no move counts as inside.
                touchInside = true;
                return false;

            case MotionEvent.ACTION_UP:
                // A gesture that moved out and ended outside the view does not count, and nothing
                // here resets clicked.
                if (this.touchInside) {
                    this.owner.clicked = true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                touchInside = ViewUtils.isTouchInside(owner, event);
                // Consuming moves keeps them from the page while the position is still tracked.
                return true;
        }
        return false;
    }
}
