/*
 * Drives ChoiceNumberAct under Robolectric with a product's pay type, point and price as extras,
 * taps its count buttons, and checks the shown totals and the extras of the payment screen it
 * starts. open builds and sets up the activity, and text reads a view's text. signOut clears the
 * stored preferences and the app's user after each test, so a sign-in made in one test does not
 * carry into the next. The cash test also opens the started CommonPayAct against an AppServer,
 * which try-with-resources closes.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Choosing how many of a product to buy: the total follows the count in the product's pay type. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChoiceNumberActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    private static ChoiceNumberAct open(String payType, String point, String price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceNumberAct.class);
        intent.putExtra("id", "12");
        intent.putExtra("name", "Cafe");
        intent.putExtra("product_name", "Coffee");
        intent.putExtra("pay_type", payType);
        intent.putExtra("point", point);
        intent.putExtra("price", price);
        // setup() runs the activity through create, start and resume, so its views are populated
        // before the test reads them.
        return Robolectric.buildActivity(ChoiceNumberAct.class, intent).setup().get();
    }

    private static String text(ChoiceNumberAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void cashTotalFollowsTheCountWhichNeverFallsBelowOneAndGoesToPayment() throws Exception {
        // Pay type 3 is cash only: the 18.5 price is shown with two decimals, and the total starts
        // at one unit.
        ChoiceNumberAct act = open("3", "0", "18.5");
        assertEquals("18.50元", text(act, R.id.tv_product_price));
        assertEquals("18.50元", text(act, R.id.tv_totel_price));
        act.findViewById(R.id.btn_add).performClick();
        act.findViewById(R.id.btn_add).performClick();
        assertEquals("3", text(act, R.id.tv_count));
        // Two adds take the count from 1 to 3, and 3 × 18.50 = 55.50.
        assertEquals("55.50元", text(act, R.id.tv_totel_price));

        act.findViewById(R.id.btn_pay).performClick();
        // getNextStartedActivity returns the intent that the pay click started. The total reaches
        // the pay screen without its unit suffix.
        Intent pay = shadowOf(act).getNextStartedActivity();
        assertEquals(CommonPayAct.class.getName(), pay.getComponent().getClassName());
        assertEquals("12", pay.getStringExtra("id"));
        assertEquals("Coffee", pay.getStringExtra("product_name"));
        assertEquals("3", pay.getStringExtra("pay_type"));
        assertEquals("55.50", pay.getStringExtra("mPayMoney"));
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // the page sets itself up for a signed-in member with points
            // The intent that ChoiceNumberAct started is reused unchanged, so the pay screen is
            // checked as it opens from this flow.
            TextView recharge = Robolectric.buildActivity(CommonPayAct.class, pay).setup().get().findViewById(R.id.btn_pay);
            server.request("/wallet/memberWallet");
            server.settle(200);
            assertEquals("充值", recharge.getText().toString());
            assertNotEquals(Color.WHITE, recharge.getCurrentTextColor()); // the wallet row is white
        }

        // From a count of 3, five taps on btn_plus would reach -2, but the count stops at 1 and
        // the total goes back to a single price.
        for (int i = 0; i < 5; i++) {
            act.findViewById(R.id.btn_plus).performClick();
        }
        assertEquals("1", text(act, R.id.tv_count));
        assertEquals("18.50元", text(act, R.id.tv_totel_price));
    }

    @Test
    public void pointsAndPointsPlusCashMultiplyBothByTheCount() {
        // Pay type 1 uses points only: 200 points for one unit, and one add doubles the total to
        // 400.
        ChoiceNumberAct act = open("1", "200", "0");
        assertEquals("200积分", text(act, R.id.tv_totel_price));
        act.findViewById(R.id.btn_add).performClick();
        assertEquals("400积分", text(act, R.id.tv_totel_price));
        act.findViewById(R.id.btn_pay).performClick();
        assertEquals("400", shadowOf(act).getNextStartedActivity().getStringExtra("mPayPoint"));

        // Pay type 5 charges both: after one add the cash is 2 × 9.9 = 19.80 and the points are 2
        // × 50 = 100, each sent as its own extra.
        act = open("5", "50", "9.9");
        act.findViewById(R.id.btn_add).performClick();
        assertEquals("19.80元", text(act, R.id.tv_totel_price));
        act.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(act).getNextStartedActivity();
        assertEquals("100", pay.getStringExtra("mPayPoint"));
        assertEquals("19.80", pay.getStringExtra("mPayMoney"));
    }
}
