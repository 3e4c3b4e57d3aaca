/*
 * Shows a profile card with avatar, coins, gems, rating and per-mode game counts. The card covers
 * the signed-in user or, when an opponent id is set, that opponent. Setters such as setPictureUrl,
 * setOpponentId, setClickListener and setDismissListener must be called before onViewCreated,
 * which reads their values once. For another user, it reuses the opponent stats cached in
 * PreferenceStore when the uid matches. Otherwise it fetches that user's document through the
 * server helper and then caches it. Own stats come from LiveData observed for the view's
 * lifecycle. All stats pass through showFirestoreStats, which writes to the binding only while the
 * view and context exist.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.DocumentCallback;
import app.core.ImageLoader;
import app.core.PreferenceStore;
import app.databinding.ProfileStatsDialogBinding;
import app.chess.ui.ChessActivity;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.facebook.CallbackManager;
import com.facebook.login.widget.ProfilePictureView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Objects;

import model.l.UserStatsFirestore;
import model.o.LoginInfo;
import model.o.MyUserFireStore;
import model.o.OpponentStats;

public class ProfileStatsDialog extends DialogFragment {

    private static final String TAG = "ProfileStatsDialog";

    /**
     * Valid only between onCreateView and onDestroyView; every helper that can run later checks it
     * for null.
     */
    ProfileStatsDialogBinding binding;
    private ClickListener clickListener;

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Reported to the dismiss listener on each dismissal; onViewCreated resets it to false each
     * time the view is built.
     */
    private boolean confirmed = false;

    private boolean actionsEnabled = true;
    private boolean statsRequested = false;

    public void setActionsEnabled(boolean enabled) {
        this.actionsEnabled = enabled;
    }

    public void markStatsRequested() {
        statsRequested = true;
    }

    private CallbackManager callbackManager;

    /**
     * callbackManager is created in onViewCreated, so forwarding here depends on the view already
     * having been created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The window animation style is assigned directly on the window's attributes object before
        // the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0);
        dialog.getWindow().setDimAmount(0.7f);
        // Outside touches and back presses are ignored; the dialog closes through the close
        // button, the sign-in buttons or an explicit dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = ProfileStatsDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here is what the null checks in loadProfilePicture and the show
        // methods guard against, since Firestore and LiveData results can arrive later.
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Receives the confirmed flag, which onViewCreated resets to false.
            dismissListener.onResult(confirmed);
        }
    }

    /**
     * Receives the confirmed flag when the dialog is dismissed.
     */
    public interface DismissListener {
        void onResult(boolean isPaid);
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    private String pictureUrl;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Sizes the window to the dimensions the ChessActivity singleton reports; this
                // needs that instance to exist whenever the dialog starts.
                params.width = ChessActivity.getInstance().getScreenWidth();
                params.height = ChessActivity.getInstance().getScreenHeight();
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh CallbackManager is created each time the view is built, replacing the previous
        // one used by onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        setCancelable(false);
        confirmed = false;
        binding.cancelBtnProfile.setOnClickListener(this::onCloseButtonClick);
        // The two sign-in buttons are bound through setRevealOnClick with the click handlers as
        // callbacks.
        BounceAnimator.setRevealOnClick(binding.loginGoogle, this::onPrimaryActionClick);
        BounceAnimator.setRevealOnClick(binding.loginPlayGames, this::onSecondaryActionClick);
        ProfilePictureView profilePictureView = (ProfilePictureView)
                view.findViewById(R.id.friendProfilePicture);
        // Taps on the avatar go to the external ClickListener, if one was set.
        binding.profileImageViewDialog.setOnClickListener(this::dispatchClick);
        // A null or empty URL falls back to the stored user's avatar.
        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            ImageLoader.loadAvatar(
                    getContext(),
                    binding.profileImageViewDialog,
                    pictureUrl
            );
        } else {
            loadProfilePicture();
        }
        // This requires the ChessActivity instance and its server helper; the current user decides
        // whether the opponent branch is possible at all.
        FirebaseUser firebaseUser = ChessActivity.getInstance().getServerHelper().getAuth().getCurrentUser();
        if (firebaseUser != null && binding != null) {
            // The opponent branch runs only for a non-empty id that differs from the signed-in
            // uid. With the default empty opponentId, or an id equal to the user's own uid, the
            // own-stats path runs instead.
            if (opponentId != null && !opponentId.isEmpty()
                    && !Objects.equals(opponentId, firebaseUser.getUid())) {
                // The sign-in actions are hidden when viewing someone else's stats.
                binding.loginPlayGames.setVisibility(View.GONE);
                binding.loginGoogle.setVisibility(View.GONE);

                Log.d(TAG, "onViewCreated: opponent stats if");
                OpponentStats opponentStats = PreferenceStore.getInstance().getOpponentStats();
                // A cache hit, where the stored uid equals opponentId, shows the stored stats
                // without a network request. Any other uid triggers a fetch that replaces the
                // single cached entry.
                if (Objects.equals(opponentId, opponentStats.getuId())) {
                    Log.d(TAG, "onViewCreated: old data found");
                    showFirestoreStats(opponentStats.getStats());
                } else {
                    ChessActivity.getInstance().getServerHelper().getUserStatsFirestore(opponentId, new DocumentCallback() {
                        @Override
                        public void onDocument(DocumentSnapshot documentSnapshot) {
                            Log.d(TAG, "onDocumentSnapshotReceived: data received");
                            // toObject returns null for a missing document; showFirestoreStats
                            // then shows nothing. The callback may arrive after the view is
                            // destroyed, which the context and binding checks in the show methods
                            // guard against.
                            UserStatsFirestore userStatsFirestore = documentSnapshot.toObject(UserStatsFirestore.class);
                            showFirestoreStats(userStatsFirestore);
                            opponentStats.setStats(userStatsFirestore);
                            opponentStats.setuId(opponentId);
                            PreferenceStore.getInstance().setOpponentStats(opponentStats);
                        }
                    });

                }
            } else {
                Log.d(TAG, "onViewCreated: else");
                // loadProfilePicture only acts when no picture URL was given, so an explicit URL
                // set through setPictureUrl is kept.
                loadProfilePicture();
                observeUserStats();
            }
        } else {
            Log.d(TAG, "onViewCreated: else else");
            loadProfilePicture();
            observeUserStats();
        }
    }

    /**
     * The empty default means own stats are shown unless setOpponentId supplies a different uid.
     */
    private String opponentId = "";

    private void observeUserStats() {
        if (ChessActivity.getInstance() != null) {
            // Observing with the view lifecycle owner stops updates at onDestroyView.
            // getViewLifecycleOwner is only valid once the view exists, so this must run from
            // onViewCreated or later.
            ChessActivity.getInstance().getServerHelper().getStatsLiveData().observe(getViewLifecycleOwner(),
                    this::showFirestoreStats);
        }
    }

    private void onCloseButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::onCloseClick);
    }

    /**
     * Dismissing triggers onDismiss, which reports confirmed to the dismiss listener.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    private static void onPrimaryActionSent(LoginInfo loginInfo) {
    }

    private static void onSecondaryActionSent(LoginInfo loginInfo) {
    }

    private void onSecondaryActionClick(View v) {
        // The dialog is dismissed right after sign-in starts, so the sign-in result arrives after
        // the dialog has closed, and onDismiss reports confirmed as false.
        ChessActivity.getInstance().startSignInFromLoginDialog(result-> onSecondaryActionSent(result));
        dismiss();
    }

    private void onPrimaryActionClick(View v) {
        // Same order as the other sign-in button: start the flow, then dismiss at once.
        ChessActivity.getInstance().signIn(result-> onPrimaryActionSent(result));
        dismiss();
    }


    private void dispatchClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Must be set before the view is created, because onViewCreated reads it once to choose
     * between opponent and own stats.
     */
    public void setOpponentId(String id) {
        opponentId = id;
    }

    public  interface ClickListener {
        void onClick(View view);
    }

    private void loadProfilePicture() {
        // Only loads the stored user's avatar when no explicit picture URL exists, so it never
        // overwrites a supplied URL.
        if (binding != null && (pictureUrl == null || pictureUrl.isEmpty())) {
            MyUserFireStore user = PreferenceStore.getInstance().getUserFirestore();
            ImageLoader.loadAvatar(
                    MyApp.getAppContext(),
                    binding.profileImageViewDialog,
                    AppHelper.getAvatar(user)
            );
        }
    }

    private void showCoins(long coins) {
        if (binding != null && getContext() != null) {
            // The number is inserted as text into the coins string resource.
            String value = getContext().getString(R.string.coins, String.valueOf(coins));
            binding.totalCoins.setText(value);
        }
    }

    private void showGems(long gems) {
        if (binding != null && getContext() != null) {
            String value = getContext().getString(R.string.gems, String.valueOf(gems));
            binding.totalGems.setText(value);
        }
    }

    private void showRating(float elo) {
        if (binding == null || getContext() == null) {
            return;
        }
        // Formatted with two decimals in the default locale; for example, an elo of 1234.5 becomes
        // "1234.50", with a comma as the separator in locales that use one.
        String value = String.format("%.2f", elo);
        binding.totalRating.setText(getString(R.string.rating, value));
    }


    private void showStats(UserStatsFirestore stats) {
        if (stats != null && binding != null) {

            binding.totalWinClassic.setText(getString(R.string.totalwin, String.valueOf(stats.getW())));
            binding.totallossClassic.setText(getString(R.string.totalLoss, String.valueOf(stats.getL())));
            binding.totalDrawClassic.setText(getString(R.string.totalDraw, String.valueOf(stats.getD())));
            // Games not counted as a win, loss or draw; for example, t = 20, w = 8, l = 7 and d =
            // 3 gives 20 − 18 = 2. If the parts exceed the total, the result is negative.
            int left = stats.getT() - (stats.getD() + stats.getL() + stats.getW());
            binding.totalLeftClassic.setText(getString(R.string.totalLeft, String.valueOf(left)));

            binding.totalWinMin5.setText(getString(R.string.totalwin, String.valueOf(stats.getM5w())));
            binding.totallossMin5.setText(getString(R.string.totalLoss, String.valueOf(stats.getM5l())));
            binding.totalDrawMin5.setText(getString(R.string.totalDraw, String.valueOf(stats.getM5d())));
            // The same remainder rule for the five-minute mode's counters.
            int left2 = stats.getM5t() - (stats.getM5d() + stats.getM5l() + stats.getM5w());
            binding.totalLeftMin5.setText(getString(R.string.totalLeft, String.valueOf(left2)));

            binding.totalWinMin10.setText(getString(R.string.totalwin, String.valueOf(stats.getM10w())));
            binding.totallossMin10.setText(getString(R.string.totalLoss, String.valueOf(stats.getM10l())));
            binding.totalDrawMin10.setText(getString(R.string.totalDraw, String.valueOf(stats.getM10d())));
            // The same remainder rule for the ten-minute mode's counters.
            int left3 = stats.getM10t() - (stats.getM10d() + stats.getM10l() + stats.getM10w());
            binding.totalLeftMin10.setText(getString(R.string.totalLeft, String.valueOf(left3)));

            binding.totalWinTour.setText(getString(R.string.totalwin, String.valueOf(stats.getTw())));
            // Tournament stats show only wins and the total, with no loss, draw or remainder rows.
            binding.totalTour.setText(getString(R.string.total_tour, String.valueOf(stats.getTt())));

        }
    }

    private void showFirestoreStats(UserStatsFirestore stats) {
        // Null stats or a detached fragment show nothing. The methods called below each check the
        // binding as well, so a destroyed view is also skipped.
        if (stats == null || getContext() == null) {
            return;
        }


        showCoins(stats.getTc());
        showGems(stats.getTg());

        showRating(stats.getEr());
        showStats(stats);


    }

}
