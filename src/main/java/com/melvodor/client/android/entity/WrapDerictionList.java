/*
 * Binds WrapListEvent to DerictionEntity elements without adding any members.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapDerictionList extends WrapListEvent<DerictionEntity> {

}
