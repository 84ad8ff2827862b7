/*
 * Exercises the feed composer: the remaining-character counter, the @-mention flow through
 * CircleAtSearchAct, the empty and over-length checks on submit, and posting with a photo picked
 * through the gallery dialog. open() stores a token and starts FeedIssueAct with group_id and name
 * extras. The photo test instead signs in through AppServer because it talks to the server.
 * toastText idles the main looper first so that a toast posted by a click is the latest one, then
 * reads the text view inside it.
 */
package com.melvodor.client.android.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.app.AppPreference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing a feed: a member picked with @ goes in as one tag block shown as an image and counted
 * as one character, and a plain post must have text within the 700-character allowance. A post
 * with a photo uploads it and sends its address.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedIssueActTest {

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text))
                .getText().toString();
    }

    /**
     * Clears the stored token and App's user after every test so later tests start signed out.
     */
    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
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
        // The counter shows what is left of 700. It starts at 700 and reads 698 after the two
        // characters of "hi".
        assertEquals("700", count.getText().toString());

        content.setText("hi");
        content.setSelection(2);
        assertEquals("698", count.getText().toString());

        // The @ button starts the member search for a result, and receiveResult feeds back the
        // chosen name and id as that screen would.
        act.findViewById(R.id.btn_at).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(CircleAtSearchAct.class.getName(), pick.getComponent().getClassName());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("name", "Li").putExtra("id", "7"));

        // The mention is inserted as markup wrapping the display text and the member id, at the
        // cursor placed after "hi".
        String tag = "<ovu100><text>@Li</text><mid>7</mid></ovu100>";
        assertEquals("hi" + tag, content.getText().toString());
        // Although the tag is many characters long, the counter drops by only one, from 698 to
        // 697.
        assertEquals("697", count.getText().toString());
        Editable text = content.getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // A single ImageSpan covers exactly the tag, from offset 2 to 2 plus its length, so the
        // tag is drawn as one image. The cursor is then moved past it.
        assertEquals(2, text.getSpanStart(images[0]));
        assertEquals(2 + tag.length(), text.getSpanEnd(images[0]));
        assertEquals(text.length(), content.getSelectionStart());
        // Runs whatever the insertion posted to the main looper so that it finishes within this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlainPostNeedsTextWithinTheAllowance() throws InterruptedException {
        FeedIssueAct act = open();
        EditText content = act.findViewById(R.id.feed_content);

        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        act.findViewById(R.id.tv_right_text).performClick();
        assertEquals("请输入动态内容", toastText());

        // 701 characters is one over the limit, so the counter goes negative and reads -1.
        char[] tooLong = new char[701];
        Arrays.fill(tooLong, '字');
        content.setText(new String(tooLong));
        assertEquals("-1", ((TextView) act.findViewById(R.id.word_count)).getText().toString());
        // submitFeed is called directly rather than through the button, which avoids another 500
        // ms wait.
        act.submitFeed();
        assertEquals("内容不能超过700字", toastText());
    }

    @Test
    public void aPostWithAPhotoUploadsItAndSendsItsAddress() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo1.png");
        // The image is copied into the app's cache directory so the picker result can point at a
        // real file. REPLACE_EXISTING lets reruns overwrite it.
        Files.copy(new File("stubs/server/placeholder.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            Intent intent = new Intent().putExtra("group_id", "12").putExtra("name", "创业圈");
            FeedIssueAct act = Robolectric.buildActivity(FeedIssueAct.class, intent).setup().get();
            ((EditText) act.findViewById(R.id.feed_content)).setText("新工作室");
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            act.findViewById(R.id.btn_image).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_gallery).performClick();
            shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("imgs", new String[] {photo.getPath()}));
            AdapterView<?> grid = act.findViewById(R.id.image_root);
            // The grid counts the chosen photo plus its add button, so a count of 2 means the
            // photo arrived.
            AppServer.await(() -> grid.getAdapter().getCount() == 2); // the photo and the add button

            Thread.sleep(510);
            act.findViewById(R.id.tv_right_text).performClick();
            // The server records an uploaded file by its size, so this checks that the whole photo
            // went to the root path.
            assertEquals("<file, " + photo.length() + " bytes>", server.request("/").params.get("file"));
            StandInServer.Request post = server.request("/circle/group/publish_V1");
            assertTrue(String.valueOf(post.params.get("imgs")).startsWith("<file, ")); // the photo and its thumbnail
            JSONObject sent = new JSONObject(post.params.get("params")).getJSONObject("data");
            // The uploaded address appears twice, comma-joined, in img_path, and the group id from
            // the Intent is sent with it.
            assertEquals("/userfiles/photo1.jpg,/userfiles/photo1.jpg", sent.getString("img_path"));
            assertEquals("12", sent.getString("group_id"));
            // The screen closes itself after a successful post, and the success toast is read only
            // after that.
            AppServer.await(act::isFinishing);
            assertEquals(act.getString(R.string.makerstar_circle_publish_success), toastText());
        }
    }
}
