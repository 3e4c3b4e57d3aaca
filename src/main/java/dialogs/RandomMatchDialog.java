/*
 * Lets the player pick a random-match mode (no timer, 5 minutes or 10 minutes) and start it. A
 * timed mode needs a high enough rating or enough gems: 299.0 rating or 10 gems for 5 minutes,
 * 199.0 or 8 for 10 minutes. Start builds a Bundle of Boolean flags, hands it to
 * RandomMatchListener.onStart and dismisses. When the checks fail, it shows an InfoDialog with the
 * gem count whose callback cancels the selection. A spinner separately enables or greys out the
 * start button by rating, and most taps first play a BounceAnimator reveal and then act.
 */
package dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvolio.king.R;

import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.PreferenceStore;

import app.databinding.RandomMatchDialogBinding;

import model.l.UserStatsFirestore;

public class RandomMatchDialog extends DialogFragment {

    public interface RandomMatchListener {
        void onStart(Bundle bundle);

        void onCancel();
    }

    /**
     * May be null; onStartGameClicked and cancelSelection check it before calling.
     */
    private RandomMatchListener listener;

    RandomMatchDialogBinding binding;
    /**
     * Set only when a timed radio is checked and not reset when no-timer is chosen; requiredGems
     * becomes the coin count the InfoDialog asks for.
     */
    private float selectedRating = 0.0f;
    private int requiredGems = 0;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RandomMatchDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.dismissBtn.setOnClickListener(this::onCancelClick);

