/*
 * Checkout screen that reads a business kind, business id, price, coupon id and optional return
 * path from its launching intent, and lets FanJianPayPresenter show either a bill price or a set
 * of top-up amount tiles plus a pay-kind choice. When the pay button is pressed, it runs
 * FanJianPayHelper.pay with the chosen pay kind and amount. initEvent builds the presenter and
 * wires every click stream into the inherited disposables, so it needs the views found in initView
 * and the extras read in initData. Once the payment request has been sent, the order id is held
 * back until the next onResume, that is, until the user comes back to this screen. The screen then
 * either finishes with RESULT_OK or, when a return path was given, finishes and publishes a web
 * URL carrying the order id. A failure at any step is shown as a toast, and the screen stays open
 * for another try.
 */
package com.melvodor.client.android.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.RxBaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.Notification;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;


public class FanJianPayActivity extends RxBaseAct {


    @Override
    protected String getUMengPageName() {
        // Integer.parseInt throws NumberFormatException when businessKind is null or not numeric,
        // so this relies on initData having stored a numeric extra. Kind 1 picks the first
        // page-name string, and any other number picks the second.
        Integer kind = Integer.parseInt(businessKind);
        Boolean isCharge = kind == 1;
        return isCharge? "充值支付收银台":"订单支付收银台";
    }

    // constant
    public static final int REQUEST_PAY = 2001;

    // rx
    private final PublishRelay<com.melvodor.client.android.base.Void> _onResume = PublishRelay.create();

    // UI
    private ImageButton navBackButton;

    private TextView billPriceLabel;
    private ConstraintLayout billPriceContentView;

    private LinearLayout priceLayout0;
    private LinearLayout priceLayout1;
    private LinearLayout priceLayout2;
    private LinearLayout priceLayout3;

    private LinearLayout chargePriceContentView;

    private ConstraintLayout wechatLayout;
    private ConstraintLayout alipayLayout;
    private ConstraintLayout unionLayout;

    private Button payButton;
    private Button callButton;
    private Button offlinePayButton;

    // Data
    private String businessId;
    /**
     * Numeric string from the intent; "1" selects the top-up layout here and in the presenter, and
     * any other number selects the bill view.
     */
    private String businessKind;
    /**
     * Optional. When null, a successful payment only finishes with RESULT_OK; otherwise it is
     * placed after Config.HOME_URL_PRE to build the page opened afterwards.
     */
    private String returnPath;
    /**
     * Used only for display in billPriceLabel; the amount sent with the payment comes from the
     * selected amount tile.
     */
    private String price;
    private String couponId;

