/*
 * Exercises AllFunctionAct's quick menu in fast_grid, while space_grid and good_grid hold the
 * entries that can be added to it. Each test sets up GuideAct first. The token preference decides
 * whether the edit button opens LoginAct or enters edit mode, and the @After hook clears the
 * token. In edit mode a tap on a fast entry removes it and a tap on another grid adds it, with the
 * count held between 4 and 9 and a toast at each limit. Leaving edit mode saves the list tagged
 * with the user id, and a different id gets the shared list. The last test lists doors from WiFi
 * scan results and slides each door's bar.
 */
package com.melvodor.client.android.ui.mainv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.GuideAct;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.widget.LockListDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** The "all functions" page: the quick menu a user keeps, between 4 and 9 entries, per user. */
@RunWith(RobolectricTestRunner.class)
public class AllFunctionActTest {

    @After
    public void signOut() {
        // An empty token means signed out in these tests; resetting it undoes the sign-in of a
        // test that set one.
        AppPreference.I().putString("token", "");
    }

    private static AllFunctionAct open() {
        return Robolectric.buildActivity(AllFunctionAct.class).setup().get();
    }

    /**
     * performItemClick with a null view and id 0 reaches the grid's item-click listener the way a
     * tap on that position would.
     */
    private static void tap(AllFunctionAct act, int gridId, int position) {
        GridView grid = act.findViewById(gridId);
        grid.performItemClick(null, position, 0);
    }

    private static int count(AllFunctionAct act, int gridId) {
        return ((GridView) act.findViewById(gridId)).getAdapter().getCount();
    }

    /**
     * Idles the main looper first because the toast is shown from posted work. It assumes a toast
     * exists and reads its text through tv_toast_text.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void theGuidesShortcutsShowAsAddedAndEditingNeedsSignIn() {
        Robolectric.buildActivity(GuideAct.class).setup();
        AllFunctionAct act = open();

        // Without sign-in the fast grid holds 4 entries, and the isAdd flags in the other two
        // lists mark which entries are in it.
        assertEquals(4, count(act, R.id.fast_grid));
        assertEquals("1", act.spacelist.get(0).getIsAdd()); // open door
        assertEquals("0", act.spacelist.get(1).getIsAdd()); // meeting rooms
        assertEquals("1", act.goodlist.get(0).getIsAdd());  // office moving

        // A tap in normal mode opens the entry's screen.
        tap(act, R.id.fast_grid, 3);
        assertEquals(CommunityManagerAct.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Not signed in, the edit button starts LoginAct for a result instead of entering edit
        // mode.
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

        // Signed in, the same button enters edit mode, and its text turns to complete.
        edit.performClick();
        assertEquals(act.getString(R.string.complete), edit.getText().toString());
        // Removing from a grid of 4 is refused with the less_four toast, and the count stays 4.
        tap(act, R.id.fast_grid, 0);
        assertEquals(act.getString(R.string.less_four), toast());
        assertEquals(4, count(act, R.id.fast_grid));

        // Meeting rooms, visitors, orders, industry channels, air conditioning: 9 in all.
        for (int position : new int[] {1, 2, 4, 6, 7}) {
            // Each tap on an entry not yet added appends it, taking the grid from 4 to 9.
            tap(act, R.id.space_grid, position);
        }
        assertEquals(9, count(act, R.id.fast_grid));
        // A tenth entry is refused with the more_nine toast, so 9 is the upper bound.
        tap(act, R.id.good_grid, 1);
        assertEquals(act.getString(R.string.more_nine), toast());
        assertEquals(9, count(act, R.id.fast_grid));

        tap(act, R.id.fast_grid, 0); // drops office moving
        assertEquals(8, count(act, R.id.fast_grid));
        // Removing an entry also clears its isAdd flag in the list it came from.
        assertEquals("0", act.goodlist.get(0).getIsAdd());
        edit.performClick();
        assertEquals(act.getString(R.string.manage), edit.getText().toString());
        // Leaving edit mode writes the list to the more_data file under more_data_login, with &42
        // appended for the user's id.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("more_data", Context.MODE_PRIVATE)
                .getString("more_data_login", null);
        assertTrue(saved, saved.endsWith("&42"));

        // A new activity reads the saved list back: 8 entries, the first with categoryId 4 and the
        // last with 16.
        AllFunctionAct again = open();
        assertEquals(8, count(again, R.id.fast_grid));
        assertEquals("4", again.fastList.get(0).getCategoryId());
        assertEquals("16", again.fastList.get(7).getCategoryId());

        // Another user gets the shared list.
        App.getInstance().user.setId("43");
        // With id 43 the saved value's &42 suffix does not match, so the 4 shared entries show.
        assertEquals(4, count(open(), R.id.fast_grid));
    }

    /** Drags the bar's thumb from its left end to its right end, as a finger would. */
    private static void slide(SeekBar bar) {
        // All events share one timestamp. The finger goes down at x=1 and moves to half and then
        // full width along the bar's middle, so the thumb travels the whole track.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void theDoorsNearbyAreListedAndOnlyThePermittedOneSlidesOpen() throws Exception {
        Robolectric.buildActivity(GuideAct.class).setup();
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            // Two scan results in reach, and the door dialog is expected to list exactly two rows.
            shadowOf(wifi).setScanResults(Arrays.asList( // the doors' access points in reach
                    ShadowScanResult.newInstance("DM-1", "c1:02:03:04:05:16", "", -40, 2412),
                    ShadowScanResult.newInstance("DM-2", "c1:02:03:04:05:17", "", -40, 2412)));
            AllFunctionAct act = open();
            tap(act, R.id.space_grid, 0); // open the door
            AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof LockListDialog);
            ListView doors = ShadowDialog.getLatestDialog().findViewById(R.id.lv_lock_list);
            AppServer.await(() -> doors.getChildCount() == 2);
            View ad = ShadowDialog.getLatestDialog().findViewById(R.id.ad);
            AppServer.await(() -> ad.getVisibility() == View.GONE); // the QR code shows instead
            // The white date and daily line then sit on the header's theme_1, not on the dialog's white.
            assertEquals(act.getResources().getColor(R.color.theme_1), ((ColorDrawable) ((View) ad.getParent()).getBackground()).getColor());
            SeekBar may = doors.getChildAt(0).findViewById(R.id.slider_seekbar); // 创客空间大门, "0"
            SeekBar mayNot = doors.getChildAt(1).findViewById(R.id.slider_seekbar); // 小会议室, "1"

            // The refused door is slid first, so any request it sent would come before the
            // permitted door's request.
            slide(mayNot);
            slide(may);
            JSONObject sent = new JSONObject(server.request("/door/wifiOpen").params.get("params")).getJSONObject("data");
            // The scan gave the MAC in lower case, and the request carries it in upper case.
            assertEquals("C1:02:03:04:05:16", sent.getString("deviceWifiMac"));
            AppServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // opened
        }
    }
}
