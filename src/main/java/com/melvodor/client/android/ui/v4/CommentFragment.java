/*
 * Shows a paged list of comments for the id taken from the hosting detail activity, with a header
 * of total count and favorable rate. initData creates the list and adapter and requests the first
 * page. The success callback appends the parsed rows, then switches the footer and the empty
 * state. A scroll listener on the outer NestedScrollView requests the next page when the scroll
 * reaches the bottom. The request callback and the scroll listener share index, total_count and
 * the list that CommentAdapter draws from, and CommentAdapter binds each Gson-filled Comment into
 * a row.
 */
package com.melvodor.client.android.ui.v4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.ListViewMoreForScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CommentFragment extends BaseFragment {
    private Activity mAct;
    /**
     * Filled in onAttach only when the host is ResourceDetailV4Act; otherwise it stays null and is
     * still sent as enterprise_id by queryPageComment.
     */
    private String id;
    /**
     * Zero-based page number sent as pageNo; a value of 0 makes the success callback clear the
     * list before adding rows, so later pages append.
     */
    private int index;
    /**
     * Server-reported total from page.totalCount, compared with the rows held to decide whether
     * another page can be requested.
     */
    private int total_count;
    // 列表
    private List<Comment> mList;
    private NestedScrollView root_scrollview; // 最外面的父控件
    private View comment_top_view;

    private TextView list_empty;
    private ViewGroup list_view_layout;
    private TextView comment_content;

    /**
     * Sits inside root_scrollview, so paging is driven by the outer scroll listener rather than by
     * this list's own scrolling.
     */
    private ListViewMoreForScrollView comment_listview;
    private CommentAdapter mAdapter;

    public CommentFragment() {
    }

    /**
     * Keeps the activity as the context for the adapter, the HTTP call and the image dialog, and
     * copies the detail activity's id before any request reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
        if (activity instanceof ResourceDetailV4Act) {
            id = ((ResourceDetailV4Act) activity).id;
        }
    }

    /**
     * Inflates without attaching to the container and caches every view that the request callback
     * and scroll listener later touch.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);

        root_scrollview = (NestedScrollView) view.findViewById(R.id.root_scrollview);
        comment_top_view = view.findViewById(R.id.comment_top_view);
        comment_top_view.setFocusable(true);// 焦点设置在顶部，防止软键盘直接弹出
        comment_top_view.setFocusableInTouchMode(true);
        list_empty = (TextView) view.findViewById(R.id.list_empty);
        list_view_layout = (ViewGroup) view.findViewById(R.id.list_view_layout);
        comment_content = (TextView) view.findViewById(R.id.comment_content);
        comment_listview = (ListViewMoreForScrollView) view.findViewById(R.id.comment_listview);

        return view;
    }

    /**
     * mList is the same object handed to CommentAdapter, so the callback only has to mutate it and
     * call notifyDataSetChanged.
     */
    @Override
    protected void initData() {
        mList = new ArrayList<>();

        mAdapter = new CommentAdapter(mAct, R.layout.product_comment_layout, mList);
        comment_listview.addFooterView();
        comment_listview.setAdapter(mAdapter);

        // index is still 0 here, so this loads the first page.
        queryPageComment();
    }

    /**
     * Posts enterprise_id, pageNo and a fixed pageSize of 10 without a progress dialog; for
     * example index 2 sends pageNo "2" and pageSize "10", which the scroll listener treats as rows
     * 20 to 29.
     */
    private void queryPageComment() {
        // 构造查询参数
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("enterprise_id", id);
        map.put("pageNo", "" + index);
        map.put("pageSize", "" + 10);

        // The whole map is wrapped by RequestParamsUtil into a single "params" field rather than
        // sent as separate form fields.
        params.put("params", RequestParamsUtil.getHttpParams(map, false));

        new CommonHttp(mAct, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                String favorable_rate = obj.optString("favorable_rate");
                // 接收json的data部分
                Type listType = new TypeToken<List<Comment>>() {
                }.getType();
                List<Comment> list = new Gson().fromJson(obj.optJSONObject("page").optString("data"), listType);
                total_count = obj.optJSONObject("page").optInt("totalCount");
                // The rate is inserted as the server sends it; with totalCount 23 and rate "96%"
                // the header reads 获得23条评价，好评率96%.
                comment_content.setText("获得" + total_count + "条评价，好评率" + favorable_rate);
                if (index == 0) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

                // With totalCount 23, holding 20 rows after pages 0 and 1 keeps the loading
                // footer; holding 23 after page 2 hides it.
                if (mList.size() < total_count) {
                    comment_listview.onLoadingMore();
                } else {
                    comment_listview.hideFooterView2();
                }

                // The empty label and the list layout are shown exclusively; the scroll listener
                // only pages while the list layout is visible.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    list_view_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    list_view_layout.setVisibility(View.VISIBLE);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.PROVIDER_PAGE_COMMENT_LIST, params);

    }

    /**
     * Logs the scroll direction and the top position, and triggers paging when the bottom is
     * reached.
     */
    @Override
    protected void initEvent() {
        root_scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int
                    oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    LogUtil.i(TAG, "Scroll DOWN");
                }
                if (scrollY < oldScrollY) {
                    LogUtil.i(TAG, "Scroll UP");
                }

                if (scrollY == 0) {
                    LogUtil.i(TAG, "TOP SCROLL");
                }

                // The bottom is matched by exact equality with the maximum scroll offset, the
                // content child's height minus the viewport height.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    LogUtil.i(TAG, "BOTTOM SCROLL");
                    // A true result from AppUtil.isLongFastClick skips the load, so repeated
                    // bottom hits close together do not start several requests.
                    if (!AppUtil.isLongFastClick()) {
                        if (list_view_layout.getVisibility() == View.VISIBLE) {
                            int size = mAdapter.getCount();
                            // Counts rows through the adapter; once it reaches total_count no
                            // further request is made.
                            if (size >= total_count) {
                                LogUtil.i(TAG, "no more data...");
                            } else {
                                // The page number moves to the page after the rows held before
                                // the request is sent, and the success handler appends the
                                // returned rows to the list.
                                index = size / 10;
                                // For example, 20 rows held with total_count 23 gives index 20 /
                                // 10 = 2, so page 2 is requested next.
                                queryPageComment();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds one Comment into product_comment_layout through the shared ViewHolder; the stored
     * context serves the image grid, Glide and the image dialog.
     */
    public class CommentAdapter extends CommonAdapter<Comment> {
        private Context mContext;

        public CommentAdapter(Context context, int layoutId, List<Comment> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void convert(ViewHolder holder, final Comment comment) {
            holder.setText(R.id.item_name, ViewHelper.getShowName(comment.getNick_name()));
            holder.setText(R.id.item_date, comment.getCreate_time());
            TextView item_content = holder.getView(R.id.item_content);
            // Rows are recycled, so both branches set visibility; an empty content string hides
            // the text view.
            if (StringUtil.isNotEmpty(comment.getContent())) {
                item_content.setText(comment.getContent());
                item_content.setVisibility(View.VISIBLE);// 如果字段有，就展示出来
            } else {
                item_content.setVisibility(View.GONE);
            }

            ImageView item_photo = holder.getView(R.id.item_photo);
            RatingBar item_rating = holder.getView(R.id.item_rating);
            TextView item_spec = holder.getView(R.id.item_spec);
            GridView item_image = holder.getView(R.id.item_image);
            final ViewGroup reply_layout = holder.getView(R.id.reply_layout);
            TextView item_reply_content = holder.getView(R.id.item_reply_content);

            // imgs is a comma-separated list of relative paths, each prefixed with
            // Config.IMG_URL_PRE; "a.jpg,b.jpg" yields two full URLs.
            if (StringUtil.isNotEmpty(comment.getImgs())) {
                final String[] mImgs = comment.getImgs().split(",");
                if (mImgs != null && mImgs.length > 0) {
                    final List<String> imgList = new ArrayList<>();
                    for (int i = 0; i < mImgs.length; i++) {
                        String url = Config.IMG_URL_PRE + mImgs[i];
                        imgList.add(url);
                    }
                    // A new grid adapter is built on every bind, so a recycled row never keeps the
                    // previous comment's images.
                    FeedImageGridAdapter imgAdapter = new FeedImageGridAdapter(mContext, R.layout.image_grid_item, imgList, true, 3, true);
                    // 显示到gridview
                    item_image.setAdapter(imgAdapter);
                    if (imgList == null || imgList.isEmpty()) {
                        item_image.setVisibility(View.GONE);
                    } else {
                        item_image.setVisibility(View.VISIBLE);
                    }
                    // Copies the URL list into an array, hides the soft keyboard and opens
                    // ImageScrollDialog at the tapped position; AppUtil.isFastClick suppresses
                    // rapid repeat taps.
                    item_image.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!AppUtil.isFastClick()) {
                                ViewHelper.hideSoftInputFromWindow(mAct);// 隐藏软键盘
                                String[] newlist = new String[imgList.size()];
                                for (int i = 0; i < imgList.size(); i++) {
                                    newlist[i] = imgList.get(i);
                                }
                                new ImageScrollDialog(mContext, newlist, position).show();
                            }
                        }
                    });
                } else {
                    item_image.setVisibility(View.GONE);
                }
            } else {
                item_image.setVisibility(View.GONE);
            }

            // The merchant reply block appears only when enterprise_reply is non-empty, again set
            // on both branches for recycled rows.
            if (StringUtil.isEmpty(comment.getEnterprise_reply())) {
                reply_layout.setVisibility(View.GONE);
            } else {
                reply_layout.setVisibility(View.VISIBLE);
                item_reply_content.setText(comment.getEnterprise_reply());
            }

            // Loads the avatar from the prefixed photo path with the default avatar as placeholder
            // and on error, cropped to a circle, caching the source on disk and fading in over 100
            // ms.
            if (mContext != null) {
                Glide.with(mContext).load(Config.IMG_URL_PRE + comment.getPhoto()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext)).crossFade(100).into(item_photo);
            }

            // comment_level arrives as a string and is parsed here; "4" shows four stars, while a
            // null or non-numeric value throws NumberFormatException.
            item_rating.setRating(Integer.parseInt(comment.getComment_level()));
            // Builds "product-spec" for each ordered item separated by four spaces, then trims the
            // trailing spaces; two items give "Tea-500g    Cup-Large", and a null or empty list
            // leaves the text blank.
            StringBuilder sb = new StringBuilder();
            if (comment.getOrder_detail_list() != null && !comment.getOrder_detail_list().isEmpty()) {
                for (int i = 0; i < comment.getOrder_detail_list().size(); i++) {
                    sb.append(comment.getOrder_detail_list().get(i).getProduct_name());
                    sb.append("-");
                    sb.append(comment.getOrder_detail_list().get(i).getSpecification_name());
                    sb.append("    ");
                }
            }
            item_spec.setText(sb.toString().trim());
        }
    }

    /**
     * Gson fills this model by matching field names to the JSON keys, which is why the fields keep
     * the server's underscore spelling.
     */
    public class Comment {
        /**
         * Relative path; the adapter prefixes Config.IMG_URL_PRE before loading.
         */
        private String photo;
        private String nick_name;
        /**
         * Kept as a string in the model and converted to an integer only when the rating bar is
         * set.
         */
        private String comment_level;
        private String content;
        /**
         * Comma-separated relative image paths; empty means the image grid is hidden.
         */
        private String imgs;
        private String create_time;
        private String enterprise_reply;
        private List<Product> product_list;
        /**
         * Source of the spec line under each comment, one entry per ordered item.
         */
        private List<ProductMode> order_detail_list;

        public List<ProductMode> getOrder_detail_list() {
            return order_detail_list;
        }

        public void setOrder_detail_list(List<ProductMode> order_detail_list) {
            this.order_detail_list = order_detail_list;
        }

        public String getEnterprise_reply() {
            return enterprise_reply;
        }

        public void setEnterprise_reply(String enterprise_reply) {
            this.enterprise_reply = enterprise_reply;
        }

        public List<Product> getProduct_list() {
            return product_list;
        }

        public void setProduct_list(List<Product> product_list) {
            this.product_list = product_list;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getComment_level() {
            return comment_level;
        }

        public void setComment_level(String comment_level) {
            this.comment_level = comment_level;
        }

        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * One ordered item; its two names are joined by "-" in the row's spec text.
         */
        public class ProductMode {
            private String product_name;// 产品名称
            private String specification_name;// 规格名称

            public String getProduct_name() {
                return product_name;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public String getSpecification_name() {
                return specification_name;
            }

            public void setSpecification_name(String specification_name) {
                this.specification_name = specification_name;
            }
        }

        /**
         * Pairs a product id with its name for the entries of product_list.
         */
        public class Product {
            private String product_id;
            private String product_name;

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }
        }
    }
}
