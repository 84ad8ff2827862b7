/*
 * Shows the signed-in user's repair requests as a paged list with pull-to-refresh and load-more.
 * initData builds the list and adapter and asks for page 0. queryMyOrderList posts the page
 * number, turns the reply into Repair objects, and replaces or extends the shared list. It also
 * switches the footer and empty view. The fields index and total_count are shared by the reply
 * handler, the load-more listener, onRefresh and onEvent. Refresh and the comment event reset
 * index to 0 so the next reply replaces the list; tapping a row opens RepairOrderDetailAct with
 * that row's id.
 */
package com.melvodor.client.android.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.RepairAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的报修
 */
public class RepairHistoryAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener{

    @ViewInject(id = R.id.repair_list)
    private ListViewMore repair_list;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    
    @ViewInject(id = R.id.list_empty)
    private View list_empty;

    /**
     * index is the zero-based page number sent as pageNo; total_count is the server's total from
     * the latest reply and decides whether another page can be loaded.
     */
    private int index = 0, total_count;

    /**
     * The adapter holds this same list object, so every clear or addAll on it must be followed by
     * notifyDataSetChanged to show on screen.
     */
    private List<Repair> mList;

    private RepairAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_repair_history);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_tab14));

        // Hands this activity to the refresh layout, so a pull gesture ends up in onRefresh below,
        // which restarts at page 0.
        ViewHelper.setRefreshData(refresh_layout, this);
        mList = new ArrayList<Repair>();
        mAdapter = new RepairAdapter(this, R.layout.repair_item, mList);
        // The footer is later switched to its loading state or hidden, depending on whether more
        // rows remain on the server.
        repair_list.addFooterView();
        repair_list.setAdapter(mAdapter);

        setRequestInit();
        // The first page loads with no progress dialog; the request-state calls around it come
        // from BaseAct.
        queryMyOrderList(false);

    }

    /**
     * Requests page index with 20 rows per page, e.g. index 2 sends pageNo "2" and pageSize "20".
     * The reply handlers update the list, footer, empty view and refresh spinner.
     */
    private void queryMyOrderList(boolean isShowProgress) {
        AjaxParams params = new AjaxParams();

        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");

        // The map is not sent as separate fields; RequestParamsUtil packs it into one value under
        // the key "params".
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();

                // The reply nests its payload: an object under "data" holds a JSON array string
                // under another "data" key plus an integer "totalCount".
                JSONObject data = response.optJSONObject("data");
                Type listType = new TypeToken<List<Repair>>() {
                }.getType();
                List<Repair> list = new Gson().fromJson(data.optString("data"), listType);

                total_count = data.optInt("totalCount");

                // Only page 0 replaces the list, so refresh and the comment event show fresh data
                // while load-more pages append. With 45 rows on the server, pages 0, 1 and 2 leave
                // 20, 40 and 45 rows.
                if (index == 0) { // 加载第一页的时候才清除重新加载
                    mList.clear();
                }

                mList.addAll(list);
                mAdapter.notifyDataSetChanged();

                // 判断是否能加载下一页
                if (mList.size() < total_count) {
                    repair_list.onLoadingMore();
                } else {
                    repair_list.hideFooterView2();
                }

                // An empty result hides the whole refresh layout and shows the empty view in its
                // place.
                if (mList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }
                
            }

            @Override
            public void onBusinessFail(JSONObject response, Bundle extras) {
                super.onBusinessFail(response, extras);
                ViewHelper.setRefreshing(refresh_layout, false);

                // The retry handler keeps the current index, so it asks for the same page again
                // and does not jump back to page 0.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        queryMyOrderList(false);
                    }
                });
                super.onBusinessFail(response, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);

                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        queryMyOrderList(false);
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(isShowProgress).sendRequest(Constant.QUERY_MY_ORDER_LIST, params);

    }

    @Override
    protected void initEvent() {
        // Scrolling to the end calls loadNextPage. It compares the adapter's row count with
        // total_count, e.g. 20 of 45 moves on to index 1, 45 of 45 only logs and stops.
        repair_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int count = mAdapter.getCount();
                if (count >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                    return;
                }

                // index is advanced before the request is sent, so a failed request leaves it on
                // the new page and a retry asks for that page again.
                index++;
                queryMyOrderList(false);
            }

            @Override
            public void loadCurrentPage() {

            }
        });

        repair_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RepairHistoryAct.this, RepairOrderDetailAct.class);
                // position is used directly as an index into mList to get the repair id that the
                // detail screen receives under the "id" extra.
                intent.putExtra("id", mList.get(position).getId());
                startActivity(intent);
                
            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting index to 0 makes the reply handler clear the list before adding, so rows do
        // not appear twice.
        index = 0;
        queryMyOrderList(false);
    }

    /**
     * A RepairCommentEvent reloads from page 0, so a repair's evaluation state and scores show
     * their new values in the list.
     */
    public void onEvent(EventNotify.RepairCommentEvent e) {
        index = 0;
        queryMyOrderList(false);
    }

    
    /**
     * Gson fills this class from each element of the reply's array by field name, so the
     * snake_case field names must match the server's JSON keys. Evaluation state is a string,
     * while status and voice_time are integers.
     */
    public class Repair {
        private String create_id;

        private Evaluate evaluate;

        private String is_evaluate, id, location_name, item_name, imgs, voice_path, describe;

        private int voice_time;

        private int status;

        private String create_date, handle_time, finish_time;

        public String getCreate_id() {
            return create_id;
        }

        public void setCreate_id(String create_id) {
            this.create_id = create_id;
        }

        public Evaluate getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(Evaluate evaluate) {
            this.evaluate = evaluate;
        }

        public String getIs_evaluate() {
            return is_evaluate;
        }

        public void setIs_evaluate(String is_evaluate) {
            this.is_evaluate = is_evaluate;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLocation_name() {
            return location_name;
        }

        public void setLocation_name(String location_name) {
            this.location_name = location_name;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public String getVoice_path() {
            return voice_path;
        }

        public void setVoice_path(String voice_path) {
            this.voice_path = voice_path;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public int getVoice_time() {
            return voice_time;
        }

        public void setVoice_time(int voice_time) {
            this.voice_time = voice_time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getHandle_time() {
            return handle_time;
        }

        public void setHandle_time(String handle_time) {
            this.handle_time = handle_time;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }


        /**
         * Gson model of the evaluation attached to a repair: free-text content and four integer
         * scores, one each for overall rating, treatment result, response speed and service
         * attitude.
         */
        public class Evaluate {
            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getOverall_rating_score() {
                return overall_rating_score;
            }

            public void setOverall_rating_score(int overall_rating_score) {
                this.overall_rating_score = overall_rating_score;
            }

            public int getTreatment_result_score() {
                return treatment_result_score;
            }

            public void setTreatment_result_score(int treatment_result_score) {
                this.treatment_result_score = treatment_result_score;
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

            private String content;
            private int overall_rating_score, treatment_result_score, response_speed_score, service_attitude_score;
        }
    }

}
