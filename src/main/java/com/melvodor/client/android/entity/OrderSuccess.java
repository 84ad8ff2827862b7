package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

/**
 * 下单成功
 */
public class OrderSuccess extends BaseEvent {
}
