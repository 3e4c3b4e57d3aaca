/*
 * Full-screen sign-in dialog fragment. It handles one Facebook button here through the Facebook
 * SDK, and its provider buttons delegate to a static SignInCallbacks shared across instances.
 * Every button runs BounceAnimator's circular reveal before its handler, and provider handlers
 * pass a ResultCallback whose success method closes the dialog. The Facebook path runs
 * loginWithFacebook, gets the result through onActivityResult and the CallbackManager, hands the
 * token to callbacks.getUser(), then requests the profile picture from the Graph API. setCallbacks
 * must be called before the view is created for the Play Games button state to be set.
 */
package dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.chess.ui.ChessActivity;

import app.core.BounceAnimator;
import app.core.ServerLogInHelper;

import app.databinding.SignInOptionsBinding;

import callbacks.ResultCallback;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.URL;
import java.util.Arrays;

import model.o.LoginInfo;

import org.json.JSONObject;

public class SignInOptionDialog extends DialogFragment {

    /**
     * Graph API field request for a large profile picture, sent under the key in fieldsParam. Both
     * fields are public, static and not final, so a change affects later requests.
     */
    public static String pictureParam = "picture.type(large)";
    public static String fieldsParam = "fields";

    SignInOptionsBinding binding;
    /**
     * Created in onViewCreated and fed by onActivityResult; the Facebook callback only fires
     * through it.
     */
    private CallbackManager callbackManager;

    public interface SignInCallbacks {
        void setProviderTwoListener(ResultCallback<LoginInfo> listener);

        void signInWithEmail(String email, String pass);

        boolean isLoggedIn();

        ServerLogInHelper getUser();

        String getDisplayName();

        void setProviderThreeListener(ResultCallback<LoginInfo> callback);

        void setProviderOneListener(ResultCallback<LoginInfo> callback);
    }

    /**
     * Static, so every instance shares it. It is cleared when this dialog is destroyed. Calling
     * setCallbacks on any instance replaces it for all of them. Every use checks it for null first.
     */
    private static SignInCallbacks callbacks;

    private void onProviderOneClick(View v) {
        if (callbacks != null) {
            callbacks.setProviderOneListener(this::onProviderOneSuccess);
        }
    }

    private void onProviderTwoClick(View v) {
        if (callbacks != null) {
            callbacks.setProviderTwoListener(this::onProviderTwoSuccess);
        }
    }

    private void onEmailSignInClick(View v) {
        String email = binding.emailEditTextSignIn.getText().toString();
        String pass = binding.passEditTextSignIn.getText().toString();
        if (callbacks != null) {
            callbacks.signInWithEmail(email, pass);
        }
    }

    private void onProviderThreeClick(View v) {
        if (callbacks != null) {
            callbacks.setProviderThreeListener(this::onProviderThreeSuccess);
        }
    }

    /**
     * Reached from the plain Play Games button, while the custom one goes through
     * onProviderOneClick. Both register with setProviderOneListener, each with its own success
     * method that closes the dialog.
     */
    private void onProviderFourClick(View v) {
        if (callbacks != null) {
            callbacks.setProviderOneListener(this::onProviderFourSuccess);
        }
    }

    //Facebook
    private void loginWithFacebook() {
        // Starts the login with email and public_profile read permissions; the outcome arrives
        // later through onActivityResult, so the callback registered just after still receives it.
        LoginManager.getInstance().logInWithReadPermissions(this, callbackManager,
                Arrays.asList("email", "public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("SignInOptionDialog", "fb login button onSuccess: ");
                        // With no callbacks set the token is not handed on, but the picture
                        // request still runs.
                        if (callbacks != null) {
                            callbacks.getUser().handleFacebookAccessToken(loginResult.getAccessToken());
                        }
                        fetchFacebookPicture();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("SignInOptionDialog", "fb login button onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("SignInOptionDialog", "fb login button onError: " + exception.getMessage());
                    }
                });
    }

    private void fetchFacebookPicture() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Skips the Graph request when there is no token or it has expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            Bundle bundle = new Bundle();
            bundle.putString(fieldsParam, pictureParam);
            new GraphRequest(AccessToken.getCurrentAccessToken(), "me",
                    bundle, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    if (graphResponse == null) {
                        Log.w("SignInOptionDialog", "Response null");
                        return;
                    }
                    // A missing key or empty body throws inside this block and is only printed; a
                    // silhouette picture is skipped.
                    try {
                        JSONObject jsonObject = graphResponse.getJSONObject();
                        if (jsonObject.has("picture")
                                && !jsonObject.getJSONObject("picture")
                                .getJSONObject("data").getBoolean("is_silhouette")) {

                            String url = jsonObject.getJSONObject("picture")
                                    .getJSONObject("data")
                                    .getString("url");
                            Log.d("SignInOptionDialog", "SignInOptionDialog.setImageProfileFacebook: url:" + url);
                            new URL(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }
            ).executeAsync();
        }
    }

