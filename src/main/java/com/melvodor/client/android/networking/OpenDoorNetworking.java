/*
 * Requests the door-opening data with a POST whose body is an empty JSON object. It hands back the
 * response map from FanJianRequest.model without reading or converting it, so callers must pick
 * out the fields they need.
 */
package com.melvodor.client.android.networking;

import android.content.Context;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.JSONUtil;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OpenDoorNetworking {
    public static Observable<LinkedTreeMap<String, Object>> getOpenDoorData(Context context) {
        JSONObject json = new JSONObject();
        // No parameters are added, yet a body is still built, logged and sent.
        String jsonString = JSONUtil.paramString(json);
        Log.d("OpenDoorNetworking", "jsonString: " + jsonString);
        try {
            HttpEntity entity = new StringEntity(jsonString);
            return FanJianRequest.model(
                    context,
                    Constant.FANJIAN_GET_OPEN_DOOR_DATA,
                    CommonHttp.Method.POST,
                    entity,
                    "application/json"
            );
        } catch (UnsupportedEncodingException e) {
            // A failed StringEntity construction is returned as an error Observable, not thrown.
            e.printStackTrace();
            return Observable.error(e);
        }
    }
}
