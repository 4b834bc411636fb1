/*
 * Stand-in for the StartApp SDK, which no registry here serves. Ad services are not rebuilt:
 * nothing ever fills, and every load reports its failure on the main thread.
 */
package com.startapp.sdk.ads.nativead;

import android.view.View;

public interface NativeAdDetails {
    String getImageUrl();

    String getSecondaryImageUrl();

    String getTitle();

    String getCategory();

    String getDescription();

    String getInstalls();

    float getRating();

    void registerViewForInteraction(View view);
}
