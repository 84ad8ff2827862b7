package com.melvodor.client.android.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a reward from the wallet: the amount shown drops the yuan sign, and a wallet holding
 * less than the reward (for a published question) or the award total (for an answer) is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerPayActTest {

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text))
                .getText().toString();
    }

    private static void payByWallet(AnswerPayAct act) throws InterruptedException {
        act.findViewById(R.id.ll_pay_wallet).performClick();
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        act.findViewById(R.id.btn_pay).performClick();
    }

    @Test
    public void aWalletHoldingLessThanTheRewardIsRefused() throws InterruptedException {
        Intent question = new Intent().putExtra("balance", "10").putExtra("content", "怎样注册公司？")
                .putExtra("money", "20").putExtra("promotion_money", 5.0).putExtra("group_id", "12")
                .putExtra("total_amount", "25.0元");
        AnswerPayAct act = Robolectric.buildActivity(AnswerPayAct.class, question).setup().get();
        assertEquals("25.0", ((TextView) act.findViewById(R.id.pay_amount)).getText().toString());
        payByWallet(act);
        assertEquals("钱包余额不足", toastText());

        Intent award = new Intent().putExtra("type", "award").putExtra("answer_id", "34")
                .putExtra("member_id", "78").putExtra("total_amount", "3").putExtra("balance", "2");
        AnswerPayAct awardAct = Robolectric.buildActivity(AnswerPayAct.class, award).setup().get();
        ShadowToast.reset();
        payByWallet(awardAct);
        assertEquals("钱包余额不足", toastText());
    }
}
