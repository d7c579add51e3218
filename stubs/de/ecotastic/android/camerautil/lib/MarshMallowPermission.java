/*
 * Working replacement of camerautil's MarshMallowPermission (the library is not served here),
 * written from the app's calls: checks and asks for the camera permission through the platform.
 */
package de.ecotastic.android.camerautil.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MarshMallowPermission {
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    private final Activity mActivity;

    /** Only keeps the activity: the app makes this while the activity is still being built. */
    public MarshMallowPermission(Activity activity) {
        mActivity = activity;
    }

    public boolean checkPermissionForCamera() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }
}
