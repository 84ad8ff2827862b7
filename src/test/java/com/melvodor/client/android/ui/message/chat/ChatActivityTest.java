/*
 * Tests the chat screen and its presenter. Some tests start ChatActivity from the extras other
 * pages send and read its title. Others give a ChatPresenter a hand-built ChatState and read the
 * adapter's row styles or the laid-out children. The last test signs in against a local AppServer,
 * opens a chat from a member's page, and sends two messages. An @After step clears preferences and
 * the app user so that sign-in does not reach other tests.
 */
package com.melvodor.client.android.ui.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.state.ChatState;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import server.StandInServer;

/**
 * Runs with Conscrypt off under Robolectric, like the other server-backed tests in this package.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatActivityTest {

    /**
     * Runs after every test so a user signed in by one test is not seen by the next.
     */
    @After
    public void signOut() {
        AppPreference.I().clear();
        App.getInstance().user = null;
    }

    /**
     * Starts a full ChatActivity from the intent and reads the title it set while starting.
     */
    private static String title(Intent intent) {
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void theChatIsTitledWithThePartnerFromTheConversationListOrFromAContactsPage() {
        // The conversation list sends the whole UserBean as JSON under "userBean", and the title
        // comes from its sendName.
        ConversationsResponse.Conversations.UserBean userBean = new ConversationsResponse.Conversations.UserBean();
        userBean.conversation_id = "1024";
        userBean.sendName = "Lily";
        Intent fromConversations = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        fromConversations.putExtra("userBean", new Gson().toJson(userBean));
        assertEquals("Lily", title(fromConversations));

        // The extras the contact, team, agent and community pages send.
        Intent fromContact = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // Contact pages send separate extras instead; the title comes from "nick", and the avatar
        // key is spelled "avater".
        fromContact.putExtra("userId", "hx_2048");
        fromContact.putExtra("nick", "Tom");
        fromContact.putExtra("avater", "avatar/2048.jpg");
        assertEquals("Tom", title(fromContact));
    }

    /**
     * Sets only time, side and file type; other fields keep their defaults.
     */
    private static ConversationMessagesResponse.Message message(String time, boolean myself, int fileType) {
        ConversationMessagesResponse.Message message = new ConversationMessagesResponse.Message();
        message.create_time = time;
        message.myself = myself;
        message.fileType = fileType;
        return message;
    }

    @Test
    public void messagesAreSidedBySenderAndKindWithATimeRowAfterEachGapOfOverTenMinutes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "hx_2048");
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // A presenter built directly on the activity can be fed a state by hand, with no network
        // involved.
        ChatPresenter presenter = new ChatPresenter(activity);

        ChatState state = new ChatState(new ConversationsResponse.Conversations.UserBean());
        // Gaps: 10:00 to 10:10 is exactly ten minutes, so there is no time row, and 10:10 to
        // 10:20:01 is one second over, so a time row comes. The first message always has one.
        // fileType 1 is text, 2 is image, and myself picks the right side.
        state.messages.addAll(Arrays.asList(
                message("2019-05-01 10:00:00", false, 1),
                message("2019-05-01 10:10:00", true, 1),
                message("2019-05-01 10:20:01", true, 2),
                message("2019-05-01 10:25:00", false, 2)));
        presenter.onRefreshUI(state);

        RecyclerView.Adapter adapter = presenter.recyclerView.getAdapter();
        List<Class<?>> rows = new ArrayList<>();
        // cellStyles holds one style per list row, in display order.
        for (ChatPresenter.Adapter.CellStyle cellStyle : ((ChatPresenter.Adapter) adapter).cellStyles) {
            rows.add(cellStyle.getClass());
        }
        // The spinner row heads the list while hasMore is still set.
        assertEquals(Arrays.<Class<?>>asList(
                ChatPresenter.Adapter.Spinner.class,
                ChatPresenter.Adapter.Time.class, ChatPresenter.Adapter.TextMessageLeft.class,
                ChatPresenter.Adapter.TextMessageRight.class,
                ChatPresenter.Adapter.Time.class, ChatPresenter.Adapter.ImageMessageRight.class,
                ChatPresenter.Adapter.ImageMessageLeft.class), rows);

        state.hasMore = false;
        presenter.onRefreshUI(state);
        // Without the spinner, the 7 rows drop to 6.
        assertEquals("no spinner once nothing older is left", 6, adapter.getItemCount());
    }

    @Test
    public void aMessageOfAKindTheChatCannotShowIsLeftOutAndTheListStillShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "hx_2048");
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ChatPresenter presenter = new ChatPresenter(activity);

        ChatState state = new ChatState(new ConversationsResponse.Conversations.UserBean());
        state.hasMore = false;
        // The text message gets a photo and content so its row has values to bind.
        ConversationMessagesResponse.Message text = message("2019-05-01 10:00:00", false, 1);
        text.sendPhoto = "avatar/2048.jpg";
        text.content = "hello";
        state.messages.addAll(Arrays.asList(text,
                message("2019-05-01 10:01:00", false, 3))); // a kind neither text nor image
        presenter.onRefreshUI(state);

        // Rows are only created on layout, so the list is measured and laid out at a fixed 480 x
        // 800.
        RecyclerView list = presenter.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The fileType 3 message gets no row, and laying out the rest does not throw.
        assertEquals("the time and the text message", 2, list.getChildCount());
    }

    @Test
    public void aChatFromAMembersPageOpensTheConversationWithThatMemberAndSendsInIt() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            // The member page is opened with id "2"; the chat partner "member2" comes from the
            // server's answer to its info request.
            Activity member = Robolectric.buildActivity(MemberCenterActV2.class, new Intent().putExtra("id", "2")).setup().get();
            server.request("/circle/member/info");
            server.settle(200);
            Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
            member.findViewById(R.id.btn_message).performClick();
            Intent chat = shadowOf(member).getNextStartedActivity();
            // The message button passes the member's chat id on as the chat's userId.
            assertEquals("member2", chat.getStringExtra("userId"));

            Activity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
            // The chat first creates a conversation with that userId as receive_id, then asks for
            // messages using the conversation id "2" the creation returned.
            assertEquals("member2", server.request("/message/conversation/create").params.get("receive_id"));
            assertEquals("2", server.request("/message/queryList").params.get("conversation_id"));
            server.settle(200);
            // The title is the partner's name from the server's answers.
            assertEquals("王芳", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());

            for (String text : new String[] {"hello", "see you"}) {
                ((EditText) activity.findViewById(R.id.messageEditText)).setText(text);
                activity.findViewById(R.id.sendButton).performClick();
                StandInServer.Request sent = server.request("/message/add");
                assertEquals("2", sent.params.get("conversation_id"));
                // The content is sent form-encoded, so the space in "see you" goes out as "+".
                assertEquals(text.replace(' ', '+'), sent.params.get("content"));
                // The messages after the newest held are fetched once the send succeeded.
                assertEquals("false", server.request("/message/queryList").params.get("older"));
                server.settle(200);
                // The input box is cleared once a send has gone through.
                assertEquals("", ((EditText) activity.findViewById(R.id.messageEditText)).getText().toString());
            }
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // Each send's reply is added after the first page, so the list ends up longer than 60
            // rows.
            assertTrue("the replies of both sends follow the first page", list.getAdapter().getItemCount() > 60);
        }
    }
}
