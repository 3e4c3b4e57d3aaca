/*
 * Drives Google's User Messaging Platform consent flow and decides whether ads may be requested.
 * The country of the default locale, read once when the single instance is built, is matched
 * against a fixed list, and outside that list ads are always allowed. requestConsent first updates
 * the consent info and then loads and shows the form if one is required. An error in either step
 * sets loadFailed, which canRequestAds treats as permission, and the caller's callback gets that
 * error or null.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.core.ErrorReporter;

public class ConsentManager {

  private static ConsentManager instance;
  private final ConsentInformation consentInfo;
  private static final List<String> euCountryCodes = Arrays.asList(
          "AT","BE","BG","CY","CZ","DE","DK","EE","ES","FI","FR","GR","HR","HU","IE","IT","LT","LU","LV","MT","NL","PL","PT","RO","SE","SI","SK","IS","LI","NO"
  );
  private boolean consentRequested;
  private boolean loadFailed;
  /**
   * Read once in the constructor, so a later locale change is not seen.
   */
  private String localCountry = null;

  private ConsentManager(Context context) {
    consentInfo = UserMessagingPlatform.getConsentInformation(context);
    localCountry = Locale.getDefault().getCountry();
    Log.d("GMAdsConsentManager", "GMAdsConsentManager: local country:" + localCountry);
  }

  public static ConsentManager getInstance(Context context) {
    if (instance == null) {
      instance = new ConsentManager(context);
    }
    return instance;
  }

  // Ads are allowed outside the listed countries, or once loading the consent info failed.
  public boolean canRequestAds() {
    try {
      // Example: with country "DE", no consent and no failed load this returns false; with "US" it
      // returns true whatever the consent state, and an exception also yields true.
      boolean canRequest = consentInfo.canRequestAds() || loadFailed;
      return isInEea() ? canRequest : true;
    } catch (Exception exp) {
      String err = "canRequestAds:" + exp.getMessage();
      ErrorReporter.getInstance().logError("GMAdsConsentManager", err);
    }
    return true;
  }

  public void requestConsent(final Activity activity, final ConsentFormCallback callback) {
    // Cleared at the start of each request so an earlier failure stops allowing ads; only an error
    // in this attempt sets it again.
    loadFailed = false;

    ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
            .setDebugGeography(1)
            .build();

    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
        .setConsentDebugSettings(debugSettings)
        .build();

    consentRequested = true;
    // On success the flow moves on to the form; on failure the callback is told directly, so each
    // request reaches the callback through one of the two handlers.
    consentInfo.requestConsentInfoUpdate(
        activity,
        params,
        () -> loadAndShowForm(activity, callback),
        formError -> handleInfoUpdateResult(callback, formError)
    );
  }

  private void loadAndShowForm(Activity activity, ConsentFormCallback callback) {
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> handleFormResult(callback, formError));
  }

  private void handleInfoUpdateResult(ConsentFormCallback callback, FormError formError) {
    if (formError != null) {
      loadFailed = true;
      Log.d("GMAdsConsentManager", String.format("form error->%s: %s",
              formError.getErrorCode(), formError.getMessage()));
    }
    // Called with null when the update succeeded without error.
    callback.onConsentResult(formError);
  }

  private void handleFormResult(ConsentFormCallback callback, FormError formError) {
    if (formError != null) {
      loadFailed = true;
      Log.d("GMAdsConsentManager", String.format("loadAndShowConsentFormIfRequired Error-> %s: %s",
              formError.getErrorCode(), formError.getMessage()));
    }
    callback.onConsentResult(formError);
  }

  public boolean isInEea() {
    // The match is exact, and any locale country not in the list counts as outside.
    return euCountryCodes.contains(localCountry);
  }

  public boolean isPrivacyOptionsRequired() {
    // Reflects the status from the most recent consent info update.
    return consentInfo.getPrivacyOptionsRequirementStatus()
            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }

  public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
    UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
  }

  public void reset() {
  }

  /**
   * Receives the error from the info update or the form step, or null when that step succeeded.
   */
  public interface ConsentFormCallback {
    void onConsentResult(FormError formError);
  }
}
