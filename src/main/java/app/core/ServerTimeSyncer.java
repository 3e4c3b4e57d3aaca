/*
 * Tracks the estimated difference between this device's clock and the database server's clock, and
 * converts times between the two. A lazily created singleton subscribes to the database's server
 * time offset location, stores each new offset in milliseconds and tells an optional listener.
 * Until a value arrives, or when no ChessActivity instance existed at construction, the offset
 * stays 0 and the conversions return their input unchanged.
 */
package app.core;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import app.chess.ui.ChessActivity;

public class ServerTimeSyncer {

    private static ServerTimeSyncer instance;
    private long serverTimeOffset;
    private DatabaseReference offsetRef;
    private OffsetListener listener;

    /**
     * This is the only place that subscribes; because getInstance caches the object, a first call
     * made while ChessActivity has no instance never subscribes later.
     */
    private ServerTimeSyncer() {

        try {
            if (ChessActivity.getInstance()!=null){
                offsetRef = ChessActivity.getInstance().getServerHelper().getDatabase().getReference(".info/serverTimeOffset");
                offsetRef.addValueEventListener(valueListener);
            }

        } catch (Exception e) {
            stopSyncing();
        }
    }

    public static ServerTimeSyncer getInstance() {
        if (instance == null) {
            instance = new ServerTimeSyncer();
        }
        return instance;
    }

    private final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                serverTimeOffset = snapshot.getValue(Long.class);
                Log.i("ChessActivity", "ServerTimeSyncer.onDataChange: offset " + serverTimeOffset);
                long local = System.currentTimeMillis();
                long localtoserver = toServerTime(local);
                if (listener != null) {
                    listener.onOffsetChanged(serverTimeOffset);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };


    public void stopSyncing() {
        if (offsetRef != null) {
            offsetRef.removeEventListener(valueListener);
        }
    }


    public long toLocalTime(long serverTime) {
        return serverTime - serverTimeOffset;
    }

    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * Example: with an offset of 250, toServerTime(1000) gives 1250 and toLocalTime(1250) gives
     * 1000 again.
     */
    public long toServerTime(long local) {
        return serverTimeOffset + local;
    }


    public interface OffsetListener {
        void onOffsetChanged(double offset);
    }
}
