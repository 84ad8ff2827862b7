/*
 * Lets the user pick a member to @-mention and returns the choice to the caller. Members come in
 * pages of 20 from AT_MEMBER_LIST, filtered by member_name. The first load uses an empty name, and
 * every text change or search action restarts from page 0 with the box's text. Reaching the footer
 * fetches the next page for the current text. A response is applied only if its name still equals
 * the box's text, so replies to superseded queries are dropped. A mask view covers the screen
 * while the soft keyboard is up, and tapping it hides the keyboard.
 */
package com.melvodor.client.android.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.KeyboardChangeListener;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择@人界面
 *
 */
public class CircleAtSearchAct extends BaseAct implements  View.OnClickListener, KeyboardChangeListener.KeyBoardListener{
	 @ViewInject(id=R.id.iv_back)
	 private ImageView iv_back;	
	 @ViewInject(id=R.id.search_edit)
	 private EditText search_edit;
	 @ViewInject(id=R.id.nodata) 
	 private ViewGroup nodata;
	 @ViewInject(id=R.id.user_list)
	 private ListViewMore user_list;	 
	 @ViewInject(id=R.id.has_item_view)
	 private TextView has_item_view;

	 @ViewInject(id=R.id.mask_view)
	 private View mask_view;
	 
		/**
		 * Zero-based page sent as pageNo. Every new query resets it to 0 before sending.
		 */
		private int index = 0;
		private List<Member> mList;

		/**
		 * totalCount from the last applied response, compared with the adapter count before
		 * paging.
		 */
		private int total_count;
		private MemberAdapter mAdapter;
		private KeyboardChangeListener mKeyboardChangeListener;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_circle_at_search);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<Member>();
		mAdapter = new MemberAdapter(this, R.layout.item_at_member, mList);

		user_list.addFooterView();
		user_list.setAdapter(mAdapter);
		
		EditText mEditText = new EditText(this);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);

		// Reports soft keyboard show and hide to onKeyboardChange, which toggles the mask.
		mKeyboardChangeListener = new KeyboardChangeListener(this);
		mKeyboardChangeListener.setKeyBoardListener(this);

		index = 0;
		atMemberList("");
	}

	@Override
	protected void initEvent() {
		iv_back.setOnClickListener(this);
		mask_view.setOnClickListener(this);

		user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a footer is added to user_list, so the position indexes mList directly.
				Member member = mList.get(position);
				Intent intent = new Intent();
				intent.putExtra("name", member.getName());
				intent.putExtra("id", member.getId());
				// The caller receives the member under the extras "name" and "id".
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke sends a page-0 request. Stale replies
				// are discarded in onBusinessSuccess.
				index = 0;
				atMemberList(s.toString());
			}
		});

		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // event can be null for IME actions, so the key code is read only when it is
	            // present.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
	            {
					System.out.println("---------------");
    				ViewHelper.hideSoftInputFromWindow(CircleAtSearchAct.this);
    				
					String keyword = search_edit.getText().toString();
					// Search repeats the query even when the text is unchanged, restarting from
					// page 0.
					index = 0;
	            	atMemberList(keyword);
	              return true;
	            }
				return false;
			}

		});

		user_list.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() { 
				int size = mAdapter.getCount();
				// For example, 20 rows loaded with total_count 35 fetches page 1 for the text now
				// in the box.
				if(size >= total_count){
					LogUtil.i(TAG, "no more data...");
				}else{
					index++;
					String keyword = search_edit.getText().toString();
					atMemberList(keyword);
				}
			}

			@Override
			public void loadCurrentPage() {
				
			}
		});

	}

	private void atMemberList(final String member_name) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", index + "");
		map.put("pageSize", 20 + "");
		map.put("member_name", member_name);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// If the user types "a" then "ab", a late reply for "a" arrives while the box says
				// "ab" and is ignored. index and mList stay untouched in that case.
				if (!member_name.equals(search_edit.getText().toString())) {
					return;
				}
				parseResult(resp, member_name);
			}

			// Failures only get the base handling. The list keeps its current rows and no retry is
			// offered here.
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
			}
		})
		.configMethod(CommonHttp.Method.POST)
		.showToast(false)
		.showDialog(false)
		.sendRequest(Constant.AT_MEMBER_LIST, params);
	}

	private void parseResult(JSONObject resp, String keyword) {
		JSONObject obj = resp.optJSONObject("data");
		Type listType = new TypeToken<List<Member>>() {
		}.getType();
		List<Member> list = new Gson().fromJson(obj.optString("data"), listType);
		total_count = obj.optInt("totalCount");
		
		// Page 0 replaces the rows, so a new search does not mix with previous results.
		if (index == 0) {
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		if(mList.size() < total_count){
			user_list.onLoadingMore();//显示加载中
		}else{														// 数据已经加载完毕
			user_list.hideFooterView2();
		}

		// The has-items view shows only when there are rows for a non-empty keyword. The
		// unfiltered list and empty results hide it.
		if(mList.size() <= 0){
			nodata.setVisibility(View.VISIBLE);
			has_item_view.setVisibility(View.GONE);
		}else{
			nodata.setVisibility(View.GONE);
			if(StringUtil.isEmpty(keyword)){
				has_item_view.setVisibility(View.GONE);
			}else{
				has_item_view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Inner rather than static, so convert can reach the activity's resources.
	 */
	public class MemberAdapter extends CommonAdapter<Member> {
		
		private Context mContext;

		public MemberAdapter(Context context, int layoutId, List<Member> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}
		

		@Override
	    public  void convert(ViewHolder holder, Member member)
	    {
			ViewGroup member_root = holder.getView(R.id.member_root);
			// Rows alternate by position: even positions are white and odd ones use
			// text_color_f6f6f6.
			if(holder.getPosition() % 2 == 0){
			    member_root.setBackgroundColor(CircleAtSearchAct.this.getResources().getColor(R.color.white));
			}else{
			    member_root.setBackgroundColor(CircleAtSearchAct.this.getResources().getColor(R.color.text_color_f6f6f6));
			}
			
	        ImageView item_photo = holder.getView(R.id.item_photo);
			holder.setText(R.id.item_name, member.getName());

			if(mContext != null){
				// The image URL is Config.IMG_URL_PRE joined with the member's photo path. It is
				// cropped to a circle, shows the avatar placeholder while loading and on error,
				// caches the source data on disk and cross-fades over 1000 ms.
				Glide.with(mContext)
				.load(Config.IMG_URL_PRE+member.getPhoto())
				.placeholder(R.drawable.group_member_index_img_avator)
				.error(R.drawable.group_member_index_img_avator)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		        .bitmapTransform(new CropCircleTransformation(mContext))
				.crossFade(1000)
				.into(item_photo);
			}

	    }
	}

	/**
	 * Filled by Gson from the response's data.data array, matching JSON keys to the field names
	 * id, name and photo.
	 */
	public class Member {
		private String id;
		private String name;
		private String photo;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPhoto() {
			return photo;
		}
		public void setPhoto(String photo) {
			this.photo = photo;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;

		case R.id.mask_view:
			// The mask covers the content while the keyboard is up, so tapping outside the search
			// box dismisses the keyboard.
			ViewHelper.hideSoftInputFromWindow(CircleAtSearchAct.this);		
			break;
		}
	}

	@Override
	public void onKeyboardChange(boolean isShow, int keyboardHeight) {
		Log.d(TAG, "onKeyboardChange() called with: isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
		// Shown only while the keyboard is visible, so it never blocks list taps once the keyboard
		// is hidden.
		mask_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

}
