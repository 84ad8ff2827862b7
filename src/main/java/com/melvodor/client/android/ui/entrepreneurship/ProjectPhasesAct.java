/*
 * Fetches the list of project phases and lets the user pick one, returning its value and text as
 * result extras. It uses the EducationTypeAct.Education model and EducationAdapter. Entries whose
 * value matches the "value" extra from the launching screen are marked selected once the list
 * arrives.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.EducationAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 项目阶段
 */
public class ProjectPhasesAct extends BaseAct {

    @ViewInject(id = R.id.phases_list)
    private ListView phases_list;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    private List<EducationTypeAct.Education> mList;
    private EducationAdapter mAdapter;
    /**
     * Value chosen earlier, taken from the launching Intent; it is used only to mark the matching
     * entries after loading.
     */
    private String value;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_phases);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("项目阶段");
        value = getIntent().getStringExtra("value");
        mList = new ArrayList<>();

        mAdapter = new EducationAdapter(this, R.layout.education_item1, mList);
        phases_list.setAdapter(mAdapter);
        getProjectPhases();
    }

    private void getProjectPhases() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<EducationTypeAct.Education>>() {}.getType();
                // Gson parses the "data" string of the response into Education items.
                List<EducationTypeAct.Education> list = new Gson().fromJson(resp.optString("data"), listType);
                mList.clear();
                if (!list.isEmpty()) {
                    mList.addAll(list);
                    // Marks every entry whose value equals the passed value; TextUtils.equals is
                    // null-safe, so for example a value of "2" marks the entry whose value is "2".
                    if (StringUtil.isNotEmpty(value)) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (TextUtils.equals(mList.get(i).getValue(), value)) {
                                mList.get(i).setSelected(true);
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Set after the response, so the empty text only appears when the loaded list
                // really is empty.
                phases_list.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GET_PROJECT_PHASES, params);
    }

    @Override
    protected void initEvent() {
        phases_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!AppUtil.isFastClick()) {
                    // All flags are cleared before the tapped entry is set, so exactly one row is
                    // selected when the result is returned and the screen finishes.
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setSelected(false);
                    }
                    mList.get(position).setSelected(true);
                    mAdapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    // The caller receives the Education value as "value" and its text as "text".
                    intent.putExtra("value", mList.get(position).getValue());
                    intent.putExtra("text", mList.get(position).getText());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
