/*
 * Holds three Gson-mapped date strings that gate ads, the more-apps list and other content. Each
 * isShow check parses its string as ddMMyyyy and answers true once that day has begun, and also
 * whenever the string cannot be parsed.
 */
package com.renberen.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdsConfig {
    /**
     * Kept as raw text and parsed again on every check, so a setter change takes effect on the
     * next isShow call.
     */
    @SerializedName("dateShowAds")
    private String dateShowAds;
    @SerializedName("dateShowMoreApps")
    private String dateShowMoreApps;
    @SerializedName("dateShowOther")
    private String dateShowOther;

    public AdsConfig(String dateShowAds, String dateShowMoreApps, String dateShowOther) {
        this.dateShowAds = dateShowAds;
        this.dateShowMoreApps = dateShowMoreApps;
        this.dateShowOther = dateShowOther;
    }

    public String getDateShowAds() {
        return dateShowAds;
    }

    public void setDateShowAds(String dateShowAds) {
        this.dateShowAds = dateShowAds;
    }

    public String getDateShowMoreApps() {
        return dateShowMoreApps;
    }

    public void setDateShowMoreApps(String dateShowMoreApps) {
        this.dateShowMoreApps = dateShowMoreApps;
    }

    public String getDateShowOther() {
        return dateShowOther;
    }

    public void setDateShowOther(String dateShowOther) {
        this.dateShowOther = dateShowOther;
    }

    public boolean isShowAds() {
        return isCurrentDateAfter(dateShowAds);
    }

    public boolean isShowMoreApps() {
        return isCurrentDateAfter(dateShowMoreApps);
    }

    public boolean isShowOther() {
        return isCurrentDateAfter(dateShowOther);
    }

    /**
     * A new SimpleDateFormat is made per call, so concurrent callers never share one. The parsed
     * value is midnight of that day in the default time zone, so the result turns true just after
     * that moment and stays true.
     */
    public boolean isCurrentDateAfter(String stringDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        try {
            Date date = dateFormat.parse(stringDate);
            return date.before(new Date());
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public String toString() {
        return "AdsConfig{" +
                "dateShowAds='" + dateShowAds + '\'' +
                ", dateShowMoreApps=" + dateShowMoreApps +
                ", dateShowOther=" + dateShowOther +
                '}';
    }
}
