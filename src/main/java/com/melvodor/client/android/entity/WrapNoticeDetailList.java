/*
 * Specializes WrapListEvent for NoticeEntity, the same element type as WrapNoticeList.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapNoticeDetailList extends WrapListEvent<NoticeEntity>{

}
