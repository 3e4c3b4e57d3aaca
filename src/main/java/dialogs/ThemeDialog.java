/*
 * Shows a non-cancelable dialog of ten theme checkboxes, lets the user pick one board theme at a
 * time, and unlocks themes 3 to 10 behind a rewarded video. onCreate binds the views, refreshes
 * the lock icons from ThemeInstaller.isThemeDownloaded and restores the stored choice before any
 * check listener is attached, so those first setChecked calls do not run the selection logic.
 * Tapping a lock runs a chain: daily limit check, confirmation dialog, rewarded video, then
 * ensureTheme. ensureTheme either copies the theme's files from bundled assets on an IO thread or
 * requests a module install and downloads the theme under a progress dialog. The completion of
 * either path ends in onThemeUnlocked, which redraws the locks and advances the per-day unlock
 * counter kept in PreferenceStore.
 */
package dialogs;

import ads.RewardedAdManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.chess.ui.ChessActivity;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ModuleManager;
import app.core.PreferenceStore;
import app.core.ThemeDownloader;
import app.core.ThemeFiles;
import app.core.ThemeInstaller;
import app.core.ServerHelper;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import multiplayer.HomeFragment;

public class ThemeDialog extends Dialog {
    /**
     * Created lazily by showProgress and reused on later calls; it stays null until the first
     * download that goes through startDownload.
     */
    private ProgressDialog progressDialog;
    /**
     * Selection boxes for themes 1 to 10; the number in each name matches the theme id that
     * handleChecked and restoreSelection pass to ThemeInstaller.applyTheme.
     */
    CheckBox themeBox1;
    CheckBox themeBox2;
    CheckBox themeBox3;
    CheckBox themeBox4;
    CheckBox themeBox5;
    CheckBox themeBox6;
    CheckBox themeBox7;
    CheckBox themeBox8;
    CheckBox themeBox9;
    CheckBox themeBox10;
    /**
     * Lock overlays exist only for themes 3 to 10; themes 1 and 2 have none, which is why
     * lockIdFor falls back to 1 for any other view.
     */
    ImageView lockIcon3;
    ImageView lockIcon4;
    ImageView lockIcon5;
    ImageView lockIcon6;
    ImageView lockIcon7;
    ImageView lockIcon8;
    ImageView lockIcon9;
    ImageView lockIcon10;
    public ThemeDialog(Context context) {
        // Applies the dialogTheme style; every view field stays null until onCreate binds it.
        super(context, R.style.dialogTheme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_dialog);
        // With both cancel paths turned off, the close button is the only control in this dialog
        // that dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Starts loading rewarded ads as soon as the dialog opens, ahead of any lock tap that
        // needs one.
        RewardedAdManager.getInstance().loadAds();
        ImageView close = findViewById(R.id.cancleBtnTheme);
        close.setOnClickListener(this::onCloseClicked);

        lockIcon3 = findViewById(R.id.lock3);
        lockIcon4 = findViewById(R.id.lock4);
        lockIcon5 = findViewById(R.id.lock5);
        lockIcon6 = findViewById(R.id.lock6);
        lockIcon7 = findViewById(R.id.lock7);
        lockIcon8 = findViewById(R.id.lock8);
        lockIcon9 = findViewById(R.id.lock9);
        lockIcon10 = findViewById(R.id.lock10);
        themeBox1 = findViewById(R.id.checkbox1);
        themeBox2 = findViewById(R.id.checkbox2);
        themeBox3 = findViewById(R.id.checkbox3);
        themeBox4 = findViewById(R.id.checkbox4);
        themeBox5 = findViewById(R.id.checkbox5);
        themeBox6 = findViewById(R.id.checkbox6);
        themeBox7 = findViewById(R.id.checkbox7);
        themeBox8 = findViewById(R.id.checkbox8);
        themeBox9 = findViewById(R.id.checkbox9);
        themeBox10 = findViewById(R.id.checkbox10);
        // Order matters: locks and check states are set while no listener is attached, so
        // setAllChecked and restoreSelection do not trigger the bounce and selection handler, and
        // afterwards only the stored theme is checked.
        updateLockViews();
        setAllChecked(false);
        restoreSelection();
        themeBox1.setOnCheckedChangeListener(themeCheckListener);
        themeBox2.setOnCheckedChangeListener(themeCheckListener);
        themeBox3.setOnCheckedChangeListener(themeCheckListener);
        themeBox4.setOnCheckedChangeListener(themeCheckListener);
        themeBox5.setOnCheckedChangeListener(themeCheckListener);
        themeBox6.setOnCheckedChangeListener(themeCheckListener);
        themeBox7.setOnCheckedChangeListener(themeCheckListener);
        themeBox8.setOnCheckedChangeListener(themeCheckListener);
        themeBox9.setOnCheckedChangeListener(themeCheckListener);
        themeBox10.setOnCheckedChangeListener(themeCheckListener);
    }

