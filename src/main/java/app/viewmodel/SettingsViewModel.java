/*
 * Loads the board view mode flag from the PreferenceStore singleton into enabledState at
 * construction; setEnabled and setThinking only store plain fields.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.PreferenceStore;

public class SettingsViewModel extends ViewModel {

    private boolean enabled;
    private boolean thinking;

    private MutableLiveData<Boolean> enabledState = new MutableLiveData<>();


    public SettingsViewModel (){
        postEnabled(PreferenceStore.getInstance().isBoardViewMode());
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the computer is thinking. */
    public void setThinking(boolean thinking) {
        this.thinking = thinking;
    }

    public void postEnabled(boolean enabled) {
        // Uses setValue, not postValue, so this and the constructor that calls it must run on the
        // main thread.
        enabledState.setValue(Boolean.valueOf(enabled));
    }
}
