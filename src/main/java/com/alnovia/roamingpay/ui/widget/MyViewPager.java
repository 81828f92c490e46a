/*
 * ViewPager whose swiping stays off until setScrollable(true); while it is off, touch and
 * intercept calls return false so events go to children and parents. An IllegalArgumentException
 * from the base handling is caught and printed, and the event is then reported as not handled.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flyme.support.v4.view.ViewPager;

public class MyViewPager extends ViewPager {

    /**
     * Starts false, so a freshly inflated pager ignores swipes.
     */
    private boolean scrollable = false;


    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (scrollable) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (scrollable) {
                return super.onTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
