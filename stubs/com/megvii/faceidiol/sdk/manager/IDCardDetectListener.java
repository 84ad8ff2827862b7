// Stand-in for com.megvii.faceidiol.sdk.manager.IDCardDetectListener (Megvii ID-card SDK, not served).
package com.megvii.faceidiol.sdk.manager;

public interface IDCardDetectListener {

    void onIdCardDetectFinish(IDCardResult result);
}
