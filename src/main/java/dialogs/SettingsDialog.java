/*
 * A settings dialog whose main job is choosing among ten numbered board themes and unlocking
 * themes 3 to 10, alongside sound, board-view, privacy, share and login controls. In onCreate it
 * binds the views, reflects stored preferences and attaches listeners; from then on, taps are
 * routed through BounceAnimator before acting. Unlocking runs lock icon, daily-limit check,
 * confirmation, rewarded video, applyTheme, download and then refreshUnlockState, which records
 * the day and increments the count in PreferenceStore. Checking a box applies that theme only if
 * it is already downloaded, and uncheckOthers keeps at most one box checked. LoginCallback lets
 * the host handle login, logout and close.
 */
package dialogs;

import ads.RewardedAdManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.chess.ui.ChessActivity;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ModuleManager;
import app.core.PreferenceStore;
import app.core.ServerHelper;
import app.core.ThemeDownloader;
import app.core.ThemeFiles;
import app.core.ThemeInstaller;

import com.dorvolio.king.R;

import consent.ConsentManager;

import java.util.Calendar;

import com.google.android.ump.FormError;

import multiplayer.HomeFragment;

/**
 * Most fields are null until onCreate binds them, so the helpers that touch checkboxes, lock icons
 * or the progress dialog must only run after the dialog has been shown once.
 */
public class SettingsDialog extends Dialog {
    /**
     * Created in onCreate and reused for every download; dismissProgress and showProgressDialog
     * both check it for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null unless setAuthListener is called; every use checks for null, so without it the
     * login, logout and onClose actions are skipped.
     */
    private LoginCallback authListener;

