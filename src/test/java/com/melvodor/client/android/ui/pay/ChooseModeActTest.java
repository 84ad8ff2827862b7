package com.melvodor.client.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.user.SpaceOrderDetailAct;
import com.melvodor.client.android.widget.WalletPasswordDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The cashiers that pay by WeChat or Alipay show no UnionPay row, which they could not pay by. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChooseModeActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
        PayHelper.payId = null;
        PayHelper.payBusiness = null;
        PayHelper.orderId = null;
    }

    private static void assertPayRows(Activity cashier) {
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.ll_pay_wechat).getVisibility());
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.ll_pay_alipay).getVisibility());
        assertEquals(View.GONE, cashier.findViewById(R.id.ll_pay_union).getVisibility());
    }

    @Test
    public void theCashiersShowOnlyThePayRowsThatWork() {
        PayHelper.payPrice = 50; // as MyResigteredAct leaves it
        assertPayRows(Robolectric.buildActivity(ChooseModeAct.class, new Intent().putExtra("orderId", "O1")
                .putExtra("name", "创业大赛").putExtra("orderType", "4")).setup().get());
        assertPayRows(Robolectric.buildActivity(BillPayAct.class, new Intent().putExtra("money", "80")
                .putExtra("bill_id", "7")).setup().get());
    }

    /** Only orderTypes 3 and 4 load the balance the wallet row pays from; an appointment order shows no row. */
    @Test
    public void onlyTheOrdersWithABalanceShowTheWalletRow() {
        PayHelper.payPrice = 50; // as OrderAdapter leaves it
        assertEquals(View.GONE, Robolectric.buildActivity(ChooseModeAct.class, new Intent().putExtra("orderId", "O2")
                .putExtra("orderType", "1")).setup().get().findViewById(R.id.ll_pay_bag).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(ChooseModeAct.class, new Intent().putExtra("orderId", "O3")
                .putExtra("orderType", "3")).setup().get().findViewById(R.id.ll_pay_bag).getVisibility());
    }

    /** A competition entry paid from the wallet: the result page names the wallet as the way it was paid. */
    @Test
    public void aWalletPaymentsResultPageSaysWallet() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            server.answer("/pay/getOrderStatus", "{\"errorCode\":\"0000\",\"data\":{\"trade_status\":1}}"); // paid
            PayHelper.payPrice = 50; // as MyResigteredAct leaves it
            PayHelper.payBusiness = PayHelper.PayBusiness.TEAMENTERED;
            ChooseModeAct cashier = Robolectric.buildActivity(ChooseModeAct.class, new Intent().putExtra("payPrice", 50.0)
                    .putExtra("orderId", "O4").putExtra("name", "创业大赛").putExtra("orderType", "4")).setup().get();
            server.request("/wallet/memberWallet");
            server.settle(200);
            cashier.findViewById(R.id.ll_pay_bag).performClick();
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            cashier.findViewById(R.id.btn_confirm_pay_mode).performClick();
            AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof WalletPasswordDialog);
            Dialog password = ShadowDialog.getLatestDialog();
            for (int box : new int[]{R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6}) {
                ((EditText) password.findViewById(box)).setText("7");
            }
            server.request("/pay/memberWalletPay");
            Intent[] toResult = new Intent[1];
            AppServer.await(() -> (toResult[0] = shadowOf(cashier).getNextStartedActivity()) != null);
            PayResultAct result = Robolectric.buildActivity(PayResultAct.class, toResult[0]).setup().get();
            assertEquals("钱包", ((TextView) result.findViewById(R.id.tv_pay_type)).getText().toString());
        }
    }

    /** An apartment order paid: the result page's order button opens that order's detail. */
    @Test
    public void anApartmentPaymentsOrderButtonOpensTheOrder() throws Exception {
        PayHelper.payBusiness = PayHelper.PayBusiness.APARTMENT; // as OrderAdapter leaves it
        PayHelper.orderId = "O5";
        PayResultAct result = Robolectric.buildActivity(PayResultAct.class).setup().get();
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        result.findViewById(R.id.btn_to_order).performClick();
        Intent order = shadowOf(result).getNextStartedActivity();
        assertEquals(SpaceOrderDetailAct.class.getName(), order.getComponent().getClassName());
        assertEquals("O5", order.getStringExtra("order_id"));
        assertEquals("1", order.getStringExtra("order_type"));
    }
}
