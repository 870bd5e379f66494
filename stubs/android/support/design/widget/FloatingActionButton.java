// Stand-in for the design library's FloatingActionButton (not served on Maven Central): a plain button that hides and shows.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public static class Behavior extends CoordinatorLayout.Behavior<View> {
    }
}
