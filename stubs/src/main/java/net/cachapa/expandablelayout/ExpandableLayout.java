// Stand-in for the unserved net.cachapa.expandablelayout library: only the members this app calls.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A FrameLayout that is either collapsed (measured height 0, children GONE) or expanded
 * (children VISIBLE). Changes apply immediately; no animation is run. Starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    /** Values passed as the state argument of OnExpansionUpdateListener. */
    public static final class State {
        public static final int COLLAPSED = 0;
        public static final int COLLAPSING = 1;
        public static final int EXPANDING = 2;
        public static final int EXPANDED = 3;

        private State() {
        }
    }

    public interface OnExpansionUpdateListener {
        /**
         * @param expansionFraction 0 when collapsed, 1 when expanded
         * @param state one of the State constants
         */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private boolean expanded;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(expanded ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    /**
     * Applies the new state at once. With animate the listener first receives EXPANDING or
     * COLLAPSING, then always the final EXPANDED (fraction 1) or COLLAPSED (fraction 0).
     */
    public void setExpanded(boolean expand, boolean animate) {
        if (animate) {
            notifyListener(expanded ? 1f : 0f, expand ? State.EXPANDING : State.COLLAPSING);
        }
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
        }
        notifyListener(expand ? 1f : 0f, expand ? State.EXPANDED : State.COLLAPSED);
        requestLayout();
    }

    /** No animation is run, so the interpolator goes unused. */
    public void setInterpolator(Interpolator interpolator) {
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private void notifyListener(float fraction, int state) {
        if (listener != null) {
            listener.onExpansionUpdate(fraction, state);
        }
    }
}
