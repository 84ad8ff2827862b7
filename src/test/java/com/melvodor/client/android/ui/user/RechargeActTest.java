package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.app.AppPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Topping up the wallet: the amount typed keeps two decimals and must be above zero, the order
 * is created for the chosen way of paying and handed to its pay app, whose cancelled answer ends
 * it, and a union pay that failed or was cancelled is told as such and asks the server nothing.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RechargeActTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
        App.getInstance().user = new Gson().fromJson("{\"id\":\"m42\",\"name\":\"Li\"}", User.class);
        PayHelper.payId = null;
        PayHelper.payStatus = null;
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        AppPreference.I().clear(); // signed out
        PayHelper.payBusiness = null;
        PayHelper.payId = null;
        PayHelper.payStatus = null;
    }

    /** A tap as a user makes it, a while after the last one (taps closer than 0.5 s are dropped). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void theAmountIsAboveZeroWithTwoDecimalsAndTheOrderIsCreatedForTheWayOfPaying() throws Exception {
        AppServer.signIn(); // as a new member would, with the stand-in's own answer
        RechargeAct act = Robolectric.buildActivity(RechargeAct.class).setup().get();
        EditText money = act.findViewById(R.id.edit_money);
        View pay = act.findViewById(R.id.btn_confirm_pay_mode);

        money.setText("12.345");
        assertEquals("12.34", money.getText().toString());
        assertTrue(pay.isEnabled());
        money.setText(".");
        assertEquals("0.", money.getText().toString());
        money.setText("05");
        assertEquals("0", money.getText().toString());
        tap(pay);
        assertEquals("输入的价格要大于0", toast());

        // WeChat is not on this device.
        money.setText("50");
        tap(act.findViewById(R.id.ll_pay_wechat));
        tap(pay);

        assertEquals(act.getString(R.string.wx_not_install), toast());

        tap(act.findViewById(R.id.ll_pay_alipay));
        tap(pay);
        JSONObject order = new JSONObject(server.request("/pay/createOrder").params.get("params")).getJSONObject("data");
        assertEquals("50.00", order.getString("amount"));
        assertEquals("1", order.getString("pay_type"));
        assertEquals("8", order.getString("bussiness_type"));
        assertEquals("1", order.getJSONObject("bussiness_data").getString("member_id"));
        assertEquals("50.00", order.getJSONObject("bussiness_data").getString("money"));

        // The order goes on to be paid: its pay id is asked for with the same way of paying.
        JSONObject payId = new JSONObject(server.request("/pay/getPayId").params.get("params")).getJSONObject("data");
        assertEquals("5521", payId.getString("order_id"));
        assertEquals("1", payId.getString("pay_type"));
        assertEquals(PayHelper.PayBusiness.RECHARGE, PayHelper.payBusiness);
        assertEquals(50.0, PayHelper.payPrice, 0);

        // Alipay takes the payment and answers cancelled: the recharge is not looked up nor shown as done.
        AppServer.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> "用户取消支付".equals(l.msg)));
        assertEquals("P5521", PayHelper.payId);
        assertNull(PayHelper.payStatus);
        assertFalse(act.mhander.hasMessages(0));
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aUnionPayThatFailedOrWasCancelledIsToldAndNotLookedUp() throws Exception {
        RechargeAct act = Robolectric.buildActivity(RechargeAct.class).setup().get();

        act.onActivityResult(10, 0, new Intent().putExtra("pay_result", "fail"));
        assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        act.onActivityResult(10, 0, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(PayHelper.payStatus);

        // The pay screen's answer was cancel or fail: it is cleared and the order status is not asked.
        PayHelper.payId = "P77";
        PayHelper.payStatus = PayHelper.PayStatus.CANCEL;
        act.payEvent();
        assertNull(PayHelper.payStatus);
        PayHelper.payStatus = PayHelper.PayStatus.FAIL;
        act.payEvent();
        assertNull(PayHelper.payStatus);
        assertFalse(act.mhander.hasMessages(0));
    }
}
