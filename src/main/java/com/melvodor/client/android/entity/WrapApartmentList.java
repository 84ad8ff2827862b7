/*
 * A second WrapListEvent subtype for Space, distinct from WrapApartment2List by type.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapApartmentList extends WrapListEvent<Space>{

}
