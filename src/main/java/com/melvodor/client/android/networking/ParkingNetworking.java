/*
 * Wraps the parking-service HTTP endpoints as RxJava Observables. The location, price-type,
 * price-option, card and payment methods send a request through FanJianRequest, parse the JSON
 * string with Gson into a response wrapper and emit only its data field. getComposedPriceOption
 * chains three requests: it zips the location and price-type lists, uses the first entry of each
 * to ask for price options, and bundles all three lists. pay builds a JSON parameter object and
 * posts it. No state is shared between the methods.
 */
package com.melvodor.client.android.networking;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.ParkComposedPriceOptions;
import com.melvodor.client.android.networking.data.ParkLocationsResponse;
import com.melvodor.client.android.networking.data.ParkPayResponse;
import com.melvodor.client.android.networking.data.ParkPriceOptionsResponse;
import com.melvodor.client.android.networking.data.ParkPriceTypeResponse;
import com.melvodor.client.android.networking.data.ParkRespose;
import com.melvodor.client.android.util.CarTypeUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.JSONUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ParkingNetworking {
    // 停车服务相关请求
    public static Observable<com.melvodor.client.android.base.Void> isCert(Context context){
        return FanJianRequest.getVoidWithParam(context, Constant.FANJIAN_GET_IS_CERT, CommonHttp.Method.GET, null, null);
    }

    public static Observable<List<ParkLocationsResponse.ParkLocation>> getLocations(Context context){
        return FanJianRequest.jsonWithParam(context, Constant.FANJIAN_PARK_GET_LOCATIONS,
                CommonHttp.Method.GET, null, null)
                .map(new Function<String, List<ParkLocationsResponse.ParkLocation>>() {
                    @Override
                    public List<ParkLocationsResponse.ParkLocation> apply(@NonNull String s) throws Exception {
                        // Gson fills the wrapper by matching JSON keys to field names. If the data
                        // key is missing, data is null, and RxJava turns a null map result into an
                        // onError.
                        Gson gson = new Gson();
                        ParkLocationsResponse response = gson.fromJson(s, ParkLocationsResponse.class);
                        return response.data;
                    }
                });
    }

    public static Observable<List<ParkPriceTypeResponse.ParkPriceType>> getPriceTypes(Context context){
        return FanJianRequest.jsonWithParam(context,Constant.FANJIAN_PARK_GET_PRICE_TYPE,
                CommonHttp.Method.GET,null,null)
                .map(new Function<String, List<ParkPriceTypeResponse.ParkPriceType>>() {
                    @Override
                    public List<ParkPriceTypeResponse.ParkPriceType> apply(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        ParkPriceTypeResponse response = gson.fromJson(s, ParkPriceTypeResponse.class);
                        return response.data;
                    }
                });
    }

    /**
     * Both ids are appended directly to the endpoint constant. For example, locationId "12" and
     * typeId "3" give "...?location_id=12&type_id=3", so the constant must not already carry a
     * query string.
     */
    public static Observable<List<ParkPriceOptionsResponse.ParkPriceOption>> getPriceOptions(Context context,
                                                                                             String locationId, String typeId){
        return FanJianRequest.jsonWithParam(context, Constant.FANJIAN_PARK_GET_PRICE_OPTION + "?location_id="
                + locationId + "&type_id=" + typeId, CommonHttp.Method.GET, null, null)
                .map(new Function<String, List<ParkPriceOptionsResponse.ParkPriceOption>>() {
                    @Override
                    public List<ParkPriceOptionsResponse.ParkPriceOption> apply(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        ParkPriceOptionsResponse response = gson.fromJson(s, ParkPriceOptionsResponse.class);
                        return response.data;
                    }
                });
    }

    /**
     * Zip waits for one list from getLocations and one from getPriceTypes and pairs them. An error
     * from either request ends the whole chain.
     */
    public static Observable<ParkComposedPriceOptions> getComposedPriceOption(Context context){
        return Observable.zip(
                getLocations(context), //停车位置列表
                getPriceTypes(context), //停车价格类型列表
                new BiFunction<List<ParkLocationsResponse.ParkLocation>, List<ParkPriceTypeResponse.ParkPriceType>,
                        Pair<List<ParkLocationsResponse.ParkLocation>, List<ParkPriceTypeResponse.ParkPriceType>>>() {
                    @Override
                    public Pair<List<ParkLocationsResponse.ParkLocation>, List<ParkPriceTypeResponse.ParkPriceType>> apply(
                            @NonNull List<ParkLocationsResponse.ParkLocation> parkLocations,
                            @NonNull List<ParkPriceTypeResponse.ParkPriceType> parkPriceTypes) throws Exception {
                        return Pair.create(parkLocations, parkPriceTypes);
                    }
                }
        ).flatMap(new Function<Pair<List<ParkLocationsResponse.ParkLocation>, List<ParkPriceTypeResponse.ParkPriceType>>,
                Observable<ParkComposedPriceOptions>>() {
            @Override
            public Observable<ParkComposedPriceOptions> apply(
                    @NonNull final Pair<List<ParkLocationsResponse.ParkLocation>, List<ParkPriceTypeResponse.ParkPriceType>> listListPair)
                    throws Exception {
                // Only the first location and the first price type seed the price-option request,
                // so the options returned belong to that default choice. An empty list makes
                // get(0) throw, and RxJava delivers that as onError from flatMap.
                String locationId = listListPair.first.get(0).location_id;
                String typeId = listListPair.second.get(0).id;
                // The nested request starts only after both lists arrive. Its map closes over
                // listListPair, which is why the pair is final, so the first two lists travel with
                // the options into the bundle.
                return ParkingNetworking.getPriceOptions(context, locationId, typeId)
                        .map(new Function<List<ParkPriceOptionsResponse.ParkPriceOption>, ParkComposedPriceOptions>() {
                            @Override
                            public ParkComposedPriceOptions apply(
                                    @NonNull List<ParkPriceOptionsResponse.ParkPriceOption> parkPriceOptions)
                                    throws Exception {
                                return new ParkComposedPriceOptions(listListPair.first, listListPair.second,
                                        parkPriceOptions);
                            }
                        });
            }
        });
    }

    public static Observable<List<ParkRespose.ParkCard>> getCards(Context context){
        return FanJianRequest.jsonWithParam(context, Constant.FANJIAN_PARK_GET_CARDS, CommonHttp.Method.GET, null, null)
                .map(new Function<String, List<ParkRespose.ParkCard>>() {
                    @Override
                    public List<ParkRespose.ParkCard> apply(@NonNull String s) throws Exception {
                        // Same parse-and-unwrap step as the other getters: each card list comes
                        // from ParkRespose.data.
                        Gson gson = new Gson();
                        ParkRespose response = gson.fromJson(s, ParkRespose.class);
                        return response.data;
                    }
                });
    }

    public static Observable<ParkPayResponse.ParkPayData> pay(Context context, String carNo, String brand,
                                                              String carType, String locationId, String typeId,
                                                              Integer periods){
        try {
            JSONObject paramObject = new JSONObject();
            // carNo and brand are URL-encoded as UTF-8 before they go into the JSON. carType is
            // replaced by its integer code from CarTypeUtil.
            JSONUtil.putJsonObject(paramObject, "car_no", URLEncoder.encode(carNo, "utf-8"));
            JSONUtil.putJsonObject(paramObject, "brand", URLEncoder.encode(brand, "utf-8"));
            JSONUtil.putJsonObject(paramObject, "car_type", String.valueOf(CarTypeUtil.mapCarTypeToInt(carType)));
            JSONUtil.putJsonObject(paramObject, "location_id", locationId);
            JSONUtil.putJsonObject(paramObject, "type_id", typeId);
            // String.valueOf on the Integer gives "3" for 3, and "null" if periods is null.
            JSONUtil.putJsonObject(paramObject, "periods", String.valueOf(periods));
            // Every payment request sends the fixed value "1" for "type".
            JSONUtil.putJsonObject(paramObject, "type", "1");

            // paramString turns the parameter object into the body text sent as the POST entity.
            String body = JSONUtil.paramString(paramObject);
            Log.d("ParkingNetworking", body);
            try {
                // StringEntity(String) declares UnsupportedEncodingException, which is why this
                // inner catch exists. Both catches return Observable.error, so encoding failures
                // reach the subscriber and pay itself never throws them.
                HttpEntity stringEntity = new StringEntity(body);
                // The content type is given explicitly as application/json and matches the JSON
                // body built above.
                return FanJianRequest.json(context, Constant.FANJIAN_PARK_PAY, CommonHttp.Method.POST, stringEntity,
                        "application/json")
                        .map(new Function<String, ParkPayResponse.ParkPayData>() {
                            @Override
                            public ParkPayResponse.ParkPayData apply(@NonNull String s) throws Exception {
                                Gson gson = new Gson();
                                ParkPayResponse response = gson.fromJson(s, ParkPayResponse.class);
                                return response.data;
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

}
