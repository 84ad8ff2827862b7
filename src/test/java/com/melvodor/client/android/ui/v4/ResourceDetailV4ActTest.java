/*
 * Runs the resource page flow of ResourceDetailV4Act against AppServer. Where the flow needs them,
 * the signed-in user on App and the token in AppPreference are set before the activity is built.
 * The main test follows one order from the product grid, through the product dialog, into
 * OrderConfirmAct and then ResourcePayAct. Each next activity is built from the intent the
 * previous one started, and the JSON sent at each step is checked. The other tests cover a failing
 * product detail answer, the labels grid after a PayResultEvent, and an add pressed before the
 * product detail has loaded.
 */
package com.melvodor.client.android.ui.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.retailer.OrderConfirmAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** A resource's page: its products into the cart, the order confirmed with a coupon, then sent on to payment. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResourceDetailV4ActTest {

    /**
     * Request bodies carry a JSON string under params. This parses that string and returns its
     * data object, throwing if either is missing.
     */
    private static JSONObject data(String params) throws Exception {
        return new JSONObject(params).getJSONObject("data");
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void twoLattesGetTheCouponAndTheOrderGoesToPayWithItsPaymentId() throws Exception {
        // The signed-in user and token are in place before any activity is built.
        App.getInstance().user = new Gson().fromJson("{\"id\":\"7\",\"name\":\"张三\",\"mobile\":\"13800000000\"}", User.class);
        AppPreference.I().putString("token", "tok-7");
        try (AppServer server = AppServer.install()) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailV4Act.class).putExtra("id", "12");
            // Stopping at resume, without visible(), leaves the window unattached, so the pager
            // has not had its first layout yet.
            ActivityController<ResourceDetailV4Act> opening = Robolectric.buildActivity(ResourceDetailV4Act.class, open)
                    .create().start().resume();
            server.settle(200);
            // The detail fills the tabs the pager makes at its first layout: it is asked for only then.
            for (StandInServer.Request r : server.requests) {
                assertFalse(r.path.endsWith("/product/provider/detail"));
            }
            // visible() attaches the window; that first layout leads to the provider detail
            // request.
            ResourceDetailV4Act detail = opening.visible().get();
            // The enterprise_id sent is the id extra the page was opened with.
            assertEquals("12", data(server.request("/product/provider/detail").params.get("params")).getString("enterprise_id"));
            assertEquals("1", data(server.request("/product/customCategory/list").params.get("params"))
                    .getString("enterprise_product_category_id"));
            RecyclerView products = detail.findViewById(R.id.product_grid);
            // The adapter must hold three products and at least one row must be laid out before a
            // row can be clicked.
            AppServer.await(() -> products.getAdapter().getItemCount() == 3 && products.getChildCount() > 0);
            assertEquals("创客咖啡", text(detail, R.id.resource_name));

            // The latte, twice, through its dialog.
            for (int i = 0; i < 2; i++) {
                // Each click on the first row opens the product dialog and asks for that product's
                // detail again.
                products.getChildAt(0).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals("44", data(server.request("/product/detail_V102").params.get("params")).getString("product_id"));
                AppServer.await(() -> ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString().equals("拿铁咖啡"));
                // The name has shown, so the detail has arrived and this add counts.
                dialog.findViewById(R.id.add_product).performClick();
            }
            // Two lattes at 19.90 each give a cart total of 39.80, followed by the unit string.
            assertEquals("39.80" + detail.getString(R.string.unit), text(detail, R.id.tv_amount));
            detail.findViewById(R.id.btn_submit).performClick();
            Intent toConfirm = shadowOf(detail).getNextStartedActivity();
            assertEquals(OrderConfirmAct.class.getName(), toConfirm.getComponent().getClassName());

            // The 5 off 30 coupon is taken by itself.
            OrderConfirmAct confirm = Robolectric.buildActivity(OrderConfirmAct.class, toConfirm).setup().get();
            server.request("/coupon/chooseList");
            // 39.80 less the 5.00 coupon leaves 34.80 to pay.
            AppServer.await(() -> text(confirm, R.id.need_pay_amount).equals("34.80"));
            assertEquals("-5.00", text(confirm, R.id.amount_benefit));
            // Waits out the fast-click guard before the order is submitted.
            Thread.sleep(600);
            confirm.findViewById(R.id.btn_submit).performClick();
            // The order sends the coupon id, the cart total and, as favorable_amount, the amount
            // left after the coupon.
            JSONObject order = data(server.request("/productOrder/create").params.get("params"));
            assertEquals("1", order.getString("coupon_id"));
            assertEquals("39.80", order.getString("total_amount"));
            assertEquals("34.80", order.getString("favorable_amount"));
            // product_list is a JSON array sent as a string inside data, so it is parsed a second
            // time.
            JSONObject line = new JSONArray(order.getString("product_list")).getJSONObject(0);
            assertEquals("101", line.getString("product_specification_id"));
            // Both lattes share one specification, so they form a single line with buy_num 2.
            assertEquals("2", line.getString("buy_num"));
            Intent[] toPay = new Intent[1];
            // The pay screen starts only after the order answer, so the test polls for it. The
            // intent is kept in a one-element array because the lambda cannot assign a local
            // variable.
            AppServer.await(() -> (toPay[0] = shadowOf(confirm).getNextStartedActivity()) != null);
            assertEquals(ResourcePayAct.class.getName(), toPay[0].getComponent().getClassName());
            assertEquals("2017061512000001", toPay[0].getStringExtra("order_id"));

            // Paid with Alipay: the payment order, then its payment id for the (cancelling) Alipay SDK.
            ResourcePayAct pay = Robolectric.buildActivity(ResourcePayAct.class, toPay[0]).setup().get();
            // Alipay is chosen first; pay_layout is pressed after the click guard.
            pay.findViewById(R.id.ll_pay_alipay).performClick();
            Thread.sleep(600);
            pay.findViewById(R.id.pay_layout).performClick();
            // The payment order carries the shop order id inside bussiness_data.
            JSONObject business = data(server.request("/pay/createOrder").params.get("params")).getJSONObject("bussiness_data");
            assertEquals("2017061512000001", business.getString("order_id"));
            // A payment id request follows the payment order; its pay_type and trade_type are
            // checked as sent.
            JSONObject payId = data(server.request("/pay/getPayId").params.get("params"));
            assertEquals("1", payId.getString("pay_type"));
            assertEquals("2", payId.getString("trade_type"));
            // Alipay cancels: nothing is paid, no result page, and the pay button is back.
            server.settle(300);
            assertEquals("立即支付", text(pay, R.id.tv_pay));
            assertNull(shadowOf(pay).getNextStartedActivity());
        }
    }

    @Test
    public void anOutOfStockAnswerKeepsTheCartAsItWas() throws Exception {
        App.getInstance().user = new Gson().fromJson("{\"id\":\"7\",\"name\":\"张三\",\"mobile\":\"13800000000\"}", User.class);
        AppPreference.I().putString("token", "tok-7");
        try (AppServer server = AppServer.install()) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailV4Act.class).putExtra("id", "12");
            ResourceDetailV4Act detail = Robolectric.buildActivity(ResourceDetailV4Act.class, open).setup().get();
            RecyclerView products = detail.findViewById(R.id.product_grid);
            AppServer.await(() -> products.getAdapter().getItemCount() == 3 && products.getChildCount() > 0);
            // One latte goes into the cart through the dialog, for a total of 19.90.
            products.getChildAt(0).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            AppServer.await(() -> ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString().equals("拿铁咖啡"));
            dialog.findViewById(R.id.add_product).performClick();
            // The dialog is closed so that the next click opens a fresh one.
            dialog.dismiss();
            assertEquals("19.90" + detail.getString(R.string.unit), text(detail, R.id.tv_amount));

            // The latte's page answers that it is sold out: the cart is checked again a second later.
            server.answer("/product/detail_V102", "{\"errorCode\":\"100500\",\"errorMsg\":\"该商品库存不足\"}");
            server.settle(200);
            // Requests made so far are counted, so the later check looks only at new ones.
            int asked = server.requests.size();
            products.getChildAt(0).performClick();
            server.settle(200);
            // Moves the main looper's clock on by a second so the delayed cart check can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A cartDetail request among the new requests shows the recheck took place.
            AppServer.await(() -> server.requests.stream().skip(asked).anyMatch(r -> r.path.endsWith("/product/cartDetail")));
            server.settle(200);
            // The total stays at 19.90: the failed open neither added nor removed anything.
            assertEquals("19.90" + detail.getString(R.string.unit), text(detail, R.id.tv_amount));
        }
    }

    @Test
    public void theMerchantsLabelsStayOnceAfterAPayment() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailV4Act.class).putExtra("id", "12");
            // The page is made visible at once, so the provider detail is requested straight away.
            ResourceDetailV4Act detail = Robolectric.buildActivity(ResourceDetailV4Act.class, open).setup().visible().get();
            server.request("/product/provider/detail");
            ViewGroup labels = detail.findViewById(R.id.service_grid);
            // The first detail answer fills the grid with three labels.
            AppServer.await(() -> labels.getChildCount() == 3);
            // A payment result makes the page ask for the provider detail again.
            App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
            server.request("/product/provider/detail");
            server.settle(200);
            // After the second answer the grid still holds three labels rather than six, so it is
            // refilled, not appended to.
            assertEquals(3, labels.getChildCount());
        }
    }

    @Test
    public void anAddTappedBeforeTheProductDetailArrivesWaitsForIt() throws Exception {
        AppPreference.I().putString("token", "tok-7");
        try (AppServer server = AppServer.install()) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailV4Act.class).putExtra("id", "12");
            ResourceDetailV4Act detail = Robolectric.buildActivity(ResourceDetailV4Act.class, open).setup().visible().get();
            RecyclerView products = detail.findViewById(R.id.product_grid);
            AppServer.await(() -> products.getAdapter() != null && products.getChildCount() > 0);
            // The row is clicked as soon as it exists, before the dialog's product detail has
            // answered.
            products.getChildAt(0).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // This early add leaves the dialog open and adds nothing.
            dialog.findViewById(R.id.add_product).performClick();
            assertTrue(dialog.isShowing());
            AppServer.await(() -> ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString().equals("拿铁咖啡"));
            // Once the name shows, the same button adds one latte; the total of 19.90 shows the
            // early press added nothing.
            dialog.findViewById(R.id.add_product).performClick();
            assertEquals("19.90" + detail.getString(R.string.unit), text(detail, R.id.tv_amount));
        }
    }
}