    // Presenter
    private FanJianPayPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume pushes one signal. A payment started from the pay button waits on this
        // relay, so a resume is how the screen learns the user is back after the payment request
        // was sent. PublishRelay keeps no value, so only resumes after that wait began are seen.
        _onResume.accept(com.melvodor.client.android.base.Void.create());
        LogUtil.d(TAG,"onResume");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fan_jian_pay);

        navBackButton = (ImageButton)findViewById(R.id.navBackButton);

        billPriceLabel = (TextView)findViewById(R.id.billPriceLabel);
        billPriceContentView = (ConstraintLayout)findViewById(R.id.billPriceContentView);

        priceLayout0 = (LinearLayout)findViewById(R.id.priceLayout0);
        priceLayout1 = (LinearLayout)findViewById(R.id.priceLayout1);
        priceLayout2 = (LinearLayout)findViewById(R.id.priceLayout2);
        priceLayout3 = (LinearLayout)findViewById(R.id.priceLayout3);

        chargePriceContentView = (LinearLayout)findViewById(R.id.chargePriceContentView);

        wechatLayout = (ConstraintLayout)findViewById(R.id.wechatLayout);
        alipayLayout = (ConstraintLayout)findViewById(R.id.alipayLayout);
        unionLayout = (ConstraintLayout)findViewById(R.id.unionLayout);

        payButton = (Button)findViewById(R.id.payButton);
        callButton = (Button)findViewById(R.id.callButton);
        offlinePayButton = (Button)findViewById(R.id.offlinePayButton);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        // An absent extra is stored as null. businessKind must be numeric for getUMengPageName and
        // updateWithBusinessKind, while a null returnPath selects the RESULT_OK path after
        // payment.
        businessKind = intent.getStringExtra("businessKind");
        businessId = intent.getStringExtra("businessId");
        returnPath = intent.getStringExtra("returnPath");
        price = intent.getStringExtra("price");
        couponId = intent.getStringExtra("couponId");
        LogUtil.d(TAG,"businessKind: " + businessKind);
        LogUtil.d(TAG,"businessId: " + businessId);
        LogUtil.d(TAG,"returnPath: " + returnPath);
        LogUtil.d(TAG,"price: " + price);
        LogUtil.d(TAG,"couponId: " + couponId);
    }

    @Override
    protected void initEvent() {
        // The presenter must exist before setupRx, which subscribes to presenter.bindUI,
        // getPayKind and getAmount.
        setupPresenter();
        setupRx();
    }

    private void setupPresenter() {

        // Needs the views from initView; the presenter installs its own click listeners on the
        // tile and pay-kind layouts in its constructor.
        presenter = new FanJianPayPresenter(this,
                billPriceLabel,
                billPriceContentView,
                priceLayout0,
                priceLayout1,
                priceLayout2,
                priceLayout3,
                chargePriceContentView,
                wechatLayout,
                alipayLayout,
                unionLayout
        );

        // First chooses which price section is visible from businessKind, then formats the price
        // extra into billPriceLabel.
        presenter.updateWithBusinessKind(businessKind);
        presenter.updateWithPrice(price);
    }

    @Override
    protected void setupRx() {
        final FanJianPayActivity activity = this;
        // Every subscription goes into the inherited disposables container and lives as long as
        // that container does.
        disposables.addAll(

                RxView.clicks(navBackButton)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                finish();
                            }
                        }),

                RxView.clicks(callButton)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // Hands a fixed number string to ViewHelper.toDialView.
                                ViewHelper.toDialView(activity, "100-0000-0000");
                            }
                        }),

                RxView.clicks(offlinePayButton)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                startActivity(OfflinePayActivity.class);
                            }
                        }),

                presenter.bindUI(),

                RxView.clicks(payButton)
                        .withLatestFrom(presenter.getPayKind(), presenter.getAmount(), new Function3<Object, String, Double, Pair<String, Double>>() {
                            // withLatestFrom pairs each click with the current pay kind and
                            // amount. Both come from BehaviorRelays with defaults, so a first
                            // click without touching any tile pays with kind "1" and 100.0.
                            @Override
                            public Pair<String, Double> apply(@NonNull Object o, @NonNull String s, @NonNull Double aDouble) throws Exception {
                                return new Pair<String, Double>(s, aDouble);
                            }
                        })
                        .flatMap(new Function<Pair<String, Double>, ObservableSource<Notification<String>>>() {
                            @Override
                            public ObservableSource<Notification<String>> apply(@NonNull Pair<String, Double> stringDoublePair) throws Exception {
                                // flatMap lets each click start its own payment chain alongside
                                // any chain still waiting for a resume.
                                LogUtil.d(TAG,"pay");
                                LogUtil.d(TAG,"businessKind: " + businessKind);
                                LogUtil.d(TAG,"payKind: " + stringDoublePair.first);
                                LogUtil.d(TAG,"amount: " + stringDoublePair.second.toString());
                                LogUtil.d(TAG,"businessId: " + businessId);
                                LogUtil.d(TAG,"couponId: " + couponId);
                                LogUtil.d(TAG,"returnPath: " + returnPath);
                                // The amount goes out through Double.toString, so 100.0 is sent as
                                // "100.0". The order id emitted by pay is not forwarded at once:
                                // it is mapped onto the next _onResume signal, and take(1)
                                // completes the chain after that single value. The trailing
                                // materialize wraps the value, an error and the completion as
                                // Notification items, so a failed payment reaches the subscriber
                                // as data instead of terminating the click stream and leaving the
                                // pay button without a subscriber.
                                return FanJianPayHelper.pay(activity, businessKind, stringDoublePair.first, stringDoublePair.second.toString(), businessId, couponId)
                                        .flatMap(new Function<String, ObservableSource<String>>() {
                                            @Override
                                            public ObservableSource<String> apply(@NonNull final String orderId) throws Exception {
                                                return _onResume
                                                        .map(new Function<com.melvodor.client.android.base.Void, String>() {
                                                            @Override
                                                            public String apply(@NonNull com.melvodor.client.android.base.Void aVoid) throws Exception {
                                                                return orderId;
                                                            }
                                                        })
                                                        .take(1);
                                            }
                                        })
                                        .materialize();
                            }
                        })
                        .subscribe(new Consumer<Notification<String>>() {
                            @Override
                            public void accept(Notification<String> notification) throws Exception {
                                // Only value and error notifications are acted on; the completion
                                // that follows a value is ignored.
                                if(notification.isOnNext()) {
                                    LogUtil.d(TAG,"pay success orderId: " + notification.getValue());
                                    // Without a return path the caller receives RESULT_OK;
                                    // otherwise the result page is opened by URL.
                                    if(returnPath == null){
                                        onPaySuccess();
                                    } else {
                                        routeToPayResult(notification.getValue());
                                    }
                                    
                                    
                                } else if(notification.isOnError()) {
                                    LogUtil.d(TAG,"pay error: " + notification.getError().getLocalizedMessage());
                                    // Shows the error message as a toast. Because the stream was
                                    // materialized, the pay button keeps working afterwards.
                                    ToastUtil.show(activity,notification.getError().getLocalizedMessage());
                                }
                            }
                        })

        );
    }

    private void onPaySuccess() {
        // The result is set before finish so the launching activity receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 路由支付结果到对应页面
     * @param orderId 订单
     */
    public void routeToPayResult(String orderId) {
        LogUtil.d(TAG,"routeToSearch");
        // Builds the URL from the returnPath field and the order id, logs it, and hands it on.
        String path = getReturnPath(returnPath, orderId);
        LogUtil.d(TAG,"url: " + path);
        webViewloadPath(path);
    }

    private String getReturnPath(String path, String orderId){
        // Chooses the separator by whether the path already has a query. For example, "pay/result"
        // gives "pay/result?orderId=42" and "pay/result?a=1" gives "pay/result?a=1&orderId=42",
        // both placed after Config.HOME_URL_PRE.
        String prefix = path.contains("?")? "&" : "?";
        return Config.HOME_URL_PRE + returnPath + prefix + "orderId=" +orderId;
    }

    /**
     * webview 加载URL链接
     */
    private void webViewloadPath(String urlpath){
        // Closes this screen first, then publishes the URL on App.requestUrl for whatever
        // subscribes to it.
        finish();
        App.requestUrl.onNext(urlpath);
    }
}
