/*
 * Loads one native ad, AdMob first and StartApp as fallback, and binds whichever is available into
 * a caller-supplied layout. Loading starts in the constructor when the remote ads config allows
 * ads. Results go to the optional Callback, with onAdsFailedToLoad only after AdMob, StartApp,
 * AdMob and StartApp have all failed. bind inflates one of two layouts, fills whichever known
 * child views exist, and replaces the parent's content with it. isDestroy is shared by all
 * callbacks so results arriving after destroy are dropped.
 */
package com.renberen.firebase.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renberen.firebase.FirebaseHelper;
import com.renberen.firebase.R;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class NativeAds {
    /**
     * Loader from the latest AdMob request; isLoaded reads its isLoading state.
     */
    private AdLoader mAdMobAdLoader;
    /**
     * Current AdMob ad, owned here: it is destroyed before a reload and in destroy.
     */
    private NativeAd mAdMobAd;
    private StartAppNativeAd mStartAppAd;
    private final Context mContext;
    private final Callback mCallback;
    private boolean isDestroy;
    /**
     * Set once the single StartApp-to-AdMob retry has been used.
     */
    private boolean isReloaded;

    public NativeAds(Context context) {
        this(context, null);
    }

    public NativeAds(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        loadAds();
    }

    private void loadAds() {
        if (FirebaseHelper.getAdsConfig(mContext).isShowAds()) {
            loadAdMobAds();
        }
    }

    /**
     * True when an AdMob request has finished with an ad in hand, or StartApp reports ready or
     * already holds at least one ad.
     */
    public boolean isLoaded() {
        return (mAdMobAdLoader != null && !mAdMobAdLoader.isLoading() && mAdMobAd != null)
                || (mStartAppAd != null && (mStartAppAd.isReady() || mStartAppAd.getNativeAds().size() > 0));
    }

    private void loadAdMobAds() {
        if (isDestroy) return;
        // The previous ad is released before the new request, so bind falls back to StartApp, or
        // returns false, until the new AdMob ad arrives.
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
            mAdMobAd = null;
        }
        mAdMobAdLoader = new AdLoader.Builder(mContext, "YOUR_ADMOB_NATIVE_AD_UNIT_ID")
                .forNativeAd(nativeAd -> {
                    // An ad that arrives after destroy is released at once instead of being kept.
                    if (isDestroy) {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        return;
                    }
                    mAdMobAd = nativeAd;
                    // The loader can deliver ads while still loading more; onAdsLoaded fires only
                    // once it has finished.
                    if (!mAdMobAdLoader.isLoading()) {
                        if (mCallback != null) {
                            mCallback.onAdsLoaded(this);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        if (isDestroy) return;
                        if (mAdMobAd != null) {
                            if (mCallback != null) {
                                mCallback.onAdsClicked(NativeAds.this);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadStartAppAds();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .build())
                .build();
        mAdMobAdLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadStartAppAds() {
        if (isDestroy) return;
        if (mStartAppAd == null) {
            mStartAppAd = new StartAppNativeAd(mContext);
        }
        // One ad is requested, matching bind, which only reads the first entry of getNativeAds.
        mStartAppAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setPrimaryImageSize(3)
                .setSecondaryImageSize(3), new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (isDestroy) return;
                if (mCallback != null) {
                    mCallback.onAdsLoaded(NativeAds.this);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // The first StartApp failure retries AdMob; the second reports onAdsFailedToLoad
                // unless the instance was destroyed.
                if (!isReloaded) {
                    isReloaded = true;
                    loadAdMobAds();
                } else if (!isDestroy && mCallback != null) {
                    mCallback.onAdsFailedToLoad();
                }
            }
        });
    }

    public NativeAd getAdMobAd() {
        return mAdMobAd;
    }

    public StartAppNativeAd getStartAppAd() {
        return mStartAppAd;
    }

    public NativeAds.Callback getCallback() {
        return mCallback;
    }

    /**
     * Sets the flag that makes pending callbacks drop their results and releases the current AdMob
     * ad.
     */
    public void destroy() {
        isDestroy = true;
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
        }
    }

    /**
     * Returns true when an ad was placed in parent, with AdMob taking priority over StartApp;
     * returns false and leaves parent unchanged when neither network has an ad.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean bind(ViewGroup parent, @LayoutRes int admobAdLayout, @LayoutRes int startappAdLayout) {
        if (mAdMobAd != null) {
            // The admob layout's root must be a NativeAdView. It is inflated without a parent and
            // added after removeAllViews, so parent ends up holding only this ad view.
            NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(parent.getContext()).inflate(admobAdLayout, null, false);
            ImageView adIcon = nativeAdView.findViewById(R.id.ad_icon);
            Button adCta = nativeAdView.findViewById(R.id.ad_cta);
            TextView adHeaderLine = nativeAdView.findViewById(R.id.ad_header_line);
            RatingBar adStars = nativeAdView.findViewById(R.id.ad_stars);
            TextView adBody = nativeAdView.findViewById(R.id.ad_body);
            TextView adPrice = nativeAdView.findViewById(R.id.ad_price);
            TextView adStore = nativeAdView.findViewById(R.id.ad_store);
            TextView adAdvertiser = nativeAdView.findViewById(R.id.ad_advertiser);
            MediaView adMediaView = nativeAdView.findViewById(R.id.ad_media_view);
            // Registering the asset views lets AdMob track interaction with them; ids missing from
            // the layout yield null views, which is why each fill below is guarded.
            nativeAdView.setIconView(adIcon);
            nativeAdView.setCallToActionView(adCta);
            nativeAdView.setHeadlineView(adHeaderLine);
            nativeAdView.setStarRatingView(adStars);
            nativeAdView.setBodyView(adBody);
            nativeAdView.setPriceView(adPrice);
            nativeAdView.setStoreView(adStore);
            nativeAdView.setAdvertiserView(adAdvertiser);
            nativeAdView.setMediaView(adMediaView);

            // An asset without data is hidden: INVISIBLE keeps its space in the layout, while the
            // icon uses GONE and collapses.
            if (adIcon != null) {
                if (mAdMobAd.getIcon() != null) {
                    adIcon.setImageDrawable(mAdMobAd.getIcon().getDrawable());
                } else {
                    adIcon.setVisibility(View.GONE);
                }
            }

            if (adCta != null) {
                if (TextUtils.isEmpty(mAdMobAd.getCallToAction())) {
                    adCta.setVisibility(View.INVISIBLE);
                } else {
                    adCta.setText(mAdMobAd.getCallToAction());
                }
            }

            if (adHeaderLine != null) {
                adHeaderLine.setText(mAdMobAd.getHeadline());
            }

            if (adStars != null) {
                if (mAdMobAd.getStarRating() == null) {
                    adStars.setVisibility(View.INVISIBLE);
                } else {
                    adStars.setRating(mAdMobAd.getStarRating().floatValue());
                }
            }

            if (adBody != null) {
                if (TextUtils.isEmpty(mAdMobAd.getBody())) {
                    adBody.setVisibility(View.INVISIBLE);
                } else {
                    adBody.setText(mAdMobAd.getBody());
                }
            }

            if (adPrice != null) {
                if (TextUtils.isEmpty(mAdMobAd.getPrice())) {
                    adPrice.setVisibility(View.INVISIBLE);
                } else {
                    adPrice.setText(mAdMobAd.getPrice());
                }
            }

            if (adStore != null) {
                if (TextUtils.isEmpty(mAdMobAd.getStore())) {
                    adStore.setVisibility(View.INVISIBLE);
                } else {
                    adStore.setText(mAdMobAd.getStore());
                }
            }

            if (adAdvertiser != null) {
                if (TextUtils.isEmpty(mAdMobAd.getAdvertiser())) {
                    adAdvertiser.setVisibility(View.INVISIBLE);
                } else {
                    adAdvertiser.setText(mAdMobAd.getAdvertiser());
                }
            }

            // Bound after the asset views are registered and filled.
            nativeAdView.setNativeAd(mAdMobAd);

            parent.removeAllViews();
            parent.addView(nativeAdView);

            return true;
        } else if (mStartAppAd != null && mStartAppAd.getNativeAds().size() > 0) {
            // Only the first ad of the StartApp list is shown.
            NativeAdDetails nativeAds = mStartAppAd.getNativeAds().get(0);

            View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(startappAdLayout, null, false);
            ImageView adIcon = nativeAdView.findViewById(R.id.ad_icon);
            TextView adTitle = nativeAdView.findViewById(R.id.ad_title);
            TextView adCategory = nativeAdView.findViewById(R.id.ad_category);
            RatingBar adStars = nativeAdView.findViewById(R.id.ad_stars);
            TextView adInstalls = nativeAdView.findViewById(R.id.ad_installs);

            if (adIcon != null) {
                // The icon comes from the primary image URL, then the secondary one, loaded with
                // Glide tied to parent; with neither, the icon is removed from the layout.
                if (!TextUtils.isEmpty(nativeAds.getImageUrl())) {
                    Glide.with(parent)
                            .load(nativeAds.getImageUrl())
                            .into(adIcon);
                    } else if (!TextUtils.isEmpty(nativeAds.getSecondaryImageUrl())) {
                        Glide.with(parent)
                                .load(nativeAds.getSecondaryImageUrl())
                                .into(adIcon);
                    } else {
                        adIcon.setVisibility(View.GONE);
                    }
            }

            if (adTitle != null) {
                adTitle.setText(nativeAds.getTitle());
            }

            if (adCategory != null) {
                // Category falls back to the description text; the view is hidden when both are
                // empty.
                if (!TextUtils.isEmpty(nativeAds.getCategory())) {
                   adCategory.setText(nativeAds.getCategory());
                } else if (!TextUtils.isEmpty(nativeAds.getDescription())) {
                    adCategory.setText(nativeAds.getDescription());
                } else {
                    adCategory.setVisibility(View.INVISIBLE);
                }
            }

            if (adInstalls != null) {
                if (!TextUtils.isEmpty(nativeAds.getInstalls())) {
                    adInstalls.setText(nativeAds.getInstalls());
                } else {
                    adInstalls.setVisibility(View.INVISIBLE);
                }
            }

            if (adStars != null) {
                // A rating of 0 or below counts as no rating and hides the stars.
                if (nativeAds.getRating() > 0) {
                    adStars.setRating(nativeAds.getRating());
                } else {
                    adStars.setVisibility(View.INVISIBLE);
                }
            }

            // Hands the inflated view to StartApp so it handles interaction with the ad.
            nativeAds.registerViewForInteraction(nativeAdView);
            parent.removeAllViews();
            parent.addView(nativeAdView);
            return true;
        }
        return false;
    }

    /**
     * Every callback is skipped after destroy; onAdsLoaded may come from either network, so
     * receivers call bind rather than assume one network.
     */
    public interface Callback {
        void onAdsLoaded(NativeAds ads);

        void onAdsFailedToLoad();

        void onAdsClicked(NativeAds nativeAds);
    }
}
