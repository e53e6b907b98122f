/*
 * Shows the signed-in user's upcoming classes grouped by day, and lets members book or cancel them
 * and coaches open check-in. onCreateView takes the day list held in Storage and keeps only the
 * days that have classes. It fills a header with the first class of the first day that has not yet
 * started, and hands the days to SimpleAdapter, whose rows expand to list each day's classes.
 * Booking and cancelling call the server through Network with Storage.token; on success they
 * update the ScheduleItem's booked flag, its open slots and the shown attendance count. Coach
 * check-in fetches the class again and starts CheckInActivity for a result, and onActivityResult
 * writes the returned count into the attendance TextView stored in tvCheckinAttendance just before
 * launch.
 */
package com.galreria.wodsapp.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.CheckInActivity;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.MainActivity;
import com.galreria.wodsapp.Models.Checkin;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The host activity must be a MainActivity, since onCreateView casts getActivity() to it.
 * Storage.user must be set before the view is created, since both role checks read it.
 */
public class BookingFragment extends Fragment {

    /**
     * Static, so every instance of the fragment shares this list. getScheduleItems replaces it
     * with the server's items and getDailySchedule reads it.
     */
    private static ArrayList<ScheduleItem> scheduleItems;
    /**
     * sDates and cDates hold the same fourteen days from getDates: as yyyy-MM-dd strings, and as
     * Date values at local midnight.
     */
    ArrayList<String> sDates;
    ArrayList<Date> cDates;
    /**
     * The days the adapter shows, row for row. In onCreateView it holds only days with at least
     * one class; getDailySchedule appends one day per cDates entry, whether it has classes or not.
     */
    ArrayList<ExClass> dailySchedule;
    /**
     * The same list object as Storage.dailySchedule, read only by checkForDaysWithNoClasses.
     */
    ArrayList<ExClass> dailyScheduleFromMain;


    RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreateView and used as the context for the booking-limit dialog and for the
     * onActivityResult toast.
     */
    MainActivity activity;
    /**
     * True for any role_name other than member, and it decides only the header button. Rows use
     * SimpleAdapter.isCoach, which is taken from user_roles instead.
     */
    boolean isCoachRole=false;

    /**
     * True until row 0 is bound for the first time; bind uses it to open that row once.
     */
    boolean init = true;

    View rootView;

    /**
     * Empty constructor that the framework needs to recreate the fragment; newInstance uses it
     * too.
     */
    public BookingFragment() {
    }

