package com.zentalio.pro.free.Notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Started by the "Later" button of an alarm or important notification: cancels the notification
 * whose id the intent carries as "idNotifi".
 */
public class NotificationIntentServiceCloseNotification extends IntentService {

    public NotificationIntentServiceCloseNotification() {
        super("NotificationIntentServiceCloseNotification");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("idNotifi")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra("idNotifi", 0));
        }
    }
}
