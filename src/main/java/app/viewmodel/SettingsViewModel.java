package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.PrefHelper;

public class SettingsViewModel extends ViewModel {

    private boolean enabled;

    private MutableLiveData<Boolean> enabledState = new MutableLiveData<>();


    /**
     * The initial state comes from the stored board-view preference. setEnabled changes only the
     * field and leaves enabledState as it is.
     */
    public SettingsViewModel (){
        postEnabled(PrefHelper.getInstance().isBoardViewMode());
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void postEnabled(boolean enabled) {
        enabledState.n(Boolean.valueOf(enabled));
    }
}
