// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token. Nobody is signed in at
// the start; a login result or a test's own call sets the current token.
package com.facebook;

import java.io.Serializable;
import java.util.Date;

public final class AccessToken implements Serializable {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expirationTime;

    public AccessToken(String token, String userId, Date expirationTime) {
        this.token = token;
        this.userId = userId;
        this.expirationTime = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Makes the token current and tells every AccessTokenTracker that is tracking. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        for (AccessTokenTracker tracker : AccessTokenTracker.TRACKING) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expirationTime);
    }

    @Override
    public String toString() {
        // Shows the token itself; the SDK's toString hides it unless token logging is on.
        return "{AccessToken user:" + userId + " token:" + token + "}";
    }
}
