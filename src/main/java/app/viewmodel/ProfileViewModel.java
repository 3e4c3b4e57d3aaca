/*
 * Holds profile state as LiveData fields, recreated by reset from the constructor. The only shown
 * writes are the two name setters, which cap names at 10 characters. Other fields stay empty.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProfileViewModel extends ViewModel {

    public ProfileViewModel() {
        reset();
    }

    private MutableLiveData<String> title;

    private MutableLiveData<String> player1Name;

    private MutableLiveData<String> opponentName;

    private MutableLiveData<Boolean> enabled;

    private MutableLiveData<Integer> count;

    private MutableLiveData<String> subtitle;

    private MutableLiveData<String> avatarUrl;

    private MutableLiveData<Long> timestamp;

    private MutableLiveData<Long> duration;

    private MutableLiveData<String> note;

    /**
     * Makes a fresh LiveData for each field, so observers of earlier instances stop receiving
     * values after a later reset.
     */
    public void reset() {
        this.title = new MutableLiveData<>();
        this.subtitle = new MutableLiveData<>();
        this.player1Name = new MutableLiveData<>();
        this.avatarUrl = new MutableLiveData<>();
        this.opponentName = new MutableLiveData<>();
        this.timestamp = new MutableLiveData<>();
        this.duration = new MutableLiveData<>();
        this.enabled = new MutableLiveData<>();
        this.count = new MutableLiveData<>();
        this.note = new MutableLiveData<>();

        setPlayer1Name("player1");
        setOpponentName("opponent");
    }

    public void setPlayer1Name(String name) {
        // Null or empty names are stored unchanged; a 12-character name keeps its first 10
        // characters.
        if (name != null && !name.isEmpty()) {
            if (name.length() > 10) {
                name = name.substring(0, 10);
            }
        }
        this.player1Name.setValue(name);
    }

    public void setOpponentName(String name) {
        if (name != null && !name.isEmpty()) {
            if (name.length() > 10) {
                name = name.substring(0, 10);
            }
        }
        this.opponentName.setValue(name);
    }

}
