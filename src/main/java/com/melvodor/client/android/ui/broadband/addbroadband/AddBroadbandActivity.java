/*
 * Lets the user pick a broadband price period and pay for it. On start it shows a spinner and
 * fetches the price options. The mutable State records each request's progress, result and error,
 * and the presenter redraws from that State after each change. Tapping an option stores its index,
 * and tapping pay requests an order for the chosen periods and opens the payment screen. A
 * RESULT_OK from that screen returns RESULT_OK to the caller and closes this one.
 */
package com.melvodor.client.android.ui.broadband.addbroadband;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.lambdainterface.OnSelectCellStyleListener;
import com.melvodor.client.android.networking.BroadbandNetworking;
import com.melvodor.client.android.networking.data.BroadbandPayResponse;
import com.melvodor.client.android.networking.data.BroadbandPriceOptionsResponse;
import com.melvodor.client.android.ui.pay.FanJianPayActivity;

import io.reactivex.functions.Consumer;

public class AddBroadbandActivity extends RxBaseAct {
    private AddBroadbandPresenter presenter;
    private State state;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_broadband);
        // The presenter looks up its views in its constructor, so it must be built after
        // setContentView.
        presenter = new AddBroadbandPresenter(this);
    }

    @Override
    protected void initData() {
        state = new State();
    }

    @Override
    protected void initEvent() {
        setupRx();
        // Listeners are wired before the fetch starts, and the fetch relies on state having been
        // created in initData.
        onTriggerGetPriceOptions();
    }

    @Override
    protected void setupRx() {
        presenter.navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter.setOnSelectCellStyleListener(new OnSelectCellStyleListener<AddBroadbandPresenter.Adapter.CellStyle>() {
            @Override
            public void onSelect(AddBroadbandPresenter.Adapter.CellStyle cellStyle) {
                // The tapped cell wraps an entry of the current list, so indexOf finds its
                // position; with three options, tapping the third sets the index to 2 and the
                // redraw marks only that cell selected.
                state.priceOptionSelectedIndex = state.priceOptionsInfo.list.indexOf(((AddBroadbandPresenter.Adapter.PriceOption) cellStyle).option);
                presenter.onRefreshUI(state);
            }
        });
        presenter.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTriggerPay();
            }
        });
    }

    /**
     * Each request has a trigger method that sets its in-flight flag and clears the old result and
     * error, plus success and error methods that clear the flag and keep exactly one of the two.
     */
    static class State {
        Boolean isTriggerGetPriceOptionsInfo = false;
        BroadbandPriceOptionsResponse.PriceOptionsInfo priceOptionsInfo;
        Throwable getPriceOptionsInfoError;
        Integer priceOptionSelectedIndex = 0;
        Boolean isTriggerPay = false;
        BroadbandPayResponse.BroadbandPayData payData;
        Throwable payError;

        /**
         * Returns null until a non-empty list has arrived; otherwise returns the text of the entry
         * at the selected index.
         */
        String getTotalPriceText() {
            if (priceOptionsInfo != null && !priceOptionsInfo.list.isEmpty()) {
                return priceOptionsInfo.list.get(priceOptionSelectedIndex).getTotalPriceText();
            }
            return null;
        }

        /**
         * Null when no options have loaded or the index is past the end, and that null is what
         * gets passed to the pay request.
         */
        Integer selectedPeriods() {
            if (priceOptionsInfo != null
                    && priceOptionSelectedIndex < priceOptionsInfo.list.size()) {
                return priceOptionsInfo.list.get(priceOptionSelectedIndex).periods;
            }
            return null;
        }

        void onTriggerGetPriceOptionsInfo() {
            isTriggerGetPriceOptionsInfo = true;
            priceOptionsInfo = null;
            getPriceOptionsInfoError = null;
        }

        void onGetPriceOptionsInfoSuccess(BroadbandPriceOptionsResponse.PriceOptionsInfo data) {
            isTriggerGetPriceOptionsInfo = false;
            priceOptionsInfo = data;
            getPriceOptionsInfoError = null;
        }

        void onGetPriceOptionsInfoError(Throwable error) {
            isTriggerGetPriceOptionsInfo = false;
            priceOptionsInfo = null;
            getPriceOptionsInfoError = error;
        }

        void onTriggerPay() {
            isTriggerPay = true;
            payData = null;
            payError = null;
        }

        void onPaySuccess(BroadbandPayResponse.BroadbandPayData data) {
            isTriggerPay = false;
            payData = data;
            payError = null;
        }

        void onPayError(Throwable error) {
            isTriggerPay = false;
            payData = null;
            payError = error;
        }
    }

    private void onTriggerGetPriceOptions() {
        state.onTriggerGetPriceOptionsInfo();
        presenter.onShowProgress();
        // On success the spinner is replaced by the rebuilt list; on error the presenter shows a
        // toast and hides both.
        BroadbandNetworking.getPriceOptions(this)
                .subscribe(
                        new Consumer<BroadbandPriceOptionsResponse.PriceOptionsInfo>() {
                            @Override
                            public void accept(BroadbandPriceOptionsResponse.PriceOptionsInfo priceOptionsInfo) throws Exception {
                                Log.d(TAG, "onTriggerGetPriceOptions getPriceOptions: " + priceOptionsInfo);
                                state.onGetPriceOptionsInfoSuccess(priceOptionsInfo);
                                presenter.onRefreshUI(state);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                state.onGetPriceOptionsInfoError(throwable);
                                presenter.onGetPriceOptionsInfoError(state.getPriceOptionsInfoError);
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void onTriggerPay() {
        // Drops taps while a pay request is in flight; either outcome clears the flag, so a failed
        // payment can be retried.
        if (state.isTriggerPay) {
            return;
        }
        Log.d(TAG, "onTriggerPay");
        state.onTriggerPay();
        BroadbandNetworking.pay(this, state.selectedPeriods())
                .subscribe(
                        new Consumer<BroadbandPayResponse.BroadbandPayData>() {
                            @Override
                            public void accept(BroadbandPayResponse.BroadbandPayData payData) throws Exception {
                                state.onPaySuccess(payData);
                                // State is updated before routing, so returning from the payment
                                // screen finds no request in flight.
                                onRouteToPay(payData);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                state.onPayError(throwable);
                                // A failed order request only shows the error text; the screen
                                // stays open.
                                presenter.onShowToast(state.payError.getLocalizedMessage());
                            }
                        }
                );
    }

    private void onRouteToPay(BroadbandPayResponse.BroadbandPayData parkPayData) {
        Log.d(TAG, "onRouteToPay: " + new Gson().toJson(parkPayData));
        // The payment screen gets the order kind, id and price from the response and reports back
        // through onActivityResult under REQUEST_PAY.
        Intent activity = new Intent().setClass(this, FanJianPayActivity.class);
        activity.putExtra("businessKind", parkPayData.businessKind); //订单类型
        activity.putExtra("businessId", parkPayData.businessId); //订单id
        activity.putExtra("price", parkPayData.price); //价格
        this.startActivityForResult(activity, FanJianPayActivity.REQUEST_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the pay request closes the screen. Any other result keeps it open so the
        // user can pay again.
        if (requestCode == FanJianPayActivity.REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                onTaskSuccess();
            }
        }
    }

    /**
     * Shows a processing toast, then hands RESULT_OK to the screen that started this one before
     * closing.
     */
    private void onTaskSuccess() {
        presenter.onShowToast("处理中...");
        setResult(Activity.RESULT_OK);
        finish();
    }

}
