// Stand-in for the Unity engine's UnityPlayer: only the members that this plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity that Unity runs in, set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Logs what Unity would receive, under the tag "Unity", as "gameObject.method: message". */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs here; real Unity calls that method.
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
