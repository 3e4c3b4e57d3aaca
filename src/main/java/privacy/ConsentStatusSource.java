/*
 * A lazily created single instance exposes the consent flag as read-only LiveData.
 */
package privacy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Holds the consent status for observers.
 */
public class ConsentStatusSource {
    private static ConsentStatusSource instance;
    /**
     * Observers see no value until something sets one.
     */
    private final MutableLiveData<Boolean> consentStatus = new MutableLiveData<>();

    public static ConsentStatusSource getInstance() {
        if (instance == null) {
            instance = new ConsentStatusSource();
        }
        return instance;
    }

    public LiveData<Boolean> getConsentStatus() {
        return consentStatus;
    }
}
