/*
 * Screen for buying a new parking card or renewing an existing one; callers start it for a result
 * through add or renew, which set an isAdd flag and, for renew, the card as JSON. initView creates
 * the presenter and initData builds a State from the intent; initEvent uses both, so it needs them
 * set first. Presenter events change the single mutable State, and each change that affects the
 * display ends with presenter.onRefreshUI(state). Paying checks the State, asks ParkingNetworking
 * for a pay order, and opens FanJianPayActivity. A RESULT_OK from that screen sets RESULT_OK here
 * and closes this screen.
 */
package com.melvodor.client.android.ui.parking.addparking;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.lambdainterface.OnSelectCellStyleListener;
import com.melvodor.client.android.lambdainterface.OnTextUpdateListener;
import com.melvodor.client.android.networking.ParkingNetworking;
import com.melvodor.client.android.networking.data.ParkComposedPriceOptions;
import com.melvodor.client.android.networking.data.ParkPayResponse;
import com.melvodor.client.android.networking.data.ParkPriceOptionsResponse;
import com.melvodor.client.android.networking.data.ParkRespose;
import com.melvodor.client.android.ui.parking.carbrand.CarBrandsActivity;
import com.melvodor.client.android.ui.pay.FanJianPayActivity;
import com.melvodor.client.android.util.CarTypeUtil;
import com.melvodor.client.android.widget.ConfirmDialog;

import io.reactivex.functions.Consumer;

public class AddParkingActivity extends RxBaseAct {

    /**
     * Request codes for the caller's onActivityResult; the two values let it tell a finished add
     * from a finished renew.
     */
    public static final int REQUEST_ADD = 3001;
    public static final int REQUEST_RENEW = 3002;

    private AddParkingPresenter presenter;
    private State state;

    /**
     * Starts for a result so the caller gets RESULT_OK from onTaskSuccess once payment succeeds.
     */
    public static void add(Activity context) {
        Intent intent = new Intent(context, AddParkingActivity.class);
        intent.putExtra("isAdd", true);
        context.startActivityForResult(intent, REQUEST_ADD);
    }

