/*
 * Drives the support screen in Robolectric against an AppServer that is installed before each test
 * and closed after it, so each test starts with its own answers. One helper opens the screen with
 * a team parsed from JSON plus id and rank extras. Another types an amount, taps support and
 * returns the latest toast text, or null. The tests check the balance text built from the info
 * answer and the refusal of empty, zero, too large and fractional amounts. They also check the
 * fields posted for a valid amount and the hand-off to the records screen, and that no support
 * request is made after a failed info answer.
 */
package com.melvodor.client.android.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.ShowMakerDetailEntity;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Backing a team with points: the balance shown, the amount checks, and what is sent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupportFundActTest {

    /**
     * Set anew in setUp for each test; tests register answers on it and read back the requests the
     * screen made.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * setup() runs the activity through its start-up lifecycle. The team entity carries id 7, the
     * same value as the id extra, and the tests expect 7 as enterprise_id in both requests.
     */
    private static ActivityController<SupportFundAct> open() {
        ShowMakerDetailEntity team = new Gson().fromJson(
                "{\"id\":\"7\",\"name\":\"星火团队\",\"img\":\"/logo.png\",\"share_url\":\"https://share.example/7\"}", ShowMakerDetailEntity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportFundAct.class)
                .putExtra("data", team).putExtra("id", "7").putExtra("rank", "3");
        return Robolectric.buildActivity(SupportFundAct.class, intent).setup();
    }

    /** Types the amount and taps support, over half a second after the last tap. */
    private static String support(SupportFundAct act, String amount) throws InterruptedException {
        ((EditText) act.findViewById(R.id.edit)).setText(amount);
        // Sleeping 600 ms keeps each tap past the half-second gap the helper's comment relies on,
        // so several calls in a row each register.
        Thread.sleep(600);
        // Clearing toasts first means a null result proves this tap showed none, instead of
        // returning a toast left from an earlier call.
        ShadowToast.reset();
        act.findViewById(R.id.support).performClick();
        // Runs queued main-thread work so that a toast posted by the click exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The text is read from the toast's own view through tv_toast_text, so only toasts built
        // with that view can be returned here.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void theAmountMustBePositiveAndWithinTheWholePointsHeldThenItIsSentAndTheRecordsFollow() throws Exception {
        server.answer("/enterprise/supportFund/info",
                "{\"errorCode\":\"0000\",\"data\":{\"my_support_fund_total\":\"0\",\"my_fund_total\":\"120.75\",\"avg_support_fund\":\"0.00\"}}");
        ActivityController<SupportFundAct> controller = open();
        SupportFundAct act = controller.get();
        // The info request carries a params field holding JSON whose data object names the team;
        // the 7 comes from the intent.
        assertEquals("7", new JSONObject(server.request("/enterprise/supportFund/info").params.get("params"))
                .getJSONObject("data").getString("enterprise_id"));
        TextView beili = act.findViewById(R.id.beili);
        // The balance label fills in only after the info answer arrives, so the test awaits
        // non-empty text before comparing.
        AppServer.await(() -> beili.getText().length() > 0);
        assertEquals("您共有120.75贝利，快来抢个沙发吧", beili.getText().toString());
        assertEquals("您还没有支持TA哦", ((TextView) act.findViewById(R.id.text2)).getText().toString());
        // With my_support_fund_total at 0, the personal count view stays hidden.
        assertEquals(View.GONE, act.findViewById(R.id.myCount).getVisibility());

        // The three refusals are checked in this order: empty, zero, then more than the balance,
        // where 121 is over 120.75.
        assertEquals("请输入支持金额", support(act, ""));
        assertEquals("输入的值不能小于0", support(act, "0"));
        assertEquals("您的贝利不够", support(act, "121"));

        server.answer("/enterprise/supportFund/support", "{\"errorCode\":\"0000\"}");
        ((EditText) act.findViewById(R.id.mark)).setText("加油");
        // 120 is under 120.75 and is accepted; a null result means no toast followed the accepted
        // amount.
        assertNull(support(act, "120"));
        // fund is sent as the typed text, and remark comes from the mark field set just before.
        JSONObject sent = new JSONObject(server.request("/enterprise/supportFund/support").params.get("params")).getJSONObject("data");
        assertEquals("7", sent.getString("enterprise_id"));
        assertEquals("120", sent.getString("fund"));
        assertEquals("加油", sent.getString("remark"));

        // Back from sharing (or not), the support records open and this screen closes.
        AppServer.await(() -> act.flag);
        // Pausing and resuming once flag is set is the step that leads the screen to start the
        // records activity and finish.
        controller.pause().resume();
        Intent toRecords = shadowOf(act).getNextStartedActivity();
        assertEquals(SupportRecordAct.class.getName(), toRecords.getComponent().getClassName());
        assertEquals("7", toRecords.getStringExtra("id"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutABalanceNothingIsSent() throws Exception {
        // errorCode 1001 with an errorMsg: the screen shows that message as a toast and loads no
        // balance.
        server.answer("/enterprise/supportFund/info", "{\"errorCode\":\"1001\",\"errorMsg\":\"查询失败\"}");
        SupportFundAct act = open().get();
        server.request("/enterprise/supportFund/info");
        AppServer.await(() -> ShadowToast.getLatestToast() != null && "查询失败".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString()));
        // 10 is a whole, positive amount, yet it is refused because no balance was loaded.
        assertEquals("没有贝利", support(act, "10"));
        // Every recorded request is checked, so any path ending in the support endpoint fails the
        // test.
        for (StandInServer.Request r : server.requests) {
            assertTrue(!r.path.endsWith("/enterprise/supportFund/support"));
        }
    }

    @Test
    public void anAmountThatIsNotAWholeNumberIsAskedForAgain() throws Exception {
        server.answer("/enterprise/supportFund/info",
                "{\"errorCode\":\"0000\",\"data\":{\"my_support_fund_total\":\"0\",\"my_fund_total\":\"120.75\",\"avg_support_fund\":\"0.00\"}}");
        SupportFundAct act = open().get();
        TextView beili = act.findViewById(R.id.beili);
        AppServer.await(() -> beili.getText().length() > 0);
        // 1.5 is positive and below 120.75, so only its fraction can cause the toast asking for a
        // correct amount.
        assertEquals("请输入正确的支持金额", support(act, "1.5"));
        for (StandInServer.Request r : server.requests) {
            assertTrue(!r.path.endsWith("/enterprise/supportFund/support"));
        }
    }
}
