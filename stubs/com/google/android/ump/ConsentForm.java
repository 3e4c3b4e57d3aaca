// Stand-in for Google User Messaging Platform (UMP) ConsentForm: holds the dismissal listener of the consent and privacy options forms.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
