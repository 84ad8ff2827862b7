/*
 * Empty class with no members; instances hold no data at all.
 */
package com.melvodor.client.android.entity;

public class PayFailEvent {
}
