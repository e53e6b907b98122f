/*
 * Covers the news feed list on the main screen's first tab. The static helpers read the adapter's
 * posts and ids, scroll to the end to pull the next page, and switch tabs while stepping the
 * ViewPager's scroll by hand. The tests check that paging leaves no gaps after a refresh and on a
 * rebuilt feed. They also check that a post opens its article with a schedule entry, that category
 * and search filters combine, and that the offline error panel clears on retry. Every check waits
 * on adapter counts because posts load asynchronously.
 */
package com.galreria.wodsapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galreria.wodsapp.Fragments.NewsFeedFragment;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.Post;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsFeedTest extends AppTestBase {

    static List<Post> shown(ListView feed) {
        List<Post> posts = new ArrayList<>();
        // Reading items from the adapter rather than from child views also counts rows that are
        // scrolled off screen.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            posts.add((Post) feed.getAdapter().getItem(i));
        }
        return posts;
    }

    static List<String> ids(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        posts.forEach(p -> ids.add(p.getId()));
        return ids;
    }

    /** Scrolls the feed to its end, as reaching the end of the list does. */
    static void scrollToEnd(ListView feed, int count) {
        feed.setSelection(count - 1);
        // The wait only needs the count to exceed its old value; in these tests a single scroll
        // from 4 brings it to 14.
        waitFor(() -> feed.getAdapter().getCount() > count);
    }

    /** Selects a tab and runs the pager's scroll to its end, as a device's frames do. */
    static void showTab(MainActivity main, int i) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(i).select();
        // idleFor runs a second of queued main-looper work so the tab's page change starts. The
        // two computeScroll calls step the pager's scroller to its end, and the final idle runs
        // whatever that settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = main.findViewById(R.id.container);
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesWithoutSkippingRefreshesAndOpensAnyPost() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        ListView feed = main.findViewById(R.id.lvNewsFeed);
        // The first page holds four posts.
        waitFor(() -> feed.getAdapter().getCount() == 4);
        scrollToEnd(feed, 4);
        int total = feed.getAdapter().getCount();
        // There are 14 seeded posts, and the single page after the first one brings all 10
        // remaining.
        assertEquals(14, total);
        List<Post> posts = shown(feed);
        for (int i = 0; i < total; i++) {
            // newest first: ids run down from the newest without a gap
            assertEquals(String.valueOf(total - i), posts.get(i).getId());
        }

        // a post past the schedule's length opens the article with today's classes
        feed.performItemClick(null, total - 1, total - 1);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // Id "1" is the oldest post, shown in the last row.
        assertEquals("1", ((Post) article.getSerializableExtra("post")).getId());
        // The dates are compared because the extra is deserialized into a new ExClass object.
        assertEquals(Storage.dailySchedule.get(0).getNiceDate(),
                ((ExClass) article.getSerializableExtra("ExClass")).getNiceDate());
        // Building the article from this intent checks that it sets up with these extras without
        // throwing.
        Robolectric.buildActivity(ArticleActivity.class, article).setup();

        ((NewsFeedFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> feed.getAdapter().getCount() == 4);
        assertEquals("14", shown(feed).get(0).getId());
        // after a refresh, and on a feed rebuilt when its tab comes back, the end loads the rest once
        scrollToEnd(feed, 4);
        // Equal id lists show the refreshed feed reloads the same 14 posts, with no page skipped
        // or repeated.
        assertEquals(ids(posts), ids(shown(feed)));
        showTab(main, 2);
        showTab(main, 0);
        // Moving to tab 2 and back rebuilds the feed's view, so the wait is for a different
        // ListView instance.
        waitFor(() -> main.findViewById(R.id.lvNewsFeed) != feed);
        ListView rebuilt = main.findViewById(R.id.lvNewsFeed);
        waitFor(() -> rebuilt.getAdapter().getCount() == 4);
        scrollToEnd(rebuilt, 4);
        assertEquals(ids(posts), ids(shown(rebuilt)));
    }

    @Test
    public void searchAndCategoryFilterApplyTogether() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        ListView feed = main.findViewById(R.id.lvNewsFeed);
        Spinner categories = main.findViewById(R.id.spnNewsFeedCategory);
        // The wait also needs three categories, so the spinner is filled before getPosition looks
        // entries up.
        waitFor(() -> feed.getAdapter().getCount() == 4 && categories.getCount() == 3);
        scrollToEnd(feed, 4);
        List<Post> all = shown(feed);
        EditText search = main.findViewById(R.id.edtNewsFeedSearch);

        // Each case is a category and a lowercase search term. For example, "WOD"/"fran" keeps WOD
        // posts whose title, lowercased, contains "fran".
        String[][] cases = {{"WOD", ""}, {"WOD", "fran"}, {"News", "fran"}, {"All Categories", "new"}, {"All Categories", ""}};
        for (String[] c : cases) {
            categories.setSelection(((ArrayAdapter<String>) categories.getAdapter()).getPosition(c[0]));
            search.setText(c[1]);
            waitFor(() -> categories.getSelectedItem().equals(c[0]));
            Predicate<Post> wanted = p -> (c[0].equals("All Categories") || p.getPost_category_name().equals(c[0]))
                    && p.getTitle().toLowerCase().contains(c[1]);
            List<Post> expected = new ArrayList<>();
            // Expected posts are filtered from all 14 loaded posts in their shown order, so the
            // feed must also keep that order.
            all.stream().filter(wanted).forEach(expected::add);
            assertEquals(c[0] + "/" + c[1], ids(expected), ids(shown(feed)));
        }
    }

    @Test
    public void retryAfterAnErrorLoadsAgainAndClearsThePanel() {
        openMain(GymBackend.MEMBER_EMAIL);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network makes the app see no connection while the schedule stays loaded
        // from the first open.
        connectivity.setActiveNetworkInfo(null);
        // the main screen opened again with the schedule already loaded, while offline
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = main.findViewById(R.id.rlNewsFeedError);
        ListView feed = main.findViewById(R.id.lvNewsFeed);
        // The panel is visible as soon as the activity is set up, while the load-failure toast
        // arrives later, hence the wait.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("No Internet Connection", ((TextView) main.findViewById(R.id.tvNewsFeedError)).getText().toString());
        waitFor(() -> "Network Error: could not load posts".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, feed.getAdapter().getCount());

        connectivity.setActiveNetworkInfo(online);
        // The network is restored before the retry; the click reloads the first page and hides the
        // panel.
        main.findViewById(R.id.btnNewsFeedError).performClick();
        waitFor(() -> feed.getAdapter().getCount() == 4);
        assertEquals(View.GONE, error.getVisibility());
    }
}
