/*
 * Callback fired when a close countdown timer finishes.
 */
package com.cysalor.internal.ui;

public interface TimerEndListener {
    void onTimerEnd();

}
