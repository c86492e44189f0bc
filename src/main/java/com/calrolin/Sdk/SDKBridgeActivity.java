/*
 * Unity activity that exposes SDK entry points (init, login, pay, role reports, a web overlay, app
 * and locale info) as public methods and reports results back through UnityPlayer.UnitySendMessage
 * to the GameObject SdkBridge. Subclasses implement Login, Pay and SetExtraData and answer Unity
 * through the On…CallBack helpers, which all funnel into SendMessage. On creation it tries to load
 * an optional SDK by reflection and, if that works, forwards every lifecycle event and activity
 * result to it. Role data from SetRoleData or UserLvUp is kept in mUserInfo. One static WebView is
 * laid over the Unity view by ShowWebView and hidden by CloseWebView.
 */
package com.calrolin.Sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
@SuppressWarnings("deprecation")
public abstract class SDKBridgeActivity extends UnityPlayerActivity {
    // Log tag used when building the login JSON fails.
    static String Tag = "SdkBridge";

    // Latest role snapshot. Its fields start as null, and SetRoleData and UserLvUp replace the
    // whole object instead of changing single fields.
    public UserInfo mUserInfo = new UserInfo();

    // Stays null when the optional SDK class is absent or its getInstance fails, so each lifecycle
    // forwarder checks for null first.
    IUBSDKCall ubfbsdkCall = null;

    // Reads an application meta-data entry from the manifest through the current Unity activity.
    // Returns the value's toString, "" when the key is absent, and null when the lookup throws,
    // for example when the app declares no meta-data so the bundle is null.
    public String getMetaData(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo;

            appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);

