/*
 * Walks the add-address flow across two screens against AppServer, while signed in; the finally
 * block signs out so later tests start signed out. The book's add button starts EditAddressAct for
 * a result. That intent is used to build the editor by hand, because Robolectric does not start
 * activities itself. The region dialog is walked through four levels, each taking one region-list
 * request before its tap. The form is then saved and the JSON it sends is checked. Last, the OK
 * result is handed back to the book, which asks for its list again.
 */
package com.melvodor.client.android.ui.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A signed-in member adds a delivery address from the address book: the region is picked level by
 * level from the server's list, the new address is saved and the book loads again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddressManagerActTest {

    /**
     * Sleeps past the half-second guard, clicks, then drains the main looper so that dialogs and
     * toasts posted by the click exist before the caller inspects the screen.
     */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // taps closer than 0.5 s are dropped
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAddressIsAddedFromTheAddressBook() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            AddressManagerAct book = Robolectric.buildActivity(AddressManagerAct.class).setup().get();
            // The book asks for its list once it is open. This call takes that request before the
            // rows are awaited.
            server.request("/address/receiving/list");
            ListView addresses = book.findViewById(R.id.address_list);
            AppServer.await(() -> addresses.getAdapter().getCount() == 3); // the title row and two addresses

            tap(book.findViewById(R.id.btn_add_address));
            // The same intent is used twice: to build the editor, and later to deliver the
            // editor's result back to the book.
            Intent add = shadowOf(book).getNextStartedActivityForResult().intent;
            EditAddressAct edit = Robolectric.buildActivity(EditAddressAct.class, add).setup().get();
            assertEquals("添加新地址", ((TextView) edit.findViewById(R.id.top_list_title)).getText().toString());
            tap(edit.findViewById(R.id.select_area));
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView regions = picker.findViewById(R.id.listView);
            // Province, city, district and street, each picked from the list the server sends.
            for (int level = 0; level < 4; level++) {
                server.request("/app/region/list");
                // Each level's list is requested only after the previous pick. So the request is
                // taken first, and the server gets 100 ms to settle before the item at index level
                // is clicked: index 0 for the province, up to index 3 for the street.
                server.settle(100);
                regions.performItemClick(null, level, level);
            }
            // The four picked names are joined with no separators in the area field.
            assertEquals("广东省深圳市南山区粤海街道", ((TextView) edit.findViewById(R.id.select_area)).getText().toString());

            ((EditText) edit.findViewById(R.id.et_name)).setText("李明");
            ((EditText) edit.findViewById(R.id.et_tel)).setText("13800138000");
            ((EditText) edit.findViewById(R.id.et_address)).setText("科技园一号楼501室");
            tap(edit.findViewById(R.id.btn_save));
            // The saved form arrives as a JSON string in the params field, with the address fields
            // under data.
            JSONObject sent = new JSONObject(server.request("/address/receiving/saveOrUpdate").params.get("params")).getJSONObject("data");
            // An empty receiving_address_id marks a new address. The edit test below sends 31 for
            // an existing one.
            assertEquals("", sent.getString("receiving_address_id"));
            assertEquals("南山区", sent.getString("address_district"));
            // The street picked at the fourth level is also sent by its id.
            assertEquals("31551", sent.getString("address_street_id"));
            assertEquals("科技园一号楼501室", sent.getString("address_detail"));
            // Saving finishes the editor only after the server answers, so the finish is awaited
            // rather than asserted at once.
            AppServer.await(edit::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

            // This hands the result back by hand, as the system would do when the editor finishes.
            shadowOf(book).receiveResult(add, Activity.RESULT_OK, null);
            server.request("/address/receiving/list");
        } finally {
            // This runs even when an assertion fails, so no run leaves a member signed in.
            AppPreference.I().clear(); // signed out
        }
    }
}
