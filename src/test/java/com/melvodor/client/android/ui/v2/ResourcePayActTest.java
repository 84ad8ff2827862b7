/*
 * Pays existing order 5521 of 34.80 from the wallet in ResourcePayAct. The flow opens the wallet,
 * enters a six-box password, waits for the wallet pay request and PayHelper's success status, then
 * lets the page ask for the order status 0.5 s later. The started ResourcePayResultAct is then
 * opened from that intent and checked: no view says 支付成功, and its 继续支付 button is not white.
 * signOut also resets PayHelper's static fields after the test.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.widget.WalletPasswordDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Paying an office resource order from the wallet: the result page tells no more than the order's state
 * and offers, readably, to go on paying. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResourcePayActTest {

    /**
     * PayHelper keeps the payment's id, status and business in static fields that outlive the
     * activity. Resetting them keeps this test's SUCCESS from being seen by a later one.
     */
    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
        PayHelper.payId = null;
        PayHelper.payStatus = null;
        PayHelper.payBusiness = null;
    }

    @Test
    public void anOrderTheServerHasNotSeenPaidGetsAResultPageThatDoesNotSayPaid() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            // An existing order is paid here with from_type 2, where DiscountPayAct sends 1.
            Intent order = new Intent().putExtra("from_type", "2").putExtra("mPayMoney", "34.80")
                    .putExtra("enterprise_id", "61").putExtra("order_id", "5521").putExtra("enterprise_name", "创客打印");
            ResourcePayAct pay = Robolectric.buildActivity(ResourcePayAct.class, order).setup().get();
            server.request("/wallet/memberWallet");
            server.settle(200);
            assertNotEquals(Color.WHITE, ((TextView) pay.findViewById(R.id.btn_pay)).getCurrentTextColor()); // 充值, on the white wallet row
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            // Tapping the wallet row, after the wallet request has been answered, leads to the
            // password dialog awaited next.
            pay.findViewById(R.id.pay_layout).performClick();
            AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof WalletPasswordDialog);
            Dialog password = ShadowDialog.getLatestDialog();
            // All six boxes are filled before the wallet pay request is awaited.
            for (int box : new int[]{R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6}) {
                ((EditText) password.findViewById(box)).setText("7");
            }
            server.request("/pay/memberWalletPay");
            // The pay call's outcome is read through PayHelper's static status.
            AppServer.await(() -> PayHelper.payStatus == PayHelper.PayStatus.SUCCESS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen asks after the order 0.5 s later
            server.request("/pay/getOrderStatus"); // the stand-in's order is still unpaid (trade_status 0)
            // The one-element array lets the lambda store the started intent, since a lambda can
            // only read effectively final locals.
            Intent[] toResult = new Intent[1];
            AppServer.await(() -> (toResult[0] = shadowOf(pay).getNextStartedActivity()) != null);
            assertEquals(ResourcePayResultAct.class.getName(), toResult[0].getComponent().getClassName());
            // The result page is told trade_type 3 for an order whose status answer is still
            // unpaid.
            assertEquals("3", toResult[0].getStringExtra("trade_type"));

            ResourcePayResultAct result = Robolectric.buildActivity(ResourcePayResultAct.class, toResult[0]).setup().get();
            ArrayList<View> paid = new ArrayList<>();
            // findViewsWithText collects every view in the window whose text contains 支付成功,
            // ignoring case, so an empty list means the page says paid nowhere.
            result.getWindow().getDecorView().findViewsWithText(paid, "支付成功", View.FIND_VIEWS_WITH_TEXT);
            assertTrue(paid.isEmpty());
            TextView payOn = result.findViewById(R.id.btn_rebuy);
            assertEquals("继续支付", payOn.getText().toString());
            assertNotEquals(Color.WHITE, payOn.getCurrentTextColor()); // the page is white
        }
    }
}
