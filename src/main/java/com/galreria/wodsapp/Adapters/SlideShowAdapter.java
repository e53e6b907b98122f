/*
 * Shows a list of drawable resource ids as pager pages, with one center-cropped ImageView per
 * position. instantiateItem builds the view, adds it to the container and returns that same view
 * as the page key. That is why isViewFromObject can compare by identity and destroyItem can cast
 * the key back to a View to remove it.
 */
package com.galreria.wodsapp.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a slide show, one drawable each.
 */
public class SlideShowAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Drawable resource ids; getCount follows the size of this list.
     */
    private final ArrayList<Integer> images;

    public SlideShowAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
