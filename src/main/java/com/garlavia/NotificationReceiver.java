package com.garlavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by a notification task's alarm; shows the task's notification.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationController.show(context.getApplicationContext(), intent, goAsync());
    }
}
