/*
 * Opens ProductDetailActV3 for one product as a signed-in user and checks the quantity field of
 * its add-to-cart dialog. A typed zero is turned into 1 straight away. A field left empty still
 * adds one unit, so the page's amount shows the price of a single unit.
 */
package com.melvodor.client.android.ui.retailer;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** A product's page: a specification and a quantity picked in its dialog go into the cart. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProductDetailActV3Test {

    @After
    public void signOut() {
        AppPreference.I().clear();
    }

    @Test
    public void aZeroOrClearedQuantityGoesIntoTheCartAsOne() throws Exception {
        // A non-empty token is what the screens here treat as signed in. signOut clears it after
        // the test.
        AppPreference.I().putString("token", "tok-7");
        try (AppServer server = AppServer.install()) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActV3.class).putExtra("product_id", "44");
            ProductDetailActV3 act = Robolectric.buildActivity(ProductDetailActV3.class, open).setup().get();
            server.request("/product/showDetail");
            server.settle(200);
            Thread.sleep(600); // AppUtil.isFastClick drops taps less than half a second apart
            act.findViewById(R.id.btn_add_cart).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((ViewGroup) dialog.findViewById(R.id.product_spec_layout)).getChildAt(0).performClick();
            EditText count = dialog.findViewById(R.id.edit_count);
            count.setText("0");
            // The field reads "1" right after "0" is set, so the check happens as the text
            // changes, not at submit.
            assertEquals("1", count.getText().toString());
            // An empty field is left in place when add-to-cart is tapped. The next check shows it
            // was counted as one unit, so tv_amount reads 19.90 plus the unit string.
            count.setText("");
            dialog.findViewById(R.id.btn_add_cart).performClick();
            assertEquals("19.90" + act.getString(R.string.unit), ((TextView) act.findViewById(R.id.tv_amount)).getText().toString());
        }
    }
}
