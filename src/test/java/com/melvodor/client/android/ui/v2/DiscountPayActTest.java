/*
 * Opens DiscountPayAct for a merchant id and name, then taps pay with an empty amount, then a zero
 * amount, then 25.5 with a padded remark. It checks the refusal toasts and the extras sent to
 * ResourcePayAct. toast idles the main looper so the posted toast has been shown, then reads the
 * text from the toast's own view.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying a merchant an amount the user types: the amount is checked, then goes to payment. */
@RunWith(RobolectricTestRunner.class)
public class DiscountPayActTest {

    private static String toast() {
        // Toasts are posted to the main looper; without idling, getLatestToast could still return
        // an earlier toast or none.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void emptyOrZeroAmountIsRefusedAndAnAmountGoesToPaymentWithTheRemark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscountPayAct.class);
        intent.putExtra("enterprise_id", "12");
        intent.putExtra("enterprise_name", "Cafe");
        DiscountPayAct act = Robolectric.buildActivity(DiscountPayAct.class, intent).setup().get();
        TextView amount = (TextView) act.findViewById(R.id.et_amount);

        act.findViewById(R.id.btn_pay).performClick();
        assertEquals(act.getString(R.string.makerstar_resource_input_money), toast());
        // 0.00 is not empty, so it fails the amount-value check rather than the empty-input check.
        amount.setText("0.00");
        act.findViewById(R.id.btn_pay).performClick();
        assertEquals(act.getString(R.string.makerstar_resource_money_vidate), toast());
        // Neither refusal started an activity.
        assertNull(shadowOf(act).getNextStartedActivity());

        amount.setText("25.5");
        ((TextView) act.findViewById(R.id.et_remark)).setText(" table 3 ");
        act.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(act).getNextStartedActivity();
        assertEquals(ResourcePayAct.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("from_type"));
        assertEquals("25.5", pay.getStringExtra("mPayMoney"));
        // The remark arrives trimmed, while the amount is passed exactly as typed, 25.5 with no
        // added decimals.
        assertEquals("table 3", pay.getStringExtra("remarks"));
        assertEquals("12", pay.getStringExtra("enterprise_id"));
        assertEquals("Cafe", pay.getStringExtra("enterprise_name"));
    }
}
