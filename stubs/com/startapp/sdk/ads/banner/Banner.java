/*
 * Stand-in for the StartApp SDK, which no registry here serves. Ad services are not rebuilt:
 * nothing ever fills, and every load reports its failure on the main thread.
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner loads as it is created; this one reports its failure after the constructor returns.
 */
public class Banner extends FrameLayout {
    public Banner(Context context, BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }
}
