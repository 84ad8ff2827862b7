/*
 * Gson model for the conversation overview, split into a user list and a system list. The entries
 * in both lists share most fields; only SystemBean has title and only UserBean has file_type.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ConversationsResponse {

    public String code;
    public String msg;
    public Conversations data;
    public String timestamp;

    public static class Conversations {
        public List<UserBean> user;
        public List<SystemBean> system;

        public static class UserBean {

            public String conversation_id;
            public String content;
            public String create_time;
            public String sendName;
            public String sendPhoto;
            public Integer messageType;
            public Integer file_type;
            /**
             * isRead is a boxed Boolean, so an entry without the key yields null instead of false,
             * and unboxing it directly would throw.
             */
            public Boolean isRead;
        }

        public static class SystemBean {

            public String conversation_id;
            public String content;
            public String create_time;
            public String title;
            public String sendName;
            public String sendPhoto;
            public Integer messageType;
            public Boolean isRead;
        }
    }
}
