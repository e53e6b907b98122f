// Stand-in for the unserved com.ethanhua.skeleton library: only the members this app calls.
package com.ethanhua.skeleton;

/** A placeholder shown over a view while its content loads. */
public interface SkeletonScreen {
    void show();

    void hide();
}
