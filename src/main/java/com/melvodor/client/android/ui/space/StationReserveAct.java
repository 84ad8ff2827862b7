/*
 * Drives a short-term workstation booking screen. requestData posts the location id from the
 * intent, Gson turns the response's data into a Station, and its fields set the name, service
 * text, deposit text, stock limit, authorization link and unit price. The seat and duration
 * steppers in onClick recompute unit times number times workstation into the price label. Submit
 * sends those values with the deposit mode to createOrder, which on success opens the payment
 * screen carrying the same values plus the order id. A credit dialog opens an authorization web
 * page under request code 10, and returning from it reloads the data with is_show cleared.
 */
package com.melvodor.client.android.ui.space;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.pay.CommonPayAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.SesameCreditDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 工位短租
 */
public class StationReserveAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.rent_info)
    TextView rent_info;

    @ViewInject(id = R.id.station_name)
    TextView station_name;

    @ViewInject(id = R.id.station_money)
    TextView station_money;

    @ViewInject(id = R.id.station_deposit)
    TextView station_deposit;

    @ViewInject(id = R.id.sesane)
    TextView sesane;
    @ViewInject(id = R.id.station_time)
    TextView station_time;

    @ViewInject(id = R.id.time_sel)
    View time_sel;

    @ViewInject(id = R.id.submit)
    Button submit;

    @ViewInject(id = R.id.item_time_plus)
    ImageView item_time_plus;
    @ViewInject(id = R.id.item_time_add)
    ImageView item_time_add;
    @ViewInject(id = R.id.item_time_count)
    TextView item_time_count;
    @ViewInject(id = R.id.question)
    ImageView question;
    @ViewInject(id = R.id.item_plus)
    ImageView item_plus;
    @ViewInject(id = R.id.item_add)
    ImageView item_add;
    @ViewInject(id = R.id.item_count)
    TextView item_count;

    int workstation = 1;//工位数
    int number = 1;//时长
    /**
     * Unit price copied from Station.price; it is zero until the first successful response, so
     * every total computed before then is 0.
     */
    double unit;//单价
    /**
     * Remaining stock from the server; item_add stops raising workstation at this value, and while
     * it is still 0 before data arrives, the seat count cannot rise above 1.
     */
    int max = 0;

    /**
     * Gson target for the response's data object. Field names match the JSON keys, so renaming a
     * field breaks its mapping, and numeric keys absent from the JSON leave their fields at 0.
     */
    class Station {
        private String location_id;
        private String location_name;
        private String deposit_money;
        private String deposit_instruction;
        private String auth_url;
        private String service_instruction;
        /**
         * String flag: the code treats "0" as not meeting the deposit-free condition and any other
         * non-empty value as meeting it, subject to the score comparison.
         */
        private String is_auth;
        private double price;
        private double zmxy_score;


        /**
         * Score threshold for waiving the deposit; it is compared against zmxy_score and shown to
         * the user with its fraction removed.
         */
        private double free_despite_score;

        private int surplus_num;

        public double getZmxy_score() {
            return zmxy_score;
        }

        public void setZmxy_score(double zmxy_score) {
            this.zmxy_score = zmxy_score;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getFree_despite_score() {
            return free_despite_score;
        }

        public void setFree_despite_score(double free_despite_score) {
            this.free_despite_score = free_despite_score;
        }

        public int getSurplus_num() {
            return surplus_num;
        }

        public void setSurplus_num(int surplus_num) {
            this.surplus_num = surplus_num;
        }

        public String getLocation_name() {
            return location_name;
        }

        public void setLocation_name(String location_name) {
            this.location_name = location_name;
        }


        public String getDeposit_money() {
            return deposit_money;
        }

        public void setDeposit_money(String deposit_money) {
            this.deposit_money = deposit_money;
        }

        public String getService_instruction() {
            return service_instruction;
        }

        public void setService_instruction(String service_instruction) {
            this.service_instruction = service_instruction;
        }

        public String getIs_auth() {
            return is_auth;
        }

        public void setIs_auth(String is_auth) {
            this.is_auth = is_auth;
        }


        public String getDeposit_instruction() {
            return deposit_instruction;
        }

        public void setDeposit_instruction(String deposit_instruction) {
            this.deposit_instruction = deposit_instruction;
        }

        public String getAuth_url() {
            return auth_url;
        }

        public void setAuth_url(String auth_url) {
            this.auth_url = auth_url;
        }

        public String getLocation_id() {
            return location_id;
        }

        public void setLocation_id(String location_id) {
            this.location_id = location_id;
        }
    }

    /**
     * Location id from the intent; it is sent with every detail request, put in the long-term
     * booking link, sent in the order and passed to the payment screen.
     */
    String id;
    String fromOrderReserveUrl;//预定/租房链接
    String url;//芝麻信用授权链接

    @Override
    protected void initView() {
        setContentView(R.layout.activity_station);
    }

    @Override
    protected void initData() {
        initLeftIv();
        // Paired with setRequestSuccess or setRequestFailure in requestData's callbacks, and
        // called again before each retry.
        setRequestInit();
        initTextTitle(getResources().getString(R.string.makerstar_space_short));

        id = getIntent().getStringExtra("id");
        fromOrderReserveUrl = getIntent().getStringExtra("fromOrderReserveUrl");
        stationname = getIntent().getStringExtra("stationname");
        //右上角预定
        initRightTwo2("长租预定", R.color.text_color_71b54f, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(StationReserveAct.this, WebViewAct.class);
                // The long-term page URL is the base request URL, then the intent's path, then a
                // query with is_app=1, this location and rent_type=2.
                in.putExtra("url", Config.REQ_URL_REQ + "/" + fromOrderReserveUrl + "?is_app=1&location_id="
                        + id + "&rent_type=2");
                in.putExtra("id", id);
                startActivity(in);
            }
        });

        // Must be opened before requestData, whose asynchronous success callback reads the stored
        // dialog choice from it.
        mPreferences = getSharedPreferences(PRE_FILE_NAME, MODE_PRIVATE);

        //到达日期
        station_time.setText(TimeUtils.getCurrentDate());

        requestData();
    }

    /**
     * Called on first load, on retry, after returning from authorization and on a reservation
     * event. Each success overwrites the labels, max, url, the deposit fields and unit, but keeps
     * the user's current seat and duration counts.
     */
    void requestData() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("location_id", id);


        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(StationReserveAct.this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onConnectError(Bundle bundle) {
                        // Both failure paths install the same retry, which resets the request
                        // state and reissues this request.
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                requestData();
                            }
                        });
                        super.onConnectError(bundle);
                    }

                    @Override
                    public void onBusinessFail(JSONObject resp, Bundle bundle) {
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                requestData();
                            }
                        });
                        super.onBusinessFail(resp, bundle);
                    }

                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        setRequestSuccess();
                        Gson gson = new Gson();
                        // Gson parses the string form of the data field; a missing data key gives
                        // an empty string, which Gson turns into null, so nothing on screen is
                        // updated in that case.
                        Station station = gson.fromJson(resp.optString("data"), Station.class);
                        if (station != null) {

                            station_name.setText(station.getLocation_name());
                            // The deposit explanation is parked on the question icon's tag and
                            // read back when that icon is clicked.
                            question.setTag(station.getDeposit_instruction());
                            rent_info.setText(station.getService_instruction());
                            max = station.getSurplus_num();
                            url = station.getAuth_url();


                            // Holds no once the user has cancelled the credit dialog; the dialog's
                            // onCancel stores it.
                            String str = mPreferences.getString(PRE_DATA_KEY2, null);

                            // Kept for createOrder and the payment screen whichever deposit mode
                            // is chosen below.
                            deposit_money = station.getDeposit_money();//押金

                            String is_auth = station.getIs_auth();//判断是否满足免押条件
                            // An empty or missing is_auth leaves the deposit label, the sesane
                            // text and deposit_way as they were before, which is 1 on first load.
                            if (StringUtil.isNotEmpty(is_auth)) {
                                if (TextUtils.equals(is_auth, "0")) {//不满足
                                    station_deposit.setText(ViewHelper.getShowPrice(station.getDeposit_money()) + "元");
                                    String ss = StationReserveAct.this.getResources().getString(R.string.makerstar_short_rent_desposit_no);

                                    // The threshold double is turned into text and cut at the dot
                                    // to drop the fraction, e.g. 650.0 becomes 650 before it is
                                    // formatted into the message.
                                    show_zmxy = String.valueOf(station.getFree_despite_score());

                                    show_zmxy = show_zmxy.substring(0, show_zmxy.indexOf("."));

                                    ss = String.format(ss, "" + show_zmxy);
                                    sesane.setText(ss);

                                    // By operator precedence this reads (stored choice is no) or
                                    // (is_show is false); either one keeps the dialog closed,
                                    // otherwise it opens with the threshold text.
                                    if (StringUtil.isNotEmpty(str) && TextUtils.equals(str, "no") || !is_show) {

                                    } else {
                                        dialog.show();
                                        dialog.setData(show_zmxy);
                                    }
                                    deposit_way = 1;
                                } else {//满足
                                    // Authorized users whose score reaches the threshold get the
                                    // waived-deposit text and deposit_way 0. For example, a score
                                    // of 700 against a threshold of 650 waives the deposit, while
                                    // 600 falls back to the full deposit with deposit_way 1.
                                    if (station.getZmxy_score() >= station.getFree_despite_score()) {
                                        sesane.setVisibility(View.INVISIBLE);
                                        station_deposit.setText(StationReserveAct.this.getResources().getString(R.string.makerstar_short_rent_desposit));
                                        deposit_way = 0;
                                    } else {
                                        sesane.setVisibility(View.VISIBLE);
                                        String ss = StationReserveAct.this.getResources().getString(R.string.makerstar_short_rent_desposit_less);

                                        show_zmxy = String.valueOf(station.getFree_despite_score());

                                        show_zmxy = show_zmxy.substring(0, show_zmxy.indexOf("."));

                                        ss = String.format(ss, "" + show_zmxy);

                                        sesane.setText(ss);

                                        station_deposit.setText(ViewHelper.getShowPrice(station.getDeposit_money()) + "元");
                                        deposit_way = 1;
                                    }
                                }
                            }


                            // Uses the current counts so that a reload keeps the total consistent
                            // with the steppers, e.g. price 50 with duration 2 and 3 seats gives
                            // 300.
                            double p = station.getPrice() * number * workstation;
                            station_money.setText(ViewHelper.getShowPrice(p) + StationReserveAct.this.getResources().getString(R.string.unit));

                            //都用price来统计就好
                            unit = station.getPrice();


                        }
                    }
                }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.GET_RENT_LOCATION_DETAIL, params);
    }

    /**
     * Created in initEvent. Its confirm opens the authorization page under request code 10, and
     * its cancel stores the choice that requestData reads.
     */
    SesameCreditDialog dialog;

    private static final String PRE_FILE_NAME = "sesame_data";
    private static final String PRE_DATA_KEY2 = "sesame_data_key";
    private SharedPreferences mPreferences;
    String deposit_money;//押金金额
    int deposit_way = 1;//是否需要免押 0免押  1非免押
    /**
     * Threshold text without its fraction, set in requestData and passed to the dialog both when
     * it opens automatically and when sesane is clicked; it is null until a response sets it.
     */
    String show_zmxy;
    boolean is_show = true;//如果是去了授权返回来，则不要再显示dialog了

    @Override
    protected void initEvent() {
        time_sel.setOnClickListener(this);

        sesane.setOnClickListener(this);
        question.setOnClickListener(this);
        submit.setOnClickListener(this);
        item_add.setOnClickListener(this);
        item_plus.setOnClickListener(this);
        item_time_add.setOnClickListener(this);
        item_time_plus.setOnClickListener(this);

        dialog = new SesameCreditDialog(StationReserveAct.this, new SesameCreditDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                Intent in = new Intent(StationReserveAct.this, WebViewAct.class);
                in.putExtra("url", Config.REQ_URL_REQ + url);
                // Request code 10 is what onActivityResult checks in order to reload without the
                // automatic dialog.
                startActivityForResult(in, 10);
            }

            @Override
            public void onCancel() {
                // commit writes synchronously, and the stored no suppresses the automatic dialog
                // on later loads, including later visits, because the preference file persists.
                mPreferences.edit().putString(PRE_DATA_KEY2, "no").commit();
            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.question: {
                final ConfirmDialog dialog2 = new ConfirmDialog(StationReserveAct.this,
                        new ConfirmDialog.OnConfirmEvent() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                dialog2.show();
                // Reads the text set on the tag in requestData; before the first response the tag
                // holds null.
                dialog2.setContentText((String) question.getTag());
                dialog2.setTitle(getResources().getString(R.string.makerstar_deposit_intro));
                dialog2.setOkText(getResources().getString(R.string.makerstar_deposit_close));
                dialog2.setCancelVisible(View.GONE);
                break;
            }
            case R.id.sesane:
                if (dialog != null) {
                    dialog.show();
                    dialog.setData(show_zmxy);
                }

                break;
            // item_plus lowers the seat count with a floor of 1, and item_add raises it only while
            // it is under max; item_time_plus and item_time_add do the same for the duration,
            // which has no upper limit.
            case R.id.item_plus:
                workstation--;
                if (workstation <= 1) workstation = 1;
                item_count.setText("" + workstation);

                double p1 = unit * number * workstation;
                station_money.setText(ViewHelper.getShowPrice(p1) + StationReserveAct.this.getResources().getString(R.string.unit));
                break;

            case R.id.item_add:
                if (workstation < max) workstation++;
                item_count.setText("" + workstation);

                double p = unit * number * workstation;
                station_money.setText(ViewHelper.getShowPrice(p) + StationReserveAct.this.getResources().getString(R.string.unit));
                break;

            case R.id.time_sel:
                // The date string picked in the calendar replaces the arrival date shown, which
                // submit then reads.
                final CalendarDialog dialog1 = new CalendarDialog(StationReserveAct.this, 3, new CalendarDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        station_time.setText(date);
                    }
                });
                dialog1.show();


                break;
            case R.id.item_time_plus:
                number--;
                if (number < 1) number = 1;
                item_time_count.setText("" + number);

                double p3 = unit * number * workstation;
                station_money.setText(ViewHelper.getShowPrice(p3) + StationReserveAct.this.getResources().getString(R.string.unit));
                break;

            case R.id.item_time_add:
                number++;
                item_time_count.setText("" + number);

                double p2 = unit * number * workstation;
                station_money.setText(ViewHelper.getShowPrice(p2) + StationReserveAct.this.getResources().getString(R.string.unit));

                break;

            case R.id.submit:
                // Only the arrival date is validated. The seat and duration counts are later read
                // back from their labels, while the amount is recomputed from the fields as a
                // double's string, e.g. 300.0.
                String s = station_time.getText().toString();
                if (StringUtil.isEmpty(s)) {
                    ToastUtil.show(StationReserveAct.this, R.string.makerstar_short_rent_time_no);
                    // Returning here also skips the price refresh after the switch.
                    return;
                }
                //reserve_num 预定的工位数
                //lease_term 预定时长
                //settled_time 预计到达日期

                createOrder(id, item_count.getText().toString(), station_time.getText().toString(),
                        item_time_count.getText().toString(), "" + (unit * number * workstation));

                break;
        }


        // Runs after every case except a blocked submit, so a click on any listened view ends with
        // the total recomputed from unit, number and workstation.
        double p = unit * number * workstation;
        station_money.setText(ViewHelper.getShowPrice(p) + StationReserveAct.this.getResources().getString(R.string.unit));
    }


    /****
     * 生成订单
     */
    private void createOrder(String location_id, String reserve_num, String settled_time,
                             String lease_term, String amount) {

        // Unlike requestData, this uses the V3 parameter wrapper; deposit_way goes in as an
        // Integer, and the other values as strings.
        AjaxParams params = new AjaxParams();

        Map<String, Object> bussinessMap = new HashMap<String, Object>();

        bussinessMap.put("location_id", location_id);
        bussinessMap.put("reserve_num", reserve_num);
        bussinessMap.put("settled_time", settled_time);
        bussinessMap.put("lease_term", lease_term);

        bussinessMap.put("amount", amount);
        bussinessMap.put("deposit_way", deposit_way);
        bussinessMap.put("deposit_money", deposit_money);

        params.put("params", RequestParamsUtil.getHttpParamsV3(bussinessMap));

        new CommonHttp(StationReserveAct.this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Without a data object nothing happens. Otherwise the payment screen gets the
                // order id plus the booking values, recomputed from the current fields rather than
                // taken from the request that was sent.
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    String order_id = js.optString("order_id");
                    ToastUtil.show(StationReserveAct.this, R.string.makerstar_pay_info);
                    Intent intent = new Intent(StationReserveAct.this, CommonPayAct.class);
                    intent.putExtra("location_id", id);
                    intent.putExtra("reserve_num", item_count.getText().toString());
                    intent.putExtra("lease_term", item_time_count.getText().toString());
                    intent.putExtra("settled_time", station_time.getText().toString());
                    intent.putExtra("amount", "" + (unit * number * workstation));
                    intent.putExtra("deposit_way", "" + (deposit_way));
                    // With the deposit waived, the payment screen gets 0 instead of the server's
                    // deposit amount.
                    intent.putExtra("deposit_money", (deposit_way == 1) ? deposit_money : "0");
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("stationname", stationname);

                    startActivity(intent);
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(true)
                .sendRequest(Constant.SHORT_RENT_ORDER, params);
    }


    /**
     * Reloads the station details while the seat and duration counts on screen are kept.
     */
    public void onEvent(EventNotify.Reserve event) {
        //预定后刷新
        requestData();
    }

    public void onEvent(PayResultEvent event) {
        //租房成功后，退出
        finish();
    }

    /**
     * Taken from the launching intent and only passed on to the payment screen.
     */
    String stationname;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the authorization page reloads the data
        // with the automatic dialog disabled.
        if (requestCode == 10) {
            is_show = false;
            requestData();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }
}
