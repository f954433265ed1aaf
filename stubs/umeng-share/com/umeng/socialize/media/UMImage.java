// Stand-in for Umeng share SDK 7.x (not served): an image of a share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
