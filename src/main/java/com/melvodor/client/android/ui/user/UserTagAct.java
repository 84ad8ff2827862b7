/*
 * Lets the user pick at most eight interest tags and saves them. It loads all tag groups, flattens
 * each group's tag list into mList, and renders them as selectable text views in a FlowLayout.
 * Tags already bound to the user start selected, and selectCount starts at that number. Clicks
 * change the selection within the limit and enable next only when something is selected. Saving
 * posts the selected ids joined by commas, refreshes the user info and closes the screen. An empty
 * "type" extra marks the new-user path, which adds a skip action and opens the recommended-follows
 * screen after saving.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.entity.UserTag;
import com.melvodor.client.android.ui.wallet.RecommendAttentionAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.FlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTagAct extends BaseAct implements View.OnClickListener {
    /**
     * Upper limit checked in the click listener and passed into the toast message.
     */
    private static final int MAX_COUNT = 8;
    @ViewInject(id = R.id.fl_tag_root)
    FlowLayout fl_tag_root;
    @ViewInject(id = R.id.next)
    Button next;

    LayoutInflater mInflater;
    /**
     * Tags from all groups in one flat list, in group order and then tag order.
     */
    List<UserTag.Tags> mList = new ArrayList<>();
    /**
     * Ids of tags the user already has, used to preselect views in showData.
     */
    List<String> selectTagList = new ArrayList<>();
    /**
     * When empty, the skip button is shown and a successful save also opens the
     * recommended-follows screen.
     */
    String type; //来源

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_tag);
    }

    @Override
    protected void initData() {
        // Read before the title bar is set up, because the skip button depends on it.
        type = getIntent().getStringExtra("type");
        setRequestInit();
        initLeftIv();
        if (StringUtil.isEmpty(type)) {
            initRightTwo(0, "跳过", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**
                     * 跳过标签选择
                     * 1 推荐关注的人
                     */
                    startActivity(RecommendAttentionAct.class);
                }
            });
        }
        mInflater = LayoutInflater.from(this);
        getData();
    }

    /**
     * Fetches all tag groups. Failures install a retry that resets the request state and calls
     * getData again.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<>();
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject data, Bundle extra) {
                setRequestSuccess();
                JSONArray datas = data.optJSONArray("data");
                showTags(datas);
            }

            @Override
            public void onBusinessFail(JSONObject data, Bundle extra) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getData();
                    }
                });
                super.onBusinessFail(data, extra);
            }

            @Override
            public void onConnectError(Bundle extra) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getData();
                    }
                });
                super.onConnectError(extra);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.GET_ALL_TAGS, params);
    }

    /**
     * Needs a non-null App user. If the reply has no groups, showData is never called and no tags
     * are drawn.
     */
    private void showTags(JSONArray datas) {
        mList.clear();
        User user = App.getInstance().user;
        if (user.getBindTags() != null) {
            // Starts the counter at the number of tags the user already has, so the limit of eight
            // includes them.
            selectCount = user.getBindTags().size();
            for (int i = 0; i < selectCount; i++) {
                selectTagList.add(user.getBindTags().get(i).id);
            }
        }
        if (datas != null && datas.length() > 0) {
            Type type = new TypeToken<List<UserTag>>() {
            }.getType();
            List<UserTag> list = new Gson().fromJson(datas.toString(), type);
            // Groups with a null tag list are skipped, so they add nothing to mList.
            for (int i = 0; i < list.size(); i++) {
                UserTag tag = list.get(i);
                List<UserTag.Tags> tagList = tag.getTagList();
                if (tagList != null) {
                    for (int j = 0; j < tagList.size(); j++) {
                        UserTag.Tags t = tagList.get(j);
                        mList.add(t);
                    }
                }
            }
            showData();
        }
    }

    /**
     * 准备就绪后调用该方法显示数据
     */
    void showData() {
        // Each view's tag holds the tag id, which saveSelectTags reads back from the selected
        // children.
        for (int i = 0; i < mList.size(); i++) {
            UserTag.Tags tag = mList.get(i);
            TextView tv = (TextView) mInflater.inflate(R.layout.tag_item_text, fl_tag_root, false);
            tv.setText(tag.tagContent);
            tv.setBackground(getTagViewBackground(this, getResources().getColor(R.color.text_ddd)));
            tv.setTextColor(getTagViewColor(this, getResources().getColor(R.color.text_999)));
            tv.setOnClickListener(tagClickListener);
            tv.setTag(tag.id);
            tv.setSelected(selectTagList.contains(tag.id));
            //后面因有编辑进来的部分，所以会有被选中的
            fl_tag_root.addView(tv);
        }
        // Disables next only when nothing starts selected.
        if (selectCount <= 0) {
            next.setEnabled(false);
        }
    }

    /**
     * Number of currently selected tag views. It must move in step with each toggle so the limit
     * and the next button stay right.
     */
    private int selectCount;

    /**
     * The old selection decides the count change before the toggle. For example, with 8 selected,
     * tapping a selected tag drops the count to 7, while tapping an unselected one shows the limit
     * toast and changes nothing.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //控制最多标签是8个
            if (view.isSelected()) {
                selectCount--;
            } else {
                if (selectCount >= MAX_COUNT) {
                    String s;
                    s = getResources().getString(R.string.makerstar_tab4_member_tag_select);
                    String ss = String.format(s, MAX_COUNT);
                    ToastUtil.show(UserTagAct.this, ss);
                    return;
                } else {
                    selectCount++;
                }
            }
            view.setSelected(!view.isSelected());
            // Re-evaluated after every accepted toggle, so deselecting the last tag disables next.
            next.setEnabled(selectCount > 0);
        }
    };

    @Override
    protected void initEvent() {
        // Next routes through onClick to saveSelectTags.
        findViewById(R.id.next).setOnClickListener(this);
    }

    /**
     * 代码的方式设置TextView的背景
     */
    public static Drawable getTagViewBackground(Context context, int defaultColor) {
        // Corner radius 4 dp and stroke 1 dp are converted to pixels for this screen.
        int rectRound = AppUtil.dip2px(context, 4);
        int strokeWidth = AppUtil.dip2px(context, 1);

        GradientDrawable selected = new GradientDrawable();
        selected.setColor(Color.BLACK);
        selected.setCornerRadius(rectRound);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, selected);

        GradientDrawable unSelected = new GradientDrawable();
        unSelected.setColor(Color.WHITE);
        unSelected.setStroke(strokeWidth, defaultColor);
        unSelected.setCornerRadius(rectRound);

        // The empty state matches everything and StateListDrawable uses the first match, so it
        // must come after the selected state. Selected tags are filled black, others white with a
        // border in defaultColor.
        bg.addState(new int[]{}, unSelected);
        return bg;
    }

    /**
     * 获取选中颜色变化
     */
    public static ColorStateList getTagViewColor(Context context, int defaultColor) {
        // As with the background, the empty state is the fallback: selected text is white and any
        // other state uses defaultColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{context.getResources().getColor(R.color.white), defaultColor};
        return new ColorStateList(states, colors);
    }

    @Override
    public void onClick(View v) {
        saveSelectTags();
    }

    /**
     * Each selected child gives its id followed by a comma, so ids 3 and 7 produce "3,7,". Only
     * success is overridden, and this request keeps the default dialog and toast settings.
     */
    private void saveSelectTags() {
        // 收集所有被选中标签的id
        StringBuffer sb = new StringBuffer();
        int num = fl_tag_root.getChildCount();
        for (int j = 0; j < num; j++) {
            View view = fl_tag_root.getChildAt(j);
            if (view.isSelected()) {
                sb.append(view.getTag()).append(",");
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("type", 3);
        map.put("tagIds", sb);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject data, Bundle extra) {
                ToastUtil.show(UserTagAct.this, R.string.makerstar_tab4_member_save_success);
                // Reloads the user so the newly bound tags are in App's user the next time tags
                // are shown.
                LoginAction.getUserInfo(UserTagAct.this);
                if (StringUtil.isEmpty(type)) {
                    /**
                     * 新用户选择完标签后
                     * 1 推荐关注的人
                     */
                    startActivity(RecommendAttentionAct.class);
                }
                finish();
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REGISTER_CONSUMMATE_MEMBER_INFO, params);
    }

    /**
     * Closes this screen when an EventNotify.Register event is delivered to it.
     */
    public void onEvent(EventNotify.Register s) {
        finish();
    }
}
