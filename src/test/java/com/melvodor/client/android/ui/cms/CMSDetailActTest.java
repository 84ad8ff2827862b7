/*
 * Checks the address that CMSDetailAct loads in its WebView, built from Config.REQ_URL_REQ,
 * /mobile/cms/ and the url extra, first without a token and then with one. Each call to loaded
 * builds a new activity and reads the last URL its shadow WebView was asked to load.
 */
package com.melvodor.client.android.ui.cms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.app.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An article page: the address it loads, with the signed-in user's token. */
@RunWith(RobolectricTestRunner.class)
public class CMSDetailActTest {

    @After
    public void signOut() {
        // Resets the stored token to empty so later tests load addresses without it.
        AppPreference.I().putString("token", "");
    }

    private static String loaded(Intent intent) {
        CMSDetailAct act = Robolectric.buildActivity(CMSDetailAct.class, intent).setup().get();
        return shadowOf((WebView) act.findViewById(R.id.wv_cms_detail)).getLastLoadedUrl();
    }

    @Test
    public void theTokenJoinsTheArticleAddressAsItsFirstOrLaterParameter() {
        // From the search list: a path with no query ("info").
        Intent fromSearch = new Intent(RuntimeEnvironment.getApplication(), CMSDetailAct.class)
                .putExtra("info", "info").putExtra("url", "view_V101/15").putExtra("title", "文章");
        // From an ad or a link: a path that already has a query.
        Intent fromAd = new Intent(RuntimeEnvironment.getApplication(), CMSDetailAct.class)
                .putExtra("id", "15").putExtra("url", "view_V101?contentId=15");
        String base = Config.REQ_URL_REQ + "/mobile/cms/";

        // With no token yet, both addresses load unchanged.
        assertEquals(base + "view_V101/15", loaded(fromSearch));
        assertEquals(base + "view_V101?contentId=15", loaded(fromAd));

        // Both the stored preference and App's token field are set before the activities are
        // built. The token is then appended with ? when the path has no query
        // (view_V101/15?token=tk1) and with & when it already has one
        // (view_V101?contentId=15&token=tk1).
        AppPreference.I().putString("token", "tk1");
        App.getInstance().token = "tk1";
        assertEquals(base + "view_V101/15?token=tk1", loaded(fromSearch));
        assertEquals(base + "view_V101?contentId=15&token=tk1", loaded(fromAd));
    }
}
