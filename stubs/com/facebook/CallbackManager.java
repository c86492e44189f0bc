// Stand-in for the Facebook SDK's CallbackManager: hands the result of each Facebook screen, as the
// activity's onActivityResult gets it, to the callback registered for that screen's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads the result out of a screen's RESULT_OK answer; throws FacebookException if it can't. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    /** A later registration for the same request code replaces the earlier one. */
    public <RESULT> void registerCallback(int requestCode, ResultReader<RESULT> reader, FacebookCallback<RESULT> callback) {
        registrations.put(requestCode, new Registration<>(reader, callback));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<RESULT> {
        final ResultReader<RESULT> reader;
        final FacebookCallback<RESULT> callback;

        Registration(ResultReader<RESULT> reader, FacebookCallback<RESULT> callback) {
            this.reader = reader;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            RESULT result;
            try {
                result = reader.read(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }
}
