/*
 * Starts MainActivity under Robolectric and checks that it has posted the optimizer menu
 * notification. The test reads the notification's channel and inflates its custom layout to check
 * the button labels.
 */
package com.zentalio.pro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does: MainActivity posts the optimizer menu notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPostsTheOptimizerMenuNotification() {
        // setup() runs onCreate and the later lifecycle steps, so the notification is already
        // posted when get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 11 is the id that MainActivity passes to notify.
        Notification notification = shadowOf(manager).getNotification(11);
        assertEquals("OPTIMIZER_SERVICE_CHANNEL", notification.getChannelId());

        // Applying the RemoteViews into a throwaway FrameLayout gives real views whose text can be
        // read.
        View menu = notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("Boost", ((TextView) menu.findViewById(R.id.menu_notification_booster)).getText().toString());
        assertNotNull(menu.findViewById(R.id.menu_notification_trash));
        assertEquals("SPAM", ((TextView) menu.findViewById(R.id.menu_notification_light)).getText().toString());
    }
}
