/*
 * Plain stand-in for Umeng share's SHARE_MEDIA (the share SDK is not served by any registry
 * here): the share targets the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
