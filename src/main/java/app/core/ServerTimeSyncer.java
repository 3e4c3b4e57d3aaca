package app.core;

import android.util.Log;

import app.database.DbCommitError;
import app.database.ValueListener;
import app.chess.ui.ChessActivity;

/**
 * Singleton holding the Firebase offset, in milliseconds, between the server and local clocks,
 * read from .info/serverTimeOffset. It stays 0 until the first value arrives.
 */
public class ServerTimeSyncer {

    private static ServerTimeSyncer instance;
    private long serverTimeOffset;
    private com.google.firebase.database.b_2 offsetRef;
    private OffsetListener listener;

    /**
     * If no ChessActivity exists at the first getInstance(), no listener is attached. Because the
     * instance is kept, the offset then stays 0 for the process.
     */
    private ServerTimeSyncer() {

        try {
            if (ChessActivity.getInstance()!=null){
                offsetRef = ChessActivity.getInstance().getServerHelper().getDatabase().f(".info/serverTimeOffset");
                offsetRef.d(valueListener);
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

    private final ValueListener valueListener = new ValueListener() {
        @Override
        public void onDataChange(com.google.firebase.database.a_2 snapshot) {
            // A null value leaves the previous offset in place.
            if (snapshot.f() != null) {
                serverTimeOffset = snapshot.g(Long.class);
                Log.i("ChessActivity", "ServerTimeSyncer.onDataChange: offset " + serverTimeOffset);
                long local = System.currentTimeMillis();
                long localtoserver = toServerTime(local);
                if (listener != null) {
                    listener.onOffsetChanged(serverTimeOffset);
                }
            }
        }

        @Override
        public void onCancelled(DbCommitError error) {

        }
    };


    public void stopSyncing() {
        if (offsetRef != null) {
            offsetRef.u(valueListener);
        }
    }


    public long toLocalTime(long serverTime) {
        return serverTime;
    }

    /**
     * Local time plus offset: local 10,000 with an offset of -250 gives 9,750.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public long toServerTime(long local) {
        return serverTimeOffset + local;
    }


    /**
     * Receives the long offset widened to double.
     */
    public interface OffsetListener {
        void onOffsetChanged(double offset);
    }
}
