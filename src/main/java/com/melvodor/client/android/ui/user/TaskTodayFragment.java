/*
 * Shows today's task list with the same load-and-retry flow as the main task screen, but posts to
 * the today-task endpoint. initData binds an adapter over mList and fires the first request. A
 * successful reply is parsed with Gson into TaskEntity objects, copied into mList, and the adapter
 * is notified. Either the list or the no-data text is then made visible. Failures install a retry
 * that resets the request state and calls requestData again. The inner adapter draws each task's
 * completion state and points, and always loads a rounded logo.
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
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class TaskTodayFragment extends BaseFragment {
    /**
     * Set in initData before the first request. The success handler calls it without a null check,
     * so requestData must not complete before initData has run.
     */
    TaskAdapter adapter;
    @ViewInject(id = R.id.listview_task)
    ListView listview_task;
    /**
     * Filled only by the success handler: it is cleared first, then refilled from the parsed
     * reply.
     */
    List<TaskEntity> mList = new ArrayList<>();
    @ViewInject(id = R.id.tv_no_data)
    TextView tv_no_data;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    protected void initData() {
        // The adapter is attached before requestData so rows can render as soon as the reply
        // lands.
        setRequestInit();
        adapter = new TaskAdapter(getActivity(), R.layout.item_task, mList);
        listview_task.setAdapter(adapter);
        requestData();
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Public reload hook. It re-sends the request without calling setRequestInit.
     */
    public void refreshData() {
        requestData();
    }
    /**
     * An empty map still goes through RequestParamsUtil so the body has the shared "params"
     * format. The request is a POST with no dialog and no toast.
     */
    void requestData() {
        Map<String, Object> map = new HashMap<>();
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extra) {
                // The retry resets the request state, then calls requestData again.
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
                // Business failures get the same retry as connection errors before the default
                // handling runs.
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
                // A missing data key yields an empty string, which Gson parses to null, so it is
                // handled as no data.
                List<TaskEntity> list = new Gson().fromJson(data.optString("data"), type);
                // Clearing before the branch means an empty reply also removes rows from an
                // earlier load.
                mList.clear();
                if (list == null || list.isEmpty() || list.size() <= 0) {
                    listview_task.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    mList.addAll(list);
                    listview_task.setVisibility(View.VISIBLE);
                    tv_no_data.setVisibility(View.GONE);
                }
                // The notify runs in both branches, so the adapter always reflects the cleared or
                // refilled list.
                adapter.notifyDataSetChanged();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.TODAY_TASK, params);
    }

    class TaskAdapter extends CommonAdapter<TaskEntity> {
        /**
         * Options shared by every row. They cache in memory and on disk, show a transparent image
         * while loading, on failure or for an empty URI, and round the corners.
         */
        DisplayImageOptions dio;

        public TaskAdapter(Context context, int layoutId, List<TaskEntity> datas) {
            super(context, layoutId, datas);
            // The 65 dp radius is converted to pixels for this device, because
            // RoundedBitmapDisplayer takes pixels.
            int radius_dp = 65;
            int radius_px = AppUtil.dip2px(context, radius_dp);
            dio = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.transparent)
                    .showImageOnLoading(R.drawable.transparent)
                    .showImageForEmptyUri(R.drawable.transparent)
                    .displayer(new RoundedBitmapDisplayer(radius_px))
                    .build();
        }

        @Override
        public void convert(ViewHolder holder, TaskEntity t) {
            holder.setText(R.id.title, t.getTitle());
            TextView statusTv = (TextView) holder.getView(R.id.status);
            ImageView icon = (ImageView) holder.getView(R.id.icon);
            ImageView logo = (ImageView) holder.getView(R.id.logo);
            TextView point = (TextView) holder.getView(R.id.point);
            TextView desc = (TextView) holder.getView(R.id.desc);
            // A finish value of zero or below is not done. A positive one selects the status, icon
            // and point views, which switches their styling, and shows the completed text.
            if (t.getIs_finsih() <= 0) {
                statusTv.setText(getResources().getString(R.string.makerstar_tab4_member_task_no_complete));
                statusTv.setSelected(false);
                icon.setSelected(false);
                point.setSelected(false);
            } else {
                statusTv.setText(getResources().getString(R.string.makerstar_tab4_member_task_completed));
                icon.setSelected(true);
                statusTv.setSelected(true);
                point.setSelected(true);
            }
            desc.setText(t.getDesc());
            if (!StringUtil.isEmpty(t.getDesc())) {
                desc.setVisibility(View.VISIBLE);
            } else {
                desc.setVisibility(View.GONE);
            }
            // Point mode 1 shows a fixed text in place of a number. Otherwise the number is shown,
            // so point 15 displays "15".
            if (t.getPoint_pattern() == 1) {
                point.setText(getResources().getString(R.string.makerstar_tab4_member_task_radom));
            } else {
                point.setText(t.getPoint() + "");
            }
            // The logo is never hidden, and it always uses the coloured icon whether or not the
            // task is finished.
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getIcon(), logo, dio, new ImageListener());
        }
    }

}
