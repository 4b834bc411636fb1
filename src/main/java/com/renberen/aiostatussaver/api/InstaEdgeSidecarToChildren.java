/*
 * Gson model that reads the "edges" JSON array into a list of InstaEdge; toString hands off to the
 * list.
 */
package com.renberen.aiostatussaver.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstaEdgeSidecarToChildren {

    @SerializedName("edges")
    private List<InstaEdge> edges;

    public List<InstaEdge> getEdges() {
        return edges;
    }

    public void setEdges(List<InstaEdge> edges) {
        this.edges = edges;
    }

    @Override
    public String toString() {
        return edges.toString();
    }
}
