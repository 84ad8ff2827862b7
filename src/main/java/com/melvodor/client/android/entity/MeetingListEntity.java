/*
 * Holds the meeting-room booking listing: a list of days and a list of rooms. Each room holds
 * per-date time slots and pricing modes. Nested classes are non-static and have public fields
 * only.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 *发布会预定对象
 */
public class MeetingListEntity {

    public List<Days> days;

    public List<ListMeeting> list;

    public class ListMeeting {

        public String meetId,meetName,area,siteDesc,device,holdNum,detailAddress,
                img,start,end,status,useDur;
        /**
         * Defaults to false; it is kept on the object, separate from the other data.
         */
        public boolean select;
        /**
         * Float offset kept per room object, so it survives as long as the item instance does.
         */
        public float mOffsetX;
        public List<DateList> dateList;
        public List<ModeList> modeList;

    }

    public class Days {
        public String des,day;
    }

    public class DateList {
        /**
         * Both are Strings; the class does not parse the date or interpret the status.
         */
        public String date,dateStatus;
        public List<TimeList> timeList;
    }

    public class TimeList {
        public String member_id,hx_username,enterprise_name,enterprise_icon,member_name,
                member_icon,start,end;

    }

    public class ModeList {
        public String priceHours,points,reserve_type,member_type;
    }

}
