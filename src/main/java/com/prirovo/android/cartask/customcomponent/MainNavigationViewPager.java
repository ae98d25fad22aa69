/*
 * A ViewPager whose touch handling is off by default: both touch callbacks return false, so the
 * pager neither intercepts gestures from its children nor reacts to swipes, until
 * enableSwipe(true) lets events pass through to the standard ViewPager handling.
 */
package com.prirovo.android.cartask.customcomponent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainNavigationViewPager extends ViewPager {

    // Swiping between pages is disabled unless explicitly enabled
    private boolean swipeActive = false;

    public MainNavigationViewPager(Context context) {
        super(context);
    }

    public MainNavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning false here leaves the gesture with the child views instead of the pager
        // claiming it.
        if (this.swipeActive) {

            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.swipeActive) {

            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Can be toggled at any time; the next touch event reads the new value.
     */
    public void enableSwipe(boolean enableSwipe) {

        this.swipeActive = enableSwipe;
    }

}
