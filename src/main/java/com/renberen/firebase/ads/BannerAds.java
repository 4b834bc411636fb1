/*
 * Shows one banner ad inside a vertical, horizontally centred layout. It tries AdMob first and
 * falls back to a StartApp banner when AdMob fails to load. Both banners are child views that stay
 * GONE until their network reports an ad, and each success hides the other banner so only one
 * shows. A StartApp failure returns to AdMob only once per instance, so the chain stops after at
 * most AdMob, StartApp, AdMob, StartApp. The owner forwards onPause, onResume and onDestroy, and
 * setShowAds toggles ads at run time.
 */
package com.renberen.firebase.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.renberen.firebase.FirebaseHelper;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;

public class BannerAds extends LinearLayout {

    private Banner mStartAppAd;
    /**
     * isDestroy makes late callbacks do nothing after onDestroy; isReloaded records that the
     * single StartApp-to-AdMob retry has been used.
     */
    private boolean isDestroy, isReloaded;
    /**
     * User-level switch, separate from the remote config check; when false, loads are skipped and
     * banners stay hidden.
     */
    private boolean isShowAds = true;
    private AdView mAdMobAd;

    /**
     * Takes an AttributeSet, so the view can be created from an XML layout; loading starts only if
     * the remote ads config allows ads.
     */
    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        if (FirebaseHelper.getAdsConfig(context).isShowAds()) {
            loadAdMobAds();
        }
    }

    private void loadAdMobAds() {
        if (!isShowAds || isDestroy) return;

        // The AdView and its listener are created once and reused; later calls only issue a new
        // request.
        if (mAdMobAd == null) {
            mAdMobAd = new AdView(getContext());
            mAdMobAd.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            mAdMobAd.setAdSize(getAdSize());
            addView(mAdMobAd);
            mAdMobAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isDestroy) return;
                    if (isShowAds) {
                        mAdMobAd.setVisibility(VISIBLE);
                    }
                    if (mStartAppAd != null) {
                        mStartAppAd.setVisibility(GONE);
                    }
                }

                @Override
                public void onAdClosed() {
                    loadAdMobAds();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadStartAppAds();
                }
            });
        }
        // Hidden while the request is in flight; onAdLoaded shows it again only if ads are still
        // enabled.
        mAdMobAd.setVisibility(GONE);
        mAdMobAd.loadAd(new AdRequest.Builder().build());
    }

    private AdSize getAdSize() {
        // Use the screen width in dp as the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to dp: 1080 px at density 2.75 gives 392 dp after truncation.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    private void loadStartAppAds() {
        if (!isShowAds || isDestroy) return;

        // The previous banner view is removed so repeated fallbacks don't stack views.
        if (mStartAppAd != null) {
            removeView(mStartAppAd);
        }
        mStartAppAd = new Banner(getContext(), new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (isDestroy) return;
                if (isShowAds) {
                    mStartAppAd.setVisibility(VISIBLE);
                }
                if (mAdMobAd != null) {
                    mAdMobAd.setVisibility(GONE);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Only the first StartApp failure sends control back to AdMob; later failures
                // leave the banner empty.
                if (!isReloaded) {
                    isReloaded = true;
                    loadAdMobAds();
                }
            }

            @Override
            public void onImpression(View view) {

            }

            @Override
            public void onClick(View view) {

            }
        });
        mStartAppAd.setVisibility(GONE);
        addView(mStartAppAd);
    }

    public void onPause() {
        if (mAdMobAd != null) {
            mAdMobAd.pause();
        }
    }

    public void onResume() {
        if (mAdMobAd != null) {
            mAdMobAd.resume();
        }
    }

    public void onDestroy() {
        isDestroy = true;
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
        }
    }

    public void setShowAds(boolean isShowAds) {
        this.isShowAds = isShowAds;
        if (mAdMobAd != null) {
            mAdMobAd.setVisibility(isShowAds ? VISIBLE : GONE);
        }
        if (mStartAppAd != null) {
            mStartAppAd.setVisibility(isShowAds ? VISIBLE : GONE);
        }
        // When ads are turned off, this call returns at once inside loadAdMobAds because isShowAds
        // is false.
        if (FirebaseHelper.getAdsConfig(getContext()).isShowAds()) {
            loadAdMobAds();
        }
    }
}
