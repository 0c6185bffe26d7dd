/* Stand-in for Umeng share (com.umeng.socialize, not served by any registry), written for this project:
 * an image given by URL, used as a share thumbnail. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
