package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook share dialog: show() starts the stand-in FacebookActivity for
 * result (with the request code given to registerCallback, else the SDK's share code); its
 * answer reaches the registered callback through the CallbackManager.
 */
public class ShareDialog {
    private final Activity activity;
    private int requestCode = CallbackManager.SHARE_REQUEST_CODE;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * This stub always returns true, whereas the SDK returns false when the content type can't be
     * shown.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManager.Impl) callbackManager).register(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra("action", "share");
        // Only a link is passed on, so photo content arrives with no photos, unlike the SDK, which
        // shares them.
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getContentUrl() != null) {
            intent.putExtra("link", ((ShareLinkContent) content).getContentUrl().toString());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
