/*
 * Runs phone-number verification in two stages inside a non-cancelable DialogFragment: the user
 * enters a number and sends a code, then types the code and verifies it. Both requests go through
 * ChessActivity's server helper, and the AuthCallback built in onSendCodeClicked updates the view
 * as results arrive. codeSent gates the second stage, and phoneNumber is kept so the success
 * handler can mark that number verified. binding is nulled when the view is destroyed or closed,
 * so every callback checks it before touching the UI.
 */
package dialogs;

import callbacks.AuthCallback;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chess.ui.ChessActivity;

import app.databinding.EnterPhoneNumberDialogBinding;

import com.dorvolio.king.R;

import java.util.List;
import java.util.Locale;

import app.core.BounceAnimator;
import app.core.AppHelper;

import consent.Country;

import com.google.firebase.FirebaseException;

public class PhoneNumberDialog extends DialogFragment  {

    EnterPhoneNumberDialogBinding binding;
    boolean codeSent = false;
    String phoneNumber;

    /**
     * Filled only by the spinner's selection listener, from Country.getCode.
     */
    private String countryCode;
    private void closeDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
        FragmentManager fm = ChessActivity.getInstance().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("PhoneNumberDialog");
        if (prev != null) {
            ft.remove(prev);
        }
    }

    private void setupViews() {

        BounceAnimator.setRevealOnClick(binding.cancel,this::onCloseClicked);

        // INVISIBLE keeps their space, so the layout does not jump when the verify button and
        // error text appear later.
        binding.verifyCode.setVisibility(View.INVISIBLE);
        binding.errorText.setVisibility(View.INVISIBLE);

        setupCountrySpinner();

        BounceAnimator.setRevealOnClick(binding.sendCodeButton,this::onSendCodeClicked);
        BounceAnimator.setRevealOnClick(binding.verifyCode,this::onVerifyClicked);
    }

    private void onCloseClicked(View v){
        closeDialog();
        // Nulling binding right after closing makes late AuthCallback results skip all UI work.
        binding = null;
    }

    private void onSendCodeClicked(View v){
        phoneNumber = binding.editText.getText().toString();

        if(phoneNumber.isEmpty()){
            showError("Please provide phone number!");
            return;
        }

        // A number without a leading + gets the selected country code prepended; for example code
        // "+49" and input "1512345" give "+491512345".
        if(!phoneNumber.startsWith("+")){
            phoneNumber = countryCode+phoneNumber;
        }

        // The progress bar shown here is hidden again only by the AuthCallback handlers below.
        if(binding != null) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }

        ChessActivity.getInstance().getServerHelper().sendVerificationCode(phoneNumber, ChessActivity.getInstance(), new AuthCallback() {

            // onError and onAuthError react the same way: stop the progress bar and show the
            // exception message when there is one.
            @Override
            public void onError(Exception e) {
                if(binding != null){
                    binding.progressBar.setVisibility(View.GONE);
                }
                if(binding != null && e != null){
                    showError("Error:"+e.getMessage());
                }
            }

            @Override
            public void onAuthError(FirebaseException e) {
                if(binding != null){
                    binding.progressBar.setVisibility(View.GONE);
                }
                if(binding != null && e != null){
                    showError("Error:"+e.getMessage());
                }
            }

            @Override
            public void onCodeSent() {
               // Set before the binding check, so the verify stage is unlocked even if the view is
               // gone when the code arrives.
               codeSent = true;

               // Switches the same edit text from phone entry to code entry and hides the country
               // spinner, which no longer applies.
               if(binding != null) {
                    binding.editText.setText("");
                    binding.editText.setHint("enter code");
                    binding.sendCodeButton.setVisibility(View.INVISIBLE);
                    binding.verifyCode.setVisibility(View.VISIBLE);
                   binding.enterPhoneSuggestion.setText(R.string.enter_code_sent_your_mobile);
                    binding.countryCode.setVisibility(View.GONE);
               }

               if(binding != null) {
                   binding.progressBar.setVisibility(View.GONE);
               }
            }

            @Override
            public void onVerified() {

                if(binding != null) {
                    ChessActivity.getInstance().getServerHelper().markPhoneVerified(phoneNumber);
                    binding.editText.setVisibility(View.GONE);
                    binding.errorText.setVisibility(View.INVISIBLE);
                    binding.verifyCode.setVisibility(View.INVISIBLE);
                    binding.sendCodeButton.setVisibility(View.INVISIBLE);
                    binding.purchaseCompleted.setVisibility(View.INVISIBLE);
                    binding.enterPhoneSuggestion.setVisibility(View.INVISIBLE);
                    binding.verificationSuccess.setVisibility(View.VISIBLE);
                }
                if(binding != null) {
                    binding.progressBar.setVisibility(View.GONE);
                }
            }

        });
    }

    private void onVerifyClicked(View v){

        // Rejects verification until onCodeSent has fired; the code is read from the same edit
        // text that held the phone number.
        if(!codeSent){
            showError("Verification code have not sent yet!");
            return;
        }

        if(binding != null) {
            String code = binding.editText.getText().toString();
            ChessActivity.getInstance().getServerHelper().verifyCode(code);
            // Only the AuthCallback handlers in onSendCodeClicked turn this progress bar off
            // again.
            binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showError(String error){
        if(binding != null) {
            binding.errorText.setVisibility(View.VISIBLE);
            binding.errorText.setText(error);
        }
    }

    private void setupCountrySpinner() {
        List<Country> countries  = AppHelper.getCountryCodes();
        // The anonymous subclass adds nothing; each Country is shown through its toString in
        // simple_spinner_text.
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(getContext(),
                R.layout.simple_spinner_text,countries) {
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.countryCode.setAdapter(adapter);
        binding.countryCode.setOnItemSelectedListener(countrySelectedListener);

        // Preselect the country matching the SIM card
        String simCountry = AppHelper.getSimCountry();
        // Compares each country name case-insensitively with the SIM country's display name in the
        // device's default language; the first match is selected, and with no match the spinner
        // keeps its first item.
        for(int i=0;i<countries.size();i++){
            Country country = countries.get(i);
            if(country.getName().equalsIgnoreCase(new Locale("",simCountry).getDisplayCountry())){
                binding.countryCode.setSelection(i);
                break;
            }
        }
    }

    /**
     * Keeps countryCode in step with the spinner; an empty selection leaves the previous code in
     * place.
     */
    private final AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country country = (Country) parent.getItemAtPosition(position);
                countryCode = country.getCode();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0);
        dialog.getWindow().setDimAmount(0.7f);
        // Not cancelable, so back presses and outside taps are ignored and the cancel button is
        // the only way to close.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EnterPhoneNumberDialogBinding.inflate(inflater,container,false);
        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view goes away, not only after the cancel button, so pending callbacks
        // see a null binding.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews needs the binding created in onCreateView, which runs before this.
        setupViews();
    }
}
