/*
 * Lets the user enter a pick-up contact name and phone number, choose a pick-up point, save them
 * on the server, and hand the saved ContactAddress back to the caller. initData fills the fields
 * from an optional "mAddress" extra and quietly prefetches the enterprise's pick-up points into
 * mList. Tapping the address field opens the selector on that list. If the list is still empty,
 * the tap fetches it again and the reply opens the selector. Saving checks the three fields in
 * order and posts them. On success it puts the server's parsed record into the result Intent under
 * the same "mAddress" key and finishes.
 */
package com.melvodor.client.android.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.ContactAddress;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.MultiSelectorDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PickUpInfoAct extends BaseAct implements View.OnClickListener {
    /**
     * Choices for the pick-up point selector, rebuilt from each successful reply; it stays empty
     * until a request returns data.
     */
    private ArrayList<CommonSelector> mList = new ArrayList<CommonSelector>();
    /**
     * The address passed in for editing, if any; after a successful save it is replaced by the
     * server's copy.
     */
    private ContactAddress mAddress;
    /**
     * Sent with the location request; it comes from the launching Intent, so it is null when the
     * caller did not supply it.
     */
    private String enterprise_id;
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.btn_save)
    private TextView btn_save;
    @ViewInject(id = R.id.et_name)
    private EditText et_name;
    @ViewInject(id = R.id.et_tel)
    private EditText et_tel;
    @ViewInject(id = R.id.select_address)
    private TextView select_address;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pick_up);
    }

    @Override
    protected void initData() {
        // Both extras are optional; without "mAddress" the three fields stay blank.
        mAddress = (ContactAddress) getIntent().getSerializableExtra("mAddress");
        enterprise_id = getIntent().getStringExtra("enterprise_id");
        if (mAddress != null) {
            et_name.setText(mAddress.getContact_name());
            et_tel.setText(mAddress.getContact_number());
            select_address.setText(mAddress.getContact_detail_address());
        }
        // Prefetch without opening the dialog, so the first tap on the address field can show the
        // list at once.
        requestData(false);
    }

    /**
     * has_date decides whether the selector opens by itself after a successful reply: the prefetch
     * passes false, and a tap on an empty list passes true.
     */
    private void requestData(final boolean has_date) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("enterprise_id", enterprise_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Address>>() {
                }.getType();
                // The "data" field is read as a JSON array of Address objects; only each entry's
                // address value is used below.
                List<Address> list = new Gson().fromJson(resp.optString("data"), listType);
                // Cleared before refilling so repeated requests never duplicate entries; a null or
                // empty reply leaves mList empty.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        CommonSelector cs = new CommonSelector();
                        cs.name = list.get(i).getAddress();
                        // The address text also serves as the id, so the dialog's names and ids
                        // strings carry the same values.
                        cs.id = list.get(i).getAddress();
                        mList.add(cs);
                    }
                }
                // The selector opens only for a tap-triggered request that returned at least one
                // point; otherwise that tap has no visible effect.
                if (has_date && mList != null && !mList.isEmpty()) {
                    selectAddress();
                }

            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // Failures and connection errors go to the base handler unchanged; the list keeps
                // its previous contents.
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

        }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false).sendRequest(Constant.GET_DELIVERY_LOCATION, params);
    }

    private void selectAddress() {
        MultiSelectorDialog mDialog = new MultiSelectorDialog(this, mList, 2, new MultiSelectorDialog.OnSelectEvent() {
            @Override
            public void onSelect(String names, String ids) {
                // The chosen names string replaces the field text; cancelling leaves the field as
                // it was.
                select_address.setText(names);
            }

            @Override
            public void onCancel() {

            }
        });
        mDialog.show();
        mDialog.setTitleText("选择地址");
    }

    @Override
    protected void initEvent() {
        iv_back.setVisibility(View.VISIBLE);
        btn_save.setVisibility(View.VISIBLE);
        btn_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        select_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.select_address:
                // Ignored when AppUtil.isFastClick reports a rapid repeat, so one burst of taps
                // triggers at most one fetch or dialog.
                if (!AppUtil.isFastClick()) {
                    // An empty list means the prefetch failed or returned nothing, so fetch again
                    // and let the reply open the selector.
                    if (mList == null || mList.isEmpty()) {
                        requestData(true);
                    } else {
                        selectAddress();
                    }
                }
                break;
            case R.id.btn_save:
                if (!AppUtil.isFastClick()) {
                    saveAddress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Trims and checks name, phone and pick-up point in that order; the first empty one shows its
     * toast and stops the save. For example, a name of "  " trims to empty, so only the first
     * message appears.
     */
    private void saveAddress() {
        String contact_name = et_name.getText().toString().trim();
        if (StringUtil.isEmpty(contact_name)) {
            ToastUtil.show(this, "请填写收货人姓名");
            return;
        }
        String contact_number = et_tel.getText().toString().trim();
        if (StringUtil.isEmpty(contact_number)) {
            ToastUtil.show(this, "请填写联系电话");
            return;
        }

        // The pick-up point is whatever select_address shows, either from the passed address or
        // from the selector.
        String contact_area = select_address.getText().toString().trim();
        if (StringUtil.isEmpty(contact_area)) {
            ToastUtil.show(this, "请选择自提点");
            return;
        }

        saveReceivingAddress(contact_name, contact_number, contact_area);

    }

    /**
     * Posts the three contact values; on success the returned "data" JSON becomes the new
     * mAddress.
     */
    private void saveReceivingAddress(String name, String phone, String address) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("contact_name", name);
        map.put("contact_number", phone);
        map.put("contact_detail_address", address);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("data") != null) {
                    ToastUtil.show(PickUpInfoAct.this, "保存成功");
                    ViewHelper.hideSoftInputFromWindow(PickUpInfoAct.this);
                    // Stored under the same "mAddress" key this activity reads on entry, so a
                    // caller can pass the result straight back in to edit it again.
                    mAddress = new Gson().fromJson(resp.optString("data"), ContactAddress.class);
                    Intent intent = new Intent();
                    intent.putExtra("mAddress", mAddress);
                    // RESULT_OK is set only on this path; the back button finishes with Android's
                    // default cancelled result.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.SAVE_RECEIVING_ADDRESS, params);
    }

    /**
     * Gson target for one delivery-location entry; name is parsed, but the list builder reads only
     * address.
     */
    public class Address {

        private String name;
        private String address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

    }
}
