/*
 * Operations a grid adapter exposes so that its items can be reordered by position.
 */
package com.melvodor.client.android.widget;

public interface DynamicGridAdapterInterface {
	
	public void reorderItems(int originalPosition, int newPosition);
	public boolean canReorder(int position);
	public int getColumnCount();

}
