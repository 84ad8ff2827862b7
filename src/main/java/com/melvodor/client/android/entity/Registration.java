package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

/**
 * 注册
 */

public class Registration extends BaseEvent{
}
