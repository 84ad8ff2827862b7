/*
 * Binds WrapListEvent to ConfigEntity elements with no added fields or methods.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapConfigList extends WrapListEvent<ConfigEntity>{

}
