package com.renberen.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the more-apps list (FirebaseHelper.MORE_APPS or the remote "more_apps" value).
 */
public class MoreApp {
    @SerializedName("appName")
    private String appName;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("packageName")
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
