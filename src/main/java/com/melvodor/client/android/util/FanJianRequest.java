/*
 * Wraps calls through CommonHttp as RxJava Observables, so callers get an HTTP response as a
 * stream that ends with one value or one error. The methods come in pairs. The WithParam variants
 * send an AjaxParams body and the others send an HttpEntity body. Each pair emits something
 * different on success: the full response JSON text (json), a Void marker (getVoid), or the
 * response's data field parsed by Gson (model). Every method uses the same three-way handler and
 * the same request settings, and delivers results on the Android main thread.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.base.Void;
import com.melvodor.client.android.entity.Respose;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;

import java.lang.reflect.Type;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FanJianRequest {

    /**
     * Sends params with the given method and content type, and on success emits the whole response
     * object serialized as a JSON string.
     */
    public static Observable<String> jsonWithParam(final Context context, final String url, final CommonHttp.Method method, final AjaxParams params, final String contentType) {
        // Observable.create runs subscribe once per subscriber, so nothing is sent until
        // subscription, and each subscriber triggers its own request. The chained settings give a
        // timeout of 10 * 1000 (10000) and turn off CommonHttp's dialog and toast. observeOn then
        // moves every downstream onNext, onComplete and onError to the main thread.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                // Each outcome of the handler below ends the stream: onNext then onComplete on
                // business success, and onError on business failure or connection error.
                new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject jsonObj, @Nullable Bundle extras) {
                        // The emitted text is the entire response object, not just a data field.
                        emitter.onNext(jsonObj.toString());
                        emitter.onComplete();
                    }

                    @Override
                    public void onBusinessFail(JSONObject jsonObj, @Nullable Bundle extras) {
                        super.onBusinessFail(jsonObj, extras);
                        String message = null;
                        String code = null;
                        try {
                            // getString throws JSONException when a key is absent. A BusinessError
                            // is built only when both "msg" and "code" are present. For example, a
                            // failure body with "msg" but no "code" ends in the plain Exception
                            // below.
                            message = jsonObj.getString("msg");
                            code = jsonObj.getString("code");
                            emitter.onError(new BusinessError(code, message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only the JSONException's message text is carried over; the exception
                            // itself is not attached as a cause.
                            emitter.onError(new Exception(e.getMessage()));
                        }
                    }

                    @Override
                    public void onConnectError(@Nullable Bundle extras) {
                        super.onConnectError(extras);
                        // Connection failures produce a plain Exception with no code. Subscribers
                        // can therefore tell them apart from server-reported failures by checking
                        // for BusinessError.
                        emitter.onError(new Exception("连接错误"));
                    }
                })
                        .configTimeout(10 * 1000)
                        .showDialog(false)
                        .showToast(false)
                        .configMethod(method)
                        .sendRequest(url, params, null, contentType);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as jsonWithParam, except the request body is an HttpEntity passed to the entity
     * overload of sendRequest.
     */
    public static Observable<String> json(final Context context, final String url, final CommonHttp.Method method, final HttpEntity entity, final String contentType) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                // Handler callbacks and request settings match jsonWithParam exactly; only the
                // body argument differs.
                new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject jsonObj, @Nullable Bundle extras) {
                        emitter.onNext(jsonObj.toString());
                        emitter.onComplete();
                    }

                    @Override
                    public void onBusinessFail(JSONObject jsonObj, @Nullable Bundle extras) {
                        super.onBusinessFail(jsonObj, extras);
                        String message = null;
                        String code = null;
                        try {
                            message = jsonObj.getString("msg");
                            code = jsonObj.getString("code");
                            emitter.onError(new BusinessError(code, message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(new Exception(e.getMessage()));
                        }
                    }

                    @Override
                    public void onConnectError(@Nullable Bundle extras) {
                        super.onConnectError(extras);
                        emitter.onError(new Exception("连接错误"));
                    }
                })
                        .configTimeout(10 * 1000)
                        .showDialog(false)
                        .showToast(false)
                        .configMethod(method)
                        .sendRequest(url, entity, null, contentType);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For calls whose response content is not needed. Success emits one Void.create() marker and
     * then completes, while failures follow the same error rules as the JSON variants.
     */
    public static Observable<Void> getVoidWithParam(final Context context, final String url, final CommonHttp.Method method, final AjaxParams params, final String contentType) {
        return Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Void> emitter) throws Exception {
                new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject jsonObj, @Nullable Bundle extras) {
                        // The response object is ignored; only the fact of business success is
                        // passed on.
                        emitter.onNext(Void.create());
                        emitter.onComplete();
                    }

                    @Override
                    public void onBusinessFail(JSONObject jsonObj, @Nullable Bundle extras) {
                        super.onBusinessFail(jsonObj, extras);
                        String message = null;
                        String code = null;
                        try {
                            message = jsonObj.getString("msg");
                            code = jsonObj.getString("code");
                            emitter.onError(new BusinessError(code, message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(new Exception(e.getMessage()));
                        }
                    }

                    @Override
                    public void onConnectError(@Nullable Bundle extras) {
                        super.onConnectError(extras);
                        emitter.onError(new Exception("连接错误"));
                    }
                })
                        .configTimeout(10 * 1000)
                        .showDialog(false)
                        .showToast(false)
                        .configMethod(method)
                        .sendRequest(url, params, null, contentType);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses the successful response into Respose and emits its data field. The caller picks T at
     * the call site, for example through the type of the variable the Observable is assigned to.
     */
    public static <T> Observable<T> modelWithParam(final Context context, final String url, final CommonHttp.Method method, final AjaxParams params, final String contentType) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<T> emitter) throws Exception {
                new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject jsonObj, @Nullable Bundle extras) {
                        Gson gson = new Gson();
                        // The JSONObject is turned back into text and parsed again by Gson, so the
                        // fields Gson fills come from the same body the handler received.
                        Type type = new TypeToken<Respose<T>>() {
                        }.getType();
                        Respose<T> result = gson.fromJson(jsonObj.toString(), type);
                        T t = result.data;
                        // A successful response whose data is absent or null becomes an error
                        // instead of an empty completion. As a result, this success path emits
                        // exactly one value or one error.
                        if (t != null) {
                            emitter.onNext(t);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("Data unexpected null!"));
                        }
                    }

                    @Override
                    public void onBusinessFail(JSONObject jsonObj, @Nullable Bundle extras) {
                        super.onBusinessFail(jsonObj, extras);
                        String message = null;
                        String code = null;
                        try {
                            message = jsonObj.getString("msg");
                            code = jsonObj.getString("code");
                            emitter.onError(new BusinessError(code, message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(new Exception(e.getMessage()));
                        }
                    }

                    @Override
                    public void onConnectError(@Nullable Bundle extras) {
                        super.onConnectError(extras);
                        emitter.onError(new Exception("连接错误"));
                    }
                })
                        .configTimeout(10 * 1000)
                        .showDialog(false)
                        .showToast(false)
                        .configMethod(method)
                        .sendRequest(url, params, null, contentType);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Entity-body counterpart of getVoidWithParam: it emits a single Void marker on business
     * success and ignores the response content.
     */
    public static Observable<Void> getVoid(final Context context, final String url, final CommonHttp.Method method, final HttpEntity entity, final String contentType) {
        return Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Void> emitter) throws Exception {
                new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject jsonObj, @Nullable Bundle extras) {
                        emitter.onNext(Void.create());
                        emitter.onComplete();
                    }

                    @Override
                    public void onBusinessFail(JSONObject jsonObj, @Nullable Bundle extras) {
                        super.onBusinessFail(jsonObj, extras);
                        String message = null;
                        String code = null;
                        try {
                            message = jsonObj.getString("msg");
                            code = jsonObj.getString("code");
                            emitter.onError(new BusinessError(code, message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(new Exception(e.getMessage()));
                        }
                    }

                    @Override
                    public void onConnectError(@Nullable Bundle extras) {
                        super.onConnectError(extras);
                        emitter.onError(new Exception("连接错误"));
                    }
                })
                        .configTimeout(10 * 1000)
                        .showDialog(false)
                        .showToast(false)
                        .configMethod(method)
                        .sendRequest(url, entity, null, contentType);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Entity-body counterpart of modelWithParam, with the same Gson parsing of Respose and the
     * same error on null data.
     */
    public static <T> Observable<T> model(final Context context, final String url, final CommonHttp.Method method, final HttpEntity entity, final String contentType) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<T> emitter) throws Exception {
                new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject jsonObj, @Nullable Bundle extras) {
                        Gson gson = new Gson();
                        // Same parsing as modelWithParam; a missing or null data field below turns
                        // into an error.
                        Type type = new TypeToken<Respose<T>>() {
                        }.getType();
                        Respose<T> result = gson.fromJson(jsonObj.toString(), type);
                        T t = result.data;
                        if (t != null) {
                            emitter.onNext(t);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("Data unexpected null!"));
                        }
                    }

                    @Override
                    public void onBusinessFail(JSONObject jsonObj, @Nullable Bundle extras) {
                        super.onBusinessFail(jsonObj, extras);
                        String message = null;
                        String code = null;
                        try {
                            message = jsonObj.getString("msg");
                            code = jsonObj.getString("code");
                            emitter.onError(new BusinessError(code, message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(new Exception(e.getMessage()));
                        }
                    }

                    @Override
                    public void onConnectError(@Nullable Bundle extras) {
                        super.onConnectError(extras);
                        emitter.onError(new Exception("连接错误"));
                    }
                })
                        .configTimeout(10 * 1000)
                        .showDialog(false)
                        .showToast(false)
                        .configMethod(method)
                        .sendRequest(url, entity, null, contentType);
            }
        })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
