/*
 * Shows one product's detail page, then starts its purchase flow. initData reads the product and
 * payee extras from the Intent, prepares the list adapter and the deposit dialog, then posts a
 * detail request. Its success callback fills the texts, the matched-enterprise list, the service
 * image, the image carousel and the pay button. mHandler runs on the activity's thread and does
 * two jobs: it auto-advances the carousel (message 1), and it sizes the service image that a
 * background thread loads (message 2). A pay click checks login first. Matching products
 * (product_type "1") then go through a deposit check to PayAct; other products go to
 * ChoiceNumberAct, or straight to walletPay when pay_type is 4.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.crowdsourcing.PayAct;
import com.melvodor.client.android.ui.crowdsourcing.PaySuccessAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.PayNoticeDialog;
import com.melvodor.client.android.widget.TiledImageView;
import com.melvodor.client.android.widget.WrapViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDetailAct extends BaseAct implements View.OnClickListener{


    /**
     * Each ViewInject field is bound to the view with that id in the content layout, so these
     * fields hold views only once the layout from initView exists.
     */
    @ViewInject(id = R.id.product_name)
    private TextView product_name;

    @ViewInject(id = R.id.product_price)
    private TextView product_price;

    @ViewInject(id = R.id.product_img)
    private ImageView product_img;

    @ViewInject(id = R.id.product_description)
    private TextView product_description;

    @ViewInject(id = R.id.support_list)
    private ListView support_list;

    @ViewInject(id = R.id.other_img)
    private TiledImageView other_img;

    @ViewInject(id = R.id.product_tel)
    private TextView product_tel;

    @ViewInject(id = R.id.support_layout)
    private ViewGroup support_layout;

    @ViewInject(id = R.id.service_layout)
    private ViewGroup service_layout;

    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;

    @ViewInject(id = R.id.btn_pay)
    private Button btn_pay;

    @ViewInject(id = R.id.btn_down)
    private TextView btn_down;

    @ViewInject(id = R.id.btn_up)
    private TextView btn_up;

    @ViewInject(id = R.id.tel_layout)
    private ViewGroup tel_layout;

    @ViewInject(id = R.id.sv_product_detail)
    private ObservableScrollView sv_product_detail;

    @ViewInject(id = R.id.vp_product_detail)
    private WrapViewPager vp_product_detail;//广告图

    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;//广告点

    /**
     * Scroll offset in pixels, equal to the title bar height. Once the page scrolls past it, the
     * transparent title bar gets the navbar background.
     */
    private int             scroll_y;
    private ImageLoader     imageLoader = ImageLoader.getInstance();
    /**
     * Carousel image options: cached in memory and on disk, with a transparent drawable while
     * loading, on failure and for an empty URI.
     */
    private DisplayImageOptions dio;
    private DisplayImageOptions dio2;
    /**
     * Number of carousel pages. Message 1 wraps back to page 0 once the current index reaches
     * adImgCount - 1. It stays 0 when the product has no images.
     */
    private int             adImgCount;//轮播图个数
    private LayoutInflater  mInflater;
    /**
     * Delay in milliseconds before each auto-advance message (what = 1) is handled.
     */
    private static final int PAGER_INTERVAL = 3000;

    private MatingAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. The detail response clears it and refills it with the
     * product's matings.
     */
    private List<ProductDetail.Mating> mList;

    /**
     * Read from the Intent extras "id", "resource_id", "resource_name" and "resource_phone". The
     * resource id and name go to the payment screens as the payee, and the phone is used for
     * dialing.
     */
    private String product_id, resource_id, resource_name,resource_phone;

    /**
     * Null until the detail request succeeds. The pay and deposit paths read it, and the pay
     * button gets a listener only after it is set.
     */
    private ProductDetail productDetail;

    /**
     * Prompt shown when the user has no deposit. onDestroy sets it to null, and checkHasDeposit
     * builds a new one if it finds null.
     */
    private PayNoticeDialog dialog;

    /**
     * Deposit amount taken from the deposit-check response. The dialog's onRegister reads it when
     * it opens DepositAct.
     */
    private String member_card_deposit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_detail_v2);
    }

    @Override
    protected void initData() {
        // Runs after initView, so the injected views exist before the code below touches them.
        initLeftIv();
        dio = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent).showImageOnLoading(R.drawable.transparent)
                .build();


        dio2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01).showImageOnLoading(R.drawable.img_default01)
                .build();

        // The title bar starts transparent and only turns opaque through the scroll listener set
        // in initEvent.
        scroll_y = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        titleBar.setBackgroundResource(R.color.transparent);
        product_id = getIntent().getStringExtra("id");
        resource_id = getIntent().getStringExtra("resource_id");
        resource_name = getIntent().getStringExtra("resource_name");
        resource_phone = getIntent().getStringExtra("resource_phone");
        // The phone comes from the Intent rather than from the detail response, so it shows before
        // the request returns.
        product_tel.setText(resource_phone);
        mList = new ArrayList<>();
        mAdapter = new MatingAdapter(this,R.layout.item_support,mList);
        support_list.setAdapter(mAdapter);
        mInflater = LayoutInflater.from(this);
        // onRegister opens DepositAct with the stored deposit amount and the product's member card
        // service id. onCancel does nothing, so the dialog only closes.
        dialog = new PayNoticeDialog(this,new PayNoticeDialog.OnClickEvent(){

            @Override
            public void onRegister() {
                Intent intent = new Intent(ProductDetailAct.this, DepositAct.class);
                intent.putExtra("money", member_card_deposit);
                intent.putExtra("id", productDetail.getMember_card_service_id());
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        // Called last, so the adapter, inflater and dialog are ready before the response callback
        // uses them.
        getProductDetail();
    }

    /**
     * 获取详情
     */
    private void getProductDetail() {
        // Wraps product_id into a single "params" field and posts it to the detail endpoint, with
        // a progress dialog shown.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("product_id", product_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(ProductDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // optString gives an empty string when "data" is missing, and Gson returns null
                // for empty input. That case shows a toast and closes the activity.
                productDetail = new Gson().fromJson(resp.optString("data"), ProductDetail.class);
                if (productDetail == null) {
                    LogUtil.i(TAG, "productDetail is null");
                    ToastUtil.show(ProductDetailAct.this, "获取信息失败");
                    finish();
                } else {
                    product_name.setText(productDetail.getName());
                    product_price.setText(getPrice(productDetail.getPay_type(),productDetail));
                    product_description.setText(productDetail.getDescription());
                    // Posted so the line count is read after the description has been laid out.
                    // Before layout, getLineCount would report 0 and the expand button would never
                    // appear.
                    product_description.post(new Runnable() {
                        @Override
                        public void run() {
                            handleMoreWidget();
                        }
                    });
                    String product_type = productDetail.getProduct_type();
                    // Only products with product_type "1" show the supporting-enterprise list and
                    // the extra service image. Every other value hides both sections.
                    if (StringUtil.isNotEmpty(product_type) && TextUtils.equals(product_type, "1")) {
                        List<ProductDetail.Mating> list = productDetail.getMatings();
                        mList.clear();
                        if (list == null || list.isEmpty()) {
                            support_layout.setVisibility(View.GONE);
                        } else {
                            support_layout.setVisibility(View.VISIBLE);
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        if (StringUtil.isNotEmpty(productDetail.getOther_service_img())) {
                            service_layout.setVisibility(View.VISIBLE);
                            // loadImageSync blocks, so the service image is fetched on a plain
                            // thread. The bitmap comes back to the main thread as handler message
                            // 2.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getImgeUrl(Config.IMG_URL_PRE + productDetail.getOther_service_img());
                                }
                            }).start();
                        } else {
                            service_layout.setVisibility(View.GONE);
                        }
                    } else {
                        support_layout.setVisibility(View.GONE);
                        service_layout.setVisibility(View.GONE);
                    }
                    // A null or empty status, and status 0, make the button green and clickable.
                    // Status 1 greys it out and removes the listener. Any other status leaves the
                    // button as the layout defines it, with no listener.
                    if (StringUtil.isEmpty(productDetail.getStatus())) {
                        btn_pay.setBackgroundColor(getResources().getColor(R.color.color_green));
                        btn_pay.setText("立即购买");
                        btn_pay.setOnClickListener(ProductDetailAct.this);
                    } else {
                        switch (Integer.parseInt(productDetail.getStatus())) {
                            case 0:
                                btn_pay.setBackgroundColor(getResources().getColor(R.color.color_green));
                                btn_pay.setText("立即购买");
                                btn_pay.setOnClickListener(ProductDetailAct.this);
                                break;
                            case 1:
                                btn_pay.setBackgroundColor(getResources().getColor(R.color.text_bbb));
                                btn_pay.setText("该商品已下架");
                                btn_pay.setOnClickListener(null);
                                break;
                            default:break;
                        }
                    }

                    List<View> pagerList = new ArrayList<View>();
                    ImageView pagerView;
                    View dot;
                    // imgs is a comma-separated list of paths, each prefixed with
                    // Config.IMG_URL_PRE. For example, "a.jpg,b.jpg" gives two pages and two dots,
                    // with the first dot selected.
                    if(StringUtil.isNotEmpty(productDetail.getImgs())){
                        String[] mImgs = productDetail.getImgs().split(",");
                        for (int i = 0; i < mImgs.length; i++) {
                            pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_product_detail, false);
                            imageLoader.displayImage(Config.IMG_URL_PRE + mImgs[i], pagerView, dio, new ImageListener());
                            pagerList.add(pagerView);

                            dot = mInflater.inflate(R.layout.dot_view, dot_layout, false);
                            dot_layout.addView(dot);
                            dot.setSelected(i == 0);
                        }
                        adImgCount = mImgs.length;
                        // Dots and auto-advance start only when there are at least two images.
                        // With one image the dot row keeps its layout visibility and nothing is
                        // scheduled.
                        if(mImgs.length>1){
                            dot_layout.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                        }
                    }else{
                        pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item,	vp_product_detail, false);
                        pagerView.setImageResource(R.drawable.transparent);
                        pagerList.add(pagerView);
                    }

                    ViewPagerAdapter adAdapter = new ViewPagerAdapter(pagerList);
                    vp_product_detail.setAdapter(adAdapter);
                    // Returns the page to the top once the new content is in place.
                    sv_product_detail.scrollTo(0, 0);

                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.PRODUCT_DETAIL_V101, params);
    }

    /**
     * Full line count of the description, measured by handleMoreWidget. The expand button uses it
     * to restore every line.
     */
    private int descViewLineCount;
    /**
     * The description is collapsed to this many lines when it is longer.
     */
    private static final int DESC_LINE_COUNT = 3;

    /**
     * Runs after layout. If the description has more than DESC_LINE_COUNT lines, it clamps the
     * text to that count and shows the expand button. For example, 5 lines becomes 3 lines with
     * btn_down visible, while 2 lines stays as laid out with no button.
     */
    private void handleMoreWidget(){
        descViewLineCount = product_description.getLineCount();
        boolean showMoreView = descViewLineCount > DESC_LINE_COUNT;
        if(showMoreView){
            btn_down.setVisibility(View.VISIBLE);
            if(descViewLineCount>DESC_LINE_COUNT){
                product_description.setLines(DESC_LINE_COUNT);
            }else{
                product_description.setLines(descViewLineCount);
            }
        }
    }

    @Override
    protected void initEvent() {
        btn_down.setOnClickListener(this);
        btn_up.setOnClickListener(this);
        tel_layout.setOnClickListener(this);
        // Switches the title bar between transparent and the navbar background as the scroll
        // position crosses scroll_y.
        sv_product_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (y > scroll_y) {
                    titleBar.setBackgroundResource(R.drawable.navbar_bg);
                } else {
                    titleBar.setBackgroundResource(R.color.transparent);
                }
            }
        });

        // Keeps the dot row in step with the pager and restarts the auto-advance timer around user
        // swipes.
        vp_product_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the dot whose index equals the new page as selected. With no dots,
                // the loop does nothing.
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == position);
                }
                // Removing before re-sending keeps at most one pending advance, so a manual swipe
                // is not followed at once by an automatic one.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging cancels the pending advance. Returning to idle schedules a fresh one,
                // one full interval later.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });
    }


    /**
     * Created without a Looper argument during field initialisation, so it handles messages on the
     * activity's thread. This lets the background image thread hand its bitmap back for view
     * updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_product_detail.getCurrentItem();
                    // Wraps to the first page. For example, with adImgCount 3, index 2 jumps to 0
                    // without animation, while index 0 animates to 1.
                    if (currentItem >= adImgCount - 1) {
                        vp_product_detail.setCurrentItem(0, false);
                    } else {
                        vp_product_detail.setCurrentItem(currentItem + 1);
                    }
                    break;
                case 2:
                    // The bitmap came from the background load. The view itself is still filled
                    // through ImageLoader with the same URL, and the bitmap is used only to
                    // compute the height.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + productDetail.getOther_service_img(),other_img);
                    // 图片加载失败时无法按比例计算高度
                    if (bitmap == null) {
                        break;
                    }
                    // Width is DensityUtil.parserInfo(...)[0], and the height keeps the bitmap's
                    // aspect ratio, multiplying before the integer division. For example, width
                    // 1080 with a 750×1500 bitmap gives 1080 * 1500 / 750 = 2160.
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(DensityUtil.parserInfo(ProductDetailAct.this)[0], DensityUtil.parserInfo(ProductDetailAct.this)[0] * bitmap.getHeight() / bitmap.getWidth());
                    // Adds 15dp above and below the service image.
                    ll.topMargin = DensityUtil.dip2px(ProductDetailAct.this, 15);
                    ll.bottomMargin = DensityUtil.dip2px(ProductDetailAct.this, 15);
                    other_img.setLayoutParams(ll);
                    break;
            }
        }
    };

    /**
     * Gson model of the detail response's "data" object. Gson fills each field by its name, so the
     * field names must match the JSON keys.
     */
    public class ProductDetail {


        private String id;
        private String pic;
        private String name;
        private String description;
        /**
         * Selects both the price text in getPrice and the purchase route in toPay2. The value 4
         * means free and leads to walletPay.
         */
        private int    pay_type;
        private String price;
        private String benefit_activities_id, benefit_activities_name, benefit_activities_content;
        private String imgs;//轮播图
        private List<Mating> matings;//匹配企业
        private String create_date;
        private String product_type;// 0：无匹配性质 1：有匹配性质
        private String status;//null：可购买 0：可购买 1：商品已下架
        private String member_card_service_id;
        private String other_service_img;
        private String point;  //本次消费积分


        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getMember_card_service_id() {
            return member_card_service_id;
        }

        public void setMember_card_service_id(String member_card_service_id) {
            this.member_card_service_id = member_card_service_id;
        }

        public String getOther_service_img() {
            return other_service_img;
        }

        public void setOther_service_img(String other_service_img) {
            this.other_service_img = other_service_img;
        }

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public List<Mating> getMatings() {
            return matings;
        }

        public void setMatings(List<Mating> matings) {
            this.matings = matings;
        }

        public String getBenefit_activities_id() {
            return benefit_activities_id;
        }

        public void setBenefit_activities_id(String benefit_activities_id) {
            this.benefit_activities_id = benefit_activities_id;
        }

        public String getBenefit_activities_name() {
            return benefit_activities_name;
        }

        public void setBenefit_activities_name(String benefit_activities_name) {
            this.benefit_activities_name = benefit_activities_name;
        }

        public String getBenefit_activities_content() {
            return benefit_activities_content;
        }

        public void setBenefit_activities_content(String benefit_activities_content) {
            this.benefit_activities_content = benefit_activities_content;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getPay_type() {
            return pay_type;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        /**
         * One matched enterprise. MatingAdapter shows only its name.
         */
        public class Mating {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    private String getUnit(int type) {
        String unit = "";
        switch (type) {
            case 0:

                break;
            case 1:
                unit = "积分";
                break;
            case 2:
                unit = "创业基金";
                break;
            case 3:
                unit = "现金";
                break;
        }
        return unit;
    }

    /**
     * 企业服务支持
     */
    public class MatingAdapter extends CommonAdapter<ProductDetail.Mating> {

        public MatingAdapter(Context context, int layoutId, List<ProductDetail.Mating> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, ProductDetail.Mating t) {
            holder.setText(R.id.item_name, t.getName());

        }
    }

    /**
     * 按支付类型拼接价格文字
     */
    private String getPrice(int type,ProductDetail productDetail){
        String unit = "";
        switch(type){
            case 0:

                break;
            case 1:
                unit = productDetail.getPoint()+" 积分";
                break;
            case 2:
                unit = productDetail.getPrice()+" 创业基金";
                break;
            case 3:
                unit = productDetail.getPrice()+"元";
                break;
            case 4:
                unit = "免费";
                break;
            case 5:
                unit = productDetail.getPrice()+"元";
                break;
            case 6:
                break;
        }
        return unit;
    }

    /**
     * btn_pay reaches this method only when the status allowed purchase, because that is the only
     * case where the detail callback set the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:

                // Repeated taps that AppUtil.isFastClick reports as too fast are ignored, so only
                // one request or screen starts.
                if (!AppUtil.isFastClick()) {
                    // A user who is not logged in is sent to LoginAct with type "1" instead, and
                    // the purchase stops there.
                    if(!LoginAction.isLogin(ProductDetailAct.this)){
                        Intent intent = new Intent(ProductDetailAct.this,LoginAct.class);
                        intent.putExtra("type","1");
                        startActivity(intent);
                    }else{
                        String product_type = productDetail.getProduct_type();
                        // Matching products need a deposit check first, which may end in PayAct.
                        // Other products go through toPay2.
                        if(StringUtil.isNotEmpty(product_type) && TextUtils.equals(product_type, "1")){
                            checkHasDeposit();
                        }else{
                            toPay2();
                        }
                    }
                }
                break;
            case R.id.btn_down:
                // Expands the description to its full measured line count and swaps the expand
                // button for the collapse button.
                product_description.setLines(descViewLineCount);
                btn_down.setVisibility(View.GONE);
                btn_up.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_up:
                // Collapses the description back to DESC_LINE_COUNT lines and swaps the buttons
                // back.
                if(descViewLineCount>DESC_LINE_COUNT){
                    product_description.setLines(DESC_LINE_COUNT);
                }else{
                    product_description.setLines(descViewLineCount);
                }
                btn_down.setVisibility(View.VISIBLE);
                btn_up.setVisibility(View.GONE);
                break;
            case R.id.tel_layout:
                if (!AppUtil.isFastClick()) {
                    // Dialing waits until the detail has loaded, although the number itself comes
                    // from the Intent extra.
                    if(productDetail != null){
                        ViewHelper.toDialView(ProductDetailAct.this,resource_phone);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending carousel advances and queued image messages, so the handler does not touch
        // views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        dialog = null;
    }

    /**
     * 去支付
     */
    private void toPay(){
        Intent intent = new Intent(ProductDetailAct.this, PayAct.class);
        intent.putExtra("id", resource_id);// 收款方ID
        intent.putExtra("name", resource_name);// 收款方Name
        intent.putExtra("product_name", productDetail.getName());// 商品名称

        startActivity(intent);
    }

    /**
     * 去支付
     */
    private void toPay2(){
        // Free products (pay_type 4) are ordered directly through walletPay. Other products open
        // ChoiceNumberAct with the payee, the product name, the pay type as a string, and the
        // point and price values.
        if(productDetail.pay_type==4){
            walletPay();
        }else{
            Intent intent = new Intent(ProductDetailAct.this, ChoiceNumberAct.class);
            intent.putExtra("id", resource_id);// 收款方ID
            intent.putExtra("name", resource_name);// 收款方Name
            intent.putExtra("product_name", productDetail.getName());// 商品名称
            intent.putExtra("pay_type", ""+productDetail.pay_type);// 支付类型
            intent.putExtra("point", productDetail.point);// 消耗积分
            intent.putExtra("price", productDetail.price);
            startActivity(intent);
        }
    }

    /**
     * 直接下单支付
     */
    private void walletPay(){
        // Posts the payee enterprise with point and pay_type both 0, built through getHttpParamsV2
        // because the map holds objects. On success it refreshes the user info, parses the order
        // result, opens PaySuccessAct with pay_price 0, and closes this page.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("enterprise_id", resource_id);
        map.put("point", 0);
        map.put("pay_type", 0);

        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(ProductDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp,Bundle extras) {
                LoginAction.getUserInfo(ProductDetailAct.this);
                PayAct.SuccessResult successResult = new Gson().fromJson(resp.optString("data"), PayAct.SuccessResult.class);
                Intent intent = new Intent(ProductDetailAct.this, PaySuccessAct.class);
                intent.putExtra("pay_type",successResult.getPay_type());
                intent.putExtra("ent_name",successResult.getEnt_name());
                intent.putExtra("enterprise_id",successResult.getEnterprise_id());
                intent.putExtra("create_date",successResult.getCreate_date());
                intent.putExtra("pay_price",0);
                startActivity(intent);
                finish();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.FACILITAPAY_V101, params);
    }

    /**
     * 检查是否有保证金
     */
    private void checkHasDeposit(){
        // Sends the product's member card service id. When the detail is absent, the map goes out
        // empty.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        if(productDetail != null){
            map.put("member_card_service_id", productDetail.getMember_card_service_id());
        }

        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(ProductDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp,Bundle extras) {
                // A response without a "data" object does nothing: no dialog and no payment.
                JSONObject obj = resp.optJSONObject("data");
                if(obj!=null){
                    String is_has_deposit = obj.optString("is_has_deposit");
                    // An empty or "0" is_has_deposit stores the deposit amount and shows the
                    // dialog with card_desc. Any other value goes straight to toPay.
                    if(StringUtil.isEmpty(is_has_deposit) || TextUtils.equals(is_has_deposit,"0")){//没有保证金
                        String card_desc = obj.optString("card_desc");
                        member_card_deposit = obj.optString("member_card_deposit");
                        // Rebuilt with the same callbacks as in initData, for the case where the
                        // field was cleared.
                        if(dialog==null){
                            dialog = new PayNoticeDialog(ProductDetailAct.this,new PayNoticeDialog.OnClickEvent(){

                                @Override
                                public void onRegister() {
                                    Intent intent = new Intent(ProductDetailAct.this, DepositAct.class);
                                    intent.putExtra("money",member_card_deposit);
                                    intent.putExtra("id",productDetail.getMember_card_service_id());
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                        // The dialog is shown before its text is set, and setContentText fills in
                        // card_desc.
                        dialog.show();
                        dialog.setContentText(card_desc);
                    }else{//有保证金
                        toPay();
                    }

                }

            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CHECK_HAS_DEPOSIT, params);

    }

    /**
     * Runs on the background thread from the detail callback. loadImageSync blocks until the image
     * is loaded, and the result, which may be null on failure, is sent to mHandler as message 2.
     */
    private void getImgeUrl(String path) {
        Bitmap bitmap = imageLoader.loadImageSync(path);
        Message msg = mHandler.obtainMessage(2);
        msg.obj = bitmap;
        msg.sendToTarget();
    }

    /**
     * Scales the bitmap to the width from DensityUtil.parserInfo(...)[0] and keeps its aspect
     * ratio. createScaledBitmap can return the same object when the size already matches, so the
     * source is recycled only when a new bitmap was made. A null input is returned unchanged.
     */
    public Bitmap getImgeUrl(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap bit = Bitmap.createScaledBitmap(bitmap, DensityUtil.parserInfo(ProductDetailAct.this)[0], DensityUtil.parserInfo(ProductDetailAct.this)[0] * bitmap.getHeight() / bitmap.getWidth(), false);
            if (bit == bitmap) {
                LogUtil.i("getImgeUrl","没有缩放，直接返回原图");
            } else {
                bitmap.recycle();
            }
            return bit;
        } else {
            return bitmap;
        }
    }
}
