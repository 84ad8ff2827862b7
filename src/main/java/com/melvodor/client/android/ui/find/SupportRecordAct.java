/*
 * Paged list of the support records for the enterprise id given in the Intent. initData builds the
 * list and adapter and requests page 0. Each response appends its rows to mList, which
 * RecordAdapter displays, and stores the server's totalCount. When ListViewMore asks for the next
 * page, loadNextPage requests more only while fewer rows are held than totalCount. Once all rows
 * are held, the footer is hidden.
 */
package com.melvodor.client.android.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.FundRecordsEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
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
 * 创客项目 - 支持记录
 */
public class SupportRecordAct extends BaseAct {
    @ViewInject(id = R.id.lv_makers)
    private ListViewMore lv_makers;
    @ViewInject(id = R.id.tv_no_data)
    ImageView tv_no_data;
    /**
     * This is the adapter's backing list. Rows are only ever appended to it, in the order the
     * pages arrive.
     */
    List<FundRecordsEntity> mList;
    /**
     * Taken from the latest response and 0 before the first one. A next-page request before any
     * response therefore only logs "no more data".
     */
    int totalCount;
    RecordAdapter adapter;
    String id;
    String oa_id;
    /**
     * Zero-based page index. Before each next-page request it is set to the page after the rows
     * held, with a page size of 20.
     */
    int mPageNo = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_support_record);
    }

    @Override
    protected void initData() {
        // Pairs with setRequestSuccess in the response handler.
        setRequestInit();
        initTextTitle("支持记录");
        initLeftIv();
        id = getIntent().getStringExtra("id");
        lv_makers.addFooterView();
        mList = new ArrayList<FundRecordsEntity>();
        adapter = new RecordAdapter(this, R.layout.item_support_record, mList);
        lv_makers.setAdapter(adapter);
        requestData();
    }

    void requestData() {
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxParams params = new AjaxParams();
        map.put("enterprise_id", id);
        map.put("pageNo", mPageNo);
        // Must match the divisor used in loadNextPage, or the page index would point at the wrong
        // rows.
        map.put("pageSize", 20);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(SupportRecordAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                JSONObject jo = resp.optJSONObject("data");
                Type listType = new TypeToken<List<FundRecordsEntity>>() {
                }.getType();
                // The rows arrive as a JSON array string nested under data.data. Gson returns null
                // when that string is empty, which the check below treats like an empty page.
                List<FundRecordsEntity> list =
                        new Gson().fromJson(jo.optString("data"), listType);
                totalCount = jo.optInt("totalCount");
                // The no-data image is shown whenever a response has no rows. The rows already
                // held stay in the list.
                if (list == null || list.isEmpty()) {
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Example: totalCount 45. After page 0 there are 20 rows, fewer than 45, so
                    // loading continues. Once 45 rows are held, the footer is hidden.
                    if (mList.size() < totalCount) {
                        lv_makers.onLoadingMore();
                    } else {
                        lv_makers.hideFooterView();
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false)
                .sendRequest(Constant.SUPPORT_FUND_RECORDS, params);
    }

    @Override
    protected void initEvent() {
        lv_makers.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = mList.size();
                if (size >= totalCount) {
                    LogUtil.i(TAG, "no more data");
                } else {
                    // Example: 40 rows held gives page 40 / 20 = 2, the third page.
                    mPageNo = size / 20;
                    requestData();
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
    }

    class RecordAdapter extends CommonAdapter<FundRecordsEntity> {
        public RecordAdapter(Context context, int layoutId, List<FundRecordsEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, FundRecordsEntity t) {
            // Shows the record's date and amount as they come from the server.
            holder.setText(R.id.time, t.getCreate_date());
            holder.setText(R.id.money, t.getFund());
            TextView content = (TextView) holder.getView(R.id.content);
            // Visibility is set in both branches, so a row shows the remark only when this record
            // has one.
            if (TextUtils.isEmpty(t.getRemark())) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(t.getRemark());
            }
        }
    }
}
