/*
 * Shows one service provider's detail page. initData reads the provider id from the intent, sets
 * up the share button and the product list, and posts a single detail request. The response
 * handler then fills the page: the header, an address row and a phone row, a description that
 * folds to a few lines, service tags in a FlowLayout, a picture strip and the product list. The
 * parsed aboutWe and the share fields come only from that response, and the share button, row
 * clicks, picture clicks and product taps all read them. Until the response arrives, the share
 * button does nothing.
 */
package com.melvodor.client.android.ui.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AboutWe;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.entity.RangeEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.FlowLayout;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 资源配置详情
 */
public class ResourceDetailAct extends BaseAct
        implements View.OnClickListener
{

    @ViewInject(id = R.id.resource_icon)
    private ImageView resource_icon;
    @ViewInject(id = R.id.resource_name)
    private TextView resource_name;
    @ViewInject(id = R.id.resource_city)
    private TextView resource_city;
    @ViewInject(id = R.id.resource_address)
    private TextView resource_address;
    @ViewInject(id = R.id.wv_des)
    private TextView wv_des;
    @ViewInject(id = R.id.resource_tel)
    private TextView resource_tel;
    @ViewInject(id = R.id.resource_distance)
    private TextView resource_distance;
    @ViewInject(id = R.id.service_layout)
    private ViewGroup service_layout;
    @ViewInject(id = R.id.product_layout)
    private ViewGroup product_layout;
    @ViewInject(id = R.id.product_list)
    private ListView product_list;
    /**
     * Built once in initData around mList. Later updates change mList in place and notify this
     * adapter.
     */
    private ProductAdapter mAdapter;
    /**
     * The same list object the adapter holds, so the response handler must clear and refill it
     * rather than replace it.
     */
    private List<ProductsAndService> mList;
    /**
     * Both come from intent extras. id is the enterprise id sent in the request and passed on to
     * product detail. isMain only changes what the back button does.
     */
    private String id, isMain;
    /**
     * dio draws rounded corners (radius from resource_bg_range) for the header icon. dio2 has no
     * displayer and is used for the picture strip. Both cache in memory and on disk and show
     * img_default01 while loading, on failure or for an empty URI.
     */
    private DisplayImageOptions dio,dio2;
    /**
     * Number of description lines shown while the text is folded.
     */
    private static final int DESC_LINE_COUNT = 3;

    /**
     * wv_des显示的行数
     */
    private int descViewLineCount;

    @ViewInject(id = R.id.panorama)
    ImageView panorama;
    @ViewInject(id = R.id.project_empty_view)
    private TextView project_empty_view;

    @ViewInject(id = R.id.service_grid)
    private FlowLayout service_grid;
    @ViewInject(id = R.id.resource_scrollview)
    private ScrollView resource_scrollview;

    @ViewInject(id = R.id.btn_up)
    private TextView btn_up;
    @ViewInject(id = R.id.btn_down)
    private TextView btn_down;

    @ViewInject(id = R.id.address_layout)
    private ViewGroup address_layout;

    @ViewInject(id = R.id.img_layout)
    private ViewGroup img_layout;

    @ViewInject(id = R.id.img_root)
    private ViewGroup img_root;

    @ViewInject(id = R.id.tel_layout)
    private ViewGroup tel_layout;
    @ViewInject(id = R.id.address_line)
    View address_line;
    @ViewInject(id = R.id.service_layer)
    View service_layer;
    @ViewInject(id = R.id.tel_line)
    View tel_line;

    /**
     * Null until the detail response is parsed. The phone row, product tap and picture tap
     * handlers read it.
     */
    private AboutWe aboutWe;

    /**
     * JSON handed to ShareUtils. It stays null until the response sets it, and the share click
     * returns early while it is null.
     */
    private String shareData;
    /**
     * share_url and intentImage are relative and get Config prefixes when sharing. title is the
     * provider name from the response.
     */
    String share_url, share_content, title, intentImage;
    private ShareUtils shareUtils;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_resource_detail);
    }

    /**
     * Wires the title bar, reads the extras, builds the adapter and image options, then fires the
     * request. The request is sent only from here, and the response handler appends tag and
     * picture views without clearing them first.
     */
    @Override
    protected void initData()
    {
        initLeftIv();
        initRightOne(R.drawable.ico_share,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before the detail response has filled the share fields.
                if (shareData == null) {
                    return;
                }
                // A fresh ShareUtils is built on each tap, so it always carries the latest
                // response values.
                shareUtils = new ShareUtils(ResourceDetailAct.this,null);
                shareUtils.setShareTitle("[推荐服务商]" + title);
                shareUtils.setShareText(share_content);
                shareUtils.setShareUrl(Config.REQ_URL_REQ + share_url);
                shareUtils.setShareData(shareData);
                shareUtils.setShareImage(Config.IMG_URL_PRE + intentImage);
                shareUtils.showDialog(true);
            }
        });

        id = getIntent().getStringExtra("id");
        isMain = getIntent().getStringExtra("isMain");

        statistics("10", id);// 统计

        mList = new ArrayList<ProductsAndService>();
        mAdapter = new ProductAdapter(this, R.layout.item_service_product, mList);
        product_list.setAdapter(mAdapter);
        int r = getResources().getDimensionPixelSize(R.dimen.resource_bg_range);// 圆角
        // 图片显示选项
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.img_default01).showImageOnFail(R.drawable.img_default01)
                .showImageOnLoading(R.drawable.img_default01).cacheOnDisk(true).build();
        // dio2 is the same as dio but without the rounded displayer.
        dio2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01)
                .showImageOnLoading(R.drawable.img_default01)
                .cacheOnDisk(true)
                .build();
        product_list.setFocusable(false);
        requestData();
    }

    /**
     * Sends enterprise_id plus the current App.lat/App.lng, wrapped by RequestParamsUtil into one
     * "params" field. The POST shows a progress dialog. All page filling happens in
     * onBusinessSuccess.
     */
    private void requestData()
    {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("enterprise_id", id);
        map.put("lat", App.lat + "");
        map.put("lng", App.lng + "");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                // The whole data object is mapped to AboutWe. The share and panorama fields below
                // are read from the same JSON object directly.
                aboutWe = new Gson().fromJson(resp.optString("data"), AboutWe.class);
                share_url=  resp.optJSONObject("data").optString("enterprise_share_url");
                share_content =   resp.optJSONObject("data").optString("enterprise_share_content");
                String url_3D = resp.optJSONObject("data").optString("url3D");
                // The panorama button shows only when url3D is non-empty.
                if (StringUtil.isEmpty(url_3D)) {
                    panorama.setVisibility(View.GONE);
                } else {
                    panorama.setVisibility(View.VISIBLE);
                }

                // The URL is kept on the view's tag, and the panorama case in onClick reads it
                // back.
                panorama.setTag(url_3D);
                title = resp.optJSONObject("data").optString("name");
                intentImage = resp.optJSONObject("data").optString("url");
                // Builds the share payload from the id and the fields just read.
                JSONObject jo = new JSONObject();
                JSONUtil.putJsonString(jo, "type", "2");
                JSONUtil.putJsonString(jo, "id", id);
                JSONUtil.putJsonString(jo, "desc", title);
                JSONUtil.putJsonString(jo, "imgUrl", intentImage);
                shareData = jo.toString();
                if (aboutWe != null)
                {

                    // An empty address hides both the row and its divider line. The text is still
                    // set below, so it is blank when hidden.
                    if(StringUtil.isEmpty(aboutWe.getCompany_address()))
                    {
                        address_layout.setVisibility(View.GONE);
                        address_line.setVisibility(View.GONE);
                    }
                    else
                    {
                        address_layout.setVisibility(View.VISIBLE);
                        address_line.setVisibility(View.VISIBLE);
                    }
                    resource_address.setText(aboutWe.getCompany_address());

                    // The phone row follows the same rule. Its text is the linkmans value that the
                    // dial handler uses.
                    if(StringUtil.isEmpty(aboutWe.getLinkmans()))
                    {
                        tel_layout.setVisibility(View.GONE);
                        tel_line.setVisibility(View.GONE);
                    }
                    else
                    {
                        tel_layout.setVisibility(View.VISIBLE);
                        tel_line.setVisibility(View.VISIBLE);
                    }
                    resource_tel.setText(aboutWe.getLinkmans());

                    resource_name.setText(aboutWe.getName());
                    resource_city.setText(aboutWe.getCity());
                    // getShowDistance turns the raw meters string into display text, or blank for
                    // empty or "0".
                    resource_distance.setText(getShowDistance(aboutWe.getDistance()));
                    ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + aboutWe.getCompany_picture(), resource_icon, dio,
                            new ImageListener());

                    String des = aboutWe.getCompany_detail();
                    // With no description, the text, both fold buttons and the service layer are
                    // all hidden.
                    if (TextUtils.isEmpty(des))
                    {
                        wv_des.setVisibility(View.GONE);
                        btn_down.setVisibility(View.GONE);
                        btn_up.setVisibility(View.GONE);
                        service_layer.setVisibility(View.GONE);
                    }
                    else
                    {
                        service_layer.setVisibility(View.VISIBLE);
                        wv_des.setText(des);
                        // getLineCount is only known after the TextView has been laid out with the
                        // new text. Posting defers handleMoreWidget until then.
                        wv_des.post(new Runnable() {
                            @Override
                            public void run() {
                                handleMoreWidget();
                            }
                        });
                    }

                    // The item list is one string split on "/". For example, "A/B/C" makes three
                    // tags in service_grid.
                    String s1 = aboutWe.getItem_list();
                    if(StringUtil.isEmpty(s1))
                    {
                        service_layout.setVisibility(View.GONE);
                    }
                    else
                    {
                        service_layout.setVisibility(View.VISIBLE);
                        String[] ss=aboutWe.getItem_list().split("/");
                        List<RangeEntity> mList = new ArrayList<RangeEntity>();
                        for (int i=0;i<ss.length;i++)
                        {
                            RangeEntity entity2 = new RangeEntity();
                            entity2.setName(ss[i]);
                            mList.add(entity2);
                            // Each tag is inflated against service_grid for its layout params but
                            // not attached, then added explicitly.
                            View tagTV = LayoutInflater.from(ResourceDetailAct.this).inflate(R.layout.item_service,
                                    service_grid, false);
                            TextView name = (TextView) tagTV.findViewById(R.id.name);
                            name.setText(ss[i]);
                            service_grid.addView(tagTV);
                            // Adding tags can change the ScrollView's offset, so the page is reset
                            // to the top after each addition and once more at the end.
                            resource_scrollview.scrollTo(0, 0);
                        }
                        resource_scrollview.scrollTo(0, 0);
                    }

                    if(StringUtil.isNotEmpty(aboutWe.getImgs()))
                    {
                        img_layout.setVisibility(View.VISIBLE);
                        // Picture paths are split on ",". Each row's tag holds its index, which
                        // mClick uses to open the viewer at that picture.
                        String mImgs[] = aboutWe.getImgs().split(",");
                        for(int i =0 ; i <  mImgs.length ; i++){
                            View view = LayoutInflater.from(ResourceDetailAct.this).inflate(R.layout.resource_img_item, img_root,false);
                            ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
                            View item_line = view.findViewById(R.id.item_line);
                            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE+mImgs[i], item_img, dio2);
                            // Every row but the last shows a divider. With three pictures, rows 0
                            // and 1 show it and row 2 hides it.
                            item_line.setVisibility( i == mImgs.length -1 ? View.GONE : View.VISIBLE);
                            img_root.addView(view);
                            view.setTag(i);
                            view.setOnClickListener(mClick);
                        }
                    }
                    else
                    {
                        img_layout.setVisibility(View.GONE);
                    }
                }

                // TypeToken keeps the generic element type so Gson builds ProductsAndService
                // objects, not maps.
                Type listType = new TypeToken<List<ProductsAndService>>()
                {
                }.getType();
                List<ProductsAndService> list = new Gson().fromJson(resp.optJSONObject("data").optString("product_list"), listType);

                // A null or empty product list hides the whole product section.
                if (list != null && !list.isEmpty())
                {
                    product_layout.setVisibility(View.VISIBLE);
                    // Refills the adapter's own list object in place, then notifies so the rows
                    // redraw.
                    mList.clear();
                    mList.addAll(list);
                    product_list.setAdapter(mAdapter);
                    product_list.setEmptyView(project_empty_view);
                    mAdapter.notifyDataSetChanged();
                    // Filling the list can move the ScrollView, so the page is put back at the
                    // top.
                    resource_scrollview.scrollTo(0, 0);

                }else
                {
                    product_layout.setVisibility(View.GONE);
                }
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.ENTERPRISE_DETAIL_V104, params);
    }

    /**
     * Reads the laid-out line count into descViewLineCount for the fold buttons. Only when the
     * text runs past DESC_LINE_COUNT does it show the expand button and clip the text. For
     * example, 5 lines clips to 3 and keeps 5 for expanding, while 2 lines leaves everything as it
     * is.
     */
    private void handleMoreWidget() {
        descViewLineCount = wv_des.getLineCount();
        boolean showMoreView = false;
        if (descViewLineCount > DESC_LINE_COUNT) {
            showMoreView = true;
        }
        if (showMoreView) {
            btn_down.setVisibility(View.VISIBLE);
            if (descViewLineCount > DESC_LINE_COUNT) {
                wv_des.setLines(DESC_LINE_COUNT);
            }else {
                wv_des.setLines(descViewLineCount);
            }
        }
    }

    /**
     * Product taps go through AppUtil.isFastClick so a quick double tap does not open two detail
     * screens.
     */
    @Override
    protected void initEvent()
    {
        btn_down.setOnClickListener(this);
        btn_up.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        tel_layout.setOnClickListener(this);
        panorama.setOnClickListener(this);
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
            {
                if (!AppUtil.isFastClick())
                {
                    // The position indexes mList directly. The list only has rows after the
                    // response, so aboutWe is set by then.
                    ProductsAndService pas = mList.get(position);
                    Intent intent = new Intent(ResourceDetailAct.this, ProductDetailAct.class);
                    intent.putExtra("resource_id", id);
                    intent.putExtra("resource_phone", aboutWe.getLinkmans());
                    intent.putExtra("resource_name", aboutWe.getName());
                    intent.putExtra("id", pas.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * When opened with isMain equal to "1", back opens ResourceListAct and finishes this screen
     * instead of the default back behavior.
     */
    @Override
    public void onBackPressed()
    {
        if (!TextUtils.isEmpty(isMain) && isMain.equals("1"))
        {
            startActivity(com.melvodor.client.android.ui.v2.ResourceListAct.class);
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void showView(int webviewContentHeidth)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (webviewContentHeidth > 300)
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
                    wv_des.setLayoutParams(params);
                    btn_down.setVisibility(View.VISIBLE);
                    btn_up.setVisibility(View.GONE);
                    LogUtil.d(TAG, "=====Heidth > 300=====");
                }
                else
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wv_des.setLayoutParams(params);
                    btn_down.setVisibility(View.GONE);
                    btn_up.setVisibility(View.GONE);
                    LogUtil.d(TAG, "=====Heidth < 300=====");
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Expands to the full count saved by handleMoreWidget and swaps the button to "up".
            case R.id.btn_down: //从less到多
                wv_des.setLines(descViewLineCount);
                btn_down.setVisibility(View.GONE);
                btn_up.setVisibility(View.VISIBLE);
                break;
            // Folds back to at most DESC_LINE_COUNT lines and shows "down" again.
            case R.id.btn_up: //从多到less
                if (descViewLineCount > DESC_LINE_COUNT)
                    wv_des.setLines(DESC_LINE_COUNT);
                else
                    wv_des.setLines(descViewLineCount);
                btn_down.setVisibility(View.VISIBLE);
                btn_up.setVisibility(View.GONE);
                break;
            case R.id.address_layout:
                if (!AppUtil.isFastClick())
                {
                    if (aboutWe != null)
                    {
                    }
                }
                break;
            // Dials the linkmans string from the response, guarded against fast repeat taps and a
            // missing response.
            case R.id.tel_layout:
                if (!AppUtil.isFastClick())
                {
                    if (aboutWe != null)
                    {
                        ViewHelper.toDialView(this, aboutWe.getLinkmans());
                    }
                }

                break;
            case R.id.panorama:

                // The 3D URL stored on the tag by the response handler is opened in
                // CommonWebViewAct.
                String url = (String) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                startActivity(CommonWebViewAct.class, bundle);

                break;

        }
    }

    class JavaScriptInterface
    {
        public void getContentHeight(String value)
        {
            if (value != null)
            {
                int webviewContentHeidth = Integer.parseInt(value);
                System.out.println("++++++++++++++++++++" + webviewContentHeidth);
                showView(webviewContentHeidth);
            }
        }
    }

    /**
     * Binds each product row to its title, description, price label, rounded picture and VIP mark.
     * It uses its own rounded options, built the same way as the activity's dio.
     */
    public class ProductAdapter extends CommonAdapter<ProductsAndService>
    {
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        private DisplayImageOptions dio;

        public ProductAdapter(Context context, int layoutId, List<ProductsAndService> datas)
        {
            super(context, layoutId, datas);
            int r = context.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);// 圆角
            // 图片显示选项
            dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                    .showImageForEmptyUri(R.drawable.img_default01).showImageOnFail(R.drawable.img_default01)
                    .showImageOnLoading(R.drawable.img_default01).cacheOnDisk(true).build();
        }

        @Override
        public void convert(ViewHolder holder, ProductsAndService t)
        {
            holder.setText(R.id.title, t.getName());
            holder.setText(R.id.des, t.getDescription());


            // pay_type picks the price unit: "1" points, "2" startup fund, "3" yuan. Any other
            // value sets no price text.
            if (t.getPay_type().equals("1"))
            {
                holder.setText(R.id.jifen, t.getPrice() + "积分");
            }
            else if (t.getPay_type().equals("2"))
            {
                holder.setText(R.id.jifen, t.getPrice() + "创业基金");
            }
            else if (t.getPay_type().equals("3"))
            {   holder.setText(R.id.jifen, t.getPrice() + "元");

            }

            ImageView image = (ImageView) holder.getView(R.id.image);
            mImageLoader.displayImage(Config.IMG_URL_PRE + t.getPic(), image, dio, new ImageListener());

            ImageView icon_vip = (ImageView) holder.getView(R.id.icon_vip);
            // The VIP icon shows only when product_type is exactly "1".
            icon_vip.setVisibility(StringUtil.isNotEmpty(t.getProduct_type()) && TextUtils.equals(t.getProduct_type(),"1")?View.VISIBLE:View.GONE);
        }
    }

    public  class  ServiceAdapter extends  CommonAdapter<RangeEntity>
    {

        public ServiceAdapter(Context context, int layoutId, List<RangeEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, RangeEntity t) {
            holder.setText(R.id.name, t.getName());
        }
    }

    /**
     * Values shorter than four characters are shown as meters. Longer ones are divided by 1000 and
     * rounded half-up to two decimals as km. For example, "850" gives "850m" and "1234" gives
     * "1.23km". A non-numeric value of four or more characters makes the BigDecimal constructor
     * throw NumberFormatException.
     */
    private static String getShowDistance(String dis)
    {
        if (StringUtil.isEmpty(dis)){
            return "";
        } else if (TextUtils.equals(dis, "0")){
            return "";
        } else {
            if (dis.length() < 4){
                return dis + "m";
            }else{
                BigDecimal bd = new BigDecimal(dis);
                BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
                return result.toString() + "km";
            }
        }
    }

    /**
     * Picture-row click. It rebuilds the full URL list from aboutWe with the same "," split used
     * to build the rows, so the Integer tag lines up, then opens ImageScrollDialog at that index.
     */
    private View.OnClickListener mClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int index = (Integer)v.getTag();
            String mImgs[] = aboutWe.getImgs().split(",");
            String newlist[] = new String[mImgs.length];
            for (int i = 0; i < newlist.length; i++) {
                newlist[i] = Config.IMG_URL_PRE + mImgs[i];
            }
            new ImageScrollDialog(ResourceDetailAct.this, newlist,index).show();
        }
    };

}
