/*
 * Calls SDKBridgeActivity's methods the way Unity would. It checks the messages sent to Unity's
 * SdkBridge object, the user info kept from role data, and the manifest and locale values. It also
 * covers where the web view is laid out and which lifecycle calls reach the loaded SDK object.
 */
package com.calrolin.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.calrolin.ubfbsdk.UBFbSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SDKBridgeActivityTest extends HostTest {
    @Test
    public void callbacksReachSdkBridge() {
        // Each call logs one Unity message, so the list below must match in call order.
        activity.Init("");
        activity.Logout("");
        activity.Exit("");
        activity.OnExitCallBack(true);
        activity.OnExitCallBack(false);
        activity.OnLoginCallBack(LoginStat.NeedCheckSession, "a b&c", null);
        activity.CommonCallBack("info");

        // OnExitCallBack(true) sends "success" and false sends "quit". The login user id "a b&c"
        // arrives form-encoded as "a+b%26c", NeedCheckSession is sent as 2, and the null session
        // becomes an empty string.
        assertEquals(Arrays.asList(
                "SdkBridge.OnInitCallBack: ",
                "SdkBridge.OnLogoutCallBack: ",
                "SdkBridge.OnExitCallBack: ",
                "SdkBridge.OnExitCallBack: success",
                "SdkBridge.OnExitCallBack: quit",
                "SdkBridge.OnLoginCallBack: {\"loginstate\":2,\"userId\":\"a+b%26c\",\"session\":\"\"}",
                "SdkBridge.OnCommonCallBack: info"), unityMessages());
    }

    @Test
    public void roleDataSetsUserInfo() {
        // Arguments go in the order user id, nickname, level, VIP level, server id, server name,
        // extra data.
        activity.SetRoleData("u1", "nick", "3", "1", "s1", "server", "x");
        assertEquals("3", activity.mUserInfo.userLv);
        assertEquals("nick", activity.mUserInfo.userNickName);

        // UserLvUp overwrites the fields SetRoleData filled in.
        activity.UserLvUp("u1", "nick", "4", "2", "s1", "server", "y");
        assertEquals("4", activity.mUserInfo.userLv);
        assertEquals("2", activity.mUserInfo.vipLv);
        assertEquals("y", activity.mUserInfo.extraData);
    }

    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals("placeholder-facebook-app-id", activity.getMetaData("com.facebook.sdk.ApplicationId"));
        // A missing meta-data key gives an empty string, not null.
        assertEquals("", activity.getMetaData("absent.key"));
        assertEquals("1.0", SDKBridgeActivity.GetVersionName());
        assertEquals(1, SDKBridgeActivity.GetVersionCode());
        assertEquals("com.calrolin.ubsdk", SDKBridgeActivity.GetPackageName());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void localeGivesLanguageAndCountry() {
        // The default Locale is JVM-wide, so it is restored in finally for later tests.
        Locale before = Locale.getDefault();
        try {
            // The country comes from the pt-rBR resource configuration set on this test.
            assertEquals("BR", activity.LangaugeCountry());
            Locale.setDefault(new Locale("zh", "TW"));
            assertEquals("zh-TW", SDKBridgeActivity.GetLanguageEnv());
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals("pt-BR", SDKBridgeActivity.GetLanguageEnv());
            Locale.setDefault(new Locale("zh", "SG"));
            // Only zh-TW and pt-BR keep their country here. Other locales, such as zh-SG and
            // en-US, give the language alone.
            assertEquals("zh", SDKBridgeActivity.GetLanguageEnv());
            Locale.setDefault(new Locale("en", "US"));
            assertEquals("en", SDKBridgeActivity.GetLanguageEnv());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void webViewIsPlacedByMarginsAndHidden() {
        SDKBridgeActivity.webView = null;
        // An empty URL creates no web view.
        activity.ShowWebView("", 0, 0, 800, 400);
        assertNull(SDKBridgeActivity.webView);

        // On 1920x1080 the scale is 1.5: 800x400 becomes 1200x600, offset by (15, 30).
        activity.ShowWebView("https://example.com/page", 10, 20, 800, 400);
        UBWebView webView = (UBWebView) SDKBridgeActivity.webView;
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // The screen is 1920x1080 dp at mdpi, so dp equal pixels. The centered 1200x600 view
        // leaves 360 pixels on each side and 240 above and below. Left is 360+15=375 and right is
        // 360-15=345. Top is 240-30=210 and bottom is 240+30=270, so a positive y offset moves the
        // view up.
        assertEquals(Arrays.asList(375, 210, 345, 270),
                Arrays.asList(layout.leftMargin, layout.topMargin, layout.rightMargin, layout.bottomMargin));
        assertSame(activity, webView.getContext());
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        activity.CloseWebView();
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void lifecycleReachesTheLoadedSdk() {
        // The launched activity starts out forwarding to the UBFbSDK singleton that HostTest
        // reset.
        assertSame(UBFbSDK.getInstance(), activity.ubfbsdkCall);

        final List<String> calls = new ArrayList<>();
        activity.ubfbsdkCall = new IUBSDKCall() {
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }
        };
        controller.pause().resume();
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        // The stop in the second chain records nothing because IUBSDKCall has no stop method. The
        // result code -1 is Activity.RESULT_OK.
        assertEquals(Arrays.asList("pause", "resume", "result 7 -1", "pause", "destroy"), calls);
    }
}
