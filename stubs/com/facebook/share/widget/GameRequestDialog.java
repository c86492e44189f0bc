// Stand-in for the Facebook SDK's GameRequestDialog: a RESULT_OK answer of its screen carries the
// request id and the recipients' ids.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";
    public static final int REQUEST_CODE = 64208;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    Intent screen(GameRequestContent content) {
        return new Intent(ACTION_GAME_REQUEST).putExtra("message", content.getMessage());
    }

    @Override
    Result readResult(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_REQUEST_ID) == null) {
            throw new FacebookException("Game request answer carries no request id");
        }
        return new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_RECIPIENTS));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
