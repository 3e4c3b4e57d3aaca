package multiplayer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.TimeUnit;

/** What the online and tournament tests share: the in-memory database and the taps. */
final class TestSupport {

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    static Object value(String path) {
        return ref(path).get().getResult().getValue();
    }

    /** The buttons ignore a second tap within half a second of real time. */
    static void click(View view) throws InterruptedException {
        assertNotNull(view);
        Thread.sleep(550);
        view.performClick();
        idle(2);
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
