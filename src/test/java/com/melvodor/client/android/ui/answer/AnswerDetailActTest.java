/*
 * Drives the question screen for question 12 against AppServer, which each test opens in
 * try-with-resources so that it closes when the test ends. openQuestion signs in, builds the
 * screen and waits for answer rows in info_layout. signOut clears both the stored preferences and
 * the in-memory user, so no test starts out signed in.
 */
package com.melvodor.client.android.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A question's page: tapping a free answer opens its replies; its publisher picks best answers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnswerDetailActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    /** Member 1, signed in, opens question 12 and waits for its answers. */
    private static AnswerDetailAct openQuestion() throws Exception {
        // Signing in before the screen is built makes its detail request come from member 1.
        AppServer.signIn();
        AnswerDetailAct act = Robolectric.buildActivity(AnswerDetailAct.class,
                new Intent().putExtra("id", "12")).setup().get();
        ViewGroup answers = act.findViewById(R.id.info_layout);
        AppServer.await(() -> answers.getChildCount() > 0);
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        return act;
    }

    @Test
    public void tappingAnAnswerOpensItsReplies() throws Exception {
        try (AppServer server = AppServer.install()) {
            AnswerDetailAct act = openQuestion();
            ViewGroup answers = act.findViewById(R.id.info_layout);
            // A click on the first row's bg opens AnswerReplyAct for that answer, id 34.
            answers.getChildAt(0).findViewById(R.id.bg).performClick();
            Intent replies = shadowOf(act).getNextStartedActivity();
            assertEquals(AnswerReplyAct.class.getName(), replies.getComponent().getClassName());
            assertEquals("34", replies.getStringExtra("id"));
        }
    }

    @Test
    public void thePublisherPicksTwoAnswersAndSubmitsThem() throws Exception {
        try (AppServer server = AppServer.install()) {
            AnswerDetailAct act = openQuestion();
            ViewGroup answers = act.findViewById(R.id.info_layout);
            // After btn_submit_info, taps on rows pick answers instead of opening replies, as the
            // null check below shows.
            act.findViewById(R.id.btn_submit_info).performClick();
            for (int i = 0; i < 2; i++) {
                View row = answers.getChildAt(i); // a tap on the answer's name, inside bg
                // Waiting for a width keeps the touch's x, half the row's width, inside the row.
                AppServer.await(() -> row.getWidth() > 0);
                // Raw touch events, not performClick, so the tap reaches whichever view lies under
                // that point.
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, 20, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, row.getWidth() / 2f, 20, 0));
                shadowOf(act.getMainLooper()).idle();
            }
            assertNull(shadowOf(act).getNextStartedActivity());
            Thread.sleep(510);
            act.findViewById(R.id.btn_ok).performClick();
            // The picked answers' member ids are sent joined by commas in tap order, 2 then 3.
            assertEquals("2,3", new JSONObject(server.request("/crowdsource/reward/distribute").params.get("params"))
                    .getJSONObject("data").getString("member_ids"));
        }
    }

    @Test
    public void tappingAnswerAfterTheQuestionFailedToLoadKeepsTheScreen() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            // A 9999 reply makes the detail load fail, so no answers are shown.
            server.answer("/crowdsource/reward/detail_V101", "{\"errorCode\":\"9999\",\"errorMsg\":\"系统繁忙\"}");
            AnswerDetailAct act = Robolectric.buildActivity(AnswerDetailAct.class,
                    new Intent().putExtra("id", "12")).setup().get();
            server.request("/crowdsource/reward/detail_V101");
            server.settle(300);
            Thread.sleep(510);
            // With nothing loaded, the submit button starts no screen and does not close this one.
            act.findViewById(R.id.btn_submit_info).performClick();
            assertNull(shadowOf(act).getNextStartedActivity());
            assertFalse(act.isFinishing());
        }
    }
}
