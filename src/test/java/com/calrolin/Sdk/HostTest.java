/*
 * Base class for the SDK tests. Before each test it resets the static SDK and Facebook state, then
 * builds the manifest's launcher activity through its whole startup under Robolectric. Subclasses
 * read what the app sent to Unity from the log that ShadowLog captures. They use waitUntil to run
 * main-looper work that background threads post.
 */
package com.calrolin.Sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calrolin.ubfbsdk.UBFbSDK;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the app's launcher activity as Unity's Android player is launched, with a fresh UBFbSDK
 * and nobody signed in to Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected ActivityController<? extends SDKBridgeActivity> controller;
    protected SDKBridgeActivity activity;

    /**
     * Statics outlive a single test, so they are reset before the activity is built. Otherwise
     * UBFbSDK would keep the singleton from an earlier test.
     */
    @Before
    public void launch() throws Exception {
        // The private static field is cleared by reflection, so the next getInstance creates a new
        // SDK object.
        Field instance = UBFbSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.offline = false;

        controller = launchApp();
        activity = controller.get();
    }

    public static ActivityController<? extends SDKBridgeActivity> launchApp() throws ClassNotFoundException {
        // Returns null when the manifest has no launcher activity. asSubclass then throws if the
        // launcher does not extend SDKBridgeActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends SDKBridgeActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(SDKBridgeActivity.class);
        // setup() runs create, start, post-create and resume, and makes the activity visible.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** What Unity received, each as "gameObject.method: message". */
    public static List<String> unityMessages() {
        return logMessages("Unity");
    }

    public static List<String> logMessages(String tag) {
        List<String> messages = new ArrayList<>();
        // Only entries logged under this exact tag are read, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String lastUnityMessage() {
        List<String> messages = unityMessages();
        // Returns null when Unity has received nothing.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // On timeout the loop returns quietly, so callers must assert the condition afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling each round runs any Runnables posted to the main looper, such as the results
            // IabHelper posts through its handler.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
