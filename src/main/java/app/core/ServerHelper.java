/*
 * Wraps the realtime database and authentication objects taken from a ServerLogInHelper and
 * exposes them, along with a one-time fetch of the signed-in user's record. Each constructor call
 * replaces the static instance, so getInstance returns the most recently built helper, or null
 * before any was built. fetchUser reads the record under "AU" keyed by the current uid, caches it
 * in PreferenceStore, then hands it to the callback.
 */
package app.core;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import model.l.ChessStatistics;
import model.l.Coins;
import model.o.MyUser;
import model.o.UserStrength;

public class ServerHelper {
    private FirebaseDatabase database;
    private FirebaseAuth auth;
    private MutableLiveData<Coins> coinsData;
    private MutableLiveData<ChessStatistics> statsData;
    private MutableLiveData<UserStrength> strengthData;
    ServerLogInHelper appHelper;
    /**
     * Set only by the constructor; getInstance never creates one.
     */
    private static ServerHelper instance;

    /**
     * The helper must be non-null: its database and auth are read right after the log line.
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
        coinsData = new MutableLiveData<>();
        statsData = new MutableLiveData<>();
        strengthData = new MutableLiveData<>();

    }

    public static ServerHelper getInstance() {
        if (instance == null) {
            Log.i("ServerHelpertest", "getInstanse: null");
        }
        return instance;
    }

    /**
     * The callback runs only when the snapshot holds a value that parses to a MyUser; an empty
     * node or a cancelled read gives no callback at all, so callers must not wait on it. The user
     * is saved to PreferenceStore before the callback, so the callback can read it back from
     * there.
     */
    public void fetchUser(UserCallback callback) {
        DatabaseReference reference = getDatabaseReference();
        String uid = getCurrentUid();
        if (reference != null && uid != null) {
            reference.child("AU").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        MyUser user = snapshot.getValue(MyUser.class);
                        if (user != null) {
                            PreferenceStore.getInstance().setFiUser(user);
                            if (callback != null) {
                                callback.onUser(user);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });


        }
    }

    /**
     * Returns a single space, never null, when nobody is signed in.
     */
    public String getCurrentUid() {
        if (auth.getCurrentUser() != null) {
            return auth.getCurrentUser().getUid();
        }
        return " ";
    }

    public DatabaseReference getDatabaseReference() {
        return database.getReference();
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    public FirebaseUser getCurrentFirebaseUser() {
        return auth.getCurrentUser();
    }
}
