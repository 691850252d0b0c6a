/*
 * Broadcast receiver bound to one activity that finishes that activity on any broadcast it
 * receives, ignoring the intent's contents. With a null activity it does nothing.
 */
package com.lenovo.game.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseSdkReceiver extends BroadcastReceiver {

    public Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity != null) {
            activity.finish();
        }

    }
}