    private void onCloseClicked(View v) {
        // Hands dismissView to BounceAnimator as the follow-up action instead of dismissing
        // directly.
        BounceAnimator.bounceAndNotify(v, this::dismissView);
    }

    private void dismissView(View v) {
        dismiss();
    }

    /**
     * Static helper used as the Cancel handler of the unlock confirmation.
     */
    private static void dismissDialog(DialogInterface d, int which) {
        d.dismiss();
    }

    /**
     * Entry point of the unlock chain, wired to each visible lock icon by updateLockViews. It
     * compares today's day of month with the stored day and count, then shows either the limit
     * warning or a confirmation. Trace: stored day 5, count 2, today 5 gives the warning; today 6
     * resets the count to 0 and proceeds.
     */
    private void onLockClicked(View v) {
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int downloadDay = PreferenceStore.getInstance().getThemeDownloadDay();
        int downloadCount = PreferenceStore.getInstance().getThemeDownloadCount();
        // At most two theme unlocks on the same day
        if (downloadDay == dayOfMonth && downloadCount >= 2) {
            String message = getContext().getString(R.string.themedownloadwarning);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.appMessage)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                        }
                    })
                    .create().show();
        } else {
            // On a day other than the stored one, the count from earlier days starts over.
            if (downloadDay != dayOfMonth)
                PreferenceStore.getInstance().setThemeDownloadCount(0);
            // Resolved before the dialog is built, so the OK lambda captures the theme number
            // rather than the view.
            int theme = lockIdFor(v);
            String message = getContext().getString(R.string.unlockthememessagetext);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.appMessage)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> { dismissDialog(dialogInterface, i); })
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> { onUnlockConfirmed(theme, dialogInterface, i); })
                    .create().show();
        }
    }

    /**
     * Closes the confirmation first, then passes the theme number on to the rewarded-video step.
     */
    private void onUnlockConfirmed(int theme, DialogInterface dialog, int which) {
        dialog.dismiss();
        showUnlockPrompt(theme);
    }

    /**
     * Package-private; shows a rewarded video through AppHelper and reports the outcome to
     * onThemeAdResult, with the theme number carried in the lambda.
     */
    void showUnlockPrompt(int theme){
        AppHelper.showRewardedVideo(v -> onThemeAdResult(theme, v));
    }

    /**
     * Only a true result starts ensureTheme; any other result leaves the theme locked and the
     * daily counter unchanged.
     */
    private void onThemeAdResult(int theme, Boolean adShown) {
        if(adShown)
            ensureTheme(theme, this::onThemeUnlocked);
    }

    /**
     * Final step of a completed unlock: redraws the locks so the new theme becomes selectable,
     * stamps today's day of month and adds one to the count read back from PreferenceStore. With
     * count 1 stored for today this writes 2, and the next lock tap today is refused.
     */
    private void onThemeUnlocked() {
        updateLockViews();
        PreferenceStore.getInstance().setThemeDownloadDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        PreferenceStore.getInstance().setThemeDownloadCount(PreferenceStore.getInstance().getThemeDownloadCount() + 1);
    }

    /**
     * Maps a lock icon's view id to its theme number 3 to 10; any other id yields 1.
     */
    private int lockIdFor(View view) {
        switch (view.getId()) {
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
     * Sets one state on all ten boxes; it is called only from onCreate, before the listeners
     * exist.
     */
    private void setAllChecked(boolean checked) {
        themeBox1.setChecked(checked);
        themeBox2.setChecked(checked);
        themeBox3.setChecked(checked);
        themeBox4.setChecked(checked);
        themeBox5.setChecked(checked);
        themeBox6.setChecked(checked);
        themeBox7.setChecked(checked);
        themeBox8.setChecked(checked);
        themeBox9.setChecked(checked);
        themeBox10.setChecked(checked);
    }

    /**
     * Hides any showing progress dialog, then shows the existing instance again or builds one with
     * a fixed message; any exception while showing is swallowed.
     */
    private void showProgress() {
        hideProgress();
        try {
            if(progressDialog != null) progressDialog.show();
            else {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            }
        }catch (Exception ignore){ }
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden; exceptions are ignored.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch (Exception ignore){}
    }

    /**
     * Chooses where a newly unlocked theme comes from. If ThemeInstaller finds it in bundled
     * assets, its files are copied locally and unlockTheme runs afterwards; otherwise the module
     * is requested through ModuleManager and the download starts on the UI thread of the current
     * ChessActivity.
     */
    private void ensureTheme(int themeId, Callback callback) {
        if (ThemeInstaller.isThemeInAssets(getContext(), themeId))
            downloadTheme(themeId, this::unlockTheme);
        else {
            // Only users that HomeFragment recognises as admin see a toast that the assets were
            // missing.
            if (HomeFragment.isAdminUser(ServerHelper.getInstance().getCurrentUid()))
                Toast.makeText(getContext(), "Assets not available", Toast.LENGTH_LONG).show();
            ModuleManager.getInstance().installModule("chesskingtheme");
            // With no context or no running ChessActivity, no download starts and the callback
            // never runs, so the theme stays locked.
            if (getContext() != null && ChessActivity.getInstance() != null)
                ChessActivity.getInstance().runOnUiThread(() -> startDownload(themeId, callback));
        }
    }

    /**
     * Lets the asset-copy path end in the same onThemeUnlocked step as the download path.
     */
    private void unlockTheme(){
        onThemeUnlocked();
    }

    /**
     * Static, so it needs no dialog instance: the copy runs on an IO scheduler and its single
     * Boolean result arrives on the main thread, where onCopyNext runs the callback. Errors go to
     * onCopyError, which only logs, so the callback is skipped in that case.
     */
    public static void downloadTheme(int theme, Callback callback) {
        Observable.<Boolean>create(emitter -> copyAssets(theme, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCopyNext(callback, result),
                        error -> onCopyError(error));
    }

    /**
     * Copies the theme's name entry, board, square and piece files from the assets folder boards
     * into the app's boards directory under the same names. Each file is tried on its own: a
     * failure is logged and recorded, and the loop moves on. The emitted Boolean is true only when
     * all four were copied; 3 of 4 gives 4 <= 3, false, and a NameNotFoundException skips every
     * file and also emits false.
     */
    private static void copyAssets(int theme, ObservableEmitter<Boolean> emitter) throws Throwable {
        int filesCopied = 0;
        ThemeFiles themeFiles = SettingsDialog.boardThemeFor(theme);
        List<String> filesToCopy = new ArrayList<>();

        filesToCopy.add(themeFiles.getThemeName());
        filesToCopy.add(themeFiles.getBoardFile());
        filesToCopy.add(themeFiles.getSquareFile());
        filesToCopy.add(themeFiles.getPieceFile());
        try {
            // The asset manager comes from a package context of the app's own package, since this
            // static method has no dialog context to call getContext on.
            Context context= MyApp.getAppContext().createPackageContext(MyApp.getAppContext().getPackageName(), 0);
            AssetManager assetManager = context.getAssets();
            for (String fileName : filesToCopy) {
                try {
                    File outputFile = new File(MyApp.getBoardsDirPath(), fileName);
                    // Try-with-resources closes both streams even when copying throws;
                    // FileOutputStream creates the output file or overwrites an existing one.
                    try (InputStream assetStream = assetManager.open( "boards/" + fileName);
                         OutputStream outputStream = new FileOutputStream(outputFile)) {

                        MyApp.copyStream(assetStream, outputStream);
                        outputStream.flush();
                    }
                    // Counted only after the copy and flush finish without an exception.
                    filesCopied++;
                } catch (Exception e) {
                    Log.i("tag", "Failed to copy asset file: " + fileName, e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        emitter.onNext(filesToCopy.size() <= filesCopied);
        emitter.onComplete();
    }

    /**
     * Runs on the main thread; the result is only logged, and the callback runs whether it is true
     * or false.
     */
    private static void onCopyNext(Callback callback, Boolean result) throws Throwable {
        Log.i("ThemeDialog", "copyAssetsTheme: onNext():" + result);
        if(callback != null)
            callback.onDone();
    }

    private static void onCopyError(Throwable error) throws Throwable {
        Log.i("ThemeDialog", "copyAssetsTheme: onError::" + error.getMessage());
    }

    /**
     * Shows progress, then asks ThemeDownloader for the theme; onDownloadDone hides the progress
     * and runs the callback when the downloader reports back.
     */
    private void startDownload(int theme, Callback callback) {
        showProgress();
        ThemeDownloader.getInstance().downloadTheme(theme, () -> onDownloadDone(callback));
    }

    private void onDownloadDone(Callback callback){
        hideProgress();
        if(callback != null)
            callback.onDone();
    }

    /**
     * Checks themes 3 to 10 one by one: a downloaded theme gets a clickable checkbox and a hidden
     * lock, otherwise the lock is shown and wired to onLockClicked. It runs on open and after each
     * unlock, so a newly downloaded theme loses its lock without reopening the dialog.
     */
    private void updateLockViews() {
        if (ThemeInstaller.isThemeDownloaded(3)) {
            themeBox3.setClickable(true);
            lockIcon3.setVisibility(View.GONE);
        } else {
            lockIcon3.setVisibility(View.VISIBLE);
            lockIcon3.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(4)) {
            themeBox4.setClickable(true);
            lockIcon4.setVisibility(View.GONE);
        } else {
            lockIcon4.setVisibility(View.VISIBLE);
            lockIcon4.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(5)) {
            themeBox5.setClickable(true);
            lockIcon5.setVisibility(View.GONE);
        } else {
            lockIcon5.setVisibility(View.VISIBLE);
            lockIcon5.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(6)) {
            themeBox6.setClickable(true);
            lockIcon6.setVisibility(View.GONE);
        } else {
            lockIcon6.setVisibility(View.VISIBLE);
            lockIcon6.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(7)) {
            themeBox7.setClickable(true);
            lockIcon7.setVisibility(View.GONE);
        } else {
            lockIcon7.setVisibility(View.VISIBLE);
            lockIcon7.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(8)) {
            themeBox8.setClickable(true);
            lockIcon8.setVisibility(View.GONE);
        } else {
            lockIcon8.setVisibility(View.VISIBLE);
            lockIcon8.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(9)) {
            themeBox9.setClickable(true);
            lockIcon9.setVisibility(View.GONE);
        } else {
            lockIcon9.setVisibility(View.VISIBLE);
            lockIcon9.setOnClickListener(lockClickListener);
        }
        if (ThemeInstaller.isThemeDownloaded(10)) {
            themeBox10.setClickable(true);
            lockIcon10.setVisibility(View.GONE);
        } else {
            lockIcon10.setVisibility(View.VISIBLE);
            lockIcon10.setOnClickListener(lockClickListener);
        }
    }

    /**
     * Checks the box of the stored theme id and applies that theme again with the matching
     * checkbox id; a stored value outside 1 to 10 leaves every box unchecked.
     */
    private void restoreSelection() {
        int selectedTheme = PreferenceStore.getInstance().getBgResource();
        switch (selectedTheme) {
            case 1:
                themeBox1.setChecked(true);
                ThemeInstaller.applyTheme(1, R.id.checkbox1);
                break;
            case 2:
                themeBox2.setChecked(true);
                ThemeInstaller.applyTheme(2, R.id.checkbox2);
                break;
            case 3:
                themeBox3.setChecked(true);
                ThemeInstaller.applyTheme(3, R.id.checkbox3);
                break;
            case 4:
                themeBox4.setChecked(true);
                ThemeInstaller.applyTheme(4, R.id.checkbox4);
                break;
            case 5:
                themeBox5.setChecked(true);
                ThemeInstaller.applyTheme(5, R.id.checkbox5);
                break;
            case 6:
                themeBox6.setChecked(true);
                ThemeInstaller.applyTheme(6, R.id.checkbox6);
                break;
            case 7:
                themeBox7.setChecked(true);
                ThemeInstaller.applyTheme(7, R.id.checkbox7);
                break;
            case 8:
                themeBox8.setChecked(true);
                ThemeInstaller.applyTheme(8, R.id.checkbox8);
                break;
            case 9:
                themeBox9.setChecked(true);
                ThemeInstaller.applyTheme(9, R.id.checkbox9);
                break;
            case 10:
                themeBox10.setChecked(true);
                ThemeInstaller.applyTheme(10, R.id.checkbox10);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all ten boxes; each change, checked or unchecked, goes through
     * BounceAnimator.bounce with handleChecked passed along.
     */
    private CompoundButton.OnCheckedChangeListener themeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BounceAnimator.bounce(buttonView, isChecked, v -> handleChecked(isChecked, buttonView, v));
        }

        // Acts only on a check: a downloaded theme unchecks the other nine boxes and is applied,
        // while a theme that is not downloaded is only logged. The unchecks made by uncheckOthers
        // come back here with isChecked false and do nothing.
        private void handleChecked(boolean isChecked, CompoundButton buttonView, View v) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.checkbox1:
                        if (ThemeInstaller.isThemeDownloaded(1)) {
                            uncheckOthers(themeBox1);
                            ThemeInstaller.applyTheme(1, themeBox1.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading:");
                        break;
                    case R.id.checkbox2:
                        if (ThemeInstaller.isThemeDownloaded(2)) {
                            uncheckOthers(themeBox2);
                            ThemeInstaller.applyTheme(2, themeBox2.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading:");
                        break;
                    case R.id.checkbox3:
                        if (ThemeInstaller.isThemeDownloaded(3)) {
                            uncheckOthers(themeBox3);
                            ThemeInstaller.applyTheme(3, themeBox3.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading:");
                        break;
                    case R.id.checkbox4:
                        if (ThemeInstaller.isThemeDownloaded(4)) {
                            uncheckOthers(themeBox4);
                            ThemeInstaller.applyTheme(4, themeBox4.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;
                    case R.id.checkbox5:
                        if (ThemeInstaller.isThemeDownloaded(5)) {
                            uncheckOthers(themeBox5);
                            ThemeInstaller.applyTheme(5, themeBox5.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;
                    case R.id.checkbox6:
                        if (ThemeInstaller.isThemeDownloaded(6)) {
                            uncheckOthers(themeBox6);
                            ThemeInstaller.applyTheme(6, themeBox6.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;
                    case R.id.checkbox7:
                        if (ThemeInstaller.isThemeDownloaded(7)) {
                            uncheckOthers(themeBox7);
                            ThemeInstaller.applyTheme(7, themeBox7.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;
                    case R.id.checkbox8:
                        if (ThemeInstaller.isThemeDownloaded(8)) {
                            uncheckOthers(themeBox8);
                            ThemeInstaller.applyTheme(8, themeBox8.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;
                    case R.id.checkbox9:
                        if (ThemeInstaller.isThemeDownloaded(9)) {
                            uncheckOthers(themeBox9);
                            ThemeInstaller.applyTheme(9, themeBox9.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;

                    case R.id.checkbox10:
                        if (ThemeInstaller.isThemeDownloaded(10)) {
                            uncheckOthers(themeBox10);
                            ThemeInstaller.applyTheme(10, themeBox10.getId());
                        } else
                            Log.i("ThemeDialog", "onComplete: theme not available downloading");
                        break;
                }
            }
        }
    };

    /**
     * Compares view ids to leave the chosen box alone and clear the other nine, so only the chosen
     * theme stays checked.
     */
    private void uncheckOthers(CheckBox checkbox) {
        if (checkbox.getId() != themeBox1.getId())
            themeBox1.setChecked(false);
        if (checkbox.getId() != themeBox2.getId())
            themeBox2.setChecked(false);
        if (checkbox.getId() != themeBox3.getId())
            themeBox3.setChecked(false);
        if (checkbox.getId() != themeBox4.getId())
            themeBox4.setChecked(false);
        if (checkbox.getId() != themeBox5.getId())
            themeBox5.setChecked(false);
        if (checkbox.getId() != themeBox6.getId())
            themeBox6.setChecked(false);
        if (checkbox.getId() != themeBox7.getId())
            themeBox7.setChecked(false);
        if (checkbox.getId() != themeBox8.getId())
            themeBox8.setChecked(false);
        if (checkbox.getId() != themeBox9.getId())
            themeBox9.setChecked(false);
        if (checkbox.getId() != themeBox10.getId())
            themeBox10.setChecked(false);
    }

    /**
     * Completion hook for theme copies and downloads; onCopyNext and onDownloadDone call it only
     * when it is non-null.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * This field initialiser runs before onCreate, so the listener already exists when
     * updateLockViews attaches it to the locks.
     */
    private View.OnClickListener lockClickListener = this::onLockClicked;
}
