/*
 * Binds WrapListEvent to MainTabEntity elements with an empty class body.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapTabList extends WrapListEvent<MainTabEntity>{

}
