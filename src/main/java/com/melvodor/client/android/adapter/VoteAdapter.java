/*
 * Feeds a ranked list of vote entries into a list view and sends a vote request when an entry's
 * vote icon is tapped. getView reuses rows through a ViewHolder kept in the row's tag, picks a
 * background by row position, and shows either a medal image or the rank number. It also stores
 * the entry on the vote icon. onClick reads that entry back: a user who is not logged in is sent
 * to the login screen, and otherwise vote posts the team id, then has the hosting screen reload
 * and shows the server's message.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.VoteEntity;
import com.melvodor.client.android.ui.entrepreneurship.VoteAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class VoteAdapter extends BaseAdapter implements View.OnClickListener {
	Context mContext;
	List<VoteEntity> mDatas;

	/**
	 * Image options shared by every row: logos get rounded corners sized by dot_width_2 and are
	 * cached in memory and on disk. The same default drawable shows while loading, on error and
	 * for an empty URI.
	 */
	private DisplayImageOptions dio;

	public VoteAdapter(Context mContext, List<VoteEntity> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		int dot_width_2 = mContext.getResources().getDimensionPixelSize(R.dimen.dot_width_2);
		dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(dot_width_2)).cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.img_default01) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.img_default01) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_default01) // 设置图片Uri为空或是错误的时候显示的图片
				.build();
	}

	@Override
	public int getCount() {
		// The count follows the stored list, which the constructor keeps as given, so changes made
		// to it show after notifyDataSetChanged.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row inflates the layout and looks up its child views; a recycled row takes
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vote, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// First row gets the top shape, last row the bottom shape, the rest the plain one; with 3
		// items, rows 0, 1, 2 get btn1, color, btn2, and a single item counts as the first row.
		if (position == 0){
			convertView.setBackgroundResource(R.drawable.shape_white_btn1);
		}else if (position == mDatas.size() - 1){
			convertView.setBackgroundResource(R.drawable.shape_white_btn2);
		}else {
			convertView.setBackgroundResource(R.drawable.shape_white_color);
		}
		VoteEntity bean = mDatas.get(position);
		if (bean != null) {
			// Ranks 1 to 5 each show their own medal image and hide the number text.
			switch (bean.getRanking()) {
			case 1:
				holder.rankimg.setVisibility(View.VISIBLE);
				holder.rankimg.setImageResource(R.drawable.venture_ranking_ico_first);
				holder.rankText.setVisibility(View.GONE);
				break;
			case 2:
				holder.rankimg.setVisibility(View.VISIBLE);
				holder.rankimg.setImageResource(R.drawable.venture_ranking_ico_second);
				holder.rankText.setVisibility(View.GONE);
				break;
			case 3:
				holder.rankimg.setVisibility(View.VISIBLE);
				holder.rankimg.setImageResource(R.drawable.venture_ranking_ico_third);
				holder.rankText.setVisibility(View.GONE);
				break;
			case 4:
				holder.rankimg.setVisibility(View.VISIBLE);
				holder.rankimg.setImageResource(R.drawable.venture_ranking_ico_fourth);
				holder.rankText.setVisibility(View.GONE);
				break;
			case 5:
				holder.rankimg.setVisibility(View.VISIBLE);
				holder.rankimg.setImageResource(R.drawable.venture_ranking_ico_fifth);
				holder.rankText.setVisibility(View.GONE);
				break;
			}
			// Above 5 the image is hidden and the number shown instead, e.g. rank 7 displays "7".
			if (bean.getRanking() > 5){
				holder.rankimg.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.VISIBLE);
				holder.rankText.setText(bean.getRanking()+"");
			}
			holder.vote_count.setText(bean.getVote_count() + "");

			// Only "0" leaves the icon selected and enabled; any other value disables it, so taps
			// on it are ignored.
			if (bean.getIs_vote().equals("0")){
				holder.vote.setSelected(true);
				holder.vote.setEnabled(true);
			}else{
				holder.vote.setSelected(false);
				holder.vote.setEnabled(false);
			}

			// The full logo URL is the shared IMG_URL_PRE prefix followed by the entry's logo
			// path.
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + bean.getProject_logo(), holder.logo, dio, new ImageListener());
			holder.company.setText(bean.getProject_name());
			holder.desc.setText(bean.getPrincipal() + " · " + bean.getProject_intro());
			holder.step.setText(bean.getProject_phases_name());
			holder.money.setText(bean.getFundraising() + "万");

			// The entry rides on the icon's tag because one listener, the adapter itself, serves
			// every row and needs to know which entry was tapped.
			holder.vote.setTag(bean);
			holder.vote.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before the login check or any request.
		if (AppUtil.isFastClick()) {
			return;
		}
		// Without login the hosting context is cast to VoteAct to start the login screen for
		// result with request code 100.
		if (!LoginAction.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginAct.class);
			((VoteAct) mContext).startActivityForResult(intent, 100);
		} else {
			// The entry stored by getView supplies the team id to vote for.
			VoteEntity bean = (VoteEntity) v.getTag();
			vote(bean.getTeam_id());
		}
	}

	/**
	 * Wraps the team id in a one-entry map, encodes it with RequestParamsUtil into a single
	 * "params" field, and posts it to VOTE_VOTE with a progress dialog.
	 */
	void vote(String team_id){
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("team_id", team_id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		CommonHttp http = new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject data, Bundle extras) {

				// Reloading happens only when the adapter is hosted by VoteAct; the toast reads
				// msg from the nested "data" object of the response.
				if (mContext instanceof VoteAct){
					((VoteAct) mContext).refershData(true);
				}
				ToastUtil.show(mContext,data.optJSONObject("data").optString("msg"));
			}
		});
		http.configMethod(CommonHttp.Method.POST).showDialog(true);
		http.sendRequest(Constant.VOTE_VOTE,params);
	}

	/**
	 * Holds the child views of one inflated row, so findViewById runs once per row rather than on
	 * every bind.
	 */
	class ViewHolder {
		ImageView rankimg;
		ImageView logo;
		ImageView vote;
		TextView rankText,vote_count, desc, money, step, company;

		public ViewHolder(View view) {
			rankimg = (ImageView) view.findViewById(R.id.rank_img);
			logo = (ImageView) view.findViewById(R.id.logo);
			vote = (ImageView) view.findViewById(R.id.vote);
			rankText = (TextView) view.findViewById(R.id.rank_text);
			vote_count = (TextView) view.findViewById(R.id.vote_count);
			desc = (TextView) view.findViewById(R.id.desc);
			money = (TextView) view.findViewById(R.id.money);
			step = (TextView) view.findViewById(R.id.step);
			company = (TextView) view.findViewById(R.id.company);
		}
	}
}
