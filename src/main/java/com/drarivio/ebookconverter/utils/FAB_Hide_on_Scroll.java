/*
 * Makes a floating action button hide when vertical nested scrolling in its CoordinatorLayout
 * consumes downward distance, and reappear when it consumes upward distance. onStartNestedScroll
 * decides whether the button follows a scroll, and onNestedScroll then receives each step. Both
 * cast the child, so this behavior must be attached to a FloatingActionButton.
 */
package com.drarivio.ebookconverter.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FAB_Hide_on_Scroll extends FloatingActionButton.Behavior {
    /**
     * Constructor used when the behavior is inflated from a layout.
     */
    public FAB_Hide_on_Scroll(Context context, AttributeSet attrs) {
    }

    public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Uses exact equality, so a scroll that reports both axes, or only the horizontal one, is
        // refused and no onNestedScroll calls follow for it.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void handleNestedScroll(
            CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
            int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed means the content moved toward its end. The visibility checks mean
        // hide runs only on a visible button, and show only on one that is GONE.
        if (child.getVisibility() == View.VISIBLE && dyConsumed > 0) {
            child.hide();
        } else if (child.getVisibility() == View.GONE && dyConsumed < 0) {
            child.show();
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, (FloatingActionButton) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return acceptNestedScroll(coordinatorLayout, (FloatingActionButton) child, directTargetChild, target, nestedScrollAxes);
    }

}