            Object o = appInfo.metaData.get(key);
            if (o != null) {
                value = o.toString();
            } else {
                value = "";
            }
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The optional SDK is loaded by reflection so the bridge works without it
        try {
            // getInstance must be a public static method with no arguments that returns an
            // IUBSDKCall. A missing class or method, or a wrong return type, ends in the catch and
            // leaves ubfbsdkCall null.
            Class<?> sdkClass = Class.forName("com.calrolin.ubfbsdk.UBFbSDK");
            Method     method            = sdkClass.getMethod("getInstance");
            ubfbsdkCall = (IUBSDKCall)method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true in this base class; a subclass can override it.
    public boolean IsUseObb() {
        return true;
    }


    // The default ignores info and sends OnInitCallBack with an empty payload at once. An override
    // that skips OnInitCallBack sends Unity no init result.
    public void Init(final String info) {
        OnInitCallBack("");
    }

    // The default ignores info and reports logout to Unity at once with an empty payload.
    public void Logout(final String info) {
        OnLogoutCallBack("");
    }

    // Sends an empty payload, unlike OnExitCallBack(boolean), which sends "success" or "quit".
    public void Exit(final String info) {
        SendMessage(MethodName.onExitCallBack, "");
    }

    // A subclass reports the outcome through OnLoginCallBack, which packs it into the JSON that
    // Unity reads.
    public abstract void Login(final String info);

    public abstract void Pay(final String rechargeId, final float price,
                             final String itemName, final int amount, final String callBackInfo,
                             final String callBackUrl, String extraData);

    public abstract void SetExtraData(String info);

    // Only replaces mUserInfo with a new snapshot; nothing is sent to Unity.
    public void SetRoleData(String userid, String userNickName, String userLv, String vipLv, String serverId, String serverName, String extraData) {
        //TODO:设置Sdk用户信息
        mUserInfo = new UserInfo(userid, userNickName, userLv, vipLv, serverId, serverName, extraData);
    }

    public void CreateRole(String userid, String nickName, String lv, String serverId, String serverName, String extraData) {
        //TODO:角色创建完成
    }

    // Does the same replacement as SetRoleData, so the latest level report becomes mUserInfo.
    public void UserLvUp(String userid, String userNickName, String userLv, String vipLv, String serverId, String serverName, String extraData) {
        //TODO:角色等级提升
        mUserInfo = new UserInfo(userid, userNickName, userLv, vipLv, serverId, serverName, extraData);
    }

    public void ShowUserCenter(final String extraData) {
        //TODO:打开用户中心

    }

    public void HideUserCenter(final String extraData) {
        //TODO:关闭用户中心

    }

    // true sends "success" and false sends "quit" to the same Unity method that Exit uses.
    public void OnExitCallBack(boolean isSdkExit) {
        SendMessage(MethodName.onExitCallBack, isSdkExit ? "success" : "quit");
    }

    public void OnLogoutCallBack(String info) {
        SendMessage(MethodName.onLogoutCallBack, info);

    }

    // Builds JSON with loginstate set to the enum ordinal, and userId and session URL-encoded as
    // UTF-8, with null turned into "". Example: Failed, "a b", null gives loginstate 1, userId
    // "a+b", session "". If building fails, the error is logged and Unity still receives an empty
    // string.
    public void OnLoginCallBack(LoginStat stat, String userid, String sessionId) {

        String loginData = "";

        try {
            JSONObject jo = new JSONObject();
            jo.put("loginstate", stat.ordinal());
            jo.put("userId", userid == null ? "" :  URLEncoder.encode(userid, "utf-8"));
            jo.put("session", sessionId == null ? "" : URLEncoder.encode(sessionId, "utf-8"));
            loginData = jo.toString();
        } catch (Exception ex) {
            Log.e(Tag, ex.toString());
        }

        SendMessage(MethodName.onLoginCallBack, loginData);
    }

    // Targets the Unity method named by the literal OnCommonCallBack.
    public void CommonCallBack(String info) {
        SendMessage("OnCommonCallBack", info);
    }

    public void OnInitCallBack(String info) {
        SendMessage(MethodName.onInitCallBack, info);
    }

    // Every Unity-bound result passes through here. Unity delivers params as one string to the
    // method called methodName on the GameObject named SdkBridge.
    public static void SendMessage(String methodName, String params) {
        UnityPlayer.UnitySendMessage("SdkBridge", methodName, params);
    }

    // One WebView is shared by all instances and reused across calls while its activity lives.
    static WebView webView;

    // x, y, z, w are in a 1280x720 reference layout: x and y offset the centre, z and w are width
    // and height. All four scale by the long side over 1280. Example:
    // on 1920x1080, coe is 1.5, so z=800, x=0 gives left = right = (1920-1200)/2 = 360. A null url
    // throws before the UI thread is reached.
    public void ShowWebView(final String url, final float x, float y, float z, float w) {
        // An empty url returns before anything is posted to the UI thread.
        if(url.isEmpty())
            return;
        // View creation and layout must happen on the UI thread, so the work is posted there and
        // this method returns before the page appears.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                WindowManager windowManager = UnityPlayer.currentActivity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                float coe = (screenWidth / 1280.0f);
                if (screenWidth < screenHeight) {
                    coe = screenHeight / 1280.0f;
                }
                int realx = (int) (x * coe);
                int realy = (int) (y * coe);
                int realz = (int) (z * coe);
                int realw = (int) (w * coe);
                // The margins centre a realz by realw box, then move it right by realx and up by
                // realy: left and right share the width slack unevenly, so the width stays realz
                // until a margin clamps at 0. Example: on 1920x1080, w=400 and y=100 give
                // realw=600 and realy=150, so top = 240-150 = 90 and bottom = 390.
                int left = (int) ((screenWidth - realz) / 2.0f + realx);
                left = Math.max(0, left);
                int right = Math.max(0, (int) ((screenWidth - realz) / 2.0f - realx));
                int top = Math.max(0, (screenHeight - realw) / 2 - realy);
                int bottom = Math.max(0, (screenHeight - realw) / 2 + realy);
                // Margins are set only when the view is first created in this activity; later calls
                // load the new url but keep the first position and size.
                if (webView == null || webView.getContext() != UnityPlayer.currentActivity) {
                    webView = new UBWebView(UnityPlayer.currentActivity);
                    // MATCH_PARENT less the margins gives the computed box.
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layout.setMargins(left, top, right, bottom);
                    UnityPlayer.currentActivity.addContentView(webView, layout);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        // 在当前webview中加载跳转的链接
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        public boolean onCheckIsTextEditor() {
                            return true;
                        }
                    });
                    // 设置webview推荐使用的窗口
                    webView.getSettings().setUseWideViewPort(true);
                    // 设置webview加载的页面的模式
                    webView.getSettings().setLoadWithOverviewMode(true);
                    // 设置webview的背景色
                    webView.setBackgroundColor(Color.TRANSPARENT);

                }
                // Runs on every call, so a repeated ShowWebView swaps the page and shows a view
                // that CloseWebView hid.
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);

            }

        });
    }

    // Static, and needs UnityPlayer.currentActivity to be set. Returns "" if the package lookup
    // throws.
    public static String GetVersionName() {
        String versionName = "";
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    // Uses the int versionCode field and returns 0 if the lookup throws.
    public static int GetVersionCode() {
        int versionCode = 0;
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // Looks up its own package by name, so on success it returns that same name, and "" if the
    // lookup throws.
    public static String GetPackageName() {
        String packageName = "";
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    // Hides the view with GONE instead of removing it, so the view and its loaded page stay ready
    // for the next ShowWebView. Does nothing before any view exists.
    public void CloseWebView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null)
                    webView.setVisibility(View.GONE);
            }
        });
    }

    public void CheckCrash(final String appkey, final String channel) {
        //TODO:开启崩溃检测
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }


    // Reads the country from the current activity's resource configuration, not from the JVM
    // default locale that GetLanguageEnv uses.
    public String LangaugeCountry() {
        Configuration config = UnityPlayer.currentActivity.getResources().getConfiguration();
        return config.locale.getCountry();
    }

    // Returns the bare language code, except for Chinese in CN, TW or HK and Portuguese in BR or
    // PT. The country is lowercased first, so case does not matter. Example: zh-TW gives "zh-TW",
    // zh-SG gives "zh", en-US gives "en".
    public static String GetLanguageEnv() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            } else if ("hk".equals(country)) {
                language = "zh-HK";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }


    // Each lifecycle override calls super first, then forwards to the optional SDK only if it
    // loaded.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ubfbsdkCall != null) {
            ubfbsdkCall.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ubfbsdkCall != null)
            ubfbsdkCall.onResume();
    }

    // Passes every result on unfiltered, whatever its requestCode.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ubfbsdkCall != null)
            ubfbsdkCall.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ubfbsdkCall != null)
            ubfbsdkCall.onPause();

    }
}
