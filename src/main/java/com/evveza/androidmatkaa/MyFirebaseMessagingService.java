/*
 * Handles each incoming Firebase Cloud Messaging message in two steps: it first rebroadcasts the
 * data payload inside the app, then posts a system notification. onMessageReceived picks the tap
 * target from the data payload. A message carrying chat_id opens ChatScreen for that chat and is
 * shown as a conversation. Any other message opens splash and is shown as plain, expandable text.
 * Both kinds are posted to the channel named by CHANNEL_ID, which is created on Android 8.0 and
 * later just before posting. sendNotification builds a simpler notification from a notification
 * payload on the same channel ID.
 */
package com.evveza.androidmatkaa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "notifi";
    NotificationChannel mChannel;
    /**
     * Both notification paths share this ID, so whichever path creates the channel first fixes its
     * importance, lights and vibration settings; creating it again later does not change those.
     */
    String CHANNEL_ID = "1234";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The broadcast goes out before any notification work, so in-app receivers still learn of
        // the message even if building the notification throws below.
        sendLocalBroadcast(remoteMessage);
        String chat_id = "";
        Log.e("NOTIFICATION", "received : ");

        Intent resultIntent = new Intent(MyFirebaseMessagingService.this, splash.class);
        Map<String, String> data = remoteMessage.getData();
        // Only a chat message changes the tap target; otherwise chat_id stays empty, and that
        // later selects the plain notification style.
        if (data != null && data.containsKey("chat_id")) {
            Log.e("chat_id", data.get("chat_id"));
            chat_id = data.get("chat_id");
            resultIntent = new Intent(MyFirebaseMessagingService.this, ChatScreen.class);
            resultIntent.putExtra("chat_id", chat_id);
        } else {
            Log.e("chat_id", "Chat ID is null");
        }
        Bitmap logo = null;

        try {
            String currTime = "";
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            Calendar calendar = Calendar.getInstance();
            // Builds a zero-padded 24-hour string, e.g. hour 9 and minute 5 give "09:05" while
            // 14:30 gives "14:30".
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                currTime = currTime + "0" + calendar.get(Calendar.HOUR_OF_DAY) + ":";
            } else {
                currTime = currTime + calendar.get(Calendar.HOUR_OF_DAY) + ":";
            }
            if (calendar.get(Calendar.MINUTE) < 10) {
                currTime = currTime + "0" + calendar.get(Calendar.MINUTE);
            } else {
                currTime = currTime + calendar.get(Calendar.MINUTE);
            }

            PendingIntent resultPendingIntent = null;
            // Android 12+ requires every PendingIntent to declare mutability, hence FLAG_IMMUTABLE
            // there.
            // Each chat has its own request code, so its notification opens that chat; a non-chat
            // push (empty chat_id) keeps 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = PendingIntent.getActivity(this, chat_id.hashCode(), resultIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // Before Android 12, FLAG_ONE_SHOT lets this pending intent be sent only once.
                resultPendingIntent =
                        PendingIntent.getActivity(this, chat_id.hashCode(), resultIntent, PendingIntent.FLAG_ONE_SHOT);

            }

            //Adding a Notification View manually
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_custom_view);
            // The custom view reads the data payload's "title" and "message" fields, not those of
            // a notification payload.
            expandedView.setTextViewText(R.id.notification_title, remoteMessage.getData().get("title"));
            expandedView.setTextViewText(R.id.notification_subtitle, remoteMessage.getData().get("message"));
            // Uses a 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM", with the
            // marker text following the default locale.
            String timers = new SimpleDateFormat("hh:mm aa").format(calendar.getTime());
            expandedView.setTextViewText(R.id.tv_notification_time, "" + timers);
            NotificationCompat.Builder mBuilder;
            // Plain messages get a title, text, a BigTextStyle so long text expands, and the
            // custom view as content. Chat messages use MessagingStyle instead, taking the sender
            // from "name", the conversation title from "title" and the text from "body" rather
            // than "message".
            if (chat_id.isEmpty()) {
                mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setAutoCancel(true)
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(logo)
                        .setContentIntent(resultPendingIntent)
                        .setContentText(remoteMessage.getData().get("message"));

                // Lights, vibration and sound come from system defaults; the chat branch asks for
                // the same through DEFAULT_ALL.
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("message")));
                mBuilder.setContent(expandedView).build();
            } else {
                mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(logo)
                        .setContentIntent(resultPendingIntent);

                // Creating capable of showing messages - MessagingStyle
                String sender = remoteMessage.getData().get("name");
                // The message is stamped with the moment of receipt, not with a time from the
                // payload.
                NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(sender)
                        // Not hardcoded title below,instead gets value from received json
                        .setConversationTitle(remoteMessage.getData().get("title"));
                // Message declaration below which states: text,time,sender
                messagingStyle.addMessage(remoteMessage.getData().get("body"), System.currentTimeMillis(), sender);
                // Setting the style to messaging style
                mBuilder.setStyle(messagingStyle);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.build();

            }
            // nextInt(8999) yields 0 to 8998, so IDs run from 1000 to 9998. A fresh ID per message
            // keeps each one as its own notification instead of replacing the last, though two can
            // collide by chance.
            int notificationID = new Random().nextInt(8999) + 1000;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating the channel on every message leaves an existing one in place. setChannelId
            // is needed for the plain branch, whose builder was made without a channel ID.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = "Channel human readable title";  // The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mNotificationManager.createNotificationChannel(mChannel);
                mBuilder.setChannelId(CHANNEL_ID);
            }
            mNotificationManager.notify(notificationID, mBuilder.build());
        } catch (Exception e) {
            // Any exception while decoding the logo, building or posting is logged and dropped, so
            // that message shows no notification; the local broadcast has already been sent by
            // then.
            Log.i("GCMIntentService", "Exception generateNotificationCustomView : = " + e.getMessage());
        }

    }

    /**
     * Sends messages with a non-empty data payload under the action "FCM_NOTIFICATION" through
     * LocalBroadcastManager, so only receivers registered in this app process get them. Title and
     * body are copied only when the message also has a notification payload. chat_id, name and
     * mobile are copied as found and are null extras when absent.
     */
    private void sendLocalBroadcast(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            Intent intent = new Intent("FCM_NOTIFICATION");
            if (remoteMessage.getNotification() != null) {
                intent.putExtra("title", remoteMessage.getNotification().getTitle());
                intent.putExtra("body", remoteMessage.getNotification().getBody());
            }
            String chat_id = remoteMessage.getData().get("chat_id");
            String name = remoteMessage.getData().get("name");
            String mobile = remoteMessage.getData().get("mobile");
            intent.putExtra("chat_id",chat_id);
            intent.putExtra("name",name);
            intent.putExtra("mobile",mobile);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Posts a notification built from a notification payload that opens MainActivity, clearing
     * activities above it if it is already in the task. Notification ID 0 and request code 0 are
     * fixed, so each call replaces the notification from the previous call.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setContentInfo(notification.getTitle())
                        .setLargeIcon(icon)
                        .setColor(Color.RED)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.mipmap.ic_launcher);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Badge, light colour and the vibration pattern take effect only if this call is the one
        // that first creates CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.WHITE);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());


    }


}
