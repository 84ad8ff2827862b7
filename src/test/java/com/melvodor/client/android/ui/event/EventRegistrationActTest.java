/*
 * Opens the registration form with fixed event extras and a varying money extra, then checks which
 * rows show and how the fee reads. It also checks that the form is prefilled from App's user and
 * rejects a blank name. Two further tests follow a sign-up through the registration request to
 * PayAct, one of them starting from EventDetailAct. The @After hook clears preferences and the
 * signed-in user so no test leaks a sign-in into the next. The network tests run against AppServer
 * inside try-with-resources, and the one that opens the event page destroys it before leaving.
 */
package com.melvodor.client.android.ui.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.crowdsourcing.PayAct;

import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering for an event: only a fee of exactly "0.00" is free (no payment rows, a plain submit
 * button); any other fee shows the payment rows with the fee. The form starts from the signed-in
 * member and needs a name. A sign-up from the event's page is sent and goes on to its payment.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventRegistrationActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    /**
     * Only the money extra varies between callers. setup() runs the lifecycle, so row visibility
     * and fee texts are set before they are read.
     */
    private static EventRegistrationAct open(String money) {
        Intent intent = new Intent().putExtra("id", "21").putExtra("title", "【沙龙】创业沙龙")
                .putExtra("time", "2018-05-20").putExtra("address", "星湖街328号").putExtra("money", money);
        return Robolectric.buildActivity(EventRegistrationAct.class, intent).setup().get();
    }

    @Test
    public void onlyAFeeOfZeroPointZeroZeroIsFree() {
        EventRegistrationAct paid = open("50");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.pay_layer).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.btn_submit).getVisibility());
        // The fee "50" is shown with two decimals as 50.00 with the 元 suffix, and again after the
        // 報名费 label.
        assertEquals("50.00元", ((TextView) paid.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("报名费：50.00元", ((TextView) paid.findViewById(R.id.price)).getText().toString());

        // Exactly "0.00" hides both payment rows and shows the plain submit button.
        EventRegistrationAct free = open("0.00");
        assertEquals(View.GONE, free.findViewById(R.id.pay_layer).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.pay_info).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.btn_submit).getVisibility());

        // "0" is still treated as paid: what counts is the string "0.00", not the numeric value.
        EventRegistrationAct zero = open("0");
        assertEquals(View.VISIBLE, zero.findViewById(R.id.pay_layer).getVisibility());
        assertEquals(View.GONE, zero.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void theFormStartsFromTheMemberAndNeedsAName() {
        // Gson fills only name and mobile, and both are used to prefill the form.
        App.getInstance().user = new Gson().fromJson("{\"name\":\"张三\",\"mobile\":\"13800000000\"}", User.class);
        EventRegistrationAct act = open("0.00");
        EditText name = act.findViewById(R.id.et_username);
        assertEquals("张三", name.getText().toString());
        assertEquals("13800000000", ((TextView) act.findViewById(R.id.et_phone)).getText().toString());

        // With the name cleared, submit stops at the name check.
        name.setText("");
        act.findViewById(R.id.btn_submit).performClick();
        // The toast is posted through the main looper, so the looper is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("姓名不能为空", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_text)).getText().toString());
    }

    @Test
    public void aSignUpFromTheEventsPageIsSentAndGoesOnToItsPayment() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            ActivityController<EventDetailAct> page = Robolectric.buildActivity(EventDetailAct.class, new Intent().putExtra("id", "21")).setup();
            EventDetailAct event = page.get();
            server.request("/campaign/detail");
            server.settle(200);
            // The event page shows the fee from the detail answer as 50.00 per person.
            assertEquals("50.00元/人", ((TextView) event.findViewById(R.id.tv_event_money)).getText().toString());
            ListView others = event.findViewById(R.id.listview_event); // an event open for sign-up
            assertEquals("进行中", ((TextView) others.getAdapter().getView(0, null, others).findViewById(R.id.tv_event_type)).getText().toString());
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            event.findViewById(R.id.btn_to_sign).performClick();
            Intent form = shadowOf(event).getNextStartedActivity();
            // The form is opened with the event's title passed on as an extra.
            assertEquals("【沙龙】创业沙龙", form.getStringExtra("title"));

            EventRegistrationAct act = Robolectric.buildActivity(EventRegistrationAct.class, form).setup().get();
            Thread.sleep(510);
            // On a paid form btn_submit is hidden, so btn_to_sign is the button that sends the
            // sign-up.
            act.findViewById(R.id.btn_to_sign).performClick();
            StandInServer.Request signUp = server.request("/campaign/registration");
            assertEquals("21", signUp.params.get("id"));
            // The contact is never typed here, so it comes from the signed-in member's details.
            assertEquals("李明", signUp.params.get("contact"));
            // Payment opens only after the registration answer arrives, so the test polls until an
            // activity has been started.
            AppServer.await(() -> shadowOf(act).peekNextStartedActivity() != null);
            Intent pay = shadowOf(act).getNextStartedActivity();
            assertEquals(PayAct.class.getName(), pay.getComponent().getClassName());
            // PayAct gets the registration id 31 from the answer and the fee 50.00.
            assertEquals("31", pay.getStringExtra("id"));
            assertEquals("50.00", pay.getStringExtra("money"));
            page.pause().stop().destroy(); // off the app's buses, so it reloads for no later test
        }
    }

    @Test
    public void aPaidSignUpThatWonAPrizeStillGoesOnToItsPayment() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            // The answer marks a prize win with a coupon. The paid sign-up must still go on to
            // payment with the answer's id.
            server.answer("/campaign/registration", "{\"errorCode\":\"0000\",\"errorMsg\":\"报名成功\",\"id\":\"31\","
                    + "\"luckDrawCouponVo\":{\"is_prize_winning\":\"1\",\"business_flag\":\"\",\"coupon_id\":\"5\",\"enterprise_id\":\"\"}}");
            // A fee of "50.00" is paid, so the sign-up is sent through btn_to_sign.
            EventRegistrationAct act = open("50.00");
            ((EditText) act.findViewById(R.id.et_username)).setText("李明");
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            act.findViewById(R.id.btn_to_sign).performClick();
            server.request("/campaign/registration");
            AppServer.await(() -> shadowOf(act).peekNextStartedActivity() != null);
            Intent pay = shadowOf(act).getNextStartedActivity();
            assertEquals(PayAct.class.getName(), pay.getComponent().getClassName());
            assertEquals("31", pay.getStringExtra("id"));
            assertEquals("50.00", pay.getStringExtra("money"));
        }
    }
}
