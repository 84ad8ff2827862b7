/*
 * Shows a screen of function shortcuts: a reorderable grid of the user's chosen shortcuts on top,
 * and three category grids (space, good, community) below it, each tile opening a page when
 * tapped. The category catalogue comes from the asset function_data.txt and the chosen shortcuts
 * from the "more_data" preferences. setData marks each catalogue entry whose categoryId is already
 * a shortcut. The modify field switches every grid between normal mode, where taps navigate, and
 * edit mode, where taps add or remove shortcuts and drags reorder them; the manage button or a
 * long press enters edit mode. saveData writes the catalogue and shortcut list back as JSON,
 * tagged with the user id when logged in, and posts a FastMenu event.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.MenuEntity;
import com.melvodor.client.android.ui.air.AirControlV2Act;
import com.melvodor.client.android.ui.air.AirReserveV2Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.user.MeetingOrderAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LockHelper;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.BaseDynamicGridAdapter;
import com.melvodor.client.android.widget.DynamicGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFunctionAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.fast_grid)
	DynamicGridView fast_grid;
	@ViewInject(id = R.id.space_grid)
	GridView space_grid;
	@ViewInject(id = R.id.good_grid)
	GridView good_grid;
	@ViewInject(id = R.id.community_grid)
	GridView community_grid;

	/**
	 * Hint view that is visible only while the screen is in edit mode.
	 */
	@ViewInject(id = R.id.drag)
	TextView drag;

	TextView rightText;
	SpaceMenuAdapter spaceAdapter;
	GoodMenuAdapter goodAdapter;
	CommunityeMenuAdapter communityAdapter;

	/**
	 * Replaced by a new instance on every resetLayout call, so any reference to it is only valid
	 * until the shortcut list next changes.
	 */
	FastMemuAdapter fastMemuAdapter;

	List<MenuEntity> spacelist;
	List<MenuEntity> goodlist;
	/**
	 * Shortcut list behind the top grid. Drag swaps, additions and removals change this list
	 * directly, and saveData serializes it in its current order.
	 */
	List<MenuEntity> fastList;
	List<MenuEntity> communitylist;
	String typeId;
	private LockHelper lockHelper;
	ResourceUtils resourceUtils;
	/**
	 * 操作状态：完成；普通状态
	 */
	private int modify = 1; // 1 普通状态
	/**
	 * Set to 0 when the manage button enters edit mode and to 1 by every resetLayout call.
	 */
	int modifyStatus = 0; // 是否修改过
	SharedPreferences mPreferences;

	/**
	 * One entry of the feature switch list read from the "ad_open" preferences. When type equals
	 * ViewHelper.getRealType of a tile's categoryId and enable is not 1, tapping that tile shows a
	 * "not yet available" toast instead of opening it.
	 */
	public class TypeStatus {
		public String type;
		public int enable = 1;
	}

	/**
	 * Filled before setData builds any grid, so the click handlers' switch checks can use it; an
	 * empty list lets every tile through.
	 */
	private List<TypeStatus> mList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_all_function);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(null!= lockHelper){
			lockHelper.onPause();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(null!= lockHelper){
			lockHelper.onResume();
		}
	}
	@Override
	protected void onDestroy() {
		if(null!= lockHelper){
			lockHelper.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		typeId = getIntent().getStringExtra("typeId");
		lockHelper =new LockHelper(this);
		resourceUtils=new ResourceUtils(this);
		mList = new ArrayList<TypeStatus>();
		initLeftIv();
		initTextTitle(getString(R.string.all_function_title));
		rightText = (TextView) findViewById(R.id.tv_right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getResources().getString(R.string.manage));
		// Must be assigned before getAppShortcutsInitiateMode, because that method ends by calling
		// setData, which reads the shortcut JSON from this store.
		mPreferences = getSharedPreferences("more_data", MODE_PRIVATE);
		getAppShortcutsInitiateMode();
	}

	/**
	 * With nothing stored the default "{}" has no "list" key, so optString gives an empty string
	 * and Gson returns null, which leaves mList empty. If the stored text is not valid JSON, the
	 * JSONException is caught before setData runs, and no grid is built.
	 */
	private void getAppShortcutsInitiateMode() {
		SharedPreferences mPreferences = getSharedPreferences(
				"ad_open", MODE_PRIVATE);
		String string = mPreferences.getString("status_data", "{}");
		try {
			JSONObject jo = new JSONObject(string);
			Type listType = new TypeToken<List<TypeStatus>>() {
			}.getType();
			List<TypeStatus> list = new Gson().fromJson(jo.optString("list"),
					listType);
			mList.clear();
			if (list != null && !list.isEmpty()) {
				mList.addAll(list);
			}

			setData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载布局数据
	 */
	void setData() {
		String str = ViewHelper.getFromAssets(this, "function_data.txt");
		// Anonymous users read more_data_FAST. Logged-in users prefer more_data_login and fall
		// back to more_data_FAST when it is empty.
		String fastStr = mPreferences.getString("more_data_FAST", null);
		if (LoginAction.isLogin(this)) {
			fastStr = mPreferences.getString("more_data_login", null);

			if (StringUtil.isEmpty(fastStr)) {
				fastStr = mPreferences.getString("more_data_FAST", null);

			}

		}
		// 数据末尾的用户ID与当前用户一致时使用登录数据，否则使用默认数据
		if (StringUtil.isNotEmpty(fastStr) && (fastStr.contains("&"))) {
			// Everything after the first & is taken as the user id. For example, text ending in
			// "&42" gives "42"; if the current user's id is "42" the logged-in copy wins,
			// otherwise the default copy is reloaded.
			String userId = fastStr.substring(fastStr.indexOf("&") + 1,
					fastStr.length());
			if (StringUtil.isNotEmpty(userId)
					&& TextUtils.equals(userId, App.getInstance().user.getId())) {
				fastStr = mPreferences.getString("more_data_login", null);
			} else {
				fastStr = mPreferences.getString("more_data_FAST", null);
			}
		}
		// Runs before the catalogue loop, so fastList already exists when the loop below marks
		// entries as added.
		parseData(fastStr);
		try {
			// The asset text may also carry a suffix after &, which is cut off before parsing.
			if (str.contains("&")) {
				str = str.substring(0, str.indexOf("&"));
			}
			JSONObject js = new JSONObject(str);
			// Elements of "data" are read by position: element 0 holds "space", 1 holds "good" and
			// 2 holds "community". saveData writes the same order, and elements past index 2 are
			// ignored.
			JSONArray js1 = (JSONArray) js.opt("data");
			for (int i = 0; i < js1.length(); i++) {
				JSONObject jo = js1.getJSONObject(i);
				Type listType = new TypeToken<List<MenuEntity>>() {
				}.getType();

				if (i == 0) {
					spacelist = new Gson().fromJson(jo.optString("space"),
							listType);

					// 过滤数据
					if (fastList != null) {
						// Every catalogue entry whose categoryId matches a shortcut gets isAdd
						// "1", so its tile shows the added icon and edit-mode taps on it are
						// ignored. The good and community groups below are marked the same way.
						for (int j2 = 0; j2 < fastList.size(); j2++) {
							MenuEntity menu = fastList.get(j2);
							for (int j = 0; j < spacelist.size(); j++) {
								if (TextUtils.equals(menu.getCategoryId(),
										spacelist.get(j).getCategoryId())) {
									spacelist.get(j).setIsAdd("1");
								}
							}
						}
					}

					// An adapter is created only when Gson produced a list for this group.
					if (spacelist != null) {
						fillSpaceData();
					}
				} else if (i == 1) {
					goodlist = new Gson().fromJson(jo.optString("good"),
							listType);
					// 过滤数据
					if (fastList != null) {
						for (int j2 = 0; j2 < fastList.size(); j2++) {
							MenuEntity menu = fastList.get(j2);
							for (int j = 0; j < goodlist.size(); j++) {
								if (TextUtils.equals(menu.getCategoryId(),
										goodlist.get(j).getCategoryId())) {
									goodlist.get(j).setIsAdd("1");
								}
							}
						}
					}
					if (goodlist != null) {
						fillGoodData();
					}
				} else if (i == 2) {
					communitylist = new Gson().fromJson(
							jo.optString("community"), listType);

					// 过滤数据
					if (fastList != null) {
						for (int j2 = 0; j2 < fastList.size(); j2++) {
							MenuEntity menu = fastList.get(j2);
							for (int j = 0; j < communitylist.size(); j++) {
								if (TextUtils
										.equals(menu.getCategoryId(),
												communitylist.get(j)
														.getCategoryId())) {
									communitylist.get(j).setIsAdd("1");
								}
							}
						}
					}
					if (communitylist != null) {
						fillCommunityData();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载自定义的快捷方式
	 * 
	 * @param fastStr
	 */
	void parseData(String fastStr) {
		// Cuts off a trailing "&userId" before parsing. When the "data" key is missing, optString
		// yields an empty string and Gson returns null, so fastList becomes null and resetLayout
		// is not called.
		String s = fastStr;
		if (s.contains("&")) {
			s = fastStr.substring(0, fastStr.indexOf("&"));
		}
		try {
			JSONObject js = new JSONObject(s);
			Type listType = new TypeToken<List<MenuEntity>>() {
			}.getType();
			fastList = new Gson().fromJson(js.optString("data"), listType);

			if (fastList != null) {
				resetLayout();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	protected void initEvent() {
		fast_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching to edit mode and notifying all four adapters redraws every tile with
				// its status badge and selected background.
				modify = 0;
				fastMemuAdapter.notifyDataSetChanged();
				// Drag mode is started through the handler 100 ms later rather than directly, with
				// the pressed position carried in msg.obj.
				Message msg = new Message();
				msg.obj = position;
				handler.sendMessageDelayed(msg, 100);

				drag.setVisibility(View.VISIBLE);
				spaceAdapter.notifyDataSetChanged();
				goodAdapter.notifyDataSetChanged();
				communityAdapter.notifyDataSetChanged();
				rightText.setText(getResources().getString(R.string.complete));

				// Returns false, so the long click is not reported as consumed.
				return false;
			}
		});
		fast_grid.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {

			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Moves one item with adjacent swaps. For example, old 1 and new 3 swap (1,2) then
				// (2,3), so the item lands at index 3 and the items at 2 and 3 shift down one
				// place.
				if (oldPosition < newPosition) {
					for (int i = oldPosition; i < newPosition; i++) {
						Collections.swap(fastList, i, i + 1);
					}
				} else if (oldPosition > newPosition) {
					for (int i = oldPosition; i > newPosition; i--) {
						Collections.swap(fastList, i, i - 1);
					}
				}
				// Drag mode ends after every position change, so each drag moves one item.
				fast_grid.stopEditMode();

			}
		});
		fast_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Normal mode navigates; the else branch is edit mode, where a tap removes the
				// shortcut.
				if (modify == 1) {
					MenuEntity menu = fastList.get(position);
					String pageJump = menu.getPageJump();
					String name = menu.getCategoryId();
					// Feature switch check: a matching entry with enable other than 1 stops the
					// tap with a toast.
					for (int i = 0; i < mList.size(); i++) {
						if (TextUtils.equals(ViewHelper.getRealType(name),
								mList.get(i).type)
								&& mList.get(i).enable != 1) {
							ToastUtil.show(AllFunctionAct.this, "该功能暂未上线，敬请期待");
							return;
						}
					}

					// These categories need a logged-in user; otherwise the login screen opens
					// instead.
					if (name.equals("1") || name.equals("打印服务")
							|| name.equals("3") || name.equals("4")
							|| name.equals("5") || name.equals("13")
							|| name.equals("16")) {
						if (!LoginAction.isLogin(AllFunctionAct.this)) {
							startActivity(LoginAct.class);
							return;
						}
					}

					// Categories 3 and 16 also need LoginAction.isStay; without it a no_settled
					// toast is shown.
					if (name.equals("3") || name.equals("16")) {
						if (!LoginAction.isStay(AllFunctionAct.this)) {
							ToastUtil
									.show(AllFunctionAct.this,
											getResources()
													.getString(
															R.string.no_settled));
							return;
						}
					}

					// Category 2 goes to the meeting order view and 16 to the order check. All
					// other categories use pageJump as a class name inside this package.
					if (name.equals("2")) {
						MeetingOrderAct.toMeetingOrderView(AllFunctionAct.this);
					} else if (name.equals("16")) {
						checkHasOrder();
					} else {
						Intent in = new Intent();
						in.setClassName(getPackageName(), pageJump);
						if (name.equals("1")) {
							// Category 1 logs an OpenDoor entry with the current time into
							// App.stringBuffer, then shows door choices through getDevice instead
							// of starting the intent.
							App.stringBuffer.append("OpenDoor|"+ViewHelper.getCurrentTime()+",");
							getDevice();
						}else if(name.equals("7")){
							resourceUtils.toResource();
						}
						else {
							startActivity(in);
						}
					}
				} else {

					// Removal floor: with 5 shortcuts a tap leaves 4, but at 4 or fewer the tap is
					// refused, so edit-mode removal never goes below 4.
					if (fastList != null && fastList.size() <= 4) {
						ToastUtil.show(AllFunctionAct.this, getResources()
								.getString(R.string.less_four));
					} else {
						MenuEntity t = fastList.get(position);
						// Clears the added mark in the catalogue before removal, so the same
						// function can be added back from its category grid.
						fastMemuAdapter.refreshData(t.getName());
						fastList.remove(position);
						resetLayout();
					}
				}
			}

		});
		good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (modify == 1) {
					MenuEntity menu = goodlist.get(position);
					String pageJump = menu.getPageJump();
					String name = menu.getCategoryId();

					for (int i = 0; i < mList.size(); i++) {
						if (TextUtils.equals(ViewHelper.getRealType(name),
								mList.get(i).type)
								&& mList.get(i).enable != 1) {
							ToastUtil.show(AllFunctionAct.this, "该功能暂未上线，敬请期待");
							return;
						}
					}

					if(name.equals("7")){
						resourceUtils.toResource();
					}else{
						Intent in = new Intent();
						in.setClassName(getPackageName(), pageJump);
						startActivity(in);
					}
				} else {
					// Addition cap: at 9 shortcuts the tap is refused, so taps never push the list
					// above 9.
					if (fastList != null && fastList.size() >= 9) {
						ToastUtil.show(AllFunctionAct.this, getResources()
								.getString(R.string.more_nine));
					} else {
						MenuEntity t = goodlist.get(position);
						// Entries already added are ignored, so one catalogue entry cannot appear
						// twice in fastList.
						if (t.getIsAdd().equals("0")) {
							t.setIsAdd("1");
							goodlist.get(position).setIsAdd("1");
							goodAdapter.notifyDataSetChanged();
							fastList.add(goodlist.get(position));
							resetLayout();
						}
					}
				}
			}
		});
		space_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (modify == 1) {
					MenuEntity menu = spacelist.get(position);
					String pageJump = menu.getPageJump();
					String name = menu.getCategoryId();

					// Logged-in users pass the switch check and are routed by category. Anonymous
					// users can open only categories 6 and 15; any other tile sends them to login.
					if (LoginAction.isLogin(AllFunctionAct.this)) {

						for (int i = 0; i < mList.size(); i++) {
							if (TextUtils.equals(ViewHelper.getRealType(name),
									mList.get(i).type)
									&& mList.get(i).enable != 1) {
								ToastUtil.show(AllFunctionAct.this, "该功能暂未上线，敬请期待");
								return;
							}
						}

						if (name.equals("1")) {
							App.stringBuffer.append("OpenDoor|"+ViewHelper.getCurrentTime()+",");
							getDevice();
						} else if (name.equals("3")) {
							if (LoginAction.isStay(AllFunctionAct.this)) {
								Intent in = new Intent();
								in.setClassName(getPackageName(), pageJump);
								if (name.equals("1")) {
									App.stringBuffer.append("OpenDoor|"+ViewHelper.getCurrentTime()+",");
									getDevice();
								} else {
									startActivity(in);
								}
							} else {
								ToastUtil.show(AllFunctionAct.this, getResources().getString(R.string.no_settled));
							}
						} else if (name.equals("2")) {
							MeetingOrderAct.toMeetingOrderView(AllFunctionAct.this);
						} else if (name.equals("16")) {
							if (LoginAction.isStay(AllFunctionAct.this)) {
								checkHasOrder();
							} else {
								ToastUtil.show(AllFunctionAct.this, getResources().getString(R.string.no_settled));
							}
						} else {
							Intent in = new Intent();
							in.setClassName(getPackageName(), pageJump);
							startActivity(in);
						}

					} else {
						if (name.equals("6") || name.equals("15")) {
							for (int i = 0; i < mList.size(); i++) {
								if (TextUtils.equals(ViewHelper.getRealType(name),
										mList.get(i).type)
										&& mList.get(i).enable != 1) {
									ToastUtil.show(AllFunctionAct.this, "该功能暂未上线，敬请期待");
									return;
								}
							}
							Intent in = new Intent();
							in.setClassName(getPackageName(), pageJump);
							startActivity(in);
						} else {
							startActivity(LoginAct.class);
						}
					}
				} else {
					if (fastList != null && fastList.size() >= 9) {
						ToastUtil.show(AllFunctionAct.this, getResources()
								.getString(R.string.more_nine));
					} else {
						MenuEntity t = spacelist.get(position);
						if (t.getIsAdd().equals("0")) {
							t.setIsAdd("1");
							spacelist.get(position).setIsAdd("1");
							spaceAdapter.notifyDataSetChanged();
							fastList.add(t);
							resetLayout();
						}
					}
				}
			}
		});

		community_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (modify == 1) {
					MenuEntity menu = communitylist.get(position);
					String pageJump = menu.getPageJump();
					String name = menu.getCategoryId();

					for (int i = 0; i < mList.size(); i++) {
						if (TextUtils.equals(ViewHelper.getRealType(name),
								mList.get(i).type)
								&& mList.get(i).enable != 1) {
							ToastUtil.show(AllFunctionAct.this, "该功能暂未上线，敬请期待");
							return;
						}
					}

					// Category 13 needs a logged-in user; every other community tile opens its
					// pageJump directly.
					if (name.equals("13")) {
						if (LoginAction.isLogin(AllFunctionAct.this)) {
							Intent in = new Intent();
							in.setClassName(getPackageName(), pageJump);
							startActivity(in);
						} else {
							startActivity(LoginAct.class);
						}
					} else {
						Intent in = new Intent();
						in.setClassName(getPackageName(), pageJump);
						startActivity(in);
					}
				} else {
					if (fastList != null && fastList.size() >= 9) {
						ToastUtil.show(AllFunctionAct.this, getResources()
								.getString(R.string.more_nine));
					} else {
						MenuEntity t = communitylist.get(position);
						if (t.getIsAdd().equals("0")) {
							t.setIsAdd("1");
							communitylist.get(position).setIsAdd("1");
							communityAdapter.notifyDataSetChanged();
							fastList.add(communitylist.get(position));
							resetLayout();
						}
					}
				}
			}
		});
		rightText.setOnClickListener(this);
	}

	// 检测是否有订单，有订单-》空调控制页面，无订单-》空调预约页面
	private void checkHasOrder() {
		// Posts an empty parameter map. A success whose data.is_exist is "1" opens
		// AirControlV2Act; any other value opens AirReserveV2Act with that string as the is_exist
		// extra.
		AjaxParams params = new AjaxParams();
		Map<String, String> params_map = new HashMap<String, String>();
		params.put("params", RequestParamsUtil.getHttpParams(params_map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject json = resp.optJSONObject("data");
				// When the response has no data object, nothing is opened.
				if (json != null) {
					String is_exist = json.optString("is_exist");
					if (TextUtils.equals(is_exist, "1")) {
						Intent intent = new Intent(AllFunctionAct.this,
								AirControlV2Act.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(AllFunctionAct.this,
								AirReserveV2Act.class);
						intent.putExtra("is_exist", is_exist);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				Intent intent = new Intent(AllFunctionAct.this,
						AirReserveV2Act.class);
				intent.putExtra("is_exist", false);
				startActivity(intent);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				Intent intent = new Intent(AllFunctionAct.this,
						AirReserveV2Act.class);
				intent.putExtra("is_exist", false);
				startActivity(intent);
			}

		}).configMethod(CommonHttp.Method.POST).showToast(false)
				.showDialog(true)
				.sendRequest(Constant.AIR_CHECK_HAS_ORDER, params);
	}

	/**
	 * 重置布局
	 */
	void resetLayout() {
		// Grid height follows the row count at 4 columns. 9 shortcuts (3 rows) get 280dp, 6
		// shortcuts (2 rows) get 185dp, and 3 shortcuts (1 row) get 95dp.
		modifyStatus = 1;
		if (fastList != null) {
			if (fastList.size() > 8) {
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(this, 280));
				fast_grid.setLayoutParams(ll);
			} else {
				if (fastList.size() > 4 && fastList.size() <= 8) {
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,
									185));
					fast_grid.setLayoutParams(ll);
				} else {
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,
									95));
					fast_grid.setLayoutParams(ll);
				}
			}
			// Padding is 15dp on the left, top and right, with none at the bottom.
			fast_grid.setPadding(DensityUtil.dip2px(this, 15),
					DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15),
					0);
			// The column count of 4 matches the row arithmetic above. A fresh adapter is set on
			// every call, so the grid redraws the current list and order.
			fastMemuAdapter = new FastMemuAdapter(this, fastList, 4);
			fast_grid.setAdapter(fastMemuAdapter);
		}
	}

	/**
	 * 增加现有空间功能
	 */
	void fillSpaceData() {

		// The adapter keeps this same list object, so later isAdd changes show up after
		// notifyDataSetChanged without rebuilding the adapter.
		spaceAdapter = new SpaceMenuAdapter(this, spacelist);
		space_grid.setAdapter(spaceAdapter);

	}

	void fillGoodData() {

		goodAdapter = new GoodMenuAdapter(this, goodlist);
		good_grid.setAdapter(goodAdapter);
	}

	void fillCommunityData() {

		communityAdapter = new CommunityeMenuAdapter(this, communitylist);
		community_grid.setAdapter(communityAdapter);
	}

	/**
	 * 
	 * 适配器
	 * 
	 */
	class SpaceMenuAdapter extends BaseAdapter {
		List<MenuEntity> mDatas;
		Context mContext;

		public SpaceMenuAdapter(Context c, List<MenuEntity> gList) {
			this.mContext = c;
			this.mDatas = gList;
		}

		@Override
		public int getCount() {
			// Relies on a non-null list; setData creates this adapter only when spacelist is
			// non-null.
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {

			// getItem returns null and getItemId returns 0; the grid click handlers read the lists
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row brings its ViewHoler as the tag, so only new rows are inflated and
			// looked up.
			ViewHoler holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_menu, null);
				holder = new ViewHoler(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			MenuEntity t = mDatas.get(position);
			fillName(t.getCategoryId(), holder.name);

			// Looks up the drawable by the icon string's name; getIdentifier returns 0 when no
			// drawable has that name.
			int res = getResources().getIdentifier(t.getIcon(), "drawable",
					getPackageName());
			holder.img.setImageResource(res);
			// In edit mode every tile shows its status badge on the selected background; in normal
			// mode the badge is hidden.
			if (modify == 0) {
				holder.status.setVisibility(View.VISIBLE);
				holder.bg.setBackgroundResource(R.drawable.shape_menu_sel);
			} else {
				holder.bg.setBackgroundResource(R.drawable.shape_menu_nor);
				holder.status.setVisibility(View.GONE);
			}
			// Any isAdd value other than "0" counts as added and shows the ok icon.
			if (t.getIsAdd().equals("0")) {
				holder.status
						.setImageResource(R.drawable.ovu_shortcut_ico_add);
			} else {
				holder.status.setImageResource(R.drawable.ovu_shortcut_ico_ok);
			}
			return convertView;
		}
	}

	/**
	 * 
	 * 适配器
	 * 
	 */
	class GoodMenuAdapter extends BaseAdapter {
		/**
		 * Binds goodlist tiles exactly as SpaceMenuAdapter binds space tiles, including the
		 * edit-mode badge and the isAdd icon.
		 */
		List<MenuEntity> mDatas;
		Context mContext;

		public GoodMenuAdapter(Context c, List<MenuEntity> gList) {
			this.mContext = c;
			this.mDatas = gList;
		}

		@Override
		public int getCount() {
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
			ViewHoler holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_menu, null);
				holder = new ViewHoler(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			MenuEntity t = mDatas.get(position);
			fillName(t.getCategoryId(), holder.name);

			int res = getResources().getIdentifier(t.getIcon(), "drawable",
					getPackageName());
			holder.img.setImageResource(res);
			if (modify == 0) {
				holder.status.setVisibility(View.VISIBLE);
				holder.bg.setBackgroundResource(R.drawable.shape_menu_sel);
			} else {
				holder.bg.setBackgroundResource(R.drawable.shape_menu_nor);
				holder.status.setVisibility(View.GONE);
			}
			if (t.getIsAdd().equals("0")) {
				holder.status
						.setImageResource(R.drawable.ovu_shortcut_ico_add);
			} else {
				holder.status.setImageResource(R.drawable.ovu_shortcut_ico_ok);
			}
			return convertView;
		}
	}

	/**
	 * 
	 * 适配器
	 * 
	 */
	class CommunityeMenuAdapter extends BaseAdapter {
		/**
		 * Binds communitylist tiles in the same way as the other two category adapters.
		 */
		List<MenuEntity> mDatas;
		Context mContext;

		public CommunityeMenuAdapter(Context c, List<MenuEntity> gList) {
			this.mContext = c;
			this.mDatas = gList;
		}

		@Override
		public int getCount() {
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
			ViewHoler holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_menu, null);
				holder = new ViewHoler(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			MenuEntity t = mDatas.get(position);
			fillName(t.getCategoryId(), holder.name);

			int res = getResources().getIdentifier(t.getIcon(), "drawable",
					getPackageName());
			holder.img.setImageResource(res);
			if (modify == 0) {
				holder.status.setVisibility(View.VISIBLE);
				holder.bg.setBackgroundResource(R.drawable.shape_menu_sel);
			} else {
				holder.bg.setBackgroundResource(R.drawable.shape_menu_nor);
				holder.status.setVisibility(View.GONE);
			}
			if (t.getIsAdd().equals("0")) {
				holder.status
						.setImageResource(R.drawable.ovu_shortcut_ico_add);
			} else {
				holder.status.setImageResource(R.drawable.ovu_shortcut_ico_ok);
			}
			return convertView;
		}
	}

	/**
	 * Caches the four views of item_menu. It is stored as the row's tag, so all four adapters can
	 * rebind recycled rows without new lookups.
	 */
	class ViewHoler {
		public ImageView img;
		public TextView name;
		public View bg;
		public ImageView status;

		public ViewHoler(View v) {
			this.img = (ImageView) v.findViewById(R.id.img);
			this.status = (ImageView) v.findViewById(R.id.status_function);
			this.name = (TextView) v.findViewById(R.id.name);
			this.bg = v.findViewById(R.id.bg);

		}
	}

	/*
	 * 根据分类ID设置功能名称
	 */
	void fillName(String position, TextView tv) {
		// The argument is a categoryId, not an index, and must be non-null because a String switch
		// hashes it. Ids outside "1" to "16" leave the current text untouched, which on a recycled
		// row is the previous label.
		switch (position) {
		case "1":
			tv.setText(getResources().getString(R.string.open_door));
			break;
		case "2":
			tv.setText(getResources().getString(R.string.meeting_order_title));
			break;
		case "3":
			tv.setText(getResources().getString(R.string.vistor_title));
			break;
		case "4":
			tv.setText(getResources().getString(R.string.repair_title));
			break;
		case "5":
			tv.setText(getResources().getString(R.string.order_title));
			break;
		case "6":
			tv.setText(getResources().getString(R.string.community_title));
			break;
		case "7":
			tv.setText(getResources().getString(R.string.move_office_title));
			break;
		case "8":
			tv.setText(getResources().getString(R.string.product_service));
			break;
		case "9":
			tv.setText(getResources().getString(R.string.find_02));
			break;
		case "10":
			tv.setText(getResources().getString(R.string.the_answer));
			break;
		case "11":
			tv.setText(getResources().getString(R.string.find_04));
			break;
		case "12":
			tv.setText(getResources().getString(R.string.team_title));
			break;
		case "13":
			tv.setText(getResources().getString(R.string.task_center_title));
			break;
		case "14":
			tv.setText(getResources().getString(R.string.all));
			break;
		case "15":
			tv.setText(getResources().getString(R.string.industry_channel));
			break;
		case "16":
			tv.setText(getResources().getString(R.string.air_main_home_title));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_text:

			// Anonymous users are sent to login with request code 10. onActivityResult then
			// reloads the grids for whoever is logged in.
			if (!LoginAction.isLogin(this)) {
				Intent intent = new Intent(this, LoginAct.class);
				startActivityForResult(intent, 10);
				return;
			}

			// In edit mode the button saves, and saveData leaves edit mode only when the shortcut
			// count passes its checks. Otherwise the button enters edit mode.
			if (modify == 0) {
				saveData();
			} else {
				modifyStatus = 0;
				modify = 0;
				drag.setVisibility(View.VISIBLE);
				rightText.setText(getResources().getString(R.string.complete));
			}
			// Refreshes all four grids so badges and backgrounds match modify. This expects
			// setData to have created every adapter.
			spaceAdapter.notifyDataSetChanged();
			goodAdapter.notifyDataSetChanged();
			communityAdapter.notifyDataSetChanged();
			fastMemuAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存数据到文件
	 */
	void saveData() {
		// Only 4 to 9 shortcuts are saved. For example, 3 gives the fast_less_four toast and keeps
		// edit mode, while 6 proceeds.
		if (fastList != null && fastList.size() < 4) {
			ToastUtil.show(this, R.string.fast_less_four);
		} else {
			if (fastList != null && fastList.size() > 9) {
				ToastUtil.show(this, R.string.fast_more_nine);
			} else {
				modify = 1;
				drag.setVisibility(View.GONE);
				rightText.setText(getResources().getString(R.string.manage));
				// Builds the catalogue in the shape setData reads: "data" holds space, good and
				// community objects in that order, each with a display name and its entry array.
				JSONObject jo = new JSONObject();
				JSONArray jsonArray1 = new JSONArray();

				JSONArray jsonArray2 = new JSONArray();
				if (spacelist != null) {
					for (int i = 0; i < spacelist.size(); i++) {
						JSONObject jo1 = new JSONObject();
						MenuEntity bean = spacelist.get(i);
						JSONUtil.putJsonString(jo1, "name", bean.getName());
						JSONUtil.putJsonString(jo1, "icon", bean.getIcon());
						JSONUtil.putJsonString(jo1, "categoryName", bean.getCategoryName());
						JSONUtil.putJsonString(jo1, "categoryId", bean.getCategoryId());
						JSONUtil.putJsonString(jo1, "isAdd", bean.getIsAdd());
						JSONUtil.putJsonString(jo1, "pageJump", bean.getPageJump());
						jsonArray2.put(jo1);
					}
				}
				JSONObject js1 = new JSONObject();
				try {
					js1.put("name", getResources().getString(R.string.space_service));
					js1.put("space", jsonArray2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray1.put(js1);

				JSONArray jsonArray4 = new JSONArray();
				if (goodlist != null) {
					for (int i = 0; i < goodlist.size(); i++) {
						JSONObject jo1 = new JSONObject();
						MenuEntity bean = goodlist.get(i);
						JSONUtil.putJsonString(jo1, "name", bean.getName());
						JSONUtil.putJsonString(jo1, "icon", bean.getIcon());
						JSONUtil.putJsonString(jo1, "categoryName", bean.getCategoryName());
						JSONUtil.putJsonString(jo1, "categoryId", bean.getCategoryId());
						JSONUtil.putJsonString(jo1, "isAdd", bean.getIsAdd());
						JSONUtil.putJsonString(jo1, "pageJump", bean.getPageJump());
						jsonArray4.put(jo1);
					}
				}
				JSONObject js2 = new JSONObject();
				try {
					js2.put("name", getString(R.string.good_service));
					js2.put("good", jsonArray4);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray1.put(js2);

				JSONArray jsonArray6 = new JSONArray();
				if (communitylist != null) {
					for (int i = 0; i < communitylist.size(); i++) {
						JSONObject jo1 = new JSONObject();
						MenuEntity bean = communitylist.get(i);
						JSONUtil.putJsonString(jo1, "name", bean.getName());
						JSONUtil.putJsonString(jo1, "icon", bean.getIcon());
						JSONUtil.putJsonString(jo1, "categoryName", bean.getCategoryName());
						JSONUtil.putJsonString(jo1, "categoryId", bean.getCategoryId());
						JSONUtil.putJsonString(jo1, "isAdd", bean.getIsAdd());
						JSONUtil.putJsonString(jo1, "pageJump", bean.getPageJump());
						jsonArray6.put(jo1);
					}
				}
				JSONObject js3 = new JSONObject();
				try {
					js3.put("name", getString(R.string.social_title));
					js3.put("community", jsonArray6);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray1.put(js3);

				JSONUtil.putJsonObject(jo, "data", jsonArray1);

				// Shortcut JSON is an object whose "data" array lists fastList in its current
				// order, matching what parseData reads.
				JSONObject js11 = new JSONObject();
				JSONArray jsonArray5 = new JSONArray();
				for (int i = 0; i < fastList.size(); i++) {
					JSONObject jo1 = new JSONObject();
					MenuEntity bean = fastList.get(i);
					JSONUtil.putJsonString(jo1, "name", bean.getName());
					JSONUtil.putJsonString(jo1, "icon", bean.getIcon());
					JSONUtil.putJsonString(jo1, "categoryName", bean.getCategoryName());
					JSONUtil.putJsonString(jo1, "categoryId", bean.getCategoryId());
					JSONUtil.putJsonString(jo1, "isAdd", bean.getIsAdd());
					JSONUtil.putJsonString(jo1, "pageJump", bean.getPageJump());
					jsonArray5.put(jo1);
				}
				JSONUtil.putJsonObject(js11, "data", jsonArray5);

				if (mPreferences != null) {
					// When logged in, "&" plus the user id is appended. setData compares that
					// suffix with the current user before trusting the stored copy.
					String ss = jo.toString();

					if (LoginAction.isLogin(this)) {
						ss = ss + "&" + App.getInstance().user.getId();
					}
					// The catalogue is stored under "more_data_key_login" and the shortcuts under
					// "more_data_login", the key setData reads for logged-in users. commit writes
					// synchronously.
					mPreferences.edit().putString("more_data_key_login", ss)
							.commit();

					String s = js11.toString();
					if (LoginAction.isLogin(this)) {
						s = s + "&" + App.getInstance().user.getId();
					}
					mPreferences.edit().putString("more_data_login", s)
							.commit();
					// Posted after both writes have committed, so subscribers that reload from
					// preferences see the new data.
					App.EVENTBUS_ACTIVITY.post(new EventNotify.FastMenu());
				}

			}
		}
	}

	/**
	 * 获取设备
	 */
	private void getDevice(){
		// Reads the device list cached in "device_data" under LoginAct.PRE_DEVICE_KEY.
		SharedPreferences mPreferences = getSharedPreferences("device_data",MODE_PRIVATE);
		String deviceList = mPreferences.getString(LoginAct.PRE_DEVICE_KEY,null);
		boolean has_door=false;
		if(StringUtil.isNotEmpty(deviceList)){
			Type listType = new TypeToken<List<LockHelper.Lock>>() {}.getType();
			List<LockHelper.Lock>  list = new Gson().fromJson(deviceList, listType);
			// A non-empty cached list is shown at once, without waiting for the network.
			if(list!=null&&!list.isEmpty()){
				showLockListDialog(list);
				has_door=true;
			}
		}
		// The server list is always requested as well; has_door tells the callback whether a
		// dialog is already up.
		getAllDevice(has_door);
	}
	/**
	 * POSTs an empty parameter map with a 30 second timeout, and shows no toast or progress
	 * dialog.
	 */
	private void getAllDevice(final boolean hasDoor){
		AjaxParams params = new AjaxParams();
		Map<String, Object> params_map = new HashMap<String, Object>();
		params.put("params", RequestParamsUtil.getHttpParamsV2(params_map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				SharedPreferences mPreferences = AllFunctionAct.this.getSharedPreferences("device_data",MODE_PRIVATE);
				SharedPreferences.Editor editor = mPreferences.edit();
				// Every successful response replaces the cached list, so the next getDevice shows
				// fresher data at once.
				editor.putString(LoginAct.PRE_DEVICE_KEY, resp.optString("data"));
				editor.commit();
				// The list is shown only when no cached dialog appeared; an empty server list
				// gives a no_power toast.
				if(!hasDoor){
					Type listType = new TypeToken<List<LockHelper.Lock>>() {}.getType();
					List<LockHelper.Lock>  list = new Gson().fromJson(resp.optString("data"), listType);
					if(list!=null&&!list.isEmpty()){
						showLockListDialog(list);
					}else{
						ToastUtil.show(AllFunctionAct.this, getResources().getString(R.string.no_power));
					}
				}
			}
			// Failures only run the base handling; with toast and dialog off, the user sees
			// nothing.
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
			}
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
			}
		}).configMethod(CommonHttp.Method.POST)
				.configTimeout(30 * 1000)
				.showToast(false).showDialog(false)
				.sendRequest(Constant.GET_ALL_DEVICE, params);
	}
	/**
	 * The lock dialog needs a logged-in user; anonymous users are sent to login instead.
	 */
	public void showLockListDialog(List<LockHelper.Lock> list){
		if(LoginAction.isLogin(this)){
			lockHelper.showLockListDialog(list);
		}else{
			startActivity(LoginAct.class);
		}
	}
	/**
	 * Event-bus callback for DoorTypeEvent, which forwards the open-door type change to the
	 * LockHelper.
	 */
	public void onEvent(EventNotify.DoorTypeEvent event) {
		if(null!= lockHelper){
			lockHelper.setOpenDoorType();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request code. It posts FastMenu and rebuilds all grids, so a login
		// returning here shows that user's shortcuts.
		App.EVENTBUS_ACTIVITY.post(new EventNotify.FastMenu());
		setData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Top-grid adapter over fastList with a column count handed to BaseDynamicGridAdapter. It
	 * draws its tiles like the category adapters, but the badge never reflects isAdd.
	 */
	class FastMemuAdapter extends BaseDynamicGridAdapter {
		List<MenuEntity> mDatas;
		Context mContext;

		public FastMemuAdapter(Context context, List<MenuEntity> items,
				int columnCount) {
			super(context, items, columnCount);
			this.mDatas = items;
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_menu, null);
				holder = new ViewHoler(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			MenuEntity t = mDatas.get(position);
			fillName(t.getCategoryId(), holder.name);

			int res = getResources().getIdentifier(t.getIcon(), "drawable",
					getPackageName());
			holder.img.setImageResource(res);
			if (modify == 0) {
				holder.bg.setBackgroundResource(R.drawable.shape_menu_sel);
				holder.status.setVisibility(View.VISIBLE);
			} else {
				holder.bg.setBackgroundResource(R.drawable.shape_menu_nor);
				holder.status.setVisibility(View.GONE);
			}
			// The badge always uses the plus icon; whether it is visible depends only on modify.
			holder.status
					.setImageResource(R.drawable.ovu_shortcut_ico_plus);
			return convertView;
		}

		/**
		 * Matches by display name, whereas setData matched by categoryId. Every entry with that
		 * name in any group is reset to "0". All three lists and adapters must already exist.
		 */
		public void refreshData(String name) {
			for (int i = 0; i < spacelist.size(); i++) {
				if (spacelist.get(i).getName().equals(name)) {
					spacelist.get(i).setIsAdd("0");
				}
			}
			spaceAdapter.notifyDataSetChanged();
			for (int i = 0; i < goodlist.size(); i++) {
				if (goodlist.get(i).getName().equals(name)) {
					goodlist.get(i).setIsAdd("0");
				}
			}
			goodAdapter.notifyDataSetChanged();

			for (int i = 0; i < communitylist.size(); i++) {
				if (communitylist.get(i).getName().equals(name)) {
					communitylist.get(i).setIsAdd("0");
				}
			}
			communityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the creating thread's Looper.
	 * startEditMode therefore runs on that thread after the 100 ms delay.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int position = (Integer) msg.obj;
			fast_grid.startEditMode(position);

		}
	};	
}
