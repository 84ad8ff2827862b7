/*
 * Lets the user pick one repair item from a list fetched from the server and returns the choice to
 * the caller. The id extra names the previously chosen item, which gets a check mark once the list
 * loads. Tapping a row moves the mark to it and finishes with RESULT_OK, carrying that item's id
 * and name.
 */
package com.melvodor.client.android.ui.property;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RepairCategoryAct extends BaseAct {

    @ViewInject(id = R.id.category_list)
    private ListView category_list;

    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    private CategoryAdapter mAdapter;

    private List<Category> mList;

    /**
     * Item id passed in by the caller. A matching item is preselected after each load.
     */
    private String id;

    private String floor_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_repair_category);
    }

    @Override
    protected void initData() {

        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_repair_project));

        setRequestInit();

        id = getIntent().getStringExtra("id");

        mList = new ArrayList<>();
        mAdapter = new CategoryAdapter(this, R.layout.education_item1, mList);
        category_list.setAdapter(mAdapter);

        getItemList();
    }

    private void getItemList() {

        // The request body is an empty JSON object wrapped by HttpParamsBuilder, so the list
        // fetched does not depend on any screen state.
        String s = new HttpParamsBuilder(this).getParams("{}");
        AjaxParams params = new AjaxParams();
        params.put("params", s);

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // The retry calls setRequestInit before resending, matching the start-up order in
                // initData.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getItemList();
                    }
                });
                super.onBusinessFail(resp, extras);

            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getItemList();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();

                String s = resp.optString("data");
                Type listType = new TypeToken<List<Category>>() {
                }.getType();
                List<Category> list = new Gson().fromJson(s, listType);

                // The list is cleared before filling, so a retry never duplicates items. A null or
                // empty reply leaves the list empty.
                mList.clear();

                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }

                // mark the previously chosen item
                if (StringUtil.isNotEmpty(id)) {
                    // Every item whose item_id equals id is marked. TextUtils.equals treats two
                    // nulls as equal, but the isNotEmpty check above keeps a missing id from
                    // matching items that have no id.
                    for (int i = 0; i < mList.size(); i++) {
                        if (TextUtils.equals(mList.get(i).getItem_id(), id)) {
                            mList.get(i).setSelected(true);
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after a successful reply, so the empty text does
                // not show while the first request is in flight.
                category_list.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_ITEM_LIST, params);
    }

    @Override
    protected void initEvent() {

        category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selection is exclusive: all marks are cleared before the tapped item is marked,
                // even though the screen finishes right afterwards.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setSelected(false);
                }
                mList.get(position).setSelected(true);
                mAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.putExtra("id", mList.get(position).getItem_id());
                intent.putExtra("name", mList.get(position).getItem_name());
                setResult(RESULT_OK, intent);

                finish();
            }
        });

    }

    public class CategoryAdapter extends CommonAdapter<Category> {

        public CategoryAdapter(Context context, int layoutId, List<Category> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Category t) {
            holder.setText(R.id.education_name, t.getItem_name());

            ImageView education_btn = (ImageView) holder.getView(R.id.education_btn);
            // INVISIBLE rather than GONE keeps each row's layout the same whether or not its item
            // is marked.
            education_btn.setVisibility(t.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Gson fills item_id and item_name from the reply. selected is never sent by the server, so it
     * starts false for every parsed item until the preselection loop or a tap sets it.
     */
    public class Category {
        private String item_id;
        private String item_name;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }
    }
}
