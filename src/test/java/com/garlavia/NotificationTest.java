/*
 * Tests local notification tasks and push messages. Alarms are scheduled automatically, so moving
 * the main looper's clock with pass fires the tasks that are due. shown looks up a notification by
 * its task id as the tag together with NotificationController.NOTIFICATION_ID, and push starts
 * FirebaseMessagingService with action and data extras as a message would deliver them. The tests
 * cover delayed repeating tasks, hiding of non-forced tasks while the game is in front, pushes
 * that show and log a notification or fetch one from the server, and token registration.
 */
package com.garlavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Activity activity;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // Without auto-scheduling, Robolectric alarms would not fire when the looper's clock moves
        // forward.
        ShadowAlarmManager.setAutoSchedule(true);
        activity = TestSupport.initSdk();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification shown(String id) {
        return shadowOf(nm).getNotification(id, NotificationController.NOTIFICATION_ID);
    }

    private void push(String action, JSONObject data) {
        Intent message = new Intent().putExtra("action", action).putExtra("data", data.toString());
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void delayedTaskShownThenEachIntervalUntilRemoved() {
        // Pausing puts the game out of front. The next test shows that a non-forced task is not
        // shown while the game is in front.
        GarlaviaSdk.onActivityPause(activity);
        // The task has a 60 s delay and a 30 s interval. The unknown icon name makes the
        // notification use the default notification icon.
        GarlaviaSdk.addNotificationTask(activity, "t1", "no_such_icon", "Come back", "Coins wait", 60, 30);
        // At 59 s the task has not fired; one more second reaches the 60 s delay and shows it.
        pass(59);
        assertNull(shown("t1"));
        pass(1);
        Notification n = shown("t1");
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Coins wait", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.garlavia_notification_icon, n.getSmallIcon().getResId());

        // Clearing first proves that the notification found at 90 s is a new post from the
        // interval and not the first one.
        nm.cancelAll();
        pass(30);
        assertNotNull("repeats each interval", shown("t1"));

        // Removing a task also cancels the notification it is currently showing.
        GarlaviaSdk.removeNotificationTask(activity, "t1");
        assertNull("shown one removed", shown("t1"));
        pass(120);
        assertNull("no more after remove", shown("t1"));
    }

    @Test
    public void onlyForcedTasksShownWhileGameInFront() {
        // The activity was not paused, so the game counts as in front and this non-forced task
        // stays hidden.
        GarlaviaSdk.addNotificationTask(activity, "t2", "icon", "Hidden", "m", 5, 0);
        // The force flag is true, so this task shows even with the game in front. Its icon name is
        // resolved to the app's drawable of that name.
        NotificationController.addNotificationTask("t3", "share_facebook", "Forced", "m", "", "", true, 5, 0);
        pass(5);
        assertNull(shown("t2"));
        assertEquals("Forced", shown("t3").extras.getString(Notification.EXTRA_TITLE));
        assertEquals("the app's drawable by name", R.drawable.share_facebook, shown("t3").getSmallIcon().getResId());
    }

    @Test
    public void pushSendNotificationLogsAndShowsAtOnceWithPicture() throws Exception {
        // The picture is served from the same server, with the /api path replaced by /logo.png.
        String logo = TestSupport.server.getUrl().replace("/api", "/logo.png");
        push("send_notification", new JSONObject().put("id", "p1").put("title", "Gift").put("message", "Open now")
                .put("picture_url", logo).put("data", "gift").put("force_show", true));
        assertTrue(TestSupport.waitFor(() -> shown("p1") != null));
        assertNotNull(shown("p1").extras.get(Notification.EXTRA_PICTURE));
        assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("notification_log").size() == 1));
        JSONObject params = TestSupport.server.requests("notification_log").get(0).getJSONObject("params");
        // Receiving the push is logged once, with the notification id and the action receive.
        assertEquals("p1/receive", params.getString("notificationID") + "/" + params.getString("action"));
    }

    @Test
    public void pushGetNotificationFetchesAndShowsIt() throws Exception {
        // A launcher activity is registered so that the notification's tap intent has a target to
        // point at.
        ComponentName game = new ComponentName(activity.getPackageName(), "com.example.Game");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);

        push("get_notification", new JSONObject());
        assertTrue(TestSupport.waitFor(() -> shown("n1") != null));
        // The push carries no content: the notification is fetched with exactly one
        // notification_get request and shown from its answer.
        assertEquals(1, TestSupport.server.requests("notification_get").size());
        assertEquals("Daily bonus", shown("n1").extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown("n1").contentIntent).getSavedIntent();
        assertEquals(game, tap.getComponent());
        assertEquals("daily_bonus", tap.getStringExtra("data"));
    }

    @Test
    public void tokenRefreshSendsCmRegister() throws Exception {
        // Init already sent one cm_register; the token-refresh service must send a second one with
        // the current FCM token.
        assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("cm_register").size() == 1));
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("cm_register").size() == 2));
        JSONObject params = TestSupport.server.requests("cm_register").get(1).getJSONObject("params");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), params.getString("token"));
        assertEquals("fcm", params.getString("type"));
    }
}
