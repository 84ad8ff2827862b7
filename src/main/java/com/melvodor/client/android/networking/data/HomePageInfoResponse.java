/*
 * Gson model for home-page layout data: a station contact, a customer-service contact, a list of
 * location services and a list of homepage entries.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class HomePageInfoResponse {

    public String code;
    public String msg;
    public HomePageInfo data;
    public String timestamp;

    public static class HomePageInfo {

        public Stationmaster stationmaster;
        public CustomerServiceInfoBean customerServiceInfo;
        public List<LocationServiceBean> locationService;
        public List<HomePageInfoBean> homePageInfo;

        public static class Stationmaster {

            public String id;
            public String name;
            public String tel;
            public String phone;
        }

        public static class CustomerServiceInfoBean {

            public String name;
            public String phone;
        }

        public static class LocationServiceBean {

            public String id;
            public String name;
            public String img;
        }

        /**
         * Each entry carries a target id, image, url and name, plus integer codes for jump, module
         * and business type.
         */
        public static class HomePageInfoBean {

            public String obj_id;
            public String obj_img;
            public String obj_url;
            public String obj_name;
            public String subtitle;
            public Integer jump_type;
            public Integer modular_type;
            public Integer business_type;
            public String modular_name;
            /**
             * sort is a primitive int, so an entry without the key sorts as 0. The boxed type
             * codes above may be null instead.
             */
            public int sort;
            public String id;
        }
    }
}
