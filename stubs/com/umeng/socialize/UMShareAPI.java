/* Stand-in for Umeng share (com.umeng.socialize, not served by any registry), written for this project:
 * no share service exists here, so release() has nothing to free. */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void release() {
    }
}
