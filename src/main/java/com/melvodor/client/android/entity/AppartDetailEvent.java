package com.melvodor.client.android.entity;

/**
 * 房源详情
 */
public class AppartDetailEvent extends FailEvent {

}
