/* Stand-in for Umeng share (com.umeng.socialize, not served by any registry), written for this project:
 * no share platform exists here. open() "shares" to the first platform of the display list: on the main
 * looper it calls the listener's onStart and then onResult. The shared UMWeb is kept in lastShared
 * for a test to read. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The UMWeb of the last open(), or null. */
    public static volatile UMWeb lastShared;

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Umeng opens a share panel for the user to pick from; this stub opens none and reports
     * success at once.
     */
    public void open() {
        final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : SHARE_MEDIA.WEIXIN;
        final UMShareListener l = listener;
        lastShared = web;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                l.onStart(platform);
                l.onResult(platform);
            }
        });
    }
}
