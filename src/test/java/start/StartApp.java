package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorvolio.king.SplasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.chess.ui.ChessActivity;
import app.core.PreferenceStore;

/**
 * The app's start, with Robolectric as its host: launches SplasActivity as Android would, lets its
 * timer run, follows its intent to the main screen, prints the screen reached and saves a PNG of
 * it in target/. Run with `mvn -B -Pstart test` (-Dmode=landscape or -Dmode=portrait for one mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String mode = System.getProperty("mode", "both");
        if (!mode.equals("portrait")) {
            launch(true);
        }
        if (!mode.equals("landscape")) {
            launch(false);
        }
    }

    private void launch(boolean boardViewMode) throws Exception {
        RuntimeEnvironment.setQualifiers(boardViewMode ? "w891dp-h411dp-land" : "w411dp-h891dp-port");
        new PreferenceStore(RuntimeEnvironment.getApplication()).setBoardViewMode(boardViewMode);
        Activity splash = Robolectric.buildActivity(SplasActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        ChessActivity main = (ChessActivity) Robolectric.buildActivity(screen, next).setup().get();
        for (int i = 0; i < 20; i++) {
            // image loads finish on background threads in real time
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Fragment fragment = main.getCurrentFragment();
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getSimpleName() + " showing "
                + (fragment == null ? "nothing" : fragment.getClass().getSimpleName())
                + "; saved " + png.getAbsolutePath());
    }
}
