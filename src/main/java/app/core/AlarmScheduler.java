/*
 * Arms one-shot AlarmManager broadcasts to AlarmReceiver: a play reminder twelve hours ahead and a
 * daily puzzle reminder at the next 20:30. Both schedulers follow the same steps: cancel the
 * pending broadcast, attach the notification type and the periodicity under "sn", then arm a fresh
 * one. Because both use request code 366 with the same receiver, they address a single
 * PendingIntent, so arming either replaces the alarm the other armed. Errors are caught and sent
 * to ErrorReporter; the handle methods just re-arm.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import notifications.AlarmReceiver;

public class AlarmScheduler {
    public static void scheduleNotification(Context context, String periodicity) {
        try {
            Log.d("AlarmSetter", "setAlarmAndNoti: ");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Extras take no part in PendingIntent matching, so this lookup by receiver and
            // request code finds an earlier alarm from either method.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 366, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                Log.d("AlarmSetter", "setAlarmAndNoti: not = null");
                am.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            intent.putExtra("notificationtype",
                    "alarmnotification");
            intent.putExtra("sn", periodicity);
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 366, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Fires twelve hours from now
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 43200000L, pendingIntent1);
        } catch (Exception e) {
            String msg = "setAlarmAndNoti: " + e.getMessage();
            ErrorReporter.getInstance().logError("AlarmSetter", msg);
        }
    }

    public static void scheduleDailyPuzzleAlarm(Context context, String periodicity) {
        try {
            Log.d("AlarmSetter", "setAlarmForDailyPuzzle: ");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 366, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                Log.d("AlarmSetter", "setAlarmForDailyPuzzle: not = null");
                am.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            intent.putExtra("notificationtype",
                    "daily_puzzle_alarm_notification_type");
            intent.putExtra("sn", periodicity);
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 366, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Next 20:30, today or tomorrow
            Calendar current = Calendar.getInstance();
            long current_ms =  current.getTimeInMillis();
            // Only hour and minute are replaced and the current seconds and milliseconds stay, so
            // at 20:30:15 remain comes out as exactly 0.
            current.set(Calendar.HOUR_OF_DAY,20);
            current.set(Calendar.MINUTE,30);
            long alarmTime_ms = current.getTimeInMillis();
            long remain = alarmTime_ms-current_ms;
            Log.d("AlarmSetter", "setAlarmForDailyPuzzle: remain1:"+remain);

            // A target that is now or past rolls a day ahead: at 21:00 remain is -1,800,000, and
            // adding 86,400,000 gives 84,600,000 ms, which is 23.5 hours to tomorrow's 20:30; at
            // 18:00 it stays at 9,000,000 ms.
            if(remain<=0){
                remain = 86400000L+remain;
                Log.d("AlarmSetter", "setAlarmForDailyPuzzle: remain2:"+remain);
            }
            long trig_in_ms = System.currentTimeMillis() + remain;
            // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze; older versions
            // use plain set.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trig_in_ms, pendingIntent1);
            }else{
                am.set(AlarmManager.RTC_WAKEUP, trig_in_ms, pendingIntent1);
            }
        } catch (Exception e) {
            String msg = "setAlarmForDailyPuzzle: " + e.getMessage();
            ErrorReporter.getInstance().logError("AlarmSetter", msg);
        }
    }

    /**
     * The play reminder went off while the game is on screen: no notification, it is armed again.
     */
    public static void handleGameAlarm(Context context, String periodicity) {
        scheduleNotification(context, periodicity);
    }

    /**
     * The puzzle reminder went off while the game is on screen: armed again for the next 20:30.
     */
    public static void handlePuzzleAlarm(Context context, String periodicity) {
        scheduleDailyPuzzleAlarm(context, periodicity);
    }
}
