/*
 * Stand-in for the StartApp SDK, which no registry here serves. Ad services are not rebuilt:
 * nothing ever fills, and every load reports its failure on the main thread.
 */
package com.startapp.sdk.ads.nativead;

public class NativeAdPreferences {
    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int size) {
        return this;
    }

    public NativeAdPreferences setSecondaryImageSize(int size) {
        return this;
    }
}
