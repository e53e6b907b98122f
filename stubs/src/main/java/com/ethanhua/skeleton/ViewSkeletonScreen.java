// Stand-in for the unserved com.ethanhua.skeleton library: only the members this app calls.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps the target view in its parent for an inflated placeholder layout (same index and
 * LayoutParams) on show(), and puts the target back on hide(). No shimmer animation is drawn.
 */
public class ViewSkeletonScreen implements SkeletonScreen {
    private final View target;
    private final int layoutRes;
    private View placeholder;
    private ViewGroup parent;
    private ViewGroup.LayoutParams targetParams;

    private ViewSkeletonScreen(Builder builder) {
        this.target = builder.target;
        this.layoutRes = builder.layoutRes;
    }

    @Override
    public void show() {
        if (placeholder != null) {
            return;
        }
        ViewGroup p = target.getParent() instanceof ViewGroup ? (ViewGroup) target.getParent() : null;
        if (p == null || layoutRes == 0) {
            return;
        }
        int index = p.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        View inflated = LayoutInflater.from(target.getContext()).inflate(layoutRes, p, false);
        p.removeViewAt(index);
        if (params != null) {
            p.addView(inflated, index, params);
        } else {
            p.addView(inflated, index);
        }
        parent = p;
        targetParams = params;
        placeholder = inflated;
    }

    @Override
    public void hide() {
        if (placeholder == null) {
            return;
        }
        int index = parent.indexOfChild(placeholder);
        if (index >= 0) {
            parent.removeViewAt(index);
            if (target.getParent() == null) {
                if (targetParams != null) {
                    parent.addView(target, index, targetParams);
                } else {
                    parent.addView(target, index);
                }
            }
        }
        placeholder = null;
        parent = null;
        targetParams = null;
    }

    public static class Builder {
        private final View target;
        private int layoutRes;
        /**
         * The shimmer, angle and duration values are stored but never read in this stub, whereas
         * the library's ViewSkeletonScreen uses them to run a shimmer animation over the
         * placeholder.
         */
        private boolean shimmer = true;
        private int angle = 20;
        private int duration = 1000;

        public Builder(View target) {
            this.target = target;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** Builds the screen and shows it at once. */
        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
