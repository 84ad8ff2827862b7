/*
 * Pays a question's reward from the wallet, end to end, against AppServer. The pay screen and the
 * six-box password dialog lead to three server calls in order: createOrder, then getPayId, then
 * memberWalletPay. The JSON "params" body of each call is parsed, and its "data" is checked. The
 * ids move from one call to the next: order 5521 goes into getPayId, and pay id P5521 goes into
 * the wallet payment and on to the answer page. PayHelper's static fields outlive a test, so they
 * are cleared before use and reset in the finally block.
 */
package com.melvodor.client.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.answer.AnswerPayAct;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.widget.WalletPasswordDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A question's reward paid from the wallet, as a signed-in member pays it with no UnionPay
 * payment before it: the order, its pay id and the wallet payment go to the server, and the
 * paying screen it was given opens the answer page and closes.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayHelperTest {

    /**
     * Waits 600 ms so the click is not dropped by the half-second guard. It then idles the main
     * looper so that work the click posts runs before the next step.
     */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // taps closer than 0.5 s are dropped
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aQuestionRewardPaidFromTheWalletOpensTheAnswerFromItsOwnScreen() throws Exception {
        // PayHelper keeps this as a static field, so a value left by an earlier test would still
        // be present here.
        PayHelper.mContext = null; // set only by a UnionPay payment
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            // The amounts agree in this test: money plus promotion_money is 20 + 5.0 = 25.0, the
            // number in total_amount is also 25.0, and 25.0 is the amount expected in the order
            // and the payment.
            Intent question = new Intent().putExtra("balance", "560.00").putExtra("content", "怎样注册公司？")
                    .putExtra("money", "20").putExtra("promotion_money", 5.0).putExtra("group_id", "12")
                    .putExtra("total_amount", "25.0元");
            AnswerPayAct act = Robolectric.buildActivity(AnswerPayAct.class, question).setup().get();
            // Choosing the wallet row before the pay button makes the pay button go the wallet
            // way.
            tap(act.findViewById(R.id.ll_pay_wallet));
            tap(act.findViewById(R.id.btn_pay));
            // Pressing pay first checks that a wallet password is set, and the password dialog
            // appears only after that.
            server.request("/wallet/payPwd/validateSet");
            AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof WalletPasswordDialog);
            Dialog password = ShadowDialog.getLatestDialog();
            // Each box gets "7". The expected hash is of "1777777", the six typed digits with a
            // "1" in front.
            int[] boxes = {R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6};
            for (int box : boxes) {
                ((EditText) password.findViewById(box)).setText("7");
            }

            // "bussiness_type" is spelled as the request sends it. Type "9" and the amount 25.0
            // identify the reward order.
            JSONObject order = new JSONObject(server.request("/pay/createOrder").params.get("params")).getJSONObject("data");
            assertEquals("9", order.getString("bussiness_type"));
            assertEquals("25.0", order.getString("amount"));
            JSONObject payId = new JSONObject(server.request("/pay/getPayId").params.get("params")).getJSONObject("data");
            assertEquals("5521", payId.getString("order_id"));
            assertEquals("3", payId.getString("pay_type"));
            JSONObject paid = new JSONObject(server.request("/pay/memberWalletPay").params.get("params")).getJSONObject("data");
            assertEquals("P5521", paid.getString("pay_id"));
            assertEquals("25.0", paid.getString("total_amount"));
            assertEquals(MD5Util.MD5("1777777"), paid.getString("pay_pwd"));

            // The screen finishing marks the end of the flow, so the status and the started Intent
            // are read only after it.
            AppServer.await(act::isFinishing);
            assertEquals(PayHelper.PayStatus.SUCCESS, PayHelper.payStatus);
            Intent answer = shadowOf(act).getNextStartedActivity();
            assertEquals(AnswerDetailAct.class.getName(), answer.getComponent().getClassName());
            assertEquals("P5521", answer.getStringExtra("payId"));
            // Every recorded request must have been answered, so the flow used no path the server
            // could not reply to.
            assertTrue(server.requests.stream().allMatch(r -> r.answered));
        } finally {
            // Clearing the preferences signs the member out. The static pay fields go back to null
            // for the tests that follow.
            AppPreference.I().clear(); // signed out
            PayHelper.payBusiness = null;
            PayHelper.payId = null;
            PayHelper.payStatus = null;
        }
    }
}
