/*
 * Working replacement of camerautil's callback (the library is not served here), written from the
 * app's use of it in UserInfoActivity: how a camera round trip started by CameraIntentHelper ended.
 */
package de.ecotastic.android.camerautil.lib;

import android.net.Uri;

import java.util.Date;

public interface CameraIntentHelperCallback {
    void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees);

    void deletePhotoWithUri(Uri photoUri);

    void onSdCardNotMounted();

    void onCanceled();

    void onCouldNotTakePhoto();

    void onPhotoUriNotFound();

    void logException(Exception e);
}
