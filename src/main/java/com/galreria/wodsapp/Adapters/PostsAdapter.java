/*
 * Shows news posts as rows of an image, a heading and a category label, and lets the list be
 * narrowed by category and by title. Both search terms are kept in fields and are passed to
 * multiFilter on every change. Each term is paired by index with the name of the Post getter it
 * applies to, so setting one term sends the other along again. Row widgets are cached in a view
 * holder stored in the view's tag, and Picasso loads the images asynchronously.
 */
package com.galreria.wodsapp.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galreria.wodsapp.Helpers.ArrayAdapterExtras;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Models.Post;
import com.galreria.wodsapp.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class PostsAdapter extends ArrayAdapterExtras<Post> {
    /**
     * Stays empty until the matching filter method is first called; it is kept so the other filter
     * can send it again.
     */
    private String categorySearch = "";
    private String titleSearch = "";

    public PostsAdapter(ArrayList<Post> posts, Context context) {
        super(context, R.layout.news_item_element, posts);
    }

    /**
     * Any exception thrown by multiFilter propagates to the caller, which is why both filter
     * methods declare Exception.
     */
    public void categoryFilter(String category) throws Exception {
        categorySearch = category;
        // The order matters: index 0 of the terms goes with getPost_category_name and index 1 with
        // getTitle.
        multiFilter(new String[]{categorySearch, titleSearch}, new String[]{"getPost_category_name", "getTitle"});
    }

    public void titleFilter(String title) throws Exception {
        titleSearch = title;
        multiFilter(new String[]{categorySearch, titleSearch}, new String[]{"getPost_category_name", "getTitle"});
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Post post = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        // findViewById runs only when a row is first inflated; reused rows get their widgets back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_element, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivNewsFeedImage = (ImageView) convertView.findViewById(R.id.ivNewsImage);
            viewHolder.tvNewsFeedCategory = (TextView) convertView.findViewById(R.id.tvNewsCategory);
            viewHolder.tvNewsFeedHeading = (TextView) convertView.findViewById(R.id.tvNewsHeading);
            viewHolder.rlNewsFeedCategory = (RelativeLayout) convertView.findViewById(R.id.rlNewsCategory);
            // The category strip's colour is the same for every row, so it is set once when the
            // row is inflated.
            viewHolder.rlNewsFeedCategory.setBackgroundColor(ColourUtil.getSecondary_colour());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        Picasso
                .with(getContext())
                .load(post.getMedia_url_small())
                .placeholder(R.drawable.noimage)
                .noFade()
                .centerCrop()
                .fit()
                .into(viewHolder.ivNewsFeedImage);
        viewHolder.tvNewsFeedHeading.setText(post.getTitle());
        viewHolder.tvNewsFeedCategory.setText(post.getPost_category_name());

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void filter(String charText) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

    }

    // View lookup cache
    private class ViewHolder {
        RelativeLayout rlNewsFeedCategory;
        ImageView ivNewsFeedImage;
        TextView tvNewsFeedHeading;
        TextView tvNewsFeedCategory;
    }
}
