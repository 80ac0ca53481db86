package com.example.wheel;

import com.rallemex.weight.wheel.AbWheelView;

/**
 * Notified when a wheel starts and stops scrolling; both callbacks get that wheel.
 */
public interface AbOnWheelScrollListener {  
	
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(AbWheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(AbWheelView wheel);
}
