/*
 * Fetches a board theme's files from Firebase Storage into the app's boards directory.
 * downloadTheme gets the four file names through SettingsDialog.boardThemeFor and queues them.
 * downloadNext takes one name and downloads it, and its success listener calls downloadNext again,
 * so files arrive one at a time. When the queue is empty, the callback fires only if
 * ThemeInstaller.isThemeDownloaded now finds the theme; a theme already present calls back at
 * once.
 */
package app.core;

import android.util.Log;

import com.dorvolio.king.MyApp;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import dialogs.SettingsDialog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class ThemeDownloader {

    private static ThemeDownloader instance;

    /**
     * The singleton keeps one listener, so a second downloadTheme call replaces the first caller's
     * callback.
     */
    private ThemeDownloader.DownloadCallback listener;

    private ThemeDownloader() {
    }

    public static ThemeDownloader getInstance() {
        if (instance == null) {
            instance = new ThemeDownloader();
        }
        return instance;
    }

    public void downloadTheme(int boardThemeToDownload, ThemeDownloader.DownloadCallback callback) {
        listener = callback;
        // The same test runs after downloading: at least three matching files in the boards
        // directory count as present.
        if (ThemeInstaller.isThemeDownloaded(boardThemeToDownload)) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        ThemeFiles files = SettingsDialog.boardThemeFor(boardThemeToDownload);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference().child("boards/");

        Queue<String> fileNames = new LinkedList<>();
        fileNames.add(files.getThemeName());
        fileNames.add(files.getBoardFile());
        fileNames.add(files.getSquareFile());
        fileNames.add(files.getPieceFile());

        downloadNext(storageRef, fileNames, boardThemeToDownload);
    }

    // Downloads the queued files one after another
    private void downloadNext(StorageReference storageRef, Queue<String> fileNames, int boardThemeToDownload) {
        String fileName = fileNames.poll();
        if (fileName != null) {
            File outputFile = new File(MyApp.getBoardsDirPath(), fileName);

            try {
                // Creates an empty file first; if the file already exists this returns false, and
                // the download overwrites it.
                outputFile.createNewFile();
                // The chain moves on to the next file only from the success listener.
                storageRef.child(fileName).getFile(outputFile).addOnSuccessListener(taskSnapshot -> onFileDownloaded(storageRef, fileNames, boardThemeToDownload, taskSnapshot));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (ThemeInstaller.isThemeDownloaded(boardThemeToDownload)) {
                if (listener != null) {
                    listener.onComplete();
                }
                Log.i("test", "download: theme available::" + boardThemeToDownload);
            }
        }
    }


    private void onFileDownloaded(StorageReference storageRef, Queue<String> fileNames, int t, FileDownloadTask.TaskSnapshot task) {
        downloadNext(storageRef, fileNames, t);
    }

    public interface DownloadCallback {
        void onComplete();
    }
}
