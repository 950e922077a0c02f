/*
 * Turns each incoming Firebase message into a high-priority system notification that opens
 * SplashActivity when tapped. When a new token arrives, it requests the instance ID. On Android O
 * and later a channel with id 222 is registered before posting, since the builder targets that
 * channel id.
 */
package com.valrovex.spinwheel.playquiz.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.activities.SplashActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Reads the body key from the data payload; if the key is absent, message is null and the
        // notification shows no body text.
        String message = (String) remoteMessage.getData().get("body");

        Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                101, notificationIntent, 0);

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            // Creating a channel whose id already exists does not add a second one, so running
            // this for every message does not pile up channels.
            mNotificationManager.createNotificationChannel(new NotificationChannel("222", "my_channel", NotificationManager.IMPORTANCE_HIGH));

        }
        // The channel id here must match the one created above for the notification to appear on O
        // and later; earlier versions ignore it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "222")
                .setContentTitle("Earn Money - Spin & Play Quiz").setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).setContentText(message).setContentIntent(contentIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // The fixed id 101 makes each new notification replace any earlier one from this service
        // still on screen.
        mNotificationManager.notify(101, mBuilder.build());

    }

    @Override
    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // If the instance ID request fails, the callback returns without reading a token.
                if (!task.isSuccessful()) {
                    return;
                }
                task.getResult().getToken();
            }
        });
    }
}
