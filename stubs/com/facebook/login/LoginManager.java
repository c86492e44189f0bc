// Stand-in for the Facebook SDK's LoginManager: a login starts the Facebook login screen for
// result; a RESULT_OK answer carries the signed-in user's AccessToken, which becomes current.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, data -> {
            AccessToken token = data == null ? null : (AccessToken) data.getSerializableExtra(EXTRA_ACCESS_TOKEN);
            if (token == null) {
                throw new FacebookException("Login answer carries no access token");
            }
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        }, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent screen = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    /**
     * Only the current token is cleared here; the Facebook SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
