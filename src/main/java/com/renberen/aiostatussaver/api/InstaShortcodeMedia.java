package com.renberen.aiostatussaver.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for "shortcode_media" and for each sidecar child's "node".
 */
public class InstaShortcodeMedia {

    @SerializedName("is_video")
    private boolean isVideo;

    @SerializedName("display_url")
    private String displayUrl;

    @SerializedName("video_url")
    private String videoUrl;

    @SerializedName("edge_sidecar_to_children")
    private InstaEdgeSidecarToChildren edgeSidecarToChildren;

    public InstaEdgeSidecarToChildren getEdgeSidecarToChildren() {
        return edgeSidecarToChildren;
    }

    @Override
    public String toString() {
        return "InstaShortcodeMedia{" +
                "isVideo=" + isVideo +
                ", displayUrl='" + displayUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", edgeSidecarToChildren=" + edgeSidecarToChildren +
                '}';
    }
}
