/*
 * WorkManager worker that keeps the given context and, when run, reports failure at once without
 * doing any work.
 */
package com.fenbedex;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class DataSaverLocalWorker extends Worker {
    Context context;

    public DataSaverLocalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        return ListenableWorker.Result.failure();
    }

}
