package com.melvodor.client.android.ui.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cashiers that pay by WeChat or Alipay show no UnionPay row, which they could not pay by. */
@RunWith(RobolectricTestRunner.class)
public class ChooseModeActTest {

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
}
