package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.valtevex.ioscenter.volumecontrol.controller.activity.ICenterActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.RequestRecordPermissionActivity;
import com.valtevex.ioscenter.volumecontrol.controller.service.MyFirebaseMessagingService;
import com.valtevex.ioscenter.volumecontrol.controller.utils.MyWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Jobs 17 and 18: push messages as the push host delivers them, and the permission-request screen.
 */
public class MessagingAndPermissionTest extends AppTest {

    private void deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idleMillis(100);
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void notificationMessageIsPostedAndOpensTheMainScreen() {
        deliver(new Intent().putExtra("from", "sender").putExtra("gcm.notification.body", "Hello"));
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), posted.getChannelId());
        assertEquals(app.getString(R.string.fcm_message), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ICenterActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void notificationWithoutBodyPostsNothing() {
        deliver(new Intent().putExtra("from", "sender").putExtra("gcm.notification.title", "No body"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void dataMessageRunsOneWorker() throws Exception {
        deliver(new Intent().putExtra("from", "sender").putExtra("job", "sync"));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        for (int i = 0; i < 50 && (work.isEmpty() || !work.get(0).getState().isFinished()); i++) {
            Thread.sleep(50);
            idleMillis(16);
            work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        }
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        assertEquals(0, shadowOf(notifications()).size());
    }

    private RequestRecordPermissionActivity ask(String permission) {
        return start(RequestRecordPermissionActivity.class, new Intent(app, RequestRecordPermissionActivity.class)
                .putExtra(RequestRecordPermissionActivity.EXTRA_PERMISSION, new String[]{permission}));
    }

    @Test
    public void writeSettingsAskedInADialogThatAllowOrDenyCloses() {
        RequestRecordPermissionActivity screen = ask("android.permission.WRITE_SETTINGS");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mess_permission_write_setting),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMillis(20);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());

        RequestRecordPermissionActivity again = ask("android.permission.WRITE_SETTINGS");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMillis(20);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void otherPermissionIsRequestedAndTheAnswerCloses() {
        RequestRecordPermissionActivity screen = ask("android.permission.RECORD_AUDIO");
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        screen.onRequestPermissionsResult(code, new String[]{"android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void projectionResultFinishesWithoutStartingTheServiceFromAndroid10() {
        RequestRecordPermissionActivity screen = ask("android.permission.RECORD_AUDIO");
        screen.onActivityResult(102, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
