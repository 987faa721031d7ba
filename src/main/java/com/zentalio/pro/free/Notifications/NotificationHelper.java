/*
 * Builds the app's notifications without posting them: one ongoing menu notification whose five
 * buttons each open MainActivity with a different "show" extra, and two alert notifications with
 * Analyze and Later buttons. Each method first registers its channel on Android O and later, then
 * binds RemoteViews buttons to PendingIntents and returns the built Notification for the caller to
 * post. All three methods share the static pendingIntentFlags field, switching it to immutable on
 * Android S and later before creating PendingIntents. The two alert builders use one channel ID
 * and differ mainly in the text and extras they set.
 */
package com.zentalio.pro.free.Notifications;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zentalio.pro.free.MainActivity;
import com.zentalio.pro.free.R;

public class NotificationHelper {
    /**
     * Reassigned from the "UserPreferences" file on every createServiceNotification call; the
     * alert builders never read it.
     */
    static SharedPreferences preferences;
    /**
     * Starts as update-current only; the first call on Android S or later adds FLAG_IMMUTABLE, and
     * because the field is static that value then stays for every later call in the process. Apps
     * targeting S must give PendingIntents a mutability flag, so each builder sets it before
     * creating its first PendingIntent.
     */
    static int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;


    /**
     * Reads the preference flags once per call, so the caller must build and post the notification
     * again to refresh the icons and the counter.
     */
    public static Notification createServiceNotification(Context context) {
        // Request code shared by all five button PendingIntents; they stay distinct only because
        // their intents carry different actions.
        Integer idNotifi = 11;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Creating a channel whose ID already exists only updates its name and
                    // description, so rebuilding repeats this call without adding channels, and
                    // the importance set here applies only when the channel is first created.
                    NotificationChannel heads_up_notification = new NotificationChannel("OPTIMIZER_SERVICE_CHANNEL", "Optimizer Service notifications channel", NotificationManager.IMPORTANCE_HIGH);
                    //Configure Notification Channel
                    heads_up_notification.setDescription("Optimizer Service channel");
                    heads_up_notification.enableLights(false);
                    notificationManager.createNotificationChannel(heads_up_notification);
        }
        RemoteViews notificationMenu = new RemoteViews(context.getPackageName(), R.layout.notification_menu);
            // The actions dummy0 to dummy4 make the five intents differ under Intent.filterEquals;
            // with equal intents and the same request code, all buttons would share one
            // PendingIntent and FLAG_UPDATE_CURRENT would leave each delivering the last intent's
            // show value.
            Intent notificationIntent1 = new Intent(context, MainActivity.class);
            notificationIntent1.putExtra("show", 0);
            notificationIntent1.setAction("dummy0");
            Intent notificationIntent2 = new Intent(context, MainActivity.class);
            notificationIntent2.putExtra("show", 1);
            notificationIntent2.setAction("dummy1");
            Intent notificationIntent3 = new Intent(context, MainActivity.class);
            notificationIntent3.putExtra("show", 2);
            notificationIntent3.setAction("dummy2");
            Intent notificationIntent4 = new Intent(context, MainActivity.class);
            notificationIntent4.putExtra("show", 3);
            notificationIntent4.setAction("dummy3");
            Intent notificationIntent5 = new Intent(context, MainActivity.class);
            // This button sends show 5, so the five buttons send 0, 1, 2, 3 and 5.
            notificationIntent5.putExtra("show", 5);
            notificationIntent5.setAction("dummy4");

            preferences=context.getSharedPreferences("UserPreferences",Context.MODE_PRIVATE);
            // Missing keys default to false and 0, so with no saved values the menu shows the
            // layout's own icons and the SPAM label.
            Boolean boost_alert = preferences.getBoolean("boost_alert",false);
            Boolean battery_alert =preferences.getBoolean("battery_alert",false);
            Boolean cool_alert = preferences.getBoolean("cool_alert",false);
            Boolean trash_alert = preferences.getBoolean("trash_alert",false);
            Integer num_notifications = preferences.getInt("num_notifications", 0);

