/*
 * Tests how FirebaseHelper builds the more-apps list and the ads config. A JSON string is parsed
 * into MoreApp entries, or an empty or null one falls back to a bundled list, and the caller's own
 * package is taken out; the package is varied by wrapping the context. The FirebaseRemoteConfig
 * class in this build answers every key with "" or 0, so getMoreApps and getAdsConfig see empty
 * remote values and the built-in values are expected. AdsConfig is also built directly to check
 * when each feature turns on.
 */
package com.renberen.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.renberen.firebase.model.AdsConfig;
import com.renberen.firebase.model.MoreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the package name changes; every other call goes to the base context.
     */
    private static Context withPackage(Context base, String packageName) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void moreAppsFallBackToTheBundledListLessTheOwnPackage() {
        List<MoreApp> all = FirebaseHelper.getMoreAppsFromJson(context, "");
        assertEquals(all.size(), FirebaseHelper.getMoreApps(context).size());
        // Null is treated like the empty string. The size drops by one and no entry with this
        // package remains, so exactly one bundled entry had it.
        List<MoreApp> others = FirebaseHelper.getMoreAppsFromJson(withPackage(context, "com.fragileheart.musiccutter"), null);
        assertEquals(all.size() - 1, others.size());
        for (MoreApp app : others) {
            assertFalse(app.getPackageName().equals("com.fragileheart.musiccutter"));
        }

        List<MoreApp> remote = FirebaseHelper.getMoreAppsFromJson(withPackage(context, "own"),
                "[{\"appName\":\"A\",\"iconUrl\":\"u\",\"packageName\":\"own\"},{\"appName\":\"B\",\"iconUrl\":\"v\",\"packageName\":\"b\"}]");
        // The entry whose packageName equals the context's package "own" is dropped, leaving B.
        assertEquals(1, remote.size());
        assertEquals("B", remote.get(0).getAppName());
        assertEquals("v", remote.get(0).getIconUrl());

        // Malformed JSON gives an empty list, not the bundled one.
        assertTrue(FirebaseHelper.getMoreAppsFromJson(context, "{not a list").isEmpty());
    }

    @Test
    public void missingRemoteValuesGiveTheBuiltInOnes() {
        AdsConfig config = FirebaseHelper.getAdsConfig(context);
        assertEquals(FirebaseHelper.DATE_SHOW_ADS, config.getDateShowAds());
        assertEquals(FirebaseHelper.DATE_SHOW_MORE_APPS, config.getDateShowMoreApps());
        assertEquals(FirebaseHelper.DATE_SHOW_OTHER, config.getDateShowOther());
        // 90000 is the interstitial frequency expected when the remote value reads as 0.
        assertEquals(90000, FirebaseHelper.getInterstitialFrequency(context));
    }

    @Test
    public void aFeatureShowsFromItsDateOnAndWhenTheDateIsUnreadable() {
        // The first date counts as passed and the second as not yet reached; the empty third
        // cannot be read.
        AdsConfig config = new AdsConfig("01012000", "01013000", "");
        assertTrue(config.isShowAds());
        assertFalse(config.isShowMoreApps());
        assertTrue(config.isShowOther());
        // An unreadable or null date means the feature shows.
        assertTrue(config.isCurrentDateAfter("not a date"));
        assertTrue(config.isCurrentDateAfter(null));
    }
}