        // getActivity() must be non-null when the view is created.
        String[] timerItems = getActivity().getResources().getStringArray(R.array.randomGameTimer);
        ArrayAdapter<String> timerAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_text, timerItems);
        timerAdapter.setDropDownViewResource(R.layout.simple_spinner_drop_down);

        binding.spinner.setAdapter(timerAdapter);
        binding.spinner.setOnItemSelectedListener(itemSelectListener);
        // Index 2 is the position itemSelectListener treats as having no rating requirement.
        binding.spinner.setSelection(2);

        binding.onStart.setOnClickListener(this::onStartClick);

        binding.min5Radio.setOnCheckedChangeListener(checkListener);
        binding.noTimerRadio.setOnCheckedChangeListener(checkListener);
        binding.min10Radio.setOnCheckedChangeListener(checkListener);

        //// set default to no timer //////////////
        binding.noTimerRadio.setChecked(true);

        // The text labels next to the radios check them after the reveal animation, which again
        // goes through checkListener.
        binding.min5Text.setOnClickListener(this::onFiveMinRadioClick);
        binding.min10Text.setOnClickListener(this::onTenMinRadioClick);
        binding.classicText.setOnClickListener(this::onNoTimerClick);

        binding.min5info.setOnClickListener(this::onFiveMinInfoClick);
        binding.min10info.setOnClickListener(this::onTenMinInfoClick);
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        onRadioChecked(buttonView, isChecked);
    }

    /**
     * The three radios work as one group by hand: checking one unchecks the other two. Those
     * setChecked(false) calls come back here with isChecked false and match no branch, so they end
     * there.
     */
    private void onRadioChecked(CompoundButton button, boolean isChecked) {
        try {
            if (button.getId() == binding.noTimerRadio.getId() && isChecked) {
                binding.min5Radio.setChecked(false);
                binding.min10Radio.setChecked(false);
            } else if (button.getId() == binding.min5Radio.getId() && isChecked) {
                selectedRating = 299.0f;
                requiredGems = 10;
                binding.noTimerRadio.setChecked(false);
                binding.min10Radio.setChecked(false);
            } else if (button.getId() == binding.min10Radio.getId() && isChecked) {
                selectedRating = 199.0f;
                requiredGems = 8;
                binding.noTimerRadio.setChecked(false);
                binding.min5Radio.setChecked(false);
            }

        } catch (Exception e) {
            String message = "RandomMatchDialog.onCheckChange:" + e.getMessage();
            ErrorReporter.getInstance().logError("RandomMatchDialog", message);
        }
    }

    private void showRuleInfo(View view) {
        try {
            if (view == null || !isVisible() || getContext() == null || getActivity() == null)
                return;
            float rating = PreferenceStore.getInstance().getUserStatsFirestore().getEr();
            String rating1 = String.format("%.2f", rating);
            String alertMessage = "";

            // The same template is filled with minutes, the threshold twice and the coins twice;
            // for 5 minutes that is 5, "299.00", 10, "299.00", 10.
            if (view.getId() == binding.min5info.getId()) {
                int coins = 10;
                rating = 299.0f;
                String rating2 = String.format("%.2f", rating);
                alertMessage = getString(R.string.timer_game_rule, 5, rating2, coins, rating2, coins);

            } else if (view.getId() == binding.min10info.getId()) {
                int coins = 8;
                rating = 199.0f;
                String rating2 = String.format("%.2f", rating);
                alertMessage = getString(R.string.timer_game_rule, 10, rating2, coins, rating2, coins);

            }

            // Views other than the two info buttons leave the message empty, so no dialog appears.
            if (!alertMessage.isEmpty()) {
                InfoDialog infoDialog = new InfoDialog(getContext());
                infoDialog.setMessage(alertMessage);
                infoDialog.show();
            }


        } catch (Exception e) {
            String message = "RandomMatchDialog.onInfoButtonClick::" + e.getMessage();
            ErrorReporter.getInstance().logError("RandomMatchDialog", message);
        }
    }

    /**
     * Checks rating first, then gems. Example: rating 250 against 299 fails, but 12 gems against
     * 10 passes and gives IS_GEMS. With neither condition met it returns null.
     */
    private Bundle buildGameBundle(float necessaryRating, int requiredGems) {
        UserStatsFirestore userStatsFirestore = PreferenceStore.getInstance().getUserStatsFirestore();
        Bundle bundle = new Bundle();
        if (userStatsFirestore.getEr() >= necessaryRating) {
            bundle.putBoolean("IS_RATING", true);
            return bundle;
        } else {
            if (userStatsFirestore.getTg() >= requiredGems) {
                bundle.putBoolean("IS_GEMS", true);
                return bundle;
            }
        }
        return null;
    }

    private void onStartGameClicked() {
        Bundle bundle = null;

        try {
            UserStatsFirestore userStatsFirestore = PreferenceStore.getInstance().getUserStatsFirestore();
            String rating = String.format("%.2f", userStatsFirestore.getEr());

            String alertMessage = "";

            // Only a failed timed check fills alertMessage; with no radio checked, bundle stays
            // null and the empty message makes the method return silently.
            if (binding.min5Radio.isChecked()) {
                bundle = buildGameBundle(299.0f, 10);
                if (bundle != null) {
                    bundle.putBoolean("IS_MIN5", true);
                } else {
                    alertMessage = getString(R.string.game_selection_failed, rating, String.format("%.2f", 299.0f), 10);
                }

            } else if (binding.min10Radio.isChecked()) {
                bundle = buildGameBundle(199.0f, 8);
                if (bundle != null) {
                    bundle.putBoolean("IS_MIN10", true);
                } else {
                    alertMessage = getString(R.string.game_selection_failed, rating, String.format("%.2f", 199.0f), 8);
                }

            } else if (binding.noTimerRadio.isChecked()) {
                bundle = new Bundle();
                bundle.putBoolean("IS_NO_TIMER", true);
            }

            if (bundle != null) {
                if (listener != null) {
                    listener.onStart(bundle);
                }
                dismissAllowingStateLoss();
            } else {
                if (alertMessage.isEmpty()
                        || getContext() == null
                        || getActivity() == null
                        || !isVisible()) return;
                // The gem total is cut to an int, so 9.7 gems is shown as 9.
                alertMessage += "\n" + getString(R.string.you_have_only_n_gems, (int) userStatsFirestore.getTg());
                InfoDialog infoDialog = new InfoDialog(getContext());
                infoDialog.setMessage(alertMessage);
                infoDialog.setShowAdButton(true);
                // requiredGems is the field from the last timed radio checked, not the local value
                // used in the checks above.
                infoDialog.setRequiredCoins(requiredGems);
                infoDialog.setListener(this::cancelSelection);
                infoDialog.show();
            }

        } catch (Exception e) {
            String message = "onStartGameButtonClick:" + e.getMessage();
            ErrorReporter.getInstance().logError("RandomMatchDialog", message);
        }
    }

    /**
     * Without a listener, nothing happens and the dialog stays open.
     */
    private void cancelSelection() {
        if (listener != null) {
            listener.onCancel();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Disabling sets it unclickable and dark grey and writes the requirement into min5info
     * whatever mode was picked. The gems figure is 10 when required is above 199 and 8 otherwise,
     * so 299 gives 10.
     */
    private void updateStartButton(boolean active, float required, float rating) {
        try {
            binding.onStart.setClickable(active);
            binding.onStart.setTextColor(active ? Color.WHITE : Color.DKGRAY);
            if (!active) {
                String requiredText = String.format("%.2f", required);
                String selectedText = String.format("%.2f", rating);
                binding.min5info.setText(getString(R.string.game_selection_failed, selectedText, requiredText, required > 199.0f ? 10 : 8));
                binding.min5info.setVisibility(View.VISIBLE);
            } else {
                binding.min5info.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            String message = "RandomMatchDialog.updateStartButton:" + e.getMessage();
            ErrorReporter.getInstance().logError("RandomMatchDialog", message);
        }
    }

    /**
     * Position 2 always enables start, position 1 needs a rating above 199 and position 0 above
     * 299; the comparisons are strict, so a rating of exactly 199.0 at position 1 disables it. Any
     * failure falls back to position 2 with start enabled.
     */
    private final AdapterView.OnItemSelectedListener itemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            try {
                UserStatsFirestore userStatsFirestore = PreferenceStore.getInstance().getUserStatsFirestore();
                float userRating = userStatsFirestore.getEr();
                if (position == 2) {
                    updateStartButton(true, 0.0f, userRating);
                } else if (position == 1) {
                    if (userStatsFirestore.getEr() > 199.0f) {
                        updateStartButton(true, 199.0f, userRating);
                    } else {
                        updateStartButton(false, 199.0f, userRating);
                    }
                } else if (position == 0) {
                    if (userStatsFirestore.getEr() > 299.0f) {
                        updateStartButton(true, 299.0f, userRating);
                    } else {
                        updateStartButton(false, 299.0f, userRating);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().logError("RandomMatchDialog", "onItemSelected.onItemSelected::" + e.getMessage());
                if (binding != null) {
                    binding.spinner.setSelection(2);
                    updateStartButton(true, 0.0f, 0.0f);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };


    /**
     * Created with the instance, so it exists before onViewCreated attaches it to the radios.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener = this::onCheckChanged;

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    public void setListener(RandomMatchListener listener) {
        this.listener = listener;
    }

    private void onCancelClick(View view) {
        // The dialog closes only when the reveal animation calls back.
        BounceAnimator.playCircularReveal(view, this::onCloseClicked);
    }

    private void onFiveMinInfoClick(View view) {
        BounceAnimator.playCircularReveal(view, this::showRuleInfo);
    }

    private void onTenMinInfoClick(View view) {
        BounceAnimator.playCircularReveal(view, this::showRuleInfo);
    }

    private void onStartConfirmed(View view) {
        onStartGameClicked();
    }

    private void onStartClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onStartConfirmed);
    }

    /**
     * The radio is checked through checkListener, so the same group logic and the rating and gem
     * fields apply as for a direct tap.
     */
    private void checkFiveMin(View view) {
        binding.min5Radio.setChecked(true);
    }

    private void onFiveMinRadioClick(View view) {
        BounceAnimator.playCircularReveal(view, this::checkFiveMin);
    }

    private void checkTenMin(View view) {
        binding.min10Radio.setChecked(true);
    }

    private void onTenMinRadioClick(View view) {
        BounceAnimator.playCircularReveal(view, this::checkTenMin);
    }

    private void checkNoTimer(View view) {
        binding.noTimerRadio.setChecked(true);
    }

    private void onNoTimerClick(View view) {
        BounceAnimator.playCircularReveal(view, this::checkNoTimer);
    }
}
