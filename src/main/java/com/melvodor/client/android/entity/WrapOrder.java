/*
 * Specializes WrapListEvent for Order elements, adding no fields or methods.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapOrder extends WrapListEvent<Order>{

}
