/*
 * Plain stand-in for Umeng share's ShareAction (the share SDK and WeChat are not served or
 * installed here): share() hands the picture on to the share service, which keeps what it was
 * handed (getShared), and then answers the listener on the main thread: onResult when there was a
 * picture to share, onError when there was none.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private static final List<ShareAction> sShared = new ArrayList<ShareAction>();

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private UMImage mMedia;
    private String mTitle;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public void share() {
        synchronized (sShared) {
            sShared.add(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mMedia != null && mMedia.getBitmap() != null) {
                    mListener.onResult(mPlatform);
                } else {
                    mListener.onError(mPlatform, new IllegalArgumentException("nothing to share"));
                }
            }
        });
    }

    /** Every share handed to the service so far in this process, oldest first. */
    public static List<ShareAction> getShared() {
        synchronized (sShared) {
            return new ArrayList<ShareAction>(sShared);
        }
    }

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    public UMImage getMedia() {
        return mMedia;
    }

    public String getTitle() {
        return mTitle;
    }
}
