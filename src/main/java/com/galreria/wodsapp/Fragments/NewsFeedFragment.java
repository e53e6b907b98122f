/*
 * Shows a list of posts that pages in as the user scrolls and that can be searched or filtered by
 * category, and opens a tapped post in ArticleActivity. onCreateView wires the views and
 * listeners, builds the network clients, then asynchronously asks for the first 4 posts and the
 * category list. Retrofit callbacks either replace the adapter contents (getPosts, used for first
 * load, refresh and retry) or append to them (loadMorePosts, triggered by scrolling to the end).
 * The shared fields isSearching and preLast, together with the spinner selection, decide whether a
 * scroll may fetch another page, while search and category filtering run in the adapter over posts
 * already loaded.
 */
package com.galreria.wodsapp.Fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galreria.wodsapp.Adapters.PostsAdapter;
import com.galreria.wodsapp.ArticleActivity;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Functions;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.MainActivity;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.Post;
import com.galreria.wodsapp.Models.PostByCategory;
import com.galreria.wodsapp.Models.PostCategory;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class NewsFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private PostsAdapter postArrayAdapter;
    /**
     * Holds only the page from the latest successful response, since each callback reassigns it;
     * the adapter's addAll calls are what build up the full list on screen.
     */
    private ArrayList<Post> posts;
    private ArrayList<PostByCategory> postsByCategory;
    private ArrayAdapter<String> categoryAdapter;
    private List<String> categories;
    private ArrayList<ExClass> dailyschedule;
    private List<String> postCategories;
    /**
     * End position of the list for which a next page was last requested; both onCreateView and
     * each successful getPosts set it back to 0 so the next scroll to the end fetches again.
     */
    private int preLast;
    private RelativeLayout rlNewsFeedError, rlNewsFeedLoading, rlNewsFeedSearch;
    private ListView newsFeed;
    TextView tvNewsFeed;
    Post.NetworkClient postNetworkClient;
    PostCategory.NetworkClient postCategoryNetworkClient;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isSearching = false;
    /**
     * Page size, 4 for the first load and 10 once the scroll listener has asked for a later page.
     */
    private int length = 4;
    /**
     * Passed to and returned from the Functions panel helpers so they know which of the error and
     * loading panels is currently showing.
     */
    private Boolean isLoading = false, hasError = false;
    public static NewsFeedFragment newInstance() {
        NewsFeedFragment fragment = new NewsFeedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_feed, container, false);
        newsFeed = (ListView) rootView.findViewById(R.id.lvNewsFeed);
        rlNewsFeedError = (RelativeLayout) rootView.findViewById(R.id.rlNewsFeedError);
        rlNewsFeedSearch = (RelativeLayout) rootView.findViewById(R.id.rlNewsFeedSearch);
        rlNewsFeedSearch.setBackgroundColor(ColourUtil.getPrimary_colour());
        // The cast requires the host activity to be MainActivity; the schedule is read once here
        // and reused for every article opened from this view.
        MainActivity activity = (MainActivity) getActivity();
        dailyschedule = activity.getDailyschedule();
        tvNewsFeed = (TextView) rootView.findViewById(R.id.tvNewsFeedError);
        final EditText edtNewsFeedSearch = (EditText) rootView.findViewById(R.id.edtNewsFeedSearch);
        edtNewsFeedSearch.setBackground(ColourUtil.getSearchbarBackground(getActivity()));
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        final Spinner spnNewsFeedCategory = (Spinner) rootView.findViewById(R.id.spnNewsFeedCategory);
        // A rebuilt view starts paging afresh from the first page.
        preLast = 0;
        length = 4;
        newsFeed.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the news feed list is handled; any other list id falls through and does
                // nothing.
                switch (absListView.getId()) {
                    case R.id.lvNewsFeed:
                        // Load the next page once the end of the list is reached, unless searching
                        int lastItem = firstVisibleItem + visibleItemCount;
                        // onScroll fires repeatedly while the list rests at its end, so preLast
                        // records the end position already requested and keeps one page from being
                        // fetched many times. Paging stays off while a search or category filter
                        // is active.
                        if (lastItem == totalItemCount && preLast != lastItem && !isSearching
                                && spnNewsFeedCategory.getSelectedItemPosition() <= 0) {
                            // Only pages after the first use 10, so the list grows 4, 14, 24 and
                            // so on while the server keeps returning full pages.
                            length = 10;
                            // Worked example: with 4 posts loaded and all visible, lastItem is 4,
                            // so this asks for start 4 (a 0-based offset), length 10.
                            loadMorePosts(lastItem ,length);
                            Toast.makeText(getActivity(), "Loading More Articles", Toast.LENGTH_SHORT).show();
                            preLast = lastItem;
                        }
                        break;
                }
            }
        });

        Rect editTextRect = new Rect();
        edtNewsFeedSearch.getHitRect(editTextRect);
        Button btnNewsFeedError = (Button) rootView.findViewById(R.id.btnNewsFeedError);
        btnNewsFeedError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry rebuilds the network clients and loads the first page again.
                initNetwork();
                refreshArticles();
            }
        });

        posts = new ArrayList<>();
        postArrayAdapter = new PostsAdapter(posts, getActivity());
        postCategories = new ArrayList<>();
        categories = new ArrayList<>();
        categoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, postCategories);
        newsFeed.setAdapter(postArrayAdapter);
        spnNewsFeedCategory.setAdapter(categoryAdapter);
        spnNewsFeedCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty category is no filter, which is what "All Categories" stands for.
                String category = categoryAdapter.getItem(position);
                // Any exception from the filter is swallowed and the list keeps its current
                // contents.
                try {
                    postArrayAdapter.categoryFilter(category.equals("All Categories") ? "" : category);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        edtNewsFeedSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Set on every edit, before afterTextChanged runs, so paging is blocked while the
                // query is applied.
                isSearching = true;
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    postArrayAdapter.titleFilter(arg0.toString());
                } catch (Exception e) {
                }
                // Emptying the box clears the flag, so scrolling to the end can fetch pages again.
                if (arg0.toString().equalsIgnoreCase("")) {
                    isSearching = false;
                }
            }
        });
        newsFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ArticleActivity.class);
                // The whole post object goes to the article as the "post" extra, which needs it to
                // be Serializable.
                i.putExtra("post", (Serializable) postArrayAdapter.getItem(position));
                // The article lists today's classes, the schedule's first entry.
                i.putExtra("ExClass", (Serializable) dailyschedule.get(0));
                startActivity(i);
            }
        });
        // The clients must exist before either request below, since both read postNetworkClient
        // and postCategoryNetworkClient.
        initNetwork();
        // The first page starts at offset 0 and uses the current length, 4 here.
        getPosts(0, length);
        getPostCategories(0, length);
        edtNewsFeedSearch.clearFocus();
        // The offline check runs after both requests are queued, so the error panel shows at once
        // instead of waiting for a failure callback.
        if (!Functions.isOnline(getContext())) {
            tvNewsFeed.setText("No Internet Connection");
            showError();
        }
        return rootView;
    }

    /**
     * Always asks for 4 posts from offset 0, whatever page size scrolling has switched to; on
     * success getPosts replaces everything loaded so far.
     */
    private void refreshArticles() {
        getPosts(0, 4);
    }

    private void showError() {
        hasError = true;
        // The helper receives isLoading so it can deal with the loading panel; afterwards the
        // fragment counts as not loading.
        Functions.showError(rlNewsFeedError, rlNewsFeedLoading, newsFeed, isLoading);
        isLoading = false;
    }

    private void hideError() {
        hasError = false;
        rlNewsFeedError.setVisibility(View.GONE);
        // The list fades back to full opacity over 1000 ms rather than appearing at once.
        newsFeed.animate().alpha(1f).setDuration(1000);
    }

    private void showLoading() {
        // isLoading takes whatever state the helper reports.
        isLoading = Functions.showLoading(rlNewsFeedError, rlNewsFeedLoading, newsFeed, hasError);
    }

    private void hideLoading() {
        isLoading = Functions.hideLoading(rlNewsFeedLoading, newsFeed);
    }

    @Override
    public void onRefresh() {
        refreshArticles();
        // The spinner is stopped right away; refreshArticles only queues the request, so it does
        // not wait for the response.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initNetwork() {
        // Both clients come from the one Network instance, so they share its Retrofit setup;
        // calling this again, as retry does, replaces both.
        Network network = Network.getInstance(getContext());
        postNetworkClient = network.create(Post.NetworkClient.class);
        postCategoryNetworkClient = network.create(PostCategory.NetworkClient.class);
    }

    /**
     * Replaces the adapter contents with the page from start; an empty page shows the "no posts"
     * error panel, any other page clears it.
     */
    private void getPosts(int start, int length) {
        // Kept for the error branch, which needs the Retrofit converter to read the error body.
        final Network network = Network.getInstance(getContext());
        // start is a 0-based offset and the request carries the stored token.
        Call<Post.ApiHolder> postCall = postNetworkClient.getPosts(start, length, Storage.token);
        postCall.enqueue(new Callback<Post.ApiHolder>() {
            @Override
            public void onResponse(Call<Post.ApiHolder> call, Response<Post.ApiHolder> response) {
                // Only code 200 counts as success; any other response, including other 2xx codes,
                // goes to the error branch.
                if (response.code() == 200) {
                    // The adapter is cleared only after a 200 response, so a failed reload keeps
                    // the posts already shown. Paging then starts again from the new end.
                    postArrayAdapter.clear();
                    preLast = 0;
                    posts = response.body().getPosts();
                    postArrayAdapter.addAll(posts);
                    postArrayAdapter.notifyDataSetChanged();
                    if (posts.size() == 0) {
                        tvNewsFeed.setText("There are no Posts at this time");
                        showError();
                    } else {
                        hideError();
                    }
                } else {
                    // The error body is parsed with the same converter as a success body, so a
                    // server message in that shape is shown as a toast.
                    Converter<ResponseBody, Post.ApiHolder> responseBodyApiHolderConverter
                            = network.getRetrofit().responseBodyConverter(Post.ApiHolder.class, new Annotation[0]);
                    try {
                        Post.ApiHolder apiHolder = responseBodyApiHolderConverter.convert(response.errorBody());
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Could not load posts", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<Post.ApiHolder> call, Throwable t) {
                // A failed call only shows a toast; the panels and the posts already listed stay
                // as they were.
                Toast.makeText(getContext(), "Network Error: could not load posts", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Appends the page from start to the end of the adapter without clearing it or checking for an
     * empty page, so an empty reply just leaves the list unchanged.
     */
    private void loadMorePosts(int start, int length) {
        final Network network = Network.getInstance(getContext());
        Call<Post.ApiHolder> postCall = postNetworkClient.getPosts(start, length, Storage.token);
        postCall.enqueue(new Callback<Post.ApiHolder>() {
            @Override
            public void onResponse(Call<Post.ApiHolder> call, Response<Post.ApiHolder> response) {
                if (response.code() == 200) {
                    // Each page is added as it arrives, so the list order follows the order in
                    // which responses come back.
                    posts = response.body().getPosts();
                    postArrayAdapter.addAll(posts);
                    postArrayAdapter.notifyDataSetChanged();
                } else {
                    Converter<ResponseBody, Post.ApiHolder> responseBodyApiHolderConverter
                            = network.getRetrofit().responseBodyConverter(Post.ApiHolder.class, new Annotation[0]);
                    try {
                        Post.ApiHolder apiHolder = responseBodyApiHolderConverter.convert(response.errorBody());
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Reached when the error body cannot be parsed; the posts already listed
                        // are kept.
                        Toast.makeText(getContext(), "Could not load more posts", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Post.ApiHolder> call, Throwable t) {
                // preLast has already been set to this end position, so another fetch happens only
                // once the list end changes or getPosts resets it.
                Toast.makeText(getContext(), "Network Error: Could not load more posts", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPostCategories(int start, int length) {
        // The request sends only the token; the whole category list comes back in one response.
        Call<PostCategory.ApiHolder> postCategoryCall = postCategoryNetworkClient.getPostCategories(Storage.token);
        postCategoryCall.enqueue(new Callback<PostCategory.ApiHolder>() {
            @Override
            public void onResponse(Call<PostCategory.ApiHolder> call, Response<PostCategory.ApiHolder> response) {
                // On any other code, or on failure, the spinner stays empty; its selected position
                // is then -1, which still lets scrolling fetch pages.
                if (response.code() == 200) {
                    List<PostCategory> categories = response.body().getCategories();
                    List<String> categoryNames = new ArrayList<>();
                    // The "All Categories" entry goes first so that position 0 means no filter.
                    categoryNames.add("All Categories");
                    for (PostCategory category : categories) {
                        categoryNames.add(category.getName());
                    }
                    postCategories = categoryNames;
                    // The names are added to the list the adapter was built on, not swapped in, so
                    // each successful response adds to what the spinner already holds.
                    categoryAdapter.addAll(postCategories);
                    categoryAdapter.notifyDataSetChanged();


                }
            }

            @Override
            public void onFailure(Call<PostCategory.ApiHolder> call, Throwable t) {

            }
        });
    }
}
