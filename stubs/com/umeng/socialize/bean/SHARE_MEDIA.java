package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's SHARE_MEDIA (outside code, not served by any registry): the platforms
 * a share can go to. Only the platforms the app offers are listed.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA,
    SMS
}
