/*
 * Opens a link, preferring the store app in package com.android.vending when that app can handle
 * the link. doInBackground lists the handlers for an ACTION_VIEW intent and, if that package is
 * among them, pins the intent to its activity. onPostExecute then dismisses the progress dialog if
 * it is showing, and starts either the pinned intent or a plain view intent.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

public class StoreLauncher extends AsyncTask<String, Void, String> {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
     * thread.
     */
    boolean foundStore = false;
    Intent storeIntent;
    String url;

    public StoreLauncher(Context context) {
        this.context = context;
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
        }
        catch (Exception ignored)
        {

        }

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // The first argument is the link, so execute must be given at least one.
        url = params[0];


        storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(storeIntent, 0);

        // Prefer the Play Store app when it can handle the link
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                // Pinning the component skips the app chooser, so the link opens directly in that
                // store activity.
                storeIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                storeIntent.setComponent(name);
                foundStore = true;
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            if (progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss(); // Dismiss the loading spinner
            }
        }catch (Exception e){}

        // Without a matching store, any app that handles the link may open it. If no app can, the
        // exception is ignored and nothing opens.
        if (!foundStore) {
            Intent intentPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intentPlayStore);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {

            context.startActivity(storeIntent);
        }
    }
}
