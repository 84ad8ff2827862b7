/*
 * Opens the member's questions-and-answers screen against AppServer and checks the reward amount
 * shown on a submitted answer.
 */
package com.melvodor.client.android.ui.answer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The member's own questions and answers, with the reward each answer got. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAnswerActTest {

    @Test
    public void theRewardOfAnAnswerIsShownWithItsAmount() throws Exception {
        try (AppServer server = AppServer.install()) {
            MyAnswerAct act = Robolectric.buildActivity(MyAnswerAct.class).setup().get();
            // Two memberReward requests are looked up; the fragment at index 1 is
            // MySubmitFragment.
            server.request("/crowdsource/reward/memberReward");
            server.request("/crowdsource/reward/memberReward");
            server.settle(200);
            Fragment submitted = act.getSupportFragmentManager().getFragments().get(1);
            assertEquals(MySubmitFragment.class, submitted.getClass());
            ListView list = submitted.getView().findViewById(R.id.answer_listview);
            // A ListView creates its rows only during layout, so it is measured and laid out at
            // 1080 × 1920 before any row is read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);

            // Row 1 shows its reward as 10.00, and the money view is visible.
            TextView money = list.getChildAt(1).findViewById(R.id.item_money);
            assertEquals("10.00", money.getText().toString());
            assertEquals(View.VISIBLE, money.getVisibility());
        }
    }
}
