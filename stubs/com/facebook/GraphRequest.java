// Stand-in for the Facebook SDK's GraphRequest: with no Graph server, a "me" request answers from
// the token it was given, whose user id is all that is known of the user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Set by a test to answer as the SDK does when the network fails: with no object. */
    public static boolean offline;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The fields asked for are not read: the token's user id is the only one the stand-in has. */
    public void setParameters(Bundle parameters) {
    }

    /** Answers on the main thread: {"id": the token's user id}, or null offline or without a valid token. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (!offline && accessToken != null && !accessToken.isExpired()) {
                try {
                    me = new JSONObject().put("id", accessToken.getUserId());
                } catch (JSONException e) {
                    me = null;
                }
            }
            // The response holds no error even for a null object; the SDK's would report the
            // failure.
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
