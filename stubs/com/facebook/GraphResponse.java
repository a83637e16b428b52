// Stand-in for the Facebook SDK's GraphResponse: the raw JSON answer of a Graph request, or its error.
package com.facebook;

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

    /** The answer as a JSON object, or null when it is none. */
    public JSONObject getJSONObject() {
        try {
            return rawResponse == null ? null : new JSONObject(rawResponse);
        } catch (JSONException e) {
            return null;
        }
    }
}
