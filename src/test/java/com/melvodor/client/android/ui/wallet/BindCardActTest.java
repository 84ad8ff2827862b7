package com.melvodor.client.android.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.MemberBank;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding a bank card: the number typed (shown in groups of four) must start with a known card
 * prefix and have that card's length; the holder's name then saves the card and opens withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BindCardActTest {

    /** A tap as a user makes it, a second after the last one (taps closer than 0.5 s are dropped). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static void type(EditText field, String digits) {
        field.setText("");
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void aKnownCardOfItsLengthGoesOnOthersAreRefused() {
        BindCardAct bind = Robolectric.buildActivity(BindCardAct.class).setup().get();
        EditText card = bind.findViewById(R.id.et_card);
        View next = bind.findViewById(R.id.btn_next);

        // Too short to be a card number: the button does nothing yet.
        type(card, "621483001234");
        assertEquals("6214 8300 1234", card.getText().toString());
        tap(next);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());

        // A debit card of this bank has 19 digits: 18 are refused.
        type(card, "621483001234567890");
        tap(next);
        assertEquals("请输入正确的卡号", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());

        // No bank issues cards starting so.
        type(card, "9999000011112222");
        tap(next);
        assertEquals("请输入正确的卡号", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());

        // 19 digits: the next step gets the number without its spaces.
        type(card, "6214830012345678901");
        assertEquals("6214 8300 1234 5678 901", card.getText().toString());
        tap(next);
        Intent toNext = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindCard2Act.class.getName(), toNext.getComponent().getClassName());
        assertEquals("6214830012345678901", toNext.getStringExtra("card_no"));

        // A credit card of the same bank is 16 digits long.
        type(card, "5289410012345678");
        tap(next);
        assertEquals("5289410012345678", shadowOf(bind).getNextStartedActivity().getStringExtra("card_no"));
    }

    @Test
    public void deletingSeveralDigitsNearTheStartRegroupsTheRest() {
        BindCardAct bind = Robolectric.buildActivity(BindCardAct.class).setup().get();
        EditText card = bind.findViewById(R.id.et_card);
        type(card, "6214830012345678901");
        card.getText().delete(1, 4); // "214" selected and deleted
        assertEquals("6830 0123 4567 8901", card.getText().toString());
    }

    @Test
    public void theCardIsSavedWithItsBankAndHolderThenWithdrawalOpens() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent intent = new Intent().putExtra("card_no", "6227510012345678901");
            BindCard2Act bind = Robolectric.buildActivity(BindCard2Act.class, intent).setup().get();
            assertEquals("城东商业银行", ((TextView) bind.findViewById(R.id.tv_bank_name)).getText().toString());
            assertEquals("储蓄卡", ((TextView) bind.findViewById(R.id.tv_card_type)).getText().toString());

            // Blanks are no name.
            EditText holder = bind.findViewById(R.id.cardholder_name);
            holder.setText("  ");
            tap(bind.findViewById(R.id.btn_bind));
            assertEquals("请填写持卡人姓名", toast());

            server.answer("/wallet/bank/save", "{\"errorCode\":\"0000\",\"data\":{\"bank\":\"城东商业银行\","
                    + "\"type\":\"储蓄卡\",\"card_no\":\"6227510012345678901\"}}");
            holder.setText(" Li Lei ");
            tap(bind.findViewById(R.id.btn_bind));
            JSONObject sent = new JSONObject(server.request("/wallet/bank/save").params.get("params")).getJSONObject("data");
            assertEquals("6227510012345678901", sent.getString("card_no"));
            assertEquals("城东商业银行", sent.getString("bank"));
            assertEquals("储蓄卡", sent.getString("type"));
            assertEquals("Li Lei", sent.getString("card_holder"));

            Intent[] next = new Intent[1];
            AppServer.await(() -> (next[0] = shadowOf(bind).getNextStartedActivity()) != null);
            assertEquals(WithdrawalsCenterv3Act.class.getName(), next[0].getComponent().getClassName());
            MemberBank bank = (MemberBank) next[0].getSerializableExtra("memberBank");
            assertEquals("6227510012345678901", bank.getCard_no());
            assertEquals("城东商业银行", bank.getBank());
        }
    }
}
