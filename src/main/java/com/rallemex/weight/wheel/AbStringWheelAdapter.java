/*
 * Reads the caller's list on every call, so changes to it show up in the count and items without a
 * new adapter.
 */
package com.rallemex.weight.wheel;

import java.util.List;

/**
 * Shows the strings of a list in list order; the list is kept by reference.
 */
public class AbStringWheelAdapter implements AbWheelAdapter {

    private List<String> items;

    public AbStringWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        // Indices outside the list give null.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (String item : items) {
            // Length of the longest string, which AbWheelView uses to size its width; an empty
            // list gives 0.
            max = Math.max(max, item.length());
        }
        return max;
    }
}
