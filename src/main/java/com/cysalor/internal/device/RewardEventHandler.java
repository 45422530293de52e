/*
 * Main-looper Handler that turns msg.arg1 codes into calls on a forwarding rewarded listener,
 * carrying one reward object fixed at construction. Codes 0 to 3 act as in AdEventHandler. Code 5
 * delivers the stored reward and 6 reports that the rewarded ad started, while 4 or any unlisted
 * code does nothing.
 */
package com.cysalor.internal.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysalor.ForwardingRewardedListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

final class RewardEventHandler extends Handler {
   final ForwardingRewardedListener listener;
   final AirnowReward reward;

   RewardEventHandler(Looper looper, ForwardingRewardedListener listener, AirnowReward reward) {
      super(looper);
      this.listener = listener;
      this.reward = reward;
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
         // Case 3 falls through into this empty case and breaks, so it only calls onAdOpened.
         case 4:
         default:
            break;
         case 5:
            this.listener.onReceivedReward(this.reward);
            break;
         case 6:
            this.listener.onRewardedAdStarted();
      }
   }
}
