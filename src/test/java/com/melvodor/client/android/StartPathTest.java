/*
 * Each test drives the start path in Robolectric's sandbox, usually beginning from a fresh
 * StartAct. startAndFollow runs StartAct, lets the main looper finish its posted work and returns
 * the Intent it handed over to. guideSeen writes the preferences that make a start count as a
 * later one. The signed-in state is the "token" preference, reset after each test. The test that
 * needs server answers runs inside AppServer's try-with-resources, which settles and restores the
 * proxy and TLS defaults on close.
 */
package com.melvodor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.GuideAct;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowWebView;

/** The app's start path: StartAct, the guide, the main screen's tabs, ConfigAct and web pages. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartPathTest {

    /**
     * Empties the token after every test, because the tab test stores one and MainActivity treats
     * a stored token as signed in.
     */
    @After
    public void signOut() {
        AppPreference.I().putString("token", "");
    }

    /**
     * idle runs the tasks StartAct posted, so a delayed hand-over has already happened before the
     * checks. The returned Intent is null if nothing was started.
     */
    private static Intent startAndFollow() {
        ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.get().isFinishing());
        return shadowOf(start.get()).getNextStartedActivity();
    }

    @Test
    public void aFirstStartLandsOnTheGuide() {
        // With no preferences written, the sandbox looks like a first start.
        assertEquals(GuideAct.class.getName(), startAndFollow().getComponent().getClassName());
    }

    /**
     * Writes both values the guide keeps, using the same keys as Launch's "later" start.
     */
    private static void guideSeen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GuideAct.PRE_GUIDE_FLAG, false)
                .putInt(GuideAct.VERSION_CODE, AppUtil.getVersionCode(RuntimeEnvironment.getApplication()))
                .commit();
    }

    @Test
    public void aLaterStartLandsOnMainActivity() {
        guideSeen();
        assertEquals(MainActivity.class.getName(), startAndFollow().getComponent().getClassName());
    }

    @Test
    public void aLaterStartShowsTheHomePageBuiltFromTheServersAnswers() throws Exception {
        guideSeen();
        try (AppServer server = AppServer.install()) {
            // MainActivity is built from the Intent StartAct made, so it gets whatever extras
            // StartAct passed.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, startAndFollow()).setup().get();
            // The three banners of home/pageInfo, one page each.
            AppServer.await(() -> {
                // The view may not exist until the answer has been handled, which is why it is
                // checked for null. Its first child is the ViewPager whose adapter counts the
                // banners.
                View banners = main.findViewById(R.id.bannersView);
                return banners != null && ((ViewPager) ((ViewGroup) banners).getChildAt(0)).getAdapter().getCount() == 3;
            });
        }
    }

    @Test
    public void aLinkOpensTheAppOnThePageItNames() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("fjhmakerstar://open?ovu_makerstar_jump_type=3&ovu_makerstar_jump_id=12"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest's intent filter sends the browsable link to StartAct.
        assertEquals(StartAct.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // The space page is started last, over the start's own next page.
        StartAct start = Robolectric.buildActivity(StartAct.class, link).setup().get();
        // This first call gives the space page, the activity started last.
        Intent space = shadowOf(start).getNextStartedActivity();
        assertEquals(SpaceDetailV3Act.class.getName(), space.getComponent().getClassName());
        // With jump type 3, the link's jump id 12 arrives as the String extra "id".
        assertEquals("12", space.getStringExtra("id"));
        // Under it is still the guide, because this sandbox has no guide preferences.
        assertEquals(GuideAct.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipGoesOn() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // Discards the hand-over that setup started, so the next call sees only what skip starts.
        shadowOf(start).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the quick-tap guard
        start.findViewById(R.id.skip).performClick();
        // On a first start, skip leads to the guide.
        assertEquals(GuideAct.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theManifestTargetsTheSdkTheCodeIsWrittenForAndAsksForWhatItRequests() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.melvodor.client.android", PackageManager.GET_PERMISSIONS);
        // The target SDK is pinned at 28.
        assertEquals(28, info.applicationInfo.targetSdkVersion);
        // containsAll is used, so the manifest may ask for more than these three permissions.
        assertTrue(Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)));
    }

    @Test
    public void aPageStartsBelowTheTintedStatusBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] at = new int[2];
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).getLocationInWindow(at);
        // The height is looked up by name among the platform's resources. The check that it is
        // above 0 stops a missing resource from passing as 0 == 0.
        int bar = main.getResources().getDimensionPixelSize(
                main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(bar > 0);
        // The content's first child starts exactly one status-bar height down the window.
        assertEquals(bar, at[1]);
    }

    @Test
    public void aTabButtonSwitchesThePageOnlyWhenSignedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);

        // Signed out, the pager stays on page 0 and LoginAct is started instead.
        main.findViewById(R.id.tabButton1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Storing a token stands in for a sign-in; the same button now moves the pager to page 1,
        // and tab 0 brings it back.
        AppPreference.I().putString("token", "signed-in");
        main.findViewById(R.id.tabButton1).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tabButton0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void configActSavesTheServerAddressThatConfigSetConfigSets() {
        // The four fields are the host and port for requests and for images.
        ConfigAct config = Robolectric.buildActivity(ConfigAct.class).setup().get();
        ((EditText) config.findViewById(R.id.req_ip)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.req_port)).setText("8080");
        ((EditText) config.findViewById(R.id.img_ip)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.img_port)).setText("8081");
        config.findViewById(R.id.ok).performClick();

        // Pressing ok rewrites Config's static addresses: requests get https and the app-server
        // path, images get http with no path.
        assertEquals("https://127.0.0.1:8080/makerstar_appserver", Config.REQ_URL_REQ);
        assertEquals("http://127.0.0.1:8081", Config.IMG_URL_PRE);
        assertTrue(config.isFinishing());
        // The app then starts again from StartAct.
        assertEquals(StartAct.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackKeyOnAWebFragmentPageGoesBackInThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewAct.class)
                .putExtra("url", Config.HOME_URL_PRE + "index");
        WebViewAct act = Robolectric.buildActivity(WebViewAct.class, intent).setup().get();
        WebView webView = act.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);

        // An app page handles back itself, through its JavaScript callback.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // idle lets any posted load run before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Back neither steps back nor closes the page; it hands the key to the page's callback.
        assertEquals("javascript:appBackKeyCallback()", shadow.getLastLoadedUrl());
        assertFalse(act.isFinishing());

        // A pay page with history steps back in the web view.
        shadow.getWebViewClient().onPageStarted(webView, "https://qr.alipay.com/pay", null);
        // onPageStarted told the activity the current URL, and setCanGoBack gives the web view
        // history, so back now calls goBack once.
        shadow.setCanGoBack(true);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(act.isFinishing());
    }
}
