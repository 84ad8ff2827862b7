/*
 * Opens SubmitOrderAct with a cart of ProductsAndService objects parsed by Gson, then sets
 * coupons, an address and points, and checks the shown totals and the order request. open passes
 * the list as a Serializable extra with a fixed merchant id and name, and tap spaces taps past the
 * fast-click guard. toast reads the last toast, and lastRequest pulls the data object of the
 * latest request to a url from CommonHttp's log. The last test also answers the points rule from
 * AppServer.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.ContactAddress;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.entity.ProductsAndService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Order confirmation of a cart: totals, the chosen coupon, and what the order request carries. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActTest {

    private static ProductsAndService product(String json) {
        return new Gson().fromJson(json, ProductsAndService.class);
    }

    private static Coupon coupon(String json) {
        return new Gson().fromJson(json, Coupon.class);
    }

    /**
     * The products are copied into an ArrayList, which is Serializable, so the list can be put in
     * the intent.
     */
    private static SubmitOrderAct open(ProductsAndService... products) {
        List<ProductsAndService> list = new ArrayList<>();
        for (ProductsAndService p : products) {
            list.add(p);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderAct.class);
        intent.putExtra("enterprise_id", "12");
        intent.putExtra("enterprise_name", "Cafe");
        intent.putExtra("product_list", (Serializable) list);
        return Robolectric.buildActivity(SubmitOrderAct.class, intent).setup().get();
    }

    private static String text(SubmitOrderAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Taps a view the way a user does, more than the half second apart that AppUtil.isFastClick drops. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
    }

    /** The text of the last toast ToastUtil showed (its own view). */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /** The "data" of the last request sent to url, as CommonHttp logs its parameters. */
    private static JSONObject lastRequest(String url) throws Exception {
        String params = null;
        boolean atUrl = false;
        // CommonHttp logs a url line and then a params line. atUrl pairs each params line with the
        // url just before it, so params of other urls are skipped and the last pair for this url
        // wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttp")) {
            if (item.msg.equals("request url : " + url)) {
                atUrl = true;
            } else if (atUrl && item.msg.startsWith("request params : params=")) {
                params = item.msg.substring("request params : params=".length());
                atUrl = false;
            }
        }
        // If no params line followed the url, params is still null here, and this parse throws,
        // failing the test.
        return new JSONObject(params).getJSONObject("data");
    }

    @Test
    public void totalLeavesOutNegativePricesAndEachCouponLowersItByItsRule() {
        // Coffee is 30 × 2 = 60.00. Gift has a specification price of -1, which the total leaves
        // out, so its row shows 0.00 and the total stays 60.00.
        SubmitOrderAct act = open(
                product("{\"id\":\"45\",\"name\":\"Coffee\",\"price\":\"30\",\"select_count\":2,\"specification\":{\"specification_price\":30.0}}"),
                product("{\"id\":\"46\",\"name\":\"Gift\",\"price\":\"0\",\"select_count\":1,\"specification\":{\"specification_price\":-1.0}}"));
        String unit = act.getString(R.string.unit);
        ViewGroup rows = (ViewGroup) act.findViewById(R.id.product_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("x2", ((TextView) rows.getChildAt(0).findViewById(R.id.product_count)).getText().toString());
        assertEquals("60.00" + unit, ((TextView) rows.getChildAt(0).findViewById(R.id.product_price)).getText().toString());
        assertEquals("0.00" + unit, ((TextView) rows.getChildAt(1).findViewById(R.id.product_price)).getText().toString());
        // No product needs delivery: no address rows.
        assertEquals(View.GONE, act.findViewById(R.id.address_layout).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.address_add_layout).getVisibility());

        // A 10 off 50 voucher on the 60.00 total.
        act.setCouponData(coupon("{\"id\":\"c1\",\"coupon_name\":\"Voucher\",\"coupon_type\":\"1\",\"full_use_money\":\"50\",\"coupon_denomination\":\"10\"}"));
        // Voucher type 1 takes 10 off once the total reaches 50; 60 ≥ 50, so 10.00 is saved and
        // 50.00 is due.
        assertEquals(String.format(act.getString(R.string.makerstar_meeting_order_price), "60.00"), text(act, R.id.amount_all));
        assertEquals(String.format(act.getString(R.string.makerstar_resource_full_cut), "50", "10"), text(act, R.id.tv_coupon_name));
        assertEquals(String.format(act.getString(R.string.makerstar_resource_discount), "10.00"), text(act, R.id.amount_benefit));
        assertEquals("50.00" + unit, text(act, R.id.amount_need));

        // A discount of 8 (tenths) pays 80 %: 12.00 off.
        act.setCouponData(coupon("{\"id\":\"c2\",\"coupon_name\":\"Discount\",\"coupon_type\":\"2\",\"full_use_money\":\"0\",\"discount\":\"8\"}"));
        // The name shows the minimum spend 0 and the discount 8, and the amount due is 60 × 8 /
        // 10.
        assertEquals(String.format(act.getString(R.string.makerstar_resource_full_discout), "0", "8"), text(act, R.id.tv_coupon_name));
        assertEquals("48.00" + unit, text(act, R.id.amount_need));

        // A voucher whose minimum spend is above the total saves nothing.
        act.setCouponData(coupon("{\"id\":\"c3\",\"coupon_name\":\"Big\",\"coupon_type\":\"1\",\"full_use_money\":\"100\",\"coupon_denomination\":\"30\"}"));
        // The minimum of 100 is above 60, so the coupon reads as not used, the full 60.00 is due
        // and the benefit line is hidden.
        assertEquals(act.getString(R.string.makerstar_resource_nonuse), text(act, R.id.tv_coupon_name));
        assertEquals("60.00" + unit, text(act, R.id.amount_need));
        assertEquals(View.GONE, act.findViewById(R.id.amount_benefit).getVisibility());

        // The dialog's "no coupon" entry is known by its name, whatever its other fields say.
        act.setCouponData(coupon("{\"coupon_name\":\"" + act.getString(R.string.makerstar_resource_nonuse)
                + "\",\"coupon_type\":\"1\",\"full_use_money\":\"0\",\"coupon_denomination\":\"10\"}"));
        // Its 10 off with no minimum would lower the total, but the entry is recognised by the
        // nonuse name, so 60.00 stays due.
        assertEquals("60.00" + unit, text(act, R.id.amount_need));
    }

    @Test
    public void orderCarriesProductsCouponAndAmountsAndWaitsForAnAddressWhenAProductNeedsOne() throws Exception {
        // The total is 3 × 19.9 + 25.5 = 85.20, and only Beans needs an address.
        SubmitOrderAct act = open(
                product("{\"id\":\"45\",\"name\":\"Coffee\",\"price\":\"19.9\",\"select_count\":3,\"is_need_receiving_address\":\"0\",\"specification\":{\"specification_price\":19.9}}"),
                product("{\"id\":\"47\",\"name\":\"Beans\",\"price\":\"25.5\",\"select_count\":1,\"is_need_receiving_address\":\"1\",\"specification\":{\"specification_price\":25.5}}"));
        // Without an address the order is not sent.
        ShadowLog.clear();
        tap(act.findViewById(R.id.btn_submit));
        // Submit is refused by a toast, and no create-order url appears in the log.
        assertEquals("您还未填写收货地址", toast());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttp")) {
            assertFalse(item.msg.contains(Constant.PRODUCT_CREATE_ORDER));
        }

        // The address row opens the address screen, which hands back an address.
        tap(act.findViewById(R.id.address_add_layout));
        // peekNextStartedActivityForResult returns the started request without removing it, so
        // receiveResult can match that same intent.
        Intent asked = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(ReceiveAddressAct.class.getName(), asked.getComponent().getClassName());
        Intent address = new Intent();
        address.putExtra("mAddress", new Gson().fromJson("{\"member_receiving_address_id\":\"7\",\"contact_name\":\"Li\","
                + "\"contact_number\":\"13800000000\",\"contact_detail_address\":\"Building 1\"}",
                ContactAddress.class));
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, address);
        // Receiving the address makes the address row visible.
        assertEquals(View.VISIBLE, act.findViewById(R.id.address_layout).getVisibility());

        act.setCouponData(coupon("{\"id\":\"c1\",\"coupon_name\":\"Voucher\",\"coupon_type\":\"1\",\"full_use_money\":\"50\",\"coupon_denomination\":\"10\"}"));
        ((TextView) act.findViewById(R.id.et_remark)).setText("  no sugar ");
        // With the 10-off-50 voucher, 85.20 becomes a favorable_amount of 75.20, and the remark is
        // sent trimmed.
        tap(act.findViewById(R.id.btn_submit));
        JSONObject data = lastRequest(Constant.PRODUCT_CREATE_ORDER);
        assertEquals("12", data.getString("enterprise_id"));
        assertEquals("no sugar", data.getString("remarks"));
        assertEquals("c1", data.getString("coupon_id"));
        assertEquals("85.20", data.getString("total_amount"));
        assertEquals("75.20", data.getString("favorable_amount"));
        assertEquals("7", data.getString("member_receiving_address_id"));
        assertEquals("Building 1", data.getString("contact_detail_address"));
        // No points were chosen, so use_points is left out.
        assertFalse(data.has("use_points"));
        JSONArray items = new JSONArray(data.getString("product_list"));
        assertEquals(2, items.length());
        assertEquals("45", items.getJSONObject(0).getString("product_id"));
        // Each item sends its unit price and count, not its line total.
        assertEquals("19.9", items.getJSONObject(0).getString("price"));
        assertEquals("3", items.getJSONObject(0).getString("buy_num"));
        assertEquals("25.5", items.getJSONObject(1).getString("price"));

        // A coupon that saves nothing leaves coupon_id out, though 3 x 19.9 is not exact in a double.
        act.setCouponData(coupon("{\"id\":\"c3\",\"coupon_name\":\"Big\",\"coupon_type\":\"1\",\"full_use_money\":\"100\",\"coupon_denomination\":\"30\"}"));
        // 85.20 is below the 100 minimum, so this coupon saves nothing.
        tap(act.findViewById(R.id.btn_submit));
        data = lastRequest(Constant.PRODUCT_CREATE_ORDER);
        assertEquals(act.getString(R.string.makerstar_resource_nonuse), ((TextView) act.findViewById(R.id.tv_coupon_name)).getText().toString());
        assertFalse(data.has("coupon_id"));
        // favorable_amount equals the whole 85.20 total.
        assertEquals("85.20", data.getString("favorable_amount"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void anOrderPaidWithAllTheMembersPointsSendsNoMorePointsThanTheMemberHas() throws Exception {
        try (AppServer server = AppServer.install()) {
            // Two points, three points to a yuan: they are worth 0.67 of the 10.00 total.
            server.answer("/productOrder/pointsDeductionRule", "{\"errorCode\":\"0000\",\"errorMsg\":\"\",\"data\":"
                    + "{\"is_limit\":0,\"deduction_amount_percentage\":\"100\",\"deduction_cash_ratio\":\"3\",\"points\":2}}");
            // The rule answer is registered before the activity opens, so the page's rule request
            // receives it.
            SubmitOrderAct act = open(
                    product("{\"id\":\"45\",\"name\":\"Coffee\",\"price\":\"10\",\"select_count\":1,\"specification\":{\"specification_price\":10.0}}"));
            server.request("/productOrder/pointsDeductionRule");
            // point_info fills in once the rule answer has been applied.
            AppServer.await(() -> text(act, R.id.point_info).length() > 0);
            // Tapping the points row chooses to pay with points.
            tap(act.findViewById(R.id.ll_point));
            ShadowLog.clear();
            tap(act.findViewById(R.id.btn_submit));
            JSONObject data = lastRequest(Constant.PRODUCT_CREATE_ORDER);
            // The 100 % limit would allow the whole 10.00, which at 3 points to a yuan is 30
            // points, but only the 2 held points are sent. They are worth 2 / 3 = 0.666..., sent
            // rounded to 0.67.
            assertEquals("2", data.getString("use_points"));
            assertEquals("0.67", data.getString("deduction_amount"));
        }
    }
}
