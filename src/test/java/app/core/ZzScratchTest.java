package app.core;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.DialogFragment;
import com.dorvolio.king.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import app.chess.ui.ChessActivity;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchTest {
    @Test
    public void providers() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ChessActivity home = AccountsTest.startHome();
        AccountsTest.tap(home.findViewById(R.id.onSetting));
        AccountsTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.logout_Button));
        DialogFragment options = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SignInOptionDialog");
        System.out.println("SCRATCH google");
        AccountsTest.tap(options.getDialog().findViewById(R.id.gBtnLogin));
        System.out.println("SCRATCH playgames");
        AccountsTest.tap(options.getDialog().findViewById(R.id.playGamesSignIn));
        System.out.println("SCRATCH facebook");
        AccountsTest.tap(options.getDialog().findViewById(R.id.login_button));
        System.out.println("SCRATCH email");
        ((android.widget.EditText) options.getDialog().findViewById(R.id.emailEditTextSignIn)).setText("a@b.c");
        ((android.widget.EditText) options.getDialog().findViewById(R.id.passEditTextSingnIn)).setText("pw1234");
        options.getDialog().findViewById(R.id.loginBtnSignIn).setVisibility(android.view.View.VISIBLE);
        AccountsTest.tap(options.getDialog().findViewById(R.id.loginBtnSignIn));
        System.out.println("SCRATCH done " + com.google.firebase.auth.FirebaseAuth.getInstance().getUid()+" name="+AccountsTest.text(home, R.id.playerNameText));
    }
}
