/*
 * Runs searches on MainSearchAct against AppServer. It checks that the typed term goes out as
 * queryString, that the three results fill the list and open the matching event, and that a term
 * searched twice is kept once in the stored history. The history assertion is made on a second
 * MainSearchAct built afterwards, so it shows the history outlives the activity that wrote it.
 */
package com.melvodor.client.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.event.EventDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The site search, started with the stand-in as a new user would: its results, and a result opened. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainSearchActTest {

    @Test
    public void aSearchShowsTheResultsOfTheAnswerAndAnEventResultOpensItsEvent() throws Exception {
        try (AppServer server = AppServer.install()) {
            MainSearchAct act = Robolectric.buildActivity(MainSearchAct.class).setup().get();
            ((EditText) act.findViewById(R.id.editText)).setText("创业");
            // Leaves more than half a second before the tap, so it is not too close to any earlier
            // tap in the run.
            Thread.sleep(600);
            act.findViewById(R.id.search).performClick();
            // The term typed into editText is what the server receives as queryString.
            assertEquals("创业", server.request("/app/search").params.get("queryString"));

            ListView results = act.findViewById(R.id.listView);
            // The results arrive asynchronously, so the test waits until the adapter holds all
            // three before reading row 0 or the paging view.
            AppServer.await(() -> results.getAdapter().getCount() == 3);
            assertEquals(View.VISIBLE, act.findViewById(R.id.pagingview).getVisibility());
            // getView builds row 0 on its own, because the ListView is never measured or laid out
            // in this test.
            View first = results.getAdapter().getView(0, null, results);
            assertEquals("创业沙龙", ((TextView) first.findViewById(R.id.title)).getText().toString());

            Thread.sleep(600);
            // Tapping row 0 opens EventDetailAct with the result's id, here "21", in the "id"
            // extra.
            results.performItemClick(first, 0, 0);
            Intent opened = shadowOf(act).getNextStartedActivity();
            assertEquals(EventDetailAct.class.getName(), opened.getComponent().getClassName());
            assertEquals("21", opened.getStringExtra("id"));
        }
    }

    @Test
    public void searchingAStoredTermAgainKeepsItOnceInTheHistory() throws Exception {
        try (AppServer server = AppServer.install()) {
            MainSearchAct act = Robolectric.buildActivity(MainSearchAct.class).setup().get();
            // The same term is searched twice, with each tap kept more than half a second from the
            // one before.
            for (int i = 0; i < 2; i++) {
                ((EditText) act.findViewById(R.id.editText)).setText("创业");
                Thread.sleep(600);
                act.findViewById(R.id.search).performClick();
            }

            // A fresh activity reloads the history from storage. One row, and not two, shows a
            // repeated term is not added again.
            MainSearchAct again = Robolectric.buildActivity(MainSearchAct.class).setup().get();
            ListView history = again.findViewById(R.id.hlistView);
            assertEquals(1, history.getAdapter().getCount());
            View row = history.getAdapter().getView(0, null, history);
            assertEquals("创业", ((TextView) row.findViewById(R.id.name)).getText().toString());
        }
    }
}
