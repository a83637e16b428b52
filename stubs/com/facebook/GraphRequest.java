// Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be had here): answers /me with
// the stand-in login's profile (e-mail from the system property "stubs.facebook.email", default
// facebook.user@example.com) and /me/friends with no friends, on the main thread; a token that is
// not the current one gets error 190.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        try {
            if ("/me".equals(graphPath)) {
                JSONObject me = new JSONObject();
                me.put("id", accessToken.getUserId());
                me.put("email", System.getProperty("stubs.facebook.email", "facebook.user@example.com"));
                me.put("first_name", "Facebook");
                me.put("last_name", "User");
                return new GraphResponse(me.toString(), null);
            }
            if ("/me/friends".equals(graphPath)) {
                return new GraphResponse("{\"data\":[]}", null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError(803, "Unknown path " + graphPath));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
