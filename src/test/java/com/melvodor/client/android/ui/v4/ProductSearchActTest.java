/*
 * Drives ProductSearchAct by typing into its search box and firing the keyboard's search action,
 * then inspects the intent it starts for ProductSearchResultAct. The history is checked by opening
 * a fresh activity after the earlier searches, so saved words must outlive each activity. The
 * expected order shows that a word searched again moves to the front rather than being stored
 * twice. The second test picks the merchant type through the type dialog before searching.
 */
package com.melvodor.client.android.ui.v4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Product search: the word searched opens the results and is kept once, newest first, in the history. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchActTest {

    /**
     * The hint travels as the search_word extra; null means the screen has no hint.
     */
    private static ProductSearchAct open(String hint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchAct.class);
        intent.putExtra("search_word", hint);
        return Robolectric.buildActivity(ProductSearchAct.class, intent).setup().get();
    }

    /** Types word (may be empty) and presses the keyboard's search key; returns the screen it opens. */
    private static Intent search(ProductSearchAct act, String word) {
        EditText box = (EditText) act.findViewById(R.id.search_edit);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Takes the next started intent off the shadow, or null if the search started nothing.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void searchOpensResultsAndKeepsEachWordOnceNewestFirst() {
        ProductSearchAct act = open(null);
        Intent results = search(act, "coffee");
        assertEquals(ProductSearchResultAct.class.getName(), results.getComponent().getClassName());
        assertEquals("coffee", results.getStringExtra("keyWord"));
        assertEquals("search", results.getStringExtra("form_type"));
        // With no type chosen, search_type is 0; the fallback -1 would mean the extra was absent.
        assertEquals(0, results.getIntExtra("search_type", -1));
        // Searching coffee again after tea must move it ahead of tea instead of adding a second
        // entry.
        search(act, "tea");
        search(act, "coffee");

        // An empty box searches the word the caller passed as hint.
        act = open("cake");
        // The empty box falls back to the hint, and the hint is what gets stored in the history.
        assertEquals("cake", search(act, "").getStringExtra("keyWord"));

        ViewGroup history = (ViewGroup) open(null).findViewById(R.id.search_history_word);
        // The searches were coffee, tea, coffee and cake, so the history holds three distinct
        // words: cake, coffee, tea.
        assertEquals(3, history.getChildCount());
        assertEquals("cake", ((TextView) history.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("coffee", ((TextView) history.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("tea", ((TextView) history.getChildAt(2).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theTypeDialogsMerchantRowSearchesMerchants() throws InterruptedException {
        ProductSearchAct act = open(null);
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        // Opens the type dialog; in each of its rows the label is child 1.
        act.findViewById(R.id.type_layout).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ViewGroup merchants = (ViewGroup) types.findViewById(R.id.resource_layout);
        assertEquals("商家", ((TextView) merchants.getChildAt(1)).getText().toString());
        assertEquals("商品", ((TextView) ((ViewGroup) types.findViewById(R.id.product_layout)).getChildAt(1)).getText().toString());
        // The choice stays with the activity, so the next search carries search_type 1.
        merchants.performClick();
        assertEquals(1, search(act, "coffee").getIntExtra("search_type", -1));
    }
}
