// Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK, not served): holds the image url it is given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
