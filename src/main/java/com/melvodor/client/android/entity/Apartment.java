/*
 * Plain listing record with public String fields and three lists of inner-class entries. The lists
 * are null until assigned, and PicList and ProList share the same two fields.
 */
package com.melvodor.client.android.entity;

import java.util.List;

public class Apartment {

    public String name;
    public String address;
    public String phone;
    public String brief_intro;
    public String latitude;
    public String longitude;
    public String lodging_reserve_deposit;
    public String fromOrderReserveUrl;

    public List<PicList> pic_list;

    /**
     * Non-static inner class, so each instance needs an enclosing Apartment.
     */
    public class PicList {
        public String disp_name;
        public String img_url;
    }

    public List<ProList> pro_list;

    public class ProList {
        public String disp_name;
        public String img_url;
    }

    public List<HouseType> house_type;

    public class HouseType {
        public String id;
        public String typename;
        public String pic;
        public String price;
        public String price_unit;
    }

}
