/*
 * Loads a full-screen ad from AdMob, falls back to StartApp when AdMob fails, and shows whichever
 * is ready while keeping a minimum gap between shows. show reports through Callback.onAdsClosed:
 * true when an AdMob ad closes, false when a StartApp ad is hidden or nothing was shown. Closing
 * either ad reloads the same network and stamps mLastTimeShowAds. A StartApp load failure returns
 * to AdMob only once per instance. The owner forwards onResume and onPause, which only reach the
 * StartApp ad.
 */
package com.renberen.firebase.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.renberen.firebase.FirebaseHelper;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class InterstitialAds {


    private StartAppAd mStartAppAd;
    private final Context mContext;
    /**
     * Milliseconds of the last close, 0 until an ad closes, so the first show passes the frequency
     * check.
     */
    private long mLastTimeShowAds;
    private boolean isReloaded;
    /**
     * Replaced on every show call, so only the latest caller hears about the close.
     */
    private Callback mCallback;
    private InterstitialAd mAdMobAd;

    public InterstitialAds(Context context) {
        mContext = context;
        loadAds();
    }

    public void loadAds() {
        if (FirebaseHelper.getAdsConfig(mContext).isShowAds()) {
            loadAdMobAds();
        }
    }

    public boolean isLoaded() {
        return (mAdMobAd != null && mAdMobAd.isLoaded())
                || (mStartAppAd != null && mStartAppAd.isReady());
    }

    public void show(Callback callback) {
        show(false, callback);
    }

    public void show(boolean isForce, Callback callback) {
        mCallback = callback;
        // AdMob is tried first and StartApp only if AdMob has nothing loaded. With a frequency of
        // 30000 ms and the last ad closed 10 s ago, 10000 < 30000, so unless isForce is true
        // nothing shows and onAdsClosed(false) is called at once.
        if ((isForce || System.currentTimeMillis() - mLastTimeShowAds >= FirebaseHelper.getInterstitialFrequency(mContext)) && (showAdMobAds() || showStartAppAds())) return;
        if (mCallback != null) {
            mCallback.onAdsClosed(false);
        }
    }

    public void onResume() {
        if (mStartAppAd != null) {
            mStartAppAd.onResume();
        }
    }

    public void onPause() {
        if (mStartAppAd != null) {
            mStartAppAd.onPause();
        }
    }

    private void loadAdMobAds() {
        if (mAdMobAd == null) {
            mAdMobAd = new InterstitialAd(mContext);
            mAdMobAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            mAdMobAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (mCallback != null) {
                        mCallback.onAdsClosed(true);
                    }
                    // Preloads the next AdMob ad so a later show call has one ready.
                    loadAdMobAds();
                    mLastTimeShowAds = System.currentTimeMillis();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadStartAppAds();
                }
            });
        }
        mAdMobAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadStartAppAds() {
        if (mStartAppAd == null) {
            mStartAppAd = new StartAppAd(mContext);
        }
        mStartAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Only the first StartApp failure retries AdMob; after that no further load is
                // made.
                if (!isReloaded) {
                    isReloaded = true;
                    loadAdMobAds();
                }
            }
        });
    }

    private boolean showAdMobAds() {
        if (mAdMobAd != null && mAdMobAd.isLoaded()) {
            mAdMobAd.show();
            return true;
        }
        return false;
    }

    private boolean showStartAppAds() {
        // showAd's result tells whether the StartApp ad was displayed; false lets show fall
        // through to onAdsClosed(false).
        return mStartAppAd != null && mStartAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                if (mCallback != null) {
                    mCallback.onAdsClosed(false);
                }
                loadStartAppAds();
                mLastTimeShowAds = System.currentTimeMillis();
            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }

            @Override
            public void adNotDisplayed(Ad ad) {

            }
        });
    }

    public interface Callback {
        void onAdsClosed(boolean isAdMobAds);
    }
}
