/*
 * Exercises the settings screen as a guest and signed in, where the stored token decides: an empty
 * token acts as a guest, and "signed-in" counts as logged in. tapAndFollow waits past the click
 * guard, taps a row and returns the class of the screen it started. signOut empties the token
 * after each test. Only the feedback test installs AppServer, inside try-with-resources.
 */
package com.melvodor.client.android.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.LoginAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: what a guest may reach, feedback, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

    @After
    public void signOut() {
        // An empty token leaves the next test starting as a guest.
        AppPreference.I().putString("token", "");
    }

    /** A tap as a user makes it, over half a second after the last (closer taps are dropped). */
    private static String tapAndFollow(SettingAct settings, int id) throws InterruptedException {
        Thread.sleep(600);
        settings.findViewById(id).performClick();
        // Throws on a null intent if the tap started no screen.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aGuestIsSentToSignInForTheRowsThatNeedAnAccount() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        // A guest sees neither the sign-out button nor tr_set_door.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tr_set_door).getVisibility());

        // Password, feedback and account binding need an account and lead to LoginAct; About opens
        // for anyone.
        assertEquals(LoginAct.class.getName(), tapAndFollow(settings, R.id.tr_modify_pwd));
        assertEquals(LoginAct.class.getName(), tapAndFollow(settings, R.id.feedback));
        assertEquals(LoginAct.class.getName(), tapAndFollow(settings, R.id.tr_bind_user));
        assertEquals(AboutAct.class.getName(), tapAndFollow(settings, R.id.tr_about));
    }

    @Test
    public void signingOutAsksFirstThenForgetsTheSessionAndCloses() throws Exception {
        AppPreference.I().putString("token", "signed-in");
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        // Signed in, feedback opens FeedBackAct instead of LoginAct.
        assertEquals(FeedBackAct.class.getName(), tapAndFollow(settings, R.id.feedback));

        Thread.sleep(600);
        settings.findViewById(R.id.btn_logout).performClick();
        // Sign-out shows a dialog first; the session stays until that is confirmed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(LoginAction.isLogin(settings));

        // Confirming clears the session, sets RESULT_OK for the caller and finishes the screen
        // once the main looper has run the posted work.
        ask.findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginAction.isLogin(settings));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void feedbackSentFromSettingsWithTheStandInThanksAndCloses() throws Exception {
        AppPreference.I().putString("token", "signed-in");
        try (AppServer server = AppServer.install()) {
            SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
            Thread.sleep(600);
            settings.findViewById(R.id.feedback).performClick();
            Intent toFeedback = shadowOf(settings).getNextStartedActivity();
            FeedBackAct feedback = Robolectric.buildActivity(FeedBackAct.class, toFeedback).setup().get();
            ((EditText) feedback.findViewById(R.id.edit_content)).setText("门禁有时打不开");
            Thread.sleep(600);
            feedback.findViewById(R.id.btn_sunmit).performClick();
            // Feedback goes out as a plain content form field, not inside a JSON params body.
            assertEquals("门禁有时打不开", server.request("/app/feedback/submit").params.get("content"));
            // After the reply the screen finishes, and by then the thank-you toast has been shown.
            AppServer.await(feedback::isFinishing);
            assertEquals(feedback.getString(R.string.makerstar_feedback_input_thx), ((TextView) ShadowToast
                    .getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString());
        }
    }
}
