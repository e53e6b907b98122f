/*
 * Robolectric tests that sign in, open the main feed, tap its first post and drive the
 * ArticleActivity started by that tap. Each test compares the article screen with the Post carried
 * in the intent and with the first day of Storage.dailySchedule, whose classes the list is
 * expected to mirror row by row. The member test books a free class and cancels a booked one,
 * waiting for each button to re-enable before reading its row. The full-class test zeroes a
 * class's open slots before the article is built. The coach test expects every row to lead to
 * CheckInActivity.
 */
package com.galreria.wodsapp;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.Post;
import com.galreria.wodsapp.Models.ScheduleItem;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends AppTestBase {

    /** Signs in, taps the newest post in the feed and opens the article it starts. */
    private ArticleActivity openArticle(String email) {
        MainActivity main = openMain(email);
        ListView feed = main.findViewById(R.id.lvNewsFeed);
        // The click below targets position 0, so the feed must be loaded first; the wait ends only
        // when the adapter holds exactly four posts.
        waitFor(() -> feed.getAdapter().getCount() == 4);
        feed.performItemClick(null, 0, 0);
        // Robolectric records the intent from the feed click rather than launching it, so the
        // article activity is built by hand from that recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Running queued main-looper work lets the class list lay out its rows, so getChildAt in
        // the helpers finds them.
        shadowOf(Looper.getMainLooper()).idle();
        return article;
    }

    /**
     * getChildAt takes a visible-child index, so a row number equals a schedule index only while
     * the list is scrolled to the top and every row is laid out.
     */
    private static Button button(ArticleActivity article, int row) {
        return ((ListView) article.findViewById(R.id.lvClasses)).getChildAt(row).findViewById(R.id.btnClassBook);
    }

    private static String attendance(ArticleActivity article, int row) {
        return ((TextView) ((ListView) article.findViewById(R.id.lvClasses)).getChildAt(row)
                .findViewById(R.id.tvClassAttendance)).getText().toString();
    }

    @Test
    public void memberReadsTheArticleAndBooksOrCancelsTodaysClasses() {
        ArticleActivity article = openArticle(GymBackend.MEMBER_EMAIL);
        Post post = (Post) article.getIntent().getSerializableExtra("post");
        assertEquals(post.getTitle(), ((TextView) article.findViewById(R.id.tvArticleTitle)).getText().toString());
        // The body is rendered from HTML, so the expected text goes through Html.fromHtml instead
        // of being the raw body string.
        assertEquals(Html.fromHtml(post.getBody()).toString(),
                ((TextView) article.findViewById(R.id.tvArticleBody)).getText().toString());

        List<ScheduleItem> today = Storage.dailySchedule.get(0).getClasses();
        assertEquals(today.size(), ((ListView) article.findViewById(R.id.lvClasses)).getChildCount());
        // Both indexes start at -1 and stay there if no matching class exists; today.get(-1) below
        // would then throw, so the seeded day needs at least one booked and one unbooked class.
        int booked = -1, free = -1;
        for (int i = 0; i < today.size(); i++) {
            ScheduleItem item = today.get(i);
            assertEquals(item.isIs_booked() ? "Booked" : "Book", button(article, i).getText().toString());
            // Attendance reads "taken / max" with taken = max - open; for example, max 12 and 5
            // open slots give "7 / 12".
            assertEquals((item.getMax_attendants() - item.getOpen_slots()) + " / " + item.getMax_attendants(), attendance(article, i));
            // booked ends on the last booked row, while free keeps the first unbooked row because
            // it is only set while still negative.
            booked = item.isIs_booked() ? i : booked;
            free = !item.isIs_booked() && free < 0 ? i : free;
        }
        ScheduleItem item = today.get(free);
        int taken = item.getMax_attendants() - item.getOpen_slots();
        button(article, free).performClick();
        // The lambda passed to waitFor needs an effectively final local, hence the copy of free;
        // cancelled below exists for the same reason.
        int row = free;
        // The button stays disabled while the request is in flight, so its re-enabling marks that
        // the row has been redrawn with the result.
        waitFor(() -> button(article, row).isEnabled());
        assertEquals("Booked", button(article, free).getText().toString());
        assertEquals((taken + 1) + " / " + item.getMax_attendants(), attendance(article, free));

        button(article, booked).performClick();
        int cancelled = booked;
        waitFor(() -> button(article, cancelled).isEnabled());
        assertEquals("Book", button(article, booked).getText().toString());
    }

    @Test
    public void fullClassShowsTheDialogAndBooksNothing() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        ScheduleItem first = Storage.dailySchedule.get(0).getClasses().get(0);
        assertFalse(first.isIs_booked());
        // Zeroing the stored item before the article is built makes the article read a full class;
        // the assert above makes sure the Book path, not the cancel path, is what gets tapped.
        first.setOpen_slots(0);
        ListView feed = main.findViewById(R.id.lvNewsFeed);
        waitFor(() -> feed.getAdapter().getCount() == 4);
        feed.performItemClick(null, 0, 0);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        button(article, 0).performClick();
        // A full class shows a dialog, and the button stays enabled and labelled "Book", so no
        // booking request was sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(button(article, 0).isEnabled());
        assertEquals("Book", button(article, 0).getText().toString());
    }

    @Test
    public void coachGetsCheckInOnEveryRow() {
        ArticleActivity article = openArticle(GymBackend.COACH_EMAIL);
        List<ScheduleItem> today = Storage.dailySchedule.get(0).getClasses();
        for (int i = 0; i < today.size(); i++) {
            assertEquals("Check in", button(article, i).getText().toString());
        }
        button(article, 0).performClick();
        // nextStarted returns the intent the tap recorded, which must name CheckInActivity and
        // carry the tapped class under "class".
        Intent checkIn = nextStarted(article);
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(today.get(0).getId(), ((ScheduleItem) checkIn.getSerializableExtra("class")).getId());
        // A coach tap only starts check-in, so no dialog may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
