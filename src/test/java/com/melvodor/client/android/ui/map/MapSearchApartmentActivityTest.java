/*
 * Tests the flat-finding map screen against a local AppServer that is started before each test and
 * closed after it. Each test registers canned JSON for the request paths it needs, starts
 * MapSearchApartmentActivity, and waits until markers appear. It reads them from the private
 * infoIndexesByMarker map and taps them through the screen's own marker listener. The assertions
 * cover the parameters each request carried, the header and rows of the room list, paging as the
 * list scrolls, the page a row opens, and the room table's height as it closes and reopens.
 */
package com.melvodor.client.android.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.app.WebViewAct;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import server.StandInServer;

/** Finding a flat on the map: one marker a location, and a tapped location's rooms page by page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapSearchApartmentActivityTest {

    /**
     * Three locations. L1 (type 0) counts room types, L2 (type 1) counts houses, and L3 has no
     * coordinates. The marker map's values are indexes into this list, so index 0 is L1 and index
     * 1 is L2.
     */
    private static final String LOCATIONS = "{\"code\":\"0000\",\"data\":["
            + "{\"id\":\"L1\",\"name\":\"青年公寓\",\"latitude\":\"30.27\",\"longitude\":\"120.15\",\"location_type\":0,\"roomTypeCount\":3,\"min_price\":1500.6},"
            + "{\"id\":\"L2\",\"name\":\"城西小区\",\"latitude\":\"30.29\",\"longitude\":\"120.08\",\"location_type\":1,\"houseCount\":12,\"min_price\":2100},"
            + "{\"id\":\"L3\",\"name\":\"未定位\",\"location_type\":1,\"houseCount\":1}]}";

    /**
     * A new server for each test, so answers and recorded requests never carry over between tests.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * A page of count rooms with ids R<from> onward. Each label field is a string that holds a
     * JSON array, not a JSON array itself.
     */
    private static String rooms(int from, int count) {
        StringBuilder sb = new StringBuilder("{\"code\":\"0000\",\"data\":[");
        for (int i = 0; i < count; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":\"R").append(from + i).append("\",\"location_name\":\"城西小区\",\"house_name\":\"")
                    .append(from + i).append("室\",\"img\":\"house/r.jpg\",\"house_type\":1,\"rent_unit_price\":2500.8,\"area\":35.5,\"floor_name\":\"3层\",")
                    .append("\"regional_name\":\"西湖区\",\"abusiness\":\"文三路\",\"label\":\"[\\\"近地铁\\\",\\\"精装\\\"]\"}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Counts every recorded request to getRooms so far. A count that stays the same after a scroll
     * shows no further page was asked for.
     */
    private int roomRequests() {
        int n = 0;
        for (StandInServer.Request r : server.requests) {
            n += r.path.endsWith("/house/map/getRooms") ? 1 : 0;
        }
        return n;
    }

    /**
     * Finds the marker whose stored index matches and passes it to the activity's own
     * OnMarkerClickListener, so the same code runs as for a real tap. Fails if that location has
     * no marker.
     */
    @SuppressWarnings("unchecked")
    private static void tapMarker(MapSearchApartmentActivity act, int index) throws Exception {
        Field markers = MapSearchApartmentActivity.class.getDeclaredField("infoIndexesByMarker");
        markers.setAccessible(true);
        Field listener = MapSearchApartmentActivity.class.getDeclaredField("onMarkerClickListener");
        listener.setAccessible(true);
        for (Map.Entry<Marker, Integer> e : ((Map<Marker, Integer>) markers.get(act)).entrySet()) {
            if (e.getValue() == index) {
                ((AMap.OnMarkerClickListener) listener.get(act)).onMarkerClick(e.getKey());
                return;
            }
        }
        throw new AssertionError("no marker for location " + index);
    }

    @Test
    public void aTappedLocationListsItsRoomsPageByPageAndARoomOpensItsPage() throws Exception {
        // Registered before the activity starts, because setup already sends the locations
        // request.
        server.answer("/ovulive/owner/house/map/getRoomLocations", LOCATIONS);
        MapSearchApartmentActivity act = Robolectric.buildActivity(MapSearchApartmentActivity.class).setup().get();
        assertEquals("218", server.request("/house/map/getRoomLocations").params.get("cityId"));
        Field markers = MapSearchApartmentActivity.class.getDeclaredField("infoIndexesByMarker");
        markers.setAccessible(true);
        // The location without coordinates gets no marker.
        AppServer.await(() -> {
            // The await condition cannot throw a checked exception, so the reflective read's
            // IllegalAccessException is rethrown unchecked.
            try {
                return ((Map<?, ?>) markers.get(act)).size() == 2;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        // Scattered rooms: a full page of ten asks for the next; a shorter one ends the list.
        server.answer("/house/map/getRooms", rooms(1, 10));
        // Index 1 is L2, a type-1 location, so its rooms come from getRooms.
        tapMarker(act, 1);
        TextView header = act.findViewById(R.id.tableHeaderTextView);
        // The header is the name with houseCount and 套, i.e. 12 houses here.
        assertEquals("城西小区（12套）", header.getText().toString());
        StandInServer.Request first = server.request("/house/map/getRooms");
        assertEquals("L2", first.params.get("locationId"));
        assertEquals("1", first.params.get("pageNum"));
        RecyclerView list = act.findViewById(R.id.recyclerView);
        // Ten rooms make 11 items, one row beyond the rooms themselves.
        AppServer.await(() -> list.getAdapter().getItemCount() == 11);

        server.answer("/house/map/getRooms", rooms(11, 3));
        list.smoothScrollToPosition(10);
        // Advances the main looper's clock two seconds so the smooth scroll ends and its scroll
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.Request second = server.request("/house/map/getRooms");
        assertEquals("2", second.params.get("pageNum"));
        // The page of 3 is shorter than 10, so the list holds 13 rooms plus the extra row, 14
        // items.
        AppServer.await(() -> list.getAdapter().getItemCount() == 14);
        int asked = roomRequests();
        list.smoothScrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A short real-time wait so a request set off by the scroll would already be recorded
        // before counting.
        Thread.sleep(200);
        assertEquals(asked, roomRequests());

        // A room's row: whole flat, the price cut to whole yuan, two labels; a tap opens its page.
        list.scrollToPosition(0);
        // Runs the pending layout so the first row is bound before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // house_type 1 gives the 整租 prefix, then location_name, "·" and house_name.
        assertEquals("[整租]城西小区·1室", ((TextView) row.itemView.findViewById(R.id.titleLabel)).getText().toString());
        // The price is cut, not rounded: 2500.8 shows as 2500, where rounding would give 2501.
        assertEquals("¥ 2500/月", ((TextView) row.itemView.findViewById(R.id.priceLabel)).getText().toString());
        assertEquals("精装", ((TextView) row.itemView.findViewById(R.id.label1)).getText().toString());
        assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.label2).getVisibility());
        row.itemView.performClick();
        Intent toRoom = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), toRoom.getComponent().getClassName());
        // The room page URL is HOME_URL_PRE plus the detail path and the room's id.
        assertEquals(Config.HOME_URL_PRE + "tertiaryHouse/detail/info?id=R1", toRoom.getStringExtra("url"));

        // A building of room types: its own header and request, the list starting over.
        server.answer("/house/map/getFocusRooms", "{\"code\":\"0000\",\"data\":[]}");
        tapMarker(act, 0);
        // Type 0 uses roomTypeCount with 个房型 and asks getFocusRooms, whose key is location_id
        // rather than locationId.
        assertEquals("青年公寓（3个房型）", header.getText().toString());
        StandInServer.Request focus = server.request("/house/map/getFocusRooms");
        assertEquals("L1", focus.params.get("location_id"));
        assertEquals("1", focus.params.get("pageNum"));
        // Empty data leaves only the single extra row, so the 14 items from L2 are gone.
        AppServer.await(() -> list.getAdapter().getItemCount() == 1);
        // No row was clicked after the earlier intent was taken, so nothing new was started.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aNewUserOpensTheMapOnTheStandInAndSeesABuildingsRoomTypes() throws Exception {
        // No answers are registered, so every response comes from AppServer's own defaults, which
        // supply the name, id and count checked below.
        MapSearchApartmentActivity act = Robolectric.buildActivity(MapSearchApartmentActivity.class).setup().get();
        Field markers = MapSearchApartmentActivity.class.getDeclaredField("infoIndexesByMarker");
        markers.setAccessible(true);
        AppServer.await(() -> {
            try {
                return ((Map<?, ?>) markers.get(act)).size() == 2;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        tapMarker(act, 0);
        assertEquals("创客公寓（2个房型）", ((TextView) act.findViewById(R.id.tableHeaderTextView)).getText().toString());
        assertEquals("21", server.request("/house/map/getFocusRooms").params.get("location_id"));
        RecyclerView list = act.findViewById(R.id.recyclerView);
        AppServer.await(() -> list.getAdapter().getItemCount() == 3);
        // Measures and lays the list out by hand so its view holders exist before the rows are
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("一室一厅", ((TextView) row.itemView.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("¥ 2500/月", ((TextView) row.itemView.findViewById(R.id.priceLabel)).getText().toString());
    }

    @Test
    public void theRoomTableClosesAndOpensAgain() throws Exception {
        MapSearchApartmentActivity act = Robolectric.buildActivity(MapSearchApartmentActivity.class).setup().get();
        View table = act.findViewById(R.id.tableTopConstrain);
        // Gives the location answer time to arrive so a marker exists before the tap.
        server.settle(300);
        tapMarker(act, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping a marker opens the table to Config.TABLE_HEIGHT; the close button brings it to
        // 0, and tapping again restores it.
        assertEquals(MapSearchApartmentActivity.Config.TABLE_HEIGHT, table.getMeasuredHeight());
        act.findViewById(R.id.closeTableButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, table.getMeasuredHeight());
        tapMarker(act, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MapSearchApartmentActivity.Config.TABLE_HEIGHT, table.getMeasuredHeight());
    }
}
