/*
 * Specializes WrapListEvent for Compaign elements, declaring no members of its own.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapCompaign extends WrapListEvent<Compaign>{

}
