// Stand-in for com.tencent.android.tpush.XGIOperateCallback (Tencent XG push SDK, not served).
package com.tencent.android.tpush;

/**
 * Result of a push registration call.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
