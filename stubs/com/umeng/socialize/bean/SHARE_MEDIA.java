/* Stand-in for Umeng share (com.umeng.socialize, not served by any registry), written for this project:
 * the share platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
