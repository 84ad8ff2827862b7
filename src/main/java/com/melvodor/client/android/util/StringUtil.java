package com.melvodor.client.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and small text helpers shared by the screens.
 */
public class StringUtil {

    /**
     * Package name of the AMap (Gaode) navigation app that openAimap hands the route to.
     */
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    /**
     * True for null or "". Blank text such as " " is not empty; callers trim first when they mean
     * it.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Colours str from start (inclusive) to end (exclusive) with the colour resource colorResId.
     */
    public static SpannableStringBuilder setSpan(Context context, String str, int start, int end, int colorResId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * True when str contains a word of the sensitive-word list that the home page downloads into
     * the "sensitiveword" preferences (key "sensitiveword_data", a JSON array of words). A hit
     * shows a toast naming the word, so callers just stop. With no list stored nothing is a hit.
     */
    public static boolean hasSensitiveword(Context context, String str) {
        if (isEmpty(str)) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("sensitiveword", Context.MODE_PRIVATE);
        String data = sp.getString("sensitiveword_data", "");
        if (isEmpty(data)) {
            return false;
        }
        try {
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                String word = ja.optString(i);
                if (isNotEmpty(word) && str.contains(word)) {
                    ToastUtil.show(context, "内容包含敏感词：" + word);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e("StringUtil", "sensitiveword_data: " + e.getMessage());
        }
        return false;
    }

    /**
     * Opens the AMap app with a driving route from startAddress (the user's own address) to the
     * destination at lat/lng named address. Without the app installed a toast says so.
     */
    public static void openAimap(Context context, String address, String lat, String lng, String startAddress) {
        if (!isAppInstalled(context, AMAP_PACKAGE)) {
            ToastUtil.show(context, "请先安装高德地图");
            return;
        }
        StringBuilder sb = new StringBuilder("androidamap://route?sourceApplication=")
                .append(Uri.encode(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()));
        if (isNotEmpty(startAddress)) {
            sb.append("&sname=").append(Uri.encode(startAddress));
        }
        sb.append("&dlat=").append(lat)
                .append("&dlon=").append(lng)
                .append("&dname=").append(Uri.encode(address == null ? "" : address))
                .append("&dev=0&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        intent.setPackage(AMAP_PACKAGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app runs in a Chinese locale.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * Today's date as shown on the daily card, e.g. "2017.05.25".
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
    }

    /**
     * The device model, e.g. "HUAWEI C8816".
     */
    public static String getMobileInfo(Context context) {
        return Build.MODEL;
    }

    /**
     * Sum of the heights of all rows plus the dividers, for a list laid out inside a scroll view.
     */
    public static int getTotalHeightofListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        return totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }

    /**
     * Keeps letters, digits and Chinese characters only, e.g. "Li Lei!" gives "LiLei".
     */
    public static String StringFilter(String str) {
        return Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]").matcher(str).replaceAll("").trim();
    }
}
