package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.widget.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The orders hub as a signed-in member opens it: the product orders the server lists, each with
 * its state, and an unpaid one cancelled, after which the list loads again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SapceOrderActTest {

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // taps closer than 0.5 s are dropped
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theProductOrdersAreListedAndAnUnpaidOneIsCancelled() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            SapceOrderAct hub = Robolectric.buildActivity(SapceOrderAct.class).setup().get();
            server.request("/productOrder/myList");
            ListView orders = hub.findViewById(R.id.order_listview);
            AppServer.await(() -> orders.getAdapter().getCount() == 4); // three orders and the footer
            View unpaid = orders.getAdapter().getView(0, null, orders);
            assertEquals("待付款", text(unpaid, R.id.item_order_status));
            assertEquals("Acme", text(unpaid, R.id.item_enterprise_name));
            assertEquals("已完成", text(orders.getAdapter().getView(1, null, orders), R.id.item_order_status));
            assertEquals("待收货", text(orders.getAdapter().getView(2, null, orders), R.id.item_order_status));

            tap(unpaid.findViewById(R.id.btn_cancel));
            ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_ok).performClick();
            JSONObject cancelled = new JSONObject(server.request("/productOrder/cancel").params.get("params")).getJSONObject("data");
            assertEquals("701", cancelled.getString("order_id"));
            server.request("/productOrder/myList");
        } finally {
            AppPreference.I().clear(); // signed out
        }
    }
}
