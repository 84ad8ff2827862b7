/*
 * Adds nothing to BaseEvent, so its distinct type is all that sets it apart.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

public class CreateOrderEvent extends BaseEvent{
}
