/*
 * Groups the app's Firebase, ad and device helpers as static methods. Token code writes the
 * messaging token to Firestore under token/<uid> and caches it in PreferenceStore. Token reads
 * return the cache for the signed-in user and otherwise fetch the document. Notifications go
 * through the "sendNotificationToFcm" callable on ServerLogInHelper.instance. The three ad methods
 * share static flags that record whether an ad is on screen, and they open and close
 * ChessActivity's progress dialog from listener events. The rest are formatting, JSON, locale and
 * random-value helpers that keep no state.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import ads.AdListener2;
import ads.InterstitialAdsHelper;
import ads.RewardedAdManager;

import app.chess.ui.ChessActivity;

import callbacks.ResultCallback;
import callbacks.ResultCallback2;

import com.dorvolio.king.MyApp;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.HttpsCallableResult;

import consent.Country;

import dialogs.MessageDialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import model.o.MyUserFireStore;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class AppHelper {
    /**
     * Pool for randomFirstName, which picks any of its twenty entries with equal probability.
     */
    public static final String[] FIRST_NAMES = {
            "Aarav", "Ananya", "Devansh", "Priya", "Aishwarya",
            "Kabir", "Riya", "Rohit", "Neha", "Karthik",
            "Alexander", "Olivia", "Michael", "Emma", "William",
            "Sophia", "James", "Isabella", "Daniel", "Charlotte"
    };

    public static int sessionCounter = 1;
    public static int adLoadCount = 1;

    public static int errorCount;

    /**
     * One show-state flag per ad kind. Each holds the boolean returned by the manager's show call,
     * and onAdLoaded reads it to tell whether a show is still pending. The flags are static, so a
     * later call sees the value an earlier one left.
     */
    private static boolean videoAdShowing;
    private static boolean puzzleAdShowing ;

    private static boolean interstitialShowing ;

    /**
     * Caches the token only after Firestore confirms the write. A failed write leaves the old
     * cached value, so the next saveTokenToServer call with the same token tries again instead of
     * being skipped.
     */
    private static void handleTokenSaved(String token,@NonNull Task<Void> task ){
        if (task.isSuccessful()) {
            Log.d("Util", "success: saveTokenToFirestoreServer");
            PreferenceStore.getInstance().setFirebaseTokenForFcm(token);
        } else {
            Log.d("Util", "unsuccess: saveTokenToFirestoreServer");
        }
    };

    /**
     * Reads the Boolean "success" entry from the returned map and calls back with "success" only
     * when it is true. The progress dialog opened by sendNotification is dismissed in either case.
     */
    private static void onNotificationSent(ResultCallback<String> callback,@NonNull HttpsCallableResult result){
        Log.d("Util", "sendNotificationUsingFun.success: " + result.getData());

        boolean success =(boolean) ((Map<?, ?>) result.getData()).get("success");

        if (callback != null && success) {
            String message ="success";
            callback.onResult(message);
        }
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }
    }

    /**
     * Closes the progress dialog that sendNotification opened and logs the error; the caller's
     * callback is not invoked on this path.
     */
    private static void onNotificationError(@NonNull Exception e){
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }

        String msg = ("sendNotificationUsingFun.error: " + e.getMessage());

        ErrorReporter.getInstance().logError("Util", msg);
    }

    /**
     * Skips the write when the token matches the cached one, so repeated calls with an unchanged
     * token cost no network round trip.
     */
    private static void saveTokenToServer(
            String token,
            FirebaseUser firebaseUser,
            FirebaseFirestore firestore) {


        if (Objects.equals(token, PreferenceStore.getInstance().getFirebaseTokenForFcm())){
            Log.d("Util", "saveTokenToFirestoreServer: Already Registered");
            return;
        }

        // Without a signed-in user there is no uid to key the document by.
        if (firebaseUser == null || firestore == null) {
            return;
        }

        Map<String, Object> token_map = new HashMap<>();
        token_map.put("t", token);


        // Overwrites token/<uid> with the single field "t"; handleTokenSaved then decides from the
        // task result whether to cache the token.
        firestore.collection("token")
                .document(firebaseUser.getUid())
                .set(token_map).addOnCompleteListener(
                        task -> handleTokenSaved(token,task)
                );


    }

    /**
     * Sends a push notification by passing every Bundle entry to the "sendNotificationToFcm"
     * callable. A progress dialog is shown first, and onNotificationSent or onNotificationError
     * closes it when the call finishes. Exceptions thrown while building or starting the call are
     * logged, not propagated.
     */
    public static void sendNotification(ServerLogInHelper context,
                                        Bundle notificationData,
                                        ResultCallback<String> callback) {
        try {
            // The callable comes from the shared ServerLogInHelper instance, so nothing is sent
            // and no callback fires before that instance exists.
            if (ServerLogInHelper.instance == null) {
                Log.d("Util", "sendNotificationUsingFun: server is null");
                return;
            }

            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
            }

            // The callable takes a plain map, so each Bundle key and value is copied one to one.
            Map<String, Object> map = new HashMap<>();
            for (String key : notificationData.keySet()) {
                map.put(key, notificationData.get(key));
            }

            ServerLogInHelper.instance.getFunctions()
                    .getHttpsCallable("sendNotificationToFcm")
                    .call(map)
                    .addOnSuccessListener(result -> onNotificationSent(callback,result))
                    .addOnFailureListener(AppHelper::onNotificationError);

        } catch (Exception e) {
            String msg = ("sendNotificationUsingFun: " + e.getMessage());
            ErrorReporter.getInstance().logError("Util", msg);
        }
    }

    /**
     * Shows an interstitial over ChessActivity and reports true when it is dismissed or false when
     * it fails. When ChessActivity has no instance, nothing is shown and the callback never fires.
     */
    public static void showInterstitial(ResultCallback<Boolean> callback) {
        Log.d("Util","showInterstitial: ");

        // Reset on each call so the flag reflects only this request; the show call's return value
        // then sets it.
        interstitialShowing = false;
        if (ChessActivity.getInstance() != null) {
            interstitialShowing = InterstitialAdsHelper.getInstance().showInterstitialWithListener(
                    ChessActivity.getInstance(),
                    new AdListener2(){
                        @Override
                        public void onAdDismissed() {
                            InterstitialAdsHelper.getInstance().clearListener();
                            if (callback!=null)
                                callback.onResult(true);
                        }

                        @Override
                        public void onAdFailed() {
                            ChessActivity.getInstance().dismissProgressDialog();
                            InterstitialAdsHelper.getInstance().clearListener();
                            if (callback!=null)
                                callback.onResult(false);
                        }
                        @Override
                        public void onAdLoaded() {
                            // When the first show attempt returned false, the ad is shown here
                            // once it finishes loading. The flag stops a second show if load
                            // events repeat.
                            if (!interstitialShowing){
                                interstitialShowing = InterstitialAdsHelper.getInstance().showInterstitialWithListener(
                                        ChessActivity.getInstance(),this);
                            }

                        }

                        @Override
                        public void onAdShown() {
                            ChessActivity.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
                        }
                    });
        }
    }

    /**
     * Shows the puzzle rewarded ad. It reports true when the reward is earned, and false when the
     * ad fails or is closed without a reward.
     */
    public static void showPuzzleRewardedAd(ResultCallback<Boolean> callback) {
        Log.d("Util","showPuzzleRewardedAd: ");
        // Prevents stacking a second puzzle ad; the flag is cleared in onAdFailed,
        // onRewardEarned and onAdDismissed.
        if (puzzleAdShowing) {
            Log.d("Util","showPuzzleRewardedAd: already showing...");
            return;
        }

        puzzleAdShowing = RewardedAdManager.getInstance().showPuzzleRewardedAd(
                ChessActivity.getInstance(),
                new AdListener2() {
                    @Override
                    public void onAdFailed() {
                        ChessActivity.getInstance().dismissProgressDialog();
                        if (callback!=null)
                            callback.onResult(false);
                        puzzleAdShowing = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        if (!puzzleAdShowing){
                            puzzleAdShowing = RewardedAdManager.getInstance().showPuzzleRewardedAd(
                                    ChessActivity.getInstance(),this
                            );
                        }

                    }

                    @Override
                    public void onRewardEarned() {
                        if (callback!=null) callback.onResult(true);
                        puzzleAdShowing = false;
                    }

                    @Override
                    public void onAdDismissed() {
                        // onRewardEarned clears the flag first, so a dismissal after a reward
                        // finds it false and sends no second result. Only a dismissal without a
                        // reward reports false.
                        if (puzzleAdShowing) {
                            puzzleAdShowing = false;
                            if (callback!=null) callback.onResult(false);
                        }
                    }

                    @Override
                    public void onAdShown() {
                        ChessActivity.getInstance().dismissProgressDialog();
                    }

                    @Override
                    public void onAdLoading() {
                        ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
                    }

                    @Override
                    public void onAdOpened() {
                        ChessActivity.getInstance().dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * Shows a general rewarded video over ChessActivity; true is reported when the reward is
     * earned and false on dismissal.
     */
    public static void showRewardedVideo(ResultCallback<Boolean> callback) {
        if (ChessActivity.getInstance() != null) {

            videoAdShowing = RewardedAdManager.getInstance().showRewardedAd(
                    ChessActivity.getInstance(),
                    new AdListener2() {
                        @Override
                        public void onAdDismissed() {
                            RewardedAdManager.getInstance().clearCallback();
                            if (callback != null) callback.onResult(false);
                            videoAdShowing = false;
                        }


                        @Override
                        public void onAdFailed() {
                            Log.d("Util", "onVideoAdFailedToLoadorShow: ");
                            // The unavailable-videos message appears only when no video is marked
                            // as showing, for example when the first show attempt returned false
                            // and loading then failed.
                            if (!videoAdShowing) {
                                ChessActivity.getInstance().dismissProgressDialog();
                                RewardedAdManager.getInstance().clearCallback();

                                Activity activity = ChessActivity.getInstance();

                                // Building a dialog on a finishing or destroyed activity would
                                // throw, so the message is skipped in that case.
                                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                                    MessageDialogHelper msgDialog = new MessageDialogHelper(ChessActivity.getInstance());
                                    msgDialog.setMessage("Rewarded videos are not available, please try later!");
                                    msgDialog.show2();
                                }
                            }
                            videoAdShowing = false;
                        }

                        @Override
                        public void onAdLoaded() {
                            // Same deferred show as the other ad methods: a load that completes
                            // after a failed first attempt triggers one show.
                            if (!videoAdShowing){
                                videoAdShowing = RewardedAdManager.getInstance().showRewardedAd(
                                        ChessActivity.getInstance(),this
                                );
                            }
                        }

                        @Override
                        public void onRewardEarned() {
                            ChessActivity.getInstance().dismissProgressDialog();
                            RewardedAdManager.getInstance().clearCallback();
                            if (callback != null) callback.onResult(true);
                            videoAdShowing = false;
                        }

                        @Override
                        public void onAdShown() {
                            ChessActivity.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onAdLoading() {
                            ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
                        }

                        @Override
                        public void onAdOpened() {
                            ChessActivity.getInstance().dismissProgressDialog();
                        }
                    }
            );
        }
    }

    /**
     * Shortens counts to one decimal place plus a unit letter; values below 1000 are returned as
     * plain digits.
     */
    public static String formatCompactNumber(long number) {
        if (number < 1000) {
            return "" + number;
        }

        // Use a units array for thousands, millions, etc.
        final char[] units = "kMGTPE".toCharArray(); // Starts with 'k' for 1000
        double num = number;
        // exp is the power of 1000 the number reaches. For 1500, log(1500)/log(1000) ≈ 1.06, so
        // exp is 1 and the result is "1.5 k"; 2500000 gives exp 2 and "2.5 M".
        int exp = (int) (Math.log(num) / Math.log(1000));

        // units[exp - 1] maps exp 1 to 'k', 2 to 'M' and so on, and a space separates the value
        // from the letter.
        return String.format("%.1f %c", num / Math.pow(1000, exp), units[exp - 1]);
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel, for example 10 dp at
     * density 1.5 gives 15 px.
     */
    public static int dpToPx(Context context , int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Asks the user to allow background activity when the app is subject to battery optimizations.
     */
    public static void requestBatteryOptimizationExemption(Context context) {

        try {
            // For Android 6.0 (API 23) and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context != null) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The dialog appears only while the app is still under battery optimization;
                    // once the app is exempt, the method does nothing.
                    if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disable battery optimizations")
                                .setMessage("To receive notifications in the background, please allow background activity and set \"Battery\" to \"Unrestricted\" in the next screen.")
                                .setPositiveButton("OK", (dialog, which) -> openAppSettings(context,dialog,which))
                                .setNegativeButton("Cancel", null)
                                .show();
                    }
                }
            }
        } catch (Exception e) {
            String msg = ("exemptPowerSavingOpt: " + e.getMessage());
            ErrorReporter.getInstance().logError("Util", msg);
        }
    }
    /**
     * Opens the system app-details screen for this package, where the user can change the battery
     * setting the dialog describes.
     */
    private static void openAppSettings(Context context, DialogInterface dialog, int id) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<this app's package name>, which the details-settings
        // action needs to select the app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Parses JSON into the given class with a new Gson instance; null or empty input returns null
     * without parsing.
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        if (jsonString ==null || jsonString.isEmpty()) return null;
        Gson mapper = new Gson();

        return mapper.fromJson(jsonString,clazz);
    }

        /**
         * Builds one Country per region known to PhoneNumberUtil, pairing the region's name in the
         * default locale with its calling code; for example, region "GB" yields the code "+44".
         */
        public static List<Country> getCountryCodes() {
        List<Country> countries = new ArrayList<>();
        PhoneNumberUtil regionInfo = PhoneNumberUtil.getInstance();

        for (String isoCode : regionInfo.getSupportedRegions()) {
            String countryName = new Locale("", isoCode).getDisplayCountry();
            int countryCode = regionInfo.getCountryCodeForRegion(isoCode);
            countries.add(new Country(countryName, "+" + countryCode));
        }

        return countries;
    }

    /**
     * Returns the SIM's ISO country in upper case, so "in" becomes "IN". When the SIM reports no
     * country, the default locale's country is used instead.
     */
    public static String getSimCountry(){
        String iso = ((TelephonyManager) MyApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

        if (iso==null || iso.isEmpty()) iso = Locale.getDefault().getCountry();
        return iso.toUpperCase();
    }

    /**
     * Returns the stored profile name, or "Guest" when that name is empty.
     */
    public static String getCurrentUserName() {
        MyUserFireStore userModel = PreferenceStore.getInstance().getUserFirestore();
        return userModel.getN().isEmpty() ? "Guest" : userModel.getN();
    }

    /**
     * Returns a two-element array with the avatar at index 0 and the raw profile name at index 1.
     * Unlike getCurrentUserName, an empty name is returned as it is.
     */
    public static String[] getCurrentUserNames() {
        MyUserFireStore userModel = PreferenceStore.getInstance().getUserFirestore();
        String name = userModel.getN();
        return new String[]{getAvatar(userModel), name};
    }

    /**
     * Dismisses the progress dialog, then calls back with field "t" only when the document exists.
     * A missing document or a failed read produces no callback.
     */
    private static void onTokenFetched(ResultCallback2 callback ,@androidx.annotation.NonNull Task<DocumentSnapshot> task) {

        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }

        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();

            if (document.exists()) {
                String token = (String) document.get("t");
                if (callback !=null) callback.onResult(token);
                return;
            }

        } else {
            Log.d("Util", "getTokenFromFirestoreServer: unsuccess");
        }
    }

    /**
     * Resolves the messaging token for the given uid. For the signed-in user, the cached token is
     * returned at once without a read. Any other uid triggers a read of token/<uid> behind a
     * progress dialog, and onTokenFetched delivers the answer.
     */
    public static void getFcmTokenFromFirestore(String firebaseUser, ResultCallback2 callback) {
        try {
            if (ServerLogInHelper.instance == null) {
                return;
            }

            FirebaseUser localFirebaseUser = ServerLogInHelper.instance.getAuth().getCurrentUser();

            if (localFirebaseUser != null && Objects.equals(firebaseUser, localFirebaseUser.getUid())) {
                Log.d("Util", "getFcmTokenFromFirestore: local token provided");

                if (callback!=null) {
                    callback.onResult(PreferenceStore.getInstance().getFirebaseTokenForFcm());
                }
                return;
            }

            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
            }

            // The uid string is used directly as the document id, the same key saveTokenToServer
            // writes under.
            ServerLogInHelper.instance.getFirestore().collection("token")
                    .document(firebaseUser)
                    .get().addOnCompleteListener(task -> onTokenFetched(callback,task));

        } catch (Exception e) {
            String msg = "getFcmTokenFromFirestore: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("Util", msg);
        }
    }

    /**
     * Public entry point for storing the token; all checks and the write happen in
     * saveTokenToServer.
     */
    public static void saveToken(
            String token,
            FirebaseUser firebaseUser,
            FirebaseFirestore firestore) {

        saveTokenToServer(token,firebaseUser,firestore);
    }

    public static <T> String toJson(T obj) {
        Gson mapper = new Gson();
        return mapper.toJson(obj);
    }

    /**
     * Uses the value from getFi when it is non-null and non-empty, and falls back to getP
     * otherwise.
     */
    public static String getAvatar(MyUserFireStore user) {
        return user.getFi()!=null && !user.getFi().isEmpty() ? user.getFi() : user.getP();
    }

    public static String randomFirstName() {
        Random random = new Random();
        return FIRST_NAMES[random.nextInt(FIRST_NAMES.length)];
    }

    /**
     * Returns eight digits: four random digits followed by the last four digits of the current
     * time in milliseconds.
     */
    public static String generateRandomCode() {

        // Step 1: Generate a random 4-digit number
        StringBuilder randomDigits = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 4; i++) {
            randomDigits.append(random.nextInt(10)); // Generates a random digit (0-9)
        }

        // Step 2: Get the current time in milliseconds
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

        // Step 3: Extract 4 digits from the milliseconds (using modulo 10000 to get the last 4 digits)
        long uniqueTimestamp = currentTimeMillis % 10000; // Extracts last 4 digits
        // %04d keeps leading zeros, so a remainder of 42 becomes "0042"; with random digits 0731
        // the code is "07310042".
        randomDigits.append(String.format(java.util.Locale.ENGLISH,"%04d",uniqueTimestamp));

        // Return the concatenated result
        return randomDigits.toString().trim();
    }

    /**
     * Formats a duration as minutes and seconds within the hour, dropping whole hours. For 3725000
     * ms, there are 62 total minutes, minus 60 for the hour, giving 2. There are 3725 total
     * seconds, minus 3720, giving 5. The result is "02:05".
     */
    public static String formatDuration(long durationMillis) {
        @SuppressLint("DefaultLocale") String timerText = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(durationMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)), // minutes part
                TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis))); // seconds part
        return timerText;
    }

    /**
     * A null array gives false, and Objects.equals lets a null g match a null entry.
     */
    public static boolean containsString(String[] categories, String g) {
        if (categories !=null) {
            for (String n : categories) {
                if (Objects.equals(n,g)) {
                    return true;
                }
            }
        }
        return false;
    }
}
