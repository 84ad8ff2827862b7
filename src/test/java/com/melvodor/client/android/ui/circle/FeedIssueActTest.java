package com.melvodor.client.android.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing a feed: a member picked with @ goes in as one tag block shown as an image and counted
 * as one character, and a plain post must have text within the 700-character allowance.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedIssueActTest {

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text))
                .getText().toString();
    }

    private static FeedIssueAct open() {
        AppPreference.I().putString("token", "tok");
        Intent intent = new Intent().putExtra("group_id", "12").putExtra("name", "创业圈");
        return Robolectric.buildActivity(FeedIssueAct.class, intent).setup().get();
    }

    @Test
    public void aPickedMemberGoesInAsOneTagCountedAsOneCharacter() {
        FeedIssueAct act = open();
        EditText content = act.findViewById(R.id.feed_content);
        TextView count = act.findViewById(R.id.word_count);
        assertEquals("700", count.getText().toString());

        content.setText("hi");
        content.setSelection(2);
        assertEquals("698", count.getText().toString());

        act.findViewById(R.id.btn_at).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(CircleAtSearchAct.class.getName(), pick.getComponent().getClassName());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("name", "Li").putExtra("id", "7"));

        String tag = "<ovu100><text>@Li</text><mid>7</mid></ovu100>";
        assertEquals("hi" + tag, content.getText().toString());
        assertEquals("697", count.getText().toString());
        Editable text = content.getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(2, text.getSpanStart(images[0]));
        assertEquals(2 + tag.length(), text.getSpanEnd(images[0]));
        assertEquals(text.length(), content.getSelectionStart());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlainPostNeedsTextWithinTheAllowance() throws InterruptedException {
        FeedIssueAct act = open();
        EditText content = act.findViewById(R.id.feed_content);

        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        act.findViewById(R.id.tv_right_text).performClick();
        assertEquals("请输入动态内容", toastText());

        char[] tooLong = new char[701];
        Arrays.fill(tooLong, '字');
        content.setText(new String(tooLong));
        assertEquals("-1", ((TextView) act.findViewById(R.id.word_count)).getText().toString());
        act.submitFeed();
        assertEquals("内容不能超过700字", toastText());
    }
}
