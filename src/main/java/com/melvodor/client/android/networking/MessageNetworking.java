/*
 * Wraps the chat endpoints for conversations and their messages. Each goes through FanJianRequest,
 * and reads use Gson to turn the body into a response class whose data part is emitted. Writes
 * build a JSON body with JSONUtil, log it and wrap it in a StringEntity; calls with no useful
 * result emit a Void. composeSendMessage chains a send with a message query, so the caller gets
 * the refreshed list only after the send succeeds.
 */
package com.melvodor.client.android.networking;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melvodor.client.android.base.Void;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.networking.data.ConversationMessagesResponse;
import com.melvodor.client.android.networking.data.ConversationsResponse;
import com.melvodor.client.android.networking.data.CreateConversationResponse;
import com.melvodor.client.android.networking.data.MessageFileType;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.JSONUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MessageNetworking {
    /**
     * A GET with no parameters. The emitted value is the data object, not a list.
     */
    public static Observable<ConversationsResponse.Conversations> getConversations(Context context) {
        return FanJianRequest.jsonWithParam(
            context,
            Constant.FANJIAN_MESSAGE_QUERY,
            CommonHttp.Method.GET,
            null,
            null
        ).map(new Function<String, ConversationsResponse.Conversations>() {
            @Override
            public ConversationsResponse.Conversations apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                return gson.fromJson(s, ConversationsResponse.class).data;
            }
        });
    }

    /**
     * Posts receive_id and parses the reply as CreateConversationResponse, whose data is returned
     * as a ConversationsResponse UserBean.
     */
    public static Observable<ConversationsResponse.Conversations.UserBean> createConversation(
            Context context,
            String receiveId) {
        JSONObject json = new JSONObject();
        JSONUtil.putJsonObject(json, "receive_id", receiveId);
        String jsonString = JSONUtil.paramString(json);
        Log.d("MessageNetworking", jsonString);
        try {
            HttpEntity entity = new StringEntity(jsonString);
            return FanJianRequest.json(context, Constant.FANJIAN_MESSAGE_CREATE, CommonHttp.Method.POST, entity, "application/json")
                    .map(new Function<String, ConversationsResponse.Conversations.UserBean>() {
                        @Override
                        public ConversationsResponse.Conversations.UserBean apply(@NonNull String s) throws Exception {
                            Gson gson = new Gson();
                            return gson.fromJson(s, CreateConversationResponse.class).data;
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }

    /**
     * Image width and height are passed as strings and put into the body as given. The response to
     * the send is not parsed.
     */
    public static Observable<Void> sendMessage(
            Context context,
            String conversationId,
            MessageFileType fileType,
            String content,
            String imageWidth,
            String imageHeight) {
        try {
            JSONObject json = new JSONObject();
            JSONUtil.putJsonObject(json, "conversation_id", conversationId);
            JSONUtil.putJsonObject(json, "file_type", Integer.valueOf(fileType.rawValue));
            // Only content is URL-encoded, so "hi there" is sent as "hi+there" and any non-ASCII
            // text reaches StringEntity as %XX escapes.
            JSONUtil.putJsonObject(json, "content", URLEncoder.encode(content, "utf-8"));
            JSONUtil.putJsonObject(json, "file_width", imageWidth);
            JSONUtil.putJsonObject(json, "file_height", imageHeight);
            String jsonString = JSONUtil.paramString(json);
            Log.d("MessageNetworking", jsonString);
            try {
                HttpEntity entity = new StringEntity(jsonString);
                // Any successful response becomes a Void, and the response string is discarded.
                return FanJianRequest.json(context, Constant.FANJIAN_MESSAGE_ADD, CommonHttp.Method.POST, entity, "application/json")
                        .map(new Function<String, Void>() {
                            @Override
                            public Void apply(@NonNull String s) throws Exception {
                                return Void.create();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return Observable.error(e);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }

    /**
     * Only conversationId and messageId are captured for the follow-up query, which runs with
     * older=false and that id.
     */
    public static Observable<List<ConversationMessagesResponse.Message>> composeSendMessage(
            final Context context,
            final String conversationId,
            MessageFileType fileType,
            String content,
            String imageWidth,
            String imageHeight,
            final String messageId) {
        // flatMap starts the query only after sendMessage emits. A failed send therefore never
        // triggers the query, and its error passes straight to the subscriber.
        return sendMessage(context, conversationId, fileType, content, imageWidth, imageHeight)
                .flatMap(new Function<Void, Observable<List<ConversationMessagesResponse.Message>>>() {
                    @Override
                    public Observable<List<ConversationMessagesResponse.Message>> apply(@NonNull Void aVoid) throws Exception {
                        return conversationMessages(context, conversationId, false, messageId);
                    }
                });
    }

    public static Observable<List<ConversationMessagesResponse.Message>> conversationMessages(
            Context context,
            String conversationId,
            Boolean older,
            String messageId) {
        // Optional parameters are appended only when non-null. For conversationId "42", older
        // false and messageId "7", the URL ends in ?conversation_id=42&older=false&id=7; with both
        // null, only conversation_id remains.
        String url = Constant.FANJIAN_MESSAGE_QUERY_LIST + "?conversation_id=" + conversationId;
        if (older != null) {
            // Concatenating a Boolean writes the text true or false.
            url += "&older=" + older;
        }
        if (messageId != null) {
            url += "&id=" + messageId;
        }
        return FanJianRequest.jsonWithParam(
                context,
                url,
                CommonHttp.Method.GET,
                null,
                null
        ).map(new Function<String, List<ConversationMessagesResponse.Message>>() {
            @Override
            public List<ConversationMessagesResponse.Message> apply(@NonNull String s) throws Exception {
                Gson gson = new Gson();
                // The message list is the response's data field. A null there makes map return
                // null, which RxJava 2 turns into an error.
                return gson.fromJson(s, ConversationMessagesResponse.class).data;
            }
        });
    }

    public static Observable<Void> deleteConversation(
            Context context,
            String id) {
        JSONObject json = new JSONObject();
        JSONUtil.putJsonObject(json, "conversation_id", id);
        String jsonString = JSONUtil.paramString(json);
        Log.d("MessageNetworking", jsonString);
        try {
            HttpEntity entity = new StringEntity(jsonString);
            // Deletion is sent as a PUT with conversation_id in the body, and success is reported
            // as a Void.
            return FanJianRequest.json(context, Constant.FANJIAN_MESSAGE_DELETE, CommonHttp.Method.PUT, entity, "application/json")
                    .map(new Function<String, Void>() {
                        @Override
                        public Void apply(@NonNull String s) throws Exception {
                            return Void.create();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }
}
