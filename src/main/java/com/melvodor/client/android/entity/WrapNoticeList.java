/*
 * Binds WrapListEvent to NoticeEntity; WrapNoticeDetailList shares this element type as a separate
 * class.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapNoticeList extends WrapListEvent<NoticeEntity>{

}
