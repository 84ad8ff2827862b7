/*
 * Exercises PinnedAdapter, a list of categories, each with a grid of sub-categories. Consecutive
 * rows that share a category_name share one visible title and one pinned header. The setup parses
 * four rows forming two runs of two and loads them through updateData. The first test checks which
 * rows show the title and the header state at each position. The second clicks grid items, reads
 * the search intent, then starts ProductSearchResultAct against AppServer to check what it
 * requests. ConscryptMode OFF keeps Robolectric's Conscrypt provider switched off.
 */
package com.melvodor.client.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.SortEntity;
import com.melvodor.client.android.ui.v4.ProductSearchResultAct;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The right-hand category list of the all-categories screen, fed as that screen parses its answer.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PinnedAdapterTest {

    /**
     * Names repeat in pairs, so rows 0 and 1 form one run and rows 2 and 3 another. Row 0 has two
     * sub-categories; each other row has one.
     */
    private static final String DATA = "["
            + "{\"id\":\"1\",\"category_name\":\"办公\",\"product_category_list\":[{\"id\":\"11\",\"name\":\"打印机\"},{\"id\":\"12\",\"name\":\"桌椅\"}]},"
            + "{\"id\":\"2\",\"category_name\":\"办公\",\"product_category_list\":[{\"id\":\"13\",\"name\":\"白板\"}]},"
            + "{\"id\":\"3\",\"category_name\":\"生活\",\"product_category_list\":[{\"id\":\"21\",\"name\":\"咖啡\"}]},"
            + "{\"id\":\"4\",\"category_name\":\"生活\",\"product_category_list\":[{\"id\":\"22\",\"name\":\"绿植\"}]}]";

    private Activity activity;
    private PinnedAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<SortEntity> list = new Gson().fromJson(DATA, new TypeToken<ArrayList<SortEntity>>() { }.getType());
        // The adapter is built empty and then filled by updateData, so the tests go through the
        // refresh path.
        adapter = new PinnedAdapter(activity, new ArrayList<SortEntity>());
        adapter.updateData(list);
    }

    /**
     * Renders the row at a position with no recycled view each time.
     */
    private View row(int position) {
        return adapter.getView(position, null, new FrameLayout(activity));
    }

    @Test
    public void aCategoryTitleShowsOncePerRunAndTheHeaderIsPushedWhereANewOneStarts() {
        TextView first = row(0).findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("办公", first.getText().toString());
        // A row whose category name matches the row above it hides its title.
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_right).getVisibility());
        TextView third = row(2).findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, third.getVisibility());
        assertEquals("生活", third.getText().toString());
        assertEquals(View.GONE, row(3).findViewById(R.id.tv_right).getVisibility());

        // A negative position gives no header.
        assertEquals(PinnedAdapter.PINNED_HEADER_GONE, adapter.getPinnedHeaderState(-1));
        assertEquals(PinnedAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(0));
        assertEquals(PinnedAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(1));
        // Position 2 is the first row of the second run and reports pushed up. Position 0 starts
        // the first run but has no row above it, so it stays visible. Position 3 is in the middle
        // of a run and is also visible.
        assertEquals(PinnedAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(2));
        assertEquals(PinnedAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(3));
        TextView header = new TextView(activity);
        // The header text follows the category of the position given.
        adapter.configurePinnedHeader(header, 2);
        assertEquals("生活", header.getText().toString());
    }

    @Test
    public void tappingASubCategoryOpensItsProductSearch() throws Exception {
        GridView grid = row(0).findViewById(R.id.gv_right);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 1 is row 0's second sub-category, and its name and id become the search extras.
        grid.performItemClick(null, 1, 1);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductSearchResultAct.class.getName(), search.getComponent().getClassName());
        assertEquals("0", search.getStringExtra("search_type"));
        assertEquals("type", search.getStringExtra("form_type"));
        assertEquals("桌椅", search.getStringExtra("keyWord"));
        assertEquals("12", search.getStringExtra("category_id"));

        GridView other = row(2).findViewById(R.id.gv_right);
        // Row 2's only sub-category has id 21, which shows that each row's grid uses that row's
        // own list.
        other.performItemClick(null, 0, 0);
        assertEquals("21", shadowOf(activity).getNextStartedActivity().getStringExtra("category_id"));

        // The search it opens asks for that category's products.
        try (AppServer server = AppServer.install()) {
            ProductSearchResultAct act = Robolectric.buildActivity(ProductSearchResultAct.class, search).setup().get();
            // The request body is JSON under the "params" parameter, with the search fields in its
            // data object.
            JSONObject sent = new JSONObject(server.request("/product/search/products").params.get("params")).getJSONObject("data");
            assertEquals("12", sent.getString("category_id"));
            assertEquals("桌椅", sent.getString("search_key"));

            // The filter keeps it: a price range and 确定 search that category again.
            server.settle(200);
            // The test expects the name_p2 option followed by ok to send a minimum price of 20,
            // and to keep the category id from the first search.
            act.findViewById(R.id.name_p2).performClick();
            act.findViewById(R.id.ok).performClick();
            sent = new JSONObject(server.request("/product/search/products").params.get("params")).getJSONObject("data");
            assertEquals("20", sent.getString("min_price"));
            assertEquals("12", sent.getString("category_id"));
        }
    }
}
