package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

/**
 * 点赞回调
 */
public class PraiseEvent extends BaseEvent{
}
