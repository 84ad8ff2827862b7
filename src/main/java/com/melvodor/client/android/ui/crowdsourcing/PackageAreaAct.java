/*
 * Lets the user choose up to five leaf areas from a three-level tree fetched from the server, and
 * saves the choice. requestData loads the full tree into mList for the left list.
 * getMyDemendDistance then loads the saved choice into tempList and idDatas and marks matching
 * tree nodes as selected. createView draws the second and third levels of one top-level entry into
 * container. Adds and removes change tempList and idDatas together. The save button posts the
 * idDatas entries matching tempList and stays hidden until the first load succeeds.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Facilitator;
import com.melvodor.client.android.entity.IDData;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.sxd.utils.sharedpfrs.SharedPfrsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 设置需求方区域
 */
public class PackageAreaAct extends BaseAct implements View.OnClickListener {

    /**
     * Grid of the chosen leaves, backed by tempList; tapping one removes it from the choice.
     */
    @ViewInject(id = R.id.gv_area)
    private GridView gv_area;
    /**
     * Full tree of top-level entries, each holding groups that hold selectable leaves. The select
     * flag marks the highlighted left row and the chosen leaves.
     */
    private List<Facilitator> mList;
    private FacilitatorAdapter mAdapter;
    @ViewInject(id = R.id.listView)
    ListView listView;
    @ViewInject(id = R.id.container)
    LinearLayout container;
    /**
     * Chosen leaves in the order they were added. Save accepts one to five of them, and the leaf
     * grids refuse to add a sixth.
     */
    private List<Facilitator> tempList = new ArrayList<Facilitator>();
    private PackageAreaAdapter mPackageAreaAdapter;

    @ViewInject(id = R.id.btn_close)
    private ImageView btn_close;

    @ViewInject(id = R.id.package_hint_layout)
    private ViewGroup package_hint_layout;

    /**
     * One entry per chosen leaf, holding the three ids passed to its constructor: the top-level
     * id, the group id, then the leaf id. getItem_id3 is the value compared with leaf ids.
     */
    List<IDData> idDatas = new ArrayList<IDData>();

