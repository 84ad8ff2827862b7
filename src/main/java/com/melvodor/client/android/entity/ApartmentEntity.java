/*
 * Subclass of FailEvent that adds no fields or methods.
 */
package com.melvodor.client.android.entity;

public class ApartmentEntity extends FailEvent {

}
