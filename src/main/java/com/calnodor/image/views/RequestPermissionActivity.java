/*
 * Base activity that checks and requests runtime permissions under one request code and reports
 * the answer to a single stored listener. The listener must be set before the answer arrives.
 * Answers with another request code, or with no listener set, are ignored after the super call.
 */
package com.calnodor.image.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.calnodor.image.utils.AppConstants;

/**
 * Asks for runtime permissions and hands the answer to the listener that was set last.
 */
public class RequestPermissionActivity extends AppCompatActivity {

    private PermissionListener permissionListener;

    public void setPermissionGrantedListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * True only if every permission is granted; an empty array gives true.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkRunTimePermissions(String[] permissions) {
        // The answer comes later, in onRequestPermissionsResult, not from this call.
        ActivityCompat.requestPermissions(this, permissions, AppConstants.PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != AppConstants.PERMISSIONS_REQUEST || permissionListener == null) {
            return;
        }
        // An empty answer means the request was interrupted, which counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single refusal makes the whole request count as denied.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // On grant the listener receives only the first requested permission's name.
            permissionListener.onPermissionGranted(permissions[0]);
        } else {
            permissionListener.onPermissionDenied();
        }
    }
}
