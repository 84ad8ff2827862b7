/*
 * Gson model for the user's parking cards, each with vehicle details, an end time, a status and a
 * list of payment records. All dates, statuses and amounts are plain strings.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ParkRespose {

    public String code;
    public String msg;
    public String timestamp;
    public List<ParkCard> data;

    public static class ParkCard {

        public String id;
        public String car_no;
        public String brand;
        public String car_type;
        public String end_time;
        public String name;
        public String status;
        /**
         * payRecordVOList is null when the key is absent, so callers must check it before
         * iterating.
         */
        public List<PayRecordVOListBean> payRecordVOList;

        public static class PayRecordVOListBean {

            public String createTime;
            public String payTime;
            public String amount;
            public String status;
        }
    }
}
