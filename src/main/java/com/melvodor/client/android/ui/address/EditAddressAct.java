/*
 * Screen for adding a new receiving address or editing an existing one, and the "address" intent
 * extra decides which mode is used. The "count" extra decides whether the default-address switch
 * can be changed, and whether a successful save hands the address back to the caller. Region
 * levels come from a BottomDialog, which reports back through onAddressSelected. That method
 * stores the four levels in shared fields and writes their joined names into select_area. Save
 * checks the form and posts all fields to one save-or-update endpoint, and delete asks for
 * confirmation before posting. On success, both set RESULT_OK and finish.
 */
package com.melvodor.client.android.ui.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AddressDetail;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 新增地址、编辑地址
 */
public class EditAddressAct extends BaseAct implements View.OnClickListener, OnAddressSelectedListener {

	@ViewInject(id=R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(id=R.id.et_name)
	private EditText et_name;
	@ViewInject(id=R.id.et_tel)
	private EditText et_tel;
	@ViewInject(id=R.id.select_area)
	private TextView select_area;
	@ViewInject(id=R.id.et_address)
	private EditText et_address;
	@ViewInject(id=R.id.btn_default)
	private ImageView btn_default;
	@ViewInject(id=R.id.delete_layout)
	private ViewGroup delete_layout;
	@ViewInject(id=R.id.btn_save)
	private TextView btn_save;
	@ViewInject(id=R.id.top_list_title)
	private TextView top_list_title;
	@ViewInject(id=R.id.tv_default)
	private TextView tv_default;
	@ViewInject(id=R.id.tv_address)
	private TextView tv_address;

	/**
	 * Created in initData and recreated in onClick if it is null, and its selections come back
	 * through onAddressSelected.
	 */
	private BottomDialog dialog;

	/**
	 * These start as new AddressInfo objects and are filled from oldAddress in edit mode.
	 * onAddressSelected replaces them, and because its arguments are treated as possibly null,
	 * saving checks each level for null.
	 */
	private AddressInfo province;
	private AddressInfo city;
	private AddressInfo county;
	private AddressInfo street;

	/**
	 * 传递过来的地址对象，非空表明为编辑地址，否则为添加新地址
	 */
	private AddressDetail oldAddress;

	/**
	 * 当前地址个数，根据当前地址个数来区分不同情况
	 */
	private int count;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_address);
	}

	@Override
	protected void initData() {
		// Starts unselected, and the code below may switch it on from the edited address's flag or
		// from count.
		btn_default.setSelected(false);
		dialog= new BottomDialog(this);
		dialog.setOnAddressSelectedListener(this);

		//这里分两种情况作区分：新增地址 or 编辑地址
		province = new AddressInfo();
		city = new AddressInfo();
		county = new AddressInfo();
		street = new AddressInfo();

		oldAddress = (AddressDetail) getIntent().getSerializableExtra("address");

		// This is -1 when the extra is absent. A value of 0 or 1 locks the default switch on, and
		// 0 also makes a successful save return the address in the result intent.
		count = getIntent().getIntExtra("count",-1);

		if(oldAddress != null) {
			/**
			 * 编辑地址时
			 *   1、设置一些页面文字
			 *   2、将选中地址详情设置到页面对应的位置
			 *   3、显示删除地址的按钮
			 */

			top_list_title.setText("编辑地址");
			// The delete row is visible only in edit mode, so deleteReceivingAddress, which reads
			// oldAddress.getId(), can only be reached when oldAddress is non-null.
			delete_layout.setVisibility(View.VISIBLE);

			//将地址的信息设置到对应位置
			et_name.setText(oldAddress.getContact_name());//收货人信息
			et_tel.setText(oldAddress.getContact_number());
			// Joins the non-empty level names with no separator, which is the same format
			// onAddressSelected writes, so a prefilled label matches a freshly picked one.
			StringBuilder s = new StringBuilder("");
			//省
			if(StringUtil.isNotEmpty(oldAddress.getAddress_province())){
				province.setFullname(oldAddress.getAddress_province());
				province.setId(oldAddress.getAddress_province_id());
				s.append(oldAddress.getAddress_province());
			}
			//市
			if(StringUtil.isNotEmpty(oldAddress.getAddress_city())){
				city.setFullname(oldAddress.getAddress_city());
				city.setId(oldAddress.getAddress_city_id());

				s.append(oldAddress.getAddress_city());
			}
			//区、县
			if(StringUtil.isNotEmpty(oldAddress.getAddress_district())){
				county.setFullname(oldAddress.getAddress_district());
				county.setId(oldAddress.getAddress_district_id());
				s.append(oldAddress.getAddress_district());
			}
			//街道
			if(StringUtil.isNotEmpty(oldAddress.getAddress_street())){
				street.setFullname(oldAddress.getAddress_street());
				street.setId(oldAddress.getAddress_street_id());
				s.append(oldAddress.getAddress_street());
			}
			select_area.setText(s.toString());

			et_address.setText(oldAddress.getAddress_detail());

			//设置当前地址是否为默认地址
			btn_default.setSelected(TextUtils.equals(oldAddress.getIs_default_address(), "1"));

			// The "1" flag drives both the switch state and the label colour, and onClick keeps
			// the two in step the same way.
			tv_default.setTextColor(TextUtils.equals(oldAddress.getIs_default_address(), "1") ? getResources().getColor(R.color.color_010000) : getResources().getColor(R.color.text_999));
			// Black because the detail field is prefilled in edit mode, and the TextWatcher greys
			// it again whenever the trimmed text becomes empty.
			tv_address.setTextColor(getResources().getColor(R.color.black));

		} else {
			/**
			 * 新增地址时
			 * 1、设置一些页面文字
			 * 2、隐藏删除地址的按钮
			 */

			top_list_title.setText("添加新地址");
			delete_layout.setVisibility(View.GONE);
		}

		//地址个数为0或1时，该地址固定为默认地址
		if(count ==1 || count==0){
			// With no listener, the switch cannot be toggled off, so with 0 or 1 existing
			// addresses the save always sends is_default_address "1". A missing extra gives -1,
			// which leaves the switch toggleable.
			btn_default .setOnClickListener(null);
			btn_default.setSelected(true);
			//设为默认地址颜色
			tv_default.setTextColor(getResources().getColor(R.color.color_010000));
		} else {
			btn_default .setOnClickListener(this);
		}
	}

	@Override
	protected void initEvent() {
		iv_back.setVisibility(View.VISIBLE);
		btn_save.setVisibility(View.VISIBLE);
		btn_save.setOnClickListener(this);

		iv_back.setOnClickListener(this);
		select_area.setOnClickListener(this);
		delete_layout.setOnClickListener(this);

		et_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Trimming means text made only of whitespace still counts as empty and shows the
				// grey colour.
				if(StringUtil.isEmpty(s.toString().trim())){
					tv_address.setTextColor(getResources().getColor(R.color.text_999));
				} else {
					tv_address.setTextColor(getResources().getColor(R.color.black));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:// 回退
				finish();
				break;
			case R.id.select_area://选择地址
				// AppUtil.isFastClick debounces the tap, so quick repeated taps do not call show
				// on the picker again.
				if(!AppUtil.isFastClick()) {
					if (dialog == null){
						dialog = new BottomDialog(this);
						dialog.setOnAddressSelectedListener(this);
					}
					dialog.show();
				}
				break;
			case R.id.btn_default:// 设为默认地址
				// Only the view's selected state is flipped here, and saveOrUpdateReceivingAddress
				// reads that state when it builds the request.
				btn_default.setSelected(!btn_default.isSelected());
				tv_default.setTextColor(btn_default.isSelected() ? getResources().getColor(R.color.color_010000) : getResources().getColor(R.color.text_999));
				break;
			case R.id.delete_layout:// 删除地址
				// This local ConfirmDialog shadows the BottomDialog field inside this case, and
				// the delete request is sent only from onConfirm.
				ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						deleteReceivingAddress();
					}
				});
				dialog.show();
				dialog.setContentText("您确定删除此收货地址？");
				break;
			case R.id.btn_save:// 保存地址
				// The same debounce stops quick repeated taps from sending duplicate save
				// requests.
				if(!AppUtil.isFastClick()) {
					saveOrUpdateReceivingAddress();
				}
				break;
		}
	}

	/**
	 * 删除收货地址
	 */
	private void deleteReceivingAddress(){

		AjaxParams params = new AjaxParams();
		Map<String, String> data = new HashMap<String, String>();
		// Safe to dereference only because the delete row is hidden when oldAddress is null.
		data.put("receiving_address_id", oldAddress.getId());
		params.put("params", RequestParamsUtil.getHttpParams(data));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(EditAddressAct.this, "删除成功");
				// Returns RESULT_OK with no data, so the caller learns only that something
				// changed.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}).configMethod(CommonHttp.Method.POST).showToast(true).showDialog(true).sendRequest(Constant.DELETE_RECEIVING_ADDRESS, params);
	}

	/**
	 * 保存地址 或 更新地址
	 */
	private void saveOrUpdateReceivingAddress(){
		final String contact_name = et_name.getText().toString().trim();
		if(StringUtil.isEmpty(contact_name)){
			ToastUtil.show(this, "请填写收货人姓名");
			return;
		}
		final String contact_number = et_tel.getText().toString().trim();
		if(StringUtil.isEmpty(contact_number)){
			ToastUtil.show(this, "请填写联系电话");
			return;
		}
		// The label text is checked rather than the AddressInfo fields, and that text is set only
		// by the edit prefill or by onAddressSelected.
		String contact_area = select_area.getText().toString().trim();
		if(StringUtil.isEmpty(contact_area)){
			ToastUtil.show(this, "请选择所在地区");
			return;
		}
		final String address_detail = et_address.getText().toString().trim();
		if(StringUtil.isEmpty(address_detail)){
			ToastUtil.show(this, "请填写详细地址");
			return;
		}
		// The length is counted in UTF-16 chars after trimming, so for example a four-character
		// detail such as "ab12" is rejected and five characters pass.
		if(address_detail.length()<5){
			ToastUtil.show(this, "详细地址不能少于5个字");
			return;
		}
		AjaxParams params = new AjaxParams();
		Map<String, String> data = new HashMap<String, String>();
		// An empty id marks a new address and the existing id marks an update, and both go to the
		// same endpoint.
		data.put("receiving_address_id", oldAddress==null ? "" : oldAddress.getId());
		data.put("contact_name", contact_name);
		data.put("contact_number", contact_number);
		data.put("address_detail", address_detail);
		// The switch state maps to "1" or "0", the same encoding that initData reads from
		// getIs_default_address.
		data.put("is_default_address", btn_default.isSelected() ? "1" :"0");
		// A level the picker passed as null is sent as an empty name and id, rather than causing a
		// NullPointerException.
		data.put("address_province", province==null ? "" :province.getFullname());
		data.put("address_province_id", province==null ? "" :province.getId());
		data.put("address_city", city==null ? "" : city.getFullname());
		data.put("address_city_id", city==null ? "" : city.getId());
		data.put("address_district", county==null ? "" : county.getFullname());
		data.put("address_district_id", county==null ? "" : county.getId());
		data.put("address_street", street==null ? "" : street.getFullname());
		data.put("address_street_id", street==null ? "" : street.getId());
		params.put("params", RequestParamsUtil.getHttpParams(data));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				/**
				 * 保存成功后分两种情况：
				 *  1、若count==0，将页面上填写的地址对象带回调用页面
				 *  2、否则提示保存成功后关闭页面
				 */
				if(count==0) {
					// Built from the same local values sent in the request, not from the response,
					// and returned to the caller under the "mAddress" extra.
					AddressDetail address = new AddressDetail();
					address.setAddress_province(province==null ? "" : province.getFullname());
					address.setAddress_province_id(province==null ? "" : province.getId());
					address.setAddress_city(city==null ? "" : city.getFullname());
					address.setAddress_city_id(city==null ? "" : city.getId());
					address.setAddress_district(county==null ? ""  :county.getFullname());
					address.setAddress_district_id(county==null ? "" : county.getId());
					address.setAddress_street(street==null ? "" : street.getFullname());
					address.setAddress_street_id(street==null ? "" : street.getId());
					address.setAddress_detail(address_detail);
					address.setContact_name(contact_name);
					address.setContact_number(contact_number);
					Intent intent = new Intent();
					intent.putExtra("mAddress", address);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// With any count other than 0, including -1, only a toast and RESULT_OK with
					// no data are returned.
					ToastUtil.show(EditAddressAct.this, "保存成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(true).sendRequest(Constant.SAVE_OR_UPDATE_RECEIVING_ADDRESS, params);
	}

	@Override
	public void onAddressSelected(AddressInfo province, AddressInfo city,
			AddressInfo county, AddressInfo street) {
		// The picker is dismissed before the new levels are stored and shown.
		dialog.dismiss();
		this.province = province;
		this.city = city;
		this.county = county;
		this.street = street;
		//最终地址
		String address = (province==null ? "" : province.getFullname() ) + (city==null ? "" :city.getFullname() ) + (county==null ? "" :county.getFullname()) + (street==null ? "" :street.getFullname());
		select_area.setText(address);
	}

	@Override
	public void onDismiss() {
		// Closes the picker without changing the stored levels or the area label.
		dialog.dismiss();
	}

}