    /**
     * Builds the whole screen synchronously from Storage, with no network call. checkUserRoles
     * runs first so that isCoachRole is known before the header button label is chosen. The
     * inflated view is returned whether or not any day has classes; with none, the header is left
     * unfilled and a no-classes label is shown instead.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("DEBUG","Initializing Fragment");


        checkUserRoles();
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        RelativeLayout rlBook = (RelativeLayout) rootView.findViewById(R.id.rlBookFragment);
        rlBook.setBackgroundColor(ColourUtil.getPrimary_colour());

        LinearLayout llAttendance = (LinearLayout) rootView.findViewById(R.id.llChecking_attendance);
        llAttendance.setBackgroundColor(ColourUtil.getPrimary_colour());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_booking);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads the dailySchedule field on each getItemCount and bind call, so the
        // list assigned and filled below is the one it shows once the view is laid out.
        recyclerView.setAdapter(new SimpleAdapter(recyclerView));

        final TextView tvClassName = (TextView) rootView.findViewById(R.id.tvClassName);
        final TextView tvClassCoach = (TextView) rootView.findViewById(R.id.tvCoachName);
        final TextView tvClassAttendance = (TextView) rootView.findViewById(R.id.tvClassAttendance);
        final TextView tvClassTime = (TextView) rootView.findViewById(R.id.tvClassTime);
        final Button btnBook = (Button) rootView.findViewById(R.id.btnBook_Book);


        btnBook.setBackground(ColourUtil.getButtonBackground(getActivity()));
        btnBook.setTextColor(Color.WHITE);


        // Created here but never shown in this code; goToCheckinTest only dismisses it if it
        // happens to be showing.
        progressDialog = new ProgressDialog(getContext());


        activity = (MainActivity) getActivity();
        scheduleItems = new ArrayList<>();

        sDates = new ArrayList<>();
        cDates = new ArrayList<>();
        dailySchedule = new ArrayList<>();
        scheduleItems = new ArrayList<>();

        MainActivity activity = (MainActivity) getActivity();
        // No copy is made here. checkForDaysWithNoClasses copies the non-empty days into
        // dailySchedule.
        dailyScheduleFromMain = Storage.dailySchedule;

        // Must run before the header code below, which reads dailySchedule.get(0) as the first day
        // that has classes.
        checkForDaysWithNoClasses();
        printDailySchedule();


        ExClass xclass;
        final ScheduleItem firstClass;
        ScheduleItem firstavail = null;

        // Any day kept by checkForDaysWithNoClasses has at least one class, so the loop below runs
        // at least once.
        if (dailySchedule.size() > 0) {
            xclass = dailySchedule.get(0);

            // Pick the first class of the day that hasn't started yet
            for (int i = 0; i < xclass.getClasses().size(); i++) {
                // firstavail is overwritten on each pass, so if no class is still to come it ends
                // as the last class of the day. Example: with classes at 06:00, 09:00 and 18:00
                // and the time now 10:00, the loop breaks at 18:00; at 19:00 it runs out and ends
                // on 18:00 as well. A date that fails to parse does not stop the loop.
                firstavail = xclass.getClasses().get(i);
                // This pattern includes seconds, so an item date without them fails to parse here.
                // getTimeOnly reads only up to the minutes.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date classDate = null;
                try {
                    classDate = simpleDateFormat.parse(firstavail.getDate());
                    if (classDate.after(new Date())) {
                        break;
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }

            if (firstavail == null) {
                firstavail = xclass.getClasses().get(xclass.getClasses().size() - 1);
            }

            firstClass = firstavail;

            tvClassCoach.setText(firstClass.getCoach_name());
            tvClassName.setText(firstClass.getTitle());
            // The booked count is max minus open slots: with 20 places and 5 open it reads 15 /
            // 20.
            tvClassAttendance.setText((firstClass.getMax_attendants() - firstClass.getOpen_slots()) + " / " + firstClass.getMax_attendants());
            try {
                tvClassTime.setText(getTimeOnly(firstClass.getDate()));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // A coach sees Check in whatever the booking state. Members see the booking state of
            // firstClass.
            if(isCoachRole){
                btnBook.setText("Check in");
                Log.e("IsCoach",isCoachRole+"");

            } else {
                if (firstClass.isIs_booked()) {
                    btnBook.setText("Booked");
                } else {
                    btnBook.setText("Book");
                }
            }

            // The click branches on the button's current text, not on firstClass.isIs_booked(), so
            // the label must stay in step with the booking state. book and cancelBooking reset the
            // label when a request fails.
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A coach check-in from the header passes position 0; the result updates the
                    // header's attendance text.
                    if (isCoachRole) {
                        if (btnBook.getText().toString().equalsIgnoreCase("check in")) {
                            btnBook.setBackground(ColourUtil.getButtonPressedBackground(getActivity()));
                            tvCheckinAttendance = tvClassAttendance;
                            gotoCheckin(firstClass, 0, btnBook);
                        }
                    } else {
                        if (btnBook.getText().toString().equalsIgnoreCase("book")) {
                            if (firstClass.getOpen_slots() == 0) {
                                showClassFullDialog();
                            } else {
                                // The label changes before the request so that a second tap goes
                                // to the cancel branch. book disables the button until the reply
                                // and puts Book back on any failure.
                                btnBook.setText("Booked");
                                btnBook.setTextColor(Color.WHITE);
                                book(btnBook, tvClassAttendance, firstClass);
                            }
                        } else {
                            // The same pattern in reverse: cancelBooking restores Booked if the
                            // cancel fails.
                            btnBook.setText("Book");
                            btnBook.setTextColor(Color.WHITE);
                            cancelBooking(btnBook, tvClassAttendance, firstClass);
                        }

                    }
                }
            });
        } else {
            // When no day is left after filtering, the header fields keep their layout defaults
            // and the button gets no listener.
            TextView tvNoClasses = (TextView) rootView.findViewById(R.id.tvBooking_noClasses);
            tvNoClasses.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    /**
     * Fetches all schedule items for Storage.token asynchronously. On HTTP 200 the body's list
     * replaces the static scheduleItems and getDailySchedule groups it by day. Any other code is
     * read as an ApiHolder error body and its message is shown as a toast. A network failure shows
     * nothing and leaves both lists as they were.
     */
    private void getScheduleItems() {
        final Network network = Network.getInstance(getContext());
        ScheduleItem.NetworkClient scheduleItemNetworkClient = network.create(ScheduleItem.NetworkClient.class);

        Call<ScheduleItem.ApiHolder> scheduleItemCall = scheduleItemNetworkClient.getScheduleItems(Storage.token);

        scheduleItemCall.enqueue(new Callback<ScheduleItem.ApiHolder>() {
            @Override
            public void onResponse(Call<ScheduleItem.ApiHolder> call, Response<ScheduleItem.ApiHolder> response) {
                if (response.code() == 200) {
                    scheduleItems = response.body().getScheduleItems();
                    getDailySchedule();
                } else {
                    // Retrofit's converter turns the error body into the same ApiHolder type so
                    // the server's message can be read. If the body cannot be read, only the stack
                    // trace is printed.
                    Converter<ResponseBody, ScheduleItem.ApiHolder> responseBodyApiHolderConverter = network.getRetrofit().responseBodyConverter(ScheduleItem.ApiHolder.class, new Annotation[0]);
                    try {
                        ScheduleItem.ApiHolder apiHolder = responseBodyApiHolderConverter.convert((response.errorBody()));
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ScheduleItem.ApiHolder> call, Throwable t) {

            }
        });

    }

    /**
     * Returns a new fragment with no arguments. Everything it shows comes from Storage when the
     * view is created.
     */
    public static Fragment newInstance() {
        BookingFragment fragment = new BookingFragment();
        return fragment;
    }

    /**
     * Any role_name other than member, compared without regard to case, counts as coach.
     * Storage.user and its role_name must be non-null here.
     */
    private void checkUserRoles() {
        Log.e("ISCOACH", Storage.user.getRole_name());
        if(Storage.user.getRole_name().equalsIgnoreCase("member")){
            isCoachRole = false;
        } else {
            isCoachRole = true;
        }
    }

    /**
     * Builds the fourteen calendar days starting today, in local time, as strings in sDates and as
     * midnight Dates in cDates. It then starts getScheduleItems, whose reply is grouped by these
     * same days. sDates is cleared before the loop.
     */
    private void getDates() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        sDates.clear();
        Log.e("Dates", "Getting next 2 weeks dates: ");
       int maxDays = 14;
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < maxDays; i++) {
            // Calendar months are zero-based, hence the +1. %02d pads month and day to two digits,
            // so month 3 becomes 03, matching the zero-padded date part of item dates.
            String month = String.format("%02d", (c.get(Calendar.MONTH) + 1));
            String day = String.format("%02d", (c.get(Calendar.DATE)));
            String year = String.format("%02d", (c.get(Calendar.YEAR)));
            String date = year + "-" + month + "-" + day;
            Log.d("Dates", date);
            sDates.add(date);
            // Parsing the string just built gives that day at 00:00 local time. A parse failure
            // leaves the day out of cDates only.
            try {
                Date d1 = format.parse(date);
                cDates.add(d1);
            } catch (Exception ignored) {
            }
            // Calendar.add rolls over month and year ends, so the fourteen steps give consecutive
            // days.
            c.add(Calendar.DATE, 1);
        }

        for (Date date : cDates) {
            Log.e("TEST", date.toString());
        }

        getScheduleItems();
    }

