/*
 * Opens GroupBuyProductDetailAct for product 45 with a stored token. The product detail answer is
 * built from the stub file with its specification removed. The test checks that add-to-cart then
 * shows no dialog. signOut clears AppPreference after each test so the token does not reach later
 * tests.
 */
package com.melvodor.client.android.ui.v4;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** A group-buy product's page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupBuyProductDetailActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
    }

    @Test
    public void addToCartOnAGroupBuyWithoutASpecificationKeepsThePage() throws Exception {
        AppPreference.I().putString("token", "tok-7");
        // The stub path is relative to the working directory, so the test must run from the module
        // root.
        JSONObject detail = new JSONObject(new String(Files.readAllBytes(Paths.get(
                "stubs/server/answers/makerstar_appserver/product/fightDetail.json")), StandardCharsets.UTF_8));
        // Removing specification_one leaves a group buy with no specification to choose.
        detail.getJSONObject("data").remove("specification_one");
        try (AppServer server = AppServer.install()) {
            server.answer("/product/fightDetail", detail.toString());
            Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupBuyProductDetailAct.class).putExtra("product_id", "45");
            GroupBuyProductDetailAct act = Robolectric.buildActivity(GroupBuyProductDetailAct.class, open).setup().get();
            server.request("/product/fightDetail");
            TextView name = act.findViewById(R.id.product_name);
            // Waiting for the product name ensures the detail answer has been applied before the
            // click.
            AppServer.await(() -> name.getText().toString().equals("美式咖啡"));
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            act.findViewById(R.id.btn_add_cart).performClick();
            // No dialog at all was shown during this test.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
