/*
 * Shows a full-screen, top-anchored dialog that lists locks through LockHelper.LockAdapter and
 * lets the caller switch it between loading, list and empty states with scanDevice,
 * hasDeviceFound, noDeviceFound and noData. The views are looked up in onCreate, which Dialog runs
 * when it is first shown, so every other method that touches a view depends on that having
 * happened. Those four state methods also do nothing unless the dialog is showing. An ad stored as
 * JSON in the "ad_open" preferences is loaded into the top image, and tapping it calls openAd,
 * which picks a screen from the ad's skip type and business type. control and setBitmap swap that
 * image for a control panel based on a stored or passed flag, and parseData fills the panel's
 * text.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.FlexibleRoundedBitmapDisplayer;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.ResourceUtils;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LockHelper;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class LockListDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity: onCreate casts it for ResourceUtils and, when the screen size is
     * unknown, for AppUtil.getScreenSize.
     */
    private Context mContext;

    /**
     * Handed to the LockAdapter in onCreate together with mListener, which also receives the retry
     * tap in onClick.
     */
    private List<LockHelper.Lock> mList;
    private LockHelper.PrepareUnlockListener mListener;

    private ImageView img;
    private ViewGroup control;
    private ImageView info;
    private TextView eveyday;
    private TextView time;
    private TextView content;
    private TextView company;
    private ProgressBar pb_lock_loading;
    private ViewGroup empty_layout;
    private ImageView btn_close;
    private ImageView tv_retry;
    private ListView lv_lock_list;
    private ImageView ad_img;
    private ViewGroup dialog_layout;
    private TextView tv_no_doors;

    private LockHelper.LockAdapter mAdapter;
    private ResourceUtils resourceUtils;
    private SharedPreferences door_Preferences;
    private SharedPreferences mPreferences1;

    public LockListDialog(Context context, List<LockHelper.Lock> list, LockHelper.PrepareUnlockListener listener) {
        super(context);

        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
    }

    /**
     * Screen width minus open_bg_width on each side. It is set in onCreate and reused in onClick
     * to size the info toast.
     */
    int dialogWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lock_list3);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // The screen size is cached in app data. A 0 in either value means it has not been
        // measured yet, so getScreenSize is called and both values are read again.
        int screenH = App.getInstance().appData.getHeight();
        int screenW = App.getInstance().appData.getWidth();

        if (screenH == 0 || screenW == 0) {
            AppUtil.getScreenSize((Activity) mContext);
            screenH = App.getInstance().appData.getHeight();
            screenW = App.getInstance().appData.getWidth();
        }
        // Example: a 1080 px screen with open_bg_width of 40 px gives dialogWidth 1000. adHeight
        // keeps a 150:71 ratio to that width, so 1000 * 71 / 150 = 473 after integer division.
        dialogWidth = screenW - mContext.getResources().getDimensionPixelSize(R.dimen.open_bg_width) * 2;
        int adHeight = (dialogWidth * 71) / 150;
        // The window covers the whole screen; the visible card is narrowed separately through
        // dialog_layout below.
        window.setLayout(screenW, screenH);
        window.setBackgroundDrawableResource(R.color.white);

        setCanceledOnTouchOutside(true);

        img = (ImageView) findViewById(R.id.ad);
        control = (ViewGroup) findViewById(R.id.control);
        empty_layout = (ViewGroup) findViewById(R.id.empty_layout);
        tv_retry = (ImageView) findViewById(R.id.tv_retry);
        lv_lock_list = (ListView) findViewById(R.id.lv_lock_list);
        dialog_layout = (ViewGroup) findViewById(R.id.dialog_layout);

        // Built here because the adapter needs the list and listener captured in the constructor;
        // notifyDataSetChanged is a no-op until this runs.
        mAdapter = new LockHelper.LockAdapter(mContext, R.layout.lock_list_item, mList, mListener);
        lv_lock_list.setAdapter(mAdapter);

        pb_lock_loading = (ProgressBar) findViewById(R.id.pb_lock_loading);
        tv_no_doors = (TextView) findViewById(R.id.tv_no_doors);
        ad_img = (ImageView) findViewById(R.id.ad_img);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        info = (ImageView) findViewById(R.id.info);
        eveyday = (TextView) findViewById(R.id.eveyday);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);
        company = (TextView) findViewById(R.id.company);

        btn_close.setOnClickListener(this);
        tv_retry.setOnClickListener(this);
        info.setOnClickListener(this);
        
        // The cast requires dialog_layout's parent to be a LinearLayout. The card takes
        // dialogWidth and gets 15 dp of bottom padding.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) dialog_layout.getLayoutParams();
        ll.width = dialogWidth;
        dialog_layout.setLayoutParams(ll);
        dialog_layout.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 15));
        // scan_door_data is read later by control; ad_open supplies the bomb_data ad read below.
        door_Preferences = mContext.getSharedPreferences("scan_door_data", Context.MODE_PRIVATE);
        mPreferences1 = mContext.getSharedPreferences("ad_open", Context.MODE_PRIVATE);
        resourceUtils = new ResourceUtils((Activity) mContext);
        
        time.setText(StringUtil.getTime());

        // bomb_data is a JSON object whose "data" member is itself a JSON string, which Gson turns
        // into an AdEvent. With no stored value or no content image, the ad view gets no image and
        // no click handler here.
        String bomb_data = mPreferences1.getString("bomb_data", "");
        if (StringUtil.isNotEmpty(bomb_data)) {
            try {
                JSONObject json = new JSONObject(bomb_data);
                final AdEvent screen = new Gson().fromJson(json.optString("data"), AdEvent.class);
                if (screen != null && StringUtil.isNotEmpty(screen.getAd_content_img())) {
                    // The same radius rounds only the top corners of the Glide image, and a failed
                    // or pending load shows img_default02.
                    int cornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.home_sides_gap_v3);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .displayer(new FlexibleRoundedBitmapDisplayer(cornerRadius, 3))
                            .cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default02)
                            .showImageOnFail(R.drawable.img_default02).showImageOnLoading(R.drawable.img_default02).cacheOnDisk(true)
                            .build();
                    if (mContext != null) {
                        Glide.with(mContext)
                                .load(Config.IMG_URL_PRE + screen.getAd_content_img())
                                .error(R.drawable.img_default02).placeholder(R.drawable.img_default02)
                                .crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .bitmapTransform(new RoundedCornersTransformation(mContext, cornerRadius, 0, RoundedCornersTransformation.CornerType.TOP))
                                .into(img);
                    }
                    // The parsed AdEvent is captured as final so each later tap routes it through
                    // openAd.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAd(screen);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取本地数据中心i否扫码关闭
     */
    public void control() {
        // Reads the JSON saved under scan_door_value. Only is_control_scan_open_door equal to "1"
        // shows the control panel instead of the ad image. A missing value, any other key value or
        // malformed JSON all fall back to showing the ad image.
        String scanValue = door_Preferences.getString("scan_door_value", "");
        if (StringUtil.isNotEmpty(scanValue)) {
            try {
                JSONObject js = new JSONObject(scanValue);
                if (js != null) {
                    String key = js.optString("is_control_scan_open_door");
                    LogUtil.e("LockListDialog", "key=======" + key);
                    if (StringUtil.isNotEmpty(key) && TextUtils.equals(key, "1")) {
                        LogUtil.e("LockListDialog", "isNotEmpty=======" + key);
                        img.setVisibility(View.GONE);
                        control.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        control.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                img.setVisibility(View.VISIBLE);
                control.setVisibility(View.GONE);
            }
        } else {
            img.setVisibility(View.VISIBLE);
            control.setVisibility(View.GONE);
        }
    }

    private void openAd(AdEvent item) {
        // isFastClick filters rapid repeat taps. The id and title extras are set before branching,
        // and the link branch overwrites title with the ad title.
        if (!AppUtil.isFastClick() && item != null) {
            Intent in = new Intent();
            in.putExtra("id", item.getBusiness_id());
            in.putExtra("title", item.getBusiness_title());

            // Skip type "1" opens WebViewAct on the ad URL. Any skip type other than "0" or "1"
            // starts nothing.
            if (TextUtils.equals(item.getAd_skip_type(), "1")) {// 链接图文
                in.putExtra("url", item.getAd_skip_url());
                in.putExtra("title", item.getAd_title());
                in.setClass(mContext, WebViewAct.class);
                mContext.startActivity(in);
            } else if (TextUtils.equals(item.getAd_skip_type(), "0")) {// 跳转到内容页

                // getBusiness_type is compared with equals on the value itself, so it must be
                // non-null whenever the skip type is "0".
                if (item.getBusiness_type().equals("0")) {// 创业固
                    in.setClass(mContext, EntrepreneurshipMainAct.class);
                } else if (item.getBusiness_type().equals("1")) {// 活动
                    in.setClass(mContext, EventDetailAct.class);
                } else if (item.getBusiness_type().equals("2")) {// 新闻
                    // The news URL is built from the business id, e.g. id 42 gives
                    // "view_V101?contentId=42".
                    in.putExtra("url", "view_V101?contentId=" + item.getBusiness_id());
                    in.setClass(mContext, CMSDetailAct.class);
                } else if (item.getBusiness_type().equals("3")) {// 空间
                    in.setClass(mContext, SpaceDetailV3Act.class);
                } else if (item.getBusiness_type().equals("4")) {// 公寓
                    in.setClass(mContext, ApartmentAct.class);
                } else if (item.getBusiness_type().equals("5")) {// 北斗星
                    in.setClass(mContext, MarkersDetailV4Act.class);
                } else if (item.getBusiness_type().equals("6")) {// 北斗星动态
                    in.setClass(mContext, ResourceDetailV4Act.class);
                } else if (item.getBusiness_type().equals("7")) {// 资源满减
                    // Type "7" sets no target class and leaves navigation to ResourceUtils, so the
                    // component check below skips startActivity. An unknown business type is
                    // skipped the same way.
                    resourceUtils.toResource();
                }
                // only start when a target screen was chosen above
                if (in.getComponent() != null) {
                    mContext.startActivity(in);
                }

            } else if (TextUtils.equals(item.getAd_skip_type(), "2")) {// 关闭弹框

            }
        }
    }

    /**
     * Refreshes the rows after the caller has changed the lock data. It is safe to call before
     * onCreate because of the adapter null check.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only flag "1" shows the control panel and the QR bitmap. cut_off_time is read as yyyy-MM-dd
     * HH:mm:ss. Once that time has passed, the default "ma" drawable replaces the bitmap. A null
     * bitmap also shows the default drawable. Otherwise, if the time is null or cannot be parsed,
     * ad_img keeps its previous image.
     */
    public void setBitmap(Bitmap bitmap, String cut_off_time, String flag) {
        if (TextUtils.equals(flag, "1")) {
            img.setVisibility(View.GONE);
            control.setVisibility(View.VISIBLE);
            if (ad_img != null) {
                if (bitmap == null) {
                    ad_img.setImageResource(R.drawable.ma);
                } else {
                    // A new formatter is made on each call and parses in the device's default time
                    // zone. A cut_off_time later than now therefore shows the bitmap.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    try {
                        Date date = sdf.parse(cut_off_time);
                        if (curDate.after(date)) {// 确保二维码可用，切支付场景可用
                            ad_img.setImageResource(R.drawable.ma);
                        } else if (TextUtils.equals(flag, "1")) {
                            ad_img.setImageBitmap(bitmap);
                        } else {
                            ad_img.setImageResource(R.drawable.ma);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            img.setVisibility(View.VISIBLE);
            control.setVisibility(View.GONE);
        }

    }

    /**
     * Loading state: only the progress bar is visible.
     */
    public void scanDevice() {
        if (this.isShowing()) {
            lv_lock_list.setVisibility(View.GONE);
            pb_lock_loading.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list, the progress bar and the empty layout, so none of the three states stays
     * visible.
     */
    public void noData() {
        if (this.isShowing()) {
            lv_lock_list.setVisibility(View.GONE);
            pb_lock_loading.setVisibility(View.GONE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The empty layout shows the no-nearby-doors string.
     */
    public void noDeviceFound() {
        if (this.isShowing()) {
            lv_lock_list.setVisibility(View.GONE);
            pb_lock_loading.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
            tv_no_doors.setText(getContext().getString(R.string.makerstar_main_open_door_no_nearby));
        }
    }

    /**
     * Found state: only the list is visible.
     */
    public void hasDeviceFound() {
        if (this.isShowing()) {
            lv_lock_list.setVisibility(View.VISIBLE);
            pb_lock_loading.setVisibility(View.GONE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info:
                // The toast width is the card width minus 70 dp, so it stays narrower than the
                // card.
                ToastUtil.showLong(mContext, "目前仅部分站点支持扫码开门", dialogWidth - DensityUtil.dip2px(mContext, 70));
                break;
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.tv_retry:
                // Retry is delegated to the listener; the dialog itself does not restart a scan or
                // change state.
                if (mListener != null) {
                    mListener.retry();
                }
                break;

            default:
                break;
        }
    }

    public void parseData(JSONObject resp) {
        // Expects the payload under "data"; without it no view changes. Missing keys show
        // optString's empty string. Type "0" hides company; any other type shows company_name
        // after a dash prefix.
        JSONObject js = resp.optJSONObject("data");
        if (js != null) {
            eveyday.setText(js.optString("type_name"));
            content.setText(js.optString("content"));
            if (TextUtils.equals(js.optString("type"), "0")) {
                company.setVisibility(View.GONE);
            } else {
                company.setVisibility(View.VISIBLE);
                company.setText("——" + js.optString("company_name"));
            }

        }
    }
}
