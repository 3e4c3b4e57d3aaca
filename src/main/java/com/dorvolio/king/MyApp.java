package com.dorvolio.king;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ads.AppOpenAdManager;
import app.core.ModuleManager;
import app.core.PreferenceStore;
import app.core.SoundPlayer;
import dialogs.ThemeDialog;

/**
 * The application: holds the dependency component and the folders the downloads and themes use. It
 * gives WorkManager its configuration, so WorkManager starts on first use (the stats saver).
 */
public class MyApp extends Application implements Configuration.Provider {

    private static MyApp instance;
    private AppComponent appComponent;
    private AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = new AppComponent(this);
        ModuleManager.getInstance().init(this);
        SoundPlayer.getInstance().loadSoundsIfNeeded();
        // The bundled board themes 1 and 2 are copied once into the boards folder the backgrounds read.
        if (!PreferenceStore.getInstance().getNewBoardCopies()) {
            ThemeDialog.downloadTheme(1, () -> ThemeDialog.downloadTheme(2,
                    () -> PreferenceStore.getInstance().setNewBoardCopies(true)));
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    public static Context getAppContext() {
        return instance;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The board theme folder, ending in a separator, since callers append file names to it.
     */
    public static String getBoardsDirPath() {
        File dir = new File(instance.getFilesDir(), "boards");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The animated emoji folder; the downloader unzips "<this>.zip" into it.
     */
    public static String getEmojiDirPath() {
        return new File(instance.getFilesDir(), "emoji").getPath();
    }

    /**
     * Emoji names are resolved against the unzipped emoji folder.
     */
    public static String getRemoteBaseUrl() {
        return "file://" + getEmojiDirPath();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Loads the app-open ad and shows it on the activity once it is available.
     */
    public void attachToActivity(Activity activity) {
        if (appOpenAdManager == null) {
            appOpenAdManager = new AppOpenAdManager(this);
            appOpenAdManager.loadAd(this);
        }
        appOpenAdManager.showAdIfAvailable(activity);
    }
}
