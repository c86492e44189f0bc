package com.calrolin.ubfbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.calrolin.Sdk.HostTest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class UBFbSDKTest extends HostTest {
    static final AccessToken TOKEN = new AccessToken("token-1", "user-1", new Date(System.currentTimeMillis() + 3600000));

    /** The Facebook screen that the last call started, answered as the test says. */
    Intent answerScreen(String action, int resultCode, Intent data) {
        // Each call takes the next started-for-result intent, so successive calls see successive
        // screens; with no screen started, screen is null and the next line throws.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        // GraphRequest.executeAsync posts its answer to the main looper, so without this idle a
        // login success would not yet have produced its message.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.intent;
    }

    @Test
    public void initClosesTheLoadingDialog() {
        // No call is made here, so this checks the dialog shown and dismissed before the test body
        // ran.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertTrue(FacebookSdk.isInitialized());
    }

    @Test
    public void loginSignedOutGoesThroughTheLoginScreen() {
        UBFbSDK sdk = UBFbSDK.getInstance();
        sdk.FBLogin();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A cancelled answer makes CallbackManager call onCancel: the dialog must close and
        // nothing must be reported.
        answerScreen(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());
        assertTrue(unityMessages().isEmpty());

        sdk.FBLogin();
        // RESULT_OK with TOKEN makes LoginManager's reader set TOKEN as current, and the profile
        // request then answers {"id":"user-1"}.
        answerScreen(LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, TOKEN));
        assertEquals("SdkBridge.FBLoginSuccessCallBack: {\"id\":\"user-1\"}", lastUnityMessage());
        assertEquals("user-1", AccessToken.getCurrentAccessToken().getUserId());
        assertFalse(progress.isShowing());
    }

    @Test
    public void loginWithValidTokenSkipsTheLoginScreen() {
        AccessToken.setCurrentAccessToken(TOKEN);
        UBFbSDK.getInstance().FBLogin();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means the valid current token let FBLogin finish without starting any login screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("SdkBridge.FBLoginSuccessCallBack: {\"id\":\"user-1\"}", lastUnityMessage());
    }

    @Test
    public void failedProfileRequestEndsTheLogin() {
        // With offline set, every me request answers with a null object, whatever the token.
        GraphRequest.offline = true;
        AccessToken.setCurrentAccessToken(TOKEN);
        UBFbSDK sdk = UBFbSDK.getInstance();
        sdk.FBLogin();
        settles();

        AccessToken.setCurrentAccessToken(null);
        sdk.FBLogin();
        // This time the login screen is answered with a token, but the offline profile request
        // still fails.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, TOKEN));
        settles();

        // Both attempts, one through the current token and one through the login screen, must end
        // with no message and a closed dialog.
        assertTrue(unityMessages().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper a few tasks at most, as a login that keeps asking again never ends. */
    static void settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 20 tasks are run; a login that kept posting new tasks would leave the looper
        // busy.
        for (int i = 0; i < 20 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        // Fails if tasks are still queued after 20 runs.
        assertTrue(looper.isIdle());
    }

    @Test
    public void shareTellsUnityOnSuccessOnly() {
        UBFbSDK.getInstance().FBShare("https://example.com/game", "Play");
        Intent screen = answerScreen(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        // The share screen carries the shared link under the extra "url".
        assertEquals("https://example.com/game", screen.getStringExtra("url"));
        assertTrue(unityMessages().isEmpty());

        UBFbSDK.getInstance().FBShare("https://example.com/game", "Play");
        answerScreen(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        // A successful share reports an empty payload. The exact list also proves the cancelled
        // share added no message.
        assertEquals(Arrays.asList("SdkBridge.FBShareSuccessCallBack: "), unityMessages());
    }

    @Test
    public void gameRequestSendsTheRecipients() {
        UBFbSDK.getInstance().FBGameRequest("Join me");
        Intent data = new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "req-1")
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("1", "2")));
        Intent screen = answerScreen(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, data);

        assertEquals("Join me", screen.getStringExtra("message"));
        // The recipients "1" and "2" from the answer come back as a JSON array.
        assertEquals("SdkBridge.FBGameRequestCallBack: [\"1\",\"2\"]", lastUnityMessage());
    }

    @Test
    public void logoutClearsTheToken() {
        AccessToken.setCurrentAccessToken(TOKEN);
        UBFbSDK.getInstance().FBLogout();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void appEventsReachTheLogger() {
        UBFbSDK sdk = UBFbSDK.getInstance();
        // Cleared so that only the log lines of this test are compared.
        ShadowLog.clear();
        sdk.FBLogPurchases(2.5f, "USD");
        sdk.FBLogLevelUp(3);
        sdk.FBLogLogin("acc-1", "user-1");
        sdk.FBLogger("custom", "{\"score\":10,\"mode\":\"hard\"}");
        sdk.FBLogger("custom", "not json");

        assertEquals(Arrays.asList(
                "purchase 2.5 USD",
                "fb_mobile_level_achieved fb_level=3",
                "fb_login fb_ubaccountid=acc-1 fb_userid=user-1",
                "custom mode=hard score=10",
                "custom"), logMessages("AppEventsLogger"));
    }
}
