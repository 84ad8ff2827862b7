package com.melvodor.client.android.widget;

/**
 * Interface for simple ViewPager indicators which can bind ViewPager and provide additional
 * capabilities such as image icons instead of a text titles.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Get number of pages in the adapter
     */
    int getCount();
}
