/*
 * Bridges a Unity game to the Facebook Android SDK through a lazily created singleton: getInstance
 * builds it, and Init, on the UI thread, starts the SDK behind a blocking "Loading" dialog and
 * sets up the event logger, a shared CallbackManager, the login callback and the game request
 * dialog. The login, share, game request and logout calls each post their work to the UI thread.
 * Their outcomes arrive later through callbacks registered on that one CallbackManager, and these
 * fire only after the host forwards activity results through onActivityResult. Results reach Unity
 * as string messages through SendMessage, with profile data sent as JSON text. The FBLog methods
 * write app events through the logger created in Init, so they rely on Init's UI-thread work
 * having already run.
 */
package com.calrolin.ubfbsdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calrolin.Sdk.IUBSDKCall;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UBFbSDK implements FacebookSdk.InitializeCallback,IUBSDKCall
{
    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    private static UBFbSDK instance;

    /**
     * Updated by the token tracker and by the login success callback; FBLogin reads the SDK's
     * current token directly instead of this field.
     */
    private AccessToken accessToken;
    AccessTokenTracker accessTokenTracker;
    CallbackManager callbackManager;
    /**
     * One non-cancelable "Loading" dialog shared by initialization and login: Init and FBLogin
     * show it, and onInitialized and each login outcome dismiss it.
     */
    ProgressDialog progress;
    AppEventsLogger logger;
    private GameRequestDialog requestDialog;
    String Tag = "UBFbSDK";
    
    public static UBFbSDK getInstance()
    {
        // Init only posts its setup to the UI thread, so when getInstance returns, the dialog,
        // logger, callback manager and request dialog may still be null.
        if (instance == null)
        {
            instance = new UBFbSDK();
            instance.Init();
        }
        
        return instance;
    }

    @Override
    public void onInitialized()
    {
        Log.e(Tag, "fb sdk initialized");
        progress.dismiss();
            
    }

    void FBInit()
    {

    }
    
    void Init()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {

                // The dialog goes up before the SDK starts, so the user cannot act until
                // onInitialized dismisses it.
                progress = new ProgressDialog(UnityPlayer.currentActivity);
                progress.setMessage("Loading");
                progress.setCancelable(false);
                progress.show();
                
                FacebookSdk.sdkInitialize(UnityPlayer.currentActivity, UBFbSDK.this);
                AppEventsLogger.activateApp(UnityPlayer.currentActivity.getApplication());
                
                logger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);
                
                // This single manager receives the login, share and game request callbacks;
                // onActivityResult hands it every activity result.
                callbackManager = CallbackManager.Factory.create();
                // The tracker starts listening when it is constructed and stops only in onDestroy.
                accessTokenTracker = new AccessTokenTracker()
                {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                            AccessToken currentAccessToken)
                    {
                        accessToken = currentAccessToken;
                        Log.e(Tag,"token changed" + accessToken);
                    }
                };
                
                accessToken = AccessToken.getCurrentAccessToken();
                
                // Handles the result of the login screen that FBLogin opens; it only fires after
                // that screen's activity result reaches the callback manager.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>()
                        {
                            @Override
                            public void onSuccess(LoginResult loginResult)
                            {
                                Log.d("FBCreate", " FacebookSdk onSuccess.");
                                accessToken = AccessToken.getCurrentAccessToken();
                                Log.d("FBCreate", "access token got.");
                                // After a successful login, the profile is fetched with the new
                                // token, and its JSON is what Unity receives as the login result.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object,
                                                    GraphResponse response)
                                            {
                                                if (object != null)
                                                {
                                                    SendMessage("FBLoginSuccessCallBack",object.toString());
                                                }
                                                else
                                                {
                                                    Log.e(Tag,"object is null!");
                                                    // The new session is now current, so FBLogin
                                                    // asks once more without the login screen.
                                                    FBLogin();
                                                }
                                                
                                                progress.dismiss();
                                                
                                            }

                                        });
                                Bundle parameters = new Bundle();
                                // Asks for id, name, email and ids_for_business with each entry's
                                // id and app, the same fields as FBLogin's request, so Unity gets
                                // one JSON shape from both login paths.
                                parameters.putString("fields", "id,name,ids_for_business{id,app},email");
                                request.setParameters(parameters);
                                request.executeAsync();
                                Log.d("FBCreate", " OnclickShare .");
                            }

                            @Override
                            public void onError(FacebookException error)
                            {
                                // Errors and cancellation only close the dialog; Unity gets no
                                // message for either.
                                Log.e(Tag,"fblogin error"+error.toString());
                                progress.dismiss();
                            }

                            @Override
                            public void onCancel()
                            {
                                Log.e(Tag,"fblogin cancel");
                                progress.dismiss();
                            }
                        });
                
                requestDialog = new GameRequestDialog(UnityPlayer.currentActivity);

                requestDialog.registerCallback(callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        // Success sends the recipient ids to Unity as a JSON array: recipients
                        // "111" and "222" arrive at FBGameRequestCallBack as ["111","222"].
                        public void onSuccess(GameRequestDialog.Result result) {
                            String requestId = result.getRequestId();
                            Log.d("FBrequest", "request:: " + requestId);
                            List<String> recipients = result.getRequestRecipients();
                            int i = 0;
                            String ss = "";
                            for(String key : recipients){
                                if(  i > 0)
                                {
                                    ss += "|" + key;
                                }
                                else
                                {
                                    ss += key;
                                }
                                i++;
                            }
                            
                            JSONArray recipientArray = new JSONArray(recipients);
                            Log.d("FBrequest", recipientArray.toString());
                            
                            SendMessage("FBGameRequestCallBack", recipientArray.toString());

                        }

                        // Cancel and error are only logged, so Unity hears about game requests
                        // only when they succeed.
                        public void onCancel() {
                            Log.d("FBrequest", "onCancel:: " );
                        }

                        public void onError(FacebookException e) {
                            Log.d("FBrequest", "FacebookException:: " + e);
                        }
                    });
                
            }            
        });
    }
    
    /**
     * If the SDK has not finished initializing, this only logs and returns, and Unity gets no
     * reply. Otherwise it either opens the login screen or, with a usable token, fetches the
     * profile directly.
     */
    public void FBLogin() 
    {     
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {                
                    if (!FacebookSdk.isInitialized())
                    {
                        Log.e(Tag,"facebook not initialized!");
                    }
                    else
                    {
                        progress.show();
                        
                        // Reads the SDK's current token into a local that hides the field of the
                        // same name.
                        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // A token counts only if it exists and has not expired, so an expired
                        // token leads to the login screen just as a missing one does.
                        boolean isLoggedIn = !(accessToken == null || accessToken.isExpired());
                                
                        if (!isLoggedIn)
                        {
                            // The dialog stays open here; the login callback registered in Init
                            // fetches the profile, messages Unity and dismisses it.
                            LoginManager.getInstance().logInWithReadPermissions(
                                    UnityPlayer.currentActivity,
                                    Arrays.asList("public_profile", "user_friends"));
                        }
                        else {
                            // Already logged in: the login screen is skipped and the same profile
                            // fields are queried with the current token.
                            GraphRequest request = GraphRequest.newMeRequest(
                            accessToken,
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object,
                                        GraphResponse response)
                                {
                                    try {
                                        Log.d("FBLogin", "complete-----else" + object);                                     
                                        // A failed request gives no object: it is only logged, as
                                        // a login error is, and login is not run again.
                                        if (object != null)
                                        {
                                            Log.d("FBLogin", "name" + object.optString("name"));
                                            Log.d("FBLogin", "link" + object.optString("link"));
                                            Log.d("FBLogin", object.optString("id"));                                        
                                            
                                            Log.d("FBLogin", "accessToken = null--else " + object.toString());
                                            
                                            SendMessage("FBLoginSuccessCallBack",object.toString());
                                        }
                                        
                                        progress.dismiss();
                                    }
                                    catch (Exception ex) {
                                       // If handling the response throws, the whole login check
                                       // runs again from the start.
                                       Log.e(Tag,ex.toString());
                                       
                                       FBLogin();
                                       
                                       progress.dismiss();
                                    }
                                    
                                }

                            });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,ids_for_business{id,app},email");
                            request.setParameters(parameters);
                            request.executeAsync();
                            
                        }
                    }
                
            }
        });
    }
  
    
    /**
     * Each call builds a new ShareDialog and registers it on the shared callback manager. Only
     * success is reported to Unity, as FBShareSuccessCallBack with an empty string.
     */
    public void FBShare(final String shareUrl,final String contentTitle)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                Log.d("FB Share", " OnclickShare -");
                ShareDialog shareDialog;
                
                shareDialog = new ShareDialog(UnityPlayer.currentActivity);
            
                shareDialog.registerCallback(callbackManager,new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("FB Share", " OnclickShare onSuccess-");
                    SendMessage("FBShareSuccessCallBack","");
                }

                @Override
                public void onCancel() {
                    Log.d("FB Share", " OnclickShare onCancel-");
                }

    @Override
    public void onError(FacebookException e) {
        e.printStackTrace();
        }
    });
            
        // The shared link is shareUrl parsed as a Uri, shown with contentTitle as its title.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setContentTitle(contentTitle)
                .build();  
                
        shareDialog.show(content);
        Log.d("FB Share", "OnclickShare -");
    }
});

}

    
    /**
     * The argument becomes the request's message text. The outcome is handled by the callback Init
     * registered on requestDialog, so Init's UI work must have run first.
     */
    public void FBGameRequest(final String context)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(context)
                    .build();
                    requestDialog.show(content);                
            }
        });

    }
    
    /**
     * Sends nothing to Unity; the token tracker sees the cleared token and updates the accessToken
     * field.
     */
    public void FBLogout()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                LoginManager.getInstance().logOut();                
            }
        });
    }

    public void FBLogPurchases(float price,String currency)
    {
        // Currency.getInstance needs an ISO 4217 code such as "USD"; any other code throws
        // IllegalArgumentException and null throws NullPointerException. The float price is
        // widened to double before BigDecimal.valueOf converts it.
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }
    
    public void FBLogLevelUp(int level)
    {
        Bundle params = new Bundle();
        // The level goes in as an int parameter, so level 5 logs fb_mobile_level_achieved with
        // fb_level 5.
        params.putInt("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", params);
    }

    public void FBLogLogin(String ubAccountId,String userId)
    {
        // Both ids are sent as string parameters of the custom fb_login event.
        Bundle params = new Bundle();
        params.putString("fb_ubaccountid", ubAccountId);
        params.putString("fb_userid", userId);
        logger.logEvent("fb_login",params);
    }
    
    /**
     * Parses parameters as a JSON object and copies each key into the bundle as a string:
     * {"stage":"3","score":10} gives stage "3" and score "10". Text that fails to parse, including
     * an empty string that reaches the parser, logs the event with no parameters.
     */
    public void FBLogger(String eventName,String parameters)
    {
        // 建立该事件的自定义Bundle
        if (parameters != null && parameters != "")     
        {
            try {
                JSONObject jo = new JSONObject(parameters);
                Bundle bundle = new Bundle();
                
                Iterator<String> it = jo.keys();    
                String key = "";    
                while (it.hasNext()) {    
                    key = it.next();    
                    bundle.putString(key, jo.getString(key));  
                }
                logger.logEvent(eventName,bundle);
            } catch (JSONException e) {
                e.printStackTrace();
                
                logger.logEvent(eventName);
            }           

        }
        else 
        {
            logger.logEvent(eventName);
        }
    }
    
    public static void SendMessage(String methodName,String params)
    {
        // Unity calls the method named methodName on the GameObject "SdkBridge", passing params as
        // its single string argument; every result sent to the game goes through here.
        UnityPlayer.UnitySendMessage("SdkBridge", methodName, params);
    }

    
    @Override
    public void onDestroy()
    {
        
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {

                // Stops the tracker started in Init, on the UI thread where it was created.
                accessTokenTracker.stopTracking();                
        }
    });
        
    }

    @Override
    public void onResume()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
        
        }
    });
        
    }

    @Override
    public void onPause()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {

        }
    });
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The host activity must pass every activity result here, or the login, share and game
        // request callbacks never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);        
    }

}
