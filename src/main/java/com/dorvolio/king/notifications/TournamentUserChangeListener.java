/*
 * Declares a WorkManager Worker whose constructor passes its context and parameters to the base
 * class; its doWork runs no work of its own.
 */
package com.dorvolio.king.notifications;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class TournamentUserChangeListener extends Worker  {
    public TournamentUserChangeListener(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        return null;
    }
}
