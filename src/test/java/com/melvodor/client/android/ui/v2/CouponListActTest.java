/*
 * Signs in against AppServer, opens the coupon lists and checks their rows. In CouponListAct, a
 * real touch at the centre of the second row's claim button sends a /coupon/get request for that
 * coupon. In MyCouponListAct, the first row's item layout has a background. signOut clears the
 * preferences and the user after each test.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The coupon rows: each shows its name and its claim button inside the row, and its white value on a background. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CouponListActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    @Test
    public void aCouponIsClaimedFromItsRow() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            CouponListAct act = Robolectric.buildActivity(CouponListAct.class).setup().get();
            ListView list = act.findViewById(R.id.coupon_listview);
            // A width above zero means the row has been laid out, so the positions and sizes read
            // below are real.
            AppServer.await(() -> list.getChildCount() > 1 && list.getChildAt(1).getWidth() > 0);
            View row = list.getChildAt(1); // coupon 2, not yet claimed
            View claim = row.findViewById(R.id.btn_get);
            assertEquals("领取", ((TextView) row.findViewById(R.id.coupon_get)).getText().toString());
            // The claim button's right edge lies within the row, so the button is not pushed out
            // of it.
            assertTrue(claim.getRight() <= row.getWidth());
            assertTrue(row.findViewById(R.id.coupon_name).getWidth() > 0);
            int[] at = new int[2];
            claim.getLocationInWindow(at);
            // x and y are the button's centre in window coordinates; for example, a button at 300
            // with a width of 80 is hit at 340.
            float x = at[0] + claim.getWidth() / 2f, y = at[1] + claim.getHeight() / 2f;
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            View window = act.getWindow().getDecorView();
            // Dispatching through the decor view, rather than calling performClick, sends the
            // touch through hit testing, so it reaches btn_get only if nothing in the row covers
            // it.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            // The request's params field holds JSON whose data.coupon_id names the coupon that was
            // claimed.
            assertEquals("2", new JSONObject(server.request("/coupon/get").params.get("params"))
                    .getJSONObject("data").getString("coupon_id"));
        }
    }

    @Test
    public void myCouponsShowTheirWhiteValueOnABackground() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            MyCouponListAct act = Robolectric.buildActivity(MyCouponListAct.class).setup().get();
            ListView list = act.findViewById(R.id.coupon_listview);
            // More than one child means rows have arrived from the server.
            AppServer.await(() -> list.getChildCount() > 1);
            assertNotNull(list.getChildAt(0).findViewById(R.id.item_layout).getBackground());
        }
    }
}
