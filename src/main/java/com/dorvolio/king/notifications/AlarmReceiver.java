/*
 * Handles scheduled alarm broadcasts whose "notificationtype" extra selects either a play-chess
 * reminder or a daily-puzzle reminder, greeting the name in the "sn" extra. When a
 * ForegroundScreen instance reports it is showing, the reminder goes through InAppReminder and no
 * system notification is posted. Otherwise showAlarmNotification posts one that opens
 * SplasActivity. It shares the channel id resource and the vibration pattern with
 * MyFirebaseMessagingService, and any exception in onReceive is caught and reported through
 * ErrorReporter.
 */
package com.dorvolio.king.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.Drawables;
import app.ForegroundScreen;
import app.Icons;
import app.Strings;

import com.dorvolio.king.SplasActivity;

import java.util.Objects;

import util.ErrorReporter;
import util.InAppReminder;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Wraps the given intent in a PendingIntent and builds the notification on the channel named
     * by notification_channel_id. It posts under the id parsed from alarm_notification_id, so each
     * new alarm replaces the previous alarm notification.
     */
    private void showAlarmNotification(Context context, Intent intent, String alarmMessage) {
        PendingIntent pendingIntent;
        // Below Android 12 no mutability flag is needed, and from Android 12 one is required, so
        // FLAG_IMMUTABLE is added there. Request code 1 with FLAG_UPDATE_CURRENT means a later
        // PendingIntent for SplasActivity with code 1 matches this one and replaces its extras,
        // because extras play no part in PendingIntent matching.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String CHANNEL_1_ID = context.getString(Strings.notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_1_ID)
                .setLights(Color.GREEN, 1000, 300).setVibrate(MyFirebaseMessagingService.vibrationPattern)
                .u(Icons.ic_notification)
                .j("Chess king")
                .i(alarmMessage)
                .setSound(sound)
                .h(pendingIntent)
                .s(1)
                .B(System.currentTimeMillis())
                .y(true)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .i(BitmapFactory.decodeResource(context.getResources(), Drawables.notification_picture))
                        .h(null));
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created here only on Android 8+ when notifications are reported disabled.
        // When they are enabled, notify posts to the channel id as it already stands, for example
        // as created by MyFirebaseMessagingService from the same string resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !mNotificationManager.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int IMPORTANCE = 4;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_1_ID, context.getString(Strings.notification_channel_name), IMPORTANCE);
                notificationChannel.setShowBadge(true);
                boolean canShowBadge = notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                int LIGHT_COLOR = Color.GREEN;
                notificationChannel.setLightColor(LIGHT_COLOR);
                notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(MyFirebaseMessagingService.vibrationPattern);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Integer.parseInt throws NumberFormatException if the resource is not numeric; that lands
        // in onReceive's catch and no notification is posted.
        mNotificationManager.notify(Integer.parseInt(context.getString(Strings.alarm_notification_id)), notificationBuilder.b());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d("AlarmReceiver", "onReceive: ");
            // Any value other than the two handled types, including a missing extra (null), falls
            // through both branches and the broadcast is ignored.
            String alarmNotifiType = intent.getStringExtra("notificationtype");
            String senderName = intent.getStringExtra("sn");

            if (Objects.equals(alarmNotifiType, "alarmnotification")) {
                Log.d("AlarmReceiver", "onReceive: setting alarm notification");

                if (ForegroundScreen.getInstance() != null && ForegroundScreen.getInstance().isShowing()) {
                    InAppReminder.showPlayReminder(context, senderName);
                    return;
                }

                Intent appIntent = new Intent(context, SplasActivity.class);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A missing "sn" extra concatenates as the text "null", giving "Hello null, let's
                // play chess!".
                String msg = "Hello " + senderName + ", let's play chess!";
                showAlarmNotification(context, appIntent, msg);

            } else if (Objects.equals(alarmNotifiType, "daily_puzzle_alarm_notification_type")) {
                if (ForegroundScreen.getInstance() != null && ForegroundScreen.getInstance().isShowing()) {
                    InAppReminder.showPuzzleReminder(context, senderName);
                    return;
                }

                Intent appIntent = new Intent(context, SplasActivity.class);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This extra is the only difference between the puzzle intent and the play intent
                // in the first branch, so it is what lets the opened activity tell the two taps
                // apart.
                appIntent.putExtra("notificationtype", "daily_puzzle_alarm_notification_type");

                String msg = "Hello " + senderName + ", Counterattack and Sharpen Your Chess Tactics! \n let's solve the puzzle";
                showAlarmNotification(context, appIntent, msg);
            }

        } catch (Exception e) {
            String errorMsg = "AlarmReceiver.onReceive: "+e.getMessage();
            ErrorReporter.getInstance().logError("AlarmReceiver", errorMsg);
        }
    }

}
