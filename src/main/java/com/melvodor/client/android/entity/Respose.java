/*
 * Wraps a public payload of type T with timestamp, msg and code strings.
 */
package com.melvodor.client.android.entity;

public class Respose<T> {
    private String timestamp;
    private String msg;
    private String code;
    public T data;
}
