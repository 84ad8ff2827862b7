/*
 * Lets the user pick a room type for one lodging and returns it to the caller. initData takes
 * "lodging_id" from the intent, binds the adapter to mList and requests the types. The request
 * POSTs the id to GET_HOUSE_TYPE_BY_LODGING_ID with a progress dialog, and Gson parses the "data"
 * array into NameType items. Tapping a row returns that item's house_type_id and typename with
 * RESULT_OK and closes the screen.
 */
package com.melvodor.client.android.ui.mainv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ApartmentRoomListAct extends BaseAct {

    /**
     * The field names match the JSON keys, so Gson fills them by name from each array element.
     */
    public class NameType {
        public String house_type_id;
        public String typename;
    }

    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    @ViewInject(id = R.id.type_list_view)
    private ListView type_list_view;

    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll rather
     * than replaced.
     */
    private List<NameType> mList;
    private NameTypeApapter mAdapter;

    private String lodging_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apartment_room);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("选择房型");

        mList = new ArrayList<NameType>();
        mAdapter = new NameTypeApapter(ApartmentRoomListAct.this, R.layout.education_item1, mList);
        type_list_view.setAdapter(mAdapter);

        lodging_id = getIntent().getStringExtra("lodging_id");

        getHouseTypeByLodgingId();
    }

    @Override
    protected void initEvent() {
        // The row position indexes mList directly, which stays in step with the adapter because
        // both share the list.
        type_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("house_type_id", mList.get(position).house_type_id);
                intent.putExtra("typename", mList.get(position).typename);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 获取房型信息
     */
    private void getHouseTypeByLodgingId() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lodging_id", lodging_id);

        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<NameType>>() {
                }.getType();
                // Gson yields null when "data" is absent (optString gives ""), and the null check
                // below then leaves the list empty.
                List<NameType> data = new Gson().fromJson(resp.optString("data"), listType);
                // The list is cleared even when nothing comes back, so a reload with no types
                // shows an empty list.
                mList.clear();
                if (data != null && !data.isEmpty()) {
                    mList.addAll(data);
                }
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after a response arrives; before then the
                // ListView does not switch to list_empty.
                type_list_view.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.GET_HOUSE_TYPE_BY_LODGING_ID, params);
    }

    /**
     * Binds each type's typename into the education_name view of the education_item1 row layout.
     */
    public class NameTypeApapter extends CommonAdapter<NameType> {
        public NameTypeApapter(Context context, int layoutId, List<NameType> datas) {
            super(context, layoutId, datas);

        }

        @Override
        public void convert(ViewHolder holder, NameType item) {
            holder.setText(R.id.education_name, item.typename);
        }
    }
}
