/*
 * Gson model whose data reuses the user conversation entry from ConversationsResponse.
 */
package com.melvodor.client.android.networking.data;

public class CreateConversationResponse {

    public String code;
    public String msg;
    public ConversationsResponse.Conversations.UserBean data;
    public String timestamp;
}
