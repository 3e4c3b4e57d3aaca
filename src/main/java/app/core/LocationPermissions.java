/*
 * Requests coarse location only when it is not yet granted, collecting missing permissions into a
 * list and asking for them in one call. The context must be a ChessActivity, which receives the
 * outcome with the given requestCode. If the permission is already granted, no request is made.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import app.chess.ui.ChessActivity;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class LocationPermissions {

    public static void requestLocationPermissions(Context context, int requestCode) {
        // First step is to get required perm
        List perms = new ArrayList();
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // If the list is not empty, it means need permission here
        if (perms.size() > 0) {
            String arr[] = new String[perms.size()];
            perms.toArray(arr);
            ActivityCompat.requestPermissions(((ChessActivity) context), arr, requestCode);
        }
    }
}
