/*
 * Base for ActivityListener implementations that report ad events to whoever holds the Messenger
 * set through setMessenger. Each send method posts a Message whose arg1 carries the event code.
 * With no messenger set, events are dropped without error. sendOpened is protected, so only
 * subclasses can report it.
 */
package com.cysalor.internal.lifecycle;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;

/**
 * Sends ad events as Message.arg1 codes: clicked 0, closed 1, failed 2, opened 3, shown 4,
 * rewarded 5, started 6.
 */
public abstract class MessengerEventSender implements ActivityListener, Serializable {

    private Messenger messenger;

    @Override
    public final void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    private void sendEvent(int statusCode) {
        if (messenger != null) {
            // Message.obtain takes a message from the shared pool; only arg1 is set, and what and
            // obj keep their defaults.
            Message msg = Message.obtain();
            msg.arg1 = statusCode;
            try {
                // send throws RemoteException when the receiving side is gone; it is ignored so
                // reporting never fails the caller.
                messenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    public final void sendClicked() {
        sendEvent(0);
    }

    public final void sendShown() {
        sendEvent(4);
    }

    public final void sendClosed() {
        sendEvent(1);
    }

    public final void sendFailed() {
        sendEvent(2);
    }

    protected final void sendOpened() {
        sendEvent(3);
    }

    public final void sendRewarded() {
        sendEvent(5);
    }

    public final void sendStarted() {
        sendEvent(6);
    }
}
