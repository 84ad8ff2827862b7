package com.melvodor.client.android.ui.message.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.state.ChatState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static String title(Intent intent) {
        Activity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void theChatIsTitledWithThePartnerFromTheConversationListOrFromAContactsPage() {
        ConversationsResponse.Conversations.UserBean userBean = new ConversationsResponse.Conversations.UserBean();
        userBean.conversation_id = "1024";
        userBean.sendName = "Lily";
        Intent fromConversations = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        fromConversations.putExtra("userBean", new Gson().toJson(userBean));
        assertEquals("Lily", title(fromConversations));

        // The extras the contact, team, agent and community pages send.
        Intent fromContact = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        fromContact.putExtra("userId", "hx_2048");
        fromContact.putExtra("nick", "Tom");
        fromContact.putExtra("avater", "avatar/2048.jpg");
        assertEquals("Tom", title(fromContact));
    }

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
        ChatPresenter presenter = new ChatPresenter(activity);

        ChatState state = new ChatState(new ConversationsResponse.Conversations.UserBean());
        state.messages.addAll(Arrays.asList(
                message("2019-05-01 10:00:00", false, 1),
                message("2019-05-01 10:10:00", true, 1),
                message("2019-05-01 10:20:01", true, 2),
                message("2019-05-01 10:25:00", false, 2)));
        presenter.onRefreshUI(state);

        RecyclerView.Adapter adapter = presenter.recyclerView.getAdapter();
        List<Class<?>> rows = new ArrayList<>();
        for (ChatPresenter.Adapter.CellStyle cellStyle : ((ChatPresenter.Adapter) adapter).cellStyles) {
            rows.add(cellStyle.getClass());
        }
        assertEquals(Arrays.<Class<?>>asList(
                ChatPresenter.Adapter.Spinner.class,
                ChatPresenter.Adapter.Time.class, ChatPresenter.Adapter.TextMessageLeft.class,
                ChatPresenter.Adapter.TextMessageRight.class,
                ChatPresenter.Adapter.Time.class, ChatPresenter.Adapter.ImageMessageRight.class,
                ChatPresenter.Adapter.ImageMessageLeft.class), rows);

        state.hasMore = false;
        presenter.onRefreshUI(state);
        assertEquals("no spinner once nothing older is left", 6, adapter.getItemCount());
    }
}
