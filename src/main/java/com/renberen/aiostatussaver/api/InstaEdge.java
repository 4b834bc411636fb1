package com.renberen.aiostatussaver.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of "edges"; toString needs node to be non-null.
 */
public class InstaEdge {

    @SerializedName("node")
    private InstaShortcodeMedia node;

    public InstaShortcodeMedia getNode() {
        return node;
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
