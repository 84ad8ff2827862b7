/*
 * Specializes WrapListEvent for Space, adding no members of its own.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapApartment2List extends WrapListEvent<Space>{

}
