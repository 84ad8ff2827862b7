/*
 * Adds nothing to FailEvent; it differs from its superclass only by type.
 */
package com.melvodor.client.android.entity;

public class SpaceDetailEvent extends FailEvent {

}
