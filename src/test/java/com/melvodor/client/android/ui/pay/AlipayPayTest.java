package com.melvodor.client.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.PayFailEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What an Alipay payment that comes back cancelled leaves behind: the status says cancelled, no
 * result screen opens, and, unless the paying screen handles the outcome itself, the pay id is
 * dropped and the failure is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {

    public static class Failures {
        int count;

        public void onEvent(PayFailEvent event) {
            count++;
        }
    }

    private static void payAndWait(Activity activity) throws InterruptedException {
        PayHelper.payStatus = null;
        new AlipayPay(activity, "https://notify.example/pay", "12.50", "Office", "Office", PayHelper.payId).pay();
        for (int i = 0; i < 2000 && PayHelper.payStatus == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCancelledPaymentOpensNoResultAndIsAnnouncedUnlessItsScreenHandlesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Failures failures = new Failures();
        App.EVENTBUS_ACTIVITY.register(failures);
        try {
            PayHelper.payBusiness = PayHelper.PayBusiness.SPACEOREDER;
            PayHelper.payId = "P-100";
            payAndWait(activity);
            assertEquals(PayHelper.PayStatus.CANCEL, PayHelper.payStatus);
            assertNull(PayHelper.payId);
            assertEquals(1, failures.count);
            assertNull(shadowOf(activity).getNextStartedActivity());

            // A ticket's page asks after its own payment: the id stays and nothing is announced.
            PayHelper.payBusiness = PayHelper.PayBusiness.TICKET;
            PayHelper.payId = "P-101";
            payAndWait(activity);
            assertEquals(PayHelper.PayStatus.CANCEL, PayHelper.payStatus);
            assertEquals("P-101", PayHelper.payId);
            assertEquals(1, failures.count);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            App.EVENTBUS_ACTIVITY.unregister(failures);
            PayHelper.payBusiness = null;
            PayHelper.payId = null;
            PayHelper.payStatus = null;
        }
    }
}
