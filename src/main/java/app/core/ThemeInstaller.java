/*
 * Checks where a board theme's files are available and applies a chosen theme. Both checks count
 * file names that contain any of the theme's four strings from SettingsDialog.boardThemeFor and
 * accept the theme at three or more matches. isThemeInAssets looks in the APK's boards assets and
 * isThemeDownloaded in the downloaded boards directory. applyTheme saves the choice through
 * PreferenceStore and refreshes the running ChessActivity.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import app.chess.ui.ChessActivity;

import com.dorvolio.king.MyApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dialogs.SettingsDialog;

import java.io.File;
import java.io.IOException;

public class ThemeInstaller {

    public static boolean isThemeInAssets(Context context, int boardTheme) {
        try {
            String appName = context.getPackageName();
            Context con = context.createPackageContext(appName, 0);
            // Stripping the slash leaves the asset folder name boards.
            String dir = "boards/".replace("/", "");
            String[] files = con.getAssets().list(dir);
            ThemeFiles themeFiles = SettingsDialog.boardThemeFor(boardTheme);
            // Counts asset files that belong to the theme
            int n = 0;
            for (String s : files) {
                // Each file counts at most once, even when it matches several strings; for
                // example, board, square and piece files present give n = 3 and true.
                if (s.contains(themeFiles.getBoardFile()) || s.contains(themeFiles.getSquareFile())
                        || s.contains(themeFiles.getPieceFile()) || s.contains(themeFiles.getThemeName()))
                    n++;
            }
            return n >= 3;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    public static boolean isThemeDownloaded(int boardTheme) {
        File boardsFolder = new File(MyApp.getBoardsDirPath());
        ThemeFiles themeFiles = SettingsDialog.boardThemeFor(boardTheme);
        String[] files = boardsFolder.list((dir, name) -> matchesThemeFile(themeFiles, dir, name));
        // A missing or unreadable folder makes list return null, which counts as not downloaded.
        return files != null && files.length >= 3;
    }

    private static boolean matchesThemeFile(ThemeFiles themeFiles, File dir, String name) {
        return name.contains(themeFiles.getPieceFile()) ||
                name.contains(themeFiles.getBoardFile()) ||
                name.contains(themeFiles.getSquareFile()) ||
                name.contains(themeFiles.getThemeName());
    }

    public static void applyTheme(int boardTheme, int boardThemeName) {
        PreferenceStore.getInstance().setBgResource(boardTheme);
        PreferenceStore.getInstance().setSelectedBoardTypeId(boardThemeName);
        ChessActivity.getInstance().loadBackgroundImage();
        ChessActivity.getInstance().setSelectedTheme(ThemeInstaller.themeName(boardTheme));
    }

    public static String themeName(int boardTheme) {
        // Themes 2 to 10 map to THEME2 through THEME10; 1, 0, negative and larger numbers all fall
        // back to THEME1.
        switch (boardTheme) {
            case 2:
                return "THEME2";
            case 3:
                return "THEME3";
            case 4:
                return "THEME4";
            case 5:
                return "THEME5";
            case 6:
                return "THEME6";
            case 7:
                return "THEME7";
            case 8:
                return "THEME8";
            case 9:
                return "THEME9";
            case 10:
                return "THEME10";
            default:
                return "THEME1";
        }
    }
}
