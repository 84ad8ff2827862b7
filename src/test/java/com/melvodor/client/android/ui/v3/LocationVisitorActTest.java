/*
 * Drives LocationVisitorAct under Robolectric. The test sets the signed-in user's mobile, switches
 * to SMS invitation and grows the visitor list to three rows. It then presses done with a series
 * of bad inputs, reading each rejection from the latest toast. Whether anything went out is judged
 * from the CommonHttp log: sent() scans it for the invite URL, and the last logged params line is
 * parsed as JSON to check the joined phones and the visit date. The helpers all read the act
 * field, so the test must assign it before calling any of them.
 */
package com.melvodor.client.android.ui.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Inviting visitors by SMS: each filled row must be a distinct mobile number, not the user's own. */
@RunWith(RobolectricTestRunner.class)
public class LocationVisitorActTest {

    private LocationVisitorAct act;

    private void tap(int id) throws InterruptedException {
        Thread.sleep(600); // AppUtil.isFastClick drops taps less than half a second apart
        act.findViewById(id).performClick();
    }

    /**
     * Runs the main looper so any posted toast work has happened, then reads the text from the
     * toast's tv_toast_text view. It throws a NullPointerException if no toast has been shown yet.
     */
    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /**
     * Writes numbers[i] into the phone field of row i. Rows past the end of the array keep their
     * old text. There must be at least as many rows as numbers, because getChildAt returns null
     * for a missing row.
     */
    private void phones(String... numbers) {
        ViewGroup rows = (ViewGroup) act.findViewById(R.id.visit_phone_layout);
        for (int i = 0; i < numbers.length; i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.item_et_phone)).setText(numbers[i]);
        }
    }

    /**
     * Reports whether the invite request was made, by finding its request-url line in the log.
     * This only works if the log was cleared before the checks began.
     */
    private boolean sent() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttp")) {
            if (item.msg.equals("request url : " + Constant.INVITE_BY_SMS_AND_SUBMIT)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void visitorRowsAreCheckedInOrderAndTheFilledOnesAreSentJoined() throws Exception {
        // This is the user's own number, which the fourth rejection below must refuse.
        App.getInstance().user.setMobile("13900000000");
        act = Robolectric.buildActivity(LocationVisitorAct.class).setup().get();
        // 短信邀请, 微信邀请 and 添加访客 sit on white rows: their text must not be white.
        assertNotEquals(Color.WHITE, ((TextView) act.findViewById(R.id.btn_message)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) act.findViewById(R.id.btn_weChat)).getCurrentTextColor());
        act.findViewById(R.id.btn_message).performClick();
        ViewGroup rows = (ViewGroup) act.findViewById(R.id.visit_phone_layout);
        // Switching to SMS invitation starts the list with a single visitor row.
        assertEquals(1, rows.getChildCount());
        TextView add = (TextView) ((ViewGroup) act.findViewById(R.id.btn_add_phone)).getChildAt(0);
        assertEquals("添加访客", add.getText().toString());
        assertNotEquals(Color.WHITE, add.getCurrentTextColor());
        // Two more rows make three in all. The third row is labelled 访客3, the name the
        // invalid-number toast uses.
        act.findViewById(R.id.btn_add_phone).performClick();
        act.findViewById(R.id.btn_add_phone).performClick();
        assertEquals("访客3", ((TextView) rows.getChildAt(2).findViewById(R.id.item_tv_name)).getText().toString());
        // Clears the log so that sent() and the params scan only see what the taps below produce.
        ShadowLog.clear();

        tap(R.id.btn_done);
        // With every row empty, the message is the general one and names no row.
        assertEquals("请输入正确的手机号", toast());
        // The middle row stays empty in every case below and never causes a message. Empty rows
        // are skipped once another row is filled.
        phones("13800000001", "", "13800000001");
        tap(R.id.btn_done);
        assertEquals("请勿输入重复的手机号", toast());
        // A seven-digit number in row 3 is rejected by the row's name.
        phones("13800000001", "", "1380000");
        tap(R.id.btn_done);
        assertEquals("请输入访客3正确的手机号", toast());
        // A well-formed, distinct number is still refused when it equals the user's mobile.
        phones("13800000001", "", "13900000000");
        tap(R.id.btn_done);
        assertEquals("不能邀请自己", toast());
        // None of the four rejected submits produced a request.
        assertFalse(sent());

        phones("13800000001", "", "13800000002");
        tap(R.id.btn_done);
        // Keeps the last params line logged, which is the final submit. If no such line was
        // logged, parsing fails.
        String params = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonHttp")) {
            if (item.msg.startsWith("request params : params=")) {
                params = item.msg.substring("request params : params=".length());
            }
        }
        JSONObject data = new JSONObject(params).getJSONObject("data");
        // The two filled numbers are joined with a comma in row order, and the empty middle row is
        // dropped.
        assertEquals("13800000001,13800000002", data.getString("phones"));
        // The visit date is today in yyyy-MM-dd form, in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), data.getString("visit_date"));

        // At most ten visitors: the add button goes away with the tenth row.
        for (int i = 3; i < 10; i++) {
            // Seven more clicks take the list from three rows to ten.
            act.findViewById(R.id.btn_add_phone).performClick();
        }
        assertEquals(10, rows.getChildCount());
        assertEquals(View.GONE, act.findViewById(R.id.btn_add_phone).getVisibility());
    }
}
