/*
 * Gson model that maps the "shortcode_media" JSON object to InstaShortcodeMedia;
 * InstaResponseModel reaches it through its "graphql" field.
 */
package com.renberen.aiostatussaver.api;

import com.google.gson.annotations.SerializedName;

public class InstaGraphql {

    @SerializedName("shortcode_media")
    private InstaShortcodeMedia shortcodeMedia;

    public InstaShortcodeMedia getShortcodeMedia() {
        return shortcodeMedia;
    }

    public void setShortcodeMedia(InstaShortcodeMedia shortcodeMedia) {
        this.shortcodeMedia = shortcodeMedia;
    }

    @Override
    public String toString() {
        return shortcodeMedia.toString();
    }
}
