package com.melvodor.client.android.ui.mainv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.GuideAct;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.user.LoginAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "all functions" page: the quick menu a user keeps, between 4 and 9 entries, per user. */
@RunWith(RobolectricTestRunner.class)
public class AllFunctionActTest {

    @After
    public void signOut() {
        AppPreference.I().putString("token", "");
    }

    private static AllFunctionAct open() {
        return Robolectric.buildActivity(AllFunctionAct.class).setup().get();
    }

    private static void tap(AllFunctionAct act, int gridId, int position) {
        GridView grid = act.findViewById(gridId);
        grid.performItemClick(null, position, 0);
    }

    private static int count(AllFunctionAct act, int gridId) {
        return ((GridView) act.findViewById(gridId)).getAdapter().getCount();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void theGuidesShortcutsShowAsAddedAndEditingNeedsSignIn() {
        Robolectric.buildActivity(GuideAct.class).setup();
        AllFunctionAct act = open();

        assertEquals(4, count(act, R.id.fast_grid));
        assertEquals("1", act.spacelist.get(0).getIsAdd()); // open door
        assertEquals("0", act.spacelist.get(1).getIsAdd()); // meeting rooms
        assertEquals("1", act.goodlist.get(0).getIsAdd());  // office moving

        // A tap in normal mode opens the entry's screen.
        tap(act, R.id.fast_grid, 3);
        assertEquals(CommunityManagerAct.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.findViewById(R.id.tv_right_text).performClick();
        assertEquals(LoginAct.class.getName(),
                shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserKeepsFourToNineShortcutsAndGetsThemBack() {
        Robolectric.buildActivity(GuideAct.class).setup();
        AppPreference.I().putString("token", "signed-in");
        App.getInstance().user.setId("42");
        AllFunctionAct act = open();
        TextView edit = act.findViewById(R.id.tv_right_text);

        edit.performClick();
        assertEquals(act.getString(R.string.complete), edit.getText().toString());
        tap(act, R.id.fast_grid, 0);
        assertEquals(act.getString(R.string.less_four), toast());
        assertEquals(4, count(act, R.id.fast_grid));

        // Meeting rooms, visitors, orders, industry channels, air conditioning: 9 in all.
        for (int position : new int[] {1, 2, 4, 6, 7}) {
            tap(act, R.id.space_grid, position);
        }
        assertEquals(9, count(act, R.id.fast_grid));
        tap(act, R.id.good_grid, 1);
        assertEquals(act.getString(R.string.more_nine), toast());
        assertEquals(9, count(act, R.id.fast_grid));

        tap(act, R.id.fast_grid, 0); // drops office moving
        assertEquals(8, count(act, R.id.fast_grid));
        assertEquals("0", act.goodlist.get(0).getIsAdd());
        edit.performClick();
        assertEquals(act.getString(R.string.manage), edit.getText().toString());
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("more_data", Context.MODE_PRIVATE)
                .getString("more_data_login", null);
        assertTrue(saved, saved.endsWith("&42"));

        AllFunctionAct again = open();
        assertEquals(8, count(again, R.id.fast_grid));
        assertEquals("4", again.fastList.get(0).getCategoryId());
        assertEquals("16", again.fastList.get(7).getCategoryId());

        // Another user gets the shared list.
        App.getInstance().user.setId("43");
        assertEquals(4, count(open(), R.id.fast_grid));
    }
}
