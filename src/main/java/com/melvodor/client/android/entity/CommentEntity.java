/*
 * A BaseEvent subclass with no members of its own, so it carries only what BaseEvent defines.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

public class CommentEntity extends BaseEvent {

}
