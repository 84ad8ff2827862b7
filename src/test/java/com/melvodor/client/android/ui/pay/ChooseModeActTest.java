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

    /** Only orderTypes 3 and 4 load the balance the wallet row pays from; an appointment order shows no row. */
    @Test
    public void onlyTheOrdersWithABalanceShowTheWalletRow() {
        PayHelper.payPrice = 50; // as OrderAdapter leaves it
        assertEquals(View.GONE, Robolectric.buildActivity(ChooseModeAct.class, new Intent().putExtra("orderId", "O2")
                .putExtra("orderType", "1")).setup().get().findViewById(R.id.ll_pay_bag).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(ChooseModeAct.class, new Intent().putExtra("orderId", "O3")
                .putExtra("orderType", "3")).setup().get().findViewById(R.id.ll_pay_bag).getVisibility());
    }
}
