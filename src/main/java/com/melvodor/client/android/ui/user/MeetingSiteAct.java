/*
 * Shows a list of cities, each with its meeting locations, loaded by one POST request, and hands
 * the tapped location back to the calling screen. initData builds the list and adapter and then
 * starts getLocationList. A successful response replaces the list contents in place and refreshes
 * the adapter. A failed response installs a retry that runs the same request again. The activity
 * and SiteAdapter hold the same List instance, so after the activity changes it the adapter only
 * needs notifyDataSetChanged. A tap on a location marks it selected within its city, sets result
 * code 20 with the location's id and name, and finishes.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MeetingSiteEntity;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MeetingSiteAct extends BaseAct {

    @ViewInject(id = R.id.site_list)
    private ListView site_list;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    /**
     * Assigned only in initData and afterwards changed only in place, so the adapter that was
     * built on it keeps seeing its current contents.
     */
    private List<MeetingSiteEntity> mList;
    private SiteAdapter mAdapter;
    private String id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting_site);
    }

    @Override
    protected void initData() {
        setRequestInit();
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_visitor_station));

        id = getIntent().getStringExtra("id");

        mList = new ArrayList<>();
        // The adapter receives mList itself, not a copy, so the later clear and addAll calls on
        // mList change what the adapter shows.
        mAdapter = new SiteAdapter(this, R.layout.education_item, mList);
        site_list.setAdapter(mAdapter);

        getLocationList();
    }

    private void getLocationList() {
        AjaxParams params = new AjaxParams();
        // The request carries an empty parameter map, wrapped by
        // RequestParamsUtil.getHttpParamsV2.
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessFail(JSONObject obj, Bundle bundle) {
                // Both failure paths install the same retry listener. Its onRefresh calls
                // setRequestInit and then sends this request again, so each retry goes back
                // through this same handler.
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getLocationList();
                    }
                });
                super.onBusinessFail(obj, bundle);
            }

            @Override
            public void onConnectError(Bundle bundle) {
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getLocationList();
                    }
                });
                super.onConnectError(bundle);
            }

            @Override
            public void onBusinessSuccess(JSONObject obj, Bundle bundle) {
                setRequestSuccess();
                // The "data" field is parsed as a JSON array of MeetingSiteEntity. A TypeToken is
                // used because the generic List type cannot be given to Gson as a plain class.
                String string = obj.optString("data");
                Type type = new TypeToken<List<MeetingSiteEntity>>() {
                }.getType();
                List<MeetingSiteEntity> list = new Gson().fromJson(string, type);
                // Clearing first means a retry replaces the old entries instead of appending to
                // them. A null or empty result leaves the list empty.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }


                mAdapter.notifyDataSetChanged();
                // The empty view is linked to the list only here, after a successful response.
                // From then on the ListView shows list_empty whenever the adapter has no cities.
                site_list.setEmptyView(list_empty);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_CITY_LOCATION_LIST, params);

    }

    @Override
    protected void initEvent() {

    }

    /**
     * One row per city: a title, plus a container filled with one child view for each location of
     * that city.
     */
    public class SiteAdapter extends ArrayAdapter<MeetingSiteEntity> {

        Context mContext;
        List<MeetingSiteEntity> mList;

        public SiteAdapter(Context context, int resource,
                           List<MeetingSiteEntity> objects) {
            super(context, resource, objects);
            mContext = context;
            mList = objects;
        }

        @Override
        public int getCount() {
            // The count is read from the shared list, so it matches whatever the activity last put
            // into mList.
            return mList.size();

        }

        @Override
        public MeetingSiteEntity getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder kept as the row's tag, so the findViewById
            // lookups run only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.education_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MeetingSiteEntity t = mList.get(position);
            holder.tv.setText(t.getCity_name());
            // A recycled row still holds the location views of the city it showed before, so they
            // are removed before this city's locations are added.
            holder.container.removeAllViews();

            if (!t.getLocation_list().isEmpty()) {
                for (int i = 0; i < t.getLocation_list().size(); i++) {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.education_item1, null);
                    // Each location view carries its Location as its tag. The click handler reads
                    // the tag back to know which entry was tapped.
                    v.setTag(t.getLocation_list().get(i));
                    ImageView iv = (ImageView) v.findViewById(R.id.education_btn);
                    TextView tv = (TextView) v.findViewById(R.id.education_name);
                    tv.setText(t.getLocation_list().get(i).getLocation_name());
                    holder.container.addView(v);

                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Taps that AppUtil.isFastClick reports as too quick do nothing.
                            if (!AppUtil.isFastClick()) {
                                MeetingSiteEntity.Location location = (MeetingSiteEntity.Location) v.getTag();
                                // Selection is exclusive within this city only. The tapped
                                // location, matched with equals, gets select true and every other
                                // location of the same city gets false; locations in other cities
                                // keep their flags.
                                for (int i = 0; i < t.getLocation_list().size(); i++) {
                                    LogUtil.e(MeetingSiteAct.this.TAG, "=======" + t.getLocation_list().get(i).equals(location));
                                    if (t.getLocation_list().get(i).equals(location)) {
                                        t.getLocation_list().get(i).setSelect(true);
                                    } else {
                                        t.getLocation_list().get(i).setSelect(false);
                                    }
                                }
                                SiteAdapter.this.notifyDataSetChanged();

                                Intent intent = new Intent(MeetingSiteAct.this, MeetingList2Act.class);
                                intent.putExtra("id", location.getLocation_id());
                                intent.putExtra("name", location.getLocation_name());
                                // The caller receives result code 20, with the location id under
                                // "id" and the location name under "name".
                                setResult(20, intent);
                                MeetingSiteAct.this.finish();

                            }
                        }
                    });
                    // The check icon follows the stored select flag, so after notifyDataSetChanged
                    // redraws the rows, only the selected location of a city shows it.
                    if (t.getLocation_list().get(i).isSelect()) {
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {

            LinearLayout container;
            TextView tv;

            public ViewHolder(View view) {
                tv = (TextView) view.findViewById(R.id.parent_name);
                container = (LinearLayout) view.findViewById(R.id.container);
            }
        }
    }

    int mposition = -1;

    @Override
    protected void onResume() {
        // Redraws the rows from the current list on every resume. The null check skips this before
        // initData has created the list.
        if (mList != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }


}
