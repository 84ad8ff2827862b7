/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.melvodor.client.android.entity;

public class UpdateData {
}
