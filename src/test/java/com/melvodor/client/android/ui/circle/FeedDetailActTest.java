/*
 * Opens the feed detail screen for a signed-in member against a local AppServer and checks
 * replying, cancelling a send, and the shared-content card. Each test goes through open(), which
 * signs in, starts the activity with a feed_id extra, confirms the detail request carried that id,
 * and settles the server. A test that changes the detail answer must call server.answer before
 * open(), because the detail is fetched while the activity is set up. After each test, signOut
 * clears the stored preferences and App's user so the next test starts signed out.
 */
package com.melvodor.client.android.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;

import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A feed's detail: commenting on it, and opening what it shares. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedDetailActTest {

    /**
     * This runs after every test because signIn leaves state in AppPreference and in App that
     * outlives the activity.
     */
    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    private static FeedDetailAct open(AppServer server) throws InterruptedException {
        AppServer.signIn(); // as a new member would, with the stand-in's own answer
        FeedDetailAct act = Robolectric.buildActivity(FeedDetailAct.class, new Intent().putExtra("feed_id", "56")).setup().get();
        // The params field is a JSON string, so the id is matched as a quoted substring rather
        // than parsed.
        assertTrue(server.request("/circle/feed/detail").params.get("params").contains("\"feed_id\":\"56\""));
        // Lets the detail answer be applied to the views before the caller reads them.
        server.settle(200);
        return act;
    }

    @Test
    public void aCommentIsSentAndJoinsTheFeedsComments() throws Exception {
        try (AppServer server = AppServer.install()) {
            FeedDetailAct act = open(server);
            assertEquals("2", ((TextView) act.findViewById(R.id.feed_reply_count)).getText().toString());
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            ((EditText) act.findViewById(R.id.edit_content)).setText("说得好");
            View send = act.findViewById(R.id.btn_send);
            // A real down-and-up pair is dispatched instead of performClick so that the button's
            // own touch handling runs. The point (1, 1) lies inside the button.
            send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            StandInServer.Request reply = server.request("/circle/feed/reply_V2");
            assertTrue(reply.params.get("params").contains("\"content\":\"说得好\""));
            server.settle(200);
            // The count rises from 2 to 3 and reply_root holds three children, so the sent reply
            // is both counted and added to the list.
            assertEquals("3", ((TextView) act.findViewById(R.id.feed_reply_count)).getText().toString());
            assertEquals(3, ((ViewGroup) act.findViewById(R.id.reply_root)).getChildCount());
        }
    }

    @Test
    public void sendIsCancelledByLiftingTheFingerOffTheButton() throws Exception {
        try (AppServer server = AppServer.install()) {
            FeedDetailAct act = open(server);
            Thread.sleep(510);
            ((EditText) act.findViewById(R.id.edit_content)).setText("说得好");
            View send = act.findViewById(R.id.btn_send);
            // This is a point 20 pixels past the button's right edge. Moving there and lifting
            // releases the touch outside the view, which Android does not treat as a click.
            float off = send.getWidth() + 20;
            send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, off, 1, 0));
            send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, off, 1, 0));
            server.settle(200);
            // No reply was sent, so the count stays at 2.
            assertEquals("2", ((TextView) act.findViewById(R.id.feed_reply_count)).getText().toString());
        }
    }

    @Test
    public void aSharedResourceOrderOpensItsResourceAndProduct() throws Exception {
        try (AppServer server = AppServer.install()) {
            // Serves a feed whose share_object is itself a JSON string, escaped twice. It has type
            // 14 and the id "9,44".
            server.answer("/circle/feed/detail", "{\"errorCode\":\"0000\",\"data\":{\"id\":\"60\",\"member_id\":\"2\","
                    + "\"name\":\"王芳\",\"content\":\"推荐\",\"share_object\":\"{\\\"type\\\":\\\"14\\\",\\\"id\\\":\\\"9,44\\\","
                    + "\\\"desc\\\":\\\"拿铁咖啡\\\"}\",\"likelist\":[],\"replylist\":[]}}");
            FeedDetailAct act = open(server);
            Thread.sleep(510);
            act.findViewById(R.id.share_content).performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(ResourceDetailV4Act.class.getName(), next.getComponent().getClassName());
            // The comma-separated share id is split: the part before the comma becomes the id
            // extra and the part after it becomes product_id.
            assertEquals("9", next.getStringExtra("id"));
            assertEquals("44", next.getStringExtra("product_id"));
        }
    }

    @Test
    public void aSharedQuestionWhoseBountyHasNoYuanShowsItsDescription() throws Exception {
        try (AppServer server = AppServer.install()) {
            server.answer("/circle/feed/detail", "{\"errorCode\":\"0000\",\"data\":{\"id\":\"61\",\"member_id\":\"2\","
                    + "\"name\":\"王芳\",\"content\":\"求助\",\"share_object\":\"{\\\"type\\\":\\\"13\\\",\\\"id\\\":\\\"8\\\","
                    + "\\\"desc\\\":\\\"【赏金¥20】如何注册公司？\\\"}\",\"likelist\":[],\"replylist\":[]}}");
            FeedDetailAct act = open(server);
            // The description is shown exactly as sent, with its bracketed bounty prefix included.
            assertEquals("【赏金¥20】如何注册公司？", ((TextView) act.findViewById(R.id.share_text)).getText().toString());
        }
    }
}
