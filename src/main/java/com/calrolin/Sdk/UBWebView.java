/*
 * WebView that always reports itself as a text editor and requests focus on touch down or up when
 * it lacks focus, so a field in the page can receive keyboard input over the Unity view.
 */
package com.calrolin.Sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class UBWebView extends WebView {
    public UBWebView(final Context context) {
        super(context);
    }

    public boolean onCheckIsTextEditor() {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!hasFocus()) {
                    requestFocus();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
