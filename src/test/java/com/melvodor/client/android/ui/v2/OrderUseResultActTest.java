package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After an order is used (written off) in MyResourceOrderDetailAct: the result page leads readably back to the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderUseResultActTest {

    @Test
    public void seeOrderIsReadableAndOpensTheOrder() throws Exception {
        // the extras MyResourceOrderDetailAct puts after the stand-in's productOrder/writeOff answer for its order 701
        Intent used = new Intent().putExtra("order_id", "701").putExtra("enterprise_name", "Acme")
                .putExtra("write_off_date", "2017-06-15 11:00");
        OrderUseResultAct act = Robolectric.buildActivity(OrderUseResultAct.class, used).setup().get();
        TextView seeOrder = act.findViewById(R.id.btn_see_order);
        assertEquals("查看订单", seeOrder.getText().toString());
        assertNotEquals(Color.WHITE, seeOrder.getCurrentTextColor()); // the page is near-white #FAFAFA

        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        seeOrder.performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(MyResourceOrderDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("701", detail.getStringExtra("order_id"));
        assertTrue(act.isFinishing());
    }
}
