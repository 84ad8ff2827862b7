/*
 * Exercises EditAddressAct opened on an existing address, built from the ADDRESS JSON through
 * Gson, with a count extra saying how many addresses the user has. A fresh AppServer is installed
 * before each test and closed after it, so each test sees only its own requests. The tap helper
 * waits past the half-second guard and drains the main looper. The toast helper reads the latest
 * toast's own text view, so validation messages can be compared directly. The checks run in the
 * order name, phone, detail, and no request is sent while any of them fails.
 */
package com.melvodor.client.android.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.AddressDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing a delivery address: the form opens filled in, is checked field by field before it is
 * saved, and the only address someone has stays the default one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditAddressActTest {

    /**
     * This is a default address with province, city and district ids but no street. The count
     * passed to open decides whether its default switch may be turned off.
     */
    private static final String ADDRESS = "{\"id\":\"31\",\"contact_name\":\"Li\",\"contact_number\":\"13800138000\","
            + "\"address_province\":\"广东省\",\"address_province_id\":\"19\",\"address_city\":\"深圳市\",\"address_city_id\":\"1607\","
            + "\"address_district\":\"南山区\",\"address_district_id\":\"3155\",\"address_detail\":\"科技园一号楼\",\"is_default_address\":\"1\"}";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A tap as a user makes it, a while after the last one (taps closer than 0.5 s are dropped). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper first, so a toast posted by the last action has been shown. The text is
     * read from tv_toast_text inside the toast's view because the toast uses its own layout.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /**
     * count goes in as an int extra. With 1, the address being edited is the user's only one.
     */
    private static EditAddressAct open(int count) {
        Intent intent = new Intent().putExtra("count", count)
                .putExtra("address", new Gson().fromJson(ADDRESS, AddressDetail.class));
        return Robolectric.buildActivity(EditAddressAct.class, intent).setup().get();
    }

    @Test
    public void theFormOpensFilledInAndIsCheckedBeforeItIsSaved() throws Exception {
        EditAddressAct act = open(2);
        assertEquals("编辑地址", ((TextView) act.findViewById(R.id.top_list_title)).getText().toString());
        // The area field joins province, city and district with no separators. No street appears
        // because ADDRESS has none.
        assertEquals("广东省深圳市南山区", ((TextView) act.findViewById(R.id.select_area)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.delete_layout).getVisibility());
        assertTrue(act.findViewById(R.id.btn_default).isSelected());

        EditText name = act.findViewById(R.id.et_name);
        EditText tel = act.findViewById(R.id.et_tel);
        EditText detail = act.findViewById(R.id.et_address);
        View save = act.findViewById(R.id.btn_save);
        // A single space counts as no name, so the name is trimmed before it is checked.
        name.setText(" ");
        tap(save);
        assertEquals("请填写收货人姓名", toast());
        name.setText("Li Lei");
        tel.setText("");
        tap(save);
        assertEquals("请填写联系电话", toast());
        tel.setText("13800138000");
        // Once trimmed, this detail is four characters long, one short of the five required.
        detail.setText("  一号楼5  ");
        tap(save);
        assertEquals("详细地址不能少于5个字", toast());
        // None of the three rejected saves reached the server.
        assertTrue(server.requests.isEmpty());

        // No longer the default one, then saved.
        tap(act.findViewById(R.id.btn_default));
        // The answer is registered before the save, so the save succeeds and the screen finishes.
        server.answer("/address/receiving/saveOrUpdate", "{\"errorCode\":\"0000\"}");
        detail.setText("科技园二号楼5层");
        tap(save);
        JSONObject sent = new JSONObject(server.request("/address/receiving/saveOrUpdate").params.get("params")).getJSONObject("data");
        assertEquals("31", sent.getString("receiving_address_id"));
        assertEquals("Li Lei", sent.getString("contact_name"));
        assertEquals("科技园二号楼5层", sent.getString("address_detail"));
        // The value 0 reflects the switch that was just turned off.
        assertEquals("0", sent.getString("is_default_address"));
        assertEquals("广东省", sent.getString("address_province"));
        // Fields left untouched are sent just as they came in ADDRESS.
        assertEquals("3155", sent.getString("address_district_id"));
        AppServer.await(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("保存成功", toast());
    }

    @Test
    public void theCityIdIsSavedWithTheAddress() throws Exception {
        EditAddressAct act = open(2);
        server.answer("/address/receiving/saveOrUpdate", "{\"errorCode\":\"0000\"}");
        tap(act.findViewById(R.id.btn_save));
        JSONObject sent = new JSONObject(server.request("/address/receiving/saveOrUpdate").params.get("params")).getJSONObject("data");
        // The form is saved exactly as it opened, so the city id 1607 from ADDRESS must survive
        // the round trip even though the area field shows names only.
        assertEquals("1607", sent.getString("address_city_id"));
    }

    @Test
    public void aRegionWithNothingBelowItEndsThePick() throws Exception {
        EditAddressAct act = open(2);
        tap(act.findViewById(R.id.select_area));
        ListView regions = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The first list request asks for provinces. The empty answer registered next applies to
        // the request made by the pick that follows.
        server.request("/app/region/list");
        server.settle(100);
        // The province has no cities: the server answers success without a list.
        server.answer("/app/region/list", "{\"errorCode\":\"0000\",\"errorMsg\":\"成功\"}");
        regions.performItemClick(null, 0, 0);
        server.request("/app/region/list");
        server.settle(100);
        // With nothing below it, the pick stops at the province. The area field shows only the
        // province name, replacing the three-level text it opened with.
        assertEquals("广东省", ((TextView) act.findViewById(R.id.select_area)).getText().toString());
    }

    @Test
    public void theOnlyAddressStaysTheDefault() throws Exception {
        EditAddressAct act = open(1);
        View isDefault = act.findViewById(R.id.btn_default);
        assertTrue(isDefault.isSelected());
        // With count 1, tapping the switch leaves it selected.
        tap(isDefault);
        assertTrue(isDefault.isSelected());
    }
}
