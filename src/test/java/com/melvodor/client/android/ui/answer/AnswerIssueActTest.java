/*
 * Checks the question-publishing screen: how its total follows the typed reward and the promotion
 * toggle, the checks made before leaving, and the hand-off to AnswerPayAct. openInCircle passes
 * the circle's group, name, count and prices as extras. Only the last test installs AppServer and
 * signs in. Taps wait past the 500 ms click guard, and toastText idles the main looper first so
 * that a toast posted by the click is showing before it is read.
 */
package com.melvodor.client.android.ui.answer;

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

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a question with a reward: the total is the typed reward plus the circle's promotion
 * price while promotion is on, and the reward must be described and at least one yuan. The
 * question then goes to payment with the wallet's balance.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnswerIssueActTest {

    /**
     * Clearing preferences and the user keeps the payment test's sign-in from carrying into later
     * tests.
     */
    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text))
                .getText().toString();
    }

    private static void tap(View v) throws InterruptedException {
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        v.performClick();
    }

    /**
     * real_price 5.0 is the promotion price that the toggle adds to the total.
     */
    private static AnswerIssueAct openInCircle() {
        Intent intent = new Intent().putExtra("group_id", "12").putExtra("name", "创业圈")
                .putExtra("count", "36").putExtra("original_price", 10.0).putExtra("real_price", 5.0);
        return Robolectric.buildActivity(AnswerIssueAct.class, intent).setup().get();
    }

    @Test
    public void theTotalAddsThePromotionPriceOnlyWhilePromotionIsOn() throws InterruptedException {
        AnswerIssueAct act = openInCircle();
        String unit = act.getString(R.string.unit);
        EditText reward = act.findViewById(R.id.answer_money);
        TextView total = act.findViewById(R.id.money);
        View next = act.findViewById(R.id.btn_next);
        assertEquals("创业圈", ((TextView) act.findViewById(R.id.circle_name)).getText().toString());
        // The promotion price shows as the raw double, 5.0, not with two decimals like the total.
        assertEquals("5.0" + unit, ((TextView) act.findViewById(R.id.price2)).getText().toString());
        // Next stays disabled until a reward is typed.
        assertFalse(next.isEnabled());

        reward.setText("20");
        // The total follows each text change with two decimals: 20 gives 20.00.
        assertEquals("20.00" + unit, total.getText().toString());
        assertTrue(next.isEnabled());

        tap(act.findViewById(R.id.extension));
        // Promotion on adds 5.0: 20 + 5 = 25.00, then 8.5 + 5 = 13.50; turning it off leaves 8.50.
        assertEquals("25.00" + unit, total.getText().toString());
        reward.setText("8.5");
        assertEquals("13.50" + unit, total.getText().toString());
        tap(act.findViewById(R.id.extension));
        assertEquals("8.50" + unit, total.getText().toString());

        reward.setText("");
        // An empty reward clears the total rather than showing 0.00, and disables next again.
        assertEquals("", total.getText().toString());
        assertFalse(next.isEnabled());
    }

    @Test
    public void nextWantsADescriptionAndAtLeastOneYuanBeforeAnyRequest() throws InterruptedException {
        AnswerIssueAct act = openInCircle();
        EditText reward = act.findViewById(R.id.answer_money);

        reward.setText("0.5");
        tap(act.findViewById(R.id.btn_next));
        // The description is checked before the amount, so a 0.5 reward first draws the
        // description message.
        assertEquals("请填写需求详细描述", toastText());

        ((EditText) act.findViewById(R.id.answer_content)).setText("怎样注册一家公司？");
        tap(act.findViewById(R.id.btn_next));
        // Once a description is given, 0.5 is refused as under one yuan, and no payment screen
        // opens.
        assertEquals("赏金金额不能小于一元", toastText());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void withoutACirclePromotionCannotBeChosen() throws InterruptedException {
        // Without the group extras there is no circle, so tapping extension only toasts, stays
        // unselected and leaves the total at 20.00.
        AnswerIssueAct act = Robolectric.buildActivity(AnswerIssueAct.class).setup().get();
        ((EditText) act.findViewById(R.id.answer_money)).setText("20");

        tap(act.findViewById(R.id.extension));
        assertEquals(act.getString(R.string.makerstar_answer_extension_sel), toastText());
        assertFalse(act.findViewById(R.id.extension).isSelected());
        assertEquals("20.00" + act.getString(R.string.unit),
                ((TextView) act.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void aQuestionWithARewardGoesToPaymentWithTheWalletsBalance() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            AnswerIssueAct act = openInCircle();
            ((EditText) act.findViewById(R.id.answer_content)).setText("怎样注册公司？");
            ((EditText) act.findViewById(R.id.answer_money)).setText("20");
            tap(act.findViewById(R.id.extension));
            tap(act.findViewById(R.id.btn_next));
            // The wallet balance is fetched before the payment screen opens.
            server.request("/wallet/memberWallet");
            // peek leaves the intent in place, so getNextStartedActivity can still take it.
            AppServer.await(() -> shadowOf(act).peekNextStartedActivity() != null);
            Intent pay = shadowOf(act).getNextStartedActivity();
            assertEquals(AnswerPayAct.class.getName(), pay.getComponent().getClassName());
            // 560.00 is the balance from the server's wallet reply.
            assertEquals("560.00", pay.getStringExtra("balance"));
            assertEquals("怎样注册公司？", pay.getStringExtra("content"));
            // money keeps the text as typed, while total_amount is 20 + 5 as a plain double
            // string, 25.0, not the 25.00 shown on screen.
            assertEquals("20", pay.getStringExtra("money"));
            assertEquals("25.0", pay.getStringExtra("total_amount"));
            assertEquals("12", pay.getStringExtra("group_id"));
        }
    }
}
