/*
 * Shows the user's main-line task list. Setup binds an adapter over mList, then posts an empty
 * parameter map to the main-line task endpoint. A successful reply's data array is parsed with
 * Gson into TaskEntity objects and copied into mList, and either the list or the no-data text is
 * shown. Connection and business failures register a retry that resets the request state and sends
 * the same request again. The inner adapter turns each task's finish flag, point mode and icons
 * into one row.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.TaskEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class TaskMainFragment extends BaseFragment {

    /**
     * Created in initData before the first request. The success handler builds one only if this is
     * still null.
     */
    TaskAdapter adapter;

    @ViewInject(id = R.id.listview_task)
    ListView listview_task;
    /**
     * Cleared and refilled in place on each successful reply, then the adapter is notified.
     */
    List<TaskEntity> mList = new ArrayList<>();
    @ViewInject(id = R.id.tv_no_data)
    TextView tv_no_data;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    /**
     * The adapter is attached before requestData runs, so the list view already has one when the
     * reply arrives.
     */
    @Override
    protected void initData() {
        setRequestInit();
        adapter = new TaskAdapter(getActivity(), R.layout.item_task, mList);
        listview_task.setAdapter(adapter);
        requestData();
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Public way to reload. It re-sends the same request with no state reset first.
     */
    public void resfreshData() {
        requestData();
    }

    /**
     * Posts with no progress dialog and no toast, so the user sees only the request-state
     * callbacks below.
     */
    void requestData() {
        Map<String, Object> map = new HashMap<>();
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extra) {
                // The retry resets the request state and calls requestData again, which repeats
                // the first-load path.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extra);
            }

            @Override
            public void onBusinessFail(JSONObject data, Bundle extra) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(data, extra);
            }

            @Override
            public void onBusinessSuccess(JSONObject data, Bundle extra) {
                setRequestSuccess();
                Type type = new TypeToken<List<TaskEntity>>() {
                }.getType();
                // optString returns an empty string when data is absent, and Gson parses that to
                // null, so that case takes the no-data branch.
                List<TaskEntity> list = new Gson().fromJson(data.optString("data"), type);
                // Cleared before branching so an empty reply also drops rows from an earlier load.
                mList.clear();
                if (list == null || list.isEmpty() || list.size() <= 0) {
                    listview_task.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    mList.addAll(list);
                    listview_task.setVisibility(View.VISIBLE);
                    tv_no_data.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new TaskAdapter(getActivity(), R.layout.item_task, mList);
                    if(listview_task != null){
                        listview_task.setAdapter(adapter);
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.MAIN_LINE_TASK, params);

    }

    class TaskAdapter extends CommonAdapter<TaskEntity> {

        public TaskAdapter(Context context, int layoutId, List<TaskEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, TaskEntity t) {
            holder.setText(R.id.title, t.getTitle());
            TextView statusTv = (TextView) holder.getView(R.id.status);
            ImageView icon = (ImageView) holder.getView(R.id.icon);
            ImageView logo = (ImageView) holder.getView(R.id.logo);
            TextView point = (TextView) holder.getView(R.id.point);
            TextView desc = (TextView) holder.getView(R.id.desc);

            // A finish value of zero or below counts as not done. For example, is_finsih 1 gives
            // the completed text with status, icon and point all selected, which switches their
            // styling.
            if (t.getIs_finsih() <= 0) {
                statusTv.setText(getResources().getString(R.string.makerstar_tab4_member_task_no_complete));
                statusTv.setSelected(false);
                icon.setSelected(false);
                point.setSelected(false);
            } else {
                statusTv.setText(getResources().getString(R.string.makerstar_tab4_member_task_completed));
                statusTv.setSelected(true);
                icon.setSelected(true);
                point.setSelected(true);
            }
            desc.setText(t.getDesc());
            if (!StringUtil.isEmpty(t.getDesc())) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
            // Point mode 1 shows a fixed text instead of a number. Any other mode shows the value,
            // so point 20 displays "20".
            if (t.getPoint_pattern() == 1) {
                point.setText(getResources().getString(R.string.makerstar_tab4_member_task_radom));
            } else {
                point.setText(t.getPoint() + "");
            }
            // The logo appears only when an icon name exists. A finished task loads its icon and
            // an unfinished one loads the grey icon, both prefixed with Config.IMG_URL_PRE.
            if (!StringUtil.isEmpty(t.getIcon())) {
                logo.setVisibility(View.VISIBLE);
                String url;
                if (t.getIs_finsih() > 0) {
                    url = Config.IMG_URL_PRE + t.getIcon();
                } else {
                    url = Config.IMG_URL_PRE + t.getGrey_icon();
                }
                ImageLoader.getInstance().displayImage(url, logo, new ImageListener());
            } else {
                logo.setVisibility(View.GONE);
            }
        }
    }
}
