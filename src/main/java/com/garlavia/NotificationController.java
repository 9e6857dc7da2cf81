/*
 * Schedules and posts local notifications. init must run first: every add or remove returns
 * silently while no context is stored. addNotificationTask packs the task into an intent whose
 * data URI carries the id, then shows it at once or sets an alarm. removeNotificationTask rebuilds
 * the same intent to find and cancel that alarm. show, called here and from NotificationReceiver,
 * decides whether to post and loads any picture on a worker thread; post builds the notification
 * under the id as tag.
 */
package com.garlavia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.squareup.picasso.Picasso;

/**
 * Local notifications. Each task is an alarm that fires NotificationReceiver `delay` seconds
 * ahead (and every repeatInterval seconds when positive); the receiver posts the notification.
 * Tasks are told apart by id: adding an id again replaces its schedule.
 */
public class NotificationController {
    static final String CHANNEL_ID = "garlavia_notification";
    /**
     * Shared by every task; notifications are told apart by the id tag, so notify replaces only
     * the one with the same id.
     */
    static final int NOTIFICATION_ID = 16100;
    private static Context context = null;

    public static void init(Context context) {
        // Stores the application context so this static field does not hold an Activity.
        NotificationController.context = context.getApplicationContext();
        createChannel(NotificationController.context);
    }

    /**
     * Schedules a task. A task with no delay and no repeat is shown at once. While the game is in
     * front (GarlaviaSdk.isRunning) only a forceShow task is shown when it fires.
     */
    public static void addNotificationTask(String id, String icon, String title, String message, String pictureURL, String data, boolean forceShow, int delay, int repeatInterval) {
        if (context == null || id == null) {
            return;
        }
        Intent task = taskIntent(context, id)
                .putExtra("icon", icon)
                .putExtra("title", title)
                .putExtra("message", message)
                .putExtra("pictureURL", pictureURL)
                .putExtra("data", data)
                .putExtra("forceShow", forceShow);

        // For example, delay 0 with repeat 0 shows now, while delay 0 with repeat 60 sets an alarm
        // firing now and every 60 seconds.
        if (delay <= 0 && repeatInterval <= 0) {
            show(context, task, null);
            return;
        }

        // Request code 0 is shared; the data URI makes each id's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT swaps in new extras only for the same id.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, task, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed-realtime time counts deep sleep and ignores wall-clock changes. The 1000L keeps
        // the product in long; for example, delay 30 gives now plus 30000 ms, and a negative delay
        // counts as 0.
        long triggerAt = SystemClock.elapsedRealtime() + Math.max(delay, 0) * 1000L;
        if (repeatInterval > 0) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, repeatInterval * 1000L, operation);
        }
        else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
        }
        Log.v("Notification task " + id + " in " + delay + "s, repeat " + repeatInterval + "s");
    }

    /**
     * Cancels the task's schedule and removes its notification if shown.
     */
    public static void removeNotificationTask(String id) {
        if (context == null || id == null) {
            return;
        }
        // FLAG_NO_CREATE returns null when no such PendingIntent exists; the shown notification is
        // still cancelled below.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, taskIntent(context, id), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            // Cancelling the PendingIntent itself means later FLAG_NO_CREATE lookups for this id
            // find nothing.
            operation.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id, NOTIFICATION_ID);
        Log.v("Notification task " + id + " removed");
    }

    /**
     * Uri.encode escapes the id, so "daily 1" gives "garlavia-notification:daily%201".
     */
    private static Intent taskIntent(Context context, String id) {
        // The id in the data URI keeps one PendingIntent per task.
        return new Intent(context, NotificationReceiver.class).setData(Uri.parse("garlavia-notification:" + Uri.encode(id))).putExtra("id", id);
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name is resolved in the SDK language when the channel is created.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, Language.show(context, R.string.garlavia_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Shows a fired task: the picture, when given, is loaded off the main thread first. done (from
     * the receiver's goAsync, may be null) is finished once the notification is posted.
     */
    static void show(final Context context, final Intent task, final BroadcastReceiver.PendingResult done) {
        final String pictureURL = task.getStringExtra("pictureURL");
        // Checked when the task fires, not when it is scheduled.
        if (GarlaviaSdk.isRunning && !task.getBooleanExtra("forceShow", false)) {
            Log.v("Notification " + task.getStringExtra("id") + " not shown: game in front");
        }
        else if (pictureURL != null && !pictureURL.equals("")) {
            // Posting happens back on the main thread through this handler.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap picture = null;
                    try {
                        // Picasso's get blocks, which is why it runs on this worker thread rather
                        // than the main one.
                        picture = Picasso.with(context).load(pictureURL).get();
                    }
                    catch (Exception e) {
                        Log.v("Notification picture failed: " + e);
                    }
                    // A failed load leaves the picture null, and the notification is still posted
                    // as plain text.
                    final Bitmap loaded = picture;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            post(context, task, loaded);
                            if (done != null) {
                                done.finish();
                            }
                        }
                    });
                }
            }).start();
            // Returns early because done is finished in the posted runnable, after the
            // notification.
            return;
        }
        else {
            post(context, task, null);
        }
        // Reached only by the not-shown and no-picture paths.
        if (done != null) {
            done.finish();
        }
    }

    private static void post(Context context, Intent task, Bitmap picture) {
        // post works from the context it is given, so it also creates the channel itself rather
        // than relying on init.
        createChannel(context);
        String id = task.getStringExtra("id");
        String message = task.getStringExtra("message");
        // The concatenation avoids passing a null name; 0 means the app has no drawable by that
        // name, and the SDK icon is used.
        int icon = context.getResources().getIdentifier("" + task.getStringExtra("icon"), "drawable", context.getPackageName());

        // Below Android O there are no channels, so the builder without a channel id is used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(icon != 0 ? icon : R.drawable.garlavia_notification_icon)
                .setContentTitle(task.getStringExtra("title"))
                .setContentText(message)
                .setAutoCancel(true);
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra("data", task.getStringExtra("data"));
            // id.hashCode() as the request code gives each task its own content intent, and
            // FLAG_UPDATE_CURRENT carries the latest data extra.
            builder.setContentIntent(PendingIntent.getActivity(context, id.hashCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, NOTIFICATION_ID, builder.build());
        Log.v("Notification " + id + " shown");
    }
}
