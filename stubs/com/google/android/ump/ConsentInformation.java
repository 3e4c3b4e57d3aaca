// Stand-in for Google User Messaging Platform (UMP) ConsentInformation: the info update succeeds (posted on the main looper) and decides by where the device is, as the app's ConsentManager.isInEea tells it: in the EEA, consent is required until the consent form has been answered once, and the privacy options form is required; elsewhere neither is. Ads may be requested once consent is not required or given; privacy options are unknown before the update.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentManager;

public class ConsentInformation {
    private boolean updated;
    private boolean inEea;
    private boolean consentGiven;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            inEea = ConsentManager.getInstance(activity).isInEea();
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return updated && (!inEea || consentGiven);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** The consent form is due: the device is in the EEA and the form has not been answered yet. */
    boolean isConsentFormRequired() {
        return updated && inEea && !consentGiven;
    }

    void consentFormAnswered() {
        consentGiven = true;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
