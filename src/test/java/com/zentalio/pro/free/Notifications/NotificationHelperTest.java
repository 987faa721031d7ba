/*
 * Robolectric tests for NotificationHelper. Each test builds a notification, inflates its
 * RemoteViews into a FrameLayout, reads labels and top icons, and clicks buttons to capture the
 * activity or service intent they start. The service menu is checked on its channel, flags and
 * icons, both before and after the preferences change. The alarm and important alerts are checked
 * on their text, the extras passed to MainActivity, per-id body intents on two SDK levels, and a
 * Later button that closes only its own notification.
 */
package com.zentalio.pro.free.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentalio.pro.free.MainActivity;
import com.zentalio.pro.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared by channel lookups and by the shadow that lists posted notifications.
     */
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private View show(Notification notification) {
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int topIcon(View root, int id) {
        // Index 1 of getCompoundDrawables is the top drawable, and the shadow reports which
        // resource id created it.
        return shadowOf(((TextView) root.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Clicks the button and returns the intent that the click started. */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        // A button's PendingIntent may start either an activity or a service, so the activity
        // queue is tried first and the service queue is the fallback.
        return started != null ? started : shadowOf(context).getNextStartedService();
    }

    @Test
    public void serviceNotificationIsAnOngoingMenuOnAHighImportanceChannel() {
        Notification notification = NotificationHelper.createServiceNotification(context);
        NotificationChannel channel = manager.getNotificationChannel("OPTIMIZER_SERVICE_CHANNEL");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertFalse(channel.shouldShowLights());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.icon_service, notification.getSmallIcon().getResId());

        View menu = show(notification);
        // Buttons are listed in menu order, and index i pairs with action "dummy" + i and with
        // shows[i].
        int[] buttons = {R.id.menu_notification_booster, R.id.menu_notification_battery,
                R.id.menu_notification_cooler, R.id.menu_notification_trash, R.id.menu_notification_light};
        // The values skip 4: the light button, fifth with action dummy4, opens show 5.
        int[] shows = {0, 1, 2, 3, 5};
        for (int i = 0; i < buttons.length; i++) {
            Intent started = click(menu, buttons[i]);
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("dummy" + i, started.getAction());
            assertEquals(shows[i], started.getIntExtra("show", -1));
        }
    }

    @Test
    public void serviceMenuIconsAndLabelFollowUserPreferences() {
        View menu = show(NotificationHelper.createServiceNotification(context));
        assertEquals(R.drawable.ic_rocket, topIcon(menu, R.id.menu_notification_booster));
        assertEquals(R.drawable.ic_trash, topIcon(menu, R.id.menu_notification_trash));
        assertEquals("SPAM", text(menu, R.id.menu_notification_light));
        assertEquals(R.drawable.ic_shield, topIcon(menu, R.id.menu_notification_light));

        // commit() writes synchronously, so the next build sees boost_alert, trash_alert and a
        // count of 7.
        context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("boost_alert", true).putBoolean("trash_alert", true)
                .putInt("num_notifications", 7).commit();
        // The notification is rebuilt because preferences are read when the views are built, not
        // when they are shown.
        menu = show(NotificationHelper.createServiceNotification(context));
        assertEquals(R.drawable.ic_rocket_c, topIcon(menu, R.id.menu_notification_booster));
        assertEquals(R.drawable.ic_battery, topIcon(menu, R.id.menu_notification_battery));
        assertEquals(R.drawable.ic_thermometer, topIcon(menu, R.id.menu_notification_cooler));
        assertEquals(R.drawable.ic_trash_c, topIcon(menu, R.id.menu_notification_trash));
        assertEquals("7", text(menu, R.id.menu_notification_light));
        // With the flags set, booster, trash and light switch to their _c icons and the label
        // changes from SPAM to the count.
        assertEquals(R.drawable.ic_shield_c, topIcon(menu, R.id.menu_notification_light));
    }

    private Notification alarm(int idNotifi) {
        // From the assertions below, 2 is the show value, 3 is the count filled into the
        // spam_notifications text and the extras, and the two layout ids are passed on as
        // "layout".
        return NotificationHelper.buildAlarmNotification(context, idNotifi, R.layout.notification_alarm, R.layout.notification_alarm,
                MainActivity.class, NotificationIntentServiceCloseNotification.class, 2, 3, R.string.spam_notifications);
    }

    private Notification important(int idNotifi) {
        // Same shape as alarm without a count or text resource; 4 is the show value.
        return NotificationHelper.buildImportantNotification(context, idNotifi, R.layout.notification_alarm,
                R.layout.notification_alarm, MainActivity.class, NotificationIntentServiceCloseNotification.class, 4);
    }

    private static void assertOpensMainActivity(Intent started, int idNotifi, int show) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(idNotifi, started.getIntExtra("idNotifi", -1));
        assertEquals(show, started.getIntExtra("show", -1));
        assertEquals(R.layout.notification_alarm, started.getIntExtra("layout", -1));
    }

    @Test
    public void alarmNotificationShowsTheCountAndOpensMainActivityWithIt() throws Exception {
        Notification notification = alarm(7);
        // Building the alarm also sets up the important_notifications channel with the raw
        // alarm_sound resource as its sound.
        assertEquals(Uri.parse("android.resource://com.zentalio.pro.free/" + R.raw.alarm_sound),
                manager.getNotificationChannel("important_notifications").getSound());
        View alert = show(notification);
        assertEquals("3 spam notifications", text(alert, R.id.textInfoUserSpam));

        Intent analyze = click(alert, R.id.btnAnalyze);
        // Sending the body's contentIntent directly lets its started activity be compared with the
        // button's.
        notification.contentIntent.send();
        // Analyze button and body tap must carry the same extras: id 7, show 2, count 3 and the
        // filled text.
        for (Intent started : new Intent[]{analyze, shadowOf(context).getNextStartedActivity()}) {
            assertOpensMainActivity(started, 7, 2);
            assertEquals(3, started.getIntExtra("total_notifications", -1));
            assertEquals("3 spam notifications", started.getStringExtra("explain"));
        }
    }

    @Test
    public void importantNotificationKeepsTheLayoutTextAndSendsNoCount() {
        View alert = show(important(8));
        // "New alert" is the layout's own text, left untouched because this alert has no count.
        assertEquals("New alert", text(alert, R.id.textInfoUserSpam));
        Intent analyze = click(alert, R.id.btnAnalyze);
        assertOpensMainActivity(analyze, 8, 4);
        assertFalse(analyze.hasExtra("total_notifications"));
        assertFalse(analyze.hasExtra("explain"));
    }

    /** Taps each alert's body in turn and checks that MainActivity opens with IDs 7, 8 and so on. */
    private void assertBodiesOpenMainActivityWithTheirIds(Notification... alerts) throws Exception {
        for (int i = 0; i < alerts.length; i++) {
            alerts[i].contentIntent.send();
            Intent started = shadowOf(context).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // Ids start at 7, matching the order in which callers pass the alerts.
            assertEquals(7 + i, started.getIntExtra("idNotifi", -1));
        }
    }

    @Test
    public void eachAlertBodyOpensMainActivityWithItsOwnId() throws Exception {
        Notification[] alerts = {alarm(7), important(8), alarm(9), important(10)};
        assertBodiesOpenMainActivityWithTheirIds(alerts[0], alerts[1]);
        // Forcing SDK_INT to R makes the next builds take the pre-Android-12 path, so alerts are
        // rebuilt rather than reusing the earlier ones.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        assertBodiesOpenMainActivityWithTheirIds(alarm(7), important(8));
    }

    @Test
    public void laterButtonClosesOnlyItsOwnNotification() {
        Notification notification = alarm(7);
        manager.notify(7, notification);
        // The menu is posted too, so the test can show that closing id 7 leaves id 11 alone.
        manager.notify(11, NotificationHelper.createServiceNotification(context));
        Intent later = click(show(notification), R.id.btnLater);
        assertEquals(NotificationIntentServiceCloseNotification.class.getName(), later.getComponent().getClassName());

        // The Later intent is fed to a real service instance, whose work is queued to a background
        // looper.
        Robolectric.buildService(NotificationIntentServiceCloseNotification.class, later).create().startCommand(0, 1);
        // Every looper is idled because IntentService handles the intent on its own worker thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        assertNull(shadowOf(manager).getNotification(7));
        // Only the alert's id from "idNotifi" is cancelled; the menu notification stays posted.
        assertNotNull(shadowOf(manager).getNotification(11));
    }
}
