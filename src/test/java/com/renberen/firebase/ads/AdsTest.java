/*
 * Drives BannerAds and InterstitialAds on Robolectric's main looper, where posted tasks wait until
 * the test runs them. Every ad load in this build posts a failure to the main looper instead of
 * filling. The tests step the looper one task at a time to see how the classes react to no fill:
 * the banner's fallback between its two ad views, and the interstitial's close callback.
 */
package com.renberen.firebase.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    private static void assertHidden(BannerAds banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            assertEquals(View.GONE, banner.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void bannerAsksAdMobThenStartAppThenBothOnceMoreAndStaysHidden() {
        // Runs whatever was queued before the banner exists, so the task counts below cover only
        // its own.
        looper.idle();
        BannerAds banner = new BannerAds(context, null);
        assertEquals(1, banner.getChildCount());

        // Each task delivers one posted failure; the first one, from the first child's load, adds
        // a second child.
        looper.runOneTask();
        assertEquals(2, banner.getChildCount());
        View firstStartApp = banner.getChildAt(1);
        looper.runOneTask();
        looper.runOneTask();
        assertEquals(2, banner.getChildCount());
        // The third failure puts a fresh second child in place instead of reusing the first one.
        assertNotSame(firstStartApp, banner.getChildAt(1));
        looper.runOneTask();
        // After four failures nothing more is queued, so the banner does not keep retrying.
        assertTrue(looper.isIdle());
        assertHidden(banner);

        banner.setShowAds(false);
        assertTrue(looper.isIdle());
        assertHidden(banner);
    }

    @Test
    public void anInterstitialWithNoAdClosesAtOnce() {
        InterstitialAds ads = new InterstitialAds(context);
        List<Boolean> closed = new ArrayList<>();
        ads.show(closed::add);
        looper.idle();
        // The first show had no ad and closed at once with false; after the queued load failure is
        // delivered, the second show still finds none.
        ads.show(true, closed::add);
        assertEquals(2, closed.size());
        assertTrue(!closed.get(0) && !closed.get(1));
    }
}
