package com.calrolin.ubInAppBilling;

import static com.calrolin.Sdk.HostTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UBBillingActivityTest {
    static final String PURCHASE = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"order-9\"}";

    KeyPair keys;
    HttpServer server;
    /**
     * Synchronized because HttpServer runs the handler on its own threads while the test thread
     * reads the list.
     */
    final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    StandInBillingService store;
    UBBillingActivity activity;

    @Before
    public void setUp() throws Exception {
        keys = newKeyPair();
        // Port 0 picks a free port, which start later reads back for callBackUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/receipt", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                posts.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The length 2 matches the "ok" body written next.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        store = new StandInBillingService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    static String sign(String data, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // SHA1withRSA matches verifyPurchase. NO_WRAP output still decodes with Base64.DEFAULT
        // there.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    void start(boolean withStore) throws Exception {
        if (withStore) {
            // Without this registration no store answers the bind, which is the case
            // noBillingServiceShowsErrorThatFinishes tests.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        Bundle bundle = new Bundle();
        bundle.putString("rechargeId", "gem_100");
        // Matches PURCHASE's developerPayload, which assertReceiptPosted expects in the post.
        bundle.putString("callBackInfo", "order-9");
        bundle.putString("callBackUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/receipt");
        bundle.putString("base64PublicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        activity = Robolectric.buildActivity(UBBillingActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
    }

    /** Answers the store's buy screen, once the activity has launched it. */
    void answerBuyScreen(int resultCode, String purchase, String signature) throws Exception {
        // The buy screen opens only after setup and the inventory query finish on other threads,
        // so the test waits for it.
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(UBBillingActivity.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // RESPONSE_CODE is 0, so only the result code and the signature decide the outcome.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
        shadowOf(activity).callOnActivityResult(UBBillingActivity.RC_REQUEST, resultCode, data);
    }

    AlertDialog errorDialog() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    void assertReceiptPosted(String signature) throws Exception {
        waitUntil(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        // Exactly one form-encoded post is expected, with the JSON and signature URL-encoded and
        // the payload order-9.
        assertEquals(Collections.singletonList("signedData=" + URLEncoder.encode(PURCHASE, "utf-8")
                + "&signature=" + URLEncoder.encode(signature, "utf-8") + "&developerPayload=order-9"), posts);
        // No owned purchase may be left, which shows the item was consumed. The arguments match
        // IabHelper's own query.
        assertEquals(0, store.getPurchases(3, "com.calrolin.ubsdk", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void noBillingServiceShowsErrorThatFinishes() throws Exception {
        start(false);
        // The neutral button is the one expected to finish the activity.
        errorDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledBuyScreenShowsErrorAndPostsNothing() throws Exception {
        start(true);
        // A cancelled screen gives IABHELPER_USER_CANCELLED.
        answerBuyScreen(Activity.RESULT_CANCELED, null, null);
        errorDialog();
        assertTrue(posts.isEmpty());
    }

    @Test
    public void ownedItemIsConsumedAndPosted() throws Exception {
        String signature = sign(PURCHASE, keys.getPrivate());
        // Recorded before start, so the inventory query finds it already owned and no buy screen
        // is answered.
        store.recordPurchase(PURCHASE, signature);
        start(true);
        assertReceiptPosted(signature);
    }

    @Test
    public void boughtItemIsConsumedAndPosted() throws Exception {
        start(true);
        String signature = sign(PURCHASE, keys.getPrivate());
        // Recorded in the store so the consume after the buy has a purchase to remove.
        store.recordPurchase(PURCHASE, signature);
        answerBuyScreen(Activity.RESULT_OK, PURCHASE, signature);
        assertReceiptPosted(signature);
    }

    @Test
    public void badSignatureShowsErrorAndPostsNothing() throws Exception {
        start(true);
        // Signed with an unrelated key, so verifyPurchase fails with the activity's public key.
        answerBuyScreen(Activity.RESULT_OK, PURCHASE, sign(PURCHASE, newKeyPair().getPrivate()));
        errorDialog();
        assertTrue(posts.isEmpty());
    }
}
