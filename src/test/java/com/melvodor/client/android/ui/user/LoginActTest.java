/*
 * Drives the sign-in screen under Robolectric against an AppServer installed for each test, and
 * checks each outcome through toasts, the requests AppServer records, AppPreference, the App
 * singleton, broadcasts and started activities. setUp installs the server before every test, and
 * tearDown closes it and clears AppPreference, so no canned answer or session carries into the
 * next test. Every tap goes through tap(), which waits and then drains the main looper so click
 * handlers and posted work have run before the asserts. toast() also drains the looper before it
 * reads the newest toast's text.
 */
package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.wallet.MyWalletAct;
import com.melvodor.client.android.util.LoginAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in: both fields are needed; a refused sign-in clears only the password and may be
 * tried again; an accepted one keeps the session, tells the app and opens the screen asked for.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActTest {

    /**
     * Holds the recorded requests and canned answers for the current test; setUp replaces it each
     * time.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        AppPreference.I().clear(); // signed out
    }

    /** A tap as a user makes it, a while after the last one (taps closer than 0.5 s are dropped). */
    private static void tap(View view) throws InterruptedException {
        // The 600 ms sleep keeps back-to-back taps in one test, such as the retry after a refusal,
        // outside the drop window. Each tap therefore adds over half a second to the test.
        Thread.sleep(600);
        view.performClick();
        // Runs what the click posted to the main thread, so a toast or request it causes is
        // visible to the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads tv_toast_text from the custom toast view; if no toast was shown, getLatestToast
        // returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void bothFieldsAreNeededAndARefusalClearsOnlyThePassword() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and their listeners attached.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        EditText username = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        View go = login.findViewById(R.id.btn_login);
        // Its white text on theme_1, not on the default button grey.
        assertEquals(login.getResources().getColor(R.color.theme_1), ((ColorDrawable) go.getBackground()).getColor());

        // With both fields empty the phone message is shown first; the password message appears
        // only once a phone number is set.
        tap(go);
        assertEquals(login.getString(R.string.tel_not_null), toast());
        username.setText(" 13800138000 ");
        tap(go);
        assertEquals(login.getString(R.string.pwd_not_null), toast());
        // Neither failed check sent anything to the server.
        assertTrue(server.requests.isEmpty());

        // The next sign-in gets a refusal, an errorCode other than 0000.
        server.answer("/user/login/loginAll", "{\"errorCode\":\"1001\",\"msg\":\"密码错误\"}");
        password.setText("wrong1");
        tap(go);
        // The payload is a JSON string in the params form field, under data. The spaced input "
        // 13800138000 " is sent as 13800138000, yet the field itself keeps its spaces, as checked
        // below.
        JSONObject sent = new JSONObject(server.request("/user/login/loginAll").params.get("params")).getJSONObject("data");
        assertEquals("13800138000", sent.getString("login_name"));
        assertEquals("wrong1", sent.getString("password"));
        // The reply is handled off the test thread, so the test polls until the password field is
        // empty.
        AppServer.await(() -> password.getText().length() == 0);
        assertEquals(" 13800138000 ", username.getText().toString());
        // After a refusal the screen stays open for another try.
        assertFalse(login.isFinishing());

        // Not stuck in "signing in": the next try goes out.
        password.setText("right2");
        tap(go);
        // Waits until a second request has been recorded. This shows the refused try left the
        // button able to send again.
        AppServer.await(() -> server.requests.size() == 2);
    }

    @Test
    public void anAcceptedSignInKeepsTheSessionAndOpensTheScreenAskedFor() throws Exception {
        // errorCode 0000 with a userInfo block is the accepted answer; its id u7 and token tk-1
        // are checked below.
        server.answer("/user/login/loginAll", "{\"errorCode\":\"0000\",\"data\":{\"userInfo\":"
                + "{\"id\":\"u7\",\"phone\":\"13800138000\",\"name\":\"Li\",\"token\":\"tk-1\"}}}");
        // The intentClass extra names the screen to open after a successful sign-in.
        Intent intent = new Intent().putExtra("intentClass", MyWalletAct.class);
        LoginAct login = Robolectric.buildActivity(LoginAct.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("right2");
        tap(login.findViewById(R.id.btn_login));
        // The activity finishes only after an accepted sign-in, so the later checks wait for that
        // first.
        AppServer.await(login::isFinishing);

        // The token is kept both in AppPreference and in memory on App.
        assertEquals("tk-1", AppPreference.I().getString("token", ""));
        assertEquals("u7", App.getInstance().user.getId());
        assertEquals("tk-1", App.getInstance().token);
        // Goes through every broadcast sent so far; one with the login action is enough.
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.melvodor.client.android.login".equals(sent.getAction());
        }
        assertTrue(told);
        // The next started activity is the one named by intentClass.
        assertEquals(MyWalletAct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingInWithTheStandInKeepsTheUserAndTokenItReturns() throws Exception {
        // No answer is set for loginAll here, so the server's own reply for that path is used.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("right2");
        tap(login.findViewById(R.id.btn_login));
        AppServer.await(login::isFinishing);

        // As user/login/loginAll.json gives them.
        assertEquals("member1-token-20240521", AppPreference.I().getString("token", ""));
        assertEquals("member1-token-20240521", App.getInstance().token);
        assertEquals("李明", App.getInstance().user.getName());
        // The nested fans count is read as well, so the whole userInfo was parsed, not only the id
        // and token.
        assertEquals("5", App.getInstance().user.getCatNum().getFansNum());
        // LoginAction reads the stored session back through the context, which shows the user info
        // was saved where it looks.
        assertEquals("1", LoginAction.getSessionInfo(login).getUserInfo().getId());
    }
}
