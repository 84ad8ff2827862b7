package com.melvodor.client.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that log a JSONException instead of throwing it, so request bodies can be
 * built without try/catch at every put.
 */
public class JSONUtil {

    private static final String TAG = "JSONUtil";

    /**
     * Puts a string value. A null value removes the key, as JSONObject.put does.
     */
    public static void putJsonString(JSONObject jo, String key, String value) {
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, "putJsonString " + key + ": " + e.getMessage());
        }
    }

    /**
     * Puts any value JSONObject accepts: a String, number, Boolean, JSONObject or JSONArray.
     */
    public static void putJsonObject(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, "putJsonObject " + key + ": " + e.getMessage());
        }
    }

    /**
     * Sets the value at index, padding the array with nulls when index is past its end.
     */
    public static void putJsonObject(JSONArray ja, int index, Object value) {
        try {
            ja.put(index, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, "putJsonObject [" + index + "]: " + e.getMessage());
        }
    }

    /**
     * Parses JSON object text. Null, empty or malformed text gives an empty JSONObject, so callers
     * can read it with opt* straight away.
     */
    public static JSONObject toJsonObject(String json) {
        if (json != null && json.length() > 0) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                LogUtil.e(TAG, "toJsonObject: " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    /**
     * The request body text of a JSON request: the object itself, e.g. "{}" for an empty one.
     */
    public static String paramString(JSONObject jo) {
        return jo.toString();
    }
}
