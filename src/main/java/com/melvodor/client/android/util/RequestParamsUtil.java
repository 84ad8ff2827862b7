/*
 * Builds the JSON request bodies the client sends to its REST endpoints, along with the device,
 * time and random-string helpers behind them. Each getHttpParams variant except V4 builds an
 * envelope with OS type "02", the OS release, a timestamp, an empty hash and a token. It adds
 * lat/lng from App when the stored latitude is non-zero, and nests caller entries under "data".
 * The telephony helpers use either a TelephonyManager fetched once at class load or one taken from
 * a passed context, falling back to App's instance when the context is null.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.app.AppPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Description:REST接口请求工具类
 */
public class RequestParamsUtil {

    /**
     * Resolved when the class is loaded, so App.getInstance() must already return a live instance
     * before any member here is first touched; the no-argument helpers all read through this one
     * shared manager.
     */
    private static TelephonyManager telephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

    static {
        LogUtil.i(null, "RequestParamsUtil static block");
    }

    /**
     * Each character is drawn from a fixed 36-character pool of lowercase letters and digits using
     * a fresh unseeded Random. A length of 0 returns an empty string, and a length of 4 yields
     * something like "k3z0".
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static String getSerialNo() {

        // A UUID string is 36 characters with four hyphens, so removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getTimeStamp() {

        Date date = new java.util.Date();

        // The pattern produces a 14-digit string running from year to second on a 24-hour clock,
        // in the device's default time zone. The formatter is created per call rather than shared
        // across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        return sdf.format(date);

    }

    public static String getImei() {

        // Reads through the shared manager; the Context overload below does the same through a
        // caller-supplied context.
        return telephonyManager.getDeviceId();

    }

    public static String getImei(Context ctx) {

        if(ctx == null) {

            ctx = App.getInstance();

        }

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getDeviceId();

    }

    public static String getPhoneNo(Context ctx) {

        if(ctx == null) {

            ctx = App.getInstance();

        }

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        String no = telephonyManager.getLine1Number();

        // A null or empty line number is turned into "", so callers never receive null.
        if(TextUtils.isEmpty(no)) {

            no = "";

        }

        return no;

    }

    /**
     * Same normalization as the Context overload, but it reads through the shared class-level
     * manager.
     */
    public static String getPhoneNo() {

        String no = telephonyManager.getLine1Number();

        if(TextUtils.isEmpty(no)) {

            no = "";

        }

        return no;

    }

    public static String getSimProvidersType(Context ctx) {

        if(ctx == null) {

            ctx = App.getInstance();

        }

        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

        String IMSI = telephonyManager.getSubscriberId();

        String ProvidersName;

        // 无SIM卡时IMSI为null
        if (IMSI != null) {

            // The IMSI is matched by prefix to a two-digit code. Both a null IMSI and an unmatched
            // prefix fall back to "01", so "01" alone cannot tell those cases apart from the first
            // prefix group.
            if ((IMSI.startsWith("46000")) || IMSI.startsWith("46002")) {

                ProvidersName = "01";

            } else if (IMSI.startsWith("46001")) {

                ProvidersName = "02";

            } else if (IMSI.startsWith("46003")){

                ProvidersName = "03";

            }

            else {

                ProvidersName = "01";

            }

        } else {

            ProvidersName = "01";

        }

        return ProvidersName;

    }

    /**
     * Repeats the prefix mapping of the Context overload using the shared manager; any change to
     * the mapping has to be made in both.
     */
    public static String getSimProvidersType() {

        String IMSI = telephonyManager.getSubscriberId();

        String ProvidersName;

        // 无SIM卡时IMSI为null
        if (IMSI != null) {

            if ((IMSI.startsWith("46000")) || IMSI.startsWith("46002")) {

                ProvidersName = "01";

            } else if (IMSI.startsWith("46001")) {

                ProvidersName = "02";

            } else if (IMSI.startsWith("46003")){

                ProvidersName = "03";

            }

            else {

                ProvidersName = "01";

            }

        } else {

            ProvidersName = "01";

        }

        return ProvidersName;

    }

    public static String getOsVersion() {

        return Build.VERSION.RELEASE;

    }

    private static String getVersionName() {

        return getVersionName(null);

    }

    private static String getVersionName(Context context) {

        if (context == null) {

            context = App.getInstance();

        }

        return AppUtil.getVersionName(context);

    }

