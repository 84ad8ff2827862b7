/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.melvodor.client.android.entity;

public class DerictionEntity {
}
