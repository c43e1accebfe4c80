/*
 * Handles Firebase Cloud Messaging callbacks for the app. A message with a data payload enqueues a
 * one-time MyWorker job through WorkManager. A message whose notification part has a body is
 * posted as a system notification that opens ICenterActivity when tapped. Both checks run
 * independently, so one message can trigger both. Refreshed tokens are logged and passed to
 * sendRegistrationToServer.
 */
package com.valtevex.ioscenter.volumecontrol.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.activity.ICenterActivity;
import com.valtevex.ioscenter.volumecontrol.controller.utils.MyWorker;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            scheduleWork();
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String messageBody = remoteMessage.getNotification().getBody();
            // A notification block can arrive without a body; in that case nothing is posted.
            if (remoteMessage.getNotification().getBody() != null) {
                sendNotification(messageBody);
            }
        }

    }
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }
    public final void scheduleWork() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        // Each data message builds and enqueues a new, separate request, because no unique work
        // name is used.
        WorkManager.getInstance(this).beginWith(request).enqueue();
    }
    public final void sendRegistrationToServer(String token) {
    }
    public final void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ICenterActivity.class);
        // If ICenterActivity is already in the task, the activities above it are finished instead
        // of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing it, and Android 12
        // and later require a mutability flag here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(getString(R.string.fcm_message))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // keeps its user settings, so this call can repeat for every message without duplicating
        // the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Because the id is fixed at 0, each new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
