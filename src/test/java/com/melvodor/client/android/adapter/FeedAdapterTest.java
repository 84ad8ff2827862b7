/*
 * Drives FeedAdapter.setContent, which turns feed text with tagged blocks into spanned text on a
 * MyTextView. The tests then call the resulting ClickableSpans directly. The first test checks
 * where each span lies and which intent each one starts. The second builds the adapter with an
 * extra false argument: plain text passes through unchanged, and tapping a span then starts
 * nothing. Started intents are read back from Robolectric's shadow of the activity.
 */
package com.melvodor.client.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.ui.app.CommonUrlAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.widget.MyTextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A feed's text as the feed lists show it: mention and link blocks become their visible text, in
 * the order they stand, and tapping one opens the member or the address.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {

    /**
     * The ovu110 block carries only a text element, which is the address. The ovu100 block carries
     * the text to show plus a member id in mid.
     */
    private static final String CONTENT = "看<ovu110><text>http://a.cn/x</text></ovu110>和"
            + "<ovu100><text>@Li</text><mid>7</mid></ovu100>!";

    @Test
    public void mentionAndLinkBlocksShowTheirTextAndOpenTheMemberOrTheAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAdapter adapter = new FeedAdapter(activity, R.layout.feed_item, new ArrayList<Feed>());
        MyTextView tv = new MyTextView(activity);

        adapter.setContent(activity, tv, new TextView(activity), CONTENT);

        // The link block comes first in the text though mentions are collected first.
        assertEquals("看http://a.cn/x和@Li!", tv.getText().toString());
        // The text has to be read as a Spanned to get its spans back.
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // One span for each block.
        assertEquals(2, spans.length);
        // Offset 1 lies inside the link, which starts right after the one-character word in front
        // of it.
        ClickableSpan link = text.getSpans(1, 2, ClickableSpan.class)[0];
        // Offset trace: the first word takes 0..1, the 13-character address 1..14, the joining
        // word 14..15 and "@Li" 15..18, so offset 16 falls inside the mention.
        ClickableSpan mention = text.getSpans(16, 17, ClickableSpan.class)[0];
        assertEquals(15, text.getSpanStart(mention));
        assertEquals(18, text.getSpanEnd(mention));

        // Calling onClick skips touch handling. The mention starts the member page and passes mid
        // as the "id" extra.
        mention.onClick(tv);
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberCenterActV2.class.getName(), member.getComponent().getClassName());
        assertEquals("7", member.getStringExtra("id"));

        // The link opens the in-app web page and passes the address as the "url" extra.
        link.onClick(tv);
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonUrlAct.class.getName(), url.getComponent().getClassName());
        assertEquals("http://a.cn/x", url.getStringExtra("url"));
    }

    @Test
    public void plainTextStaysAsItIsAndWithoutLinesATapOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trailing false is the only change from the first test's construction.
        FeedAdapter adapter = new FeedAdapter(activity, R.layout.feed_item, new ArrayList<Feed>(), false);
        MyTextView tv = new MyTextView(activity);

        // Text with no blocks comes back as it was.
        adapter.setContent(activity, tv, new TextView(activity), "今天天气不错");
        assertEquals("今天天气不错", tv.getText().toString());

        adapter.setContent(activity, tv, new TextView(activity), CONTENT);
        Spanned text = (Spanned) tv.getText();
        // The same offset as the mention in the first test: the span is still built, but its click
        // starts no activity.
        text.getSpans(16, 17, ClickableSpan.class)[0].onClick(tv);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
