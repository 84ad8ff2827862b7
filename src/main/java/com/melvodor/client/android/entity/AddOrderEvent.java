/*
 * Subclass of BaseEvent that adds no fields or methods.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

public class AddOrderEvent extends BaseEvent {

}
