/*
 * Checks the withdrawal screen against canned answers for the withdrawal rules and the member
 * wallet. Each test opens the screen through open, which registers both answers, puts a bound card
 * in the intent and starts the activity. The assertions read the hint, the limit text, the card
 * display and what the amount field keeps after each edit. A fresh AppServer is installed before
 * each test and closed after it, so one test's answers do not reach the next.
 */
package com.melvodor.client.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.MemberBank;
import com.melvodor.client.android.widget.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Withdrawing to the bound card: the amount typed keeps two decimals and never passes the lesser
 * of the balance and the once-only limit; the day's last allowed withdrawal closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WithdrawalsCenterv3ActTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Both answers must be in place before setup, since starting the activity issues the loads.
     * The rules JSON varies per test, while the balance is fixed at 320.5.
     */
    private WithdrawalsCenterv3Act open(String rules) throws Exception {
        server.answer("/wallet/withdraw/rules", rules);
        server.answer("/wallet/memberWallet", "{\"errorCode\":\"0000\",\"data\":{\"available_balance\":320.5}}");
        // Gson fills MemberBank from the keys bank, type and card_no, the same shape
        // BindCard2Act's save answer uses.
        MemberBank bank = new Gson().fromJson("{\"bank\":\"海港储蓄银行\",\"type\":\"储蓄卡\","
                + "\"card_no\":\"6214830012345678901\"}", MemberBank.class);
        Intent intent = new Intent().putExtra("memberBank", bank);
        WithdrawalsCenterv3Act act = Robolectric.buildActivity(WithdrawalsCenterv3Act.class, intent).setup().get();
        server.request("/wallet/withdraw/rules");
        return act;
    }

    @Test
    public void theAmountKeepsTwoDecimalsAndStopsAtTheBalanceBelowTheLimit() throws Exception {
        WithdrawalsCenterv3Act act = open("{\"errorCode\":\"0000\",\"data\":"
                + "{\"has_withdraw_count\":1,\"amount_limit_count\":3,\"amount_limit_once\":500}}");
        EditText amount = act.findViewById(R.id.et_withdraw_amount);
        AppServer.await(() -> amount.getHint().toString().startsWith("账户余额"));
        // The hint shows the 320.5 balance with two decimals, as 320.50.
        assertEquals("账户余额320.50元", amount.getHint().toString());
        // The once-only limit of 500 is shown here as 500.0, unlike the two-decimal balance.
        assertEquals("最多一次可提现500.0元，具体到账时间以银行时间为准", text(act.findViewById(R.id.tv_max_amount)));
        assertEquals("海港储蓄银行", text(act.findViewById(R.id.tv_bank_name)));
        ImageView logo = act.findViewById(R.id.card_logo); // the card's picture follows its bank's name
        assertEquals(R.drawable.ico_function_bag, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Of the 19 digits, only the last four (8901) stay visible. The 15 before them become
        // asterisks, still grouped in fours as 4+4+4+4+3.
        assertEquals("**** **** **** ***8 901", text(act.findViewById(R.id.tv_card_number)));

        // Digits past the second decimal are dropped, so 12.345 keeps 12.34.
        amount.setText("12.345");
        assertEquals("12.34", text(amount));
        // A lone point gets a leading zero; in the next case, 05 keeps only the zero, since a
        // digit may not follow a leading zero.
        amount.setText(".");
        assertEquals("0.", text(amount));
        amount.setText("05");
        assertEquals("0", text(amount));

        // The balance is below the limit: more than it is cut back to it.
        amount.setText("1000");
        // The cap is min(320.50, 500) = 320.50, so 1000 is cut back to it.
        assertEquals("320.50", text(amount));
        // An amount at the cap marks the withdraw-all button as selected.
        assertTrue(act.findViewById(R.id.btn_withdraw_all).isSelected());

        amount.setText("");
        // With the field empty, the withdraw-all button fills in the same cap of 320.50.
        act.findViewById(R.id.btn_withdraw_all).performClick();
        assertEquals("320.50", text(amount));
    }

    @Test
    public void theDaysLastAllowedWithdrawalClosesTheScreen() throws Exception {
        // has_withdraw_count equals amount_limit_count (3 of 3), so no withdrawal is left for the
        // day.
        WithdrawalsCenterv3Act act = open("{\"errorCode\":\"0000\",\"data\":"
                + "{\"has_withdraw_count\":3,\"amount_limit_count\":3,\"amount_limit_once\":500}}");
        AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("您今日提现次数已达上限，不能再次提现", text(limit.findViewById(R.id.tv_dialog_text)));
        // With the count used up, the wallet balance is not requested; every recorded request path
        // is checked.
        for (StandInServer.Request r : server.requests) {
            assertTrue(!r.path.endsWith("/wallet/memberWallet"));
        }
        limit.findViewById(R.id.btn_dialog_ok).performClick();
        // Confirming the limit dialog finishes the activity.
        assertTrue(act.isFinishing());
    }
}
