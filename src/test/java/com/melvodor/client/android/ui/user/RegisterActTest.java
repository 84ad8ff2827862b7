/*
 * Drives the registration screen and the sign-up steps after it under Robolectric, with a new
 * AppServer for each test whose recorded requests show what each tap sent. open() starts
 * RegisterAct with a regist_type extra; these tests use 1 for phone and 2 for e-mail registration.
 * Failed checks are read from the toast, and an empty server.requests shows that they stopped
 * before any request. tap() waits out the tap drop window and drains the main looper, and toast()
 * drains it too before reading the newest toast.
 */
package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.wallet.RecommendAttentionAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering: a code is sent only to a well-formed phone number (or e-mail address when
 * registering by e-mail), and the form goes out only with the number, the code and a password
 * of 6 to 15 letters and digits. The steps after it close once the last step is done.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterActTest {

    /**
     * Replaced in each setUp and closed in tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // Clears any session left by the sign-in after a successful registration.
        AppPreference.I().clear(); // signed out
    }

    /** A tap as a user makes it, a while after the last one (taps closer than 0.5 s are dropped). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static RegisterAct open(int registType) {
        // setup() creates, starts and resumes the activity with the extra already in its Intent.
        return Robolectric.buildActivity(RegisterAct.class, new Intent().putExtra("regist_type", registType)).setup().get();
    }

    @Test
    public void aCodeGoesOnlyToAWellFormedNumberOrAddress() throws Exception {
        RegisterAct byPhone = open(1);
        EditText username = byPhone.findViewById(R.id.et_username);
        View getCode = byPhone.findViewById(R.id.btn_get_captcha);
        // A 10-digit number starting with 2 is refused as a phone number.
        username.setText("2380013800");
        tap(getCode);
        assertEquals(byPhone.getString(R.string.tel_invalid), toast());
        // The invalid number caused no request.
        assertTrue(server.requests.isEmpty());
        username.setText("13800138000");
        tap(getCode);
        // The code request sends the phone under data, inside the params JSON string.
        JSONObject sent = new JSONObject(server.request("/user/captcha/send").params.get("params")).getJSONObject("data");
        assertEquals("13800138000", sent.getString("phone"));

        RegisterAct byMail = open(2);
        ((EditText) byMail.findViewById(R.id.et_username)).setText("13800138000");
        tap(byMail.findViewById(R.id.btn_get_captcha));
        assertEquals(byMail.getString(R.string.email_invalid), toast());
    }

    @Test
    public void theFormNeedsTheNumberTheCodeAndAPasswordOf6To15LettersAndDigits() throws Exception {
        RegisterAct register = open(1);
        EditText username = register.findViewById(R.id.et_username);
        EditText captcha = register.findViewById(R.id.et_captcha);
        EditText password = register.findViewById(R.id.et_password);
        View submit = register.findViewById(R.id.btn_register);

        // Empty fields are reported in form order: phone first, then code, then password.
        tap(submit);
        assertEquals(register.getString(R.string.tel_not_null), toast());
        username.setText("13800138000");
        tap(submit);
        assertEquals(register.getString(R.string.captcha_not_null), toast());
        captcha.setText("4821");
        tap(submit);
        assertEquals(register.getString(R.string.pwd_not_null), toast());
        // Each bad value breaks one rule: an underscore, a space, only 5 characters, and 16
        // characters. The value is also the assert message, so a failure names which one it was.
        for (String bad : new String[] {"abc_123", "abc 123", "abc12", "abcdefgh1234567"+"8"}) {
            // Clears toasts so each one read belongs to this password.
            ShadowToast.reset();
            password.setText(bad);
            tap(submit);
            assertEquals(bad, register.getString(R.string.pwd_invalid), toast());
        }
        // None of the refused forms reached the server.
        assertTrue(server.requests.isEmpty());

        // 15 letters and digits, the upper length limit, is accepted.
        password.setText("abcdefgh1234567");
        tap(submit);
        JSONObject sent = new JSONObject(server.request("/user/register/regist").params.get("params")).getJSONObject("data");
        assertEquals("13800138000", sent.getString("phone"));
        assertEquals("4821", sent.getString("captcha"));
        assertEquals("abcdefgh1234567", sent.getString("password"));
        AppServer.await(register::isFinishing); // signed in with the new account
    }

    @Test
    public void theSignUpStepsCloseWhenTheLastStepIsDone() throws Exception {
        // Starts at WorkplaceAct and skips forward. Each next activity is built from the Intent
        // the one before it started, so all three run as one chain.
        WorkplaceAct workplace = Robolectric.buildActivity(WorkplaceAct.class).setup().get();
        tap(workplace.findViewById(R.id.tv_right_text)); // 跳过
        UserTagAct tags = Robolectric.buildActivity(UserTagAct.class, shadowOf(workplace).getNextStartedActivity()).setup().get();
        tap(tags.findViewById(R.id.tv_right_text)); // 跳过
        Intent toRecommend = shadowOf(tags).getNextStartedActivity();
        assertEquals(RecommendAttentionAct.class.getName(), toRecommend.getComponent().getClassName());
        RecommendAttentionAct recommend = Robolectric.buildActivity(RecommendAttentionAct.class, toRecommend).setup().get();
        tap(recommend.findViewById(R.id.tv_right_text)); // 完成
        // Finishing the last step closes all three activities, not only the top one.
        assertTrue(recommend.isFinishing());
        assertTrue(tags.isFinishing());
        assertTrue(workplace.isFinishing());
    }
}
