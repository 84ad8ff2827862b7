/*
 * Wraps the broadband endpoints as RxJava Observables. Three GET calls and one JSON POST go
 * through FanJianRequest, and each maps the raw response string to a typed value by parsing it
 * with Gson into a response class and reading its data part. The methods share no state, and a new
 * Gson instance is made for each response. Payment is the only call that builds a request body.
 */
package com.melvodor.client.android.networking;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.BroadbandIsPaiedResponse;
import com.melvodor.client.android.networking.data.BroadbandPayResponse;
import com.melvodor.client.android.networking.data.BroadbandPriceOptionsResponse;
import com.melvodor.client.android.networking.data.MyBroadbandsResponse;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.JSONUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BroadbandNetworking {
    /**
     * Emits the isPaied flag nested under data. If the body parses to null or has no data object,
     * the dereference throws NullPointerException inside map, and subscribers get onError instead
     * of a value.
     */
    public static Observable<Boolean> isBroadbandPaied(Context context) {
        return FanJianRequest.jsonWithParam(
            context,
            Constant.FANJIAN_BROADBAND_IS_PAIED,
            CommonHttp.Method.GET,
            null,
            null
        ).map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, BroadbandIsPaiedResponse.class).data.isPaied;
            }
        });
    }

    /**
     * Emits only the list held in the response's data field, not the whole response object.
     */
    public static Observable<List<MyBroadbandsResponse.BroadbandCard>> getMyBroadbands(Context context) {
        return FanJianRequest.jsonWithParam(
            context,
            Constant.FANJIAN_BROADBAND_GET_ALL,
            CommonHttp.Method.GET,
            null,
            null
        ).map(new Function<String, List<MyBroadbandsResponse.BroadbandCard>>() {
            @Override
            public List<MyBroadbandsResponse.BroadbandCard> apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, MyBroadbandsResponse.class).data;
            }
        });
    }

    /**
     * If data is absent, map returns null, which RxJava 2 rejects, so the Observable ends with an
     * error instead of emitting.
     */
    public static Observable<BroadbandPriceOptionsResponse.PriceOptionsInfo> getPriceOptions(Context context) {
        return FanJianRequest.jsonWithParam(
            context,
            Constant.FANJIAN_BROADBAND_GET_PRICE_OPTION,
            CommonHttp.Method.GET,
            null,
            null
        ).map(new Function<String, BroadbandPriceOptionsResponse.PriceOptionsInfo>() {
            @Override
            public BroadbandPriceOptionsResponse.PriceOptionsInfo apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, BroadbandPriceOptionsResponse.class).data;
            }
        });
    }

    /**
     * Sends the month count as a string inside a JSON body, so 12 becomes broadband_months "12".
     * The body is built and logged when this method is called, before anything subscribes.
     */
    public static Observable<BroadbandPayResponse.BroadbandPayData> pay(Context context, int broadbandMonths) {
        JSONObject json = new JSONObject();
        JSONUtil.putJsonObject(json, "broadband_months", String.valueOf(broadbandMonths));
        String jsonString = JSONUtil.paramString(json);
        Log.d("BroadbandNetworking", jsonString);
        try {
            HttpEntity entity = new StringEntity(jsonString);
            return FanJianRequest.json(
                    context,
                    Constant.FANJIAN_BROADBAND_PAY,
                    CommonHttp.Method.POST,
                    entity,
                    "application/json"
            ).map(new Function<String, BroadbandPayResponse.BroadbandPayData>() {
                @Override
                public BroadbandPayResponse.BroadbandPayData apply(@NonNull String s) throws Exception {
                    Gson gson = new Gson();
                    // Only the data part is emitted. The pay response is read from the POST reply,
                    // not from a separate query.
                    return gson.fromJson(s, BroadbandPayResponse.class).data;
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }
}
