/*
 * Shows the user's visitor invitation records in a pull-to-refresh list and lets each still-valid
 * record be revoked or shared. requestData posts the page index and page size to the invitation
 * list endpoint. On success, parseResult replaces mList with the returned records and refreshes
 * RecordAdapter; on failure, the base class is given a retry that resets the request state and
 * sends the request again. RecordAdapter binds each record to a row, enables its buttons by
 * comparing today with the visit end date, and sends each button click either to a
 * confirm-then-cancel request or to a share.
 */
package com.melvodor.client.android.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.RecordEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The fragment is itself the refresh listener and is passed to ViewHelper.setRefreshData in
 * initData.
 */
public class RecordFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;
	@ViewInject(id = R.id.record_list)
	private ListViewMore record_list;

	/**
	 * Backing list shared with mAdapter; parseResult and a successful cancel change it in place
	 * and then notify the adapter.
	 */
	private List<RecordEntity> mList;
	private RecordAdapter mAdapter;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_record, container, false);
	}

	/**
	 * Sent as pageNo. It starts at 0 and onRefresh sets it back to 0, so every request in this
	 * class asks for page 0 with a page size of 100.
	 */
	int index = 0;

	@Override
	protected void initData() {
		// setRequestInit runs before the first request, and the retry handlers call it again
		// before each new request.
		setRequestInit();
		ViewHelper.setRefreshData(refresh_layout, this);
		mList = new ArrayList<RecordEntity>();
		mAdapter = new RecordAdapter(getActivity(),
				R.layout.item_record, mList);
		record_list.addFooterView();
		record_list.setAdapter(mAdapter);
		requestData();
	}

	@Override
	protected void initEvent() {

	}

	public void requestData() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", "" + index);
		map.put("pageSize", "100");
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// Both failure paths stop the refresh spinner and give setRequestFailure a retry
				// that resets and repeats this request.
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				parseResult(resp);
			}
		}).showDialog(false).configMethod(CommonHttp.Method.POST).showToast(false).sendRequest(Constant.INVITATION_LIST, params);
	}

	protected void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<RecordEntity>>() {
		}.getType();
		// Gson turns the data string into records; a null result is handled below like an empty
		// list.
		final List<RecordEntity> list = new Gson().<List<RecordEntity>> fromJson(
				resp.optString("data"), listType);
		// The list is replaced rather than appended to, so a refresh never duplicates records; an
		// empty or null result leaves it empty.
		mList.clear();
		if (list != null && !list.isEmpty()) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		// Set after each response is parsed, so list_empty appears only once there is an answer
		// and the adapter holds no rows.
		record_list.setEmptyView(list_empty);
	}

	@Override
	public void onRefresh() {
		index = 0;
		requestData();
	}

	/**
	 * Also serves as the click listener for both row buttons; each button's tag carries the record
	 * it belongs to.
	 */
	class RecordAdapter extends CommonAdapter<RecordEntity> implements View.OnClickListener {
		private Context mContext;

		public RecordAdapter(Context context, int layoutId, List<RecordEntity> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		public void convert(ViewHolder holder,
	             RecordEntity t) {
			holder.setText(R.id.phone, t.getPhone());
			holder.setText(R.id.space, getResources().getString(R.string.makerstar_tab4_member_visitor_station) + "：" + t.getLocationName());
			holder.setText(R.id.time, getResources().getString(R.string.makerstar_tab4_member_visitor_station_date) + "：" + t.getVisit_start_date());
			String today = TimeUtils.getCurrentDate();
			Button btn_cancel = holder.getView(R.id.btn_cancel);
			Button btn_share = holder.getView(R.id.btn_share);
			try {
				// Both buttons are active when daysBetween(today, end date) returns 0 or more. A
				// negative result greys them out and disables them, and a ParseException leaves
				// them as they were.
				if(TimeUtils.daysBetween(today, t.getVisit_end_date()) > -1){
					btn_cancel.setBackgroundResource(R.drawable.me_visitor_ico_revocked);
					btn_share.setBackgroundResource(R.drawable.me_visitor_ico_share);
					btn_cancel.setEnabled(true);
					btn_share.setEnabled(true);
				}else{
					btn_cancel.setBackgroundResource(R.drawable.me_visitor_ico_revocked02);
					btn_share.setBackgroundResource(R.drawable.me_visitor_ico_share02);
					btn_cancel.setEnabled(false);
					btn_share.setEnabled(false);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The tags are set again on every bind, so a reused row's buttons point at its current
			// record.
			btn_cancel.setTag(t);
			btn_cancel.setOnClickListener(this);
			btn_share.setTag(t);
			btn_share.setOnClickListener(this);
		}
		/**
		 * 取消访客记录
		 */
		void cancel(final RecordEntity t){
			// Sends the record id to CANCEL_GUEST with a progress dialog. On success the same
			// record object is removed from mList, so its row disappears without a reload.
			AjaxParams params = new AjaxParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", t.getId());
			params.put("params", RequestParamsUtil.getHttpParamsV2(map));
			new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					ToastUtil.show(getActivity(), R.string.makerstar_tab4_member_visitor_undo);
					//刷新列表，移除一条数据
					mList.remove(t);
					mAdapter.notifyDataSetChanged();
				}
			}).showDialog(true).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CANCEL_GUEST, params);
		}
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// The cancel request goes out only when the user confirms; the record is read from
				// the button's tag at that moment.
				final ConfirmDialog dialog = new ConfirmDialog(mContext,new ConfirmDialog.OnConfirmEvent() {
					@Override
					public void onConfirm() {
						cancel((RecordEntity)v.getTag());
					}
					@Override
					public void onCancel() {
					}
				});
				dialog.show();
				dialog.setContentText(getResources().getString(R.string.makerstar_tab4_member_visitor_undo_sure));
				break;
			case R.id.btn_share:
				// The share title and text both take the record's location name as their format
				// argument. The link is Config.REQ_URL_REQ followed by the record's share path,
				// and shareToWechat sends it using the text as its argument.
				final RecordEntity t = (RecordEntity)v.getTag();
				ShareUtils shareUtils = new ShareUtils(getActivity(),null);
				String ss = getResources().getString(R.string.makerstar_tab4_member_visitor_get);
				ss = String.format(ss, t.getLocationName());

				String ss2 = getResources().getString(R.string.makerstar_tab4_member_visitor_invitation);
				ss2 = String.format(ss2, t.getLocationName());
				shareUtils.setShareTitle(ss2);
				shareUtils.setShareText(ss);
				shareUtils.setShareUrl(Config.REQ_URL_REQ + t.getShareUrl());
				shareUtils.shareToWechat(ss);
				break;
			}
		}
	}
}
