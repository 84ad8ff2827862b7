/*
 * Stores two objects as Gson JSON strings in AppPreference under the fixed keys "LockQrInfo" and
 * "AppVersion". Each setter converts its object to JSON, or passes null through when given null.
 */
package com.melvodor.client.android.service;

import com.google.gson.Gson;
import com.melvodor.client.android.entity.LockQrInfo;
import com.melvodor.client.android.networking.data.AppVersionResponse;
import com.melvodor.client.android.ui.app.AppPreference;

public class PersistentService {
    public static LockQrInfo.DataBean getLockQrInfo() {
        String value = AppPreference.I().getString("LockQrInfo", "");
        // The empty default makes a never-written key read as null; fromJson builds a new object
        // on each call, so edits to it persist only once passed back to the setter.
        return value.isEmpty() ? null : new Gson().fromJson(value, LockQrInfo.DataBean.class);
    }

    public static void setLockQrInfo(LockQrInfo.DataBean lockQrInfo) {
        String value = lockQrInfo == null ? null : new Gson().toJson(lockQrInfo);
        AppPreference.I().putString("LockQrInfo", value);
    }

    public static AppVersionResponse.DataBean.AndroidBean getAppVersion() {
        String value = AppPreference.I().getString("AppVersion", "");
        return value.isEmpty() ? null : new Gson().fromJson(value, AppVersionResponse.DataBean.AndroidBean.class);
    }

    public static void setAppVersion(AppVersionResponse.DataBean.AndroidBean appVersion) {
        String value = appVersion == null ? null : new Gson().toJson(appVersion);
        AppPreference.I().putString("AppVersion", value);
    }
}
