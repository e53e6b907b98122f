/*
 * Adds text filtering to ArrayAdapter that can be undone: allObjects keeps every item, while the
 * adapter's own list holds only the rows shown. The overridden add, addAll, remove and clear
 * change both lists. The filter methods call the super versions, so they change only the shown
 * rows and leave allObjects whole. Each item's text is the item itself when it is a String;
 * otherwise it comes from a no-argument getter that the caller names and that is called through
 * reflection. multiFilter runs several such searches and keeps only the items that pass all of
 * them.
 */
package com.galreria.wodsapp.Helpers;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.galreria.wodsapp.Models.UserWorkout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ArrayAdapterExtras<T> extends ArrayAdapter<T> {
    /**
     * Every item the adapter holds, whatever the current filter; each filter starts from this list
     * and refills the shown rows from it.
     */
    private List<T> allObjects;
    /**
     * When true, both the search text and each item's text are lowercased, so matching ignores
     * case.
     */
    public boolean filterWithLower = true;
    /**
     * When true, the search is split on spaces and each piece must appear somewhere in the item's
     * text, in any order; when false, the whole search must appear as one substring, so "sq back"
     * matches "back squat" only when this is true.
     */
    public boolean wildcardOnSpace = true;

    public ArrayAdapterExtras(@NonNull Context context, @LayoutRes int resource, ArrayList<UserWorkout> userWorkouts) {
        // Passes the list on to the List constructor through an unchecked cast, so the items are
        // treated as T without any check; it only fits adapters whose T is UserWorkout.
        this(context, resource, (List<T>) (List<?>) userWorkouts);
    }

    public ArrayAdapterExtras(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId) {
        super(context, resource, textViewResourceId);
        allObjects = new ArrayList<>();
    }

    /**
     * The array is copied into growable lists, so filtering can clear and refill the rows and
     * never changes the caller's array.
     */
    public ArrayAdapterExtras(@NonNull Context context, @LayoutRes int resource, @NonNull T[] objects) {
        super(context, resource, new ArrayList<>(Arrays.asList(objects)));
        allObjects = new ArrayList<>(Arrays.asList(objects));
    }

    public ArrayAdapterExtras(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, new ArrayList<>(Arrays.asList(objects)));
        allObjects = new ArrayList<>(Arrays.asList(objects));
    }

    public ArrayAdapterExtras(@NonNull Context context, @LayoutRes int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
        // The list goes straight to ArrayAdapter, while allObjects gets its own copy, so clearing
        // the shown rows during a filter does not lose items from allObjects.
        allObjects = new ArrayList<>(objects);
    }

    public ArrayAdapterExtras(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        allObjects = new ArrayList<>(objects);
    }

    /**
     * Subclasses decide what the search matches; the protected overload below does the work once
     * it is given a getter name.
     */
    public abstract void filter(final String charText) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;

    @Override
    public void add(@Nullable T object) {
        super.add(object);
        allObjects.add(object);
    }

    @Override
    public void addAll(@NonNull Collection<? extends T> collection) {
        super.addAll(collection);
        allObjects.addAll(collection);
    }

    @Override
    public void addAll(T... items) {
        super.addAll(items);
        allObjects.addAll(Arrays.asList(items));
    }

    @Override
    public void remove(@Nullable T object) {
        super.remove(object);
        allObjects.remove(object);
    }

    @Override
    public void clear() {
        // Empties both lists, unlike the super.clear calls inside the filter methods, which empty
        // only the shown rows.
        super.clear();
        allObjects.clear();
    }

    /**
     * getMethod must name a public no-argument method that returns a String on each non-String
     * item; if it is missing, NoSuchMethodException is thrown partway through and the shown rows
     * are left only partly refilled.
     */
    protected void filter(String charText, String getMethod) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (filterWithLower) {
            charText = charText.toLowerCase();
        }
        super.clear();
        if (charText.length() == 0) {
            super.addAll(allObjects);
        } else {
            for (T object : allObjects) {
                String value;
                if (object instanceof String) {
                    value = (String) object;
                } else {
                    Class clazz = object.getClass();
                    Method method = clazz.getMethod(getMethod);
                    value = (String) method.invoke(object);
                }
                if (filterWithLower) {
                    value = value.toLowerCase();
                }
                if (wildcardOnSpace) {
                    if (Functions.wildcardComparison(charText, value)) {
                        super.add(object);
                    }
                } else {
                    if (value.contains(charText)) {
                        super.add(object);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Like filter, but collects the matches in a new list instead of showing them; it still
     * empties the shown rows, and multiFilter refills them afterwards. If the getter's declared
     * return type is exactly List, it is read as a list of strings, and the item matches when any
     * one of them does.
     */
    private List<T> filterReturnResult(String charText, String getMethod) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (filterWithLower) {
            charText = charText.toLowerCase();
        }
        super.clear();
        ArrayList<T> objects = new ArrayList<>();
        if (charText.length() == 0) {
            objects.addAll(allObjects);
        } else {
            for (T object : allObjects) {
                List<String> values;
                if (object instanceof String) {
                    values = new ArrayList<>();
                    values.add((String) object);
                } else {
                    Class clazz = object.getClass();
                    Method method = clazz.getMethod(getMethod);

                    if (method.getReturnType() == List.class) {
                        values = (List<String>) method.invoke(object);
                    } else {
                        values = new ArrayList<>();
                        values.add((String) method.invoke(object));
                    }

                }

                for (String value : values) {
                    if (filterWithLower) {
                        value = value.toLowerCase();
                    }
                    if (wildcardOnSpace) {
                        if (Functions.wildcardComparison(charText, value)) {
                            // An item is added once per matching value, so it can appear more than
                            // once. multiFilter only keeps the items found, so repeats have no
                            // effect there.
                            objects.add(object);
                        }
                    } else {
                        if (value.contains(charText)) {
                            objects.add(object);
                        }
                    }
                }
            }
        }
        return objects;
    }


    /**
     * charText and methods are parallel arrays: search i is tested against getter i, and unequal
     * lengths throw before anything changes.
     */
    protected void multiFilter(String[] charText, String[] methods) throws Exception {
        if (charText.length != methods.length) {
            throw new Exception("Search vs Methods to not match");
        }
        List<T> toIntersect = new ArrayList<>(allObjects);
        for (int i = 0; i < charText.length; i++) {
            // Empty searches are skipped so they do not narrow the result; with searches {"fran",
            // ""} and two getters, only the first getter is applied.
            if (!charText[i].equals("")) {
                // retainAll keeps only the items this search also found, so after the loop
                // toIntersect holds the items that passed every non-empty search, in allObjects
                // order.
                toIntersect.retainAll(filterReturnResult(charText[i], methods[i]));
            }
        }

        super.clear();
        super.addAll(toIntersect);
    }
}
