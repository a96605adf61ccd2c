/*
 * ViewPager that reports single taps to an OnPagerClickListener. Every event passing through
 * onInterceptTouchEvent is fed to a gesture detector before the normal paging check. An
 * IllegalArgumentException from the pager's own intercept logic is caught and turned into "don't
 * intercept", leaving the event to the child views.
 */
package com.cynenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {
    private  GestureDetectorCompat gestureDetector;

    private OnPagerClickListener clickListener;

    public interface  OnPagerClickListener{
        void onClick(View view);
    }
    /**
     * onSingleTapConfirmed fires only after the double-tap timeout has passed, so a double tap
     * never reports a click. When no listener is set, the tap is simply consumed.
     */
    class SingleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (clickListener != null) {
                clickListener.onClick(HackyViewPager.this);
            }
            return true;
        }
    }
    public HackyViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        gestureDetector = new GestureDetectorCompat(context, new SingleTapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The detector sees only intercepted-phase events. Once the pager takes over a drag,
            // later events go to onTouchEvent instead.
            gestureDetector.onTouchEvent(ev);
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setClickEvent(OnPagerClickListener click) {
        this.clickListener = click;
    }
}
