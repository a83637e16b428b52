// Stand-in for the Facebook SDK's GraphResponse: the raw JSON answer of a Graph request, or its error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;
    private final FacebookRequestError error;

    public GraphResponse(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** The "data" array of the answer, or null when it has none. */
    public JSONArray getJSONArray() {
        try {
            return rawResponse == null ? null : new JSONObject(rawResponse).optJSONArray("data");
        } catch (JSONException e) {
            return null;
        }
    }
}
