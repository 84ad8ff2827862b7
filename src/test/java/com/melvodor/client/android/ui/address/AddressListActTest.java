/*
 * Drives AddressListAct against AppServer, which answers the list request with two addresses, then
 * checks how the adapter renders each row and what a tap hands back. The adapter holds three items
 * because position 0 is a title row, so the addresses sit at positions 1 and 2. A row's address
 * text joins province, city, district, street and detail with no separator. The second address's
 * empty city adds nothing to its text. The chosen AddressDetail comes back as a serializable extra
 * under the key mAddress.
 */
package com.melvodor.client.android.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.AddressDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Picking a delivery address: each row shows the region and the detail as one line and marks
 * the default one; the row tapped is handed back to the order.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddressListActTest {

    /**
     * Reads the text of a row's TextView found by id. The cast throws if that id names some other
     * kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRowTappedIsHandedBack() throws Exception {
        try (AppServer server = AppServer.install()) {
            // The answer is registered before the screen is built, so it is already in place when
            // the screen asks for its list.
            server.answer("/address/receiving/list", "{\"errorCode\":\"0000\",\"data\":["
                    + "{\"id\":\"31\",\"contact_name\":\"Li\",\"contact_number\":\"13800138000\",\"address_province\":\"广东省\","
                    + "\"address_city\":\"深圳市\",\"address_district\":\"南山区\",\"address_detail\":\"科技园1号\",\"is_default_address\":\"1\"},"
                    + "{\"id\":\"32\",\"contact_name\":\"Wang\",\"contact_number\":\"13900139000\",\"address_province\":\"北京市\","
                    + "\"address_city\":\"\",\"address_district\":\"海淀区\",\"address_street\":\"中关村街道\",\"address_detail\":\"3号楼\","
                    + "\"is_default_address\":\"0\"}]}");
            AddressListAct act = Robolectric.buildActivity(AddressListAct.class).setup().get();
            ListView list = act.findViewById(R.id.address_list);
            AppServer.await(() -> list.getAdapter().getCount() == 3);

            // A null convertView makes the adapter build a fresh row, so no recycled view can
            // carry state over from another row.
            View first = list.getAdapter().getView(1, null, list);
            assertEquals("广东省深圳市南山区科技园1号", text(first, R.id.item_address_detail));
            assertEquals(View.VISIBLE, first.findViewById(R.id.default_layout).getVisibility());
            View second = list.getAdapter().getView(2, null, list);
            assertEquals("北京市海淀区中关村街道3号楼", text(second, R.id.item_address_detail));
            assertEquals(View.GONE, second.findViewById(R.id.default_layout).getVisibility());

            // The title row above the addresses picks nothing.
            list.performItemClick(null, 0, 0);
            assertFalse(act.isFinishing());

            // Passing the row view and position 2 picks the second address, the one with id 32.
            list.performItemClick(second, 2, 2);
            assertTrue(act.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
            // The activity result carries the whole AddressDetail under mAddress, not just its id.
            AddressDetail picked = (AddressDetail) shadowOf(act).getResultIntent().getSerializableExtra("mAddress");
            assertEquals("32", picked.getId());
            assertEquals("Wang", picked.getContact_name());
        }
    }
}
