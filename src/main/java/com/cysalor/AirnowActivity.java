/*
 * Hosts a full-screen activity that hands its lifecycle and input events to an ActivityListener
 * carried in the start intent under "controller". A start method puts that listener, and
 * optionally a Messenger, into the intent. onCreate reads them back, gives the Messenger to the
 * listener and then calls the listener's onCreate. onPause, onBackPressed and
 * onConfigurationChanged are forwarded to the listener; the other overrides only call super.
 */
package com.cysalor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.cysalor.internal.lifecycle.ActivityListener;

public class AirnowActivity extends Activity {

    public static void start(Context context, ActivityListener activityListener) {
        Intent intent = new Intent(context, AirnowActivity.class).putExtra("controller", activityListener);
        // NEW_TASK is required because callers such as AirnowInterstitial start this from an
        // application context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, ActivityListener activityListener, Messenger messenger) {
        Intent intent = new Intent(context, AirnowActivity.class).putExtra("controller", activityListener);
        intent.putExtra("messenger", messenger);
        // Same as the two-argument start, plus a Messenger extra and no launch transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
    private ActivityListener activityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent with "exit" set finishes at once, so activityListener is never assigned.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        activityListener = (ActivityListener) getIntent().getSerializableExtra("controller");
        Messenger messenger = getIntent().getParcelableExtra("messenger");
        // The Messenger is set before the listener's onCreate, so it is already available while
        // the listener creates its content.
        if (messenger != null) {
            activityListener.setMessenger(messenger);
        }
        activityListener.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityListener.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; the listener
        // decides what happens.
        activityListener.onBackPressed(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Guards the "exit" path, where activityListener was never assigned.
        if (activityListener != null) {
            activityListener.onConfigurationChanged(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
