/*
 * WorkManager worker that uploads a user's pending statistics to Firebase as a foreground
 * data-sync job. doWork shows an ongoing notification with a cancel action and reads the pending
 * stats from PreferenceStore. When a signed-in user has a pending write, it registers a Realtime
 * Database on-disconnect update and saves the stats to Firestore. The worker thread then blocks on
 * doneLatch until onSaveComplete has run; that method clears the pending flag on success and logs
 * on failure.
 */
package com.fenbedex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.ErrorReporter;
import app.core.PreferenceStore;

import com.dorvolio.king.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.concurrent.CountDownLatch;

import model.o.UserStatsPendingWrites;

public class DataSaverServerWorker extends Worker {
	private static final String TAG = "DataSaverServerWorker";
	private Context context;
	/**
	 * Created anew in each doWork and counted down once, either straight away when there is
	 * nothing to save or in onSaveComplete, to release the blocked worker thread.
	 */
	private CountDownLatch doneLatch;
	private NotificationManager notificationManager;

	public DataSaverServerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Called only on API 26 and later, where notification channels exist; creating a channel again
	 * with an existing id does not add a second one.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createNotificationChannel(Context targetCtx) {
		String channelId = targetCtx.getString(R.string.default_notification_channel_id);
		String channelName = targetCtx.getString(R.string.default_notification_channel_name);

		int importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
		notificationManager.createNotificationChannel(notificationChannel);
	}



	@NonNull
	private ForegroundInfo buildForegroundNotification(String title) {
		Context targetCtx = getApplicationContext();
		String notificationChannelId = targetCtx.getString(R.string.default_notification_channel_id);
		String notificationTitle = targetCtx.getString(R.string.cancel);
		// This PendingIntent can be used to cancel the worker

		PendingIntent intent = WorkManager.getInstance(targetCtx).createCancelPendingIntent(getId());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(targetCtx);
		}

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(targetCtx, notificationChannelId);
		Notification notification = builder
				.setContentTitle("Updating statistics")
				.setTicker("Updating statistics")
				.setSmallIcon(R.mipmap.icon)
				.setOngoing(true)
				.addAction(android.R.drawable.ic_delete, notificationTitle, intent).build();

		// The id comes from a string resource. A non-numeric value throws NumberFormatException,
		// and because this runs before doWork's try block, the exception escapes doWork.
		int notificationId = Integer.parseInt(targetCtx.getString(R.string.saving_data_notification_id));

		// From API 29 the data-sync foreground service type is declared; older versions use the
		// two-argument constructor without a type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new ForegroundInfo(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		}

		else
			return new ForegroundInfo(notificationId, notification);
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork() {
		doneLatch = new CountDownLatch(1);
		Log.d(TAG, "doWork: started");
		// The returned future is not waited on, so the upload proceeds while the switch to
		// foreground may still be in progress.
		setForegroundAsync(buildForegroundNotification("Saving Data"));
		try {
			FirebaseApp.initializeApp(context);
			PreferenceStore prefHelper = new PreferenceStore(context);
			UserStatsPendingWrites pendingWrites = prefHelper.getPendingUserStats();
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			FirebaseDatabase rdb = FirebaseDatabase.getInstance();
			// With no signed-in user, no stored stats or no pending flag there is nothing to
			// upload, so the latch is released at once and the work counts as success.
			if (user == null || pendingWrites == null || !pendingWrites.isPendingWrite()) {
				doneLatch.countDown();
			} else {
				// Queues an update of S/<uid> with the stats map, which the Realtime Database
				// server applies if this client disconnects. The uid here comes from the stored
				// stats, while Firestore uses the signed-in user's uid.
				OnDisconnect usersRef = rdb.getReference("S").child(pendingWrites.getUid()).onDisconnect();
				usersRef.updateChildren(pendingWrites.getStats().toMap());
				// set replaces the whole stats/<uid> document with the stats object. Completion
				// arrives through the listener on the main thread, not on this worker thread.
				db.collection("stats")
						.document(user.getUid())
						.set(pendingWrites.getStats())
						.addOnCompleteListener(task -> onSaveComplete(pendingWrites, prefHelper, usersRef, user, task));
			}
			Log.d(TAG, "doWork: waiting");
			// Blocks with no timeout until the latch is released. Success is returned whether the
			// Firestore write succeeded or failed; failure is returned only for an exception
			// thrown in this block.
			doneLatch.await();
			Log.d(TAG, "doWork: completed");
			return ListenableWorker.Result.success();
		} catch (Exception e) {
			String log = "doWork: exception:" + e.getMessage();
			ErrorReporter.getInstance().logError(TAG, log);
			return ListenableWorker.Result.failure();
		}
	}

	/**
	 * On success, marks the stats as no longer pending and stores them, cancels the queued
	 * disconnect update and queues removal of S/<uid> on disconnect instead. On failure the
	 * pending flag stays set, and the uid and stats go to the Crashlytics log. Both paths release
	 * doneLatch.
	 */
	private void onSaveComplete(UserStatsPendingWrites pendingWrites, PreferenceStore prefHelper,
	                            OnDisconnect usersRef, FirebaseUser user, Task<?> task) {

		if (task.isSuccessful()) {
			pendingWrites.setPendingWrite(false);
			prefHelper.setPendingUserStats(pendingWrites);
			usersRef.cancel();
			usersRef.removeValue();
			Log.d(TAG, "doWork: task success returning");
		} else {
			String msg = "Task Failed:uId:" + user.getUid() + " data:" + pendingWrites.getStats();
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.log(msg);
			Log.d(TAG, "doWork: task unsuccess failing");
		}
		doneLatch.countDown();
	}

	@Override
	public void onStopped() {
		super.onStopped();
		Log.d(TAG, "onStopped: ");
	}

}
