/*
 * Holds match screen state as LiveData fields that observers read through the getters and setters
 * write. The constructor calls reset, which builds a new LiveData for each field and seeds both
 * player names. Setters call setValue and so must run on the main thread.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MatchViewModel extends ViewModel {

    /**
     * Field declarations carry no initializers, so reset is the only place the LiveData objects
     * are created.
     */
    public MatchViewModel() {
        reset();
    }

    private MutableLiveData<Boolean> ready;

    private MutableLiveData<String> title;

    private MutableLiveData<String> subtitle;

    private MutableLiveData<String> player1Name;

    private MutableLiveData<String> avatarUrl;

    private MutableLiveData<String> secondaryName;

    private MutableLiveData<String> opponentName;

    private MutableLiveData<String> badge;

    private MutableLiveData<Integer> score;

    private MutableLiveData<String> note;

    /**
     * Replaces each LiveData object rather than clearing its value, so observers attached to
     * earlier instances get no further updates; callers must fetch the getters again after reset.
     */
    public void reset(){
        this.title = new MutableLiveData<>();
        this.subtitle = new MutableLiveData<>();
        this.player1Name = new MutableLiveData<>();
        this.opponentName = new MutableLiveData<>();
        this.avatarUrl = new MutableLiveData<>();
        this.secondaryName = new MutableLiveData<>();
        this.badge = new MutableLiveData<>();
        this.ready = new MutableLiveData<>();
        this.score = new MutableLiveData<>();
        this.note = new MutableLiveData<>();

        // Goes through the truncating setters so the defaults obey the same 16-character limit.
        setPlayer1Name("player1");
        setOpponentName("opponent");
    }

    public void setPlayer1Name(String name) {
        // Null or empty names pass through unchanged; longer names keep their first 16 characters,
        // so a 19-character name becomes its first 16.
        if(name != null && !name.isEmpty()){
            if(name.length() > 16){
                name = name.substring(0, 16);
            }
        }
        this.player1Name.setValue(name);
    }

    public void setOpponentName(String name) {
        if(name != null && !name.isEmpty()){
            if(name.length() > 16){
                name = name.substring(0, 16);
            }
        }
        this.opponentName.setValue(name);
    }

    /**
     * Returns the current instance typed as read-only LiveData, which reset later replaces.
     */
    public LiveData<Boolean> getReady() {
        return ready;
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<String> getSubtitle() {
        return subtitle;
    }

    public LiveData<String> getPlayer1Name() {
        return player1Name;
    }

    public LiveData<String> getAvatarUrl() {
        return avatarUrl;
    }

    public LiveData<String> getSecondaryName() {
        return secondaryName;
    }

    public LiveData<String> getOpponentName() {
        return opponentName;
    }

    public LiveData<String> getBadge() {
        return badge;
    }

    /**
     * The boolean is boxed to Boolean before setValue.
     */
    public void setReady(boolean ready) {
        this.ready.setValue(ready);
    }

    public void setTitle(String title) {
        this.title.setValue(title);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.setValue(subtitle);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl.setValue(avatarUrl);
    }

    public void setSecondaryName(String secondaryName) {
        this.secondaryName.setValue(secondaryName);
    }

    public void setBadge(String badge) {
        this.badge.setValue(badge);
    }

    public void setFlipped(boolean flipped) {
        this.ready.setValue(flipped);
    }

    public void setFen(String fen) {
        this.player1Name.setValue(fen);
    }

    public void setPlayerName(String name) {
        this.avatarUrl.setValue(name);
    }

    public void setPlayerOneAvatar(String url) {
        this.opponentName.setValue(url);
    }

    public void setPlayerTwoName(String name) {
        this.secondaryName.setValue(name);
    }

    public void setPlayerTwoAvatar(String url) {
        this.badge.setValue(url);
    }

    public void setPlayer1Timer(String time) {
        this.subtitle.setValue(time);
    }

    public void setPlayer2Timer(String time) {
        this.title.setValue(time);
    }
}
