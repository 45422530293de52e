package com.cysalor.internal.lifecycle;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;

/**
 * Sends lifecycle events as Message.arg1 codes: create 0, pause 1, resume 2, finish 3, destroy 4,
 * restart 5, stop 6.
 */
public abstract class MessengerEventSender implements ActivityListener, Serializable {

    private Messenger messenger;

    @Override
    public final void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    private void sendEvent(int statusCode) {
        // Events sent before setMessenger, or after it is given null, are dropped silently.
        if (messenger != null) {
            Message msg = Message.obtain();
            msg.arg1 = statusCode;
            // A RemoteException is swallowed, so a failed send never reaches the lifecycle caller.
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    public final void sendCreate() {
        sendEvent(0);
    }

    public final void sendDestroy() {
        sendEvent(4);
    }

    public final void sendPause() {
        sendEvent(1);
    }

    public final void sendResume() {
        sendEvent(2);
    }

    protected final void sendFinish() {
        sendEvent(3);
    }

    public final void sendRestart() {
        sendEvent(5);
    }

    public final void sendStop() {
        sendEvent(6);
    }
}
