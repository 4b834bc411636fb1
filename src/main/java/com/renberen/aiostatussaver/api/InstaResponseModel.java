/*
 * Top-level Gson model for the response. Its "graphql" key leads to InstaGraphql and from there to
 * the shortcode media.
 */
package com.renberen.aiostatussaver.api;

import com.google.gson.annotations.SerializedName;

public class InstaResponseModel {

    @SerializedName("graphql")
    private InstaGraphql graphql;

    public InstaGraphql getGraphql() {
        return graphql;
    }

    public void setGraphql(InstaGraphql graphql) {
        this.graphql = graphql;
    }

    @Override
    public String toString() {
        return graphql.toString();
    }

}
