/*
 * Shows repair-service comments about one member, named by the target_member_id extra, as a paged
 * list under a header of that member's summary scores. getCommentList posts pageNo (the index
 * field) and a pageSize of 20. parseResult replaces the list when index is 0 and appends
 * otherwise, then refreshes the header from the statistics object. Scrolling to the end raises
 * index and fetches the next page while fewer than totalCount comments are loaded. Pull-to-refresh
 * resets index to 0. Tapping a comment opens its repair order.
 */
package com.melvodor.client.android.ui.property;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CommentDetailAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    @ViewInject(id = R.id.comment_listview)
    private ListViewMore comment_listview;

    private CommentAdapter mAdapter;

    private List<Comment> mList;

    /**
     * These header views are found inside the inflated header layout rather than injected, because
     * they are not part of the activity's own layout.
     */
    private TextView item_name;
    private TextView item_total_count;
    private TextView result_rating;
    private TextView speed_rating;
    private TextView attitude_rating;

    /**
     * Zero-based page number sent as pageNo. A value of 0 means the first page and makes
     * parseResult clear the list.
     */
    private int index;

    /**
     * The server's totalCount from the latest page. Paging stops once the loaded comments reach
     * this number.
     */
    private int total_count;

    /**
     * Raised on each refresh so that page responses requested before it are ignored.
     */
    private int refreshGeneration;

    @ViewInject(id = R.id.list_empty)
    private ViewGroup list_empty;

    private String target_member_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_comment_detail);
    }

    @Override
    protected void initData() {

        initLeftIv();

        ViewHelper.setRefreshData(refresh_layout, this);

        target_member_id = getIntent().getStringExtra("target_member_id");

        // 初始化头部
        View headerView = getLayoutInflater().inflate(R.layout.comment_list_headview, comment_listview, false);
        item_name = (TextView) headerView.findViewById(R.id.item_name);
        item_total_count = (TextView) headerView.findViewById(R.id.item_total_count);
        result_rating = (TextView) headerView.findViewById(R.id.result_rating);
        speed_rating = (TextView) headerView.findViewById(R.id.speed_rating);
        attitude_rating = (TextView) headerView.findViewById(R.id.attitude_rating);

        mList = new ArrayList<>();
        mAdapter = new CommentAdapter(this, R.layout.item_repair_comment, mList);
        // The header is added before setAdapter so it sits at list position 0, which the item
        // click handler relies on.
        comment_listview.addHeaderView(headerView);
        comment_listview.addFooterView();
        comment_listview.setAdapter(mAdapter);

        setRequestInit();

        getCommentList();

    }

    private void getCommentList() {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");
        map.put("target_member_id", target_member_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        // Captures the generation when the request is sent. For example, a page-2 reply that lands
        // after a pull-to-refresh carries an old generation and is dropped instead of appending
        // stale rows to the fresh first page.
        final int generation = refreshGeneration;

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (generation != refreshGeneration) {
                    return;
                }
                setRequestSuccess();
                ViewHelper.setRefreshing(refresh_layout, false);
                parseResult(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                // The retry resends with the current index, so a failed page 2 is requested again
                // as page 2, not from the start.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCommentList();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCommentList();
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.REPAIR_COMMENT_LIST, params);
    }

    /**
     * Expects resp.data to hold a page object (whose data string is the comment array and
     * totalCount the total) and a statistics object. When page is absent the list is left
     * unchanged, but the header is still updated.
     */
    private void parseResult(JSONObject resp) {

        JSONObject obj = resp.optJSONObject("data");

        JSONObject json = obj.optJSONObject("page");

        if (json != null) {
            Type listType = new TypeToken<List<Comment>>() {
            }.getType();
            List<Comment> list = new Gson().fromJson(json.optString("data"), listType);

            total_count = json.optInt("totalCount");

            // Only the first page replaces the list; later pages are appended. With totalCount 45,
            // pages 0, 1 and 2 bring the list to 20, 40 and 45 comments.
            if (index == 0) {
                mList.clear();
            }

            mList.addAll(list);

            mAdapter.notifyDataSetChanged();


            // At 40 of 45 the footer switches to loading so another page can be requested. At 45
            // of 45 the footer is hidden and no further load is offered.
            if (mList.size() < total_count) {
                comment_listview.onLoadingMore();
            } else {
                comment_listview.hideFooterView2();
            }

            // With no comments the whole refresh layout is hidden and only the empty view shows,
            // so pull-to-refresh cannot be reached from that state.
            if (mList.size() <= 0) {
                list_empty.setVisibility(View.VISIBLE);
                refresh_layout.setVisibility(View.GONE);
            } else {
                list_empty.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.VISIBLE);
            }
        }

        // Statistics are parsed from every reply, so each appended page also rewrites the header
        // with the latest figures.
        Statistics statistics = new Gson().fromJson(obj.optString("statistics"), Statistics.class);

        item_name.setText(statistics.getName());
        item_total_count.setText("已处理报事报修" + statistics.getTotal_count() + "单，好评率" + statistics.getPraise_rate());

        result_rating.setText(ViewHelper.getShowScore(statistics.getTreatment_result_avg_score()));
        speed_rating.setText(ViewHelper.getShowScore(statistics.getResponse_speed_avg_score()));
        attitude_rating.setText(ViewHelper.getShowScore(statistics.getService_attitude_avg_score()));
    }

    @Override
    protected void initEvent() {

        comment_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // Compares the adapter's count against total_count, so scrolling past the end
                // after the last page sends no request.
                int size = mAdapter.getCount();
                if (size < total_count) {
                    index++;
                    getCommentList();
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });

        comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view
                if (i > 0) {
                    // Subtracting one turns the list position into an mList index, so position 1
                    // opens the first comment.
                    Comment comment = mList.get(i - 1);
                    Intent intent = new Intent(CommentDetailAct.this, RepairOrderDetailAct.class);
                    intent.putExtra("id", comment.getOrder_id());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        refreshGeneration++;
        // Setting index to 0 makes the next reply replace the list rather than append to it.
        index = 0;
        getCommentList();
    }

    /**
     * Binds one comment row. The three per-aspect scores go through ViewHelper.getComment, the
     * avatar is loaded as a circle, and the overall score drives the star rating.
     */
    public class CommentAdapter extends CommonAdapter<Comment> {

        public CommentAdapter(Context context, int layoutId, List<Comment> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Comment comment) {
            holder.setText(R.id.item_name, ViewHelper.getShowName(comment.getNick_name()));
            holder.setText(R.id.item_time, ViewHelper.getDisplayDate2(comment.getCreate_date()));
            holder.setText(R.id.item_location, comment.getLocation_name());
            holder.setText(R.id.item_content, comment.getContent());

            holder.setText(R.id.item_result_score, ViewHelper.getComment(comment.getTreatment_result_score()));
            holder.setText(R.id.item_speed_score, ViewHelper.getComment(comment.getResponse_speed_score()));
            holder.setText(R.id.item_attitude_score, ViewHelper.getComment(comment.getService_attitude_score()));

            ImageView item_icon = (ImageView) holder.getView(R.id.item_icon);
            // Glide.with rejects a destroyed activity, so avatars are not requested once the
            // screen is gone. The image address is Config.IMG_URL_PRE followed by the comment's
            // photo path.
            if (!isDestroyed()) {
                Glide.with(CommentDetailAct.this)
                        .load(Config.IMG_URL_PRE + comment.getPhoto())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(CommentDetailAct.this))
                        .crossFade(100)
                        .into(item_icon);
            }

            RatingBar overall_rating = (RatingBar) holder.getView(R.id.overall_rating);
            // The int score is widened to a float, so a score of 4 sets a rating of 4.0.
            overall_rating.setRating(comment.getOverall_rating_score());
        }
    }

    /**
     * Gson target for one entry of page.data. There are no name annotations, so each field name
     * must match its JSON key exactly.
     */
    public class Comment {
        private String order_id;
        private String content;
        private String nick_name;
        private String location_name;
        private String create_date;
        private int treatment_result_score;
        private int overall_rating_score;
        private int response_speed_score;
        private int service_attitude_score;
        private String photo;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getLocation_name() {
            return location_name;
        }

        public void setLocation_name(String location_name) {
            this.location_name = location_name;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public int getTreatment_result_score() {
            return treatment_result_score;
        }

        public void setTreatment_result_score(int treatment_result_score) {
            this.treatment_result_score = treatment_result_score;
        }

        public int getOverall_rating_score() {
            return overall_rating_score;
        }

        public void setOverall_rating_score(int overall_rating_score) {
            this.overall_rating_score = overall_rating_score;
        }

        public int getResponse_speed_score() {
            return response_speed_score;
        }

        public void setResponse_speed_score(int response_speed_score) {
            this.response_speed_score = response_speed_score;
        }

        public int getService_attitude_score() {
            return service_attitude_score;
        }

        public void setService_attitude_score(int service_attitude_score) {
            this.service_attitude_score = service_attitude_score;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }

    /**
     * Gson target for data.statistics. Every value, counts and averages included, is a string and
     * is shown as received or formatted by ViewHelper.getShowScore.
     */
    public class Statistics {
        private String treatment_result_avg_score;
        private String service_attitude_avg_score;
        private String response_speed_avg_score;
        private String praise_rate;
        private String total_count;
        private String name;

        public String getTreatment_result_avg_score() {
            return treatment_result_avg_score;
        }

        public void setTreatment_result_avg_score(String treatment_result_avg_score) {
            this.treatment_result_avg_score = treatment_result_avg_score;
        }

        public String getService_attitude_avg_score() {
            return service_attitude_avg_score;
        }

        public void setService_attitude_avg_score(String service_attitude_avg_score) {
            this.service_attitude_avg_score = service_attitude_avg_score;
        }

        public String getResponse_speed_avg_score() {
            return response_speed_avg_score;
        }

        public void setResponse_speed_avg_score(String response_speed_avg_score) {
            this.response_speed_avg_score = response_speed_avg_score;
        }

        public String getPraise_rate() {
            return praise_rate;
        }

        public void setPraise_rate(String praise_rate) {
            this.praise_rate = praise_rate;
        }

        public String getTotal_count() {
            return total_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
