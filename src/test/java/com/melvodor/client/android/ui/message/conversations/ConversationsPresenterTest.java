/*
 * Tests how ConversationsPresenter turns a ConversationsState into rows. It inflates the
 * conversations layout into a bare activity, gives the state a response, refreshes the presenter,
 * and reads the row style classes in order. It then checks that a group with no conversations gets
 * no header.
 */
package com.melvodor.client.android.ui.message.conversations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.state.ConversationsState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides the Activity and the layout inflation the presenter needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsPresenterTest {

    /**
     * Reads the adapter's cellStyles and keeps only their classes, so tests compare row kinds and
     * order.
     */
    private static List<Class<?>> rows(ConversationsPresenter presenter) {
        List<Class<?>> rows = new ArrayList<>();
        for (ConversationsPresenter.Adapter.CellStyle cellStyle : ((ConversationsPresenter.Adapter) presenter.recyclerView.getAdapter()).cellStyles) {
            rows.add(cellStyle.getClass());
        }
        return rows;
    }

    @Test
    public void systemNoticesThenUserChatsEachUnderAHeaderWhenTheyHaveAny() {
        // A plain Activity hosts the inflated layout, and the presenter is given both.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View contentView = activity.getLayoutInflater().inflate(R.layout.fragment_conversations, null);
        ConversationsPresenter presenter = new ConversationsPresenter(activity, contentView);
        ConversationsState state = new ConversationsState();

        // The state is told a fetch has started before it receives the result, the same order a
        // real fetch follows.
        state.onTriggerGetConversations();
        state.onGetConversations(new Gson().fromJson(
                "{\"system\":[{\"conversation_id\":\"1\"},{\"conversation_id\":\"2\"}],"
                        + "\"user\":[{\"conversation_id\":\"7\"},{\"conversation_id\":\"8\"},{\"conversation_id\":\"9\"}]}",
                ConversationsResponse.Conversations.class));
        presenter.onRefreshUI(state);
        // Two system notices and three user chats give a header, 2 System rows, a header and 3
        // User rows.
        assertEquals(Arrays.<Class<?>>asList(
                ConversationsPresenter.Adapter.Section.class,
                ConversationsPresenter.Adapter.System.class, ConversationsPresenter.Adapter.System.class,
                ConversationsPresenter.Adapter.Section.class,
                ConversationsPresenter.Adapter.User.class, ConversationsPresenter.Adapter.User.class,
                ConversationsPresenter.Adapter.User.class), rows(presenter));

        // An empty system list drops its header too, leaving one header and one User row.
        state.onGetConversations(new Gson().fromJson("{\"system\":[],\"user\":[{\"conversation_id\":\"7\"}]}",
                ConversationsResponse.Conversations.class));
        presenter.onRefreshUI(state);
        assertEquals(Arrays.<Class<?>>asList(
                ConversationsPresenter.Adapter.Section.class,
                ConversationsPresenter.Adapter.User.class), rows(presenter));
    }
}
