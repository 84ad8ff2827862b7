/*
 * Empty class; an instance carries no fields, only its type.
 */
package com.melvodor.client.android.entity;

public class PayEvent {
}
