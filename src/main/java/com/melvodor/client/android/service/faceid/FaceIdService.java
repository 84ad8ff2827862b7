/*
 * Runs two identity checks as Rx chains, an ID card scan and a face match. Each chain takes a
 * local result from the FaceId wrapper and rejects codes outside its accepted set. It then sends
 * the result's tokens to FaceIDNetworking, turns the locally reported code into success or an
 * Error with a readable message, and refreshes the user's info through LoginAction. The face check
 * first fetches a biz token from the server, which goes both to the capture and to the result
 * call. Failures travel down the chain as Error instances carrying the text to show.
 */
package com.melvodor.client.android.service.faceid;

import android.content.Context;
import android.support.v4.util.Pair;

import com.melvodor.client.android.base.Void;
import com.melvodor.client.android.networking.FaceIDNetworking;
import com.melvodor.client.android.sdks.faceid.DetectUserCardParam;
import com.melvodor.client.android.sdks.faceid.FaceId;
import com.melvodor.client.android.util.LoginAction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FaceIdService {
    /**
     * Used for every network call and for the user refresh; FaceId gets it too.
     */
    final Context context;
    final FaceId faceId;

    public FaceIdService(Context context) {
        this.context = context;
        faceId = new FaceId(context);
    }

    /**
     * Each card result that passes the local code check, the server call and the user refresh
     * becomes one Void; the refreshed String is dropped.
     */
    public Observable<Void> detectUserCard() {
        return faceId
                .detectUserCard()
                .flatMap(getCardResult())
                .flatMap(rxRefreshUserInfo())
                .map(new Function<String, Void>() {
                    @Override
                    public Void apply(@NonNull String s) throws Exception {
                        return Void.create();
                    }
                });
    }

    private Function<DetectUserCardParam, ObservableSource<Void>> getCardResult() {
        return new Function<DetectUserCardParam, ObservableSource<Void>>() {
            @Override
            public ObservableSource<Void> apply(@NonNull DetectUserCardParam param) throws Exception {
                // Any code but these two fails before a network call, with code and message
                // joined, so code 7 with message "x" gives "7x".
                if (!Arrays.asList(1001, 1002).contains(param.code)) {
                    throw new Error(String.valueOf(param.code) + param.message);
                }
                return FaceIDNetworking
                        .getCardResult(context, param.sign, param.signVersion, param.bizToken)
                        .map(mapFaceIdCardResult(param.code, param.message));
            }
        };
    }

    private Function<Void, Void> mapFaceIdCardResult(
            final Integer code,
            final String msg
    ) {
        return new Function<Void, Void>() {
            @Override
            public Void apply(@NonNull Void aVoid) throws Exception {
                // 1002 looks the SDK message up in the table, falling back to code plus message
                // when it is absent, so "OTHER" gives "1002OTHER".
                switch (code) {
                    case 1001:
                        return Void.create();
                    case 1002:
                        String errorMsg = createCode1002msges().get(msg);
                        if (errorMsg == null) errorMsg = String.valueOf(code) + msg;
                        throw new Error(errorMsg);
                    default:
                        throw new Error(String.valueOf(code) + msg);
                }
            }
        };
    }

    /**
     * Rebuilt on each lookup; keys are the SDK message strings for partly recognised cards, values
     * the user-facing texts.
     */
    private Map<String, String> createCode1002msges() {
        Map<String, String> map = new HashMap<>();
        // 人像面问题
        map.put("SUCCESS_ALMOST_FRONTSIDE", "识别出身份证国徽面没有问题，身份证人像面内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        // 国徽面问题
        map.put("SUCCESS_ALMOST_BACKSIDE", "识别出身份证人像面没有问题，身份证国徽面内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问");

        // 两面问题
        map.put("SUCCESS_ALMOST_BOTHSIDE", "识别出身份证人像面和国徽面内容上均存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");

        // 单面扫描问题
        map.put("SUCCESS_ALMOST_BACKSIDE_SINGLE", "只需识别国徽面时内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");
        map.put("SUCCESS_ALMOST_FRONTSIDE_SINGLE", "只需识别人像面时内容上存在没有识别出来、或者出来的内容存在逻辑问题、识别出来的内容存在质量问题");

        return map;
    }

    /**
     * Fetches a biz token for the given name and ID number, runs the face capture with it, and
     * refreshes user info once the result is accepted.
     */
    public Observable<Void> detectFace(String realname, String userCardId) {
        return FaceIDNetworking
                .getFaceBizToken(context, realname, userCardId)
                .flatMap(detectFaceFunc())
                .flatMap(rxRefreshUserInfo())
                .map(new Function<String, Void>() {
                    @Override
                    public Void apply(@NonNull String s) throws Exception {
                        return Void.create();
                    }
                });
    }

    private Function<String, ObservableSource<Void>> detectFaceFunc() {
        return new Function<String, ObservableSource<Void>>() {
            @Override
            public ObservableSource<Void> apply(@NonNull final String bizToken) throws Exception {
                return faceId
                        .detectFace(bizToken)
                        .flatMap(getFaceResult(bizToken));
            }
        };
    }

    private Function<Pair<Integer, String>, ObservableSource<Void>> getFaceResult(final String bizToken) {
        return new Function<Pair<Integer, String>, ObservableSource<Void>>() {
            @Override
            public ObservableSource<Void> apply(@NonNull Pair<Integer, String> pair) throws Exception {
                Integer code = pair.first;
                String message = pair.second;
                // All three accepted codes are reported to the server with the biz token, though
                // only 51000 ends in success; any other code fails locally without reporting.
                if (!Arrays.asList(51000, 52000, 53000).contains(code)) {
                    throw new Error(code + message);
                }
                return FaceIDNetworking
                        .getFaceResult(context, bizToken, code, message)
                        .map(mapFaceIdResult(code, message));
            }
        };
    }

    private Function<Void, Void> mapFaceIdResult(
            final Integer code,
            final String msg
    ) {
        return new Function<Void, Void>() {
            @Override
            public Void apply(@NonNull Void aVoid) throws Exception {
                // 52000 fails with a fixed text; 53000 uses the data-source table with the same
                // code-plus-message fallback as the card check.
                switch (code) {
                    case 51000:
                        return Void.create();
                    case 52000:
                        throw new Error("待比对照片与数据照片比对结果不是同一个人");
                    case 53000:
                        String errorMsg = createCode53000msges().get(msg);
                        if (errorMsg == null) errorMsg = String.valueOf(code) + msg;
                        throw new Error(errorMsg);
                    default:
                        throw new Error(String.valueOf(code) + msg);
                }
            }
        };
    }

    /**
     * Keys are the messages paired with code 53000; a message not listed here falls back to code
     * plus message in mapFaceIdResult.
     */
    private Map<String, String> createCode53000msges() {
        Map<String, String> map = new HashMap<>();
        // 数据无对应身份证号码
        map.put("NO_ID_CARD_NUMBER", "数据无此身份证号");
        map.put("ID_NUMBER_NAME_NOT_MATCH", "身份证号，姓名不匹配");
        map.put("NO_FACE_FOUND", "数据照片中找不到人脸");
        map.put("NO_ID_PHOTO", "无法获取数据照片");
        map.put("PHOTO_FORMAT_ERROR", "数据照片格式错误");
        map.put("DATA_SOURCE_ERROR", "其他数据照片错误");
        return map;
    }

    /**
     * Shared last step of both flows: the user info is reloaded through LoginAction, and its
     * String result replaces the Void.
     */
    private Function<Void, ObservableSource<String>> rxRefreshUserInfo() {
        return new Function<Void, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull Void s) throws Exception {
                return LoginAction.rxRefreshUserInfo(context);
            }
        };
    }
}
