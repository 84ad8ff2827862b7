/*
 * Binds WrapListEvent to CommentEvent elements; the class body is empty.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapConmentList extends WrapListEvent<CommentEvent> {

}
