/*
 * Asks for the notification permission on Android 13 and later, then posts the optimizer menu
 * notification under id 11.
 */
package com.zentalio.pro.free;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.zentalio.pro.free.Notifications.NotificationHelper;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The notification is posted straight after this request without waiting for the
            // user's answer.
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tests read the menu back under id 11 and expect it to survive when an alert is closed.
        notificationManager.notify(11, NotificationHelper.createServiceNotification(this));
    }
}
