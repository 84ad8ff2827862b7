/*
 * Holds message counters for the client: a list of labelled counts plus separate reply and agree
 * totals. It is Serializable, including the nested Notice entries.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;
import java.util.List;

public class MessageEntity implements Serializable {

    public List<Notice> messageNum;

    public int replyNum;

    public int agreeNum;



    /**
     * Non-static inner class, so serializing a Notice also serializes its MessageEntity.
     */
    public class Notice implements Serializable {
        public String label;

        public int value;
    }


}
