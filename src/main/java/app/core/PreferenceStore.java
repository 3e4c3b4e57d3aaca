/*
 * Keeps the app's local settings, counters and cached records in one private SharedPreferences
 * file, each value under its own fixed key. Simple values are read with a per-key default and
 * written with apply(), which updates memory at once and saves to disk in the background, so a
 * read right after a write already sees the new value. Object values are stored as JSON strings
 * through AppHelper's converters and rebuilt on read, giving either a fresh empty object or null
 * when nothing is stored. A static instance, set by whichever constructor ran last and created
 * lazily from the application context, lets code reach the store without injection.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import com.dorvolio.king.MyApp;

import java.util.Objects;

import model.l.FirebaseTokenDetails;
import model.l.LastMatchRatingDetails;
import model.l.TournamentDetails;
import model.l.UserLocalGameStats;
import model.l.UserStatsFirestore;
import model.o.ChatBlockInfo;
import model.o.MatchPlayingLocalStatus;
import model.o.MyUser;
import model.o.MyUserFireStore;
import model.o.OpponentStats;
import model.o.UserStatsPendingWrites;

public class PreferenceStore {

    /**
     * Last store constructed, either through the factory or through getInstance; every constructor
     * overwrites it, and all stores open the same named file, so they read and write the same
     * values.
     */
    public static PreferenceStore instance;

    /**
     * Opened once in the constructor; every getter and setter goes through this object.
     */
    private SharedPreferences prefs;

    /**
     * Changing this name would make every user start again from defaults, because values saved
     * under the old name would no longer be read.
     */
    private static final String PREF_NAME = "chesspmai";

    public final String prefix = "w";

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        instance = this;
        Log.i("PrefHelper", "PrefHelper: context not null");
    }

    /**
     * Creates a store from the application context only when none has been constructed yet, so
     * once the factory has built one, this returns that object.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(MyApp.getAppContext());
            Log.i("PrefHelper", "getInstance:PrefHelper null");
        }
        return instance;
    }

    /**
     * Every key string in this class must stay exactly as written: renaming one makes values
     * already saved under it read back as the default.
     */
    public String getChkCrpGid() {
        return prefs.getString("chkcrpgidd", "hfjhjd");
    }

    public void setChkCrpGid(String chk) {
        prefs.edit().putString("chkcrpgidd", chk).apply();
    }

    /**
     * Sound is on for a fresh install until a false value is saved.
     */
    public boolean isSoundOn() {
        return prefs.getBoolean("isSoundOn", true);
    }

    public void setSoundOn(boolean chk) {
        prefs.edit().putBoolean("isSoundOn", chk).apply();
    }

    public String getLastGameOverId() {
        return prefs.getString("lastgameoveridhjasywws", "last");
    }

    public void setLastGameOverId(String chk) {
        prefs.edit().putString("lastgameoveridhjasywws", chk).apply();
    }

    /**
     * The current player, game and match-node getters all fall back to "12345" when unset, so a
     * stored "12345" cannot be told apart from no value.
     */
    public String getCurrentPlayerKey() {
        return prefs.getString("currentPlayerKey", "12345");
    }

    public void setCurrentPlayerKey(String chk) {
        prefs.edit().putString("currentPlayerKey", chk).apply();
    }

    public String getCurrentGameId() {
        return prefs.getString("currentGameId", "12345");
    }

    public void setCurrentGameId(String chk) {
        prefs.edit().putString("currentGameId", chk).apply();
    }

    public String getCurrentMatchPlayingNode() {
        return prefs.getString("currentMatchPlayingNode", "12345");
    }

    public void setCurrentMatchPlayingNode(String chk) {
        prefs.edit().putString("currentMatchPlayingNode", chk).apply();
    }


    /**
     * The int counters and stamps in this group default to 0 when unset, so a first read compares
     * as smaller than any positive stored value.
     */
    public void setCloudActiveVersionCheckDate(int date) {
        prefs.edit().putInt("cloudactiveversioncheckdate", date).apply();
    }
    public int getCloudActiveVersionCheckDate( ) {
        return prefs.getInt("cloudactiveversioncheckdate", 0);
    }

    public void setThemeDownloadDay(int date) {
        prefs.edit().putInt("themedownloaddaygshiai", date).apply();
    }
    public int getThemeDownloadDay( ) {
        return prefs.getInt("themedownloaddaygshiai", 0);
    }

    public void setThemeDownloadCount(int date) {
        prefs.edit().putInt("themedownloadcounthaqon", date).apply();
    }
    public int getThemeDownloadCount( ) {
        return prefs.getInt("themedownloadcounthaqon", 0);
    }

    public void setTournamentScreenOpenCount(int count) {
        prefs.edit().putInt("tournamentScreenOpenCount", count).apply();
    }
    public int getTournamentScreenOpenCount( ) {
        return prefs.getInt("tournamentScreenOpenCount", 0);
    }

    public void setFreeWheelSpinDate(int date) {
        prefs.edit().putInt("freewheelspindatehsjhjs", date).apply();
    }
    public int getFreeWheelSpinDate( ) {
        return prefs.getInt("freewheelspindatehsjhjs", 0);
    }

    public void setTempWinStreak(int winstreak) {
        prefs.edit().putInt("tempwinngstreaksgdgd", winstreak).apply();
    }
    public int getTempWinStreak( ) {
        return prefs.getInt("tempwinngstreaksgdgd", 0);
    }

    public void setTempWinCount(int wincount) {
        prefs.edit().putInt("tempwincountsghdf", wincount).apply();
    }
    public int getTempWinCount( ) {
        return prefs.getInt("tempwincountsghdf", 0);
    }

    public void setBettingCoin(int coins) {
        prefs.edit().putInt("bettingcoinshghdhjd", coins).apply();
    }
    public int getBettingCoin( ) {
        return prefs.getInt("bettingcoinshghdhjd", 0);
    }

    public void setWinningCoin(int coins) {
        prefs.edit().putInt("winningcoinkdgsddsf", coins).apply();
    }
    public int getWinningCoin( ) {
        return prefs.getInt("winningcoinkdgsddsf", 0);
    }


    public void setSelectedBoardTypeId(int typeid) {
        prefs.edit().putInt("selectedboardtypeidgfsj", typeid).apply();
    }




    public void setHvhvString(String hvString) {
        prefs.edit().putString("hvhvhvkxjsgwdkeffpgpidhbs", hvString).apply();
    }

    public void setAnimatedEmojiUpdateVersion(int version) {
        prefs.edit().putInt("animatedemojiupdateversiongsffdd", version).apply();
    }
    /**
     * Defaults to -1, so any saved version of 0 or above differs from the unset state on the first
     * comparison.
     */
    public int getAnimatedEmojiUpdateVersion( ) {
        return prefs.getInt("animatedemojiupdateversiongsffdd", -1);
    }

    /**
     * Both banner switches default to false, so neither option counts as on until true has been
     * saved.
     */
    public void setUseAdmobAdaptiveBanner(boolean use) {
        prefs.edit().putBoolean("useAdmobAdaptiveBannerjjbjbs", use).apply();
    }
    public boolean isUseAdmobAdaptiveBanner(){
        return prefs.getBoolean("useAdmobAdaptiveBannerjjbjbs", false);
    }

    public void setUseAdPlusBanner(boolean use) {
        prefs.edit().putBoolean("useAdPlusBannerhshs", use).apply();
    }
    public boolean isUseAdPlusBanner(){
        return prefs.getBoolean("useAdPlusBannerhshs", false);
    }

    public void setAssetsDownloadDetails(String json) {
        prefs.edit().putString("assetsdownloaddetails", json).apply();
    }
    /**
     * Serializes the user with a new Gson instance on each call rather than through
     * AppHelper.toJson.
     */
    public void setFiUser(MyUser user) {
        Gson converter=new Gson();
        prefs.edit().putString("fiuser", converter.toJson(user) ).apply();

    }


    public void setUhdPremium(boolean uhd) {
        prefs.edit().putBoolean("uhdvspremiuksvvs", uhd).apply();
    }
    public boolean isUhdPremium(){
        return prefs.getBoolean("uhdvspremiuksvvs", false);
    }

    public void setChatSwitchStatusOn(boolean status) {
        prefs.edit().putBoolean("chatswitchstatusonoff", status).apply();
    }
    /**
     * The chat switch reads as off until true has been saved.
     */
    public boolean isChatSwitchStatusOn(){
        return prefs.getBoolean("chatswitchstatusonoff", false);
    }

    public void setShowHintExplainDialog(boolean show) {
        prefs.edit().putBoolean("showhintexplaindialogssbjs", show).apply();
    }
    /**
     * The hint explanation defaults to shown, and stays so until false is stored.
     */
    public boolean isShowHintExplainDialog(){
        return prefs.getBoolean("showhintexplaindialogssbjs", true);
    }

    public void setNewBoardCopies(boolean copies) {
        prefs.edit().putBoolean("newboardcopies", copies).apply();
    }
    /**
     * Returns a Boolean boxed from the primitive read, so the result is never null.
     */
    public Boolean getNewBoardCopies(){
        return prefs.getBoolean("newboardcopies", false);
    }


    /**
     * Returns a new empty stats object when the key is missing, so callers never get null. The
     * JSON is parsed anew on every call, so changes to the returned object are not kept until it
     * is passed to the setter.
     */
    public UserLocalGameStats getUserLocalGameStats() {
        String json=prefs.getString("userlocalgamesstatsmqpucbj5",null);
        return  json!=null? AppHelper.fromJson(json, UserLocalGameStats.class):new UserLocalGameStats();
    }
    /**
     * Overwrites the whole stored record with the object's current JSON; no field is updated on
     * its own.
     */
    public void setUserLocalGameStats(UserLocalGameStats httpPeerStats) {
        String json= AppHelper.toJson(httpPeerStats);
        prefs.edit().putString("userlocalgamesstatsmqpucbj5",json).apply();
    }
    /**
     * The default here is the empty string, so emptiness rather than null marks the unset case
     * before parsing.
     */
    public UserStatsPendingWrites getPendingUserStats() {
        String json=prefs.getString("pendinguserstatsqmzrf","");
        return !json.isEmpty()? AppHelper.fromJson(json, UserStatsPendingWrites.class):new UserStatsPendingWrites();
    }
    public void setPendingUserStats(UserStatsPendingWrites stats) {
        String json= AppHelper.toJson(stats);
        prefs.edit().putString("pendinguserstatsqmzrf",json).apply();
    }

    /**
     * With nothing stored, returns a new OpponentStats instead of parsing.
     */
    public OpponentStats getOpponentStats() {
        String json=prefs.getString("opponentstatsqirpnxv","");
        return json.isEmpty()?new OpponentStats(): AppHelper.fromJson(json, OpponentStats.class);
    }
    public void setOpponentStats(OpponentStats stats) {
        String json= AppHelper.toJson(stats);
        prefs.edit().putString("opponentstatsqirpnxv",json).apply();
    }
    /**
     * With nothing stored, returns a ChatBlockInfo built from an empty string and true instead of
     * parsing.
     */
    public ChatBlockInfo getOpponentBlockChatInfo() {
        String json=prefs.getString("opponentblockchatinfohgaqonsren","");
        return json.isEmpty()?new ChatBlockInfo("",true): AppHelper.fromJson(json, ChatBlockInfo.class);
    }
    public void setOpponentBlockChatInfo(ChatBlockInfo chatBlockInfo) {
        String json= AppHelper.toJson(chatBlockInfo);
        prefs.edit().putString("opponentblockchatinfohgaqonsren",json).apply();
    }


    /**
     * Falls back to a new empty MyUserFireStore when the key is missing.
     */
    public MyUserFireStore getUserFirestore() {
        String json=prefs.getString("sdbfiuserfirestore",null);
        return json!=null? AppHelper.fromJson(json, MyUserFireStore.class):new MyUserFireStore();
    }
    public void setUserFirestore(MyUserFireStore fiUserFirestore) {
        String json= AppHelper.toJson(fiUserFirestore);
        prefs.edit().putString("sdbfiuserfirestore",json).apply();
    }




    /**
     * Unlike most object getters here, returns null when nothing is stored; getFirestoreTc checks
     * for that null.
     */
    public UserStatsFirestore getUserStatsFirestore() {
        String json=prefs.getString("userstatsfirestoreknknzqpknkns",null);
        return  json!=null? AppHelper.fromJson(json, UserStatsFirestore.class):null;
    }
    public void setUserStatsFirestore(UserStatsFirestore fiUserStatsFirestore) {
        String json= AppHelper.toJson(fiUserStatsFirestore);
        prefs.edit().putString("userstatsfirestoreknknzqpknkns",json).apply();
    }
    /**
     * An empty stored string yields a new MatchPlayingLocalStatus rather than a parse.
     */
    public MatchPlayingLocalStatus getMatchPlayingStatus() {
        String json=prefs.getString("matchplayingstatussujbubcxscs","");
        return json.isEmpty()? new MatchPlayingLocalStatus():AppHelper.fromJson(json, MatchPlayingLocalStatus.class);
    }

    public void setMatchPlayingStatus(MatchPlayingLocalStatus matchPlayingLocalStatus) {
        String json= AppHelper.toJson(matchPlayingLocalStatus);
        prefs.edit().putString("matchplayingstatussujbubcxscs",json).apply();
    }
    /**
     * An unset played count reads as 1, not 0, while the total count below starts at 0.
     */
    public int getTotalPuzzlePLayed() {
        return  prefs.getInt("totalPuzzlePLayed",1);
    }

    public void setTotalPuzzlePlayed(int totalPuzzlePLayed) {
        prefs.edit().putInt("totalPuzzlePLayed", totalPuzzlePLayed).apply();
    }

    public int getTotalPuzzleCount() {
        return prefs.getInt("totalpuzzlecounthhsdgsw", 0);
    }

    public void setTotalPuzzleCount(int totalPuzzleCount) {
        prefs.edit().putInt("totalpuzzlecounthhsdgsw", totalPuzzleCount).apply();
    }
    /**
     * Empty string when no result game id has been saved.
     */
    public String getCurrentResultGameId() {
        return prefs.getString("currentresultgameid","");
    }

    public void setCurrentResultGameId(String id) {
        prefs.edit().putString("currentresultgameid",id).apply();
    }


    /**
     * Defaults to the single topic name "AppUpdate" when unset.
     */
    public String getSubscribedTopics() {
        return prefs.getString("subscribeedtopicsjnkqipmxbga","AppUpdate");
    }

    public void setSubscribedTopics(String chk) {
        prefs.edit().putString("subscribeedtopicsjnkqipmxbga",chk).apply();
    }


    /**
     * Notification sound defaults to on.
     */
    public boolean isPlayAppNotificationSound() {
        return prefs.getBoolean("playappnotificationsound",true);
    }

    public void setPlayAppNotificationSound(boolean bol) {
        prefs.edit().putBoolean("playappnotificationsound",bol).apply();
    }


    /**
     * The first-time flag defaults to false, so it reads true only after setFirstTimeUser(true)
     * has been stored.
     */
    public boolean isFirstTimeUser() {
        return prefs.getBoolean("isfirsttimeusershsbs",false);
    }

    public void setFirstTimeUser(boolean status) {
        prefs.edit().putBoolean("isfirsttimeusershsbs",status).apply();
    }

    /**
     * Defaults to false until a true value is stored.
     */
    public boolean isShouldTourPlayWithBot() {
        return prefs.getBoolean("shouldtourplaywithbaot",false);
    }

    public void setShouldTourPlayWithBot(boolean status) {
        prefs.edit().putBoolean("shouldtourplaywithbaot",status).apply();
    }

    public void setCurrentTournamentDetails(TournamentDetails details) {
        String json= AppHelper.toJson(details);
        prefs.edit().putString("currentplayingtourdetails",json).apply();
    }
    /**
     * Writes an empty string rather than removing the key; getCurrentTournamentDetails treats
     * empty as no tournament and returns null.
     */
    public void clearCurrentTournament() {
        prefs.edit().putString("currentplayingtourdetails","").apply();
    }
    /**
     * Empty when no refund has been recorded, so comparing any tournament id against it gives no
     * match until one is stored.
     */
    public String getLastRefundedCoinTourId() {
        return prefs.getString("LastRefundedCoinTourId","");
    }

    public void setLastRefundedCoinTourId(String id) {
        prefs.edit().putString("LastRefundedCoinTourId",id).apply();
    }



    /**
     * Returns null when no tournament was ever saved or after clearCurrentTournament, so callers
     * must check before use.
     */
    public TournamentDetails getCurrentTournamentDetails() {
        String json=prefs.getString("currentplayingtourdetails","");
        return  !json.isEmpty()? AppHelper.fromJson(json, TournamentDetails.class):null;
    }

    /**
     * Falls back to a new empty details object when the stored string is missing or empty.
     */
    public FirebaseTokenDetails getFirebaseTokenDetails() {
        String json=prefs.getString("registokendetailshbjqouyhcbx","");
        return  json!=null && !json.isEmpty()? AppHelper.fromJson(json, FirebaseTokenDetails.class):new FirebaseTokenDetails();
    }

    public void setFirebaseTokenDetails(FirebaseTokenDetails details) {
        String json= AppHelper.toJson(details);
        prefs.edit().putString("registokendetailshbjqouyhcbx",json).apply();
    }

    public String getFirebaseTokenForFcm() {
        return prefs.getString("firebasetokenforfcm2","");
    }

    public void setFirebaseTokenForFcm(String token) {
        prefs.edit().putString("firebasetokenforfcm2",token).apply();
    }

    public String getFcmServerKey() {
        return prefs.getString("fcmserverkeyclodmessaging","");
    }

    public void setFcmServerKey(String key) {
        prefs.edit().putString("fcmserverkeyclodmessaging",key).apply();
    }

    public void setFcmTokenUrl(String key) {
        prefs.edit().putString("fcmtokenurlresidtonschhwwx",key).apply();
    }

    /**
     * Defaults to playing as white.
     */
    public boolean isPlayAsWhite() {
        return prefs.getBoolean("playaswhite",true);
    }

    public void setPlayAsWhite(boolean bol) {
         prefs.edit().putBoolean("playaswhite",bol).apply();
    }

    /**
     * Board view mode is off until a value is saved through setBoardViewMode.
     */
    public boolean isBoardViewMode() {
        return prefs.getBoolean("boardViewMode",false);
    }

    public void setShowTopView(boolean bol) {
        prefs.edit().putBoolean("showTopView",bol).apply();
    }

    /**
     * Uses commit(), which writes to disk on the calling thread and returns only once the write
     * finishes, unlike the apply() calls elsewhere in this class.
     */
    public void setBoardViewMode(boolean bol) {
        prefs.edit().putBoolean("boardViewMode",bol).commit();
    }
    /**
     * Defaults to 1 when unset.
     */
    public int getBgResource() {
        return prefs.getInt("bgresourcehghsh",1);
    }

    public void setBgResource(int id) {
         prefs.edit().putInt("bgresourcehghsh",id).apply();
    }
    public int getRestrictedVersionCode() {
        return prefs.getInt("restrictedversioncode",0);
    }

    public void setRestrictedVersionCode(int code) {
         prefs.edit().putInt("restrictedversioncode",code).apply();
    }

    /**
     * Each flag is written through a public setter but read only through isBotPlaying, which maps
     * an id to one of them.
     */
    public void setMin5BotPlaying(boolean status) {
          prefs.edit().putBoolean("min5botplayingstatus",status).apply();
    }
    private boolean isMin5BotPlaying() {
        return prefs.getBoolean("min5botplayingstatus",false);
    }

    public void setMin10BotPlaying(boolean status) {
         prefs.edit().putBoolean("min10botplayingstatus",status).apply();
    }
    private boolean isMin10BotPlaying() {
        return prefs.getBoolean("min10botplayingstatus",false);
    }
    /**
     * Maps "min5" and "min10" to their flags; any other id returns false, and so does null, since
     * Objects.equals accepts it. Example: after setMin10BotPlaying(true), isBotPlaying("min10")
     * gives true and isBotPlaying("min5") gives false unless its own flag was set.
     */
    public boolean isBotPlaying(String id) {
        if (Objects.equals(id, "min5"))return isMin5BotPlaying();
        if (Objects.equals(id, "min10"))return isMin10BotPlaying();
        return false;
    }

    public void setLastMatchRatingDetails(LastMatchRatingDetails details) {
        String json=AppHelper.toJson(details);
        prefs.edit().putString("lastmatchratingdetailshjdhd",json).apply();
    }

    /**
     * A new empty details object stands in when nothing is stored.
     */
    public LastMatchRatingDetails getLastMatchRatingDetails() {
        String json=prefs.getString("lastmatchratingdetailshjdhd","");
        return !json.isEmpty() ? AppHelper.fromJson(json, LastMatchRatingDetails.class):new LastMatchRatingDetails();
    }

    public String getPrivacyPolicyUrl() {
        return prefs.getString("privacypolicyurl","");

    }

    public void setPrivacyPolicyUrl(String url) {
         prefs.edit().putString("privacypolicyurl",url).apply();
    }

    public void setShowFanComplete(boolean show) {
        prefs.edit().putBoolean("showfancomplete",show).apply();
    }

    public void setShowFanAds(boolean show) {
        prefs.edit().putBoolean("shofanads",show).apply();
    }

    public String getGitAccessToken() {
        return prefs.getString("gitaccesstokenhsyygsuw", "");
    }

    public void setGitAccessToken(String token) {
        prefs.edit().putString("gitaccesstokenhsyygsuw", token).apply();
    }
    /**
     * Defaults to 0 when unset.
     */
    public int getAccessTokenKey() {
        return prefs.getInt("accestokenkeygithsfw", 0);
    }

    public void setAccessTokenKey(int key) {
        prefs.edit().putInt("accestokenkeygithsfw", key).apply();
    }
    /**
     * Reads and parses the stats JSON twice, once for the null check and once for getTc, then
     * narrows the value with an int cast; returns 0 when no stats are stored.
     */
    public int getFirestoreTc() {
        return (int) (getUserStatsFirestore() != null
                ? getUserStatsFirestore().getTc()
                : 0);
    }

    public String getTesterUid() {
        return prefs.getString("testeruidsssjja", "");
    }

    public void setTesterUid(String uid) {
        prefs.edit().putString("testeruidsssjja", uid).apply();
    }

    public void setLastGameMode(int mode) {
        prefs.edit().putInt("lastgamemode", mode).apply();
    }

    /**
     * Defaults to 0 when no draw offer time is saved.
     */
    public int getDrawOfferTime() {
        return prefs.getInt("drawoffertimehsvhvsjdbjs", 0);
    }

    public void setDrawOfferTime(int time) {
        prefs.edit().putInt("drawoffertimehsvhvsjdbjs", time).apply();
    }

    /**
     * Returns an empty string when no unread message text is stored.
     */
    public String getOnlineUnreadMsg() {
        return prefs.getString("onlineunrtedmsg", "");
    }

}
