// Stand-in for the unserved com.ethanhua.skeleton library: only the members this app calls.
package com.ethanhua.skeleton;

import android.view.View;

/** Entry point: Skeleton.bind(view).load(layout).show(). */
public final class Skeleton {
    private Skeleton() {
    }

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
