/*
 * Drives two notification paths through Robolectric shadows. In the first, a rematch challenge
 * sent from the home screen is caught as a started service intent and replayed into
 * MyFirebaseMessagingService, and its notification's accept action is followed through
 * SplasActivity into the match. In the second, stopping the home screen arms an alarm, and its
 * intent, handed to AlarmReceiver, posts the reminder only while the screen is stopped. Both tests
 * use the application and the NotificationManager held in the fields.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.registerDevice;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.SplasActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;


import app.chess.ui.ChessActivity;

/** Push messages and reminders reaching the user as notifications that open the app. */
@RunWith(RobolectricTestRunner.class)
public class PushAndReminderTest {
    /**
     * JUnit builds a new instance for each test, so these fields read the application Robolectric
     * set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void rematchPushShowsNotificationWhoseAcceptOpensTheMatch() {
        // Auth and Firestore are reset before anything signs in, so this test does not see a user
        // or data from an earlier one.
        FirebaseAuth.reset();
        FirebaseFirestore.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // Android creates it at process start
        ActivityController<LandscapeActivity> home = Robolectric.buildActivity(LandscapeActivity.class).setup();
        home.get().getServerHelper().signInWithEmail("carol@example.com", "secret1");
        // Lets the queued sign-in work run, so the uid read for the challenge's sender is the
        // signed-in user's.
        idle(500);
        // the opponent's phone (this device) registered its token; the challenge goes out as
        // MultiplayerFragment sends it
        registerDevice("uid-dave");
        // The bundle carries the uid registered above, the signed-in uid, the notification type
        // and the match id that must survive the whole accept path.
        Bundle challenge = new Bundle();
        challenge.putString("ru", "uid-dave");
        challenge.putString("su", FirebaseAuth.getInstance().getUid());
        challenge.putString("notificationtype", "rematchchallenge");
        challenge.putString("matchId", "match-42");
        challenge.putString("sn", "Carol");
        challenge.putString("isFriends", "false");
        home.get().sendNotification("", challenge);
        idle(100);

        // Started services are read in order, and any intent without matchId "match-42" is
        // skipped, so only the challenge just sent is replayed; if none matches, push ends null
        // and the assert fails.
        Intent push = shadowOf(app).getNextStartedService();
        while (push != null && !"match-42".equals(push.getStringExtra("matchId"))) push = shadowOf(app).getNextStartedService();
        assertNotNull(push);
        // The push is delivered by building the service with the captured intent and calling its
        // start command.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The shadow returns null when nothing was posted under this id, so a missing notification
        // fails at the next line.
        Notification shown = shadowOf(notifications).getNotification(1002);
        assertEquals("Carol, sent a match request", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, shown.actions.length);

        // getSavedIntent reads the intent the first action would send, without firing it.
        Intent accept = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(SplasActivity.class.getName(), accept.getComponent().getClassName());
        Robolectric.buildActivity(SplasActivity.class, accept).setup();
        // The splash gets 1500 ms to forward; the activity it starts must carry the accept flag
        // and the same match id.
        idle(1500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("accept", false));
        assertEquals("match-42", next.getStringExtra("matchId"));
        // The forwarded intent is fed to LandscapeActivity, and after 500 ms its current fragment
        // must hold the match id among its arguments.
        ChessActivity match = Robolectric.buildActivity(LandscapeActivity.class, next).setup().get();
        idle(500);
        assertEquals("match-42", match.getCurrentFragment().getArguments().getString("matchId"));
    }

    @Test
    public void leavingTheAppArmsThePlayReminderWhichPostsTheNotification() {
        ActivityController<LandscapeActivity> home = Robolectric.buildActivity(LandscapeActivity.class).setup();
        idle(500);
        // Leaving the screen, pause then stop, is what must arm the reminder alarm.
        home.pause().stop();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger must lie more than 11 hours ahead: 11 * 3600_000 ms = 39,600,000 ms past the
        // current clock.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 11 * 3600_000L);
        // The intent this alarm would deliver is reused for both deliveries below.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // on screen: no notification, the reminder is armed again
        home.start().resume();
        new AlarmReceiver().onReceive(app, fired);
        assertNull(shadowOf(notifications).getNotification(1007));
        // An identity check against the alarm read earlier: the receiver must have scheduled
        // another entry.
        assertNotSame(alarm, shadowOf(alarms).getNextScheduledAlarm());

        home.pause().stop();
        // The same intent, delivered with the activity stopped again, must now post under id 1007.
        new AlarmReceiver().onReceive(app, fired);
        Notification reminder = shadowOf(notifications).getNotification(1007);
        // Only the ending of the text is checked, since this test does not fix how it starts.
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).endsWith(", let's play chess!"));
        // Tapping the reminder must open SplasActivity.
        assertEquals(SplasActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
