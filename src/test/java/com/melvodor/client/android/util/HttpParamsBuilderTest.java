/*
 * Checks the two request formats HttpParamsBuilder produces. The query string from begin, add and
 * end is sorted by key, with empty and null values left out. getParams returns JSON that wraps the
 * caller's data under data, beside device and session fields. App.lat, App.lng and the stored
 * token are shared static state, reset after each test.
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpParamsBuilderTest {

    @After
    public void tearDown() {
        App.lat = 0;
        App.lng = 0;
        AppPreference.I().putString("token", "");
    }

    @Test
    public void paramsGoOutInKeyOrderWithoutEmptiesAndWithTheLocationOnlyOnceItIsKnown() {
        // The device id may be absent under the test runtime; imeiPart is then empty, and
        // otherwise it is spliced in where imei sorts.
        String imei = RequestParamsUtil.getImei();
        String imeiPart = imei == null ? "" : "imei=" + imei + "&";

        // The second name, added with an empty value, does not replace a; memo with null is
        // dropped. timestamp is removed so the whole string can be compared.
        String params = HttpParamsBuilder.begin()
                .add("page", 2).add("name", "a").add("name", "").add("memo", null).add("city", "sh")
                .remove("timestamp").end().toString();
        // The keys come out in order: city, imei, name, page.
        assertEquals("city=sh&" + imeiPart + "name=a&page=2", params);

        App.lat = 31.25;
        App.lng = 121.5;
        // With both coordinates at 0 in the first string, lat and lng were left out; once they are
        // set, they appear in key order.
        assertEquals(imeiPart + "lat=31.25&lng=121.5",
                HttpParamsBuilder.begin().remove("timestamp").end().toString());

        // The seeded timestamp is the local time to the second; addToken sends even an empty token.
        String withToken = HttpParamsBuilder.begin().addToken().end().toString();
        // The 14 digits are the local time down to the second, as in yyyyMMddHHmmss.
        assertTrue(withToken, withToken.matches(".*timestamp=\\d{14}(&.*|$)"));
        assertTrue(withToken, withToken.contains("token=&") || withToken.endsWith("token="));
    }

    @Test
    public void getParamsWrapsTheDataInTheDeviceAndSessionHeader() throws Exception {
        Context context = App.getInstance();
        // The device id set on the TelephonyManager shadow is the value expected as deviceImei.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        App.getInstance().user.setId("42");
        HttpParamsBuilder builder = new HttpParamsBuilder(context);

        JSONObject withData = new JSONObject(builder.getParams("{\"room\":\"A1\",\"n\":2}"));
        assertEquals("A1", withData.getJSONObject("data").getString("room"));
        assertEquals(2, withData.getJSONObject("data").getInt("n"));
        // deviceOsType is the string 02, not a number.
        assertEquals("02", withData.getString("deviceOsType"));
        assertEquals("860000000000001", withData.getString("deviceImei"));
        assertEquals("42", withData.getString("memberId"));
        assertEquals(context.getString(R.string.sn), withData.getString("sn"));
        // With the stored token empty, the token key is absent here, unlike the query form, where
        // addToken still sends token=.
        assertFalse(withData.has("token"));

        AppPreference.I().putString("token", "tok-9");
        // A null argument leaves out the data key altogether; the header fields remain.
        JSONObject header = new JSONObject(builder.getParams(null));
        assertFalse(header.has("data"));
        assertEquals("tok-9", header.getString("token"));
        assertTrue(header.getString("timestamp").matches("\\d{14}"));
    }
}
