/*
 * Shows CircleMember rows with name, signature, round avatar and a follow button, and lets the
 * user follow or unfollow a member from the row. One shared click listener reads the member from
 * the button's tag: following posts at once, while unfollowing first asks through a ConfirmDialog.
 * Both requests send the member id and, only on business success, flip the member's isAttention
 * flag, redraw the list, adjust LoginAction's focus count and set RESULT_OK on the hosting
 * FansListAct or AttentionListAct.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CircleMember;
import com.melvodor.client.android.ui.circle.AttentionListAct;
import com.melvodor.client.android.ui.circle.FansListAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FansAttentionAdapter extends CommonAdapter<CircleMember> {
    private Context mContext;
    private DisplayImageOptions dio;

    public FansAttentionAdapter(Context context, int layoutId, List<CircleMember> datas) {
        super(context, layoutId, datas);
        mContext = context;
        // Rounded-corner Universal Image Loader options, with the meeting_name_h dimension in
        // pixels as the radius and the default avatar for loading, failure and empty URIs.
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.meeting_name_h);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(radius)).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .showImageOnLoading(R.drawable.group_member_index_img_avator).build();
    }

    @Override
    public void convert(ViewHolder holder, CircleMember item) {
        holder.setText(R.id.item_name, item.getName());
        holder.setText(R.id.item_autograph, item.getSign());
        ImageView item_icon = holder.getView(R.id.item_icon);
        ImageView btn_attention = holder.getView(R.id.btn_attention);

        if (mContext != null) {
            // Glide crops the avatar to a circle, shows the default avatar while loading and on
            // failure, and fades it in over 1000 ms.
            Glide.with(mContext).load(Config.IMG_URL_PRE + item.getPhoto())
                    .error(R.drawable.group_member_index_img_avator)
                    .placeholder(R.drawable.group_member_index_img_avator)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(item_icon);
        }

        // Only the value 1 counts as followed; any other value shows the follow icon.
        if (item.getIsAttention() == 1) {
            btn_attention.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yiguanzhu));
        }else {
            btn_attention.setImageDrawable(mContext.getResources().getDrawable(R.drawable.guanzhu));
        }
        // The tag hands this row's member to the shared listener, which keeps no per-row state, so
        // the button always refers to the item last bound to it.
        btn_attention.setTag(item);
        btn_attention.setOnClickListener(attentionClick);
    }

    /**
     * A single listener instance serves every row's button.
     */
    private View.OnClickListener attentionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CircleMember member = (CircleMember) v.getTag();
            // Unfollowing needs confirmation; following sends its request immediately.
            if (member.getIsAttention() == 1) {
                ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        // The removal runs only when AppUtil.isFastClick() returns false;
                        // cancelling does nothing.
                        if (!AppUtil.isFastClick()) {
                            removeAttention(member);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                dialog.setContentText(mContext.getResources().getString(R.string.makerstar_tab4_member_person_attion_cancel));
            } else {
                attention(member);
            }

        }
    };

    /**
     * 删除关注
     */
    private void removeAttention(final CircleMember member) {
        // The member id goes into a map that RequestParamsUtil.getHttpParams turns into the single
        // "params" field, sent by POST while CommonHttp shows its dialog.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("attention_member_id", member.getId());
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Local state changes only here, after the server reports success, so a failed
                // request leaves the icon as it was. notifyDataSetChanged makes convert redraw the
                // button from the new flag; setFocusCount gets -1 here and 1 when following.
                member.setIsAttention(0);
                ToastUtil.show(mContext, R.string.activity_cancle_success);
                notifyDataSetChanged();
                LoginAction.setFocusCount(-1);
                // RESULT_OK on the hosting activity tells the screen that started it that the list
                // changed; other hosts get no result set.
                if (mContext instanceof FansListAct) {
                    ((FansListAct) mContext).setResult(Activity.RESULT_OK);

                }
                if (mContext instanceof AttentionListAct) {
                    ((AttentionListAct) mContext).setResult(Activity.RESULT_OK);

                }

            }

        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.REMOVE_ATTENTION, params);
    }

    /**
     * 关注成员
     */
    private void attention(final CircleMember member) {
        // Mirrors removeAttention with the same parameter shape, but posts to ATTENTION_MEMBER.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("attention_member_id", member.getId());
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Setting the flag to 1 makes the redraw show the followed icon, and the next
                // click on this row offers unfollowing.
                member.setIsAttention(1);
                ToastUtil.show(mContext, R.string.makerstar_tab4_member_person_attion_success);
                notifyDataSetChanged();
                LoginAction.setFocusCount(1);
                if (mContext instanceof FansListAct) {
                    ((FansListAct) mContext).setResult(Activity.RESULT_OK);

                }
                if (mContext instanceof AttentionListAct) {
                    ((AttentionListAct) mContext).setResult(Activity.RESULT_OK);

                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.ATTENTION_MEMBER, params);
    }
}