    /**
     * Joins the long day-of-week name, the unpadded day of the month and the long month name with
     * single spaces, in the device's default locale; the 5th shows as 5, not 05.
     */
    public String getNiceDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String dayName = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String dayDate = (c.get(Calendar.DATE)) + "";
        String monthName = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        String niceDate = dayName + " " + dayDate + " " + monthName;

        return niceDate;
    }

    /**
     * Makes one ExClass per cDates day, labelled with getNiceDate, and puts into it each
     * scheduleItems entry whose date part equals that day's yyyy-MM-dd string. Days are appended
     * to dailySchedule in cDates order, even when no item matches. The work grows as days times
     * items, and an item dated outside the fourteen days lands in no day.
     */
    private void getDailySchedule() {
        for (Date date : cDates) {
            ExClass thedaysclasses = new ExClass(getNiceDate(date));
            Log.e("Classes", "Classes for " + getNiceDate(date));
            for (ScheduleItem item : scheduleItems) {
                // Both sides are compared as text. getDateOnly(String) cuts the item date at its
                // first space, and getDateOnly(Date) formats the day in the same yyyy-MM-dd shape.
                if (getDateOnly(item.getDate()).equalsIgnoreCase(getDateOnly(date))) {
                    Log.d("ITEM DATE", "Item date is " + item.getDate());
                    thedaysclasses.addClass(item);
                }
            }
            dailySchedule.add(thedaysclasses);
        }
    }

    /**
     * Formats the date as zero-padded yyyy-MM-dd in local time. The year keeps its four digits,
     * since %02d only sets a minimum width.
     */
    private String getDateOnly(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String month = String.format("%02d", (c.get(Calendar.MONTH) + 1));
        String day = String.format("%02d", (c.get(Calendar.DATE)));
        String year = String.format("%02d", (c.get(Calendar.YEAR)));
        String date2 = year + "-" + month + "-" + day;

        return date2;

    }

    /**
     * Returns HH:mm in 24-hour form. The pattern reads only up to the minutes, so trailing seconds
     * are ignored; a string that does not start in this shape throws ParseException to the caller.
     * A time that comes out at hour 0 in the morning is shown with 12 as the hour, so 00:30 reads
     * 12:30.
     */
    private String getTimeOnly(String sDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date date = simpleDateFormat.parse(sDate);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String hour = String.format("%02d", (c.get(Calendar.HOUR_OF_DAY)));
        String min = String.format("%02d", (c.get(Calendar.MINUTE)));

        if (hour.equalsIgnoreCase("00") && c.get(Calendar.AM_PM) == Calendar.AM) {
            hour = "12";
        }

        String niceTimeOnly = hour + ":" + min;
        return niceTimeOnly;
    }

    /**
     * Returns the text before the first space, which for yyyy-MM-dd HH:mm:ss is the date. A string
     * with no space comes back whole.
     */
    private String getDateOnly(String date) {
        String[] parts = date.split(" ");
        return parts[0];
    }

    /**
     * Writes to the log only and changes no state.
     */
    private void printDailySchedule() {
        Log.d("=", "=====================================================================");
        for (ExClass ec : dailySchedule) {
            Log.e("Day", ec.toString());
        }

    }

    /**
     * Rebuilds dailySchedule from dailyScheduleFromMain, in the same order, leaving out days whose
     * class list is empty. Clearing first means a repeat call gives the same result rather than
     * duplicate days. Storage.dailySchedule must be filled before this runs.
     */
    private void checkForDaysWithNoClasses() {
        dailySchedule.clear();
        for (ExClass xclass : dailyScheduleFromMain) {
            if (xclass.getClasses().size() != 0) {
                dailySchedule.add(xclass);
            }
        }

    }

    /**
     * Books item for the current user. On HTTP 200 it marks the item booked, takes one open slot
     * and rewrites tvAttendance, for example from 15 / 20 to 16 / 20. The button stays disabled
     * for the whole request so repeat taps can't send a second booking, and every outcome enables
     * it again. HTTP 412, the booking-limit case, shows a dialog with the server's message. Any
     * other code, or a network failure, shows a toast and puts the button back to a grey Book.
     */
    private void book(final Button btnBook, final TextView tvAttendance, final ScheduleItem item) {
        btnBook.setEnabled(false);
        final Network network = Network.getInstance(getContext());
        ScheduleItem.NetworkClient siNetworkClient = network.create(ScheduleItem.NetworkClient.class);

        Call<ScheduleItem> siCall = siNetworkClient.book(item.getId(), Storage.token);

        siCall.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {
                if (response.code() == 200) {
                    Toast.makeText(getContext(), "Booked", Toast.LENGTH_SHORT).show();
                    btnBook.setEnabled(true);
                    btnBook.setText("Booked");

                    item.setIs_booked(true);
                    item.setOpen_slots(item.getOpen_slots() - 1);
                    tvAttendance.setText((item.getMax_attendants() - item.getOpen_slots()) + " / " + item.getMax_attendants());

                } else if (response.code() == 412) {

                    // The 412 error body is read as a Checkin, whose message holds the limit text.
                    // If reading it fails, a fixed toast is shown instead.
                    Converter<ResponseBody, Checkin> checkinConverter = network.getRetrofit().responseBodyConverter(Checkin.class, new Annotation[0]);
                    try {
                        Checkin checkin = checkinConverter.convert(response.errorBody());

                        Log.e("ERRO MSG", checkin.getMessage());
                        new MaterialDialog.Builder(activity)
                                .title("Reached booking limit")
                                .content(checkin.getMessage())
                                .positiveText("Dismiss")
                                .show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "You have reached your booking limit", Toast.LENGTH_SHORT).show();
                    }
                    // Nothing was booked, so the button goes back to "Book".
                    btnBook.setEnabled(true);
                    btnBook.setText("Book");
                    btnBook.setBackground(ColourUtil.getGreyButtonBackground(getActivity()));
                } else {
                    // Other error codes are read as a ScheduleItem-shaped body, and its message is
                    // shown as a toast.
                    Converter<ResponseBody, ScheduleItem> responseBodyApiHolderConverter = network.getRetrofit().responseBodyConverter(ScheduleItem.class, new Annotation[0]);
                    try {
                        ScheduleItem apiHolder = responseBodyApiHolderConverter.convert((response.errorBody()));
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Error: Couldn't Book Class", Toast.LENGTH_SHORT).show();
                    }
                    btnBook.setEnabled(true);
                    btnBook.setText("Book");
                    btnBook.setBackground(ColourUtil.getGreyButtonBackground(getActivity()));
                }

            }

            @Override
            public void onFailure(Call<ScheduleItem> call, Throwable t) {
                Toast.makeText(getContext(), "Network Error! Couldn't Book", Toast.LENGTH_SHORT).show();
                btnBook.setEnabled(true);
                btnBook.setText("Book");
                btnBook.setBackground(ColourUtil.getGreyButtonBackground(getActivity()));
            }
        });

    }

    /**
     * Mirror of book. On HTTP 200 it clears the booked flag, gives back one open slot and rewrites
     * tvAttendance, for example from 16 / 20 to 15 / 20. Any failure restores Booked with the
     * coloured background, undoing the grey that the row click set before the call. The button is
     * disabled for the length of the request.
     */
    private void cancelBooking(final Button btnBook, final TextView tvAttendance, final ScheduleItem item) {
        btnBook.setEnabled(false);
        final Network network = Network.getInstance(getContext());
        ScheduleItem.NetworkClient siNetworkClient = network.create(ScheduleItem.NetworkClient.class);

        Call<ScheduleItem> siCall = siNetworkClient.cancelBooking(item.getId(), true, Storage.token);

        siCall.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {
                if (response.code() == 200) {
                    Toast.makeText(getContext(), "Canceled Booking", Toast.LENGTH_SHORT).show();
                    btnBook.setEnabled(true);
                    btnBook.setText("Book");

                    item.setIs_booked(false);
                    item.setOpen_slots(item.getOpen_slots() + 1);
                    tvAttendance.setText((item.getMax_attendants() - item.getOpen_slots()) + " / " + item.getMax_attendants());
                } else {
                    Converter<ResponseBody, ScheduleItem> responseBodyApiHolderConverter = network.getRetrofit().responseBodyConverter(ScheduleItem.class, new Annotation[0]);
                    try {
                        ScheduleItem apiHolder = responseBodyApiHolderConverter.convert((response.errorBody()));
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Couldn't Cancel Booking", Toast.LENGTH_SHORT).show();
                    }
                    btnBook.setEnabled(true);
                    btnBook.setText("Booked");
                    btnBook.setBackground(ColourUtil.getButtonBackground(getActivity()));
                }

            }

            @Override
            public void onFailure(Call<ScheduleItem> call, Throwable t) {
                Toast.makeText(getContext(), "Network Error! Couldn't Cancel Booking", Toast.LENGTH_SHORT).show();
                btnBook.setEnabled(true);
                btnBook.setText("Booked");
                btnBook.setBackground(ColourUtil.getButtonBackground(getActivity()));
            }
        });

    }

    /**
     * Shows a dialog built from class_full_dialog, with its header tinted in the primary colour.
     * Its Dismiss callback is empty, and no booking request is sent from it.
     */
    private void showClassFullDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.class_full_dialog, false)
                .positiveText("Dismiss")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .build();

        // getCustomView() is read from the built dialog, which is why the dialog is built first
        // and shown only after the header is tinted.
        RelativeLayout rlheader = (RelativeLayout) dialog.getCustomView().findViewById(R.id.rlHeader);
        rlheader.setBackgroundColor(ColourUtil.getPrimary_colour());
        dialog.show();
    }

    /**
     * Fetches item again by id, so CheckInActivity receives the class as the server returns it
     * now, bookings included. On HTTP 200 the bookings go into bookedUsers and CheckInActivity is
     * started with the fetched item, which shadows the parameter; position and btnCheckin pass
     * through unchanged. On any failure a toast is shown and no activity starts.
     */
    private void getBookedUsers(final ScheduleItem item, final int position, final Button btnCheckin) {
        final Network network = Network.getInstance(getContext());
        ScheduleItem.NetworkClient siNetworkClient = network.create(ScheduleItem.NetworkClient.class);

        Call<ScheduleItem> scheduleItemCall = siNetworkClient.getScheduleItem(item.getId(), Storage.token);

        scheduleItemCall.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {
                if (response.code() == 200) {
                    ScheduleItem item = response.body();
                    bookedUsers = item.getBookings();
                    Log.d("BookedUsers", bookedUsers.toString());
                    gotoCheckin(item, position, btnCheckin);
                } else {
                    Converter<ResponseBody, ScheduleItem> responseBodyApiHolderConverter = network.getRetrofit().responseBodyConverter(ScheduleItem.class, new Annotation[0]);
                    try {
                        ScheduleItem apiHolder = responseBodyApiHolderConverter.convert((response.errorBody()));
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Couldn't get Booked Users", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleItem> call, Throwable t) {
                Toast.makeText(getContext(), "Couldn't get Booked Users", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "" + t.getMessage());
            }
        });

    }

    /**
     * users is filled by getAllUsers and bookedUsers by getBookedUsers. goToCheckinTest reads
     * both, so both must have been filled before it runs.
     */
    ArrayList<User> users;
    ArrayList<User> bookedUsers;
    // The attendance text of the class last opened for check-in; onActivityResult updates it.
    TextView tvCheckinAttendance;

    /**
     * Fetches every user with the member role, then calls goToCheckinTest with the same item,
     * position and button. It does not touch bookedUsers, so getBookedUsers must already have
     * filled it.
     */
    private void getAllUsers(final ScheduleItem item, final int position, final Button btnCheckin) {
        String[] roles = new String[]{"member"};
        final Network network = Network.getInstance(getContext());
        User.NetworkClient userNetworkClient = network.create(User.NetworkClient.class);

        Call<User.ApiUserHolder> apiUserHolderCall = userNetworkClient.getUsers(roles, Storage.token);

        apiUserHolderCall.enqueue(new Callback<User.ApiUserHolder>() {
            @Override
            public void onResponse(Call<User.ApiUserHolder> call, Response<User.ApiUserHolder> response) {
                if (response.code() == 200) {
                    users = response.body().getUsers();
                    Log.d("All Users", users.toString());
                    goToCheckinTest(item, position, btnCheckin);

                } else {
                    Converter<ResponseBody, User.ApiUserHolder> responseBodyApiHolderConverter = network.getRetrofit().responseBodyConverter(User.ApiUserHolder.class, new Annotation[0]);
                    try {
                        User.ApiUserHolder apiHolder = responseBodyApiHolderConverter.convert((response.errorBody()));
                        Toast.makeText(getContext(), apiHolder.getMessage(), Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Error: Couldn't get All Users", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<User.ApiUserHolder> call, Throwable t) {
                Toast.makeText(getContext(), "Error: Couldn't get All Users", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "" + t.getMessage());
            }
        });
    }

    /**
     * Starts CheckInActivity with request code 1, passing the class and the position as extras;
     * the result arrives in onActivityResult. The pressed background set at click time is swapped
     * back for the normal one right after launch.
     */
    private void gotoCheckin(ScheduleItem item, int position, Button btnCheckin) {
        Intent intent = new Intent(getActivity(), CheckInActivity.class);
        intent.putExtra("class", item);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
        btnCheckin.setBackground(ColourUtil.getButtonBackground(getActivity()));
    }

    /**
     * Marks each member in users who has a booking in bookedUsers as booked; when that booking is
     * checked in, it also marks the member checked in, with the booking's id as the check-in id.
     * Each matched member is collected into booked. The flags are set on the User objects inside
     * users, so the users extra carries them too. A user matched by two bookings is added to
     * booked twice.
     */
    private void goToCheckinTest(ScheduleItem item, int position, Button btnCheckin) {
        ArrayList<User> booked = new ArrayList<>();
        for (User user : users) {
            for (User booking : bookedUsers) {
                // The member's id is compared with the booking's user_id. The booking's own id is
                // what becomes the check-in id.
                if (user.getId().equals(booking.getUser_id())) {
                    user.setBooked(true);
                    if (booking.isCheckedIn()) {
                        user.setCheckedIn(true);
                        user.setCheckInID(booking.getId());
                    }
                    booked.add(user);
                }
            }
        }
        btnCheckin.setBackground(ColourUtil.getButtonBackground(getActivity()));
        // Dismissing only when showing avoids acting on a dialog that was never opened.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(getActivity(), CheckInActivity.class);
        intent.putExtra("class", item);
        intent.putExtra("bookedUsers", booked);
        intent.putExtra("users", users);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);

    }

    /**
     * Reads numBooked and max from the returned intent and writes them as numBooked / max into
     * tvCheckinAttendance, the label saved when check-in was opened. Missing extras default to -1,
     * which gives -1 / -1. The update is driven by the extras alone, whatever the request or
     * result code. data must be non-null, since it is read before the try.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("RESULTINTENT", "TRIGGER FRAGMENT RESULT");
        int numbooked = data.getIntExtra("numBooked", -1);
        int position = data.getIntExtra("position", -1);
        int maxBookings = data.getIntExtra("max",-1);
        Log.e("NEW NUMBOOKINGS", numbooked + "");
        TextView tv=null;
        // The text updated is that of the class that was opened for check-in. If there is none,
        // the exception is caught and only the toast appears.
        try{
            tv = tvCheckinAttendance;

            tv.setText(numbooked+" / "+maxBookings);
        } catch (Exception e){
            Toast.makeText(activity,"Couldn't update numBooked",Toast.LENGTH_SHORT).show();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows one row per dailySchedule day, and each row expands to list that day's classes as
     * views built in code. The row opened by tapping is tracked in selectedItem. Row 0 is opened
     * once, on its first bind, outside that tracking.
     */
    private class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.ViewHolder> {
        /**
         * Scratch reference to the current day's classes. Every bind and onClick overwrites it,
         * and it holds no state between calls.
         */
        ArrayList<ScheduleItem> classesoftheday;

        private static final int UNSELECTED = -1;

        private RecyclerView recyclerView;
        /**
         * The adapter index of the row opened by tapping, or UNSELECTED.
         */
        private int selectedItem = UNSELECTED;

        /**
         * Chooses between Check in and Book on each class row. It is set from user_roles,
         * independently of the fragment's isCoachRole.
         */
        private boolean isCoach = false;

        public SimpleAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;


            checkUserRoles();
        }

        /**
         * Sets isCoach when any entry of user_roles equals coach, ignoring case. The loop breaks
         * on the first match, so later entries can't reset the flag. An empty array leaves it
         * false, and getUser_roles() must not return null.
         */
        private void checkUserRoles() {
            String[] roles = Storage.user.getUser_roles();
            for (String s:roles) {
                if (s.equalsIgnoreCase("coach")) {
                    isCoach = true;
                    break;
                } else {
                    isCoach = false;
                }
            }
        }


        /**
         * Each row is inflated from booking_item. Its class list is filled later, by bind or
         * onClick.
         */
        @Override
        public SimpleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.booking_item, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * The position argument is not used; bind reads getAdapterPosition() itself.
         */
        @Override
        public void onBindViewHolder(SimpleAdapter.ViewHolder holder, final int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so the list assigned in onCreateView after this
            // adapter was set is what gets counted.
            return dailySchedule.size();
        }

        /**
         * Holds one day row: a clickable header, llGroupLayout, and an ExpandableLayout whose
         * llClasses is filled with class views. It listens both to header clicks and to expansion
         * progress.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
            private ExpandableLayout expandableLayout;

            private LinearLayout llGroupLayout;
            private LinearLayout llClasses;
            private TextView tvBookingDate;
            private TextView tvBookingDay;

            public ViewHolder(View itemView) {
                super(itemView);


                expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_booking_layout);
                expandableLayout.setInterpolator(new OvershootInterpolator());
                expandableLayout.setOnExpansionUpdateListener(this);
                // collapseFirstView finds the layout by this tag, so the two strings must match.
                expandableLayout.setTag("expandableLayout");

                llGroupLayout = (LinearLayout) itemView.findViewById(R.id.llGroupLayout);
                llClasses = (LinearLayout) itemView.findViewById(R.id.llLB_Bookings);
                // Puts dp10 of bottom padding below the last class in the list.
                llClasses.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp10));
                tvBookingDate = (TextView) itemView.findViewById(R.id.tvBookingDate);
                tvBookingDay = (TextView) itemView.findViewById(R.id.tvBookingDay);


                llGroupLayout.setOnClickListener(this);
            }

            /**
             * Sets the day labels and the open state without animation. llClasses is filled here
             * on the first bind of row 0 and for the open row. Otherwise class views are added only
             * in onClick.
             */
            public void bind() {
                boolean isSelected;
                int count = 0;
                final int position = getAdapterPosition();
                isSelected = position == selectedItem;
                ExClass xclass = dailySchedule.get(position);
                classesoftheday = xclass.getClasses();
                tvBookingDay.setText(xclass.getDayOfWeek());
                tvBookingDate.setText(xclass.getDate());
                llGroupLayout.setSelected(isSelected);

                expandableLayout.setExpanded(isSelected, false);

                // Row 0 is opened on its first bind, but selectedItem stays UNSELECTED, so nothing
                // records that it is open. This is why onClick closes it separately through
                // collapseFirstView when another row is tapped. The open row gets its own class
                // views again on every bind, since a reused row view holds another day's.
                if ((position == 0 && init) || isSelected) {
                    llClasses.removeAllViews();
                    expandableLayout.setExpanded(true, false);

                    llGroupLayout.setSelected(true);
                    expandableLayout.expand();
                    for (final ScheduleItem item : classesoftheday) {
                        // A divider goes between classes, never before the first one: three
                        // classes give class, divider, class, divider, class.
                        if (count == 0) {
                            llClasses.addView(makeBookingLayout(item));
                        } else {
                            llClasses.addView(makeDivider());
                            llClasses.addView(makeBookingLayout(item));
                        }
                        count++;
                    }
                    // Cleared after the first pass so row 0 opens only once, even when it is bound
                    // again later.
                    init = false;
                }

            }

            /**
             * Closes the row tapped before, and closes the first on-screen row when a row other
             * than 0 is tapped. It then either clears selectedItem, if the tapped row was the open
             * one, or fills and opens the tapped row. Trace: the first tap on row 0 while it is
             * open from init finds no holder for UNSELECTED, so it rebuilds row 0, keeps it open
             * and sets selectedItem to 0. A second tap closes it through the holder lookup and
             * resets selectedItem to UNSELECTED.
             */
            @Override
            public void onClick(View view) {

                // findViewHolderForAdapterPosition returns null for UNSELECTED and for a row
                // scrolled off screen. Such a row is shown closed on its next bind, since bind
                // opens only selectedItem.
                ViewHolder holder = (ViewHolder)
                        recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (holder != null) {
                    holder.llGroupLayout.setSelected(false);
                    holder.expandableLayout.collapse();
                }

                final int position = getAdapterPosition();
                int count = 0;

                if (position != 0) {
                    // collapseFirstView closes the first view on screen, which is row 0 only while
                    // the list is scrolled to the top.
                    collapseFirstView();
                }


                // The open row was already collapsed above through the holder lookup, so only the
                // index is cleared here.
                if (position == selectedItem) {
                    selectedItem = UNSELECTED;
                } else {
                    if (llClasses.getChildCount() != 0) {
                        llClasses.removeAllViews();
                    }
                    ExClass xclass = dailySchedule.get(position);
                    classesoftheday = xclass.getClasses();

                    // An empty day gets a single placeholder line instead of class views.
                    if (classesoftheday.size() == 0) {
                        llClasses.addView(noClassesLayout());
                    }

                    for (final ScheduleItem item : classesoftheday) {
                        if (count == 0) {
                            llClasses.addView(makeBookingLayout(item));
                        } else {
                            llClasses.addView(makeDivider());
                            llClasses.addView(makeBookingLayout(item));
                        }
                        count++;
                    }

                    llGroupLayout.setSelected(true);
                    expandableLayout.expand();
                    // Stored last, after the views are built, so that the holder lookup on the
                    // next tap finds this row.
                    selectedItem = position;
                }
            }

            /**
             * Builds a 50dp-high vertical holder with a single centred label, used when the tapped
             * day has no classes.
             */
            private LinearLayout noClassesLayout() {
                //The Holder for the layout
                LinearLayout llLayout1 = new LinearLayout(getContext());
                llLayout1.setOrientation(LinearLayout.VERTICAL);
                llLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp50)));
                llLayout1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                TextView tvNoClass = new TextView(getContext());
                tvNoClass.setText("No classes available today");
                setTextviewLayoutParams(tvNoClass, LinearLayout.LayoutParams.WRAP_CONTENT,
                        getResources().getDimensionPixelSize(R.dimen.dp20),
                        0,
                        0
                );
                llLayout1.addView(tvNoClass);

                return llLayout1;
            }

            /**
             * Builds one 50dp class row in three columns: coach and title, then attendance and
             * start time, then a button. Coaches get Check in, which opens check-in for this
             * class. Everyone else gets Book or Booked, driven by item.isIs_booked(). The button
             * listeners capture tvAttendance, so book, cancelBooking and onActivityResult can
             * rewrite this row's count.
             */
            private LinearLayout makeBookingLayout(final ScheduleItem item) {
                //The Holder for the layout
                LinearLayout llClass = new LinearLayout(getContext());
                llClass.setOrientation(LinearLayout.HORIZONTAL);
                llClass.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp50)));
                llClass.setPadding(0, 0, 0, 0);

                //The holder for the coach/exercise
                LinearLayout llLayout1 = new LinearLayout(getContext());
                llLayout1.setOrientation(LinearLayout.VERTICAL);
                llLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.dp180),
                        LinearLayout.LayoutParams.MATCH_PARENT));

                //Coach name
                TextView tvCoach = new TextView(getContext());
                tvCoach.setText(item.getCoach_name());
                setTextviewLayoutParams(tvCoach, LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp20),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.dp5));
                tvCoach.setTextColor(Color.BLACK);

                //Exercise
                TextView tvExercise = new TextView(getContext());
                tvExercise.setText(item.getTitle());
                setTextviewLayoutParams(tvExercise, LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp20),
                        0,
                        0);
                tvExercise.setTextColor(Color.BLACK);

                //Add them to llLayout1
                llLayout1.addView(tvCoach);
                llLayout1.addView(tvExercise);


                //The Holder for the attendance
                LinearLayout llLayout2 = new LinearLayout(getContext());
                llLayout2.setOrientation(LinearLayout.VERTICAL);
                llLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.dp90),
                        LinearLayout.LayoutParams.MATCH_PARENT));

                //AttendanceValues
                final TextView tvAttendance = new TextView(getContext());
                tvAttendance.setText((item.getMax_attendants() - item.getOpen_slots()) + " / " + item.getMax_attendants());
                tvAttendance.setTextColor(Color.BLACK);
                tvAttendance.setTag("numBooked");
                setTextviewLayoutParams(tvAttendance, LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp20),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.dp5));

                //ClassGoingTime
                TextView tvClassTime = new TextView(getContext());
                setTextviewLayoutParams(tvClassTime, LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp20),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.dp5));
                // A date that fails to parse shows ParseError in red in place of the time, and the
                // row is still added.
                try {
                    tvClassTime.setText(getTimeOnly(item.getDate()));
                    tvClassTime.setTextColor(Color.BLACK);
                } catch (ParseException e) {
                    e.printStackTrace();
                    tvClassTime.setText("ParseError");
                    tvClassTime.setTextColor(Color.RED);
                }
                //Add them to llayout2
                llLayout2.addView(tvAttendance);
                llLayout2.addView(tvClassTime);


                LinearLayout buttonLayout = new LinearLayout(getContext());
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                // Top padding of 5dp and right padding of 20dp keep the button away from the row's
                // edge.
                buttonLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp5), getResources().getDimensionPixelSize(R.dimen.dp20), 0);

                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                buttonLayout.setGravity(Gravity.RIGHT);
                buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp60)));

                if (isCoach) {
                    Log.e("BUTTON ISCOACH",isCoachRole+"");
                    final Button btnCheckIn = new Button(getContext());
                    btnCheckIn.setBackgroundColor(Color.TRANSPARENT);
                    btnCheckIn.setText("Check in");
                    btnCheckIn.setAllCaps(false);
                    btnCheckIn.setLayoutParams(new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.dp70),
                            getResources().getDimensionPixelSize(R.dimen.dp35)));
                    btnCheckIn.setTextColor(Color.WHITE);
                    btnCheckIn.setTextSize(12);
                    btnCheckIn.setPadding(0, 0, 0, 0);
                    btnCheckIn.setBackground(ColourUtil.getButtonBackground(getActivity()));
                    btnCheckIn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The pressed background stays until gotoCheckin swaps it back after
                            // launch; if fetching the bookings fails, no launch happens.
                            btnCheckIn.setBackground(ColourUtil.getButtonPressedBackground(getActivity()));
                            // The position passed is this day row's index. CheckInActivity returns
                            // it to onActivityResult, which updates this class's attendance text.
                            tvCheckinAttendance = tvAttendance;
                            getBookedUsers(item, getAdapterPosition(), btnCheckIn);

                        }
                    });
                    buttonLayout.addView(btnCheckIn);

                    //Add them to LlayoutClass
                    llClass.addView(llLayout1);
                    llClass.addView(llLayout2);
                    llClass.addView(buttonLayout);
                } else {
                    Log.e("BUTTON ISCOACH",isCoachRole+"");
                    final Button btnBook = new Button(getContext());

                    btnBook.setLayoutParams(new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.dp70),
                            getResources().getDimensionPixelSize(R.dimen.dp35)));
                    btnBook.setGravity(Gravity.CENTER);
                    btnBook.setTextSize(12);
                    btnBook.setPadding(0, 0, 0, 0);
                    boolean is_booked = item.isIs_booked();
                    // & evaluates both sides. In this branch isCoach is false, so the label
                    // depends on is_booked alone.
                    if ((is_booked)&!isCoach) {
                        btnBook.setText("Booked");
                        btnBook.setBackground(ColourUtil.getButtonBackground(getActivity()));
                        btnBook.setTextColor(Color.WHITE);
                    } else {
                        btnBook.setText("Book");
                        btnBook.setBackground(ColourUtil.getGreyButtonBackground(getActivity()));
                        btnBook.setTextColor(Color.WHITE);
                    }

                    btnBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Branches on the item's booked flag rather than the label. The button
                            // colour changes before the request, and book or cancelBooking restore
                            // it if the request fails.
                            if (item.isIs_booked()) {
                                btnBook.setBackground(ColourUtil.getGreyButtonBackground(getActivity()));
                                btnBook.setTextColor(Color.WHITE);
                                cancelBooking(btnBook, tvAttendance, item);
                            } else {
                                // A full class opens the class-full dialog and sends no request.
                                if (item.getOpen_slots() == 0){
                                    showClassFullDialog();
                                } else {
                                    btnBook.setBackground(ColourUtil.getButtonBackground(getActivity()));
                                    btnBook.setTextColor(Color.WHITE);
                                    book(btnBook, tvAttendance, item);
                                }
                            }

                        }
                    });
                    buttonLayout.addView(btnBook);

                    //Add them to LlayoutClass
                    llClass.addView(llLayout1);
                    llClass.addView(llLayout2);
                    llClass.addView(buttonLayout);
                }

                return llClass;
            }

            /**
             * paddingTop is applied as top padding, and bottom padding is always 0. Text size 16
             * is in sp.
             */
            private void setTextviewLayoutParams(TextView textView, int width, int paddingLeft, int paddingRight, int paddingTop) {
                // Height always wraps the text; only the width comes from the caller, as
                // MATCH_PARENT or WRAP_CONTENT.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setTextSize(16);
                textView.setPadding(paddingLeft, paddingTop, paddingRight, 0);

            }

            /**
             * Returns a 1dp grey line inside a holder padded 15dp on every side, placed between
             * two class rows.
             */
            private LinearLayout makeDivider() {
                LinearLayout dividerHolder = new LinearLayout(getContext());
                dividerHolder.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                dividerHolder.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.dp15),
                        getResources().getDimensionPixelSize(R.dimen.dp15),
                        getResources().getDimensionPixelSize(R.dimen.dp15),
                        getResources().getDimensionPixelSize(R.dimen.dp15));
                LinearLayout divider = new LinearLayout(getContext());
                divider.setOrientation(LinearLayout.VERTICAL);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.dp1)));
                divider.setBackgroundColor(Color.GRAY);

                dividerHolder.addView(divider);

                return dividerHolder;
            }

            /**
             * Called as the row opens or closes. While it is opening, the list scrolls so this row
             * comes into view; if smooth scrolling throws, an instant scroll to the same position
             * is used instead.
             */
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {

                if (state == ExpandableLayout.State.EXPANDING) {
                    try {
                        recyclerView.smoothScrollToPosition(getAdapterPosition());
                    } catch (Exception e) {
                        Log.e("RECYCLER ERROR", e.toString());
                        if (state == ExpandableLayout.State.EXPANDING) {
                            recyclerView.scrollToPosition(getAdapterPosition());
                        }
                    }
                }
            }
        }
    }

    /**
     * Collapses the ExpandableLayout in the RecyclerView's first child view, found by the tag set
     * in the ViewHolder constructor. That child is the top row on screen, not necessarily adapter
     * row 0. At least one row must be attached, since getChildAt(0) is used without a check.
     */
    private void collapseFirstView() {
        ExpandableLayout expandableLayout = ((ExpandableLayout)
                (recyclerView.getChildAt(0))
                        .findViewWithTag("expandableLayout"));
        expandableLayout.collapse();
    }

    /**
     * Uses the same rule as checkUserRoles: true for any role_name other than member, compared
     * without regard to case.
     */
    private boolean isNotMember() {
        if (Storage.user.getRole_name().equalsIgnoreCase("member")) {
            return false;
        } else {
            return true;
        }
    }

}
