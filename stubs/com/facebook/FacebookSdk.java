// Stand-in for the Facebook SDK's FacebookSdk: no Facebook server is reached; initializing only
// marks the SDK ready and tells the caller.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static boolean initialized;

    public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
