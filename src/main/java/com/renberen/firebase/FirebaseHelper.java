/*
 * Starts the ad SDKs, asks Firebase Remote Config to fetch values, and reads per-app ad settings,
 * a cross-promotion app list and an interstitial interval from it, falling back to constants built
 * into the class. init should run first, because it calls loadData, which configures and triggers
 * the Remote Config fetch. The getters read whatever values are active when they are called, so
 * until a fetch has been activated they get Remote Config's defaults and fall back to the
 * constants here. The running app's package name is used both to build per-app keys, with dots and
 * whitespace stripped, and to drop that app from its own list. showAppFromMarket and isOnline are
 * standalone utilities that share no state with the rest.
 */
package com.renberen.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renberen.firebase.model.AdsConfig;
import com.renberen.firebase.model.MoreApp;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FirebaseHelper {

    /**
     * Ad identifiers for the SDKs; of these, only STARTAPP_APP_ADS_ID is read inside this class,
     * by init.
     */
    public static final String ADMOB_BANNER_AD_UNIT = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String ADMOB_INTERSTITIAL_AD_UNIT = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String ADMOB_NATIVE_AD_UNIT = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public static final String STARTAPP_APP_ADS_ID = "YOUR_STARTAPP_APP_ID";
    /**
     * Fallback interval that getInterstitialFrequency returns whenever the remote value is
     * missing, zero, negative or unreadable.
     */
    public static final int INTERSTITIAL_FREQUENCY = 90000;

    /**
     * Pattern describing the date strings below, which feed the fallback AdsConfig built in
     * getAdsConfig.
     */
    public static final String DATE_FORMAT_PATTERN = "ddMMyyyy";
    public static final String DATE_SHOW_ADS = "25012021";
    public static final String DATE_SHOW_OTHER = "25012021";
    public static final String DATE_SHOW_MORE_APPS = "25012021";

    /**
     * Built-in JSON array of objects with appName, iconUrl and packageName keys, matching what
     * getMoreAppsFromJson parses with Gson; it is used whenever the remote value is empty or
     * reading Remote Config throws.
     */
    public static final String MORE_APPS = "[ " +
            "  { " +
            "    \"appName\": \"Music Cutter\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/0RkDy6JMLo-wVFPegXKU-IPcKVz1RTw-wJ3i6q-Q0kGPDA3FcrtUtzwVsOh333-8Pbs\", " +
            "    \"packageName\": \"com.fragileheart.musiccutter\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"MP3 Recorder\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/kRu2jHXJ0KQABUS9YjGVGSJwZfYcHUkiO51zkAcPqlAGT7ZUSzsDx9m-JMQl8Jiobg\", " +
            "    \"packageName\": \"com.fragileheart.recorder\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Compass Pro Free\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/8bgX94Lhrci5CEzoCJCvKwPK0iWyb4GtHIbTbJchDCYh0VWFB4B0Huvr49eY7rzvzA\", " +
            "    \"packageName\": \"com.fragileheart.compass\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"GPS Speedometer, Distance Meter\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/kfegpFvP7WW1JcxwTTiYVkrNe5v7m9fFUxwfK60sJgEi2kFLO4JD5KLB_NjU9vlKdZXN\", " +
            "    \"packageName\": \"com.fragileheart.gpsspeedometer\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Smart Alarm\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/9AHd1PEA9-EnrGMHzo5qfMjwuO2cFWHdAHyaS5e9LxOcVRz-YBlX7uOo6zOpieqAYwg\", " +
            "    \"packageName\": \"com.fragileheart.alarmclock\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Unit Converter\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/iXBVtyL9bFqq_c-QRT3fJx9w__DgY8G0hrKyqH1tY7vb-zVRhSthXnr0kWzMu4v3e5Xi\", " +
            "    \"packageName\": \"com.fragileheart.unitconverter\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"QR Scanner, Barcode Scanner\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/W5yCDeTF0L0zEeAHDQOCJJcJ4-TZi-Jq0FOtD7fR8WDC3vrHaCNhR5b5CxriDqdqPg\", " +
            "    \"packageName\": \"com.fragileheart.qrscanner\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Minimal Calculator\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/5zgC1U064F_PMEr2A_IHRnSAbQp59wMaQ4DnmaZ8Vw0DJr_pj5vMXzZGspJivNa_ASU\", " +
            "    \"packageName\": \"com.fragileheart.minimalcalculator\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Flashlight super bright\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/5V8N32jFYKnBmc1yajiCuYRkSbiLU30aWrD09E9AS-pD_2g25IL91H4FNj2kpWmo6VTZ\", " +
            "    \"packageName\": \"com.fragileheart.flashlight\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Video Maker\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/7A7B7uxZs4OIFrK7aqXr49C4n7VPKxsFMupRChyL0dN-NPIF9nr4gYeKjD4jFU1McA\", " +
            "    \"packageName\": \"com.fragileheart.videomaker\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Screen Recorder\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/WpQ_IAhX0UNDY92IiffI4-GpaMHoyor9UiLvuh1_j07hJDDi0r83lceCyTtW5heLbjE\", " +
            "    \"packageName\": \"com.fragileheart.screenrecorder\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Call Recorder\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/HEqk8mZ4IFRaQqOWsilpnUuX6kN7A0oHSlxnPNR14VsL5J9fjacNanWZjPO_L1U2Tw\", " +
            "    \"packageName\": \"com.fragileheart.callrecorder\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"App Lock\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/HQHNzQ9jt72mIAIyv21Xhn-veKO39f4vzUntKNntnhl8P8UmDV_gVBSz_6CrkPATrNs\", " +
            "    \"packageName\": \"com.fragileheart.applock\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Music Player\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/SBWwWaPRSbZ1JClfLS0jd-wfWShwgFNvtho5M1EJ1sEIQGszSdZktkiGqLQ4Yh34k4g\", " +
            "    \"packageName\": \"com.fragileheart.musicplayer\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Gallery\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/AjFcSzE4qWx-g4cIcMvDOLMB-ewlB0Et_OfTC1xUHD8k_6mABwLTY124QMQ6OSNqeA\", " +
            "    \"packageName\": \"com.fragileheart.gallery\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"App Lock\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/OgCsZ0IsXb6YksBTkls4A-299AlBWfR5XPKGVij-STLXmL_sFwYh2NbMkszaK4syHg\", " +
            "    \"packageName\": \"com.renberen.applock\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Music Editor\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/DF6lNSINBEUeLkJMvAvSnNuGM4b_LNJlRefWeXif3gj1i_jzm0pph5rFzjGw-padOHqP\", " +
            "    \"packageName\": \"com.renberen.mp3editor\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Video Editor\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/eMi-6WIoME6iyMQW4KffG7VQj_42j372rR_QKrczv51wk5SMYOFsCBh5mjuWntXol2s\", " +
            "    \"packageName\": \"com.renberen.videoeditor\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Screen Recorder\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/youLadOA4zb06xSpavoQHLD1zTA_L-I0uPdw7GmzPVFep3CPm2CdRiKjtE1eoS_MWD4\", " +
            "    \"packageName\": \"com.renberen.screenrecorder\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"MP3 Recorder\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/16jacQ4oX8x6riyy4zlGbyp_bOibTt8KpJOqyqAQLCKABT551kKF7mYnK5cXvbgX0Q\", " +
            "    \"packageName\": \"com.renberen.mp3recorder\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Smart Alarm Clock\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/2Lt0byHe2JJa2ub2F8GHiCSXX5HdiqVpLIT2xn0E1CtFw3AcqmDD7iknHr_dgN4SBsKs\", " +
            "    \"packageName\": \"com.renberen.alarmclock\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Photo Recovery\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/tJOlu2Eo_8vKNb__Cfe7hC0I6JEb2CLx07zXb6WGXUffAEXR_aPbWrwohaB2TU94jA\", " +
            "    \"packageName\": \"com.fragileheart.photosrecover\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Facebook Video Downloader\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/tiw_PNIU2k8Nae_dLNn-AwPWVSyWuQuQ9ggY_g64xZUf7v_UzFy2dkAhy8Oowacjk7Y\", " +
            "    \"packageName\": \"com.fragileheart.fbdl\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Photo Video Maker\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/-a8rRx8oDQ3-PNxghfi2AhYmc3IptGd5Q9YjK3sW54JDua7DwuV3OYdqz_m2TOP3oMY\", " +
            "    \"packageName\": \"com.fragileheart.videoslide\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Internet Speed Test\", " +
            "    \"iconUrl\": \"https://play-lh.googleusercontent.com/CZ6jKb_WQa16BLCGmO6bNdVWmMEym6igc-JOF9u5Ndzy72wc2l4S_-ecaOGsXYcvdVE\", " +
            "    \"packageName\": \"com.fragileheart.speedtest\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Video downloader for Facebook\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/rUZO1z9DluDvdms-XxzYrNSVdGLin4cC1yK8R1NsenCR4r09CQX2BpnivDOWoSYziAg-\", " +
            "    \"packageName\": \"com.renberen.vdffb\" " +
            "  }, " +
            "  { " +
            "    \"appName\": \"Voice Changer\", " +
            "    \"iconUrl\": \"https://lh3.googleusercontent.com/HgcICV5JASOTQ8U2DIPT9AjUqZ7NvNghC7UD1DqbsgjAdO0Has_HTEPVypmx8O4AAxw\", " +
            "    \"packageName\": \"com.fragileheart.voicechanger\" " +
            "  } " +
            "]";

    /**
     * Initializes AdMob, then StartApp with its app ID, and only then starts the Remote Config
     * load, so the SDKs are set up even if the config step fails. Call once with a Context before
     * using the getters, so remote values have a chance to arrive.
     */
    public static void init(Context context) {
        // Init AdMob
        MobileAds.initialize(context);
        // Init StartApp
        StartAppSDK.init(context, STARTAPP_APP_ADS_ID, false);
        StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), true);
        // Turning off the splash and the automatic interstitial keeps StartApp from showing ads on
        // its own at launch or on its own schedule.
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        context.getSharedPreferences("com.startapp.sdk", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("consentApc", true)
                .apply();
        // Load data
        loadData();
    }

    /**
     * Applies a minimum fetch interval of 43200 seconds (12 hours), and only after those settings
     * are applied does it fetch and activate in one call. Within that interval Remote Config
     * serves cached values instead of going to the network. The fetch result is not awaited, so
     * new values reach the getters some time after init returns.
     */
    private static void loadData() {
        try {
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(43200)
                    .build())
                    .addOnCompleteListener(task -> {
                        // If applying the settings fails, no fetch happens on this launch, and the
                        // getters keep seeing defaults or previously activated values.
                        if (task.isSuccessful()) {
                            FirebaseRemoteConfig.getInstance().fetchAndActivate();
                        }
                    });
        } catch (Exception e) {
            // Only synchronous exceptions land here, and they are just printed so init never
            // throws; failures inside the asynchronous tasks are not caught by this block.
            e.printStackTrace();
        }
    }

    /**
     * Reads the per-app JSON under "ads_config_" plus the package name with dots and whitespace
     * removed; for example, package a.b.c gives the key ads_config_abc. The result is never null:
     * a parse error, or a null parse result, yields an AdsConfig built from the three date
     * constants.
     */
    public static AdsConfig getAdsConfig(Context context) {
        AdsConfig adsConfig;
        try {
            String json = FirebaseRemoteConfig.getInstance().getString("ads_config_" + context.getPackageName().replaceAll("[\\s.]", ""));
            adsConfig = new Gson().fromJson(json, AdsConfig.class);
        } catch (Exception e) {
            adsConfig = new AdsConfig(DATE_SHOW_ADS, DATE_SHOW_OTHER, DATE_SHOW_MORE_APPS);
        }
        // Gson returns null for empty input, which is what Remote Config gives for a key with no
        // value, so an absent key also ends up on the fallback.
        if (adsConfig == null) {
            adsConfig = new AdsConfig(DATE_SHOW_ADS, DATE_SHOW_OTHER, DATE_SHOW_MORE_APPS);
        }
        return adsConfig;
    }

    /**
     * Uses one shared "more_apps" key rather than a per-app key. An empty remote value is replaced
     * by MORE_APPS inside getMoreAppsFromJson, and an exception while reading Remote Config parses
     * MORE_APPS directly.
     */
    public static List<MoreApp> getMoreApps(Context context) {
        List<MoreApp> moreApps;
        try {
            String json = FirebaseRemoteConfig.getInstance().getString("more_apps");
            moreApps = getMoreAppsFromJson(context, json);
        } catch (Exception e) {
            moreApps = getMoreAppsFromJson(context, MORE_APPS);
        }
        return moreApps;
    }

    /**
     * Parses the JSON into MoreApp objects and removes the running app's own entry. The result is
     * never null: malformed JSON, a null parse result or any exception during filtering all
     * produce a new empty list.
     */
    public static List<MoreApp> getMoreAppsFromJson(Context context, String json) {
        List<MoreApp> list;
        if (TextUtils.isEmpty(json)) {
            json = MORE_APPS;
        }
        try {
            // An anonymous TypeToken subclass keeps the List<MoreApp> element type, which erasure
            // would otherwise lose, so Gson builds MoreApp objects instead of generic maps.
            Type collectionType = new TypeToken<List<MoreApp>>() {
            }.getType();
            list = new Gson().fromJson(json, collectionType);
            if (list == null) {
                return new ArrayList<>();
            }
            // Hide the current app from its own list
            for (int i = list.size() - 1; i >= 0; i--) {
                // The loop runs backwards so removing index i does not shift entries it has yet to
                // visit. For example, with matches at 2 and 3 it removes 3 and then 2; a forward
                // loop would skip the entry that slid into a removed slot.
                if (context.getPackageName().equals(list.get(i).getPackageName())) {
                    list.remove(i);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a JSON type mismatch, discards the whole list rather than
            // returning a partial one.
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Reads a per-app long from "interstitial_frequency_" plus the stripped package name. Remote
     * Config returns 0 when the key is absent or not numeric, so any value of zero or below
     * becomes INTERSTITIAL_FREQUENCY. For example, -5 or a missing key gives 90000, while 30000 is
     * returned unchanged.
     */
    public static long getInterstitialFrequency(Context context) {
        long interstitialFrequency;
        try {
            String packageName = context.getPackageName().replaceAll("[\\s.]", "");
            interstitialFrequency = FirebaseRemoteConfig.getInstance().getLong("interstitial_frequency_" + packageName);
            if (interstitialFrequency <= 0) {
                interstitialFrequency = INTERSTITIAL_FREQUENCY;
            }
        } catch (Exception e) {
            // Reached if Remote Config cannot be read at all; the same constant keeps the return
            // value positive.
            interstitialFrequency = INTERSTITIAL_FREQUENCY;
        }
        return interstitialFrequency;
    }

    /**
     * Opens the store page for packageName, trying the market: scheme first, which the Play Store
     * app handles. If no activity accepts it, startActivity throws and the https Play Store page
     * is tried instead, typically in a browser. It returns false only when both attempts throw.
     */
    public static boolean showAppFromMarket(Context context, String packageName) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context such as the
            // Application, where starting an activity without a task would throw.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (Exception e1) {
                return false;
            }
        }
    }

    /**
     * Reports whether an active network exists and is connected; a missing ConnectivityManager or
     * no active network gives false. It checks only the connection state and does not test that
     * the internet is actually reachable.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
