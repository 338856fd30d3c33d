/*
 * A ViewPager that never moves in response to touch, so its page changes only through code, and
 * every change is animated over the same duration. The constructor uses reflection to replace the
 * pager's scroller with FixedScroller; if that fails, the stack trace is printed and the default
 * scroller stays in use.
 */
package com.selrolio.pannelloorariotreni.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerNotScrollable extends ViewPager {
    public ViewPagerNotScrollable(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        replaceScroller();
    }

    // Swaps the pager's scroller field ("mScroller") for one with a fixed scroll duration.
    private void replaceScroller() {
        try {
            Field declaredField = ViewPager.class.getDeclaredField("mScroller");
            declaredField.setAccessible(true);
            declaredField.set(this, new FixedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Not intercepting lets touches still reach the pages' own views, while onTouchEvent
        // returning false means the pager itself never starts a swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public class FixedScroller extends Scroller {
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration passed in is ignored, so each scroll takes 350 ms whatever its
            // distance.
            super.startScroll(startX, startY, dx, dy, 350 );
        }

        public FixedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }
    }
}