    /**
     * Checkbox N stands for theme number N, and that same number is what reaches ThemeInstaller
     * and PreferenceStore.
     */
    CheckBox themeCheckBox1, themeCheckBox2, themeCheckBox3, themeCheckBox4, themeCheckBox5, themeCheckBox6, themeCheckBox7, themeCheckBox8, themeCheckBox9, themeCheckBox10;
    /**
     * Themes 1 and 2 have no lock icon, so they are never offered for unlocking; lockIconN guards
     * theme N.
     */
    ImageView lockIcon3, lockIcon4, lockIcon5, lockIcon6, lockIcon7, lockIcon8, lockIcon9, lockIcon10;
    /**
     * Shared by all ten theme checkboxes; it tells them apart by view id, so each box's layout id
     * must match one of the cases below.
     */
    private final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The selection logic runs in the callback after the bounce animation, not right away
            // when the box changes.
            BounceAnimator.bounce(buttonView, isChecked, (view) -> {
                // Unchecked events, including those raised by uncheckOthers, fall through here and
                // change nothing.
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.checkbox1:
                            // A theme that is not yet downloaded is only logged; the box itself
                            // stays checked and the other boxes stay as they were.
                            if (ThemeInstaller.isThemeDownloaded(1)) {

                                uncheckOthers(themeCheckBox1);
                                ThemeInstaller.applyTheme(1, themeCheckBox1.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading:");

                            }
                            break;
                        case R.id.checkbox2:
                            if (ThemeInstaller.isThemeDownloaded(2)) {
                                uncheckOthers(themeCheckBox2);
                                ThemeInstaller.applyTheme(2, themeCheckBox2.getId());

                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading:");

                            }
                            break;
                        case R.id.checkbox3:
                            if (ThemeInstaller.isThemeDownloaded(3)) {
                                uncheckOthers(themeCheckBox3);
                                ThemeInstaller.applyTheme(3, themeCheckBox3.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading:");

                            }
                            break;
                        case R.id.checkbox4:
                            if (ThemeInstaller.isThemeDownloaded(4)) {
                                uncheckOthers(themeCheckBox4);
                                ThemeInstaller.applyTheme(4, themeCheckBox4.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");
                            }
                            break;
                        case R.id.checkbox5:
                            if (ThemeInstaller.isThemeDownloaded(5)) {

                                uncheckOthers(themeCheckBox5);
                                ThemeInstaller.applyTheme(5, themeCheckBox5.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");

                            }
                            break;
                        case R.id.checkbox6:
                            if (ThemeInstaller.isThemeDownloaded(6)) {
                                uncheckOthers(themeCheckBox6);

                                ThemeInstaller.applyTheme(6, themeCheckBox6.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");

                            }
                            break;
                        case R.id.checkbox7:
                            if (ThemeInstaller.isThemeDownloaded(7)) {

                                uncheckOthers(themeCheckBox7);
                                ThemeInstaller.applyTheme(7, themeCheckBox7.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");

                            }
                            break;
                        case R.id.checkbox8:
                            if (ThemeInstaller.isThemeDownloaded(8)) {
                                uncheckOthers(themeCheckBox8);
                                ThemeInstaller.applyTheme(8, themeCheckBox8.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");

                            }
                            break;
                        case R.id.checkbox9:
                            if (ThemeInstaller.isThemeDownloaded(9)) {

                                uncheckOthers(themeCheckBox9);
                                ThemeInstaller.applyTheme(9, themeCheckBox9.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");

                            }
                            break;
                        case R.id.checkbox10:
                            if (ThemeInstaller.isThemeDownloaded(10)) {

                                uncheckOthers(themeCheckBox10);
                                ThemeInstaller.applyTheme(10, themeCheckBox10.getId());
                            } else {
                                Log.i("SettingDialog", "onComplete: theme not available downloading");

                            }
                            break;
                    }
                }
            });

        }


    };
    /**
     * Built in the constructor and attached in updateLockStates to each lock icon that is still
     * visible, sending the tap to onUnlockClicked.
     */
    private View.OnClickListener clickListener;

    /**
     * Maps a theme number to its four image file names by chained setters on
     * ThemeFiles.getInstance(); for example, 7 yields board7.jpg, board7_bg.jpg,
     * board7_bg_portrait.jpg and depth7.jpg.
     */
    public static ThemeFiles boardThemeFor(int bg) {
        switch (bg) {
            case 2:
                return ThemeFiles.getInstance()
                        .setPieceFile("board2.jpg")
                        .setBoardFile("board2_bg.jpg")
                        .setSquareFile("board2_bg_portrait.jpg")
                        .setThemeName("depth2.jpg");
            case 3:
                return ThemeFiles.getInstance()
                        .setPieceFile("board3.jpg")
                        .setBoardFile("board3_bg.jpg")
                        .setSquareFile("board3_bg_portrait.jpg")
                        .setThemeName("depth3.jpg");
            case 4:
                return ThemeFiles.getInstance()
                        .setPieceFile("board4.jpg")
                        .setBoardFile("board4_bg.jpg")
                        .setSquareFile("board4_bg_portrait.jpg")
                        .setThemeName("depth4.jpg");
            case 5:
                return ThemeFiles.getInstance()
                        .setPieceFile("board5.jpg")
                        .setBoardFile("board5_bg.jpg")
                        .setSquareFile("board5_bg_portrait.jpg")
                        .setThemeName("depth5.jpg");
            case 6:
                return ThemeFiles.getInstance()
                        .setPieceFile("board6.jpg")
                        .setBoardFile("board6_bg.jpg")
                        .setSquareFile("board6_bg_portrait.jpg")
                        .setThemeName("depth6.jpg");
            case 7:
                return ThemeFiles.getInstance()
                        .setPieceFile("board7.jpg")
                        .setBoardFile("board7_bg.jpg")
                        .setSquareFile("board7_bg_portrait.jpg")
                        .setThemeName("depth7.jpg");
            case 8:
                return ThemeFiles.getInstance()
                        .setPieceFile("board8.jpg")
                        .setBoardFile("board8_bg.jpg")
                        .setSquareFile("board8_bg_portrait.jpg")
                        .setThemeName("depth8.jpg");
            case 9:
                return ThemeFiles.getInstance()
                        .setPieceFile("board9.jpg")
                        .setBoardFile("board9_bg.jpg")
                        .setSquareFile("board9_bg_portrait.jpg")
                        .setThemeName("depth9.jpg");
            case 10:
                return ThemeFiles.getInstance()
                        .setPieceFile("board10.jpg")
                        .setBoardFile("board10_bg.jpg")
                        .setSquareFile("board10_bg_portrait.jpg")
                        .setThemeName("depth10.jpg");
            // Any number outside 2 to 10, including 0, negatives and 1 itself, falls back to theme
            // 1's files.
            default:
                return ThemeFiles.getInstance()
                        .setPieceFile("board1.jpg")
                        .setBoardFile("board1_bg.jpg")
                        .setSquareFile("board1_bg_portrait.jpg")
                        .setThemeName("depth1.jpg");
        }
    }

    /**
     * Resolves the file set for the theme number stored in PreferenceStore, so it follows whatever
     * selectCurrentTheme or ThemeInstaller last saved.
     */
    public static ThemeFiles currentBoardTheme() {
        return boardThemeFor(PreferenceStore.getInstance().getBgResource());
    }

    /**
     * Uses the dialogTheme style; views are not inflated here but in onCreate.
     */
    public SettingsDialog(Context context) {
        super(context, R.style.dialogTheme);
        clickListener = v -> {
            onUnlockClicked(v);
        };
    }

    /**
     * Hides the lock and makes the box clickable for each downloaded theme from 3 to 10, and shows
     * the lock with the unlock listener otherwise; it runs at creation and again after each unlock
     * through refreshUnlockState.
     */
    private void updateLockStates() {


        if (ThemeInstaller.isThemeDownloaded(3)) {
            themeCheckBox3.setClickable(true);
            lockIcon3.setVisibility(View.GONE);
        } else {
            lockIcon3.setVisibility(View.VISIBLE);
            lockIcon3.setOnClickListener(clickListener);
        }

        if (ThemeInstaller.isThemeDownloaded(4)) {
            themeCheckBox4.setClickable(true);
            lockIcon4.setVisibility(View.GONE);
        } else {
            lockIcon4.setVisibility(View.VISIBLE);
            lockIcon4.setOnClickListener(clickListener);
        }


        if (ThemeInstaller.isThemeDownloaded(5)) {
            themeCheckBox5.setClickable(true);
            lockIcon5.setVisibility(View.GONE);
        } else {
            lockIcon5.setVisibility(View.VISIBLE);
            lockIcon5.setOnClickListener(clickListener);

        }


        if (ThemeInstaller.isThemeDownloaded(6)) {
            themeCheckBox6.setClickable(true);
            lockIcon6.setVisibility(View.GONE);
        } else {
            lockIcon6.setVisibility(View.VISIBLE);
            lockIcon6.setOnClickListener(clickListener);

        }

        if (ThemeInstaller.isThemeDownloaded(7)) {
            themeCheckBox7.setClickable(true);
            lockIcon7.setVisibility(View.GONE);
        } else {
            lockIcon7.setVisibility(View.VISIBLE);
            lockIcon7.setOnClickListener(clickListener);

        }

        if (ThemeInstaller.isThemeDownloaded(8)) {
            themeCheckBox8.setClickable(true);
            lockIcon8.setVisibility(View.GONE);
        } else {
            lockIcon8.setVisibility(View.VISIBLE);
            lockIcon8.setOnClickListener(clickListener);

        }

        if (ThemeInstaller.isThemeDownloaded(9)) {
            themeCheckBox9.setClickable(true);
            lockIcon9.setVisibility(View.GONE);
        } else {
            lockIcon9.setVisibility(View.VISIBLE);
            lockIcon9.setOnClickListener(clickListener);

        }

        if (ThemeInstaller.isThemeDownloaded(10)) {
            themeCheckBox10.setClickable(true);
            lockIcon10.setVisibility(View.GONE);
        } else {
            lockIcon10.setVisibility(View.VISIBLE);
            lockIcon10.setOnClickListener(clickListener);
        }
    }


    /**
     * Compares by view id rather than by reference, so the box passed in keeps its state and every
     * other box is set unchecked, even those already unchecked.
     */
    private void uncheckOthers(CheckBox checkedBox) {
        if (checkedBox.getId() != themeCheckBox1.getId()) {
            themeCheckBox1.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox2.getId()) {
            themeCheckBox2.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox3.getId()) {
            themeCheckBox3.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox4.getId()) {
            themeCheckBox4.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox5.getId()) {
            themeCheckBox5.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox6.getId()) {
            themeCheckBox6.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox7.getId()) {
            themeCheckBox7.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox8.getId()) {
            themeCheckBox8.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox9.getId()) {
            themeCheckBox9.setChecked(false);
        }
        if (checkedBox.getId() != themeCheckBox10.getId()) {
            themeCheckBox10.setChecked(false);
        }
    }


    /**
     * Exceptions from dismiss are swallowed, so calling this with no dialog, a hidden one or a
     * closing window is harmless.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called only after the rewarded video reports success; both paths below end in
     * refreshUnlockState, which counts the unlock toward the daily limit.
     */
    private void applyTheme(int bg) {
        // When the theme is found in the app assets, ThemeDialog.downloadTheme is used, with
        // refreshAfterDownload as its completion callback.
        if (ThemeInstaller.isThemeInAssets(this.getContext(), bg)) {
            ThemeDialog.downloadTheme(bg, this::refreshAfterDownload);
        } else {
            // The toast is shown only to admin users, as judged by HomeFragment.isAdminUser on the
            // current server uid.
            if (HomeFragment.isAdminUser(ServerHelper.getInstance().getCurrentUid())) {
                Toast.makeText(getContext(), "Assets not available", Toast.LENGTH_LONG).show();
            }
            // Asks ModuleManager for the theme module again before falling back to
            // ThemeDownloader.
            ModuleManager.getInstance().installModule("chesskingtheme");
            // The download needs a live ChessActivity to run on its UI thread; if there is none,
            // nothing is downloaded and the unlock is not counted.
            if (this.getContext() != null && ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().runOnUiThread(() -> {
                    downloadTheme(bg);
                });
            }
        }
    }

    /**
     * Highlights the button for the active view mode: front when isBoardViewMode is true, top
     * otherwise, with the other one reset to the plain text background.
     */
    private void updateThemeButtons(Button frontTheme, Button topTheme) {
        if (PreferenceStore.getInstance().isBoardViewMode()) {
            frontTheme.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.front_bg));
            topTheme.setBackground(ContextCompat.getDrawable(getContext(), R.color.text_bg_color));
        } else {
            topTheme.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bg));
            frontTheme.setBackground(ContextCompat.getDrawable(getContext(), R.color.text_bg_color));
        }
    }

