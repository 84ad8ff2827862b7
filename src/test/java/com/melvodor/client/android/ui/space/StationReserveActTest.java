/*
 * Drives StationReserveAct, the short-term desk rental screen for location "12", from canned
 * locationDetail answers built by station. Each one fixes a price of 50, a 300 deposit, a waiver
 * score of 650.0 and 8 free desks. The tests check when the credit score waives the deposit, when
 * a SesameCreditDialog is offered, how desk count × terms makes the total, and what the posted
 * order and the pay intent carry. One AppServer per test is opened in setUp and closed in
 * tearDown.
 */
package com.melvodor.client.android.ui.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.pay.CommonPayAct;
import com.melvodor.client.android.widget.SesameCreditDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Renting desks for a short term: the deposit a credit score waives, the total, the order sent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StationReserveActTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static String text(StationReserveAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Counts every SesameCreditDialog shown since the test began, not just the latest. A count
     * that stays the same across a reopen shows no new offer was made.
     */
    private static int offers() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof SesameCreditDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * Only is_auth and zmxy_score change between tests. The rest is fixed at price 50, deposit
     * 300, threshold 650.0 and surplus 8.
     */
    private static String station(String isAuth, int score) {
        return "{\"errorCode\":\"0000\",\"data\":{\"location_id\":\"12\",\"location_name\":\"一号楼\",\"deposit_money\":\"300\","
                + "\"is_auth\":\"" + isAuth + "\",\"price\":50,\"zmxy_score\":" + score + ",\"free_despite_score\":650.0,"
                + "\"surplus_num\":8,\"auth_url\":\"/zmxy/auth\"}}";
    }

    /**
     * Every test opens the screen through here. The detail request must carry location_id "12"
     * from the "id" extra, and the station name must be filled in before the test goes on.
     */
    private StationReserveAct open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationReserveAct.class)
                .putExtra("id", "12").putExtra("stationname", "一号楼").putExtra("fromOrderReserveUrl", "orderReserve");
        StationReserveAct act = Robolectric.buildActivity(StationReserveAct.class, intent).setup().get();
        assertEquals("12", new JSONObject(server.request("/space/rent/locationDetail").params.get("params"))
                .getJSONObject("data").getString("location_id"));
        // The page is filled asynchronously from the locationDetail answer, so the non-empty
        // station name marks it as loaded.
        AppServer.await(() -> text(act, R.id.station_name).length() > 0);
        return act;
    }

    @Test
    public void aScoreAtTheThresholdWaivesTheDepositAndTheOrderCarriesDesksTimesTerms() throws Exception {
        server.answer("/space/rent/locationDetail", station("1", 650));
        StationReserveAct act = open();
        // A score of 650 equals the 650.0 threshold, which is enough to waive the deposit. The
        // deposit line then shows the waived text and the credit hint is hidden.
        assertEquals(act.getString(R.string.makerstar_short_rent_desposit), text(act, R.id.station_deposit));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.sesane).getVisibility());
        // One desk for one term: 1 × 1 × 50 = 50.00.
        assertEquals("50.00" + act.getString(R.string.unit), text(act, R.id.station_money));

        // Two desks for three terms, the desk count never below one.
        act.findViewById(R.id.item_plus).performClick();
        assertEquals("1", text(act, R.id.item_count));
        act.findViewById(R.id.item_add).performClick();
        act.findViewById(R.id.item_time_add).performClick();
        act.findViewById(R.id.item_time_add).performClick();
        // Two desks for three terms: 2 × 3 × 50 = 300.00.
        assertEquals("300.00" + act.getString(R.string.unit), text(act, R.id.station_money));

        server.answer("/space/rent/shortRentOrder", "{\"errorCode\":\"0000\",\"data\":{\"order_id\":\"9001\"}}");
        act.findViewById(R.id.submit).performClick();
        JSONObject sent = new JSONObject(server.request("/space/rent/shortRentOrder").params.get("params")).getJSONObject("data");
        assertEquals("12", sent.getString("location_id"));
        assertEquals("2", sent.getString("reserve_num"));
        assertEquals("3", sent.getString("lease_term"));
        assertEquals(text(act, R.id.station_time), sent.getString("settled_time"));
        // amount is compared as a number, so "300" and "300.0" both pass.
        assertEquals(300.0, Double.parseDouble(sent.getString("amount")), 0);
        // deposit_way 0 goes with the waived deposit. deposit_money still carries the location's
        // 300.
        assertEquals(0, sent.getInt("deposit_way"));
        assertEquals("300", sent.getString("deposit_money"));

        Intent[] toPay = new Intent[1];
        AppServer.await(() -> (toPay[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(CommonPayAct.class.getName(), toPay[0].getComponent().getClassName());
        assertEquals("9001", toPay[0].getStringExtra("order_id"));
        assertEquals("0", toPay[0].getStringExtra("deposit_way"));
        // The pay screen receives "0" as deposit_money when the deposit is waived, although the
        // order itself sent 300.
        assertEquals("0", toPay[0].getStringExtra("deposit_money"));
        assertEquals("一号楼", toPay[0].getStringExtra("stationname"));
    }

    @Test
    public void withoutEnoughCreditTheDepositIsChargedAndTheCreditOfferStopsOnceDeclined() throws Exception {
        // Clears the "sesame_data" preferences so that an offer declined in an earlier test does
        // not stop this test's first offer.
        RuntimeEnvironment.getApplication().getSharedPreferences("sesame_data", Context.MODE_PRIVATE).edit().clear().commit();
        // Credit allowed but the score is short: the deposit stands, with the score that waives it.
        server.answer("/space/rent/locationDetail", station("1", 600));
        // With is_auth "1" and a score of 600, below 650, the 300 deposit is charged and the hint
        // names the 650 needed.
        StationReserveAct shortScore = open();
        assertEquals("300.00元", text(shortScore, R.id.station_deposit));
        assertEquals(View.VISIBLE, shortScore.findViewById(R.id.sesane).getVisibility());
        assertEquals(shortScore.getString(R.string.makerstar_short_rent_desposit_less, "650"), text(shortScore, R.id.sesane));

        // No credit check: the deposit stands and credit is offered at once.
        server.answer("/space/rent/locationDetail", station("0", 0));
        // With is_auth "0", the deposit is charged, the hint uses the "no" text, and the credit
        // dialog opens straight away.
        StationReserveAct noCredit = open();
        assertEquals("300.00元", text(noCredit, R.id.station_deposit));
        assertEquals(noCredit.getString(R.string.makerstar_short_rent_desposit_no, "650"), text(noCredit, R.id.sesane));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof SesameCreditDialog);
        assertTrue(offer.isShowing());
        // btn1 declines the offer. Idling runs what the tap posted before offers are counted.
        offer.findViewById(R.id.btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Holds the offer count before reopening. The is_auth "0" answer is still in place, so
        // without the stored refusal a new dialog would be shown.
        int offers = offers();
        StationReserveAct again = open();
        assertEquals("300.00元", text(again, R.id.station_deposit));
        assertEquals(offers, offers());

        server.answer("/space/rent/shortRentOrder", "{\"errorCode\":\"0000\",\"data\":{\"order_id\":\"9002\"}}");
        again.findViewById(R.id.submit).performClick();
        JSONObject sent = new JSONObject(server.request("/space/rent/shortRentOrder").params.get("params")).getJSONObject("data");
        // The deposit is charged here, so the order goes out with deposit_way 1 and the pay screen
        // gets the full 300.
        assertEquals(1, sent.getInt("deposit_way"));
        Intent[] toPay = new Intent[1];
        AppServer.await(() -> (toPay[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals("300", toPay[0].getStringExtra("deposit_money"));
    }

    @Test
    public void theCreditLinkOpensTheAuthorizationPage() throws Exception {
        // No answer is set, and the screen still offers credit on opening.
        StationReserveAct act = open(); // the stand-in's own answer: no credit check yet, so credit is offered
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof SesameCreditDialog);
        offer.findViewById(R.id.btn2).performClick();

        // The authorization page is started for a result, so the screen can act once the page
        // returns.
        Intent web = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(WebViewAct.class.getName(), web.getComponent().getClassName());
        // The url extra is actually fetched. A 200 shows it leads to a page that exists while the
        // test runs.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("url")).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void theDeskCountStopsAtTheFreeDesks() throws Exception {
        server.answer("/space/rent/locationDetail", station("1", 650));
        StationReserveAct act = open();
        // Ten taps would reach 11 desks, but the count stops at surplus_num.
        for (int i = 0; i < 10; i++) {
            act.findViewById(R.id.item_add).performClick();
        }
        // The count is capped at 8, so the total is 8 × 1 × 50 = 400.00.
        assertEquals("8", text(act, R.id.item_count));
        assertEquals("400.00" + act.getString(R.string.unit), text(act, R.id.station_money));

        server.answer("/space/rent/shortRentOrder", "{\"errorCode\":\"0000\",\"data\":{\"order_id\":\"9003\"}}");
        act.findViewById(R.id.submit).performClick();
        JSONObject sent = new JSONObject(server.request("/space/rent/shortRentOrder").params.get("params")).getJSONObject("data");
        assertEquals("8", sent.getString("reserve_num"));
        assertEquals(400.0, Double.parseDouble(sent.getString("amount")), 0);
    }
}
