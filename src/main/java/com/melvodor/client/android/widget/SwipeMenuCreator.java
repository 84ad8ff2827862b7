/*
 * Single-method callback interface whose implementers receive a SwipeMenu through create.
 */
package com.melvodor.client.android.widget;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