    /**
     * Errors from dismissing, such as the fragment no longer being attached, are caught and
     * logged, so a late success callback does not crash.
     */
    public void dismissDialog() {
        try {
            if (this.isVisible() && this.isAdded()) {
                dismiss();
            }
            dismiss();
        } catch (Exception e) {
            Log.i("SignInOptionDialog", "dismissDialog.Exception::" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the SDK can deliver the login outcome to the registered
        // FacebookCallback; onViewCreated creates callbackManager before any button can start a
        // login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before content is added to the window, which is why the title
        // is dropped here and not in onStart.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are ignored; onStart sizes the
        // window instead.
        binding = SignInOptionsBinding.inflate(inflater, null, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any instance shown after this needs setCallbacks again before its view is created.
        callbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            // Stretches the window to the size ChessActivity reports, overriding the theme's
            // dialog size.
            params.width = ChessActivity.getInstance().getScreenWidth();
            params.height = ChessActivity.getInstance().getScreenHeight();
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callbackManager = CallbackManager.Factory.create();

        binding.loginButton.setOnClickListener(SignInOptionDialog.this::onFacebookClick);
        BounceAnimator.setRevealOnClick(binding.cancle, SignInOptionDialog.this::onDismissClick);

        binding.loginBtnSignIn.setOnClickListener(SignInOptionDialog.this::onEmailClick);
        // The email button keeps its listener but starts hidden along with both fields.
        binding.loginBtnSignIn.setVisibility(View.GONE);
        binding.emailEditTextSignIn.setVisibility(View.GONE);
        binding.passEditTextSignIn.setVisibility(View.GONE);

        binding.gBtnLogin.setOnClickListener(SignInOptionDialog.this::onOptionEightClick);
        binding.playGamesSignIn.setOnClickListener(SignInOptionDialog.this::onOptionFiveClick);
        binding.playGamesSignInCustom.setOnClickListener(SignInOptionDialog.this::onOptionSixClick);
        // When callbacks is absent neither Play Games button changes visibility, so the layout
        // defaults stay.
        if (callbacks != null) {
            // A signed-in user sees the custom button with their display name, and otherwise the
            // plain sign-in button shows. The hidden one keeps its listener and, being INVISIBLE,
            // still holds its layout space.
            if (callbacks.isLoggedIn()) {
                binding.playGamesSignIn.setVisibility(View.INVISIBLE);
                binding.playGamesSignInCustom.setVisibility(View.VISIBLE);
                String name = callbacks.getDisplayName();
                binding.playGamesUserName.setText("Continue with " + name);
            } else {
                binding.playGamesSignIn.setVisibility(View.VISIBLE);
                binding.playGamesSignInCustom.setVisibility(View.INVISIBLE);
            }
        }

        binding.guestLogin.setOnClickListener(SignInOptionDialog.this::onOptionSevenClick);
    }

    //Facebook
    private void onFacebookClick(View view) {
        BounceAnimator.playCircularReveal(view, this::startFacebookLogin);
    }

    private void startFacebookLogin(View v) {
        loginWithFacebook();
    }

    private void onOptionFiveClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onProviderFourClick);
    }

    private void onProviderOneSuccess(LoginInfo loginInfo) {
        dismissDialog();
    }

    private void onOptionSixClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onProviderOneClick);
    }

    private void onProviderTwoSuccess(LoginInfo loginInfo) {
        dismissDialog();
    }

    private void onOptionSevenClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onProviderTwoClick);
    }

    private void onDismissClick(View view) {
        this.dismiss();
    }

    private void onEmailClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onEmailSignInClick);
    }

    private void onProviderThreeSuccess(LoginInfo loginInfo) {
        dismissDialog();
    }

    private void onOptionEightClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onProviderThreeClick);
    }

    private void onProviderFourSuccess(LoginInfo loginInfo) {
        dismissDialog();
    }

    public static SignInOptionDialog newInstance() {
        return new SignInOptionDialog();
    }

    public void setCallbacks(SignInCallbacks callbacks) {
        SignInOptionDialog.callbacks = callbacks;
    }
}