    /**
     * Completion callback for ThemeDownloader: closes the spinner first, then refreshes the locks
     * and the daily counter.
     */
    private void onUnlockDone() {
        dismissProgress();
        refreshUnlockState();
    }

    /**
     * Shows the progress dialog before starting, so it must be closed by onUnlockDone when the
     * download finishes.
     */
    private void downloadTheme(int bg) {
        showProgressDialog();
        ThemeDownloader.getInstance().downloadTheme(bg, this::onUnlockDone);
    }

    /**
     * Entry point for a tap on any visible lock icon; the tapped view tells getLockLevel which
     * theme to unlock.
     */
    private void onUnlockClicked(View clickView) {
        Calendar calender = Calendar.getInstance();
        int day = calender.get(Calendar.DAY_OF_MONTH);

        // Both values are written by refreshUnlockState after each completed unlock; the day is a
        // day-of-month number from 1 to 31.
        int lastDownloadDay = PreferenceStore.getInstance().getThemeDownloadDay();
        int downloadCount = PreferenceStore.getInstance().getThemeDownloadCount();
        // two unlocks on the same day reach the daily limit
        if (lastDownloadDay == day && downloadCount >= 2) {
            // For example, a stored day of 14, a count of 2 and today also the 14th lead here, and
            // nothing is unlocked.
            String message = getContext().getString(R.string.themedownloadwarning);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.appMessage)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            // On a day other than the stored one, the count from earlier days starts over.
            if (lastDownloadDay != day) {
                PreferenceStore.getInstance().setThemeDownloadCount(0);
            }
            // For example, a tap on lock5 gives 5; an id not listed in getLockLevel gives 1.
            final int bg = getLockLevel(clickView);
            // show confirmation dialog
            String message = getContext().getString(R.string.unlockthememessagetext);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Cancel just closes the prompt, while OK leads to the rewarded video and, on success,
            // the download.
            builder.setTitle(R.string.appMessage)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                        dismissDialog(dialog, id);
                    })
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                        confirmDownload(bg, dialog, id);
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The confirmation is closed before the ad is requested.
     */
    private void confirmDownload(int bg, DialogInterface dialog, int id) {
        dialog.dismiss();
        requestThemeDownload(bg);
    }

    /**
     * Maps the eight lock icon ids to theme numbers 3 to 10; any other view returns 1.
     */
    private int getLockLevel(View lockIcon) {
        switch (lockIcon.getId()) {
            case R.id.lock3:
                return 3;
            case R.id.lock4:
                return 4;
            case R.id.lock5:
                return 5;
            case R.id.lock6:
                return 6;
            case R.id.lock7:
                return 7;
            case R.id.lock8:
                return 8;
            case R.id.lock9:
                return 9;
            case R.id.lock10:
                return 10;
            default:
                return 1;
        }
    }


    /**
     * Shared by the cancel button of the unlock prompt; the id argument is not used.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }


    /**
     * Order matters here: the lock and checkbox fields are bound before updateLockStates, and the
     * initial check states are set before the listeners are attached, so restoring the saved theme
     * does not trigger checkChangeListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are loaded up front so a rewarded video may be ready when a theme unlock is
        // confirmed.
        RewardedAdManager.getInstance().loadAds();

        setContentView(R.layout.settingdialog);
        // Neither back nor an outside tap closes the dialog; it closes only through its own
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressDialog = new ProgressDialog(getContext());
        // Requests the theme module when the dialog opens, separately from the request made during
        // an unlock.
        ModuleManager.getInstance().installModule("chesskingtheme");

        ImageView closeButton = findViewById(R.id.cancle_btn_setting);
        closeButton.setOnClickListener((view) -> {
            onCloseClick(view);
        });

        ImageView closeSettingButton = findViewById(R.id.onSetting);
        closeSettingButton.setOnClickListener((view) -> {
            onSettingClick(view);
        });

        Button privacyPolicy = findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener((d) -> {
            onPrivacyClick(d);
        });

        Button privacySetting = findViewById(R.id.privacy_setting);
        // The privacy options button is shown only when ConsentManager reports that privacy
        // options are required.
        if (!ConsentManager.getInstance(getContext()).isPrivacyOptionsRequired()) {
            privacySetting.setVisibility(View.GONE);
        } else {
            privacySetting.setVisibility(View.VISIBLE);
        }
        privacySetting.setOnClickListener((d) -> {
            onPrivacySettingClick(d);
        });

        // The chat switch is hidden but still reflects and writes the stored chat setting.
        Switch chatEnabled = findViewById(R.id.chatSwitch);
        chatEnabled.setVisibility(View.GONE);
        if (PreferenceStore.getInstance().isChatSwitchStatusOn()) {
            chatEnabled.setChecked(true);
        } else {
            chatEnabled.setChecked(false);
        }
        chatEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setChatEnabled(buttonView, isChecked);

        });


        ImageView toggleSound = findViewById(R.id.onSound);
        toggleSound.setOnClickListener((btnView) -> {
            onSoundClick(toggleSound, btnView);
        });

        ImageView strengthButton = findViewById(R.id.onRate);
        strengthButton.setOnClickListener((view) -> onRateClick(view));

        ImageView shareButton = findViewById(R.id.onShare);
        shareButton.setOnClickListener((view) -> {
            onShareClick(view);
        });


        // Both view-mode buttons are made visible and styled from the stored mode before their
        // listeners are attached.
        Button frontTheme = findViewById(R.id.front);
        Button topTheme = findViewById(R.id.top);
        frontTheme.setVisibility(View.VISIBLE);
        topTheme.setVisibility(View.VISIBLE);
        updateThemeButtons(frontTheme, topTheme);
        frontTheme.setOnClickListener((view) -> {
            onFrontClick(frontTheme, topTheme, view);
        });

        topTheme.setOnClickListener((view) -> {
            onTopClick(frontTheme, topTheme, view);
        });

        if (PreferenceStore.getInstance().isSoundOn()) {
            toggleSound.setImageResource(R.drawable.sound_on);
        } else {
            toggleSound.setImageResource(R.drawable.sound_off);
        }


        // Must come before updateLockStates, which dereferences every lock icon field.
        lockIcon3 = findViewById(R.id.lock3);
        lockIcon4 = findViewById(R.id.lock4);
        lockIcon5 = findViewById(R.id.lock5);
        lockIcon6 = findViewById(R.id.lock6);
        lockIcon7 = findViewById(R.id.lock7);
        lockIcon8 = findViewById(R.id.lock8);
        lockIcon9 = findViewById(R.id.lock9);
        lockIcon10 = findViewById(R.id.lock10);

        themeCheckBox1 = findViewById(R.id.checkbox1);
        themeCheckBox2 = findViewById(R.id.checkbox2);
        themeCheckBox3 = findViewById(R.id.checkbox3);
        themeCheckBox4 = findViewById(R.id.checkbox4);
        themeCheckBox5 = findViewById(R.id.checkbox5);
        themeCheckBox6 = findViewById(R.id.checkbox6);
        themeCheckBox7 = findViewById(R.id.checkbox7);
        themeCheckBox8 = findViewById(R.id.checkbox8);
        themeCheckBox9 = findViewById(R.id.checkbox9);
        themeCheckBox10 = findViewById(R.id.checkbox10);
        // After the locks are set up, every box is cleared and then only the stored theme's box is
        // checked, while no change listener is attached yet.
        updateLockStates();
        setAllCheckBoxes(false);
        selectCurrentTheme();

        // From this point on, any setChecked on these boxes, including those in uncheckOthers,
        // goes through checkChangeListener.
        themeCheckBox1.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox2.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox3.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox4.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox5.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox6.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox7.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox8.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox9.setOnCheckedChangeListener(checkChangeListener);
        themeCheckBox10.setOnCheckedChangeListener(checkChangeListener);

        LinearLayout playColorContainer = findViewById(R.id.playAsWhiteContainer);
        playColorContainer.setVisibility(View.GONE);

        // The play-as switch and its container are hidden, but its listener still writes the
        // preference if it is toggled in code.
        SwitchCompat playAsWhite = findViewById(R.id.playAsSwitch);
        playAsWhite.setChecked(PreferenceStore.getInstance().isPlayAsWhite());
        playAsWhite.setVisibility(View.GONE);
        playAsWhite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setPlayAsWhite(buttonView, isChecked);
        });

        SwitchCompat appNotificationSoundEnabled = findViewById(R.id.appnotificationSound);
        // The listener is attached before setChecked, so restoring the stored value calls
        // setNotificationSound once and writes that same value back.
        appNotificationSoundEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setNotificationSound(buttonView, isChecked);
        });
        appNotificationSoundEnabled.setChecked(PreferenceStore.getInstance().isPlayAppNotificationSound());
        appNotificationSoundEnabled.setVisibility(View.GONE);

        // Screen-view logging is skipped when there is no ChessActivity instance.
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().logScreenView("SettingDialog", this.getClass().getName());
        }

        TextView logoutButton = findViewById(R.id.logout_Button);
        // Read once at creation, so setAuthListener must be called before the dialog is first
        // shown for the label to read logout; with no listener it reads login.
        boolean loggedIn = authListener != null && authListener.isLoggedIn();
        logoutButton.setText(loggedIn ? R.string.logout : R.string.login);
        logoutButton.setOnClickListener(view -> {
            onLogoutClick(view);
        });
    }

    /**
     * Writes the switch state straight to PreferenceStore; the button view is not used.
     */
    private static void setNotificationSound(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            PreferenceStore.getInstance().setPlayAppNotificationSound(true);
        } else {
            PreferenceStore.getInstance().setPlayAppNotificationSound(false);
        }
    }

    /**
     * Toggles the session through the callback based on its current state, then closes the dialog
     * whether or not a callback is set.
     */
    private void onLogoutClick(View view) {
        dismissProgress();
        if (authListener != null) {
            if (authListener.isLoggedIn()) {
                authListener.logout();
            } else {
                authListener.login();
            }
        }
        dismiss();
    }

    /**
     * Closes the dialog after the bounce animation finishes.
     */
    private void onCloseClick(View v) {
        BounceAnimator.bounceAndNotify(v, (view) -> dismiss());
    }

    /**
     * The ImageView is passed along so toggleSound can swap its icon after the bounce.
     */
    private void onSoundClick(ImageView toggleSound, View btnView) {
        BounceAnimator.bounceAndNotify(btnView, (view) -> {
            toggleSound(toggleSound, view);
        });
    }

    private void onRateClick(View view) {
        BounceAnimator.bounceAndNotify(view, this::onStrengthRate);
    }

    /**
     * Tells the host through onClose, when a callback is set, and then closes the dialog.
     */
    private void onStrengthRate(View view) {
        if (authListener != null) {
            authListener.onClose();
        }
        dismiss();
    }

    /**
     * Shares the store page link as plain text and closes the settings dialog after handing off
     * the intent.
     */
    private void onShareClick(View view) {
        BounceAnimator.bounceAndNotify(view, (v) -> {
            shareApp("https://play.google.com/store/apps/details?id=com.dorvolio.king");
            dismiss();
        });
    }

    /**
     * Front and top both pass the two buttons along so the highlight can be refreshed after the
     * mode changes.
     */
    private void onFrontClick(Button frontTheme, Button topTheme, View view) {
        BounceAnimator.bounceAndNotify(view, (v) -> selectFrontTheme(frontTheme, topTheme, v));
    }

    private void onTopClick(Button frontTheme, Button topTheme, View view) {
        BounceAnimator.bounceAndNotify(view, (v) -> selectTopTheme(frontTheme, topTheme, v));
    }

    private void onSettingClick(View view) {
        BounceAnimator.bounceAndNotify(view, (this::onSettingsDismiss));
    }

    private void onSettingsDismiss(View view) {
        dismiss();
    }

    /**
     * Opens the policy page only after the bounce animation completes.
     */
    private void onPrivacyClick(View view) {
        BounceAnimator.bounceAndNotify(view, (this::openPrivacyPolicy));
    }

    /**
     * Uses a circular reveal instead of a bounce before opening the consent options form.
     */
    private void onPrivacySettingClick(View view) {
        BounceAnimator.playCircularReveal(view, this::fetchMessage);
    }

    /**
     * The stored preference decides the direction: if sound is on, the icon switches to off and
     * the preference is set to false, and the reverse.
     */
    private static void toggleSound(ImageView toggleSound, View view) {
        if (PreferenceStore.getInstance().isSoundOn()) {
            toggleSound.setImageResource(R.drawable.sound_off);

            PreferenceStore.getInstance().setSoundOn(false);
        } else {
            toggleSound.setImageResource(R.drawable.sound_on);

            PreferenceStore.getInstance().setSoundOn(true);
        }
    }

    /**
     * Any failure, such as no activity able to open the page, is swallowed so the dialog stays
     * open.
     */
    private void openPrivacyPolicy(View view) {
        try {
            // the stored url is read, but the fixed policy page is always opened
            PreferenceStore.getInstance().getPrivacyPolicyUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacypolicy.html"));
            getContext().startActivity(intent);
        } catch (Exception ignored) {
        }

    }

    /**
     * Opens the consent privacy options form on the ChessActivity instance; the callback receives
     * a FormError, which is null on success.
     */
    private void fetchMessage(View view) {
        ConsentManager.getInstance(getContext()).showPrivacyOptionsForm(ChessActivity.getInstance(), (user) -> {
            showMessage(user);
        });
    }

    /**
     * A null error means the form completed, so nothing is shown; otherwise the error message
     * appears as a short toast.
     */
    private void showMessage(FormError formError) {
        if (formError != null) {
            Toast.makeText(getContext(), formError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the chat switch state; the button view is not used.
     */
    private static void setChatEnabled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            PreferenceStore.getInstance().setChatSwitchStatusOn(true);
        } else {
            PreferenceStore.getInstance().setChatSwitchStatusOn(false);
        }
    }

    private static void setPlayAsWhite(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            PreferenceStore.getInstance().setPlayAsWhite(true);
            ChessActivity.isVibrationEnabled = true;
        } else {
            ChessActivity.isVibrationEnabled = false;
            PreferenceStore.getInstance().setPlayAsWhite(false);
        }
    }

    /**
     * The theme is unlocked only through the rewarded video callback, and nothing happens until
     * that callback reports a result.
     */
    private void requestThemeDownload(int bg) {
        AppHelper.showRewardedVideo((result) -> {
            onThemeDownloaded(bg, result);
        });
    }

    /**
     * Boolean.TRUE.equals treats both false and null as failure, so an ad that was skipped or
     * failed leaves the theme locked and the count unchanged.
     */
    private void onThemeDownloaded(int bg, Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            applyTheme(bg);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT opens the share target as its own document task.
     */
    private void shareApp(String url) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, url);
        i.putExtra(Intent.EXTRA_SUBJECT, "Unlock strategic brilliance, claim your throne - download Chess King now!");
        // Started from the ChessActivity instance rather than the dialog context; a missing share
        // target is ignored.
        try {
            ChessActivity.getInstance().startActivity(Intent.createChooser(i, "Share App"));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Completion callback for ThemeDialog.downloadTheme; unlike onUnlockDone, there is no progress
     * dialog to close on this path.
     */
    private void refreshAfterDownload() {
        refreshUnlockState();
    }

    /**
     * Runs once per completed unlock: it refreshes the lock icons, stores today's day of month and
     * increments the count that onUnlockClicked checks.
     */
    private void refreshUnlockState() {
        updateLockStates();
        Calendar calender = Calendar.getInstance();
        int day = calender.get(Calendar.DAY_OF_MONTH);
        PreferenceStore.getInstance().setThemeDownloadDay(day);
        int currentCount = PreferenceStore.getInstance().getThemeDownloadCount();
        // For example, a count of 1 becomes 2, and a second unlock on the same day then triggers
        // the daily-limit warning; onUnlockClicked resets the count to 0 on a new day.
        PreferenceStore.getInstance().setThemeDownloadCount(currentCount + 1);
    }

    /**
     * Used at creation, before listeners are attached, so clearing the boxes here fires no theme
     * logic.
     */
    private void setAllCheckBoxes(boolean state) {
        themeCheckBox1.setChecked(state);
        themeCheckBox2.setChecked(state);
        themeCheckBox3.setChecked(state);
        themeCheckBox4.setChecked(state);
        themeCheckBox5.setChecked(state);
        themeCheckBox6.setChecked(state);
        themeCheckBox7.setChecked(state);
        themeCheckBox8.setChecked(state);
        themeCheckBox9.setChecked(state);
        themeCheckBox10.setChecked(state);
    }

    /**
     * Any dialog already showing is closed first so only one spinner is shown, and failures to
     * show it are swallowed.
     */
    private void showProgressDialog() {
        dismissProgress();
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a real change of mode is saved and reopens the splash screen in front view; tapping the
     * active mode only refreshes the button highlight.
     */
    private void selectFrontTheme(Button frontTheme, Button topTheme, View view) {
        if (!PreferenceStore.getInstance().isBoardViewMode()) {
            PreferenceStore.getInstance().setBoardViewMode(true);
            ChessActivity.getInstance().openSplashScreen(true);
        }
        updateThemeButtons(frontTheme, topTheme);
    }

    /**
     * Mirror of selectFrontTheme: it switches to top view only when front view is active.
     */
    private void selectTopTheme(Button frontTheme, Button topTheme, View view) {
        if (PreferenceStore.getInstance().isBoardViewMode()) {
            PreferenceStore.getInstance().setBoardViewMode(false);
            ChessActivity.getInstance().openSplashScreen(false);
        }
        updateThemeButtons(frontTheme, topTheme);
    }

    /**
     * Checks and applies the stored theme number; a value outside 1 to 10 leaves every box
     * unchecked and applies nothing.
     */
    private void selectCurrentTheme() {
        switch (PreferenceStore.getInstance().getBgResource()) {
            case 1:
                themeCheckBox1.setChecked(true);
                ThemeInstaller.applyTheme(1, R.id.checkbox1);
                break;
            case 2:
                themeCheckBox2.setChecked(true);
                ThemeInstaller.applyTheme(2, R.id.checkbox2);
                break;
            case 3:
                themeCheckBox3.setChecked(true);
                ThemeInstaller.applyTheme(3, R.id.checkbox3);
                break;
            case 4:
                themeCheckBox4.setChecked(true);
                ThemeInstaller.applyTheme(4, R.id.checkbox4);
                break;
            case 5:
                themeCheckBox5.setChecked(true);
                ThemeInstaller.applyTheme(5, R.id.checkbox5);
                break;
            case 6:
                themeCheckBox6.setChecked(true);
                ThemeInstaller.applyTheme(6, R.id.checkbox6);
                break;
            case 7:
                themeCheckBox7.setChecked(true);
                ThemeInstaller.applyTheme(7, R.id.checkbox7);
                break;
            case 8:
                themeCheckBox8.setChecked(true);
                ThemeInstaller.applyTheme(8, R.id.checkbox8);
                break;
            case 9:
                themeCheckBox9.setChecked(true);
                ThemeInstaller.applyTheme(9, R.id.checkbox9);
                break;
            case 10:
                themeCheckBox10.setChecked(true);
                ThemeInstaller.applyTheme(10, R.id.checkbox10);
                break;
        }
    }

    /**
     * Call before the dialog is first shown, since onCreate reads the login state once to label
     * the button.
     */
    public void setAuthListener(LoginCallback l) {
        authListener = l;
    }

    /**
     * Implemented by the host screen: isLoggedIn picks between logout and login, and onClose is
     * called from the rate button.
     */
    public interface LoginCallback {
        void onClose();

        boolean isLoggedIn();

        void logout();

        void login();
    }
}
