/*
 * Signs in against AppServer, opens the member's resource order list and checks that the first
 * order's status and pay button use a text colour other than white. It then opens that order's
 * details through an item click and checks the same for the detail status and pay button. signOut
 * clears the preferences and the user after the test.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

/** A member's resource orders: an unpaid order's status and 去支付 can be read, in its row and in its details. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyResourceOrderActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    @Test
    public void anUnpaidOrderShowsItsStatusAndPayReadablyInItsRowAndItsDetails() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            MyResourceOrderAct orders = Robolectric.buildActivity(MyResourceOrderAct.class).setup().get();
            server.request("/productOrder/myList");
            ListView list = orders.findViewById(R.id.order_listview);
            // More than one row means the list answer has been bound.
            AppServer.await(() -> list.getChildCount() > 1);
            View row = list.getChildAt(0); // order 701, 待付款 with 去支付; rows are white
            TextView status = row.findViewById(R.id.item_order_status);
            assertNotEquals(Color.WHITE, status.getCurrentTextColor());
            TextView pay = row.findViewById(R.id.btn_pay);
            assertNotEquals(Color.WHITE, pay.getCurrentTextColor());

            // performItemClick runs the list's item listener as a tap would, and the intent it
            // starts is fed to a new detail activity.
            list.performItemClick(row, 0, list.getItemIdAtPosition(0));
            Intent toDetail = shadowOf(orders).getNextStartedActivity();
            MyResourceOrderDetailAct detail = Robolectric.buildActivity(MyResourceOrderDetailAct.class, toDetail).setup().get();
            server.request("/productOrder/detail");
            TextView detailStatus = detail.findViewById(R.id.tv_order_status);
            // The status text stays empty until the detail answer is bound, so this wait places
            // the colour check after the data arrives.
            AppServer.await(() -> detailStatus.getText().length() > 0);
            assertNotEquals(Color.WHITE, detailStatus.getCurrentTextColor()); // on the light page
            ViewGroup detailPay = detail.findViewById(R.id.btn_pay);
            // btn_pay is a group whose first child is the text view that carries the label.
            assertNotEquals(Color.WHITE, ((TextView) detailPay.getChildAt(0)).getCurrentTextColor()); // on the white bar
        }
    }
}
