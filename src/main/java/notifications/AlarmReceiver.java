/*
 * Turns scheduled alarm broadcasts into either in-app handling or a system notification. onReceive
 * reads the "notificationtype" and "sn" extras; for the game and daily puzzle types it hands the
 * alarm to AlarmScheduler when ChessActivity reports itself active, and otherwise builds an intent
 * for SplasActivity and calls showNotification. showNotification wraps that intent in a
 * PendingIntent, builds the notification with the vibration pattern shared with
 * MyFirebaseMessagingService and posts it under one fixed ID. Any exception on this path is caught
 * in onReceive and sent to ErrorReporter.
 */
package notifications;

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

import app.chess.ui.ChessActivity;

import com.dorvolio.king.R;
import com.dorvolio.king.SplasActivity;

import java.util.Objects;

import app.core.AlarmScheduler;
import app.core.ErrorReporter;

public class AlarmReceiver extends BroadcastReceiver {

    private void showNotification(Context context, Intent intent, String msg) {
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is also passed there.
        // Older versions use FLAG_UPDATE_CURRENT, which rewrites the extras of a matching earlier
        // PendingIntent.
        if (Build.VERSION.SDK_INT < 31) {
            // Both alarm types use request code 1 with the same target activity, and extras are
            // not compared when PendingIntents are matched, so whichever is created later supplies
            // the extras the earlier one opens with; the match request tap intent in
            // MyFirebaseMessagingService also uses code 1 for SplasActivity.
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }


        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Lights, vibration and sound set on the builder take effect on versions without channels;
        // from API 26 the channel's settings apply instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setLights(Color.GREEN, 1000, 300)
                        .setVibrate(MyFirebaseMessagingService.vibrationPattern)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle("Chess king")
                        .setContentText(msg)
                        .setSound(defaultSound)
                        .setContentIntent(pendingIntent)
                        .setPriority(1)
                        .setWhen(System.currentTimeMillis())
                        .setUsesChronometer(true)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                                .bigLargeIcon(null));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo chess_notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A channel is created here only when areNotificationsEnabled returns false; otherwise
            // this method relies on a channel with this ID already existing, such as one created
            // by MyFirebaseMessagingService.
            if (!notificationManager.areNotificationsEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId,
                            context.getString(R.string.default_notification_channel_name),
                            NotificationManager.IMPORTANCE_HIGH);

                    channel.setShowBadge(true);
                    channel.canShowBadge();
                    channel.enableLights(true);
                    channel.setLightColor(Color.GREEN);
                    channel.setSound(defaultSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(MyFirebaseMessagingService.vibrationPattern);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        // The ID comes from a string resource, so a non-numeric value throws
        // NumberFormatException, which onReceive's catch logs; every alarm notification shares
        // this ID, so a new one replaces the one already shown.
        int mId = Integer.parseInt(context.getString(R.string.notification_alarm_notification_id));
        notificationManager.notify(mId, notificationBuilder.build());
    }

    // this method called when the alarm goes off
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d("AlarmReceiver", "onReceive: ");
            // Missing extras come back as null; a null type matches neither branch and the
            // broadcast is ignored, and a null name prints as "null" in the message.
            String notType = intent.getStringExtra("notificationtype");
            String senderName = intent.getStringExtra("sn");

            if (Objects.equals(notType, "alarmnotification")) {
                Log.d("AlarmReceiver", "onReceive: setting alarm notification");
                // While the chess screen is active no notification is posted; AlarmScheduler
                // handles the alarm and the method returns early.
                if (ChessActivity.getInstance() != null && ChessActivity.getInstance().isActive()) {
                    AlarmScheduler.handleGameAlarm(context, senderName);
                    return;
                }

                Intent ii = new Intent(context, SplasActivity.class);
                // If SplasActivity is already in the task, the activities above it are closed and
                // it receives this intent rather than a new instance being stacked.
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String msg = "Hello " + senderName + ", let's play chess!";
                showNotification(context, ii, msg);
            } else if (Objects.equals(notType, "daily_puzzle_alarm_notification_type")) {
                if (ChessActivity.getInstance() != null && ChessActivity.getInstance().isActive()) {
                    AlarmScheduler.handlePuzzleAlarm(context, senderName);
                    return;
                }
                Intent ii = new Intent(context, SplasActivity.class);
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Only the puzzle intent carries a type extra; the game alarm intent opens
                // SplasActivity with no extras.
                ii.putExtra("notificationtype", "daily_puzzle_alarm_notification_type");

                String msg = "Hello " + senderName + ", Counterattack and Sharpen Your Chess Tactics! \n let's solve the puzzle";
                showNotification(context, ii, msg);
            }
        } catch (Exception e) {
            String msg = "AlarmReceiver.onReceive: " + e.getMessage();
            ErrorReporter.getInstance().logError("AlarmReceiver", msg);
        }
    }
}
