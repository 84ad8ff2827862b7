/*
 * Gson model for the message list of one conversation. fileType is a boxed Integer and myself is a
 * nullable Boolean, so either one stays null when its key is absent.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ConversationMessagesResponse {

    public String code;
    public String msg;
    public String timestamp;
    public List<Message> data;

    public static class Message {

        public String id;
        public String content;
        public String create_time;
        public Integer fileType;
        public Boolean myself;
        public String sendName;
        public String sendPhoto;
        /**
         * image holds height and width as strings, so they must be parsed before they can be used
         * as numbers.
         */
        public ImageBean image;
        public String href;
        public String title;

        public static class ImageBean {

            public String height;
            public String href;
            public String width;
        }
    }
}
