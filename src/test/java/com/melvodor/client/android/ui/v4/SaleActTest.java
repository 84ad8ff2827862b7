/*
 * Checks that tapping position 0 of the hot-sales list opens no screen when the server returns an
 * empty product list; position 0 is the banner header, so it must not act as a product.
 */
package com.melvodor.client.android.ui.v4;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Today's hot sales: the list's header is a banner, not a product. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SaleActTest {

    @Test
    public void tappingTheBannerOfAnEmptyListOpensNothing() throws Exception {
        try (AppServer server = AppServer.install()) {
            // The errorCode of 0000 with an empty data array leaves the header as the list's only
            // row. This answer is registered before setup, because setting up the activity starts
            // the load.
            server.answer("/product/todayHotSell", "{\"errorCode\":\"0000\",\"data\":[]}");
            SaleAct sale = Robolectric.buildActivity(SaleAct.class).setup().get();
            server.request("/product/todayHotSell");
            server.settle(200);
            ListView list = sale.findViewById(R.id.sale_list_view);
            // With no product rows, the child at index 0 and position 0 can only be the banner.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertNull(shadowOf(sale).getNextStartedActivity());
        }
    }
}
