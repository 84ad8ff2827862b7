/*
 * Checks that the reward allocation screen shows the question's total when nothing has been shared
 * out yet.
 */
package com.melvodor.client.android.ui.answer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A question's reward and how it was shared out among the answers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RewardAllotActTest {

    @Test
    public void aRewardNotYetSharedOutShowsItsTotal() throws Exception {
        try (AppServer server = AppServer.install()) {
            // get_reward_money_list is null, so there are no allocations, only total_money.
            server.answer("/crowdsource/reward/allocationList",
                    "{\"errorCode\":\"0000\",\"data\":{\"total_money\":\"20.00\",\"get_reward_money_list\":null}}");
            RewardAllotAct act = Robolectric.buildActivity(RewardAllotAct.class,
                    new Intent().putExtra("reward_id", "12")).setup().get();
            server.request("/crowdsource/reward/allocationList");
            server.settle(300);
            // The label is "悬赏总额：" followed by total_money and the yuan sign: 20.00元.
            assertEquals("悬赏总额：20.00元", ((TextView) act.findViewById(R.id.text_total_money)).getText().toString());
        }
    }
}
