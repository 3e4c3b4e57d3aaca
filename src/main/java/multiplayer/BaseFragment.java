package multiplayer;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.FirebaseDatabase;

import app.core.PreferenceStore;
import app.core.ServerLogInHelper;

/**
 * The base of the online game screens: the shared preferences, the login helper and the database.
 */
public class BaseFragment extends Fragment {

    protected PreferenceStore userSession = PreferenceStore.getInstance();
    protected ServerLogInHelper serverLogInHelper = ServerLogInHelper.instance;
    protected FirebaseDatabase firebaseDb = FirebaseDatabase.getInstance();
    protected boolean stateSaved;

    public void showMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
