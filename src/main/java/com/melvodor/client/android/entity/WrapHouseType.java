/*
 * Specializes WrapListEvent for the nested Apartment.HouseType type, adding nothing else.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapHouseType extends WrapListEvent<Apartment.HouseType>{

}
