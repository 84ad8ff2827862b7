/*
 * Lists repair stations from GET_LOCATION_LIST for the user to pick one, marking the station whose
 * id came in through the launching Intent. initData binds mList to a SiteAdapter and starts the
 * request. The success callback rebuilds mList from the response's "data" array and refreshes the
 * list. A tap checks a single row and returns its id and name with RESULT_OK before the screen
 * finishes.
 */
package com.melvodor.client.android.ui.property;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 报修 - 维修基站
 */
public class RepairStationAct extends BaseAct {
	@ViewInject(id = R.id.site_list)
	private ListView site_list;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;

	/**
	 * The adapter is built over this exact list, which the load callback clears and refills rather
	 * than replacing.
	 */
	private SiteAdapter mAdapter;
	private List<Site> mList;

	/**
	 * Preselected station id from the "id" Intent extra; stays null when the caller supplies none.
	 */
	private String id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_repair_site);
	}

	@Override
	protected void initData() {
		initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_visitor_station));

		id = getIntent().getStringExtra("id");
		mList = new ArrayList<>();
		mAdapter = new SiteAdapter(RepairStationAct.this, R.layout.education_item1, mList);
		site_list.setAdapter(mAdapter);

		getLocationList();
	}

    /**
     * The request body is an empty JSON object passed through HttpParamsBuilder and sent as the
     * "params" form field by POST.
     */
    private void getLocationList(){
        JSONObject params = new JSONObject();

        String str = new HttpParamsBuilder(this).getParams(params.toString());

        AjaxParams a_params = new AjaxParams();
        a_params.put("params", str);

        // Only the success path is overridden; errors fall to the default HttpResultHandlerImpl
        // handling, and no retry is set up here.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject payload, Bundle bundle) {
                String s = payload.optString("data");
                // Logs the raw "data" string at error level on every successful load.
                Log.e(TAG, "s====" + s);
                Type type = new TypeToken<List<Site>>(){}.getType();
                // Gson returns null when "data" is missing, because optString then yields an empty
                // string, so the list stays empty in that case.
                List<Site> list = new Gson().fromJson(s, type);

                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }

                // Matching uses TextUtils.equals on each row, so every row sharing the preselected
                // id is checked, not just the first.
                if(StringUtil.isNotEmpty(id)){
                    for(int i=0; i<mList.size(); i++){
                        if(TextUtils.equals(mList.get(i).getId(),id)){
                            mList.get(i).setSelected(true);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Setting the empty view here keeps the empty message hidden until a response has
                // been handled.
                site_list.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_LOCATION_LIST, a_params);
    }

	@Override
	protected void initEvent() {
		site_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Resets every row first, so only the tapped row stays checked after the refresh.
				for(int i = 0; i<mList.size(); i++){
					mList.get(i).setSelected(false);
				}

				mList.get(position).setSelected(true);
				mAdapter.notifyDataSetChanged();

				Intent data = new Intent();
				data.putExtra("id",mList.get(position).getId());
				data.putExtra("name",mList.get(position).getName());
				// The result Intent carries the chosen station's "id" and "name".
				setResult(RESULT_OK,data);
				finish();
			}
		});
	}

	public class SiteAdapter extends CommonAdapter<Site> {
		public SiteAdapter(Context context, int layoutId, List<Site> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder viewHolder, Site t) {
			viewHolder.setText(R.id.education_name, t.getName());

			ImageView education_btn = viewHolder.getView(R.id.education_btn);
			// A selected row shows its check icon; others hide it but keep its space, so the
			// layout does not shift.
			education_btn.setVisibility(t.isSelected()?View.VISIBLE:View.INVISIBLE);
		}
	}

	/**
	 * Row model filled by Gson from "id" and "name"; the selected flag is local UI state and
	 * defaults to false.
	 */
	public class Site{
		private String id;
		private String name;
		private boolean selected;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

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
	}
}
