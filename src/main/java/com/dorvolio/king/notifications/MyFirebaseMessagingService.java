/*
 * Receives Firebase Cloud Messaging data messages, dispatches on the "notificationtype" entry, and
 * turns each recognized type into local state changes, a system notification, or both, on one
 * shared channel. The friend and favorite types rewrite the lists kept in UserListPreferences
 * under "uidfavoritelistkeybhbdh" (and "uidreceklistkey" on removal), post an event through
 * EventDispatcher and call UpdateNotifier. The server relationship type only updates
 * FriendRelationManager. Tournament calls, friend-status changes, removals and favorite requests
 * are shown through notifyUser, which forwards the message data as extras to SplasActivity with
 * the notification id stored under "notificationidkndsjs" in the same bundle. Every handler but
 * showPlayRequestNotification catches and reports its own exceptions, and onMessageReceived
 * catches whatever escapes, so a failing message is logged rather than thrown.
 */
package com.dorvolio.king.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.Drawables;
import app.Icons;
import app.Strings;

import bus.EventDispatcher;

import com.dorvolio.king.SplasActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import data.FavoriteListChangedEvent;
import data.FavoritePlayerUpdatedEvent;
import data.FriendRelationManager;
import data.FriendRequestManager;
import data.UserListPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import json.JsonMapper;

import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;

