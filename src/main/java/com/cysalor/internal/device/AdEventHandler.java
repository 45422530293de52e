/*
 * Turns messages sent to a main-looper Handler into calls on a forwarding interstitial listener,
 * keyed on msg.arg1 rather than msg.what. Codes 0, 1 and 2 each end with onAdCompleted after a
 * click-and-leave, close or show-failure call. Code 3 only reports opened, and other codes do
 * nothing.
 */
package com.cysalor.internal.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysalor.ForwardingInterstitialListener;

final class AdEventHandler extends Handler {
   final ForwardingInterstitialListener listener;

   AdEventHandler(Looper looper, ForwardingInterstitialListener listener) {
      super(looper);
      this.listener = listener;
   }

   @Override
   public final void handleMessage(Message msg) {
      switch (msg.arg1) {
         case 0:
            this.listener.onAdClicked();
            this.listener.onAdLeaveApplication();
            this.listener.onAdCompleted();
            break;
         case 1:
            this.listener.onAdClosed();
            this.listener.onAdCompleted();
            break;
         case 2:
            this.listener.onAdShowFailure("Internal error");
            this.listener.onAdCompleted();
            break;
         case 3:
            this.listener.onAdOpened();
      }
   }
}
