/*
 * Each test opens SearchAct through open, passing the module as the "type" extra. search types a
 * word, clicks search and checks that the page finishes with result code 10 and the word as
 * "data". history reads the entries the page loaded into its mlist field. History written by one
 * instance is read by the next instance in the same test.
 */
package com.melvodor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvodor.client.android.database.HistoryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search page: words searched are returned to the caller and kept per module, newest first. */
@RunWith(RobolectricTestRunner.class)
public class SearchActTest {

    /**
     * setup runs the whole start of the page's life, so the history list and footer are already
     * filled as they are on screen.
     */
    private static SearchAct open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAct.class).putExtra("type", type);
        return Robolectric.buildActivity(SearchAct.class, intent).setup().get();
    }

    /**
     * Every word, even an empty one, must come back to the caller.
     */
    private static SearchAct search(String type, String word) {
        SearchAct act = open(type);
        ((EditText) act.findViewById(R.id.editText)).setText(word);
        act.findViewById(R.id.search).performClick();
        assertTrue(act.isFinishing());
        assertEquals(10, shadowOf(act).getResultCode());
        assertEquals(word, shadowOf(act).getResultIntent().getStringExtra("data"));
        return act;
    }

    /**
     * Keeps the order of mlist, which is newest first.
     */
    private static List<String> history(SearchAct act) {
        List<String> names = new ArrayList<>();
        for (HistoryEntity entity : act.mlist) {
            names.add(entity.getName());
        }
        return names;
    }

    @Test
    public void searchedWordsAreKeptForTheirModuleAndOfferedAgain() {
        search("5", "loft");
        search("5", "office");
        // The empty word is returned, but the next check shows that it is not added to history.
        search("5", "");

        SearchAct act = open("5");
        assertEquals(Arrays.asList("office", "loft"), history(act));
        // The footer is visible only while there is history.
        assertEquals(View.VISIBLE, act.footerView.getVisibility());
        // A tapped entry is returned as if typed.
        ((ListView) act.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        assertEquals(10, shadowOf(act).getResultCode());
        assertEquals("loft", shadowOf(act).getResultIntent().getStringExtra("data"));

        // Module "3" sees none of module "5"'s words.
        SearchAct other = open("3");
        assertEquals(0, other.mlist.size());
        assertEquals(View.GONE, other.footerView.getVisibility());

        act = open("5");
        // Clearing hides the footer at once, and a fresh page shows that the history is gone.
        act.clear.performClick();
        assertEquals(View.GONE, act.footerView.getVisibility());
        assertEquals(0, open("5").mlist.size());
    }

    @Test
    public void aWordSearchedAgainStaysInHistoryOnceAndComesFirst() {
        search("6", "loft");
        // The same word searched twice is kept once.
        search("6", "loft");
        assertEquals(Arrays.asList("loft"), history(open("6")));

        search("6", "office");
        // Searching an older word again moves it to the front.
        search("6", "loft");
        assertEquals(Arrays.asList("loft", "office"), history(open("6")));
    }
}
