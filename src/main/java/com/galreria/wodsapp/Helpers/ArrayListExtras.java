/*
 * An ArrayList with a lookup that returns the first element whose equals method accepts the given
 * String, or null when none does.
 */
package com.galreria.wodsapp.Helpers;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayListExtras<T> extends ArrayList<T> {

    public ArrayListExtras(int initialCapacity) {
        super(initialCapacity);
    }

    public ArrayListExtras() {
    }

    public ArrayListExtras(@NonNull Collection<? extends T> c) {
        super(c);
    }

    public T get(String name) {
        for (T o:this) {
            if(o.equals(name)){
                return o;
            }
        }
        return null;
    }

}
