/*
 * Base screen that owns one interstitial ad object and an optional banner. The interstitial is
 * created in onCreate, so loadInterstitialAds and showInterstitialAds need onCreate to have run
 * first. The banner and toolbar are looked up when setContentView(int) is called, so a subclass
 * must pass a layout id for either to be found. Lifecycle callbacks are forwarded to the banner,
 * and the up arrow finishes the screen.
 */
package com.renberen.aiostatussaver.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renberen.aiostatussaver.R;
import com.renberen.firebase.ads.BannerAds;
import com.renberen.firebase.ads.InterstitialAds;

public abstract class BaseActivity extends AppCompatActivity {
    private BannerAds mBannerAds;
    private InterstitialAds mInterstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInterstitialAds = new InterstitialAds(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Null when the layout has no banner_ads view, which is why every banner call below checks
        // it first.
        mBannerAds = findViewById(R.id.banner_ads);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Only layouts with a toolbar get an action bar here, so the up arrow appears just on
            // those screens.
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBannerAds != null) {
            mBannerAds.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused and destroyed before the super call, mirroring onResume, where it
        // resumes after super.
        if (mBannerAds != null) {
            mBannerAds.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBannerAds != null) {
            mBannerAds.onDestroy();
        }
        super.onDestroy();
    }

    public void setShowBannerAds(boolean showAds) {
        if (mBannerAds != null) {
            mBannerAds.setShowAds(showAds);
        }
    }

    public void loadInterstitialAds() {
        // Skips a second request while an ad is already loaded.
        if (!mInterstitialAds.isLoaded()) {
            mInterstitialAds.loadAds();
        }
    }

    public void showInterstitialAds(InterstitialAds.Callback callback) {
        mInterstitialAds.show(callback);
    }
}
