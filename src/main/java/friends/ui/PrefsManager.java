/*
 * Stores lists of strings, friend relations and recent-user records in one private
 * SharedPreferences file, reached through a single lazily created instance. Typed lists are turned
 * into JSON strings with AppHelper. Those strings are joined with a fixed delimiter into one
 * preference string per key, then split and parsed back on read. A get for a key therefore returns
 * what the matching save last wrote, as long as no element contains the delimiter.
 */
package friends.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvolio.king.MyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;

import app.core.AppHelper;

public class PrefsManager {
    /**
     * Created by whichever getInstance overload runs first; the context passed to any later call
     * is ignored.
     */
    private static PrefsManager instance;
    private SharedPreferences preferences;
    private String keyPrefix = "";


    private PrefsManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Every read and write in this class goes to this named private preferences file.
        preferences = context.getSharedPreferences("tinydbckkingprefmanager", Context.MODE_PRIVATE);
    }

    /**
     * Takes the application context from MyApp, so callers without a Context of their own can use
     * it.
     */
    public static PrefsManager getInstance() {
        if (instance == null)
            instance = new PrefsManager(MyApp.getAppContext());
        return instance;
    }

    public static PrefsManager getInstance(Context context) {
        if (instance == null)
            instance = new PrefsManager(context);
        return instance;
    }

    /**
     * Reads the raw string list for the key and parses each element as JSON into a
     * UserFriendRelationInfo. A key never written gives an empty list.
     */
    public ArrayList<UserFriendRelationInfo> getFriendList(String key) {

        ArrayList<String> strings = getStringList(key);
        ArrayList<UserFriendRelationInfo> list = new ArrayList<>();

        for (String s : strings) {
            list.add(AppHelper.fromJson(s, UserFriendRelationInfo.class));
        }

        return list;
    }

    /**
     * Same as getFriendList but parses each element as a UserRecentInfo; the two list kinds only
     * differ by the key they are stored under.
     */
    public ArrayList<UserRecentInfo> getRecentList(String key) {

        ArrayList<String> strings = getStringList(key);
        ArrayList<UserRecentInfo> list = new ArrayList<>();

        for (String s : strings) {
            list.add(AppHelper.fromJson(s, UserRecentInfo.class));
        }

        return list;
    }

    /**
     * A null key throws before anything is written. apply() updates the in-memory preferences at
     * once and writes to disk in the background. An element that contains the delimiter comes back
     * as several elements. An empty list is stored as an empty string, which reads back as an
     * empty list.
     */
    public void saveStringList(String key, ArrayList<String> list) {
        requireKey(key);
        int size = list.size();
        String[] stringArray = list.toArray(new String[size]);
        preferences
                .edit()
                .putString(key, TextUtils.join("‚‗‚", stringArray))
                .apply();
    }

    /**
     * Converts each entry to JSON and stores the strings through saveStringList, which replaces
     * whatever list was under the key.
     */
    public void saveFriendList(String key, ArrayList<UserFriendRelationInfo> list) {
        requireKey(key);
        ArrayList<String> strings = new ArrayList<>();
        for (UserFriendRelationInfo info : list) {
            String s = AppHelper.toJson(info);
            strings.add(s);
        }
        saveStringList(key, strings);
    }

    public void saveRecentList(String key, ArrayList<UserRecentInfo> list) {
        requireKey(key);
        ArrayList<String> strings = new ArrayList<>();
        for (UserRecentInfo info : list) {
            String s = AppHelper.toJson(info);
            strings.add(s);
        }
        saveStringList(key, strings);
    }

    /**
     * Throws NullPointerException for a null key. The save methods call it first, so nothing is
     * converted or written for a null key.
     */
    public void requireKey(String key) {

        Objects.requireNonNull(key);

    }

    /**
     * A missing key defaults to the empty string, for which TextUtils.split returns no elements; a
     * stored "a", delimiter, "b" gives ["a", "b"]. The result is wrapped in a new ArrayList so
     * callers can add, set and sort on it.
     */
    public ArrayList<String> getStringList(String key) {

        return new ArrayList<String>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
    }
}
