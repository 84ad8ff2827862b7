/*
 * Gson model for the home screen's user block: a has_red_bill value and owner details with
 * certification fields and a nested identity object.
 */
package com.melvodor.client.android.networking.data;

public class HomeUserInfoResponse {

    public String code;
    public String msg;
    public HomeUserInfo data;
    public String timestamp;

    public static class HomeUserInfo {

        /**
         * has_red_bill and the is_* fields are boxed Integers rather than booleans, so callers
         * compare numbers and must handle null.
         */
        public Integer has_red_bill;
        public OwnerDetailBean owner_detail;

        public static class IdentityInfo {

            public Integer identity_type;
            public Integer identity_no;
        }

        public static class OwnerDetailBean {

            public String id;
            public Integer is_cert;
            public Integer is_disabled_ocr_cert;
            public Integer cert_type;
            public IdentityInfo identity_info;
            public String login_name;
            public String nickname;
            public String photo;
            public Integer sex;
        }
    }
}
