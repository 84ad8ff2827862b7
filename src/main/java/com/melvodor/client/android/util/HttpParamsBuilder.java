/*
 * Collects request parameters into a sorted map and turns them into AjaxParams, and also builds
 * JSON request bodies that wrap caller data with a fixed header. There are two entry points.
 * begin() pre-fills timestamp, imei and location but keeps no Context. The public constructor
 * stores a Context and leaves the map empty; getParams and initHeader pass that Context to
 * RequestParamsUtil.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.app.AppPreference;

import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxParams;

/**
 * 请求公共参数设置
 */
public class HttpParamsBuilder {
    /**
     * TreeMap keeps keys in sorted order, and putting an existing key replaces its value.
     */
    Map<String, String> paramMap = new TreeMap<String, String>();
    Context context;

    /**
     * Adds no default parameters; only the context used by initHeader is set here.
     */
    public HttpParamsBuilder(Context context) {
        this.context = context;
    }

    private HttpParamsBuilder() {
        paramMap.put("timestamp", RequestParamsUtil.getTimeStamp());
        paramMap.put("imei", RequestParamsUtil.getImei());

        User user = App.getInstance().user;
        LogUtil.e("requestData", App.lat + "=user===" + user);
        // Location is added only when lat is nonzero; lng is never checked on its own.
        if (App.lat != 0) {
            paramMap.put("lat", App.lat + "");
            paramMap.put("lng", App.lng + "");
        }

    }

    public static HttpParamsBuilder begin() {
        return new HttpParamsBuilder();
    }


    /**
     * Null values are skipped, and String values are kept only when StringUtil.isNotEmpty accepts
     * them. Any other value is stored as String.valueOf, so add("page", 2) stores "2".
     */
    public HttpParamsBuilder add(String k, Object v) {
        if (v instanceof String) {
            if (StringUtil.isNotEmpty((String) v)) {
                paramMap.put(k, (String) v);
            }
        } else if (v != null) {
            paramMap.put(k, String.valueOf(v));
        }
        return this;
    }


    /**
     * Unlike add, this stores the token even when the preference falls back to the "" default.
     */
    public HttpParamsBuilder addToken() {
        String string = AppPreference.I().getString("token", "");
        paramMap.put("token", string);
        return this;
    }

    public HttpParamsBuilder remove(String key) {
        paramMap.remove(key);
        return this;
    }

    public AjaxParams end() {
        return new AjaxParams(paramMap);
    }


    /**
     * Returns the header fields with no surrounding braces. When no user is set, string
     * concatenation writes the text null as memberId. The token field appears only when a token is
     * stored. The fixed hash field comes last without a trailing comma, which lets getParams close
     * the object right after it.
     */
    private String initHeader() {
        String user_id = null;
        User user = App.getInstance().user;
        if (user != null) {
            user_id = user.getId();
        }
        String sn = App.getInstance().getString(R.string.sn);
        String jsonHeader = "\"timestamp\":\"" + RequestParamsUtil.getTimeStamp()
                + "\", " +
                "\"deviceOsType\":\"02\","
                + "\"deviceOsVersion\":\"" + RequestParamsUtil.getOsVersion() + "\""
                + "," + "\"deviceImei\":\"" + RequestParamsUtil.getImei(context) + "\"" +
                "," + "\"devicePhoneNo\":\"" + RequestParamsUtil.getPhoneNo(context) + "\"" +
                "," + "\"sn\":\"" + sn + "\"" + "," + "\"memberId\":\"" + user_id + "\"" + ",";
        String token = AppPreference.I().getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            jsonHeader += "\"token\":\"" + token + "\",";
        }
        jsonHeader += "\"hash\":\"sdfsdfsdfdsfsdfsdfre\"";
        return jsonHeader;
    }

    /**
     * Example: jsonData {"a":1} first becomes {"data":{"a":1}}. Dropping the last brace gives
     * {"data":{"a":1}, and appending the header gives {"data":{"a":1},<header>}. Null or empty
     * input gives {<header>}.
     */
    public String getParams(String jsonData) {
        String params = "";
        if (jsonData == null || TextUtils.isEmpty(jsonData)) {
            params = "{" + initHeader() + "}";
        } else {
            jsonData = "{" + "\"data\":" + jsonData + "}";
            jsonData = (String) jsonData.subSequence(0, jsonData.length() - 1);
            params = jsonData + "," + initHeader() + "}";
        }
        return params;
    }
}
