/*
 * Shows the details of one space type. It posts the id from the launching intent to the
 * space-detail endpoint, and from that single successful response it fills in the type name, one
 * row per floor with its remaining-seat count and up to two prices, and a swipeable picture
 * gallery. initData must set mInflater before getDatas runs, because both render methods inflate
 * views with it. The N/M page label depends on imageCount, which showImages writes and the
 * page-change listener from initEvent reads.
 */
package com.melvodor.client.android.ui.space;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpaceTypeAct extends BaseAct {

    @ViewInject(id = R.id.tv_space_type_name)
    private TextView tv_space_type_name;

    @ViewInject(id = R.id.ll_type_root)
    private ViewGroup ll_type_root;

    @ViewInject(id = R.id.fl_type_root)
    private ViewGroup fl_type_root;

    @ViewInject(id = R.id.vp_space_type)
    private ViewPager vp_space_type;

    @ViewInject(id = R.id.tv_image_count)
    private TextView tv_image_count;

    private LayoutInflater mInflater;

    /**
     * Number of gallery pages; it stays 0 until showImages finds at least one picture, and it is
     * the denominator of the N/M label.
     */
    private int imageCount;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared options for every gallery image: results are cached in memory and on disk, and the
     * transparent drawable is shown while loading, on failure and for an empty URI, so a missing
     * picture leaves a blank page.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.transparent)
            .showImageOnFail(R.drawable.transparent)
            .showImageOnLoading(R.drawable.transparent).build();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_space_type);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getIntent().getStringExtra("name"));

        // Must come before getDatas, whose callback inflates floor rows and gallery pages through
        // this inflater.
        mInflater = LayoutInflater.from(this);

        getDatas();
    }

	@Override
	protected void initEvent() {
        vp_space_type
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // arg0 is the zero-based page index, so selecting the third of four
                        // pictures (index 2) shows 3/4.
                        tv_image_count.setText((arg0 + 1) + "/" + imageCount);
                    }
                });
	}

    /**
     * Wraps the intent's id in the shared parameter format and posts it; only the success callback
     * is overridden, and both render methods read the same response, so rows and pictures appear
     * together or not at all.
     */
    private void getDatas() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", getIntent().getStringExtra("id"));

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(SpaceTypeAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                showTypes(resp);
                showImages(resp);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.SPACE_SPECIFIC_DETAIL, params);
    }

    private void showTypes(JSONObject resp) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            tv_space_type_name.setText(dataJo.optString("typeName"));

            // Each floor entry appends one inflated row to ll_type_root; rows are never cleared
            // here, so each successful response adds its own set.
            final JSONArray ja = dataJo.optJSONArray("floors");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    final JSONObject jo = ja.optJSONObject(i);

                    // Inflated against the parent for its layout parameters but with attachToRoot
                    // false, then added explicitly on the next line.
                    final View view = mInflater.inflate(R.layout.type_price_item, ll_type_root, false);
                    ll_type_root.addView(view);

                    TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
                    TextView tv_type_count = (TextView) view.findViewById(R.id.tv_type_count);

                    TextView tv_type_price_1 = (TextView) view.findViewById(R.id.tv_type_price_1);
                    TextView tv_type_price_2 = (TextView) view.findViewById(R.id.tv_type_price_2);
                    TextView tv_type_price_label_1 = (TextView) view.findViewById(R.id.tv_type_price_label_1);
                    TextView tv_type_price_label_2 = (TextView) view.findViewById(R.id.tv_type_price_label_2);


                    // The displayed name is the three parts joined with no separator, e.g. bname
                    // A, uname 3 and fname 12 give A312.
                    tv_type_name.setText(jo.optString("bname") + jo.optString("uname") + jo.optString("fname"));
                    tv_type_count.setText("剩余" + jo.optString("vacantCount") + "个工位");

                    tv_type_price_1.setText(jo.optString("minPrice"));
                    // optString yields an empty string for a missing key, so a floor without
                    // minPrice hides both the value and its label; minPriceDay below is handled
                    // the same way, independently.
                    if (StringUtil.isEmpty(jo.optString("minPrice"))) {
                        tv_type_price_1.setVisibility(View.GONE);
                        tv_type_price_label_1.setVisibility(View.GONE);
                    }
                    tv_type_price_2.setText(jo.optString("minPriceDay"));
                    if (StringUtil.isEmpty(jo.optString("minPriceDay"))) {
                        tv_type_price_2.setVisibility(View.GONE);
                        tv_type_price_label_2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showImages(JSONObject resp) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            JSONArray ja = dataJo.optJSONArray("housetypePic");
            if (ja != null && ja.length() > 0) {
                // The gallery container is made visible only when at least one picture exists.
                fl_type_root.setVisibility(View.VISIBLE);

                List<View> viewList = new ArrayList<View>();
                for (int i = 0; i < ja.length(); i++) {
                    ImageView imageView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_space_type, false);
                    // Each page URL is the configured image prefix followed by the entry's
                    // img_url.
                    imageLoader.displayImage(
                            Config.IMG_URL_PRE + ja.optJSONObject(i).optString("img_url"), imageView,
                            dio, new ImageListener());
                    viewList.add(imageView);
                }

                vp_space_type.setAdapter(new ViewPagerAdapter(viewList));

                // Set after the adapter is attached so the first label reads 1/N, e.g. 1/5 for
                // five pictures; later labels come from onPageSelected.
                imageCount = viewList.size();
                tv_image_count.setText("1/" + imageCount);
            }
        }
    }
}
