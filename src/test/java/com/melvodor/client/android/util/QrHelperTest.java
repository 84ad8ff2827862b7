/*
 * Checks how QrHelper routes a scanned code. It reads the static Comm.result, so scan sets that
 * field, calls handleBusiness, runs the main looper and returns the started activity's intent, or
 * null. Codes starting with ovu carry a two-digit business type followed by its data. Links open a
 * circle when they carry the scan id and type parameters, and otherwise a web page. A code that
 * cannot be routed starts nothing and shows a toast, which toast counts across one test.
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.zxing.Comm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * What a scanned code opens: QrHelper reads Comm.result as the scanner leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class QrHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty token leaves the user signed out, which is what sends type 05 to login.
        AppPreference.I().putString("token", "");
    }

    @After
    public void tearDown() {
        // Comm.result is static, so it is cleared to keep one test's code from reaching the next.
        Comm.result = null;
    }

    private Intent scan(String code) {
        Comm.result = code;
        QrHelper.handleBusiness(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts at zero in each test, since JUnit makes a new instance for every test method.
     */
    private int toasts;

    /** The text of the toast this scan showed (one more toast than before it). */
    private String toast() {
        assertEquals(++toasts, ShadowToast.shownToastCount());
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void ovuCodesCarryABusinessTypeAndItsData() {
        Intent resource = scan("ovu01R123");
        assertEquals(ResourceDetailV4Act.class.getName(), resource.getComponent().getClassName());
        assertEquals("R123", resource.getStringExtra("id"));

        Intent circle = scan("ovu06G9");
        assertEquals(GroupDetailAct.class.getName(), circle.getComponent().getClassName());
        assertEquals("G9", circle.getStringExtra("id"));

        // Type 07 splits its data at the comma: P1 becomes the id and S2 the product_id.
        Intent product = scan("ovu07P1,S2");
        assertEquals(ResourceDetailV4Act.class.getName(), product.getComponent().getClassName());
        assertEquals("P1", product.getStringExtra("id"));
        assertEquals("S2", product.getStringExtra("product_id"));

        // Another business needs a signed-in user.
        assertEquals(LoginAct.class.getName(), scan("ovu05https://h5.example/pay?x=1").getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirCircleOrThePage() {
        // Scan type 1 in the query picks the circle screen, and the scan id becomes its id.
        Intent circle = scan("https://h5.example/share?ovu_makerstar_scan_id=G7&ovu_makerstar_scan_type=1");
        assertEquals(GroupDetailAct.class.getName(), circle.getComponent().getClassName());
        assertEquals("G7", circle.getStringExtra("id"));

        // A link without the scan parameters opens unchanged in the web view.
        Intent web = scan("https://h5.example/page");
        assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/page", web.getStringExtra("url"));
    }

    @Test
    public void codesThatAreNotOursOpenNothingAndSaySo() {
        // Without a comma, type 07 lacks its second part and is refused.
        assertNull(scan("ovu07P1"));
        assertEquals("请确认二维码是否正确", toast());

        // A type that is not two digits gets the message from the string resource, not the fixed
        // text.
        assertNull(scan("ovuAB123"));
        assertEquals(activity.getString(R.string.makerstar_main_code_sure), toast());

        // A known type with no data after it is refused as well.
        assertNull(scan("ovu01"));
        assertEquals("请确认二维码是否正确", toast());

        assertNull(scan("plain text"));
        assertEquals("请确认二维码是否正确", toast());
    }
}
