/*
 * Lists the user's membership cards. initData attaches the adapter to mlist and then requests the
 * list. The response replaces the contents of mlist in place and refreshes the adapter. Tapping a
 * row opens CardDetailAct with that card's service id and card id. onEvent reloads the list when
 * an UpdateData event is delivered to it.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.UpdateData;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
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

/***
 * 我的会员卡界面
 */
public class MemberAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id=R.id.listview)
	ListView listview;
	@ViewInject(id=R.id.back)
	ImageView back;
	
	MemberAdapter adpter;
	/**
	 * Its contents are changed in place and never reassigned, because the adapter holds this same
	 * instance.
	 */
	List<MemberEntity> mlist=new ArrayList<>();
	@Override
	protected void initView() {
		setContentView(R.layout.activity_member);
	}

	@Override
	protected void initData() {
		adpter=new MemberAdapter(this,R.layout.item_member_list,mlist);
		listview.setAdapter(adpter);
		// The request starts only after the adapter exists, so the callback can always notify it.
		requestData();
	}
	void requestData(){//会员卡列表
		AjaxParams params = new AjaxParams();
		// The map is empty, so the params carry only what getHttpParamsV3 adds.
		Map<String, Object> map = new HashMap<String, Object>();
		params.put("params",
				RequestParamsUtil.getHttpParamsV3(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Cleared before parsing so a reload replaces the old rows instead of appending;
				// if Gson yields null, the list is left empty.
				mlist.clear();
				Type type = new TypeToken<List<MemberEntity>>() {
				}.getType();
				Gson gson = new Gson();
				List<MemberEntity> list = gson.fromJson(resp.optString("data"),type);
				if(list!=null){
					mlist.addAll(list);
				}
				adpter.notifyDataSetChanged();
			}
		})
				.configMethod(CommonHttp.Method.POST)
		.sendRequest(Constant.MEMBERCARDSERVICE, params);
		
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (AppUtil.isFastClick()) {
					return;
				}
				Intent in=new Intent(MemberAct.this,CardDetailAct.class);
				// position indexes mlist directly, which matches the rows because the adapter
				// shows that same list.
				in.putExtra("id", mlist.get(position).getMember_card_service_id());
				in.putExtra("card_id", mlist.get(position).getCard_id());
				startActivity(in);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * Refetches the whole list on each UpdateData event.
	 */
	public void onEvent(UpdateData s) {
		LogUtil.e(TAG, "UpdateData=======");
		requestData();
	}
	
	class MemberAdapter extends CommonAdapter<MemberEntity> {
		public MemberAdapter(Context context, int layoutId, List<MemberEntity> datas) {
			super(context, layoutId, datas);
		}
		@Override
		public void convert(ViewHolder holder, final MemberEntity t) {
			ImageView bakground=(ImageView) holder.getView(R.id.bakground);
			ImageView logo=(ImageView) holder.getView(R.id.logo);
			ImageView is_reg=(ImageView) holder.getView(R.id.is_reg);
		
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getBackground_img(),bakground);
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getIcon(),logo);
			holder.setText(R.id.name, t.getTitle());
			TextView tv=(TextView) holder.getView(R.id.desc);
			// An empty card_id means no card is held yet. The badge is hidden and an underlined
			// register prompt is shown. Otherwise the badge and card number are shown, and the
			// paint flags are reset to 0 so a recycled row does not keep the underline.
			if(StringUtil.isEmpty(t.getCard_id())){
				is_reg.setVisibility(View.GONE);
				tv.setText("立即注册成为会员,GO");
				tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}else{
				is_reg.setVisibility(View.VISIBLE);
				tv.setText("会员编号"+t.getCard_id());
				tv.getPaint().setFlags(0);
			}
		}
		
		
	}
	/**
	 * Gson fills this class from the "data" array by field name, so the field names must match the
	 * JSON keys.
	 */
	class MemberEntity{
		String member_card_service_id;
		String title;
		String sort;
		String icon;
		String background_img;
		String card_id;
		public String getBackground_img() {
			return background_img;
		}
		public void setBackground_img(String background_img) {
			this.background_img = background_img;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getMember_card_service_id() {
			return member_card_service_id;
		}
		public void setMember_card_service_id(String member_card_service_id) {
			this.member_card_service_id = member_card_service_id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getSort() {
			return sort;
		}
		public void setSort(String sort) {
			this.sort = sort;
		}
		public String getCard_id() {
			return card_id;
		}
		public void setCard_id(String card_id) {
			this.card_id = card_id;
		}
		
	}

}
