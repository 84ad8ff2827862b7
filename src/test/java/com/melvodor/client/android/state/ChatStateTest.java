/*
 * Tests ChatState, the mutable state of one conversation, by calling its event methods in sequence
 * and reading its public fields. Loading an older page raises triggerGetMessage, puts the messages
 * in front and uses the page size to set hasMore. Sends are counted while in flight, and their
 * replies are added behind. Errors clear the matching trigger and keep the throwable.
 */
package com.melvodor.client.android.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatStateTest {

    /** Messages with ids first, first + 1, ... (oldest first, as the server pages them). */
    private static List<ConversationMessagesResponse.Message> page(int first, int count) {
        List<ConversationMessagesResponse.Message> messages = new ArrayList<>();
        for (int id = first; id < first + count; id++) {
            ConversationMessagesResponse.Message message = new ConversationMessagesResponse.Message();
            message.id = String.valueOf(id);
            messages.add(message);
        }
        return messages;
    }

    /**
     * The state is built from a user bean carrying the conversation id.
     */
    private static ChatState chat() {
        ConversationsResponse.Conversations.UserBean userBean = new ConversationsResponse.Conversations.UserBean();
        userBean.conversation_id = "42";
        return new ChatState(userBean);
    }

    @Test
    public void olderPagesGoInFrontUntilAShortPageEndsPaging() {
        ChatState state = chat();
        // With no messages there is no last id.
        assertNull(state.lastMessageId());

        state.onTriggerGetOlderMessage();
        assertTrue(state.triggerGetMessage);
        // A page of 20 leaves hasMore true; the page of 10 below sets it false.
        state.onGetMessagesSuccess(page(21, 20));
        assertFalse(state.triggerGetMessage);
        assertTrue("a full page means there may be more", state.hasMore);

        state.onTriggerGetOlderMessage();
        // Ids 11..20 go in front of 21..40: 30 messages, the first with id 11, and a last id of
        // 40.
        state.onGetMessagesSuccess(page(11, 10));
        assertEquals(30, state.messages.size());
        assertEquals("11", state.messages.get(0).id);
        assertEquals("40", state.lastMessageId());
        assertFalse(state.hasMore);

        state.onTriggerGetOlderMessage();
        // With hasMore false, asking for older messages does not raise the trigger.
        assertFalse("nothing older is asked for once paging ended", state.triggerGetMessage);

        Throwable error = new Exception("offline");
        ChatState failed = chat();
        failed.onTriggerGetOlderMessage();
        // A failed load clears the trigger, keeps the exact throwable and leaves hasMore true.
        failed.onGetMessagesError(error);
        assertFalse(failed.triggerGetMessage);
        assertSame(error, failed.getMessagesError);
        assertTrue(failed.hasMore);
    }

    @Test
    public void sendsCountInFlightAndTheirRepliesGoBehind() {
        ChatState state = chat();
        // Loads ids 1..3 directly, with no trigger first.
        state.onGetMessagesSuccess(page(1, 3));

        // Two sends in flight. Here triggerSendMessage() is a method, true while any send remains.
        state.onTriggerSendMessage();
        state.onTriggerSendMessage();
        // The reply with id 4 is added at the end: the last id becomes 4 while the first stays 1.
        state.onSendMessageSuccess(page(4, 1));
        assertTrue("one send is still in flight", state.triggerSendMessage());
        assertEquals("4", state.lastMessageId());
        assertEquals("1", state.messages.get(0).id);

        Throwable error = new Exception("offline");
        // The second send fails, so none remain in flight and no message is added, leaving 4.
        state.onSendMessageError(error);
        assertFalse(state.triggerSendMessage());
        assertSame(error, state.sendMessageError);
        assertEquals(4, state.messages.size());
    }
}
