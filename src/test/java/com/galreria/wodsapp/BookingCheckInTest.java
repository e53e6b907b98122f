/*
 * Robolectric tests of the bookings tab of MainActivity and of the CheckInActivity a coach opens
 * from it. The class runs on a 2000dp-tall screen so that day rows and roster rows are laid out
 * and findable. clock() shifts the default time zone so the header's "next class" is picked
 * deterministically, and an @After method restores the zone. Coach tests take the start-for-result
 * intent, act in the roster, finish it with the back button and hand its result to MainActivity
 * with receiveResult; the day rows or header must then show the new counts. Toasts and dialogs are
 * read through Robolectric shadows, polled with waitFor.
 */
package com.galreria.wodsapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Models.User;

import gymbackend.GymBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookings and coach check-in, from the bookings tab of the main screen. */
@Config(qualifiers = "h2000dp")
public class BookingCheckInTest extends AppTestBase {

    /**
     * The zone is captured once at class load, so each clock() call computes from the real zone
     * and calls never add up.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreClock() {
        // TimeZone.setDefault is JVM-wide, so without this the shifted zone would leak into later
        // tests.
        TimeZone.setDefault(ZONE);
    }

    /** Sets the local clock to the given minute of the day, keeping the stand-in's date. */
    private static void clock(int minute) {
        Calendar c = Calendar.getInstance(ZONE);
        // d is the offset in minutes that makes local time equal minute. Example: zone UTC at
        // 08:20 and minute 645 give 0 + 645 - 480 - 20 = 145, so GMT+02:25, where it is 10:45.
        int d = ZONE.getOffset(c.getTimeInMillis()) / 60000 + minute - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE);
        // The sign is written separately and both parts use the absolute value, producing IDs such
        // as "GMT+02:25" or "GMT-03:10".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", d < 0 ? "-" : "+", Math.abs(d) / 60, Math.abs(d) % 60)));
    }

    private MainActivity bookings(String email) {
        return bookings(signIn(email));
    }

    private MainActivity bookings(Intent signedIn) {
        MainActivity main = openMain(signedIn);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String count(ScheduleItem item, int change) {
        return (item.getMax_attendants() - item.getOpen_slots() + change) + " / " + item.getMax_attendants();
    }

    /** Class k of day row i (class, divider, class, ...). */
    private static ViewGroup cls(MainActivity main, int i, int k) {
        // Idling first applies layout queued by an earlier click; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = main.findViewById(R.id.recycler_view_booking);
        // Dividers sit at odd indexes of the day's class list, so class k is child 2k; class 1,
        // for example, is child 2.
        return (ViewGroup) ((ViewGroup) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.llLB_Bookings)).getChildAt(2 * k);
    }

    private static Button btn(ViewGroup cls) {
        // The button is read by position: first child of the class view's third child.
        return (Button) ((ViewGroup) cls.getChildAt(2)).getChildAt(0);
    }

    private static String att(ViewGroup cls) {
        // The attendance text is located by its "numBooked" tag, not by an id.
        return ((TextView) cls.findViewWithTag("numBooked")).getText().toString();
    }

    /** Runs the action and returns the text of the n-th toast shown from then on. */
    private static String toast(Runnable action, int n) {
        // Resetting makes n count only toasts from this action. The latest toast's text is
        // returned, so n = 2 yields the second toast.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() >= n);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog newDialog(Dialog old) {
        // Passing the dialog showing now makes this wait for a different, newly shown one.
        waitFor(() -> ShadowDialog.getLatestDialog() != old);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void memberBooksAndCancelsTheNextClassAndBooksOnAnotherDay() throws Exception {
        clock(10 * 60 + 45); // before the 12:xx class of the day
        MainActivity main = bookings(GymBackend.MEMBER_EMAIL);

        ArrayList<ScheduleItem> today = Storage.dailySchedule.get(0).getClasses();
        ScheduleItem next = today.get(today.size() - 1);
        // Walking backwards and overwriting on each later class leaves the earliest class still
        // ahead of now; if none is ahead, the last class of the day remains. Parsing uses the
        // default zone that clock() shifted.
        for (int i = today.size() - 1; i >= 0; i--) {
            if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(today.get(i).getDate()).after(new Date())) {
                next = today.get(i);
            }
        }
        assertEquals(next.getTitle(), text(main, R.id.tvClassName));
        // Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are the HH:mm part.
        assertEquals(next.getDate().substring(11, 16), text(main, R.id.tvClassTime));
        Button book = main.findViewById(R.id.btnBook_Book);
        // Each pass flips the state, so the expected count moves by one; "7 / 12" booked becomes
        // "6 / 12" after a cancel.
        for (int k = 0; k < 2; k++) { // book then cancel (cancel then book if already booked)
            boolean booked = next.isIs_booked();
            assertEquals(booked ? "Booked" : "Book", book.getText().toString());
            String after = count(next, booked ? -1 : 1);
            book.performClick();
            waitFor(book::isEnabled);
            assertEquals(after, text(main, R.id.tvClassAttendance));
            assertEquals(booked ? "Book" : "Booked", book.getText().toString());
        }

        RecyclerView rv = main.findViewById(R.id.recycler_view_booking);
        // The list has one row per day in Storage.dailySchedule.
        assertEquals(Storage.dailySchedule.size(), rv.getAdapter().getItemCount());
        ExClass tomorrow = Storage.dailySchedule.get(1);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(tomorrow.getDate(), ((TextView) row.findViewById(R.id.tvBookingDate)).getText().toString());
        // Tapping the group layout expands tomorrow's class list; cls idles before reading it.
        row.findViewById(R.id.llGroupLayout).performClick();
        int k = 0;
        // The search picks the first class tomorrow that is neither booked nor full. It has no
        // bound, so the seeded day must contain such a class.
        while (tomorrow.getClasses().get(k).isIs_booked() || tomorrow.getClasses().get(k).getOpen_slots() == 0) {
            k++;
        }
        ViewGroup c = cls(main, 1, k);
        String after = count(tomorrow.getClasses().get(k), 1);
        assertEquals("Book", btn(c).getText().toString());
        btn(c).performClick();
        // btn(c) is evaluated once here, so the method reference polls that one button.
        waitFor(btn(c)::isEnabled);
        assertEquals("Booked", btn(c).getText().toString());
        assertEquals(after, att(c));

        // the open day bound on the row view that showed today gets that day's classes
        String open = classes(rv.findViewHolderForAdapterPosition(1));
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        // Binding row 1's data into row 0's holder must reproduce the expanded classes, so the
        // expansion must follow the day and not the holder.
        rv.getAdapter().bindViewHolder(first, 1);
        assertEquals(open, classes(first));
    }

    /** Each class of a day row as "count|button". */
    private static String classes(RecyclerView.ViewHolder day) {
        ViewGroup ll = day.itemView.findViewById(R.id.llLB_Bookings);
        StringBuilder sb = new StringBuilder();
        // The step of 2 skips the dividers between classes.
        for (int i = 0; i < ll.getChildCount(); i += 2) {
            ViewGroup c = (ViewGroup) ll.getChildAt(i);
            sb.append(att(c)).append('|').append(btn(c).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void bookingLimitLeavesBookAndAFullClassShowsItsDialog() {
        clock(5 * 60); // the next class is the day's first, which the limit member has not booked
        MainActivity main = bookings(GymBackend.LIMIT_EMAIL);
        Button book = main.findViewById(R.id.btnBook_Book);
        String before = text(main, R.id.tvClassAttendance);
        book.performClick();
        waitFor(book::isEnabled);
        // The limit dialog is read only after the button re-enables, and the attendance stays
        // unchanged, so the refused booking left no trace.
        MaterialDialog limit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reached booking limit", limit.getTitleView().getText().toString());
        assertTrue(limit.getContentView().getText().toString().contains("weekly booking limit"));
        assertEquals("Book", book.getText().toString());
        assertEquals(before, text(main, R.id.tvClassAttendance));

        ArrayList<ScheduleItem> tomorrow = Storage.dailySchedule.get(1).getClasses();
        int k = 0;
        // The first full class tomorrow is the target; the loop needs the seeded day to contain
        // one with no open slots.
        while (tomorrow.get(k).getOpen_slots() != 0) {
            k++;
        }
        ((RecyclerView) main.findViewById(R.id.recycler_view_booking)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.llGroupLayout).performClick();
        ViewGroup full = cls(main, 1, k);
        btn(full).performClick();
        // The limit dialog is still the latest one, so the wait ends only when the full-class
        // dialog appears.
        MaterialDialog dialog = (MaterialDialog) newDialog(limit);
        assertNotNull(dialog.getCustomView().findViewById(R.id.rlHeader));
        // A change of 0 means the count stays as seeded.
        assertEquals(count(tomorrow.get(k), 0), att(full));
        assertEquals("Book", btn(full).getText().toString());
    }

    private static ShadowActivity.IntentForResult started(MainActivity main) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the polled entry. Each poll consumes an
        // entry, and request code -1 marks a plain startActivity, which is skipped.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null && next[0].requestCode != -1);
        return next[0];
    }

    private static CheckInActivity roster(Intent intent) {
        CheckInActivity ci = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        // The wait ends when the roster list exists.
        waitFor(() -> ci.findViewById(R.id.lvCheckIn_Users) != null);
        return ci;
    }

    /** The check-in button of a member's roster row. */
    private static Button member(CheckInActivity ci, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = ci.findViewById(R.id.lvCheckIn_Users);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((User) lv.getAdapter().getItem(i)).getId().equals(id)) {
                // Adapter position i is turned into a child index by subtracting the first visible
                // position.
                return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.btnCheckIn);
            }
        }
        // The test fails outright when no adapter item has the id.
        throw new AssertionError("no row for " + id);
    }

    private static Intent back(CheckInActivity ci) {
        ci.findViewById(R.id.ibBack).performClick();
        // The back button must finish the roster; the returned intent is whatever it set as its
        // result.
        assertTrue(ci.isFinishing());
        return shadowOf(ci).getResultIntent();
    }

    @Test
    public void coachChecksInAMemberFromADayRowAndTheRowGetsTheCount() throws Exception {
        Intent signedIn = signIn(GymBackend.COACH_EMAIL);
        // a coach who is a member too, with coach not the last role
        Field roles = User.class.getDeclaredField("user_roles");
        roles.setAccessible(true);
        roles.set(Storage.user, new String[]{"coach", "member"});
        MainActivity main = bookings(signedIn);
        ScheduleItem item = Storage.dailySchedule.get(0).getClasses().get(1);
        // The first class's count is kept to show that only class 1 changes.
        String first = att(cls(main, 0, 0));
        String after = count(item, 1);
        btn(cls(main, 0, 1)).performClick();
        ShadowActivity.IntentForResult started = started(main);
        CheckInActivity ci = roster(started.intent);

        // Booked members first, every member once.
        Set<String> booked = new HashSet<>();
        for (User b : item.getBookings()) {
            booked.add(b.getUser_id());
        }
        ListAdapter users = ((ListView) ci.findViewById(R.id.lvCheckIn_Users)).getAdapter();
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < users.getCount(); i++) {
            User u = (User) users.getItem(i);
            // Booked members must fill the leading positions: with 3 booked, positions 0 to 2 are
            // booked and the rest are not.
            assertEquals(i < booked.size(), booked.contains(u.getId()));
            // Set.add returns false on a repeat, which catches a member listed twice.
            assertTrue(ids.add(u.getId()));
        }
        assertEquals(7, ids.size()); // the seeded members: every user but the coach

        Button jane = member(ci, GymBackend.JANE_ID);
        assertEquals("Check in", jane.getText().toString());
        assertEquals("Checked in", toast(jane::performClick, 1));
        assertEquals("Checked in", jane.getText().toString());
        // an invoiced check-in of a member already booked here takes no further place
        member(ci, GymBackend.NOCONTRACT_ID).performClick();
        // The dialog showing now is read before the wait, so this waits for the fee dialog opened
        // by the tap.
        MaterialDialog fee = (MaterialDialog) newDialog(ShadowDialog.getLatestDialog());
        assertEquals("Checked in & Invoice Sent", toast(fee.getActionButton(DialogAction.POSITIVE)::performClick, 1));

        // The intent from the back button is handed to the main screen as the roster's result,
        // which makes the row refresh its counts.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, back(ci));
        // Only Jane's check-in adds a place, so class 1 rises by one and class 0 keeps its count.
        assertEquals(after, att(cls(main, 0, 1)));
        assertEquals(first, att(cls(main, 0, 0)));
    }

    @Test
    public void feeInvoiceCancelDropInSearchAndFailuresFromTheHeader() {
        clock(5 * 60); // the header shows the day's first class
        MainActivity main = bookings(GymBackend.COACH_EMAIL);
        ScheduleItem item = Storage.dailySchedule.get(0).getClasses().get(0);
        String after = count(item, 1);
        // In the coach header this button opens the roster for the day's first class.
        main.findViewById(R.id.btnBook_Book).performClick();
        ShadowActivity.IntentForResult started = started(main);
        CheckInActivity ci = roster(started.intent);
        ListAdapter users = ((ListView) ci.findViewById(R.id.lvCheckIn_Users)).getAdapter();

        EditText search = ci.findViewById(R.id.txtSearchUsers);
        // Uppercase "JANE" still matches exactly one member, so the filter ignores case.
        search.setText("JANE");
        assertEquals(1, users.getCount());
        assertEquals(GymBackend.JANE_ID, ((User) users.getItem(0)).getId());
        search.setText("");
        // Clearing the search brings back all seven members.
        assertEquals(7, users.getCount());

        // 412: the fee dialog, then check in with invoice; offline first, which must fail.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back after each offline pass.
        NetworkInfo online = cm.getActiveNetworkInfo();
        member(ci, GymBackend.NOCONTRACT_ID).performClick();
        MaterialDialog emptied = (MaterialDialog) newDialog(ShadowDialog.getLatestDialog());
        ((EditText) emptied.getCustomView().findViewById(R.id.txtFee)).setText("");
        // An emptied fee is refused with a toast.
        assertEquals("Wrong Format. Please Try Again", toast(emptied.getActionButton(DialogAction.POSITIVE)::performClick, 1));
        for (boolean offline : new boolean[]{true, false}) {
            member(ci, GymBackend.NOCONTRACT_ID).performClick();
            MaterialDialog fee = (MaterialDialog) newDialog(ShadowDialog.getLatestDialog());
            // The fee field starts with DROP_IN_FEE formatted to two decimals in the default
            // locale.
            assertEquals(String.format("%.2f", GymBackend.DROP_IN_FEE), ((EditText) fee.getCustomView().findViewById(R.id.txtFee)).getText().toString());
            // A null active network stands for offline; it is restored right after the click so
            // later steps run online.
            shadowOf(cm).setActiveNetworkInfo(offline ? null : online);
            String shown = toast(fee.getActionButton(DialogAction.POSITIVE)::performClick, 1);
            shadowOf(cm).setActiveNetworkInfo(online);
            assertEquals(offline ? "Network Error: Cannot Check in" : "Checked in & Invoice Sent", shown);
            // The failed offline pass leaves "Check in", while the online pass flips the button to
            // "Checked in".
            assertEquals(offline ? "Check in" : "Checked in", member(ci, GymBackend.NOCONTRACT_ID).getText().toString());
        }
        // The invoiced check-in can be cancelled.
        assertEquals("Checked out", toast(member(ci, GymBackend.NOCONTRACT_ID)::performClick, 1));
        assertEquals("Check in", member(ci, GymBackend.NOCONTRACT_ID).getText().toString());

        // Drop-in through the dialog the layout's button opens: an emptied fee is refused, then
        // international offline, which must fail, then with no choice made, which is local.
        for (int k = 0; k < 3; k++) {
            ci.findViewById(R.id.btnDropIn).performClick();
            MaterialDialog dropIn = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dropIn.getCustomView().findViewById(R.id.txtDrop_Name)).setText("Ann");
            ((EditText) dropIn.getCustomView().findViewById(R.id.txtDrop_Email)).setText("ann@drop.test");
            if (k == 0) {
                ((EditText) dropIn.getCustomView().findViewById(R.id.txtDrop_Fee)).setText("");
                assertEquals("Wrong Format. Please Try Again", toast(dropIn.getActionButton(DialogAction.POSITIVE)::performClick, 1));
                continue;
            }
            boolean offline = k == 1;
            if (offline) {
                dropIn.getCustomView().findViewById(R.id.rbDrop_International).performClick();
            }
            shadowOf(cm).setActiveNetworkInfo(offline ? null : online);
            // n is 2 because a first toast echoes the entered details and the second carries the
            // outcome.
            String shown = toast(dropIn.getActionButton(DialogAction.POSITIVE)::performClick, 2);
            shadowOf(cm).setActiveNetworkInfo(online);
            assertEquals(offline ? "Network Error: Could not drop in" : "Dropped in", shown);
            // The echoed flag is 1 on the pass that tapped the international button and 0 on the
            // pass with no choice.
            assertTrue(ShadowToast.showedToast("Name: Ann Email: ann@drop.test Local = " + (offline ? 1 : 0)));
        }

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, back(ci));
        // After the result returns, the header count must be exactly one above its starting value.
        assertEquals(after, text(main, R.id.tvClassAttendance));
    }
}
