/*
 * Lets the user enter a contact name and phone and pick an address from a server-supplied list,
 * then posts them and hands the saved address back to the calling screen. initData fills the
 * fields from an optional "mAddress" extra, sets the save button state, and fetches the selectable
 * addresses into mList without showing them. Any change to the three fields calls refreshView,
 * which enables saving only while all of them are non-empty after trimming. Tapping the address
 * row opens the picker from mList, or fetches the list first and opens the picker when it arrives.
 * A successful save returns the parsed ContactAddress under "mAddress" with RESULT_OK and closes
 * the screen.
 */
package com.melvodor.client.android.ui.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.ContactAddress;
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

/**
 * 描述：新建收货地址页面
 */
public class ReceiveAddressAct extends BaseAct {

    @ViewInject(id = R.id.user_name)
    private EditText user_name;
    @ViewInject(id = R.id.user_phone)
    private EditText user_phone;
    @ViewInject(id = R.id.user_address)
    private EditText user_address;
    @ViewInject(id = R.id.address_layer)
    private ViewGroup address_layer;
    @ViewInject(id = R.id.tv_address)
    private TextView tv_address;

    /**
     * Address being edited: it comes from the launching intent, and after a save it is replaced by
     * the server's copy.
     */
    private ContactAddress mAddress;

    /**
     * Picker entries built from the address list response: name is the display text and id holds
     * the address string. requestData fills it, and selectAddress and the row click read it; empty
     * means not loaded yet or the server sent nothing.
     */
    private ArrayList<CommonSelector> mList = new ArrayList<CommonSelector>();
    public static final String ADDRESS_URL = "http://203.0.113.10:9999/makerstar_appserver/address";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_receive_address);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("收货地址");

        // Null when creating a new address; the fields then stay blank and saving stays disabled.
        mAddress = (ContactAddress) getIntent().getSerializableExtra("mAddress");
        if (mAddress != null) {
            user_name.setText(mAddress.getContact_name());
            user_phone.setText(mAddress.getContact_number());
            tv_address.setText(mAddress.getContact_detail_address());
        }

        // Runs after the fields are filled, so an existing address that is already complete opens
        // with save enabled.
        refreshView();
        // false only caches the list, so no picker appears when the screen opens.
        requestData(false);
    }

    /**
     * GETs the address list with an empty parameter map and rebuilds mList from it. When has_date
     * is true, it opens the picker once at least one entry has arrived. The failure handlers only
     * defer to the defaults and leave mList as it was. Toasts and the loading dialog are turned
     * off.
     */
    private void requestData(final boolean has_date) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp request = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The anonymous TypeToken subclass keeps the generic List<Address> type, so Gson
                // knows what to build for each element.
                Type listType = new TypeToken<List<Address>>() {}.getType();
                List<Address> list = new Gson().fromJson(resp.optString("data"), listType);
                // Cleared before refilling so repeat fetches don't stack duplicates; a null or
                // empty "data" leaves the list empty.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        CommonSelector cs = new CommonSelector();
                        cs.name = list.get(i).getName();
                        cs.id = list.get(i).getAddress();
                        mList.add(cs);
                    }
                }
                // true only when the user tapped the address row while the list was empty; an
                // empty result still opens nothing.
                if (has_date) {
                    if (mList != null && !mList.isEmpty()) {
                        selectAddress();
                    }
                }
            }

            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        });
        request.configMethod(CommonHttp.Method.GET);
        request.showToast(false);
        request.showDialog(false);
        request.sendRequest(ADDRESS_URL, params);
    }

    /**
     * Reads the trimmed name, phone and address label. Only when all three are non-empty does it
     * install a highlighted save button whose listener saves those captured values; otherwise the
     * button is grey with a null listener, so taps do nothing. Every text change calls this again,
     * so the listener carries the current values. Example: a name of "  " trims to "" and disables
     * saving.
     */
    private void refreshView() {
        final String user_name_value = user_name.getText().toString().trim();
        final String user_phone_value = user_phone.getText().toString().trim();
        final String user_address_value = tv_address.getText().toString().trim();
        if (StringUtil.isNotEmpty(user_name_value) && StringUtil.isNotEmpty(user_phone_value) && StringUtil.isNotEmpty(user_address_value)) {
            initRightTwo2("保存", R.color.main_btn_nor, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveReceivingAddress(user_name_value, user_phone_value, user_address_value);
                }
            });
        } else {
            initRightTwo2("保存", R.color.text_999, 0, null);
        }
    }

    /**
     * Posts the three values as contact_name, contact_number and contact_detail_address. Only a
     * present, non-empty "data" counts as a save; with toasts off, any other reply changes nothing
     * on screen.
     */
    private void saveReceivingAddress(String name, String phone, String address) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("contact_name", name);
        map.put("contact_number", phone);
        map.put("contact_detail_address", address);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp request = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // isNull rejects a missing key or a JSON null, and the emptiness check rejects an
                // empty string, so the parse below always gets some text.
                if (!resp.isNull("data") && StringUtil.isNotEmpty(resp.optString("data"))) {
                    ToastUtil.show(ReceiveAddressAct.this, "保存成功");
                    // Hides the keyboard before the screen closes.
                    ViewHelper.hideSoftInputFromWindow(ReceiveAddressAct.this);
                    // The caller gets the object parsed from the server reply, not the values
                    // typed into the form.
                    mAddress = new Gson().fromJson(resp.optString("data"), ContactAddress.class);

                    Intent intent = new Intent();
                    intent.putExtra("mAddress", mAddress);
                    ReceiveAddressAct.this.setResult(Activity.RESULT_OK, intent);
                    ReceiveAddressAct.this.finish();
                }
            }

            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        });
        request.configMethod(CommonHttp.Method.POST);
        request.showDialog(false);
        request.showToast(false);
        request.sendRequest(Constant.SAVE_RECEIVING_ADDRESS, params);
    }

    /**
     * Shows the picker over mList, with 2 passed as the dialog's third argument. A selection
     * writes the chosen names into the address label; cancelling leaves it unchanged.
     */
    private void selectAddress() {
        MultiSelectorDialog mDialog = new MultiSelectorDialog(this, mList, 2, new MultiSelectorDialog.OnSelectEvent() {
            @Override
            public void onSelect(String names, String ids) {
                tv_address.setText(names);
                // tv_address's own TextWatcher also calls refreshView, so the button state is
                // computed twice here, with the same result.
                refreshView();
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
        // The address list is loaded lazily: a tap uses the cached list if it has entries, and
        // otherwise fetches with true so the picker opens when the reply arrives.
        address_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null && !mList.isEmpty()) {
                    selectAddress();
                } else {
                    requestData(true);
                }
            }
        });
        // Each of the three watchers recomputes the save button state on every edit.
        user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Also fires on setText calls from the prefill and the picker, not only on typing.
        tv_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        user_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Gson target for one entry of the address list: name is shown in the picker, and address is
     * kept as the entry's id.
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
