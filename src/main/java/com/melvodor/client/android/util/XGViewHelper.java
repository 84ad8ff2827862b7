package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Intent;

import com.melvodor.client.android.ui.main.MainActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

/**
 * Push (XG) support for a screen that a notification can open: it reports the notification's
 * payload to the screen and, when the screen was opened straight from a notification, makes Back
 * lead to the main screen instead of leaving the app.
 */
public class XGViewHelper {

    private static final String TAG = "XGViewHelper";

    private final Activity mActivity;
    /**
     * True once the screen has been shown for a notification click.
     */
    private boolean fromPush;

    public XGViewHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Call from onStart. Returns the custom content of the notification that opened the screen
     * as a JSON object, or null when the screen was not opened by a notification.
     */
    public JSONObject onStart() {
        XGPushClickedResult result = XGPushManager.onActivityStarted(mActivity);
        if (result == null) {
            return null;
        }
        fromPush = true;
        String content = result.getCustomContent();
        LogUtil.i(TAG, "push custom content: " + content);
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        return JSONUtil.toJsonObject(content);
    }

    /**
     * Call from onStop.
     */
    public void onStop() {
        XGPushManager.onActivityStoped(mActivity);
    }

    /**
     * Call from onBackPressed. When a notification opened this screen with nothing beneath it,
     * this opens the main screen, closes this one and returns false; otherwise it returns true
     * and the caller goes back as usual.
     */
    public boolean onBackPressed() {
        if (fromPush && mActivity.isTaskRoot()) {
            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
            mActivity.finish();
            return false;
        }
        return true;
    }
}
