/*
 * Lets the user pick a project domain from a tree fetched from the server, and returns the chosen
 * leaf's id and name as the "value" and "text" result extras. mList is the list the adapter shows
 * and is always changed in place. Tapping a node that has children saves the current level into
 * tempList and shows the children. The back key restores the saved level before it will close the
 * screen. tempList holds only the level shown just before the most recent step down.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 项目领域
 */
public class ProjectDomainAct extends BaseAct {
    @ViewInject(id = R.id.domain_list)
    private ListView domain_list;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;
    /**
     * Wraps mList directly, so each change to mList is followed by notifyDataSetChanged rather
     * than building a new adapter.
     */
    private DomainAdapter mAdapter;
    /**
     * tempList is non-empty only while a child level is shown; onBackPressed uses that to decide
     * between going up a level and leaving.
     */
    private List<Domain> mList, tempList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_domain);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("项目领域");

        mList = new ArrayList<>();
        tempList = new ArrayList<>();
        mAdapter = new DomainAdapter(this, R.layout.education_item1, mList);
        domain_list.setAdapter(mAdapter);
        getProjectDomain();
    }

    private void getProjectDomain() {
        AjaxParams params = new AjaxParams();
        // An empty map is sent, so the request carries no filter.
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Domain>>() {}.getType();
                // Gson parses the "data" string; a null or empty result leaves mList empty, and
                // list_empty is then shown.
                List<Domain> list = new Gson().fromJson(resp.optString("data"), listType);
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after the response, so the empty text never
                // appears while the list is still loading.
                domain_list.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GET_PROJECT_DOMAINS, params);
    }

    @Override
    protected void initEvent() {
        domain_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!AppUtil.isFastClick()) {
                    Domain domain = mList.get(position);
                    // A null children list is treated the same as an empty one, so such a node
                    // counts as a leaf.
                    if (domain.getChildren() != null && !domain.getChildren().isEmpty()) {
                        // tempList must copy mList before mList is cleared; reversing the order
                        // would save an empty level and break going back.
                        tempList.clear();
                        tempList.addAll(mList);
                        mList.clear();
                        mList.addAll(domain.getChildren());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        // Only a leaf ends the screen, with RESULT_OK and its id as "value" and
                        // its name as "text".
                        intent.putExtra("value", mList.get(position).getId());
                        intent.putExtra("text", mList.get(position).getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Restores the saved level and empties tempList, so a second back press closes the screen.
        if (tempList.size() > 0) {
            mList.clear();
            mList.addAll(tempList);
            tempList.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gson model for one domain node; children nests the same type, so a level of any depth can be
     * parsed.
     */
    public class Domain {
        private String name;
        private String id;
        private List<Domain> children;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<Domain> getChildren() {
            return children;
        }

        public void setChildren(List<Domain> children) {
            this.children = children;
        }
    }

    /**
     * Binds each node's name and shows an arrow only for nodes that have children. INVISIBLE keeps
     * the icon's space so names stay aligned.
     */
    public class DomainAdapter extends CommonAdapter<Domain> {

        public DomainAdapter(Context context, int layoutId, List<Domain> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Domain t) {
            holder.setText(R.id.education_name, t.getName());
            ImageView education_btn = (ImageView) holder.getView(R.id.education_btn);
            if (t.getChildren() != null && t.getChildren().size() > 0) {
                // The image is set on every bind because recycled rows may come from a leaf row,
                // where the icon was hidden.
                education_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_rarrow));
                education_btn.setVisibility(View.VISIBLE);
            } else {
                education_btn.setVisibility(View.INVISIBLE);
            }
        }
    }
}
