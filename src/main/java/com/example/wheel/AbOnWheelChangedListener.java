package com.example.wheel;

import com.rallemex.weight.wheel.AbWheelView;

/**
 * onChanged receives item indices, not displayed values: AbWheelUtil adds the adapter start to
 * newValue, so index 40 from 1950 means 1990.
 */
public interface AbOnWheelChangedListener {  
	
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(AbWheelView wheel, int oldValue, int newValue);

    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onStringChanged(AbWheelView wheel, String oldValue, String newValue);
}
