/*
 * Lifecycle and result hooks that SDKBridgeActivity forwards to an optional SDK loaded by
 * reflection.
 */
package com.calrolin.Sdk;

import android.content.Intent;

public interface IUBSDKCall {
	void onResume();
	void onPause();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
