/*
 * Runs a reward countdown kept in private shared preferences and shows it in a dialog.
 * scheduleTimer starts a cycle by storing a random duration, the start time and a scheduled flag;
 * getRemainingMillis subtracts the elapsed time from that duration. When the dialog opens, it
 * either counts down what is left at one tick per second or shows the collect button once no time
 * remains. Collecting marks the coins as taken and zeroes the duration, which lets the next
 * scheduleTimer call start a new cycle. It also reports a random amount and the coin image's
 * screen position to the listener.
 */
package dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chess.ui.ChessActivity;

import com.dorvolio.king.R;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.core.BounceAnimator;

public class SchedulePointDialog extends DialogFragment {
    private TextView timerText;
    private CountDownTimer countDownTimer;
    private TextView collectCoinsButton;
    private View timeContainer;
    private ImageView cancelButton;
    /**
     * Hours are not wrapped at 24. For 3,725,000 ms this gives 1 h, then 62 − 60 = 2 min, then
     * 3725 − 3720 = 5 s, so "01:02:05".
     */
    public static String formatTime(long milliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    private CoinsCollectedListener coinsListener;

    public interface CoinsCollectedListener {
        void onCoinsCollected(int amount, int[] coinLocation);
    }
    public static long getRemainingMillis(Context context) {
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE);
            long endTime = prefs.getLong("scheduletimeremainkey", -1);
            long removeStartTime = prefs.getLong("schedulepointstarttimkey", 0) ;
            // The key named for an end time holds a duration, so the remainder is that duration
            // minus the time since the start. With 54,000,000 ms stored and 3,600,000 ms elapsed,
            // 50,400,000 ms (14 h) are left. A result at or below zero means the time is up.
            long scheduleTime = endTime-(System.currentTimeMillis()-removeStartTime);
            return scheduleTime;
        }
        return 0;
    }
public static boolean isScheduled(Context context) {
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE);
            return prefs.getBoolean("scheulepointisscheduledss", false);
        }
        return false;
}

    public static void scheduleTimer(Context context) {
    if (context != null) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "schedulepointprefname", Context.MODE_PRIVATE
        );
        long endTime = prefs.getLong("scheduletimeremainkey", -1);
        boolean isCollected = prefs.getBoolean("schedulepointiscoincolledted", true);
        // A new cycle starts only when no duration is stored or it was zeroed, and the last coins
        // were collected. The collected flag defaults to true, so the first call on a fresh
        // install schedules. Calls during a running or uncollected cycle change nothing.
        if (endTime <= 0 && isCollected) {
            // nextInt(4) gives 0 to 3, so the duration is 15 to 18 hours, which is 54,000,000 to
            // 64,800,000 ms and inside int range.
            final long timerDuration = (15 + new Random().nextInt(4))*60 * 60 * 1000;
            prefs.edit().putLong("scheduletimeremainkey", timerDuration).apply();
            prefs.edit().putBoolean("schedulepointiscoincolledted", false).apply();
            prefs.edit().putLong("schedulepointstarttimkey", System.currentTimeMillis()).apply();
            prefs.edit().putBoolean("scheulepointisscheduledss", true).apply();
        }
    }
}
    /**
     * Nulling the field makes a second call, such as the one in onDestroy, do nothing.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Any exception thrown by dismiss is logged here instead of reaching the caller.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception ex) {
            Log.i("SchedulePointDialog", "dismissDialog: exception:" + ex.getMessage());
        }
    }
    private final View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The host must be a ChessActivity. With no network, nothing is written, so the coins
            // stay collectable.
            if (getActivity() == null) return;
            ChessActivity activity = (ChessActivity) getActivity();
            if (!ChessActivity.isNetworkAvailable()) {
               ((ChessActivity) getActivity()).showNoInternetDialog();
               return;
            }
            final SharedPreferences prefs = getActivity().getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE);
            // Marking the coins collected and zeroing the duration together meet the condition
            // scheduleTimer checks before starting the next cycle.
            prefs.edit().putBoolean("schedulepointiscoincolledted", true).apply();
           prefs.edit().putLong("scheduletimeremainkey", 0L).apply();
            if (coinsListener != null) {
                // nextInt(4) gives 2 to 5, reported as 2000 to 5000. With no listener, the
                // preferences are still reset but no amount is reported.
                int amount = 2 + new Random().nextInt(4);
                int[] location = new int[2];
                // coinPiles is assigned in onViewCreated, before this button can be clicked.
                coinPiles.getLocationOnScreen(location);
                coinsListener.onCoinsCollected(amount * 1000, location);
            }
            try {
                dismiss();
            } catch (Exception e) {
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
    }
    private ImageView coinPiles;

    @Override
    public void onDestroy() {
        // Stops the countdown so its callbacks no longer write to views or preferences after the
        // fragment is gone.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses don't close this dialog; only the cancel button or a successful collect
        // does.
        setCancelable(false);
        final SharedPreferences prefs = getActivity().getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE);

        timeContainer = view.findViewById(R.id.time_container);
        timerText = view.findViewById(R.id.timer);
        collectCoinsButton = view.findViewById(R.id.collectCoins);
        collectCoinsButton.setOnClickListener(collectClickListener);
coinPiles = view.findViewById(R.id.coinPiles);
        cancelButton = view.findViewById(R.id.cancle_btn_schedule);
        cancelButton.setOnClickListener(v -> this.bindCancelListener(v));

        // Clears any timer left from an earlier view so that two countdowns never update the same
        // text.
        cancelTimer();
        long endTime = prefs.getLong("scheduletimeremainkey", -1);
        long timeRemainDurations = -1;
        // A missing duration (-1) or a zeroed one means the coins are ready. timeRemainDurations
        // then stays -1, so no timer starts.
        if (endTime <= 0) {
            timeContainer.setVisibility(View.GONE);
            collectCoinsButton.setVisibility(View.VISIBLE);
        } else {
            timeRemainDurations = getRemainingMillis(getContext());
        }
        final long timerDuration = timeRemainDurations;
         if (timeRemainDurations > 0) {
             timerText.setText(formatTime(timerDuration));
             // Counts down from the remaining time in one-second ticks. On finish, it stores a
             // zero duration without marking the coins collected, then switches the dialog to the
             // collect button.
             countDownTimer = new CountDownTimer(timerDuration, 1000) {
                 public void onFinish() {
                     cancelTimer();
                     if (timerText != null) {
                         timerText.setText("00:00:00");
                     }
                     if (prefs != null) {
                         prefs.edit().putLong("scheduletimeremainkey", 0L).apply();
                     }
                     timeContainer.setVisibility(View.GONE);
                     collectCoinsButton.setVisibility(View.VISIBLE);
                 }
                 public void onTick(long millisUntilFinished) {
                     if (timerText != null) {
                         timerText.setText(formatTime(millisUntilFinished));
                     }
                 }
             };
             countDownTimer.start();
         } else if (isScheduled(getContext())) {
             timeContainer.setVisibility(View.GONE);
             collectCoinsButton.setVisibility(View.VISIBLE);
         }
    }

    public void setCoinsListener(CoinsCollectedListener listener) {
        this.coinsListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedulepointdialog, container, false);
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    private void bindCancelListener(View buttonView) {
        // The bounce animation is given onCancelClick as its callback.
        BounceAnimator.bounceAndNotify(buttonView,
                (button) -> this.onCancelClick(button));
    }
}