import util.AppPreferences;
import util.ErrorReporter;
import util.UpdateNotifier;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared with AlarmReceiver and passed to both setVibrate and setVibrationPattern. Android
     * reads it as alternating off/on durations in milliseconds: no delay, 250 on, 250 off, 250 on.
     */
    public static final long[] vibrationPattern = {0, 250, 250, 250};

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyFirebaseMsgServ", "onCreate: called()");
    }

    /**
     * Only data messages with at least one entry are dispatched. The notification payload, if
     * present, is only logged after the try block, and super is called on every path, including
     * after a caught exception.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("MyFirebaseMsgServ", "onMessageReceived: From: " + remoteMessage.getFrom());

        try {
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                ErrorReporter.getInstance().logMessage("MyFirebaseMsgServ", "Message data payload: " + data);

                // Types are compared with Objects.equals, so a missing "notificationtype" matches
                // no branch and an unknown one is dropped without any state change.
                if (Objects.equals(data.get("notificationtype"), "rematchchallenge")) {
                    showPlayRequestNotification(data, remoteMessage.h1());

                } else if (Objects.equals(data.get("notificationtype"), "atfr")) { //add to favorite received
                    // The favorite entry and its notification are handled first, then
                    // FriendRequestManager stores the raw data, and notifyUpdate runs last, after
                    // both stores.
                    handleAddToFavoriteRequest(data);
                    FriendRequestManager.storeRequest(data, getApplicationContext());
                    UpdateNotifier.getInstance().notifyUpdate();
                } else if (Objects.equals(data.get("notificationtype"), "atfc")) { //add to favorite confirmed
                    // The relation is updated before handleFriendRequestStatus rewrites the
                    // favorite entry with status 5, the status that handler titles "Request
                    // confirmed".
                    FriendRelationManager.updateRelationFromMessage(data, getApplicationContext(), false);
                    handleFriendRequestStatus(data, 5);
                    UpdateNotifier.getInstance().notifyUpdate();

                } else if (Objects.equals(data.get("notificationtype"), "atfre")) { //add to favorite player remove by opponent
                    // Removal also updates the relation first, then drops the sender from both the
                    // favorite and the recent lists.
                    FriendRelationManager.updateRelationFromMessage(data, getApplicationContext(), false);
                    handleFavoritePlayerRemoved(data);
                    UpdateNotifier.getInstance().notifyUpdate();
                } else if (Objects.equals(data.get("notificationtype"), "atatREJECTED")) {
                    Log.d("MyFirebaseMsgServ", "onMessageReceived: rejected ::6");
                    handleFriendRequestStatus(data, 6);
                    UpdateNotifier.getInstance().notifyUpdate();
                } else if (Objects.equals(data.get("notificationtype"), "atfblocked")) {
                    Log.d("MyFirebaseMsgServ", "onMessageReceived: blocked ::7");
                    handleFriendRequestStatus(data, 7);
                    UpdateNotifier.getInstance().notifyUpdate();
                } else if (Objects.equals(data.get("notificationtype"), "friendrelationshipupdatedatserver")) {
                    // The relation arrives as JSON under "friendrelationshipdata". If fromJson
                    // throws, the catch below takes over and updateRelation and notifyUpdate are
                    // skipped for that message.
                    JsonMapper jsonMapper = new JsonMapper();
                    UserFriendRelationInfo userFriendRelationInfo = jsonMapper.fromJson(data.get("friendrelationshipdata"), UserFriendRelationInfo.class);
                    FriendRelationManager.updateRelation(getApplicationContext(), userFriendRelationInfo, false);
                    UpdateNotifier.getInstance().notifyUpdate();
                } else if (Objects.equals(data.get("notificationtype"), "notitournamentcall")) {
                    Log.d("MyFirebaseMsgServ", "onMessageReceived: NOTIFICATION_TYPE_TOURNAMENT_CALL:");
                    // The RemoteMessage.Notification returned by h1() is passed through;
                    // showTournamentCallNotification falls back to text built from the data when
                    // it is null.
                    showTournamentCallNotification(data, remoteMessage.h1());
                } else if (Objects.equals(data.get("notificationtype"), "notification_as_message")) {
                    showMessageNotification(data);
                    UpdateNotifier.getInstance().notifyUpdate();
                }
            }
        } catch (Exception e) {
            // Exceptions escaping any handler end here, including those from
            // showPlayRequestNotification, which has no try of its own. The message is reported
            // but not retried.
            String errorString = "onMessageReceived: " + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.h1() != null) {
            Log.i("MyFirebaseMsgServ", "Message Notification Body: " + remoteMessage.h1().a());
        }
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void t(String token) {
        super.t(token);
        AppPreferences.getInstance().saveToken(token);
    }

    /**
     * Copies every data entry into a bundle, adds the id from tournament_call_notification_id
     * under "notificationidkndsjs", and hands the bundle to notifyUser, so a new tournament call
     * replaces the previous one. Title and text come from the notification's c() and a() when it
     * is non-null, otherwise from "sn" and tournament_call_text.
     */
    private void showTournamentCallNotification(Map<String, String> data, RemoteMessage.Notification notification) {
        try {
            String appPreviousNotificationId = getString(Strings.tournament_call_notification_id);
            // parseInt of a non-numeric resource throws and is caught below, so nothing is shown.
            int notifiId = Integer.parseInt(appPreviousNotificationId);
            Bundle b = new Bundle();
            for (String key : data.keySet()) {
                String extra = data.get(key);
                b.putString(key, extra);
            }
            b.putInt("notificationidkndsjs", notifiId);
            String title = "";
            String msg = "";
            if (notification != null) {
                title = notification.c();
                msg = notification.a();
            } else {
                title = data.get("sn") + " has sent tournament notification";
                msg = getString(Strings.tournament_call_text);
            }
            notifyUser(b, title, msg);

        } catch (Exception e) {
            String errorString = "showTournamentCallNotification: exp:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }
    }

    /**
     * Posts the notification directly instead of through notifyUser, using the "title" and "body"
     * data entries (null when absent), and builds no PendingIntent. The bundle here only carries
     * the id from message_notification_id.
     */
    private void showMessageNotification(Map<String, String> data) {
        try {
            String appPreviousNotificationId = getString(Strings.message_notification_id);
            int notifiId = Integer.parseInt(appPreviousNotificationId);

            Bundle b = new Bundle();
            for (String key : data.keySet()) {
                String extra = data.get(key);
                b.putString(key, extra);
            }
            b.putInt("notificationidkndsjs", notifiId);

            String title = data.get("title");
            String msgText = data.get("body");

            String CHANNEL_1_ID = getString(Strings.notification_channel_id);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_1_ID)
                    .u(Icons.ic_notification)
                    .j(title)
                    .i(msgText)
                    .setSound(sound)
                    .s(1)
                    .B(System.currentTimeMillis())
                    .e(true)
                    .y(true)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .i(BitmapFactory.decodeResource(this.getResources(), Drawables.notification_picture))
                            .h(null));
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Unlike the other paths, this channel is created with only its name and importance,
            // without lights, sound or vibration settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int IMPORTANCE = 4;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_1_ID,
                        this.getString(Strings.notification_channel_name), IMPORTANCE);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // The id is read back from the bundle, so it is the value parsed from
            // message_notification_id, and each new message replaces the last one.
            mNotificationManager.notify(b.getInt("notificationidkndsjs"), notificationBuilder.b());
        } catch (Exception e) {
            String errorString = "showTournamentCallNotification: exp:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }
    }

    /**
     * Records a friend-request outcome for sender "su". A stored favorite entry gets requestStatus
     * while keeping its name, id, photo and type; otherwise a new entry with only uId and status
     * is appended. The list is then saved, a notification titled by the status is shown, and a
     * FavoritePlayerUpdatedEvent carries the new entry.
     */
    private void handleFriendRequestStatus(Map<String, String> data, int requestStatus) {
        try {
            UserListPreferences sharedPref = UserListPreferences.getInstance(getApplicationContext());

            ArrayList<UserRecentInfo> uidFavoriteList = sharedPref.getList("uidfavoritelistkeybhbdh");
            UserRecentInfo favoriteObj = new UserRecentInfo();
            favoriteObj.setuId(data.get("su"));
            favoriteObj.setStatus(requestStatus);

            boolean isRemoveExistingPlayer = false;

            // index is incremented before the comparison, so on a match it holds the 1-based
            // position. A match at element 0 leaves index 1, and set(index - 1) writes position 0.
            // Without a match, index ends at the list size but is not used.
            int index = 0;

            for (UserRecentInfo UserRecentInfo : uidFavoriteList) {
                index++;
                if (Objects.equals(favoriteObj.getuId(), UserRecentInfo.getuId())) {
                    isRemoveExistingPlayer = true;
                    favoriteObj.setName(UserRecentInfo.getName());
                    favoriteObj.setId(UserRecentInfo.getId());
                    favoriteObj.setPhotoUrl(UserRecentInfo.getPhotoUrl());
                    favoriteObj.setType(UserRecentInfo.getType());
                    break;
                }
            }

            // Only the first entry with an equal uId is replaced; any later entry with the same
            // uId stays as it is.
            if (isRemoveExistingPlayer) {
                uidFavoriteList.set(index - 1, favoriteObj);
            } else {
                Log.d("MyFirebaseMsgServ", "addToFavoriteRequestConfirmReceived: else::");
                uidFavoriteList.add(favoriteObj);
            }

            // The whole list is written back under the same key, and only here does the
            // replacement or the append persist.
            sharedPref.putList("uidfavoritelistkeybhbdh", uidFavoriteList);

            String appPreviousNotificationId = getString(Strings.friend_request_status_notification_id);
            int notifiId = Integer.parseInt(appPreviousNotificationId);

            Bundle b = new Bundle();
            for (String key : data.keySet()) {
                String extra = data.get(key);
                b.putString(key, extra);
            }
            b.putInt("notificationidkndsjs", notifiId);

            String title = "";
            String msg = "";

            // Only 5, 6 and 7 have texts. The callers in this class pass only those, and any other
            // value would leave the title and message empty.
            if (requestStatus == 5) {
                title = "Request confirmed";
                msg = data.get("sn") + " has confirm you as a friend";
            } else if (requestStatus == 6) {
                title = "Request rejected";
                msg = data.get("sn") + " has rejected your request";
            } else if (requestStatus == 7) {
                title = "Request blocked";
                msg = data.get("sn") + " has blocked you, please do not send request again!";
            }

            // notifyUser catches its own exceptions, so the event below is still posted if showing
            // the notification fails.
            notifyUser(b, title, msg);

            EventDispatcher.getDefault().post(new FavoritePlayerUpdatedEvent(favoriteObj));
        } catch (Exception e) {
            String errorString = "addToFavoriteRequestConfirm: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }
    }

    /**
     * Removes the first entry whose uId equals "su" from the favorite list and from the recent
     * list under "uidreceklistkey". It saves both lists, notifies, and posts
     * FavoriteListChangedEvent(0).
     */
    private void handleFavoritePlayerRemoved(Map<String, String> data) {
        try {
            String suId = data.get("su");
            UserListPreferences sharedPref = UserListPreferences.getInstance(getApplicationContext());
            ArrayList<UserRecentInfo> listOfFavorite = sharedPref.getList("uidfavoritelistkeybhbdh");

            int index = 0;
            for (UserRecentInfo UserRecentInfo : listOfFavorite) {
                index++;
                // getuId() is dereferenced, so a stored entry with a null uId throws here. The
                // catch then skips the saves, the notification and the event.
                if (UserRecentInfo.getuId().equals(suId)) {
                    // Breaking right after remove ends the for-each before its iterator advances
                    // again, which would otherwise throw ConcurrentModificationException. The
                    // position works as in handleFriendRequestStatus: a match at element 2 leaves
                    // index 3, and remove(2) runs.
                    listOfFavorite.remove(index - 1);
                    break;
                }
            }

            UserListPreferences.getInstance(getApplicationContext()).putList("uidfavoritelistkeybhbdh", listOfFavorite);

            //remove from recent
            ArrayList<UserRecentInfo> list = sharedPref.getList("uidreceklistkey");

            // The counter is reset because it still holds the position from the favorite search.
            index = 0;
            for (UserRecentInfo UserRecentInfo : list) {
                index++;
                if (UserRecentInfo.getuId().equals(suId)) {
                    list.remove(index - 1);
                    break;
                }
            }

            sharedPref.putList("uidreceklistkey", list);

            String appPreviousNotificationId = getString(Strings.favorite_removed_notification_id);
            int notifiId = Integer.parseInt(appPreviousNotificationId);

            Bundle b = new Bundle();
            for (String key : data.keySet()) {
                String extra = data.get(key);
                b.putString(key, extra);
            }
            b.putInt("notificationidkndsjs", notifiId);

            String sn = data.get("sn") + " has Removed You";
            String msg = "You have removed by opponent";

            notifyUser(b, sn, msg);

            EventDispatcher.getDefault().post(new FavoriteListChangedEvent(0));
        } catch (Exception e) {
            String errorString = "addToFavoritePlayerRemovedReceived: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }
    }

    /**
     * Records an incoming favorite request from "su". An existing entry keeps its id, name and
     * photo; a new one takes its id from the list size and its name and photo from "sn" and "sp".
     * Both get status 8 and type 1.
     */
    private void handleAddToFavoriteRequest(Map<String, String> data) {
        try {
            String suId = data.get("su");
            String rId = data.get("ru");
            String senderName = data.get("sn");
            String senderPic = data.get("sp");

            UserListPreferences sharedPref = UserListPreferences.getInstance(getApplicationContext());

            ArrayList<UserRecentInfo> uidFavoriteList = sharedPref.getList("uidfavoritelistkeybhbdh");
            UserRecentInfo favoriteObj = new UserRecentInfo();
            favoriteObj.setuId(suId);
            favoriteObj.setStatus(8);
            favoriteObj.setType(1);

            boolean isRemoveExisting = false;
            int index = 0;
            for (UserRecentInfo UserRecentInfo : uidFavoriteList) {
                index++;
                if (Objects.equals(UserRecentInfo.getuId(), favoriteObj.getuId())) {
                    isRemoveExisting = true;
                    favoriteObj.setId(UserRecentInfo.getId());
                    favoriteObj.setName(UserRecentInfo.getName());
                    favoriteObj.setPhotoUrl(UserRecentInfo.getPhotoUrl());
                    break;
                }
            }

            if (isRemoveExisting) {
                uidFavoriteList.set(index - 1, favoriteObj);
            } else {
                // The id is the size before the add, so appending to a list of three entries gives
                // id 3.
                favoriteObj.setId(uidFavoriteList.size());
                favoriteObj.setName(senderName);
                favoriteObj.setPhotoUrl(senderPic);
                uidFavoriteList.add(favoriteObj);
            }

            sharedPref = UserListPreferences.getInstance(getBaseContext());
            sharedPref.putList("uidfavoritelistkeybhbdh", uidFavoriteList);
            Log.i("test", "Added to favorite user received");

            String appPreviousNotificationId = getString(Strings.favorite_request_notification_id);
            int notifiId = Integer.parseInt(appPreviousNotificationId);

            Bundle b = new Bundle();
            for (String key : data.keySet()) {
                String extra = data.get(key);
                b.putString(key, extra);
            }
            b.putInt("notificationidkndsjs", notifiId);

            String sn = data.get("sn") + ", sent Add To favorite request";
            String msg = "please add me as favorite player";

            notifyUser(b, sn, msg);

            // The posted event carries the same entry object that was just saved.
            EventDispatcher.getDefault().post(new FavoritePlayerUpdatedEvent(favoriteObj));
        } catch (Exception e) {
            String errorString = "addToFavoriteRequestReceived: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }
    }

    /**
     * Builds three SplasActivity intents, each carrying every data entry and "matchrequetnotiid".
     * The body tap adds "adnc", the accept action adds "accept", and the deny action adds
     * "denied", each set to true. This method has no try, so a failure propagates to
     * onMessageReceived's catch.
     */
    private void showPlayRequestNotification(Map<String, String> data, RemoteMessage.Notification notification) {
        String opnId = data.get("matchId");
        String senderName = data.get("sn");
        Log.i("MyFirebaseMsgServ", "popupPlayRequestNotification: matchId:" + opnId + " SenderName:" + senderName);

        String appPreviousNotificationId = getString(Strings.play_request_notification_id);

        int notifiId = Integer.parseInt(appPreviousNotificationId);

        android.content.Intent acceptIntent;
        acceptIntent = new Intent(MyFirebaseMessagingService.this, SplasActivity.class);
        // Here the id is put before the data copy, so a data key of the same name would overwrite
        // it. In the body intent it is put after the copy and wins.
        acceptIntent.putExtra("matchrequetnotiid", String.valueOf(notifiId));
        for (String key : data.keySet()) {
            String extra = data.get(key);
            acceptIntent.putExtra(key, extra);
        }
        acceptIntent.putExtra("accept", true);
        acceptIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent(MyFirebaseMessagingService.this, SplasActivity.class);
        for (String key : data.keySet()) {
            String extra = data.get(key);
            intent.putExtra(key, extra);
        }
        intent.putExtra("matchrequetnotiid", String.valueOf(notifiId));
        intent.putExtra("adnc", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent deniedIntent = new Intent(MyFirebaseMessagingService.this, SplasActivity.class);
        deniedIntent.putExtra("matchrequetnotiid", String.valueOf(notifiId));
        for (String key : data.keySet()) {
            String extra = data.get(key);
            deniedIntent.putExtra(key, extra);
        }
        deniedIntent.putExtra("denied", true);
        deniedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        PendingIntent acceptPendingIntent;
        PendingIntent deniedPendingIntent;

        // The distinct request codes 1, 2 and 3 keep three separate PendingIntents. With one
        // shared code, FLAG_UPDATE_CURRENT would give all three the extras of the last intent,
        // since extras are not compared when matching.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // 2 is request code for accept
            acceptPendingIntent = PendingIntent.getActivity(this, 2, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 3 is request code for denied
            deniedPendingIntent = PendingIntent.getActivity(this, 3, deniedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 1 is request code for pending action
            pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            acceptPendingIntent = PendingIntent.getActivity(this, 2, acceptIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            deniedPendingIntent = PendingIntent.getActivity(this, 3, deniedIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        }

        String CHANNEL_1_ID = this.getString(Strings.notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String sn = senderName + ", sent " + this.getString(Strings.play_request_title);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_1_ID)
                .u(Icons.ic_notification)
                .j(sn)
                .i(this.getString(Strings.play_request_text))
                .setSound(sound)
                .h(pendingIntent)
                .addAction(Drawables.ic_accept, this.getString(Strings.accept), acceptPendingIntent)
                .addAction(Drawables.ic_deny, this.getString(Strings.deny), deniedPendingIntent)
                .B(System.currentTimeMillis())
                .y(true)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .i(BitmapFactory.decodeResource(this.getResources(), Drawables.notification_picture))
                        .h(null));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int IMPORTANCE = 4;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_1_ID,
                    this.getString(Strings.notification_channel_name), IMPORTANCE);
            notificationChannel.setDescription("Firebase Cloud Messaging");

            notificationChannel.setShowBadge(true);

            boolean showBadge = notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            int LIGHT_COLOR = Color.GREEN;
            notificationChannel.setLightColor(LIGHT_COLOR);
            notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting under the id from play_request_notification_id replaces any earlier play-request
        // notification still shown.
        notificationManager.notify(notifiId, notificationBuilder.b());

        Log.i("MyFirebaseMsgServ",
                "sendNotification==>noti pop ups " +
                        "matchId:" + opnId + " sender Name:" + senderName);
    }

    /**
     * Shared by the tournament, friend-status, removal and favorite-request paths. It wraps the
     * bundle as extras of a SplasActivity intent and uses the bundle's "notificationidkndsjs"
     * value as both the PendingIntent request code and the notification id. It creates the channel
     * before posting.
     */
    private void notifyUser(Bundle b, String title, String msg) {
        try {
            Intent intent = new Intent(this, SplasActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // putExtras adds every entry of the bundle, the int id included, alongside the message
            // data keys.
            intent.putExtras(b);

            PendingIntent pendingIntent;
            // From Android 12 (S) a mutability flag is required. The notification id is the
            // request code, so only a later notification of the same id replaces these extras.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, b.getInt("notificationidkndsjs"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, b.getInt("notificationidkndsjs"), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String CHANNEL_1_ID = getString(Strings.notification_channel_id);

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_1_ID)
                    .setLights(Color.GREEN, 1000, 300).setVibrate(vibrationPattern)
                    .u(Icons.ic_notification)
                    .j(title)
                    .i(msg)
                    .setSound(sound)
                    .h(pendingIntent)
                    .s(1)
                    .B(System.currentTimeMillis())
                    .y(true)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .i(BitmapFactory.decodeResource(getResources(), Drawables.notification_picture))
                            .h(null));


            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // createNotificationChannel runs on every call on Android 8+, after the builder is set
            // up and before notify, so the channel exists when the notification is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int IMPORTANCE = 4;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_1_ID,
                        getString(Strings.notification_channel_name), IMPORTANCE);
                notificationChannel.setDescription("Firebase Cloud Messaging");

                notificationChannel.setShowBadge(true);
                boolean showBadge = notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                int LIGHT_COLOR = Color.GREEN;
                notificationChannel.setLightColor(LIGHT_COLOR);
                notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(vibrationPattern);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // All messages of one kind share one id, so, for example, a second friend-status
            // message replaces the first notification.
            mNotificationManager.notify(b.getInt("notificationidkndsjs"), notificationBuilder.b());
        } catch (Exception e) {
            String errorString = "notifyUser: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", errorString);
        }


    }

}
