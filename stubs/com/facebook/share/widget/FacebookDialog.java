// Part of the Facebook SDK stand-in: a dialog shows its Facebook screen for result on its
// activity, and the answer reaches the callback registered on a CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

abstract class FacebookDialog<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    FacebookDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, this::readResult, callback);
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(screen(content), requestCode);
    }

    abstract Intent screen(CONTENT content);

    abstract RESULT readResult(Intent data);
}
