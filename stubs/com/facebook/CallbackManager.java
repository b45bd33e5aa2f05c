package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Stand-in for the Facebook SDK's CallbackManager: it routes the result of the stand-in
 * FacebookActivity, started for a request code, to the callback registered for that code.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** A result handler registered for one request code. */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final SparseArray<ResultHandler> handlers = new SparseArray<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }

    /** Request codes the real SDK uses for login and share. */
    int LOGIN_REQUEST_CODE = 64206;
    int SHARE_REQUEST_CODE = 64207;
}
