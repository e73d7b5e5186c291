package com.norlavex.client.indicator;

/**
 * Interface for a PagerAdapter to supply the icons a PageIndicator shows for each item.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
 
    /**
     * Get the number of pages in the adapter.
     */
    int getCount();
}
