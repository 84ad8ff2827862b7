/*
 * Gson model for an app version response. Its data holds an iOS entry and an Android entry, each
 * with a field named after its platform and a content field.
 */
package com.melvodor.client.android.networking.data;

public class AppVersionResponse {

    public String code;
    public String msg;
    public DataBean data;
    public String timestamp;

    public static class DataBean {

        public IosBean ios;
        public AndroidBean android;

        public static class IosBean {

            public String ios;
            public String content;
        }

        public static class AndroidBean {

            public String android;
            public String content;
        }
    }
}
