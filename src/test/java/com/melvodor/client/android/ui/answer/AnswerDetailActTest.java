package com.melvodor.client.android.ui.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A question's page: tapping a free answer opens its replies. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnswerDetailActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    @Test
    public void tappingAnAnswerOpensItsReplies() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn();
            AnswerDetailAct act = Robolectric.buildActivity(AnswerDetailAct.class,
                    new Intent().putExtra("id", "12")).setup().get();
            ViewGroup answers = act.findViewById(R.id.info_layout);
            AppServer.await(() -> answers.getChildCount() > 0);
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            answers.getChildAt(0).findViewById(R.id.bg).performClick();
            Intent replies = shadowOf(act).getNextStartedActivity();
            assertEquals(AnswerReplyAct.class.getName(), replies.getComponent().getClassName());
            assertEquals("34", replies.getStringExtra("id"));
        }
    }
}
