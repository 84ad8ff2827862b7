/*
 * BaseEvent subclass whose only member is a fixed serialVersionUID, which keeps serialization
 * compatible.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.BaseEvent;

/**
 * 资质认证实体
 */
public class AuthPostEvent extends BaseEvent {

    private static final long serialVersionUID = -6282222201475375011L;

}
