/*
 * Puts a member in place by setting the app user and a stored token directly, then opens
 * ResourceDetailV2Act for merchant 12 against AppServer and waits for the special service's name.
 * It checks that the service line is shown and that the discount and reserve buttons do not use
 * white text. It also checks that tapping discount starts DiscountPayAct with the merchant's id
 * and name.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.app.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** A merchant with a special service: its 优惠买单 and 预约 row is readable, and 优惠买单 goes to the discount payment. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResourceDetailV2ActTest {

    @Test
    public void specialServiceRowIsReadableAndDiscountOpensItsPayment() throws Exception {
        // The user is parsed from a small JSON object with Gson. Together with the token, it is
        // set by hand rather than through AppServer.signIn.
        App.getInstance().user = new Gson().fromJson("{\"id\":\"7\",\"name\":\"张三\",\"mobile\":\"13800000000\"}", User.class);
        AppPreference.I().putString("token", "tok-7");
        try (AppServer server = AppServer.install()) { // its detail_V106 answer has a special_service
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ResourceDetailV2Act.class).putExtra("id", "12");
            ResourceDetailV2Act act = Robolectric.buildActivity(ResourceDetailV2Act.class, open).setup().get();
            TextView service = act.findViewById(R.id.service_name);
            // The service name equals the answer's value only after the detail answer is bound, so
            // the checks below see the loaded page.
            AppServer.await(() -> service.getText().toString().equals("包房优惠"));
            server.settle(200);

            // isShown is true only when the view and all of its ancestors are visible.
            assertTrue(act.findViewById(R.id.ydbg_line).isShown());
            TextView discount = act.findViewById(R.id.btn_discount);
            TextView reserve = act.findViewById(R.id.btn_yuyue);
            assertNotEquals(Color.WHITE, discount.getCurrentTextColor()); // the row is white
            assertNotEquals(Color.WHITE, reserve.getCurrentTextColor());

            Thread.sleep(600); // AppUtil.isFastClick drops taps less than half a second apart
            discount.performClick();
            Intent pay = shadowOf(act).getNextStartedActivity();
            assertEquals(DiscountPayAct.class.getName(), pay.getComponent().getClassName());
            // The merchant name comes from the detail answer; the opening intent carried only the
            // id.
            assertEquals("12", pay.getStringExtra("enterprise_id"));
            assertEquals("创客咖啡", pay.getStringExtra("enterprise_name"));
        }
    }
}
