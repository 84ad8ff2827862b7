/*
 * Checks the JSON envelope that RequestParamsUtil builds for requests, and the code it derives
 * from the SIM's IMSI. Robolectric supplies the App singleton, the preference store and a shadow
 * telephony service. The tests share global state: the static App.lat and App.lng, the stored
 * token and the App's user. tearDown resets the coordinates and the token after every test, so the
 * first test always starts with zero coordinates.
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsUtilTest {

    /**
     * Without this reset, the 31.25 and 121.5 set by the envelope test would stay in the static
     * fields for any test that runs later in the same process.
     */
    @After
    public void tearDown() {
        App.lat = 0;
        App.lng = 0;
        AppPreference.I().putString("token", "");
    }

    @Test
    public void theEnvelopeCarriesTokenAndDataAndMemberAndLocationOnlyWhenAsked() throws Exception {
        AppPreference.I().putString("token", "tok-3");
        App.getInstance().user.setId("42");
        Map<String, String> data = new HashMap<>();
        data.put("team_id", "7");

        // The one-argument call adds memberId and the data object. Because lat and lng are still
        // zero here, the envelope has no lat key. The "02" is a fixed value the test expects, not
        // taken from the inputs.
        JSONObject noLocation = new JSONObject(RequestParamsUtil.getHttpParams(data));
        assertEquals("tok-3", noLocation.getString("token"));
        assertEquals("02", noLocation.getString("deviceOsType"));
        assertEquals("42", noLocation.getString("memberId"));
        assertEquals("7", noLocation.getJSONObject("data").getString("team_id"));
        assertFalse(noLocation.has("lat"));

        App.lat = 31.25;
        App.lng = 121.5;
        // The same call now includes location, only because both static coordinates became
        // non-zero between the two calls.
        JSONObject located = new JSONObject(RequestParamsUtil.getHttpParams(data));
        assertEquals("31.25", located.getString("lat"));
        assertEquals("121.5", located.getString("lng"));

        // The false flag drops memberId and location even though lat and lng are still 31.25 and
        // 121.5 at this point. The null map gives no data key at all.
        JSONObject bare = new JSONObject(RequestParamsUtil.getHttpParams(null, false));
        assertFalse(bare.has("memberId"));
        assertFalse(bare.has("lat"));
        assertFalse(bare.has("data"));
    }

    @Test
    public void v3NestsMapValuesAsObjectsAndTakesTheTokenOfTheApp() throws Exception {
        // Only the App field is set, not the "token" preference, so this assertion shows that the
        // V3 envelope reads its token from the App.
        App.getInstance().token = "app-token";
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("deviceQrMac", "AA01");
        Map<String, Object> data = new HashMap<>();
        data.put("device", device);
        data.put("count", 2);

        JSONObject json = new JSONObject(RequestParamsUtil.getHttpParamsV3(data));
        assertEquals("app-token", json.getString("token"));
        // A Map value inside data comes out as a nested JSON object, not as a string, and the
        // Integer 2 is still readable with getInt.
        assertEquals("AA01", json.getJSONObject("data").getJSONObject("device").getString("deviceQrMac"));
        assertEquals(2, json.getJSONObject("data").getInt("count"));
    }

    @Test
    public void theSimProviderFollowsTheImsiPrefix() {
        Context context = App.getInstance();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Each row pairs an IMSI with its expected code. 46000 and 46002 both give "01", 46001
        // gives "02" and 46003 gives "03". An unknown prefix and a null subscriber id also give
        // "01".
        String[][] cases = {
                {"460001234567890", "01"}, {"460021234567890", "01"}, {"460011234567890", "02"},
                {"460031234567890", "03"}, {"310260000000000", "01"}, {null, "01"}};
        for (String[] c : cases) {
            tm.setSubscriberId(c[0]);
            // String.valueOf turns the null IMSI into "null", so a failing row is named in the
            // message.
            assertEquals(String.valueOf(c[0]), c[1], RequestParamsUtil.getSimProvidersType(context));
        }
    }
}
