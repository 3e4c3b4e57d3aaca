/*
 * Inspects the emoji directory reported by MyApp: hasEmojis is true once it holds at least 22
 * entries, and false when the directory is missing. listEmojiPaths returns the absolute path of
 * each entry in listFiles order.
 */
package app.core;

import android.util.Log;

import com.dorvolio.king.MyApp;

import java.io.File;

public class AnimatedEmojiManager {

    public boolean hasEmojis() {
        File dir = new File(MyApp.getEmojiDirPath());
        return dir.listFiles() != null && dir.listFiles().length >= 22;
    }

    public AnimatedEmojiManager() {
        Log.d("AnimatedEmojiManager", "AnimatedEmojiManager: object created");
    }

    public String[] listEmojiPaths() {

        File dir = new File(MyApp.getEmojiDirPath());
        File[] files = dir.listFiles();
        String[] urlList = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            Log.d("AnimatedEmojiManager", "listAllEmojiUrl: path:" + files[i].getAbsolutePath());
            urlList[i] = files[i].getAbsolutePath();
        }
        return urlList;
    }
}