    /**
     * The card travels as a Gson JSON string in the intent, and initData parses it back into a
     * ParkCard.
     */
    public static void renew(Activity context, ParkRespose.ParkCard card) {
        Intent intent = new Intent(context, AddParkingActivity.class);
        intent.putExtra("isAdd", false);
        intent.putExtra("card", new Gson().toJson(card));
        context.startActivityForResult(intent, REQUEST_RENEW);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_parking);
        this.presenter = new AddParkingPresenter(this);
    }

    @Override
    protected void initData() {
        // Defaults to true, so an intent without the extra runs in add mode.
        boolean isAdd = this.getIntent().getBooleanExtra("isAdd", true);
        ParkRespose.ParkCard card = null;
        if (!isAdd) {
            // Only renew intents carry a card; in add mode card stays null, and the State
            // constructor reads it only when isAdd is false.
            card = new Gson().fromJson(this.getIntent().getStringExtra("card"), ParkRespose.ParkCard.class);
        }
        this.state = new State(isAdd, card);
    }

    @Override
    protected void initEvent() {
        this.setupRx();
        this.presenter.onUpdateTitle(this.state.isAdd);
        // Options are loaded on every start; payment reads the location, price type and period
        // from them.
        this.onTriggerGetPriceOptions();
    }

    @Override
    protected void setupRx() {
        this.presenter.navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        this.presenter.setOnSelectCellStyleListener(new OnSelectCellStyleListener<AddParkingPresenter.Adapter.CellStyle>() {
            @Override
            public void onSelect(AddParkingPresenter.Adapter.CellStyle cellStyle) {
                if (cellStyle instanceof AddParkingPresenter.Adapter.CarBrand) { // 显示选择品牌页
                    if (state.isAdd) { // 新增时，跳转页面；续费时，无操作
                        onTriggerGetBrand();
                    }
                } else if (cellStyle instanceof AddParkingPresenter.Adapter.CarType) { // 显示选择车型窗
                    if (state.isAdd) { // 新增时，弹出选择；续费时，无操作
                        onTriggerGetCarType();
                    }
                } else if (cellStyle instanceof AddParkingPresenter.Adapter.PriceOption) { // 更新价格选项
                    // The tapped option object is passed back, and State turns it into a list
                    // index.
                    state.onSelectPriceOption(((AddParkingPresenter.Adapter.PriceOption) cellStyle).option); // 更新价格信息
                    presenter.onRefreshUI(state); // 刷新页面
                }
            }
        });

        this.presenter.setOnCarNoUpdateListener(new OnTextUpdateListener() {
            @Override
            public void onTextUpdate(String text) {
                // The plate is only stored, with no UI refresh; it is checked when pay is pressed.
                state.onUpdateCarNo(text);
                Log.d(TAG, "carNo: " + state.carNo);
            }
        });

        this.presenter.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTriggerPay();
            }
        });
    }

    /*
     *===========================================================================
     *                       Data
     *===========================================================================
     */

    private void onTriggerGetPriceOptions() {
        // Clears earlier options and any error before the request, so a list from an earlier load
        // cannot be paid against.
        this.state.onTriggerGetComposedPriceOptions();
        this.presenter.onShowProgress();
        ParkingNetworking.getComposedPriceOption(this).subscribe(new Consumer<ParkComposedPriceOptions>() {
            @Override
            public void accept(ParkComposedPriceOptions parkComposedPriceOptions) throws Exception {
                Log.d(TAG, "onTriggerGetPriceOptions parkComposedPriceOptions: " + parkComposedPriceOptions);
                state.onGetComposedPriceOptions(parkComposedPriceOptions);
                presenter.onRefreshUI(state);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d(TAG, "onTriggerGetPriceOptions error: " + throwable.getLocalizedMessage());
                state.onGetComposedPriceOptionsError(throwable);
                // Only the error goes to the presenter; composedPriceOptions stays null, so
                // selectedPeriods returns null and validation then blocks payment.
                presenter.onGetComposedPriceOptionsError(state.getComposedPriceOptionsError);
                throwable.printStackTrace();
            }
        });
    }

    private void onTriggerGetBrand() {
        Log.d(TAG, "onTriggerGetBrand");
        CarBrandsActivity.getBrand(this);
    }

    private void onTriggerGetCarType() {
        Log.d(TAG, "onTriggerGetCarType");
        this.presenter.onTriggerSelectCarType(new OnTextUpdateListener() {
            @Override
            public void onTextUpdate(String text) {
                // The chosen car type text is stored as is, and the page is redrawn to show it.
                state.onUpdateCarType(text);
                presenter.onRefreshUI(state);
            }
        });
    }

    private void onTriggerPay() {
        Log.d(TAG, "onTriggerPay");
        if (this.state.isTriggerPay) { // 支付请求进行中，忽略重复点击
            return;
        }
        // validError is left null only when all four checks pass; otherwise it holds the first
        // failure.
        this.state.validInput();
        if (this.state.validError != null) { // 报错
            this.presenter.onShowToast(this.state.validError.getLocalizedMessage());
            return;
        } else { // 发起支付
            // Sets isTriggerPay before the request, so further taps are ignored until onPaySuccess
            // or onPayError clears it.
            this.state.onTriggerPay();
            // The first location and the first price type of the loaded options are used; only the
            // period comes from the user's choice. A non-null selectedPeriods means the options
            // finished loading.
            ParkingNetworking.pay(this, this.state.carNo, this.state.brand, this.state.carType, this.state.composedPriceOptions.parkLocations.get(0).location_id, this.state.composedPriceOptions.parkPriceTypes.get(0).id, this.state.selectedPeriods())
                    .subscribe(new Consumer<ParkPayResponse.ParkPayData>() {
                        @Override
                        public void accept(ParkPayResponse.ParkPayData parkPayData) throws Exception {
                            state.onPaySuccess(parkPayData);
                            // Renew mode never checks status and goes straight to payment. If the
                            // dialog is cancelled, nothing else runs and isTriggerPay is already
                            // false, so pay can be pressed again.
                            if (state.isAdd && state.payData.status.equals("2")) { // 添加车牌、并且车牌已添加过，弹错误框，选择是否续费
                                presenter.onShowParkRenewDialog(state.payData.expireTime, new ConfirmDialog.OnConfirmEvent() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() { // 确定续费，进入支付
                                        onRouteToPay(state.payData);
                                    }
                                });
                            } else { // 直接进入支付
                                onRouteToPay(state.payData);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            state.onPayError(throwable);
                            presenter.onShowToast(state.payError.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Amount and business keys come from the server's pay response, not from the total shown on
     * this screen.
     */
    private void onRouteToPay(ParkPayResponse.ParkPayData payData) {
        Log.d(TAG, "onRouteToPay: " + new Gson().toJson(payData));
        Intent mIntent = new Intent().setClass(this,
                FanJianPayActivity.class);
        mIntent.putExtra("businessKind", payData.businessKind); // 类型
        mIntent.putExtra("businessId", payData.businessId);  // 业务id
        mIntent.putExtra("price", payData.price); // 支付金额
        // REQUEST_PAY is matched in onActivityResult to finish this screen after a successful payment.
        startActivityForResult(mIntent, FanJianPayActivity.REQUEST_PAY);
    }

    /*
     *===========================================================================
     *                       LifeCycle
     *===========================================================================
     */

    private void onBack() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Brand comes back under the "brand" extra; cancelled results and other request codes are
        // ignored.
        if (requestCode == CarBrandsActivity.REQUEST_BRAND && resultCode == RESULT_OK) {
            this.state.onUpdateBrand(data.getStringExtra("brand"));
            this.presenter.onRefreshUI(this.state);
        } else if (requestCode == FanJianPayActivity.REQUEST_PAY && resultCode == RESULT_OK) {
            this.onTaskSuccess();
        }
    }

    private void onTaskSuccess() {
        // RESULT_OK reaches the caller that started this screen through add or renew.
        this.setResult(RESULT_OK);
        this.finish();
    }

    /*
     *===========================================================================
     *                       State
     *===========================================================================
     */

    public static class State {
        /**
         * All request and form data for one screen instance; isAdd is set once in the constructor.
         */
        Boolean isAdd;
        String carNo;
        String brand;
        String carType;
        /**
         * Each trigger method sets its flag and clears its data and error; the matching completion
         * method clears the flag and sets either data or error.
         */
        Boolean isTriggerGetComposedPriceOptions = false;
        Throwable getComposedPriceOptionsError;
        ParkComposedPriceOptions composedPriceOptions;
        /**
         * Index into composedPriceOptions.parkPriceOptions; 0 picks the first option once options
         * load.
         */
        Integer priceOptionSelectedIndex = 0;
        Throwable validError;
        Boolean isTriggerPay = false;
        Throwable payError;
        ParkPayResponse.ParkPayData payData;

        /**
         * Renew mode fills plate, brand and type from the card; car_type is a numeric string
         * mapped to a display name by CarTypeUtil, and Integer.parseInt throws
         * NumberFormatException if it is not numeric.
         */
        State(Boolean isAdd, ParkRespose.ParkCard card) {
            this.isAdd = isAdd;
            if (!isAdd) {
                this.carNo = card.car_no;
                this.brand = card.brand;
                this.carType = CarTypeUtil.name(Integer.parseInt(card.car_type));
            }
        }

        /**
         * Returns null when options have not loaded or the list is empty; otherwise it returns the
         * selected option's own total text.
         */
        String getTotalPriceText() {
            if (this.composedPriceOptions != null && !this.composedPriceOptions.parkPriceOptions.isEmpty()) {
                return this.composedPriceOptions.parkPriceOptions.get(this.priceOptionSelectedIndex).getTotalPriceText();
            } else {
                return null;
            }
        }

        /**
         * Checks the index against the list size: with three options and index 0 it returns the
         * first option's periods; with no options loaded it returns null, which validInput reports
         * as a missing period.
         */
        Integer selectedPeriods() {
            if (this.composedPriceOptions != null && this.priceOptionSelectedIndex < this.composedPriceOptions.parkPriceOptions.size()) {
                return this.composedPriceOptions.parkPriceOptions.get(this.priceOptionSelectedIndex).periods;
            } else {
                return null;
            }
        }

        void onTriggerGetComposedPriceOptions() {
            this.isTriggerGetComposedPriceOptions = true;
            this.composedPriceOptions = null;
            this.getComposedPriceOptionsError = null;
        }

        void onGetComposedPriceOptions(ParkComposedPriceOptions composedPriceOptions) {
            this.isTriggerGetComposedPriceOptions = false;
            this.composedPriceOptions = composedPriceOptions;
            this.getComposedPriceOptionsError = null;
        }

        void onGetComposedPriceOptionsError(Throwable error) {
            this.isTriggerGetComposedPriceOptions = false;
            this.composedPriceOptions = null;
            this.getComposedPriceOptionsError = error;
        }

        void onSelectPriceOption(ParkPriceOptionsResponse.ParkPriceOption priceOption) {
            // indexOf matches with equals, so the option should come from the current
            // parkPriceOptions list.
            this.priceOptionSelectedIndex = this.composedPriceOptions.parkPriceOptions.indexOf(priceOption);
        }

        void onUpdateCarNo(String carNo) {
            this.carNo = carNo;
        }

        void onUpdateBrand(String brand) {
            this.brand = brand;
        }

        void onUpdateCarType(String carType) {
            this.carType = carType;
        }

        /**
         * Checks plate, brand, type, then period, and stops at the first failure; for example, a
         * five-character plate fails the seven-character minimum even if everything else is set.
         */
        void validInput() {
            this.validError = null;
            if (this.carNo == null || this.carNo.length() < 7) {
                this.validError = new Error("请输入有效的车牌号");
                return;
            }
            if (this.brand == null || this.brand.isEmpty()) {
                this.validError = new Error("请选择品牌");
                return;
            }
            if (this.carType == null || this.carType.isEmpty()) {
                this.validError = new Error("请选择车型");
                return;
            }
            if (this.selectedPeriods() == null) {
                this.validError = new Error("请选择期限");
                return;
            }
        }

        void onTriggerPay() {
            this.isTriggerPay = true;
            // Clears the previous result so the pay callbacks only see data from this request.
            this.payData = null;
            this.payError = null;
        }

        void onPaySuccess(ParkPayResponse.ParkPayData payData) {
            this.isTriggerPay = false;
            this.payData = payData;
            this.payError = null;
        }

        /**
         * Both outcomes clear isTriggerPay, so a failed request lets the user retry.
         */
        void onPayError(Throwable error) {
            this.isTriggerPay = false;
            this.payData = null;
            this.payError = error;
        }

    }

}