    /**
     * The token is read from the "token" preference, defaulting to "". When latlng is false, both
     * memberId and the coordinates are left out. A null map omits the "data" key entirely, whereas
     * an empty map produces "data":{}.
     */
    public static String getHttpParams(Map<String, String> data, boolean latlng) {
        JSONObject jsonObject = new JSONObject();

        String token = AppPreference.I().getString("token", "");
        JSONUtil.putJsonString(jsonObject, "token", token);
        JSONUtil.putJsonString(jsonObject, "deviceOsType", "02");
        JSONUtil.putJsonString(jsonObject, "deviceOsVersion", RequestParamsUtil.getOsVersion());
        JSONUtil.putJsonString(jsonObject, "timestamp", RequestParamsUtil.getTimeStamp());

        // hash字段为空
        JSONUtil.putJsonString(jsonObject, "hash", "");

        if (latlng) {
            JSONUtil.putJsonString(jsonObject, "memberId", App.getInstance().user == null ? "" : App.getInstance().user.getId());

            // Only the latitude is tested, so a fix whose latitude is exactly 0 drops both lat and
            // lng. Coordinates are sent as strings, for example 31.2 becomes "31.2".
            if (App.lat != 0) {
                JSONUtil.putJsonString(jsonObject, "lat", "" + App.lat);
                JSONUtil.putJsonString(jsonObject, "lng", "" + App.lng);
            }
        }

        if(data == null) {
            return jsonObject.toString();
        } else {
            JSONObject itemJo = new JSONObject();
            for (String k : data.keySet()) {
                JSONUtil.putJsonString(itemJo, k, data.get(k));
            }

            JSONUtil.putJsonObject(jsonObject, "data", itemJo);
            return jsonObject.toString();
        }
    }

    /**
     * Defaults latlng to true, so memberId and coordinates are included whenever they are
     * available.
     */
    public static String getHttpParams(Map<String, String> data) {
        return getHttpParams(data, true);
    }


    /**
     * Unlike the String-map version, this one never adds memberId and does not gate the
     * coordinates on a flag. Data values are inserted as objects rather than strings.
     */
    public static String getHttpParamsV2(Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.putJsonString(jsonObject, "deviceOsType", "02");
        JSONUtil.putJsonString(jsonObject, "deviceOsVersion", RequestParamsUtil.getOsVersion());
        JSONUtil.putJsonString(jsonObject, "timestamp", RequestParamsUtil.getTimeStamp());

        // hash字段为空
        JSONUtil.putJsonString(jsonObject, "hash", "");

        JSONUtil.putJsonString(jsonObject, "token", AppPreference.I().getString("token", ""));

        if (App.lat != 0) {

            JSONUtil.putJsonString(jsonObject, "lat", "" + App.lat);
            JSONUtil.putJsonString(jsonObject, "lng", "" + App.lng);

        }

        if(data == null) {
            return jsonObject.toString();
        } else {
            JSONObject itemJo = new JSONObject();
            for (String k : data.keySet()) {
                JSONUtil.putJsonObject(itemJo, k, data.get(k));
            }

            JSONUtil.putJsonObject(jsonObject, "data", itemJo);

            return jsonObject.toString();
        }
    }

    /**
     * The result holds only owner_id, read from preferences with a default of "".
     */
    public static String getHttpParamsV4(Map<String, String> data) {
        JSONObject jsonObject = new JSONObject();
        String owner_id = AppPreference.I().getString("owner_id", "");
        JSONUtil.putJsonString(jsonObject, "owner_id", owner_id);
        return jsonObject.toString();
    }

    public static String getHttpParamsV3(Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.putJsonString(jsonObject, "deviceOsType", "02");
        JSONUtil.putJsonString(jsonObject, "deviceOsVersion", RequestParamsUtil.getOsVersion());
        JSONUtil.putJsonString(jsonObject, "timestamp", RequestParamsUtil.getTimeStamp());

        // hash字段为空
        JSONUtil.putJsonString(jsonObject, "hash", "");

        // The token is taken from App's field here, not from the "token" preference used by the
        // other variants.
        JSONUtil.putJsonString(jsonObject, "token", App.getInstance().token);

        User user = App.getInstance().user;

        if (App.lat != 0) {

            JSONUtil.putJsonString(jsonObject, "lat", "" + App.lat);
            JSONUtil.putJsonString(jsonObject, "lng", "" + App.lng);

        }

        if(data == null) {
            return jsonObject.toString();
        } else {
            JSONObject itemJo = new JSONObject();
            for (String k : data.keySet()) {
                Object obj = data.get(k);
                // Map values are wrapped in a JSONObject so they serialize as nested JSON objects.
                // Any other value is inserted as it is.
                if(obj instanceof Map) {
                    JSONObject jo = new JSONObject((Map)obj);
                    JSONUtil.putJsonObject(itemJo, k, jo);
                } else {
                    JSONUtil.putJsonObject(itemJo, k, data.get(k));
                }
            }

            JSONUtil.putJsonObject(jsonObject, "data", itemJo);

            return jsonObject.toString();
        }
    }
}