            // The drawable goes in the top slot of the left, top, right, bottom order, and 0
            // leaves a slot empty; when a flag is false the layout's own drawable stays.
            if (boost_alert)
                notificationMenu.setTextViewCompoundDrawables(R.id.menu_notification_booster, 0, R.drawable.ic_rocket_c, 0, 0);
            if (battery_alert)
                notificationMenu.setTextViewCompoundDrawables(R.id.menu_notification_battery, 0, R.drawable.ic_battery_c, 0, 0);
            if (cool_alert)
                notificationMenu.setTextViewCompoundDrawables(R.id.menu_notification_cooler, 0, R.drawable.ic_thermometer_c, 0, 0);
            if (trash_alert)
                notificationMenu.setTextViewCompoundDrawables(R.id.menu_notification_trash, 0, R.drawable.ic_trash_c, 0, 0);
            // Example: a stored 7 shows "7" over ic_shield_c, while 0 or a negative value shows
            // "SPAM" over ic_shield.
            if (num_notifications>0 ) {
                notificationMenu.setTextViewText(R.id.menu_notification_light, "" + num_notifications);
                notificationMenu.setTextViewCompoundDrawables(R.id.menu_notification_light, 0, R.drawable.ic_shield_c, 0, 0);
            }
            else{
                notificationMenu.setTextViewText(R.id.menu_notification_light, "SPAM");
                notificationMenu.setTextViewCompoundDrawables(R.id.menu_notification_light, 0, R.drawable.ic_shield, 0, 0);
            }

        // Writes the shared static field, so the alert builders also get the immutable flags after
        // this runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
            // With FLAG_UPDATE_CURRENT, each rebuild updates the extras of the existing
            // PendingIntent for that button.
            notificationMenu.setOnClickPendingIntent(R.id.menu_notification_booster, PendingIntent.getActivity(context, idNotifi, notificationIntent1, pendingIntentFlags));
            notificationMenu.setOnClickPendingIntent(R.id.menu_notification_battery, PendingIntent.getActivity(context, idNotifi, notificationIntent2, pendingIntentFlags));
            notificationMenu.setOnClickPendingIntent(R.id.menu_notification_cooler, PendingIntent.getActivity(context, idNotifi, notificationIntent3, pendingIntentFlags));
            notificationMenu.setOnClickPendingIntent(R.id.menu_notification_trash, PendingIntent.getActivity(context, idNotifi, notificationIntent4, pendingIntentFlags));
        notificationMenu.setOnClickPendingIntent(R.id.menu_notification_light, PendingIntent.getActivity(context, idNotifi, notificationIntent5, pendingIntentFlags));

            // One RemoteViews object backs both the collapsed and the expanded view. Below Android
            // O the channel ID is ignored and setDefaults supplies sound, vibration and lights;
            // setOngoing stops the user from swiping the notification away.
            return new NotificationCompat.Builder(context, "OPTIMIZER_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.icon_service)
                    .setCustomContentView(notificationMenu)
                    .setCustomBigContentView(notificationMenu)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOngoing(true).build();
}



