/*
 * Working replacement of camerautil's CameraIntentHelper (the library is not served here), written
 * from the app's calls: it starts the camera app with a new picture in the phone's media store as
 * the output, and reports the result of that request (and only that one) to its callback.
 */
package de.ecotastic.android.camerautil.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.Date;

public class CameraIntentHelper {
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    private static final String STATE_DATE = "camera_intent_date";
    private static final String STATE_URI = "camera_intent_uri";

    private final Activity mActivity;
    private final CameraIntentHelperCallback mCallback;
    private Date mDateCameraIntentStarted;
    private Uri mPhotoUri;

    public CameraIntentHelper(Activity activity, CameraIntentHelperCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void startCameraIntent() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mCallback.onSdCardNotMounted();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, "photo_" + System.currentTimeMillis());
        mPhotoUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mPhotoUri == null) {
            mCallback.onCouldNotTakePhoto();
            return;
        }
        mDateCameraIntentStarted = new Date();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        try {
            mActivity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            mCallback.logException(e);
            mCallback.deletePhotoWithUri(mPhotoUri);
            mCallback.onCouldNotTakePhoto();
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (mDateCameraIntentStarted != null) {
            savedInstanceState.putLong(STATE_DATE, mDateCameraIntentStarted.getTime());
        }
        savedInstanceState.putParcelable(STATE_URI, mPhotoUri);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey(STATE_DATE)) {
            mDateCameraIntentStarted = new Date(savedInstanceState.getLong(STATE_DATE));
        }
        mPhotoUri = savedInstanceState.getParcelable(STATE_URI);
    }

    /**
     * Takes every result the activity gets and acts on the camera's alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (mPhotoUri == null) {
                mCallback.onPhotoUriNotFound();
            } else {
                mCallback.onPhotoUriFound(mDateCameraIntentStarted, mPhotoUri, getRotation(mPhotoUri));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mCallback.deletePhotoWithUri(mPhotoUri);
            mCallback.onCanceled();
        } else {
            mCallback.deletePhotoWithUri(mPhotoUri);
            mCallback.onCouldNotTakePhoto();
        }
    }

    /** The turn the media store gives the picture, in degrees (0 when it gives none). */
    private int getRotation(Uri photoUri) {
        Cursor cursor = mActivity.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        int rotation = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rotation = cursor.getInt(0);
            }
            cursor.close();
        }
        return rotation;
    }
}
