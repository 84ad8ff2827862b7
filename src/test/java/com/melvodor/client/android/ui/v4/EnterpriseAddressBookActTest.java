/*
 * Opens EnterpriseAddressBookAct against AppServer. The directory answer is replaced by one that
 * has company info but no member list. The test checks that the empty layout is visible once that
 * request has been seen and settled.
 */
package com.melvodor.client.android.ui.v4;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The company address book. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EnterpriseAddressBookActTest {

    @Test
    public void aCompanyWithoutADirectoryShowsTheEmptyPage() throws Exception {
        try (AppServer server = AppServer.install()) {
            // The answer is set before the activity is built, so the activity's first directory
            // request receives it.
            server.answer("/enterprise/contactDirectory", "{\"errorCode\":\"0000\",\"errorMsg\":\"\",\"data\":"
                    + "{\"member_settled_type\":\"1\",\"enterprise_info\":{\"name\":\"云印科技\"}}}");
            EnterpriseAddressBookAct act = Robolectric.buildActivity(EnterpriseAddressBookAct.class).setup().get();
            server.request("/enterprise/contactDirectory");
            server.settle(200);
            assertEquals(View.VISIBLE, act.findViewById(R.id.empty_layout).getVisibility());
        }
    }
}
