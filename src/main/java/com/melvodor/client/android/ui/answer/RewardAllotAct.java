/*
 * Shows how the reward named by the "reward_id" extra was split among recipients. One POST to the
 * reward-allocation endpoint returns a total and a list of recipients. The total is formatted into
 * a text line. Each recipient's amount, nickname and photo are rendered by RewardAdapter with
 * rounded avatars and a star on the first row. The title's back icon and the back key both set
 * RESULT_OK before finishing.
 */
package com.melvodor.client.android.ui.answer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardAllotAct extends BaseAct {

    @ViewInject(id = R.id.text_total_money)
    private TextView text_total_money;

    @ViewInject(id = R.id.allot_list)
    private ListView allot_list;

    /**
     * Read once in initData and sent as the only request parameter.
     */
    private String reward_id;


    private RewardAdapter mAdapter;
    /**
     * Backing list for mAdapter, filled only from a successful response.
     */
    private List<Reward> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reward_allot);
    }

    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_answer_reward_detail));
        reward_id = getIntent().getStringExtra("reward_id");
        mList = new ArrayList<Reward>();
        mAdapter = new RewardAdapter(this, R.layout.item_reward, mList);
        allot_list.setAdapter(mAdapter);

        // The request shows a progress dialog while it runs.
        getRewardAllocationList();
    }

    private void getRewardAllocationList() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("reward_id", reward_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // Failures go only to the default handlers; the list stays empty and the total
                // text is not set.
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jsonObject = resp.optJSONObject("data");
                if (jsonObject != null) {
                    // optString yields an empty string when total_money is missing, so the
                    // formatted line then shows no amount.
                    String total_money = jsonObject.optString("total_money");
                    String total_money_str = getResources().getString(R.string.makerstar_answer_total_money);
                    total_money_str = String.format(total_money_str, total_money + "");
                    text_total_money.setText(total_money_str);

                    Type type = new TypeToken<List<Reward>>() {
                    }.getType();
                    Gson gson = new Gson();
                    JSONArray rewardArray = jsonObject.optJSONArray("get_reward_money_list");
                    // A missing array yields a null list instead of an exception, so the rows
                    // below are left as they were.
                    List<Reward> rewardList = rewardArray == null ? null : gson.<List<Reward>>fromJson(rewardArray.toString(), type);

                    // Rows are replaced only by a non-empty list; an empty or missing list keeps
                    // the current rows.
                    if (rewardList != null && !rewardList.isEmpty()) {
                        mList.clear();
                        mList.addAll(rewardList);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(true)
                .sendRequest(Constant.GET_REWARD_ALLOCATION_LIST, params);
    }

    @Override
    protected void initEvent() {

    }


    /**
     * Binds each Reward row and keeps its own reference to the list so that convert can read the
     * row count.
     */
    public class RewardAdapter extends CommonAdapter<Reward> {

        private ImageLoader imageLoader = ImageLoader.getInstance();

        private List<Reward> rewardList;

        private DisplayImageOptions dio;

        public RewardAdapter(Context context, int layoutId, List<Reward> datas) {
            super(context, layoutId, datas);
            rewardList = datas;

            // The meeting_name_h dimension, in pixels, is the corner radius for the avatar.
            int roundinPx = context.getResources().getDimensionPixelSize(R.dimen.meeting_name_h);

            // The same placeholder avatar is shown while loading, on failure and for an empty URI;
            // images are cached in memory and on disk.
            dio = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(roundinPx))// 设置圆形头像
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.group_member_index_img_avator)
                    .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                    .showImageOnLoading(R.drawable.group_member_index_img_avator)
                    .build();
        }

        @Override
        public void convert(ViewHolder holder, Reward t) {
            ImageView item_photo_icon = (ImageView) holder.getView(R.id.item_photo_icon);
            ImageView item_star_icon = (ImageView) holder.getView(R.id.item_star_icon);
            TextView item_star = (TextView) holder.getView(R.id.item_star);

            // The photo field is a path appended to Config.IMG_URL_PRE.
            imageLoader.displayImage(Config.IMG_URL_PRE + t.photo, item_photo_icon, dio);
            holder.setText(R.id.item_name, t.nick_name);
            // The amount text is the raw reward_money string followed by the unit string resource.
            holder.setText(R.id.item_money, t.reward_money + getResources().getString(R.string.unit));
            // Only the first row of a list with at least two entries gets the star: with three
            // recipients row 0 is starred, and with one recipient no row is.
            if (rewardList.size() > 1 && holder.getPosition() == 0) {
                item_star_icon.setVisibility(View.VISIBLE);
                item_star.setVisibility(View.VISIBLE);
            } else {
                item_star_icon.setVisibility(View.GONE);
                item_star.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Gson fills these fields by name from each element of get_reward_money_list.
     */
    public class Reward {
        public String reward_money;
        public String nick_name;
        public String photo;
    }


    @Override
    public void onBackPressed() {
        // Sets RESULT_OK so that the caller receives a success result when the screen is left this
        // way.
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key's down event is consumed here and finishes with RESULT_OK directly, so
        // onBackPressed is not reached from the key; all other events get default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

}
