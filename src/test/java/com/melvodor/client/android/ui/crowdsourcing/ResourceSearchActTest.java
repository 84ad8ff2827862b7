/*
 * Each search fills the editText of a fresh ResourceSearchAct and fires the search editor action.
 * The search must close the screen with RESULT_OK and return the word as the data extra. The
 * history is then read from the mlist field of another new instance. Because history outlives each
 * activity, the order of searches within the test decides what the list holds.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.database.HistoryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching services: each word searched is returned and kept once in the history, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSearchActTest {

    private static ResourceSearchAct open() {
        return Robolectric.buildActivity(ResourceSearchAct.class).setup().get();
    }

    private static void search(String word) {
        ResourceSearchAct act = open();
        EditText editText = act.findViewById(R.id.editText);
        editText.setText(word);
        // IME_ACTION_SEARCH triggers the search the way the keyboard's search key would.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(word, shadowOf(act).getResultIntent().getStringExtra("data"));
    }

    private static List<String> history() {
        List<String> names = new ArrayList<>();
        // A new activity is opened so the history is read back as loaded, not from the screen that
        // saved it.
        for (HistoryEntity entity : open().mlist) {
            names.add(entity.getName());
        }
        return names;
    }

    @Test
    public void aWordSearchedAgainIsKeptOnceAtTheTop() {
        search("设计");
        search("设计");
        // Searching 设计 twice keeps a single entry.
        assertEquals(Arrays.asList("设计"), history());

        search("开发");
        search("设计");
        // After 开发, searching 设计 again moves it back to the top rather than adding a second entry.
        assertEquals(Arrays.asList("设计", "开发"), history());
    }
}
