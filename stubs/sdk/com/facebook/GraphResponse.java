// Stand-in for the Facebook SDK's com.facebook.GraphResponse (the sign-in service is not reachable here):
// the answer of a GraphRequest, written out by toString() the way the real one is.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final int responseCode;
    private final JSONObject graphObject;
    private final String error;

    GraphResponse(int responseCode, JSONObject graphObject, String error) {
        this.responseCode = responseCode;
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + responseCode + ", graphObject: " + graphObject + ", error: " + error + "}";
    }
}
