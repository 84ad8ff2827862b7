/*
 * Carries the face and ID-card verification calls. Each builds a JSON body through JSONUtil, wraps
 * it in a StringEntity and POSTs it via FanJianRequest.model, which yields the response as a
 * LinkedTreeMap. getFaceBizToken pulls a biz_token string out of that map, and the other two posts
 * take a bizToken argument that they send back under the same key. Those two ignore the response
 * map and only signal success with a Void. Encoding failures become error Observables, not thrown
 * exceptions.
 */
package com.melvodor.client.android.networking;

import android.content.Context;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.melvodor.client.android.base.Void;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.JSONUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FaceIDNetworking {

    /**
     * Takes the card holder's name and ID number. Only the name is URL-encoded before it goes into
     * the body; the number is sent as given.
     */
    public static Observable<String> getFaceBizToken (
            Context context,
            String realname,
            String userCardId) {
        try {
            // URL-encoding turns any non-ASCII characters of the name into %XX escapes, and a
            // space into +, so the name part of the body is plain ASCII by the time StringEntity
            // wraps it.
            realname = URLEncoder.encode(realname, "utf-8");
            JSONObject json = new JSONObject();
            JSONUtil.putJsonObject(json, "idCardName", realname);
            JSONUtil.putJsonObject(json, "idCardNum", userCardId);
            String jsonString = JSONUtil.paramString(json);
            // Only the body length is logged here, not its content.
            Log.d("FaceIDNetworking", "getFaceBizToken jsonString length: " + jsonString.length());
            try {
                HttpEntity entity = new StringEntity(jsonString);
                Observable<LinkedTreeMap<String, Object>> outputObservable = FanJianRequest.model(
                        context,
                        Constant.FANJIAN_GET_FACE_BIZTOKEN,
                        CommonHttp.Method.POST,
                        entity,
                        "application/json"
                );
                return outputObservable.map(new Function<LinkedTreeMap<String, Object>, String>() {
                    @Override
                    public String apply(@NonNull LinkedTreeMap<String, Object> faceBizTokenOutput) throws Exception {
                        // The token must be a String value in the response map. A missing key, or
                        // a value of any other type, falls to the else branch.
                        Object bizToken = faceBizTokenOutput.get("biz_token");
                        if (bizToken != null && bizToken instanceof String) {
                            return (String)bizToken;
                        } else {
                            // Throwing inside map ends the Observable with onError carrying this
                            // Error, so subscribers see a failure and never a null token.
                            throw new Error("biz_token 不合法！");
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return Observable.error(e);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }

    public static Observable<Void> getFaceResult(
            Context context,
            String bizToken,
            Integer code,
            String message) {
        JSONObject json = new JSONObject();
        JSONUtil.putJsonObject(json, "biz_token", bizToken);
        // String.valueOf on a null Integer yields the text "null", so a missing code is sent as
        // that string instead of being left out.
        JSONUtil.putJsonObject(json, "code", String.valueOf(code));
        JSONUtil.putJsonObject(json, "message", message);
        String jsonString = JSONUtil.paramString(json);
        try {
            HttpEntity entity = new StringEntity(jsonString);
            Observable<LinkedTreeMap<String, Object>> outputObservable = FanJianRequest.model(
                    context,
                    Constant.FANJIAN_GET_FACE_RESULT,
                    CommonHttp.Method.POST,
                    entity,
                    "application/json"
            );
            // The response content is not read. Any successful response maps to a fresh Void, so
            // only completion or an error carries meaning.
            return outputObservable.map(new Function<LinkedTreeMap<String, Object>, Void>() {
                @Override
                public Void apply(@NonNull LinkedTreeMap<String, Object> stringObjectLinkedTreeMap) throws Exception {
                    return Void.create();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }

    public static Observable<Void> getCardResult(Context context,
                                                 String sign,
                                                 String signVersion,
                                                 String bizToken) {
        JSONObject json = new JSONObject();
        JSONUtil.putJsonObject(json, "sign", sign);
        JSONUtil.putJsonObject(json, "sign_version", signVersion);
        JSONUtil.putJsonObject(json, "biz_token", bizToken);
        String jsonString = JSONUtil.paramString(json);
        // Unlike getFaceBizToken, this logs the full body, not just its length.
        Log.d("FaceIDNetworking", "getCardResult jsonString: " + jsonString);
        try {
            HttpEntity entity = new StringEntity(jsonString);
            Observable<LinkedTreeMap<String, Object>> outputObservable = FanJianRequest.model(
                    context,
                    Constant.FANJIAN_GET_FACE_CARD_RESULT,
                    CommonHttp.Method.POST,
                    entity,
                    "application/json"
            );
            // As with the face result, the returned map is ignored and success is reported as a
            // Void.
            return outputObservable.map(new Function<LinkedTreeMap<String, Object>, Void>() {
                @Override
                public Void apply(@NonNull LinkedTreeMap<String, Object> stringObjectLinkedTreeMap) throws Exception {
                    return Void.create();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }
}
