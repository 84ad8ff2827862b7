/*
 * Signs a member in against AppServer with a login answer whose points list has been emptied, then
 * opens CommonPayAct for a cash product of 36.00. It checks that the wallet option starts
 * selected. signOut clears the stored preferences and the user afterwards.
 */
package com.melvodor.client.android.ui.v2;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The pay screen of a product: how a member pays. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommonPayActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    @Test
    public void aMemberWithoutPointsGetsTheWalletPreselected() throws Exception {
        // The regex swaps the quoted bracket value of "point" for an empty list. It matches only
        // when that value is written on one line in this quoted form; otherwise the login answer
        // is left unchanged.
        String login = new String(Files.readAllBytes(Paths.get("stubs/server/answers/ovulive/owner/user/login/loginAll.json")),
                StandardCharsets.UTF_8).replaceAll("\"point\": \"\\[.*\\]\"", "\"point\": \"[]\"");
        try (AppServer server = AppServer.install()) {
            // The edited answer is registered before signIn, so the sign-in that follows receives
            // it.
            server.answer("/user/login/loginAll", login);
            AppServer.signIn();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayAct.class);
            intent.putExtra("id", "12");
            intent.putExtra("product_name", "Coffee");
            intent.putExtra("pay_type", "3");
            intent.putExtra("mPayMoney", "36.00");
            CommonPayAct act = Robolectric.buildActivity(CommonPayAct.class, intent).setup().get();
            // The wallet request is awaited before the selection state is read.
            server.request("/wallet/memberWallet");
            assertTrue(act.findViewById(R.id.iv_pay_bag).isSelected());
        }
    }
}
