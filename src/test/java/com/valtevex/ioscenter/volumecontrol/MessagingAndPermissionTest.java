/*
 * Robolectric tests that push messages through the app's real messaging receiver, plus tests of
 * RequestRecordPermissionActivity. deliver sets the fake process importance from the process
 * lifecycle, sends the ordered broadcast and pumps the main looper until its final receiver runs.
 * That way each later assertion sees what the handler did. Notification messages are checked in
 * the notification manager shadow and data messages in WorkManager by the worker's tag. The
 * permission screen is checked through the dialog it shows, the permission it requests and whether
 * it finishes.
 */
package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.valtevex.ioscenter.volumecontrol.controller.activity.ICenterActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.RequestRecordPermissionActivity;
import com.valtevex.ioscenter.volumecontrol.controller.utils.MyWorker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Push messages as Google Play services delivers them, and the permission-request screen.
 */
public class MessagingAndPermissionTest extends AppTest {

    /**
     * Delivers a message the way Google Play services does: an ordered broadcast to the app, with
     * the message as its extras and a message id that is new every time.
     */
    private void deliver(Bundle message) throws InterruptedException {
        // Android reports the process in the foreground only while one of its screens is started.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        // Importance follows the shared process lifecycle, so the foreground state the messaging
        // code reads matches the screens this test started.
        process.importance = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // This one-entry list becomes what getRunningAppProcesses returns.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        message.putString("from", "sender");
        message.putString("google.message_id", UUID.randomUUID().toString());
        AtomicBoolean handled = new AtomicBoolean();
        // An ordered broadcast's final receiver runs only after every app receiver has returned,
        // so handled turning true marks the app's handling as complete.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtras(message), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handled.set(true);
            }
        }, null, Activity.RESULT_OK, null, null);
        // Up to 200 rounds of idle plus 10 ms sleep, about 2 s. The sleep lets other threads
        // progress between main-looper idles.
        for (int i = 0; i < 200 && !handled.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(handled.get());
    }

    private static Bundle notificationMessage() {
        // Each call builds a new bundle, so one test's added keys never reach another.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        return message;
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void notificationMessageIsPostedAndOpensTheMainScreen() throws InterruptedException {
        // A started screen makes deliver report the process as foreground.
        start(ICenterActivity.class);
        Bundle message = notificationMessage();
        message.putString("gcm.n.body", "Hello");
        deliver(message);
        // Looks up the notification posted with id 0.
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), posted.getChannelId());
        assertEquals(app.getString(R.string.fcm_message), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's saved intent names the screen a tap would open.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ICenterActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void notificationWithoutBodyPostsNothing() throws InterruptedException {
        start(ICenterActivity.class);
        Bundle message = notificationMessage();
        message.putString("gcm.n.title", "No body");
        deliver(message);
        // A title without a body posts nothing.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void dataMessageRunsOneWorker() throws Exception {
        // No notification keys at all, so this is handled as a data message.
        Bundle message = new Bundle();
        message.putString("job", "sync");
        deliver(message);
        // WorkManager tags every request with its worker's class name, so this finds the job
        // whoever enqueued it.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        // Polls up to 50 times, about 2.5 s, until the first item finishes. The sleep lets
        // WorkManager's executor run, and idleMillis runs any main-thread callbacks.
        for (int i = 0; i < 50 && (work.isEmpty() || !work.get(0).getState().isFinished()); i++) {
            Thread.sleep(50);
            idleMillis(16);
            work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        }
        // One job for one message, and a data message posts no notification.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        assertEquals(0, shadowOf(notifications()).size());
    }

    private RequestRecordPermissionActivity ask(String permission) {
        // The permission goes in as a one-element array under EXTRA_PERMISSION.
        return start(RequestRecordPermissionActivity.class, new Intent(app, RequestRecordPermissionActivity.class)
                .putExtra(RequestRecordPermissionActivity.EXTRA_PERMISSION, new String[]{permission}));
    }

    @Test
    public void writeSettingsAskedInADialogThatAllowOrDenyCloses() {
        RequestRecordPermissionActivity screen = ask("android.permission.WRITE_SETTINGS");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text is read from the dialog's standard message view.
        assertEquals(app.getString(R.string.mess_permission_write_setting),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work and the dialog dismissal run before the checks.
        idleMillis(20);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());

        // A fresh screen for the deny path; getLatestDialog now returns its dialog.
        RequestRecordPermissionActivity again = ask("android.permission.WRITE_SETTINGS");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMillis(20);
        // Deny starts nothing but still closes the screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void otherPermissionIsRequestedAndTheAnswerCloses() {
        RequestRecordPermissionActivity screen = ask("android.permission.RECORD_AUDIO");
        // Other permissions go through the runtime request; its code is passed back so the screen
        // takes the result as its own.
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(code, new String[]{"android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void projectionResultFinishesWithoutStartingTheServiceFromAndroid10() {
        RequestRecordPermissionActivity screen = ask("android.permission.RECORD_AUDIO");
        // A result with code 102 and RESULT_OK goes straight in; the screen must finish without
        // starting a service.
        screen.onActivityResult(102, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