    /**
     * Buffer reused to build the save payload; it is reset before each save.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_package_area);
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_crowd_limit_setting));
        initLeftIv();
        DensityUtil.parserInfo(this);
        setRequestInit();
        // Save handler. For two chosen leaves the payload becomes {"arr":[{...},{...}]}, with one
        // object of item_id3, item_id2 and item_id1 per leaf.
        initRightTwo(0, getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!AppUtil.isFastClick()) {
                    if (tempList.size() > 5) {
                        ToastUtil.show(PackageAreaAct.this, R.string.makerstar_tab4_member_crowd_limit_more);
                    } else if (tempList.size() <= 0) {
                        ToastUtil.show(PackageAreaAct.this, R.string.makerstar_tab4_member_crowd_setting_area);

                    } else {
                        sb.setLength(0);
                        // The outer loop runs over idDatas, so payload order follows idDatas, and
                        // an entry is appended once for each tempList element with the same id.
                        for (int i = 0; i < idDatas.size(); i++) {
                            IDData item = idDatas.get(i);
                            for (int j = 0; j < tempList.size(); j++) {
                                if (item.getItem_id3().equals(tempList.get(j).getId())) {
                                    String json = "{\"item_id3\":\"" + item.getItem_id3() + "\", \"item_id2\":\"" + item.getItem_id2() + "\",\"item_id1\":\"" + item.getItem_id1() + "\"}";
                                    sb.append(json + ",");
                                }
                            }
                        }

                        HttpParamsBuilder bulider = new HttpParamsBuilder(PackageAreaAct.this);
                        String data = sb.toString();
                        // Drops the trailing comma added after every object, so "a,b," becomes
                        // "a,b".
                        data = data.substring(0, sb.length() - 1);

                        data = "[" + data + "]";
                        data = "{\"arr\":" + data + "}";
                        // The JSON is passed through HttpParamsBuilder and sent as the single form
                        // field "params", the same shape the load requests use.
                        String s = bulider.getParams(data);
                        AjaxParams params = new AjaxParams();
                        params.put("params", s);

                        new CommonHttp(PackageAreaAct.this, new CommonHttp.HttpResultHandlerImpl() {

                            @Override
                            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                                ToastUtil.show(PackageAreaAct.this, R.string.makerstar_tab4_member_save_success);
                                // RESULT_OK tells the calling screen that the areas were saved
                                // before this screen closes.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.DEMENDDISTANCE, params);


                    }
                }


            }
        });
        // Hidden here; the first-load success handler shows it.
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // The hint stays hidden only once the close button has stored "0" under "is_hint".
        if (SharedPfrsUtil.getString(PackageAreaAct.this, "is_hint", "close").equals("0")) {
            package_hint_layout.setVisibility(View.GONE);
        } else {
            package_hint_layout.setVisibility(View.VISIBLE);
        }

        // Both adapters are given the list objects themselves. Later code therefore mutates
        // tempList and mList in place and calls notifyDataSetChanged, never replacing the lists.
        mPackageAreaAdapter = new PackageAreaAdapter(this, R.layout.item_package_area, tempList);
        gv_area.setAdapter(mPackageAreaAdapter);


        mList = new ArrayList<Facilitator>();
        mAdapter = new FacilitatorAdapter(this, R.layout.item_demand, mList);
        listView.setAdapter(mAdapter);

        // The hint choice and the adapters are ready before the first response arrives.
        requestData();


    }

    /**
     * Loads the full tree with an empty JSON object as params. On a business failure or a
     * connection error it shows the failure view, whose retry resets the page and calls this
     * method again.
     */
    private void requestData() {

        String s = new HttpParamsBuilder(this).getParams("{}");
        AjaxParams params = new AjaxParams();
        params.put("params", s);

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        PackageAreaAct.this.requestData();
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
                        PackageAreaAct.this.requestData();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // The data field is parsed by Gson as a list of Facilitator and copied into mList,
                // so the adapter keeps the same list object.
                String s = resp.optString("data");
                Log.e(TAG, "s====" + s);
                findViewById(R.id.tv_right_text).setVisibility(View.VISIBLE);
                Type listType = new TypeToken<List<Facilitator>>() {
                }.getType();
                List<Facilitator> list = new Gson().fromJson(s, listType);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The saved choice is fetched only after the tree is in mList, because it marks
                // nodes of mList as selected.
                getMyDemendDistance();

                // Draws the first top-level entry's groups, matching the starting value of index.
                createView(mList.get(0).getId(), mList.get(0));
            }

        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.FACILITATOR, params);

    }


    /**
     * The response has the same three-level shape as the tree but holds only saved leaves. Each
     * leaf goes into tempList and idDatas, and every leaf of mList with the same id gets its
     * select flag set. tempList therefore holds objects from this response, which is why removals
     * elsewhere match by id rather than by object.
     */
    protected void getMyDemendDistance() {
        String s = new HttpParamsBuilder(this).getParams("{}");
        AjaxParams params = new AjaxParams();
        params.put("params", s);

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                String s = resp.optString("data");
                Log.e(TAG, "s====" + s);
                Type listType = new TypeToken<List<Facilitator>>() {
                }.getType();
                List<Facilitator> list = new Gson().fromJson(s, listType);

                // Cleared first so a reload does not repeat leaves.
                tempList.clear();
                if (!list.isEmpty()) {
                    gv_area.setVisibility(View.VISIBLE);
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < list.get(i).getData().size(); j++) {
                            for (int k = 0; k < list.get(i).getData().get(j).getData().size(); k++) {
                                tempList.add(list.get(i).getData().get(j).getData().get(k));

                                IDData data = new IDData(list.get(i).getId(), list.get(i).getData().get(j).getId(), list.get(i).getData().get(j).getData().get(k).getId());
                                idDatas.add(data);


                                // Searches the whole tree for each saved leaf, so a leaf id
                                // appearing under several groups is marked in each of them.
                                for (int m = 0; m < mList.size(); m++) {
                                    for (int s2 = 0; s2 < mList.get(m).getData().size(); s2++) {
                                        for (int p = 0; p < mList.get(m).getData().get(s2).getData().size(); p++) {
                                            if (TextUtils.equals(mList.get(m).getData().get(s2).getData().get(p).getId(), list.get(i).getData().get(j).getData().get(k).getId())) {
                                                mList.get(m).getData().get(s2).getData().get(p).setSelect(true);
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        // Rebuilds the container for the first top-level entry so its grids show
                        // the new select flags.
                        createView(mList.get(0).getId(), mList.get(0));
                    }

                } else {
                    // With nothing saved, the chosen-area grid is hidden.
                    gv_area.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                mPackageAreaAdapter.notifyDataSetChanged();
            }


        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.MY_DEMEND_DISTANCE, params);

    }

    @Override
    protected void initEvent() {

        // Highlights only the tapped row and records its position in index. This lets removals
        // from gv_area redraw the same entry. It then rebuilds the container.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (i == position) {
                            mList.get(i).setSelect(true);
                        } else {
                            mList.get(i).setSelect(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    index = position;
                    createView(mList.get(position).getId(), mList.get(position));
                }
            }
        });

        // Removing a chosen leaf first clears the select flag on every matching tree leaf and
        // drops its idDatas entries. Only then is it taken out of tempList, because
        // tempList.get(position) must still point at it during those steps.
        gv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mList.get(i).getData().isEmpty()) {
                            for (int j = 0; j < mList.get(i).getData().size(); j++) {
                                if (!mList.get(i).getData().get(j).getData().isEmpty()) {
                                    for (int k = 0; k < mList.get(i).getData().get(j).getData().size(); k++) {
                                        if (TextUtils.equals(mList.get(i).getData().get(j).getData().get(k).getId(), tempList.get(position).getId())) {
                                            mList.get(i).getData().get(j).getData().get(k).setSelect(false);
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // Iterates backward so remove(k) never skips the element shifted into position
                    // k.
                    for (int k = idDatas.size() - 1; k >= 0; k--) {
                        if (TextUtils.equals(idDatas.get(k).getItem_id3(), tempList.get(position).getId())) {
                            idDatas.remove(k);
                        }
                    }
                    tempList.remove(position);
                    mPackageAreaAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    // Redraws the entry currently shown so the removed leaf loses its highlight
                    // there.
                    createView(mList.get(index).getId(), mList.get(index));
                }
            }
        });

        btn_close.setOnClickListener(this);
    }

    /**
     * Position in mList of the entry drawn in container; it stays 0 until a left row is tapped.
     */
    private int index = 0;

    /**
     * Clears container and inflates one row per group, holding the group name and a grid of its
     * leaves. Each grid adapter uses the group's own child list, so toggling a leaf changes the
     * same object held in mList. The id parameter becomes the first id of each new IDData.
     */
    void createView(final String id, final Facilitator facilitator) {
        container.removeAllViews();
        for (int i = 0; i < facilitator.getData().size(); i++) {
            // Final copy of the loop index, so the listener can read the group id.
            final int temp = i;
            View v = LayoutInflater.from(this).inflate(R.layout.item_demand_list, container, false);
            TextView facilitator_type = (TextView) v.findViewById(R.id.facilitator_type);
            facilitator_type.setText(facilitator.getData().get(i).getName());

            GridView gridView = (GridView) v.findViewById(R.id.gridView);
            final List<Facilitator> childList = facilitator.getData().get(i).getData();
            final FacilitatorAdapter adapter = new FacilitatorAdapter(this, R.layout.item_brand_2, childList);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (!AppUtil.isFastClick()) {
                        // Only the tapped position is acted on; the loop just locates it.
                        for (int j = 0; j < childList.size(); j++) {
                            if (j == position) {
                                // Deselecting removes every tempList and idDatas entry with this
                                // leaf's id, covering copies that came from the saved-choice
                                // response.
                                if (childList.get(j).isSelect()) {
                                    childList.get(j).toggle();
                                    for (int k = tempList.size() - 1; k >= 0; k--) {
                                        if (TextUtils.equals(tempList.get(k).getId(), childList.get(j).getId())) {
                                            tempList.remove(k);
                                        }
                                    }
                                    for (int k = idDatas.size() - 1; k >= 0; k--) {
                                        if (TextUtils.equals(idDatas.get(k).getItem_id3(), childList.get(j).getId())) {
                                            idDatas.remove(k);
                                        }
                                    }

                                } else {
                                    // With five already chosen, it returns before toggling, so a
                                    // sixth tap leaves the flag and both lists unchanged.
                                    if (tempList.size() >= 5) {
                                        ToastUtil.show(PackageAreaAct.this, R.string.makerstar_tab4_member_crowd_limit_more);
                                        return;
                                    }
                                    childList.get(j).toggle();
                                    Log.e(TAG, "==========add====");
                                    IDData data = new IDData(id, facilitator.getData().get(temp).getId(), childList.get(j).getId());
                                    idDatas.add(data);
                                    tempList.add(childList.get(j));
                                }
                            }

                        }

                        // The chosen-area grid is shown only while at least one leaf is chosen.
                        gv_area.setVisibility(tempList.isEmpty() ? View.GONE : View.VISIBLE);
                        mPackageAreaAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            container.addView(v);
        }
    }


    /**
     * Used for the left list and the leaf grids. setSelected lets the layout style ban_txt from
     * each item's select flag.
     */
    class FacilitatorAdapter extends CommonAdapter<Facilitator> {
        public FacilitatorAdapter(Context context, int layoutId,
                                  List<Facilitator> datas) {
            super(context, layoutId, datas);
            this.mDatas = datas;
        }

        @Override
        public void convert(final ViewHolder holder, Facilitator t) {
            TextView tv = holder.getView(R.id.ban_txt);
            tv.setText(t.getName());
            tv.setSelected(t.isSelect());
        }
    }

    // 已选择的
    class PackageAreaAdapter extends CommonAdapter<Facilitator> {
        public PackageAreaAdapter(Context context, int layoutId,
                                  List<Facilitator> datas) {
            super(context, layoutId, datas);
            this.mDatas = datas;
        }

        @Override
        public void convert(final ViewHolder holder, Facilitator t) {
            // Shows only the name, since every item here is already chosen.
            TextView tv = holder.getView(R.id.ban_txt);
            tv.setText(t.getName());
        }
    }

    /**
     * Closing the hint hides it and stores "0" under "is_hint", which keeps it hidden whenever
     * initData runs later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (!AppUtil.isFastClick()) {
                    package_hint_layout.setVisibility(View.GONE);
                    SharedPfrsUtil.applyValue(PackageAreaAct.this, "is_hint", "close", "0");
                }
                break;
        }
    }


}
