/*
 * Empty class with no fields, methods or declared superclass.
 */
package com.melvodor.client.android.entity;

public class ApplyMemberEntity {

}
