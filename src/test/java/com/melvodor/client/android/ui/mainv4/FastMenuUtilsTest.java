/*
 * Checks FastMenuUtils filling a GridView, both from the shortcut types a server lists and from
 * lists saved in the more_data preferences. Labels are read through each adapter view's name
 * field, and the shown list is read from the grid's tag. The first test shows that an unknown type
 * is dropped, All is appended, and the stored copy leaves All out. The second shows that the
 * more_data_login list is used only with a token set and a suffix after & that equals the current
 * user id; otherwise the more_data_FAST list plus All is shown.
 */
package com.melvodor.client.android.ui.mainv4;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.MenuEntity;
import com.melvodor.client.android.ui.app.AppPreference;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's quick menu: the shortcut types the server lists, and whose list is shown. */
@RunWith(RobolectricTestRunner.class)
public class FastMenuUtilsTest {

    @After
    public void signOut() {
        // Clears the sign-in that the second test sets.
        AppPreference.I().putString("token", "");
    }

    /**
     * Builds the view for the position through the adapter and reads its name text.
     */
    private static String label(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        return ((TextView) adapter.getView(position, null, grid).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void theServersShortcutTypesBecomeTheStoredMenuWithAllAtTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        // Types 2, 11 and 16 become repair, the_answer and air_main_home_title; 15 matches none
        // and is skipped.
        new FastMenuUtils(activity, grid).shortCuntData(
                "[{\"type\":\"2\"},{\"type\":\"15\"},{\"type\":\"11\"},{\"type\":\"16\"}]");

        // Type 15 has no entry; the rest keep their order and "All" closes the grid.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.repair_title), label(grid, 0));
        assertEquals(activity.getString(R.string.the_answer), label(grid, 1));
        assertEquals(activity.getString(R.string.air_main_home_title), label(grid, 2));
        assertEquals(activity.getString(R.string.all), label(grid, 3));
        @SuppressWarnings("unchecked")
        List<MenuEntity> shown = (List<MenuEntity>) grid.getTag();
        // Type 11 is held as categoryId 10, so type and categoryId are different numbers.
        assertEquals("10", shown.get(1).getCategoryId());
        // The closing All entry jumps to AllFunctionAct by class name.
        assertEquals(AllFunctionAct.class.getName(), shown.get(3).getPageJump());

        // What is stored is the list without "All".
        String stored = activity.getSharedPreferences("more_data", Context.MODE_PRIVATE).getString("more_data_FAST", null);
        JSONArray data = new JSONObject(stored).getJSONArray("data");
        // Three entries are stored for the three known types, with All not among them; pageJump
        // holds a full class name.
        assertEquals(3, data.length());
        assertEquals("com.melvodor.client.android.ui.property.RepairSelectTypeAct", data.getJSONObject(0).getString("pageJump"));
    }

    @Test
    public void aSignedInUserSeesTheListSavedUnderTheirIdOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        FastMenuUtils menu = new FastMenuUtils(activity, grid);
        // commit writes synchronously, so the values are in place for the next initGridMenuView.
        activity.getSharedPreferences("more_data", Context.MODE_PRIVATE).edit()
                .putString("more_data_FAST", "{\"data\":[{\"categoryId\":\"4\",\"icon\":\"ico_function_repair\"},{\"categoryId\":\"6\",\"icon\":\"ico_manager\"}]}")
                .putString("more_data_login", "{\"data\":[{\"categoryId\":\"7\",\"icon\":\"ico_function_office\"}]}&42")
                .commit();
        AppPreference.I().putString("token", "signed-in");

        App.getInstance().user.setId("42");
        menu.initGridMenuView();
        // Signed in as 42, the login list shows: its one entry plus All.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.move_office_title), label(grid, 0));

        App.getInstance().user.setId("43");
        menu.initGridMenuView();
        // For 43 the &42 suffix does not match, so the two shared entries plus All show.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.repair_title), label(grid, 0));

        // Signed out, the shared list is shown whatever was saved for a user.
        AppPreference.I().putString("token", "");
        App.getInstance().user.setId("42");
        menu.initGridMenuView();
        // Without a token the shared list shows even for id 42.
        assertEquals(3, grid.getAdapter().getCount());
    }
}
