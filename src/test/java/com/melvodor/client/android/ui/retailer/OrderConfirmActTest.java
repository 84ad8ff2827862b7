/*
 * Drives OrderConfirmAct through Robolectric with a fixed two-product cart and checks the rows and
 * totals it renders, what each coupon type does to the payable amount, and how the delivery extra
 * decides whether an address is shown. Every test builds the screen through open, which fixes the
 * cart, so all the worked sums start from a total of 69.70. signOut runs after each test and
 * resets the shared preference and App user, so one test's sign-in cannot reach the next. The last
 * test also reads the order the screen posts and the activity it starts next.
 */
package com.melvodor.client.android.ui.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.Coupon;
import com.melvodor.client.android.entity.ProductDetailEntity;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.v2.ResourcePayAct;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Confirming an order: one row per cart product priced count × unit price, the totals of count
 * and amount, what a coupon takes off, and the delivery mode deciding whether an address is
 * needed; an order with no coupon chosen goes on to payment.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderConfirmActTest {

    /**
     * Both the stored preferences and the in-memory App user are reset, because the payment test
     * signs in through AppServer and both are shared across tests in the same process.
     */
    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    /**
     * Builds a cart line whose specification holds its name and unit price. The screen multiplies
     * that unit price by select_count for the row amount.
     */
    private static ProductsAndService product(String name, String spec, double price, int count) {
        ProductDetailEntity.Specification specification = new ProductDetailEntity.Specification();
        specification.setSpecification_name(spec);
        specification.setSpecification_price(price);
        ProductsAndService p = new ProductsAndService();
        p.setName(name);
        p.setSpecification(specification);
        p.setSelect_count(count);
        return p;
    }

    /**
     * The cart is always 3 × 19.9 plus 1 × 10, which totals 69.70 over 4 items. delivery goes into
     * new_is_delivery ("1" in the mailing test, "0" elsewhere). fightId is optional.
     */
    private static OrderConfirmAct open(String delivery, String fightId) {
        ArrayList<ProductsAndService> cart = new ArrayList<>();
        cart.add(product("拿铁", "大杯", 19.9, 3));
        cart.add(product("司康", "原味", 10, 1));
        Intent intent = new Intent().putExtra("enterprise_id", "9").putExtra("enterprise_name", "示例咖啡")
                .putExtra("new_is_delivery", delivery).putExtra("product_list", cart);
        // The extra is left out entirely when fightId is null, so tests that pass null reach the
        // path where product_fight_id is absent, not empty.
        if (fightId != null) {
            intent.putExtra("product_fight_id", fightId);
        }
        // setup() takes the activity through create, start and resume, so the rows and totals are
        // already laid out when this returns.
        return Robolectric.buildActivity(OrderConfirmAct.class, intent).setup().get();
    }

    private static String text(OrderConfirmAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The summary count: the rows carry views of the same id, and come first in the page. */
    private static TextView summaryCount(OrderConfirmAct act) {
        ViewGroup rows = act.findViewById(R.id.product_layout);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "件", ignoring case. Each row's
        // count and the summary count all qualify here.
        act.getWindow().getDecorView().findViewsWithText(found, "件", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // A plain findViewById on product_count would return the first row's view. Only a
            // match with no ancestor inside product_layout is taken as the summary.
            if (v.getId() == R.id.product_count && !isIn(v, rows)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no summary count");
    }

    private static boolean isIn(View v, ViewGroup parent) {
        // Walks up the parent chain until the parent is no longer a View, such as the window root
        // or null. v itself is never compared, so a row container passed as parent does not count
        // as being inside itself.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id is "c" plus the type, so the type-1 and type-2 coupons used below get different ids.
     * The amount fields each test does not need are passed as null.
     */
    private static Coupon coupon(String type, String full, String denomination, String discount) {
        Coupon c = new Coupon();
        c.setId("c" + type);
        c.setCoupon_name("券");
        c.setCoupon_type(type);
        c.setFull_use_money(full);
        c.setCoupon_denomination(denomination);
        c.setDiscount(discount);
        return c;
    }

    @Test
    public void eachProductIsARowAndTheTotalsAddThemUp() {
        // A product_fight_id of "5" puts the screen on its group-buy path, so the coupon row is
        // hidden and the full total is payable.
        OrderConfirmAct act = open("0", "5");
        ViewGroup rows = act.findViewById(R.id.product_layout);
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("拿铁", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
        assertEquals("大杯", ((TextView) first.findViewById(R.id.product_spec)).getText().toString());
        assertEquals("3件", ((TextView) first.findViewById(R.id.product_count)).getText().toString());
        // 19.9 × 3 = 59.7, shown with two decimals.
        assertEquals("59.70", ((TextView) first.findViewById(R.id.product_amount)).getText().toString());
        // The count total is 3 + 1 = 4, and the price total is 59.70 + 10.00 = 69.70.
        assertEquals("4件", summaryCount(act).getText().toString());
        assertEquals("69.70", text(act, R.id.product_total_price));
        // A group buy takes no coupon: the whole total is payable.
        assertEquals(View.GONE, act.findViewById(R.id.coupon_layout).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_group_buy).getVisibility());
        assertEquals("69.70", text(act, R.id.need_pay_amount));
    }

    @Test
    public void aCouponTakesOffItsAmountOrDiscountOnlyFromItsMinimumUp() {
        OrderConfirmAct act = open("0", null);
        assertEquals(View.VISIBLE, act.findViewById(R.id.coupon_layout).getVisibility());

        // This is a type-1 coupon worth 10 from a minimum of 50. Because 69.70 ≥ 50, the benefit
        // is -10.00 and the payable amount is 69.70 - 10 = 59.70.
        act.setCouponData(coupon("1", "50", "10", null));
        assertEquals("-10.00", text(act, R.id.amount_benefit));
        assertEquals("59.70", text(act, R.id.need_pay_amount));
        assertEquals(String.format(act.getString(R.string.makerstar_resource_full_cut), "50", "10"),
                text(act, R.id.product_coupon));

        // This is a type-2 coupon with discount 8 from a minimum of 60. Because 69.70 ≥ 60, the
        // payable amount is 69.70 × 0.8 = 55.76 and the benefit is 69.70 - 55.76 = 13.94.
        act.setCouponData(coupon("2", "60", null, "8"));
        assertEquals("-13.94", text(act, R.id.amount_benefit));
        assertEquals("55.76", text(act, R.id.need_pay_amount));

        // Because 69.70 is below this coupon's minimum of 100, the benefit row is hidden, the full
        // total stays payable, and the coupon label switches to the no-coupon text.
        act.setCouponData(coupon("1", "100", "30", null));
        assertEquals(View.GONE, act.findViewById(R.id.amount_benefit).getVisibility());
        assertEquals("69.70", text(act, R.id.need_pay_amount));
        assertEquals(act.getString(R.string.makerstar_resource_nonuse), text(act, R.id.product_coupon));
    }

    @Test
    public void mailedOrdersNeedAnAddressAndSelfPickupOnesShowNone() throws InterruptedException {
        OrderConfirmAct mailed = open("1", null);
        assertEquals(View.VISIBLE, mailed.findViewById(R.id.address_layout).getVisibility());
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        mailed.findViewById(R.id.btn_submit).performClick();
        // Idling the main looper runs work the click posted, so the toast exists before
        // getLatestToast reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses its own layout, so its text is read from tv_toast_text inside getView()
        // and not from the toast's message.
        assertEquals("您还未填写收货地址", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_text)).getText().toString());

        OrderConfirmAct pickup = open("0", null);
        assertEquals(View.GONE, pickup.findViewById(R.id.address_layout).getVisibility());
    }

    @Test
    public void anOrderWithNoCouponChosenGoesOnToPayment() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            OrderConfirmAct act = open("0", null);
            server.request("/coupon/chooseList");
            server.settle(200);
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            act.findViewById(R.id.coupon_layout).performClick();
            ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
            // The no-coupon choice is the list's final entry, so its index is the adapter count
            // minus one. With three rows, for example, the index is 2.
            int none = coupons.getAdapter().getCount() - 1;
            shadowOf(coupons).performItemClick(none); // the dialog's own last row, 不使用优惠券
            assertEquals("69.70", text(act, R.id.need_pay_amount));
            Thread.sleep(510);
            act.findViewById(R.id.btn_submit).performClick();
            // The posted request carries a JSON string under "params" whose "data" object is the
            // order. With no coupon picked, it carries no coupon_id, and favorable_amount equals
            // the full 69.70.
            JSONObject order = new JSONObject(server.request("/productOrder/create").params.get("params")).getJSONObject("data");
            assertFalse(order.has("coupon_id"));
            assertEquals("69.70", order.getString("favorable_amount"));
            // peekNextStartedActivity leaves the started intent queued, so the next line can still
            // take it with getNextStartedActivity.
            AppServer.await(() -> shadowOf(act).peekNextStartedActivity() != null);
            assertEquals(ResourcePayAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
