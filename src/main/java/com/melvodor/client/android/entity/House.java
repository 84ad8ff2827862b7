/*
 * Holds one rental listing as public String fields plus two lists of named images. The nested item
 * classes have identical fields and are non-static, so each instance is tied to an enclosing
 * House.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 *房屋出租对象
 */
public class House {

    public String tenancy,price,typename,type_id,share_url,price_unit,url,
            phone,remarks,house_hold_img;

    /**
     * Null until filled; callers should check it before iterating.
     */
    public List<PicList> pic_list;

    public List<ProList> pro_list;

    /**
     * Non-static inner class, so creating one in code needs an enclosing House instance.
     */
    public class PicList
    {
        public String disp_name;
        public String img_url;
    }

    public class ProList
    {
        public String disp_name;
        public String img_url;
    }
}
