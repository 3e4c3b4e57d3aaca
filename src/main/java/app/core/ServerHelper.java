package app.core;

import android.util.Log;

import androidx.lifecycle.w_2;

import app.database.DbCommitError;
import app.database.ValueListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.x_2;

import model.l.ChessStatistics;
import model.l.Coins;
import model.o.MyUser;
import model.o.UserStrength;

/**
 * Every constructor call replaces the static instance; getInstance returns the latest one, or null
 * before any construction.
 */
public class ServerHelper {
    private com.google.firebase.database.c_2 database;
    private FirebaseAuth auth;
    private w_2<Coins> coinsData;
    private w_2<ChessStatistics> statsData;
    private w_2<UserStrength> strengthData;
    ServerLogInHelper appHelper;
    private static ServerHelper instance;

    /**
     * The helper must be non-null, because database and auth are read from it right after the log.
     */
    public ServerHelper(ServerLogInHelper helper) {
        if (helper == null) {
            Log.i("ServerHelpertest", "ServerHelper: helper null");
        } else {
            Log.i("ServerHelpertest", "ServerHelper: helper not null");
        }
        appHelper = helper;
        instance = this;
        database = helper.getDatabase();
        auth = appHelper.getAuth();
        coinsData = new w_2<>();
        statsData = new w_2<>();
        strengthData = new w_2<>();

    }

    public static ServerHelper getInstance() {
        if (instance == null) {
            Log.i("ServerHelpertest", "getInstanse: null");
        }
        return instance;
    }

    /**
     * On data, the user is cached in PreferenceStore before the callback runs. The callback is
     * skipped when no value arrives, when the value maps to null, or when the read is cancelled.
     */
    public void fetchUser(UserCallback callback) {
        com.google.firebase.database.b_2 reference = getDatabaseReference();
        String uid = getCurrentUid();
        // The uid is never null here, because getCurrentUid returns " " when signed out, so that
        // read targets the child " ".
        if (reference != null && uid != null) {
            reference.F("AU").F(uid).c(new ValueListener() {
                @Override
                public void onDataChange(com.google.firebase.database.a_2 snapshot) {
                    if (snapshot.f() != null) {
                        MyUser user = snapshot.g(MyUser.class);
                        if (user != null) {
                            PreferenceStore.getInstance().setFiUser(user);
                            if (callback != null) {
                                callback.onUser(user);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DbCommitError error) {

                }
            });


        }
    }

    /**
     * The signed-out state yields a single space, not null or empty, so callers testing isEmpty()
     * will not detect it.
     */
    public String getCurrentUid() {
        if (auth.f() != null) {
            return auth.f().e1();
        }
        return " ";
    }

    public com.google.firebase.database.b_2 getDatabaseReference() {
        return database.e();
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    /**
     * Can be null when signed out, as getCurrentUid checks.
     */
    public x_2 getCurrentFirebaseUser() {
        return auth.f();
    }
}
