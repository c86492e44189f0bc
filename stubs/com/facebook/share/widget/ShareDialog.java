// Stand-in for the Facebook SDK's ShareDialog: a RESULT_OK answer of its screen may carry the id of
// the post.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialog<ShareLinkContent, Sharer.Result> {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_POST_ID = "post_id";
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    Intent screen(ShareLinkContent content) {
        return new Intent(ACTION_SHARE)
                .putExtra("url", String.valueOf(content.getContentUrl()))
                .putExtra("title", content.getContentTitle());
    }

    @Override
    Sharer.Result readResult(Intent data) {
        return new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID));
    }
}
