// Stand-in for the design library's CoordinatorLayout (not served on Maven Central): a FrameLayout that passes
// nested scrolls on to its children's behaviors.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children are placed as a FrameLayout places them, unlike the design library's CoordinatorLayout,
 * which extends ViewGroup and does its own layout.
 */
public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Behavior<V extends View> {
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                           View directTargetChild, View target, int nestedScrollAxes) {
            return false;
        }

        public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private Behavior behavior;
        private boolean acceptedScroll;

        /**
         * No layout_behavior attribute is read here, unlike the design library, which builds the
         * behavior it names; only setBehavior gives a child one.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setBehavior(Behavior behavior) {
            this.behavior = behavior;
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        boolean accepted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Behavior behavior = behaviorOf(view);
            if (behavior != null) {
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.acceptedScroll = behavior.onStartNestedScroll(this, view, child, target, nestedScrollAxes);
                accepted |= params.acceptedScroll;
            }
        }
        return accepted;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Behavior behavior = behaviorOf(view);
            if (behavior != null && ((LayoutParams) view.getLayoutParams()).acceptedScroll) {
                behavior.onNestedScroll(this, view, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            }
        }
    }

    private static Behavior behaviorOf(View view) {
        return view.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) view.getLayoutParams()).behavior : null;
    }
}
