/*
 * Receives Firebase Cloud Messaging events and turns their data payloads into saved state changes
 * and notifications. onMessageReceived switches on the "notificationtype" value: match requests
 * get a notification with accept and deny actions, friend-list types update lists saved through
 * PrefsManager, post EventBus events and notify, and tournament calls and plain messages only
 * notify. Most paths end in notifyUser, which copies the payload into SplasActivity's intent
 * extras and uses one resource-defined ID both as the PendingIntent request code and as the notify
 * ID. onNewToken stores each new registration token locally and then saves it for the signed-in
 * user.
 */
package notifications;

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

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.dorvolio.king.SplasActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import friends.ui.FavoriteListChangedEvent;
import friends.ui.FavoriteUpdateEvent;
import friends.ui.FavoriteUserFragment;
import friends.ui.PrefsManager;
import friends.ui.RecentUserFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import model.l.FirebaseTokenDetails;
import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;

import app.core.TourCallSoundPlayer;
import app.core.AppHelper;
import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Android vibration patterns start with a delay and then alternate on and off durations in
     * milliseconds, so this vibrates twice for 250 ms with a 250 ms gap and no initial wait;
     * AlarmReceiver reuses it.
     */
    public final static long[] vibrationPattern = new long[]{0, 250, 250, 250};
    /**
     * Read only by onNewToken and not assigned directly anywhere in this class; if it is null
     * there, the NullPointerException is caught after the token has already been stored locally.
     */
    ServerLogInHelper session;

    private void showMessageNotification(Map<String, String> data) {
        try {


            // Every plain message uses this one ID, so a new message replaces the visible one, and
            // as the request code it makes FLAG_UPDATE_CURRENT overwrite the older intent's
            // extras.
            int notificationId = Integer.parseInt(getString(R.string.notification_as_message));
            Bundle bundle = new Bundle();
            // Every payload key is copied as a string extra, so SplasActivity receives the whole
            // message when the notification is tapped.
            for (String pair : data.keySet()) {
                bundle.putString(pair, data.get(pair));
            }

            // Stored in the bundle under the same key notifyUser reads, and read back from it for
            // the notify call below.
            bundle.putInt("notificationidkndsjs", notificationId);
            String title = data.get("title");
            String body = data.get("body");
            Intent intent = new Intent(this, SplasActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = getString(R.string.default_notification_channel_id);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Unlike notifyUser, this builder sets auto-cancel, so tapping removes the
            // notification, and it sets no lights or vibration for versions without channels.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSound(defaultSound)
                            .setContentIntent(pendingIntent)
                            .setPriority(1)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setUsesChronometer(true)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                                    .bigLargeIcon(null));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo chess_notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // createNotificationChannel leaves an existing channel's sound, lights and
                // vibration unchanged, so whichever method creates this channel ID first fixes
                // those settings; if this plain version comes first, the richer settings built
                // elsewhere do not apply.
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);


                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(bundle.getInt("notificationidkndsjs"), notificationBuilder.build());
        } catch (Exception ex) {
            String msg = "showTournamentCallNotification: exp:" + ex.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }
    }

    private void showMatchRequestNotification(Map<String, String> data, RemoteMessage.Notification notification) {
        // Keys absent from the payload come back as null and appear as "null" in the log and in
        // the title.
        String matchId = data.get("matchId");
        String senderName = data.get("sn");
        Log.i("MyFirebaseMsgServ", "popupPlayRequestNotification: matchId:" + matchId + " SenderName:" + senderName);

        // Every match request uses this one ID, so a newer request replaces the notification of an
        // older one.
        int notImportantId = Integer.parseInt(getString(R.string.request_a_match_id));

        Intent intent = new Intent(this, SplasActivity.class);
        // The tap, accept and deny intents each carry the full payload plus the notification ID as
        // a string; they differ only in the boolean extra "adnc", "accept" or "denied".
        for (String pair : data.keySet()) {
            intent.putExtra(pair, data.get(pair));
        }

        intent.putExtra("matchrequetnotiid", String.valueOf(notImportantId));
        intent.putExtra("adnc", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent acceptIntent = new Intent(this, SplasActivity.class);
        acceptIntent.putExtra("matchrequetnotiid", String.valueOf(notImportantId));
        for (String pair : data.keySet()) {
            acceptIntent.putExtra(pair, data.get(pair));
        }
        acceptIntent.putExtra("accept", true);
        acceptIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        Intent denyIntent = new Intent(this, SplasActivity.class);
        denyIntent.putExtra("matchrequetnotiid", String.valueOf(notImportantId));
        for (String pair : data.keySet()) {
            denyIntent.putExtra(pair, data.get(pair));
        }
        denyIntent.putExtra("denied", true);
        denyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        PendingIntent acceptPendingIntent;
        PendingIntent denyPendingIntent;

        // Request codes 1, 2 and 3 keep the three PendingIntents apart, since intents to the same
        // activity that differ only in extras would otherwise match and share one set of extras.
        if (Build.VERSION.SDK_INT < 31) {
            pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            acceptPendingIntent = PendingIntent.getActivity(this, 2, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            denyPendingIntent = PendingIntent.getActivity(this, 3, denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            acceptPendingIntent = PendingIntent.getActivity(this, 2, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            denyPendingIntent = PendingIntent.getActivity(this, 3, denyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(senderName + ", sent " + getString(R.string.matchRequest_text))
                        .setContentText(getString(R.string.match_req_body))
                        .setSound(defaultSound)
                        .setContentIntent(pendingIntent)
                        .addAction(R.mipmap.accept, getString(R.string.accept), acceptPendingIntent)   //Add Accept button intent in notification.
                        .addAction(R.mipmap.deny, getString(R.string.denied), denyPendingIntent)   //Add Deny button intent in notification.

                        .setPriority(4)
                        .setWhen(System.currentTimeMillis())
                        .setUsesChronometer(true)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                                .bigLargeIcon(null));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo chess_notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            // On a channel that already exists, the call below updates the name and description
            // but not the sound, light or vibration settings.
            channel.setDescription("Firebase Cloud Messaging");

            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setSound(defaultSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.enableVibration(true);
            channel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notImportantId, notificationBuilder.build());
        Log.i("MyFirebaseMsgServ", "sendNotification==>noti pop ups matchId:" + matchId + " sender Name:" + senderName);
    }

    private void showTournamentCallNotification(Map<String, String> data, RemoteMessage.Notification notification) {
        try {
            // Tournament calls share this ID, so each new call replaces the previous notification.
            int notificationId = Integer.parseInt(getString(R.string.notification_id_tournament_calling));
            Bundle bundle = new Bundle();
            for (String pair : data.keySet()) {
                bundle.putString(pair, data.get(pair));
            }
            bundle.putInt("notificationidkndsjs", notificationId);

            String title;
            String body;
            // A notification payload takes precedence over the data map; without one, the title is
            // built from "sn" and the body comes from a string resource.
            if (notification != null) {
                title = notification.getTitle();
                body = notification.getBody();
            } else {
                title = data.get("sn") + " has sent tournament notification";
                body = getString(R.string.tournament_call_body_text);
            }

            notifyUser(bundle, title, body);
        } catch (Exception ex) {
            String msg = "showTournamentCallNotification: exp:" + ex.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }
    }

    private void handleFavoriteConfirm(Map<String, String> data, int type) {
        try {
            ArrayList<UserRecentInfo> serverFavList = PrefsManager.getInstance(getApplicationContext()).getRecentList("uidfavoritelistkeybhbdh");
            UserRecentInfo receivedConfirmUser = new UserRecentInfo();
            // The sender's "su" value identifies the entry, and type becomes its status: 5, 6 or
            // 7, as chosen in onMessageReceived.
            receivedConfirmUser.setuId(data.get("su"));
            receivedConfirmUser.setStatus(type);
            boolean e = false;

            int l = 0;
            // l counts entries up to and including the match, so after the break the match sits at
            // index l - 1; a match in the third entry leaves l at 3 and is replaced at index 2.
            for (UserRecentInfo i : serverFavList) {
                l++;
                if (Objects.equals(receivedConfirmUser.getuId(), i.getuId())) {
                    e = true;
                    // Name, id, photo and type are copied from the stored entry, so the
                    // replacement keeps them and only the status changes.
                    receivedConfirmUser.setName(i.getName());
                    receivedConfirmUser.setId(i.getId());
                    receivedConfirmUser.setPhotoUrl(i.getPhotoUrl());
                    receivedConfirmUser.setType(i.getType());
                    break;
                }
            }

            if (e) {
                serverFavList.set(l - 1, receivedConfirmUser);
            } else {
                Log.d("MyFirebaseMsgServ", "addToFavoriteRequestConfirmReceived: else::");
                // A sender not yet in the list is appended with only uId and status set, since the
                // payload's name and photo are not read on this path.
                serverFavList.add(receivedConfirmUser);
            }


            PrefsManager.getInstance(getApplicationContext()).saveRecentList("uidfavoritelistkeybhbdh", serverFavList);

            Bundle bundle = new Bundle();
            for (String pair : data.keySet()) {
                bundle.putString(pair, data.get(pair));
            }
            bundle.putInt("notificationidkndsjs", Integer.parseInt(getString(R.string.notification_add_to_favorite_status_confirm_id)));


            String title = "";
            String body = "";
            // Any type other than 5, 6 or 7 leaves title and body empty, and notifyUser still
            // posts the notification.
            if (type == 5) {
                title = "Request confirmed";
                body = data.get("sn") + " has confirm you as a friend";
            } else if (type == 6) {
                title = "Request rejected";
                body = data.get("sn") + " has rejected your request";
            } else if (type == 7) {
                title = "Request blocked";
                body = data.get("sn") + " has blocked you, please do not send request again!";
            }


            notifyUser(bundle, title, body);
            // Posted only after the list is saved and the notification is sent; an exception
            // earlier jumps to the catch and skips the event.
            EventBus.getDefault().post(new FavoriteUpdateEvent(receivedConfirmUser));
        } catch (Exception e) {
            String msg = "addToFavoriteRequestConfirm: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }
    }

    private void handleFavoriteRemoved(Map<String, String> data) {
        try {
            String removedPlayerId = data.get("su");

            ArrayList<UserRecentInfo> serverFavList = PrefsManager.getInstance(getApplicationContext()).getRecentList("uidfavoritelistkeybhbdh");

            // Only the first entry with the removed ID leaves each list, and the break right after
            // remove stops the for-each before it steps on over the changed list, which would
            // throw ConcurrentModificationException.
            int k = 0;
            for (UserRecentInfo i : serverFavList) {
                k++;
                if (i.getuId().equals(removedPlayerId)) {
                    serverFavList.remove(k - 1);
                    break;
                }
            }


            PrefsManager.getInstance(getApplicationContext()).saveRecentList("uidfavoritelistkeybhbdh", serverFavList);

            // The same user is also removed from the recent list, which is stored under its own
            // key; each list is saved right after its own edit.
            ArrayList<UserRecentInfo> serverRecentList = PrefsManager.getInstance(getApplicationContext()).getRecentList("uidreceklistkey");

            int l = 0;
            for (UserRecentInfo i : serverRecentList) {
                l++;
                if (i.getuId().equals(removedPlayerId)) {
                    serverRecentList.remove(l - 1);
                    break;
                }
            }


            PrefsManager.getInstance(getApplicationContext()).saveRecentList("uidreceklistkey", serverRecentList);

            Bundle bundle = new Bundle();
            for (String pair : data.keySet()) {
                bundle.putString(pair, data.get(pair));
            }
            bundle.putInt("notificationidkndsjs", Integer.parseInt(getString(R.string.notification_add_to_fav_status_removed_id)));


            String title = data.get("sn") + " has Removed You";
            String body = "You have removed by opponent";


            notifyUser(bundle, title, body);
            // This path posts FavoriteListChangedEvent with 0 instead of the entry, unlike the
            // confirm and request paths, which post FavoriteUpdateEvent with the changed entry.
            EventBus.getDefault().post(new FavoriteListChangedEvent(0));
        } catch (Exception e) {
            String msg = "addToFavoritePlayerRemovedReceived: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }
    }

    private void handleFavoriteRequest(Map<String, String> data) {
        try {
            String senderId = data.get("su");
            String receiverId = data.get("ru");
            String senderName = data.get("sn");
            String senderPhoto = data.get("sp");


            ArrayList<UserRecentInfo> serverFavList = PrefsManager.getInstance(getApplicationContext()).getRecentList("uidfavoritelistkeybhbdh");
            UserRecentInfo receivedRequestUser = new UserRecentInfo();
            receivedRequestUser.setuId(senderId);
            // Incoming requests are stored with status 8 and type 1, next to the 5, 6 and 7
            // statuses written by handleFavoriteConfirm.
            receivedRequestUser.setStatus(8);
            receivedRequestUser.setType(1);
            boolean e = false;

            int l = 0;
            for (UserRecentInfo i : serverFavList) {
                l++;
                if (Objects.equals(i.getuId(), receivedRequestUser.getuId())) {
                    e = true;
                    // An existing entry keeps its stored id, name and photo, so the payload's "sn"
                    // and "sp" are used only for a new entry, while its status is reset to 8.
                    receivedRequestUser.setId(i.getId());
                    receivedRequestUser.setName(i.getName());
                    receivedRequestUser.setPhotoUrl(i.getPhotoUrl());
                    break;
                }
            }

            if (e) {
                serverFavList.set(l - 1, receivedRequestUser);
            } else {
                // A new entry's id is the list size before adding, so with four stored entries it
                // gets id 4.
                receivedRequestUser.setId(serverFavList.size());
                receivedRequestUser.setName(senderName);
                receivedRequestUser.setPhotoUrl(senderPhoto);
                serverFavList.add(receivedRequestUser);
            }

            PrefsManager.getInstance(getBaseContext()).saveRecentList("uidfavoritelistkeybhbdh", serverFavList);
            Log.i("test", "Added to favorite user received");
            int notImportantId = Integer.parseInt(getString(R.string.request_notification_addToFavorite_receive_id));
            Bundle bundle = new Bundle();
            for (String pair : data.keySet()) {
                bundle.putString(pair, data.get(pair));
            }

            bundle.putInt("notificationidkndsjs", notImportantId);

            String title = data.get("sn") + ", sent Add To favorite request";
            String body = "please add me as favorite player";


            notifyUser(bundle, title, body);
            EventBus.getDefault().post(new FavoriteUpdateEvent(receivedRequestUser));
        } catch (Exception e) {
            String msg = "addToFavoriteRequestReceived: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }
    }

    /**
     * The bundle must hold an int under "notificationidkndsjs"; if it is missing, getInt returns
     * 0, and 0 is then used as both request code and notification ID.
     */
    private void notifyUser(Bundle bundle, String title, String body) {
        try {
            Intent intent = new Intent(this, SplasActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            PendingIntent pendingIntent;

            // The notification ID is the request code, so FLAG_UPDATE_CURRENT replaces only the
            // extras of a notification with the same ID. From 31 on, mutability must be declared,
            // so FLAG_IMMUTABLE is added.
            if (Build.VERSION.SDK_INT < 31) {
                pendingIntent = PendingIntent
                        .getActivity(
                                this,
                                bundle.getInt("notificationidkndsjs"),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
            } else {
                pendingIntent = PendingIntent
                        .getActivity(
                                this,
                                bundle.getInt("notificationidkndsjs"),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );
            }

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // Lights and vibration on the builder cover versions without channels; from API 26 the
            // channel created below decides them.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setLights(Color.GREEN, 1000, 300)
                            .setVibrate(vibrationPattern)
                            .setSmallIcon(R.mipmap.icon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSound(defaultSound)
                            .setContentIntent(pendingIntent)
                            .setPriority(1)
                            .setWhen(System.currentTimeMillis())
                            .setUsesChronometer(true)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                                    .bigLargeIcon(null));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo chess_notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Firebase Cloud Messaging");
                channel.setShowBadge(true);
                channel.canShowBadge();
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.setSound(defaultSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                channel.enableVibration(true);
                channel.setVibrationPattern(vibrationPattern);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(bundle.getInt("notificationidkndsjs"), notificationBuilder.build());
        } catch (Exception e) {
            String msg = "notifyUser: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }
    }

    @Override
    public void onCreate() {
        ((MyApp) getApplication()).getAppComponent().inject(this);
        // The inject call runs before super.onCreate, so injected fields are set before the
        // service continues starting.
        super.onCreate();
        Log.d("MyFirebaseMsgServ", "onCreate: called()");
    }

    /**
     * Handles an incoming FCM message and dispatches its data payload by notification type.
     **/
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are acted on; a message that carries only a notification payload is
        // merely logged further down.
        Log.i("MyFirebaseMsgServ", "onMessageReceived: From: " + remoteMessage.getFrom());
        //remoteMessage.getData() returns a map of the key-value pairs of notification content.
        try {

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();

                ErrorReporter.getInstance().logInfo("MyFirebaseMsgServ", "Message data payload: " + data);

                // Each branch compares the type with Objects.equals, so a missing or unknown type
                // falls through every branch and nothing is shown.
                if (Objects.equals(data.get("notificationtype"), "rematchchallenge")) {
                    showMatchRequestNotification(data, remoteMessage.getNotification());
                } else if (Objects.equals(data.get("notificationtype"), "atfr")) {
                    handleFavoriteRequest(data);

                    // For this type the request is saved and notified first, then passed to
                    // RecentUserFragment, then the sound plays; an exception at any step skips the
                    // rest and lands in the catch below.
                    RecentUserFragment.addToFavFriendList(data, getApplicationContext());
                    // TourCallSoundPlayer plays after the friend and plain message types, but not
                    // after match requests or tournament calls.
                    TourCallSoundPlayer.getInstance().play();
                } else if (Objects.equals(data.get("notificationtype"), "atfc")) {
                    FavoriteUserFragment.handleFriendNotification(data, getApplicationContext(), false);

                    handleFavoriteConfirm(data, 5);
                    TourCallSoundPlayer.getInstance().play();
                } else if (Objects.equals(data.get("notificationtype"), "atfre")) {
                    FavoriteUserFragment.handleFriendNotification(data, getApplicationContext(), false);

                    handleFavoriteRemoved(data);
                    TourCallSoundPlayer.getInstance().play();
                } else if (Objects.equals(data.get("notificationtype"), "atatREJECTED")) {
                    //rejected
                    Log.d("MyFirebaseMsgServ", "onMessageReceived: rejected ::6");

                    handleFavoriteConfirm(data, 6);
                    TourCallSoundPlayer.getInstance().play();
                } else if (Objects.equals(data.get("notificationtype"), "atfblocked")) {
                    Log.d("MyFirebaseMsgServ", "onMessageReceived: blocked ::7");
                    handleFavoriteConfirm(data, 7);
                    TourCallSoundPlayer.getInstance().play();
                } else if (Objects.equals(data.get("notificationtype"), "friendrelationshipupdatedatserver")) {
                    String fri_in = data.get("friendrelationshipdata");
                    // The JSON in "friendrelationshipdata" is parsed into UserFriendRelationInfo
                    // and handed straight to FavoriteUserFragment; this branch posts no
                    // notification of its own.
                    UserFriendRelationInfo u = AppHelper.fromJson(fri_in, UserFriendRelationInfo.class);

                    FavoriteUserFragment.updateFriendToFriendList(getApplicationContext(), u, false);
                    TourCallSoundPlayer.getInstance().play();
                } else if (Objects.equals(data.get("notificationtype"), "notitournamentcall")) {
                    Log.d("MyFirebaseMsgServ", "onMessageReceived: NOTIFICATION_TYPE_TOURNAMENT_CALL:");
                    showTournamentCallNotification(data, remoteMessage.getNotification());
                } else if (Objects.equals(data.get("notificationtype"), "notification_as_message")) {
                    showMessageNotification(data);
                    TourCallSoundPlayer.getInstance().play();
                }
            }
        } catch (Exception e) {
            // Errors from the dispatch are only logged, and execution continues to the
            // notification-payload log and the super call.
            String msg = "onMessageReceived: " + e.getMessage();
            ErrorReporter.getInstance().logError("MyFirebaseMsgServ", msg);
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i("MyFirebaseMsgServ", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        super.onMessageReceived(remoteMessage);
    }

    /**
     * Called when the FCM registration token is updated; stores it and saves it for the current user.
     **/
    @Override
    public void onNewToken(String token) {
        ErrorReporter.getInstance().logInfo("MyFirebaseMsgServ", "MyFirebaseMessagingService<=>sendRegistration:" + token);
        super.onNewToken(token);
        try {
            // The record holds the token, the current time, false and an empty string, and it is
            // stored in PreferenceStore before the server save, so a failed save still leaves the
            // token stored locally.
            FirebaseTokenDetails f = new FirebaseTokenDetails(
                    token,
                    System.currentTimeMillis(),
                    false,
                    ""
            );
            PreferenceStore.getInstance().setFirebaseTokenDetails(f);
            AppHelper.saveToken(token, session.getAuth().getCurrentUser(), session.getFirestore());
        } catch (Exception e) {
            Log.i("MyFirebaseMsgServ", "onNewToken: Exception:" + e.getMessage());
        }
    }

}