    /**
     * Builds an alert showing numAlarm followed by the string resource typeofalert. Passing null
     * for idNotifi, layout, layout2 or typeofalert throws NullPointerException on unboxing; show
     * and numAlarm go into extras or string concatenation and do not unbox.
     */
    public static Notification buildAlarmNotification(Context context , Integer idNotifi, Integer layout, Integer layout2, Class activity,Class service, Integer show , Integer numAlarm, Integer typeofalert) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sound and audio attributes bind to the channel only when it is first created.
            // buildImportantNotification uses the same channel ID with another display name, so
            // whichever method runs last sets the visible name and description.
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm_sound);
            AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            NotificationChannel channel = new NotificationChannel("important_notifications", "alarm_notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("alarm notifications");
            channel.setSound(sound,att);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);


        }
        // Both layouts receive the same button and text bindings, so each needs btnAnalyze,
        // btnLater and textInfoUserSpam for them to show.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        RemoteViews remoteViewsExtended = new RemoteViews(context.getPackageName(), layout2);
        Intent notificationIntent;

        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Used only below S, as the target for taps on the notification body.
        notificationIntent = new Intent(context,activity);
            notificationIntent.putExtra("idNotifi", idNotifi);
            notificationIntent.putExtra("show", show);
            notificationIntent.putExtra("gameUrl", "https://play.google.com");
            notificationIntent.setAction("normal1");
        // Backs the Analyze buttons below S; on S and later those buttons are bound again further
        // down.
        Intent notificationIntent2 = new Intent(context, service);
            notificationIntent2.putExtra("idNotifi", idNotifi);
            notificationIntent2.putExtra("show", show);
            notificationIntent2.putExtra("gameUrl", "https://play.google.com");
            notificationIntent2.setAction("normal1");

            // The distinct action and component keep this PendingIntent apart from the Analyze
            // one, although both use request code idNotifi.
            Intent closenotify = new Intent(context, NotificationIntentServiceCloseNotification.class);
            closenotify.putExtra("idNotifi",idNotifi);
            closenotify.setAction("normal2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Equal intents, type and request code return one PendingIntent, so both layouts share
            // a single handler per button.
            remoteViews.setOnClickPendingIntent(R.id.btnAnalyze, PendingIntent.getService(context, idNotifi, notificationIntent2, pendingIntentFlags));
            remoteViews.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));
            remoteViewsExtended.setOnClickPendingIntent(R.id.btnAnalyze, PendingIntent.getService(context, idNotifi, notificationIntent2, pendingIntentFlags));
            remoteViewsExtended.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));

        // Example: numAlarm 3 and a resource whose text is "threats" give "3 threats"; a null
        // numAlarm prints as "null".
        remoteViews.setTextViewText(R.id.textInfoUserSpam, numAlarm + " " + context.getString(typeofalert));
        remoteViewsExtended.setTextViewText(R.id.textInfoUserSpam, numAlarm + " " + context.getString(typeofalert));

        // lock and screen state are only logged
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean km_phoneLocked = false;
        boolean km_pwManager_screenAwake = false;
        // isKeyguardLocked exists from API 16; older releases read inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            km_phoneLocked= km.isKeyguardLocked();
        }
        else {
            km_phoneLocked = km.inKeyguardRestrictedInputMode();
        }

        PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20, so earlier releases read isScreenOn.
        if (android.os.Build.VERSION.SDK_INT < 20) {
            km_pwManager_screenAwake = pw.isScreenOn();
        }
        else {
            km_pwManager_screenAwake = pw.isInteractive();
        }


        Notification notification;



        // On S and later the Analyze buttons and the notification body open MainActivity directly
        // through a task stack instead of going through the service class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("ALF","Creamos version 1");
            Log.d("ALF", "isPhoneLocked:" + km_phoneLocked);
            Log.d("ALF","isScreenAwake:"+km_pwManager_screenAwake);
            // MainActivity receives layout2, the count and the same text the notification shows.
            Intent destinationIntent = new Intent(context, MainActivity.class);
            destinationIntent.putExtra("idNotifi",idNotifi);
            destinationIntent.putExtra("show", show);
            destinationIntent.putExtra("gameUrl", "https://play.google.com");
            destinationIntent.putExtra("layout", layout2);
            destinationIntent.putExtra("total_notifications", numAlarm);
            destinationIntent.putExtra("explain", numAlarm + " " + context.getString(typeofalert));
            destinationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Places any parent activities declared for MainActivity in the manifest beneath it,
            // so Back from the opened screen goes to that parent.
            stackBuilder.addNextIntentWithParentStack(destinationIntent);
            // Request code idNotifi keeps other IDs apart, but every notification with this ID built on S and
            // later shares one PendingIntent. FLAG_UPDATE_CURRENT then rewrites the extras that
            // older visible notifications deliver when tapped.
            PendingIntent destinationPendingIntent = stackBuilder.getPendingIntent(idNotifi, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // When the RemoteViews are applied, this later click binding replaces the service
            // binding set earlier on the same view.
            remoteViews.setOnClickPendingIntent(R.id.btnAnalyze, destinationPendingIntent);
            // Gives the same PendingIntent as before, since closenotify, request code and flags
            // are unchanged.
            remoteViews.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));
            remoteViewsExtended.setOnClickPendingIntent(R.id.btnAnalyze, destinationPendingIntent);
            remoteViewsExtended.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));
            // On this path the expanded view uses layout2, and a body tap fires the same
            // task-stack PendingIntent as Analyze.
            notification = new NotificationCompat.Builder(context, "important_notifications")
                    .setSmallIcon(R.drawable.icon_service)
                    .setCustomContentView(remoteViews)
                    .setCustomHeadsUpContentView(remoteViewsExtended)
                    .setCustomBigContentView(remoteViewsExtended)
                    .setContentIntent(destinationPendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .build();

        }
        else {
            // Below S the expanded view reuses the collapsed layout, and a body tap opens the
            // activity class passed in, not MainActivity.
            notification = new NotificationCompat.Builder(context, "important_notifications")
                    .setSmallIcon(R.drawable.icon_service)
                    .setCustomContentView(remoteViews)
                    .setCustomHeadsUpContentView(remoteViewsExtended)
                    .setCustomBigContentView(remoteViews)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(PendingIntent.getActivity(context, idNotifi, notificationIntent, pendingIntentFlags))
                    .build();
        }
        return notification;
            }


    /**
     * Builds the same alert as buildAlarmNotification but never sets textInfoUserSpam, so that
     * view keeps its layout text, and sends no total_notifications or explain extras. Passing null
     * for idNotifi, layout or layout2 throws NullPointerException on unboxing.
     */
    public static Notification buildImportantNotification(Context context, Integer idNotifi, Integer layout, Integer layout2, Class activity, Class service, Integer show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm_sound);
            AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            // Shares the important_notifications ID with buildAlarmNotification, so both alert
            // kinds post to one channel and the sound given here applies only if this call creates
            // it.
            NotificationChannel channel = new NotificationChannel("important_notifications", "important notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("important notifications");
            channel.setSound(sound,att);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);


        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
        RemoteViews remoteViewsExtended = new RemoteViews(context.getPackageName(), layout2);
        Intent notificationIntent;

        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        notificationIntent = new Intent(context,activity);
            notificationIntent.putExtra("idNotifi", idNotifi);
            notificationIntent.putExtra("show", show);
            notificationIntent.putExtra("gameUrl", "https://play.google.com");
            notificationIntent.setAction("normal1");
        Intent notificationIntent2 = new Intent(context, service);
            notificationIntent2.putExtra("idNotifi", idNotifi);
            notificationIntent2.putExtra("show", show);
            notificationIntent2.putExtra("gameUrl", "https://play.google.com");
            notificationIntent2.setAction("normal1");

        Intent closenotify = new Intent(context, NotificationIntentServiceCloseNotification.class);
        closenotify.putExtra("idNotifi",idNotifi);
        closenotify.setAction("normal2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // These service bindings are what the buttons keep below S; on S and later the Analyze
        // ones are replaced further down.
        remoteViews.setOnClickPendingIntent(R.id.btnAnalyze, PendingIntent.getService(context, idNotifi, notificationIntent2, pendingIntentFlags));
        remoteViews.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));
        remoteViewsExtended.setOnClickPendingIntent(R.id.btnAnalyze, PendingIntent.getService(context, idNotifi, notificationIntent2, pendingIntentFlags));
        remoteViewsExtended.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));

        // lock and screen state are only logged
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean km_phoneLocked = false;
        boolean km_pwManager_screenAwake = false;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            km_phoneLocked= km.isKeyguardLocked();
        }
        else {
            km_phoneLocked = km.inKeyguardRestrictedInputMode();
        }

        PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (android.os.Build.VERSION.SDK_INT < 20) {
            km_pwManager_screenAwake = pw.isScreenOn();
        }
        else {
            km_pwManager_screenAwake = pw.isInteractive();
        }

        Notification notification;



        // Same S-and-later path as in buildAlarmNotification; only idNotifi, show, the fixed
        // gameUrl string and layout2 travel to MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("ALF","Creamos version 1");
            Log.d("ALF", "isPhoneLocked:" + km_phoneLocked);
            Log.d("ALF","isScreenAwake:"+km_pwManager_screenAwake);
            Intent destinationIntent = new Intent(context, MainActivity.class);
            destinationIntent.putExtra("idNotifi",idNotifi);
            destinationIntent.putExtra("show", show);
            destinationIntent.putExtra("gameUrl", "https://play.google.com");
            destinationIntent.putExtra("layout", layout2);
            destinationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(destinationIntent);
            // Uses the same request code and an equal intent as buildAlarmNotification's task
            // stack, so an alarm and an important notification with the same idNotifi resolve to
            // one PendingIntent, and the later build's extras are what both deliver.
            PendingIntent destinationPendingIntent = stackBuilder.getPendingIntent(idNotifi, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnAnalyze, destinationPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));
            remoteViewsExtended.setOnClickPendingIntent(R.id.btnAnalyze, destinationPendingIntent);
            remoteViewsExtended.setOnClickPendingIntent(R.id.btnLater, PendingIntent.getService(context, idNotifi, closenotify, pendingIntentFlags));
            notification = new NotificationCompat.Builder(context, "important_notifications")
                    .setSmallIcon(R.drawable.icon_service)
                    .setCustomContentView(remoteViews)
                    .setCustomHeadsUpContentView(remoteViewsExtended)
                    .setCustomBigContentView(remoteViewsExtended)
                    .setContentIntent(destinationPendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .build();

        }
        else {
            // Below S a body tap starts the given activity through notificationIntent, with
            // request code idNotifi and the shared flags.
            notification = new NotificationCompat.Builder(context, "important_notifications")
                    .setSmallIcon(R.drawable.icon_service)
                    .setCustomContentView(remoteViews)
                    .setCustomHeadsUpContentView(remoteViewsExtended)
                    .setCustomBigContentView(remoteViews)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(PendingIntent.getActivity(context, idNotifi, notificationIntent, pendingIntentFlags))
                    .build();
        }
        return notification;
    }

}
