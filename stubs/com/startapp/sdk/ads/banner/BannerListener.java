/*
 * Stand-in for the StartApp SDK, which no registry here serves. Ad services are not rebuilt:
 * nothing ever fills, and every load reports its failure on the main thread.
 */
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
