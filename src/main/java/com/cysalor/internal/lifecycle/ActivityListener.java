/*
 * Callbacks that each take an Activity, plus setMessenger for an event channel; it extends
 * Serializable so implementations can be serialized.
 */
package com.cysalor.internal.lifecycle;

import android.app.Activity;
import android.os.Messenger;

import java.io.Serializable;

public interface ActivityListener extends Serializable {
    void setMessenger(Messenger messenger);

    void onCreate(Activity activity);

    void onConfigurationChanged(Activity activity);

    void onPause(Activity activity);

    void onBackPressed(Activity activity);
}
