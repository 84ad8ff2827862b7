/*
 * Opens ProductSearchResultAct for a keyword against AppServer, waits for two product rows, then
 * applies the filter and taps a row before the filtered page has answered. A tap during that load
 * must start nothing. Once the two search requests have been taken and settled, the same tap opens
 * ResourceDetailV4Act.
 */
package com.melvodor.client.android.ui.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Product search results and their filter drawer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProductSearchResultActTest {

    @Test
    public void aProductTappedWhileTheFilteredSearchLoadsOpensNothing() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchResultAct.class)
                    .putExtra("keyWord", "咖啡").putExtra("search_type", 0);
            ProductSearchResultAct act = Robolectric.buildActivity(ProductSearchResultAct.class, intent).setup().get();
            RecyclerView products = act.findViewById(R.id.product_list);
            // Two laid-out rows must exist before the first one can be tapped.
            AppServer.await(() -> products.getChildCount() == 2);
            server.settle(200);

            // The ok button applies the filter and starts a new search, leaving the list loading.
            act.findViewById(R.id.ok).performClick();
            // The old rows are still on screen until the filtered page comes.
            products.getChildAt(0).performClick();
            assertNull(shadowOf(act).getNextStartedActivity());
            // The test takes two product search requests after the filter before the rows respond
            // to taps again.
            server.request("/product/search/products");
            server.request("/product/search/products");
            server.settle(200);
            // After the filtered page has arrived, a tap on the first row opens its resource.
            products.getChildAt(0).performClick();
            assertEquals(ResourceDetailV4Act.class.getName(),
                    shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
