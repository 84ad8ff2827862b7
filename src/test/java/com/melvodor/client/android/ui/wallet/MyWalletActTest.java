/*
 * Checks that the wallet screen hides the balance after a failed load and shows it once the
 * refresh view reloads successfully. The first answer for /wallet/myWallet is an error; the second
 * answer is read from a stored JSON file.
 */
package com.melvodor.client.android.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The wallet: a failed load offers a retry, and the retried load shows the balance. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyWalletActTest {

    @Test
    public void aRetriedLoadShowsTheBalance() throws Exception {
        try (AppServer server = AppServer.install()) {
            // An errorCode other than 0000, with an error message, makes this load a failure.
            server.answer("/wallet/myWallet", "{\"errorCode\":\"9999\",\"errorMsg\":\"系统繁忙\"}");
            MyWalletAct wallet = Robolectric.buildActivity(MyWalletAct.class).setup().get();
            server.request("/wallet/myWallet");
            server.settle(200);
            TextView money = wallet.findViewById(R.id.money);
            assertEquals(View.GONE, money.getVisibility());

            // The answer is replaced before the click so that the retry gets the stored file's
            // data. The relative path resolves against the directory the test run starts in.
            server.answer("/wallet/myWallet", new String(Files.readAllBytes(
                    Paths.get("stubs/server/answers/makerstar_appserver/wallet/myWallet.json")), "UTF-8"));
            wallet.findViewById(R.id.refresh).performClick();
            // Waits for text beginning with 560.00, the balance expected from the stored answer;
            // startsWith allows a suffix after the amount.
            AppServer.await(() -> money.getText().toString().startsWith("560.00"));
            assertEquals(View.VISIBLE, money.getVisibility());
        }
    }
}
