package com.melvodor.client.android.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedAdapter;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Contacts;
import com.melvodor.client.android.ui.app.CommonUrlAct;
import com.melvodor.client.android.ui.app.LockQrActivity;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.AgentListAct;
import com.melvodor.client.android.ui.map.MapSearchApartmentActivity;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v2.CouponListAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View, text, date and device helpers used across the screens.
 */
public class ViewHelper {

    private static final String TAG = "ViewHelper";

    /**
     * Patterns tried, in order, when a server time string is parsed for display.
     */
    private static final String[] TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    // ---------------------------------------------------------------- prices and scores

    /**
     * A price with two decimals, e.g. 12.5 gives "12.50" and 0 gives "0.00".
     */
    public static String getShowPrice(double price) {
        return PriceFormatter.text(price);
    }

    /**
     * A price string reformatted with two decimals, e.g. "12.5" gives "12.50". Empty or
     * non-numeric text gives "", so callers can tell that no amount was entered.
     */
    public static String getShowPrice(String price) {
        if (StringUtil.isEmpty(price)) {
            return "";
        }
        try {
            return PriceFormatter.text(Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * An amount rounded half-up to two decimals for sending or further sums, e.g. 19.995 gives
     * "20.00" and 3.333 gives "3.33".
     */
    public static String getShowPrice2(double price) {
        return new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * An average score as shown beside its name, e.g. "4.5" gives "4.5分".
     */
    public static String getShowScore(String score) {
        return (StringUtil.isEmpty(score) ? "0" : score) + "分";
    }

    /**
     * The label of a 1 to 5 star rating; other values give "".
     */
    public static String getComment(int score) {
        switch (score) {
            case 1:
                return "非常不满意";
            case 2:
                return "不满意";
            case 3:
                return "一般";
            case 4:
                return "满意";
            case 5:
                return "非常满意";
            default:
                return "";
        }
    }

    /**
     * Limits a money field to two decimals: "1.234" is cut to "1.23", a leading "." becomes
     * "0." and a leading "0" may only be followed by ".".
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.contains(".") && text.length() - 1 - text.indexOf(".") > 2) {
                    text = text.substring(0, text.indexOf(".") + 3);
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
                if (text.startsWith(".")) {
                    text = "0" + text;
                    editText.setText(text);
                    editText.setSelection(2);
                }
                if (text.startsWith("0") && text.length() > 1 && !text.substring(1, 2).equals(".")) {
                    editText.setText(text.substring(0, 1));
                    editText.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // ---------------------------------------------------------------- pull to refresh

    /**
     * Wires a pull-to-refresh layout to its listener, with the app's spinner colour.
     */
    public static void setRefreshData(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setColorSchemeResources(R.color.main_btn_nor);
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Shows or stops the spinner. Posted, so it also takes effect before the layout is measured.
     */
    public static void setRefreshing(final SwipeRefreshLayout refreshLayout, final boolean refreshing) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    // ---------------------------------------------------------------- text fields and keyboard

    /**
     * The text of a field with surrounding blanks removed.
     */
    public static String getTextViewContent(TextView tv) {
        return tv.getText().toString().trim();
    }

    /**
     * The text of a field exactly as typed, for passwords where blanks count.
     */
    public static String getTextViewContent2(TextView tv) {
        return tv.getText().toString();
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and opens the keyboard on it. Delayed a little, so it also works while
     * the window that holds the field is still being shown.
     */
    public static void showSoftView(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    // ---------------------------------------------------------------- checks

    /**
     * An 11-digit mainland mobile number starting with 1, e.g. "13912345678".
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /**
     * Letters and digits only; the length is checked by the callers.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.matches("^[A-Za-z0-9]+$");
    }

    /**
     * A 15-digit or 18-character identity card number, the last of 18 may be X.
     */
    public static boolean isIdentityNO(String code) {
        return code != null && code.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }

    /**
     * True when str is made of digits only, e.g. "5" but not "." or "a".
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("^[0-9]+$");
    }

    /**
     * True for a web address starting with http:// or https://.
     */
    public static boolean isLink(String str) {
        if (str == null) {
            return false;
        }
        String lower = str.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    // ---------------------------------------------------------------- dates

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * True when the day date2 comes after the day date1 (both "yyyy-MM-dd"), e.g. today and
     * tomorrow. The same day, an earlier day or unreadable text gives false.
     */
    public static boolean compareDate(String date1, String date2) {
        Date d1 = parse(date1);
        Date d2 = parse(date2);
        if (d1 == null || d2 == null) {
            return false;
        }
        return dayOf(d1).before(dayOf(d2));
    }

    /**
     * True when time1 has reached time2 ("yyyy-MM-dd HH:mm:ss"), i.e. time1 is at or after
     * time2. Unreadable text gives false.
     */
    public static boolean compareDate2(String time1, String time2) {
        Date d1 = parse(time1);
        Date d2 = parse(time2);
        if (d1 == null || d2 == null) {
            return false;
        }
        return d1.getTime() >= d2.getTime();
    }

    /**
     * Milliseconds from now until time ("yyyy-MM-dd HH:mm:ss"); negative once it has passed, 0
     * for unreadable text.
     */
    public static long getMillisecond(String time) {
        Date d = parse(time);
        return d == null ? 0 : d.getTime() - System.currentTimeMillis();
    }

    /**
     * The weekday of a "yyyy-MM-dd" date, e.g. "星期一"; "" for unreadable text.
     */
    public static String getWeekOfDate(Context context, String date) {
        Date d = parse(date);
        if (d == null) {
            return "";
        }
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The earliest bookable start from now for a station's weekend rule: 0 books Monday to
     * Friday, 1 also Saturday, 2 every day. Weekdays open 19:00 to 22:29, weekend days 09:00 to
     * 18:59. A time before the window opens is raised to the opening; a time after it closes, or
     * a day that can't be booked, moves to the next bookable day's opening.
     */
    public static Calendar getStartTime(int selectType) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
            boolean bookable = !weekend || (day == Calendar.SATURDAY ? selectType >= 1 : selectType >= 2);
            if (bookable) {
                int openHour = weekend ? 9 : 19;
                int closeHour = weekend ? 18 : 22;
                int closeMinute = weekend ? 59 : 29;
                int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                if (minutes < openHour * 60) {
                    calendar.set(Calendar.HOUR_OF_DAY, openHour);
                    calendar.set(Calendar.MINUTE, 0);
                    return calendar;
                }
                if (minutes <= closeHour * 60 + closeMinute) {
                    return calendar;
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        return calendar;
    }

    /**
     * "yyyy-MM-dd", e.g. "2017-05-25 14:30:00" gives "2017-05-25".
     */
    public static String getDisplayDate(String time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * "yyyy.MM.dd", e.g. "2017-05-25 14:30:00" gives "2017.05.25".
     */
    public static String getDisplayDate2(String time) {
        return format(time, "yyyy.MM.dd");
    }

    /**
     * "yyyy-MM-dd HH:mm", e.g. "2017-05-25 14:30:00" gives "2017-05-25 14:30".
     */
    public static String getDisplayTime(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * "HH:mm", e.g. "2017-05-25 14:30:00" gives "14:30".
     */
    public static String getDisplayTime2(String time) {
        return format(time, "HH:mm");
    }

    /**
     * "MM月dd日 HH:mm", e.g. "2017-05-25 14:30:00" gives "05月25日 14:30".
     */
    public static String getDisplayTime3(String time) {
        return format(time, "MM月dd日 HH:mm");
    }

    /**
     * "yyyy年MM月dd日 HH:mm", e.g. "2017-05-25 14:30:00" gives "2017年05月25日 14:30".
     */
    public static String getDisplayTime4(String time) {
        return format(time, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * "HH:mm", e.g. "2017-05-25 14:30:00" gives "14:30".
     */
    public static String getDisplayTime5(String time) {
        return format(time, "HH:mm");
    }

    /**
     * "yyyy-MM-dd HH:mm", e.g. "2017-05-25 14:30:00" gives "2017-05-25 14:30".
     */
    public static String getDisplayTime6(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Date and time split by one space, "MM-dd HH:mm", e.g. "2017-05-25 14:30:00" gives
     * "05-25 14:30".
     */
    public static String getDisplayTime8(String time) {
        return format(time, "MM-dd HH:mm");
    }

    /**
     * "MM月dd日 HH:mm", e.g. "2017-05-25 14:30:00" gives "05月25日 14:30".
     */
    public static String getDisplayTime9(String time) {
        return format(time, "MM月dd日 HH:mm");
    }

    /**
     * "yyyy年MM月dd日", e.g. "2017-05-25" gives "2017年05月25日".
     */
    public static String getDisplayTime10(String date) {
        return format(date, "yyyy年MM月dd日");
    }

    /**
     * The zodiac sign of a birthday, e.g. month 3, day 7 gives "双鱼座".
     */
    public static String getConstellation(int month, int day) {
        int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        if (month < 1 || month > 12) {
            return "";
        }
        return day < firstDays[month - 1] ? signs[month - 1] : signs[month];
    }

    private static Date parse(String time) {
        if (StringUtil.isEmpty(time)) {
            return null;
        }
        for (String pattern : TIME_PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                sdf.setLenient(false);
                return sdf.parse(time.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static Date dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * time reformatted with pattern; "" for unreadable text.
     */
    private static String format(String time, String pattern) {
        Date d = parse(time);
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }

    // ---------------------------------------------------------------- feed content markup

    /**
     * Feed text with its markup removed: an @ mention
     * "&lt;ovu100&gt;&lt;text&gt;@Li&lt;/text&gt;&lt;mid&gt;7&lt;/mid&gt;&lt;/ovu100&gt;" leaves
     * "@Li" and a link block leaves the address. Null gives "".
     */
    public static String getNoTagString(String content) {
        if (content == null) {
            return "";
        }
        return content.replaceAll("<mid>.*?</mid>", "").replaceAll("</?(ovu100|ovu110|text)>", "");
    }

    /**
     * The markup of an @ mention of member id named name, as the feed screens parse it.
     */
    public static String getAtRealContent(String name, String id) {
        return "<ovu100><text>@" + name + "</text><mid>" + id + "</mid></ovu100>";
    }

    /**
     * Wraps each web address in content in a link block, "&lt;ovu110&gt;&lt;text&gt;address
     * &lt;/text&gt;&lt;/ovu110&gt;", so the feed shows it as a link.
     */
    public static String getURLRealContent(String content) {
        if (content == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(FeedAdapter.URL_PATTERN).matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    "<ovu110><text>" + matcher.group() + "</text></ovu110>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Shows feed text in tv: @ mentions become blue links to the member's page, link blocks blue
     * links opened in CommonUrlAct, and smiley codes become images.
     */
    public static void setContent(final Context context, TextView tv, String content) {
        if (content == null) {
            content = "";
        }
        Pattern blockPattern = Pattern.compile("<(ovu100|ovu110)>(.*?)</\\1>");
        Pattern textPattern = Pattern.compile("<text>(.*?)</text>");
        Pattern idPattern = Pattern.compile("<mid>(.*?)</mid>");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Matcher matcher = blockPattern.matcher(content);
        int end = 0;
        while (matcher.find()) {
            ssb.append(content.substring(end, matcher.start()));
            final boolean isAt = "ovu100".equals(matcher.group(1));
            String text = "";
            String id = "";
            Matcher textMatcher = textPattern.matcher(matcher.group(2));
            while (textMatcher.find()) {
                text = textMatcher.group(1);
            }
            Matcher idMatcher = idPattern.matcher(matcher.group(2));
            while (idMatcher.find()) {
                id = idMatcher.group(1);
            }
            final String target = isAt ? id : text;
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(context, isAt ? MemberCenterActV2.class : CommonUrlAct.class);
                    intent.putExtra(isAt ? "id" : "url", target);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#1577c7"));
                }
            }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            end = matcher.end();
        }
        ssb.append(content.substring(end));
        Spannable span = EaseSmileUtils.getSmiledText(context, ssb);
        tv.setText(span, TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * A nickname shown in reviews with its middle hidden, e.g. "张小明" gives "张***明" and "Li"
     * gives "L***i". One character keeps it and adds "***"; no name gives "匿名".
     */
    public static String getShowName(String name) {
        if (StringUtil.isEmpty(name)) {
            return "匿名";
        }
        if (name.length() == 1) {
            return name + "***";
        }
        return name.substring(0, 1) + "***" + name.substring(name.length() - 1);
    }

    /**
     * The type under which a shortcut's feature appears in the enable-status list: its category
     * id.
     */
    public static String getRealType(String categoryId) {
        return categoryId;
    }

    // ---------------------------------------------------------------- jumps

    /**
     * Opens the screen a jump type names, for a link opened from outside (launch Uri) or a
     * scanned QR code. id is the object to show; link is the scanned text the jump came from.
     * Unknown or missing types do nothing.
     */
    public static void toJump(Context context, String type, String id, String link) {
        if (StringUtil.isEmpty(type)) {
            return;
        }
        Intent in = new Intent();
        in.putExtra("id", id);
        if (!(context instanceof Activity)) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (TextUtils.equals("0", type)) {          // 创业首页
            in.setClass(context, EntrepreneurshipMainAct.class);
        } else if (TextUtils.equals("1", type)) {   // 活动详情
            in.setClass(context, EventDetailAct.class);
        } else if (TextUtils.equals("2", type)) {   // CMS详情
            in.putExtra("url", "view_V101?contentId=" + id);
            in.setClass(context, CMSDetailAct.class);
        } else if (TextUtils.equals("3", type)) {   // 空间详情
            in.setClass(context, SpaceDetailV3Act.class);
        } else if (TextUtils.equals("4", type)) {   // 公寓
            in.setClass(context, ApartmentAct.class);
        } else if (TextUtils.equals("5", type)) {   // M码详情
            in.setClass(context, MarkersDetailV4Act.class);
        } else if (TextUtils.equals("6", type)) {   // 资源详情
            in.setClass(context, ResourceDetailV4Act.class);
        } else if (TextUtils.equals("8", type)) {   // 登录
            in.setClass(context, LoginAct.class);
        } else if (TextUtils.equals("9", type)) {   // 扫一扫
            in.setClass(context, LoginAction.isLogin(context) ? QrCaptureActivity.class : LoginAct.class);
        } else if (TextUtils.equals("10", type)) {  // 门锁二维码
            in.setClass(context, LoginAction.isLogin(context) ? LockQrActivity.class : LoginAct.class);
        } else if (TextUtils.equals("20", type)) {  // 公寓地图搜索
            in.setClass(context, MapSearchApartmentActivity.class);
        } else if (TextUtils.equals("130", type)) { // 中介账号列表
            in.setClass(context, AgentListAct.class);
        } else if (TextUtils.equals("131", type)) { // 群详情
            in.setClass(context, LoginAction.isLogin(context) ? GroupDetailAct.class : LoginAct.class);
        } else if (TextUtils.equals("140", type)) { // 资源详情: "resourceId,productId"
            String[] split = id == null ? new String[0] : id.split(",");
            if (split.length != 2) {
                return;
            }
            in.putExtra("id", split[0]);
            in.putExtra("product_id", split[1]);
            in.setClass(context, ResourceDetailV4Act.class);
        } else if (TextUtils.equals("141", type)) { // 优惠券列表
            in.setClass(context, CouponListAct.class);
        } else if (TextUtils.equals("210", type)) { // 认证回调: id is the page path to show
            in.putExtra("url", Config.HOME_URL_PRE + id);
            in.setClass(context, WebViewAct.class);
        } else {
            LogUtil.i(TAG, "toJump: unknown type " + type + " from " + link);
            return;
        }
        context.startActivity(in);
    }

    // ---------------------------------------------------------------- device and apps

    /**
     * Opens the dialer with phone filled in; the user places the call.
     */
    public static void toDialView(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the SMS app addressed to phone with text filled in.
     */
    public static void sendSMS(Context context, String phone, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.qqlite");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * True when an app can open alipays:// links.
     */
    public static boolean checkAliPayInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the camera can be opened now; false when it is missing, busy or its permission
     * is refused.
     */
    public static boolean isCameraUseable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    // ---------------------------------------------------------------- contacts

    /**
     * The device contacts as a JSON array of {"name", "phone"}, one entry per number.
     */
    public static String getContacts(Context context) {
        JSONArray ja = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                JSONObject jo = new JSONObject();
                jo.put("name", cursor.getString(0));
                jo.put("phone", cursor.getString(1));
                ja.put(jo);
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, "contacts: " + e.getMessage());
        } catch (JSONException e) {
            LogUtil.e(TAG, "contacts: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ja.toString();
    }

    /**
     * Logs every device contact with its numbers.
     */
    public static void printContacts(Context context) {
        LogUtil.i(TAG, "contacts: " + getContacts(context));
    }

    /**
     * The phone numbers of the contact picked with ACTION_PICK, whose result Uri is contactData.
     */
    public static Contacts getContactPhone(Activity activity, Uri contactData) {
        Contacts contacts = new Contacts();
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(contactData, null, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            if (cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                List<String> tels = new ArrayList<String>();
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        tels.add(phones.getString(0));
                    }
                    phones.close();
                }
                contacts.setTel(tels.toArray(new String[tels.size()]));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    // ---------------------------------------------------------------- files

    /**
     * The folder for the app's temporary images, with a trailing "/", e.g.
     * ".../cache/images/". Created when missing.
     */
    public static String getFileSavePath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * A file Uri for a new timestamped jpg under pathPrefix, e.g. for a camera shot or a crop.
     */
    public static Uri getImageTempUri(Context context, String pathPrefix) {
        return Uri.fromFile(new File(pathPrefix + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Deletes everything inside the folder at path; the folder itself stays.
     */
    public static void deleteFile(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFile(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    /**
     * Deletes the temporary images under pathPrefix (see getFileSavePath).
     */
    public static void deleteTempFiles(String pathPrefix) {
        if (StringUtil.isNotEmpty(pathPrefix)) {
            deleteFile(pathPrefix);
        }
    }

    /**
     * Lets other apps, such as the package installer, read the file at path.
     */
    public static void chmodPermission(String path) {
        File file = new File(path);
        file.setReadable(true, false);
        file.setWritable(true, true);
        file.setExecutable(false, false);
    }

    /**
     * The text of an asset file read as UTF-8; "" when it can't be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e(TAG, "asset " + fileName + ": " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    // ---------------------------------------------------------------- views

    /**
     * The row view of adapter position index when it is on screen, bound again from the adapter
     * so it shows the current data; null when the row is scrolled out of view.
     */
    public static View getListViewItem(ListView listView, int index) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (index < first || index > last) {
            return null;
        }
        View view = listView.getChildAt(index - first);
        if (view != null && listView.getAdapter() != null) {
            listView.getAdapter().getView(index, view, listView);
        }
        return view;
    }

    /**
     * Colours the divider lines of a NumberPicker.
     */
    public static void setNumberPickerDividerColor(NumberPicker picker, int color) {
        setNumberPickerField(picker, "mSelectionDivider", new ColorDrawable(color));
    }

    /**
     * Makes the divider lines of a NumberPicker 1 dp thick.
     */
    public static void setNumberPickerDivider(NumberPicker picker) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                picker.getResources().getDisplayMetrics());
        setNumberPickerField(picker, "mSelectionDividerHeight", height);
    }

    private static void setNumberPickerField(NumberPicker picker, String name, Object value) {
        try {
            Field field = NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(picker, value);
            picker.invalidate();
        } catch (Exception e) {
            LogUtil.w(TAG, "NumberPicker." + name + ": " + e.getMessage());
        }
    }

    /**
     * Shows a drawable resource as the view's background, decoded in RGB_565 to save memory for
     * large images.
     */
    public static void setImgBackground(Context context, ImageView view, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            // nothing to do
        }
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * Shows an air-conditioning order's status: "0" not started, "1" running, "2" ended, "3"
     * cancelled; other values show nothing.
     */
    public static void setStatusButton(Activity activity, String status, TextView view) {
        String text = "";
        if ("0".equals(status)) {
            text = "未开始";
        } else if ("1".equals(status)) {
            text = "进行中";
        } else if ("2".equals(status)) {
            text = "已结束";
        } else if ("3".equals(status)) {
            text = "已取消";
        }
        view.setText(text);
    }

    /**
     * The light sans-serif face used for long descriptions.
     */
    public static Typeface getCustomTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * Starts a repeating shake: the view shrinks to scaleSmall, grows to scaleLarge and rocks by
     * shakeDegrees each way over duration ms. Cancel the returned animator to stop it.
     */
    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge,
                                                          float shakeDegrees, long duration) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(0.25f, scaleSmall),
                Keyframe.ofFloat(0.5f, scaleLarge),
                Keyframe.ofFloat(0.75f, scaleLarge),
                Keyframe.ofFloat(1.0f, 1.0f));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(0.25f, scaleSmall),
                Keyframe.ofFloat(0.5f, scaleLarge),
                Keyframe.ofFloat(0.75f, scaleLarge),
                Keyframe.ofFloat(1.0f, 1.0f));
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -shakeDegrees),
                Keyframe.ofFloat(0.2f, shakeDegrees),
                Keyframe.ofFloat(0.3f, -shakeDegrees),
                Keyframe.ofFloat(0.4f, shakeDegrees),
                Keyframe.ofFloat(0.5f, -shakeDegrees),
                Keyframe.ofFloat(0.6f, shakeDegrees),
                Keyframe.ofFloat(0.7f, -shakeDegrees),
                Keyframe.ofFloat(0.8f, shakeDegrees),
                Keyframe.ofFloat(0.9f, -shakeDegrees),
                Keyframe.ofFloat(1.0f, 0f));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotate);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        return animator;
    }
}
