/*
 * Listener notified with the item the user selected, of any type.
 */
package com.melvodor.client.android.lambdainterface;

public interface OnSelectItemListener<Item>
{
    public void onSelect(Item item);
}
