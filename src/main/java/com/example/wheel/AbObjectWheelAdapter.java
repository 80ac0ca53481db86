package com.example.wheel;

/**
 * Shows each array element on the wheel through its toString(); the array is kept by reference,
 * not copied.
 */
public class AbObjectWheelAdapter<T> implements AbWheelAdapter {

	// Default length
    public static final int DEFAULT_LENGTH = -1;

    // maximum item length reported to the wheel; DEFAULT_LENGTH means the default wheel width
    private int length;
    
    // items
    private T[] items;
    
    /**
     * Constructor
     * @param items the list of item
     * @param length the max length of item
     */
    public AbObjectWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }
    
    /**
     * Constructor
     * @param items the list of item
     */
    public AbObjectWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

	@Override
	public String getItem(int index) {
        // Out-of-range indices give null as the adapter contract allows; in-range elements must be
        // non-null.
        if (index >= 0 && index < items.length) {
        	return items[index].toString();
        }
        return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
