package com.calrolin.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's side. It launches the launcher activity as Unity's Android player
 * does, calls Init as the game's C# would, and prints what Unity's "SdkBridge" received.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // This class does not extend HostTest, so the SDK instance and Facebook state are not
        // reset first.
        SDKBridgeActivity activity = HostTest.launchApp().get();
        activity.Init("");
        // Prints without asserting, so this passes whatever Unity received.
        for (String message : HostTest.unityMessages()) {
            System.out.println("Unity received " + message);
        }
    }
}
