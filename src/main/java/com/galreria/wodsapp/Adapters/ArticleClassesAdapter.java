/*
 * Shows a gym's scheduled classes as list rows and lets members book or cancel a place, while
 * coaches open the check-in screen instead. getView fills a recycled row from a ScheduleItem and
 * wires its button according to the isCoach flag chosen at construction. Booking, cancelling and
 * the coach lookup each send a Retrofit request with Storage.token and update the row or the item
 * in the response callback. The bookedUsers and users fields carry server results from the fetch
 * methods to the methods that launch CheckInActivity, so the fetch has to finish first.
 */
package com.galreria.wodsapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.CheckInActivity;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class implementation of the Classes display and booking feature
 */
public class ArticleClassesAdapter extends ArrayAdapter<ScheduleItem> {

    /**
     * Used to build dialogs, for button backgrounds and to start CheckInActivity for a result.
     */
    Activity activity;
    /**
     * Fixed for the adapter's lifetime; it decides whether every row shows "Check in" or a
     * Book/Booked toggle.
     */
    boolean isCoach;
    /**
     * bookedUsers is filled by getBookedUsers and users by getAllUsers; goToCheckinTest reads
     * both, so both must have been fetched before it runs.
     */
    ArrayList<User> bookedUsers, users;

    public ArticleClassesAdapter(@NonNull Context context, ArrayList<ScheduleItem> classes, Activity activity, boolean isCoach) {
        super(context, R.layout.class_element, classes);
        this.activity = activity;
        this.isCoach = isCoach;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Rows are reused when scrolled away, so every field below is reset on each call rather
        // than only when the row is first inflated.
        View view = convertView;
        final ScheduleItem item = getItem(position);
        ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up with findViewById; the holder is stored as
        // the view's tag so reused rows skip the lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.class_element, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvName = view.findViewById(R.id.tvClassName);
            viewHolder.tvExercise = view.findViewById(R.id.tvClassExercise);
            viewHolder.tvAttendance = view.findViewById(R.id.tvClassAttendance);
            viewHolder.tvAttendance.setTag("numBooked");
            viewHolder.tvTime = view.findViewById(R.id.tvClassTime);
            viewHolder.btnBook = view.findViewById(R.id.btnClassBook);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.tvName.setText(item.getCoach_name());
        viewHolder.tvExercise.setText(item.getTitle());
        // Booked count is capacity minus open slots; with 12 places and 4 open the row reads "8 /
        // 12".
        viewHolder.tvAttendance.setText((item.getMax_attendants() - item.getOpen_slots())+ " / " +item.getMax_attendants());

        // A date that fails to parse leaves the time label unchanged, which on a reused row may
        // still show another class's time.
        try {
            viewHolder.tvTime.setText(getTimeOnly(item.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Change Button text based on roles
        if(isCoach){
            viewHolder.btnBook.setText("Check in");
            viewHolder.btnBook.setBackground(ColourUtil.getButtonBackground(activity));
            viewHolder.btnBook.setTextColor(Color.WHITE);
            final ViewHolder finalHolder = viewHolder;
            finalHolder.btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBookedUsers(item, position);
                }
            });
        }
        else{

            // The label comes from the item's cached flag, which book and cancelBooking update on
            // success so a redrawn row agrees with the server.
            if(item.isIs_booked())
            {
                viewHolder.btnBook.setText("Booked");
                viewHolder.btnBook.setBackground(ColourUtil.getButtonBackground(activity));
                viewHolder.btnBook.setTextColor(Color.WHITE);
            }
            else {
                viewHolder.btnBook.setText("Book");
                viewHolder.btnBook.setBackground(ColourUtil.getButtonBackground(activity));
                viewHolder.btnBook.setTextColor(Color.WHITE);
            }

            final ViewHolder finalHolder = viewHolder;
            viewHolder.btnBook.setBackground(ColourUtil.getButtonBackground(activity));
            viewHolder.btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Book or cancel, showing the full dialog when no slots are open
                    if(item.isIs_booked())
                    {
                        finalHolder.btnBook.setText("Book");
                        finalHolder.btnBook.setBackground(ColourUtil.getButtonBackground(activity));
                        finalHolder.btnBook.setTextColor(Color.WHITE);
                        cancelBooking(finalHolder.btnBook, finalHolder.tvAttendance, item);
                    }
                    else if (item.getOpen_slots() == 0){
                        //Show full dialog
                        showClassFullDialog();
                    }
                    else {
                        finalHolder.btnBook.setText("Booked");
                        finalHolder.btnBook.setBackground(ColourUtil.getButtonBackground(activity));
                        finalHolder.btnBook.setTextColor(Color.WHITE);
                        book(finalHolder.btnBook, finalHolder.tvAttendance, item);
                    }
                }
            });
        }
        return view;
    }

    /**
     * The pattern has no AM/PM marker, so "hh" parses as an AM hour: "2024-03-05 12:30" becomes
     * hour-of-day 0 and would print "00:30" without the fix below.
     */
    private String getTimeOnly(String sDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date date = simpleDateFormat.parse(sDate);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String hour = String.format("%02d",c.get(Calendar.HOUR_OF_DAY));
        String min = String.format("%02d",c.get(Calendar.MINUTE));
        // Turns that midnight hour back into "12", giving "12:30" for the example above; other
        // hours keep their two-digit 24-hour form.
        if(hour.equalsIgnoreCase("00"))
        {
            if(c.get(Calendar.AM_PM) == Calendar.AM)
            {
                hour = "12";
            }
        }
        return hour +":"+min;
    }

    /**
     * The button is disabled until the callback runs so a second tap cannot send a duplicate
     * request.
     */
    private void book(final Button btnBook, final TextView tvAttendance, final ScheduleItem item) {
        btnBook.setEnabled(false);
        Network n = Network.getInstance(getContext());
        ScheduleItem.NetworkClient networkClient = n.create(ScheduleItem.NetworkClient.class);
        Call<ScheduleItem> call = networkClient.book(item.getId(), Storage.token);
        call.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {
                // Any status other than 200 counts as failure, and the item is left unchanged, so
                // the attendance label keeps its old count.
                if(response.code() == 200){
                    Toast.makeText(getContext(), "Booked", Toast.LENGTH_SHORT).show();
                    btnBook.setEnabled(true);
                    btnBook.setText("Booked");
                    item.setIs_booked(true);
                    // Adjusts the cached count locally instead of refetching; with 4 open of 12,
                    // success leaves 3 open and shows "9 / 12".
                    item.setOpen_slots(item.getOpen_slots()-1);
                    tvAttendance.setText((item.getMax_attendants() - item.getOpen_slots())+ " / " +item.getMax_attendants());
                }else {
                    Toast.makeText(getContext(), "Error: Couldn't Book Class", Toast.LENGTH_SHORT).show();
                    btnBook.setEnabled(true);
                    btnBook.setText("Book");
                    btnBook.setBackground(ColourUtil.getButtonBackground(activity));
                }
            }

            @Override
            public void onFailure(Call<ScheduleItem> call, Throwable t) {
                Toast.makeText(getContext(), "Network Error! Couldn't Book", Toast.LENGTH_SHORT).show();
                btnBook.setEnabled(true);
                btnBook.setText("Book");
                btnBook.setBackground(ColourUtil.getButtonBackground(activity));
            }
        });
    }
    /**
     * Mirrors book: disable, send, then either record the cancellation and free a slot or restore
     * the "Booked" label.
     */
    private void cancelBooking(final Button btnBook, final TextView tvAttendance, final ScheduleItem item){

        btnBook.setEnabled(false);
        Network n = Network.getInstance(getContext());
        ScheduleItem.NetworkClient networkClient = n.create(ScheduleItem.NetworkClient.class);
        Call<ScheduleItem> call = networkClient.cancelBooking(item.getId(), true, Storage.token);
        call.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {
                if(response.code() == 200) {
                    Toast.makeText(getContext(), "Canceled Booking", Toast.LENGTH_SHORT).show();
                    btnBook.setEnabled(true);
                    item.setIs_booked(false);
                    // Frees the slot locally; with 3 open of 12 the label goes from "9 / 12" to "8
                    // / 12".
                    item.setOpen_slots(item.getOpen_slots() + 1);
                    tvAttendance.setText((item.getMax_attendants() - item.getOpen_slots()) + " / " + item.getMax_attendants());
                    btnBook.setText("Book");
                }else {
                    Toast.makeText(getContext(), "Couldn't Cancel Booking", Toast.LENGTH_SHORT).show();
                    btnBook.setEnabled(true);
                    btnBook.setText("Booked");
                    btnBook.setBackground(ColourUtil.getButtonBackground(activity));
                }
            }

            @Override
            public void onFailure(Call<ScheduleItem> call, Throwable t) {
                Toast.makeText(getContext(), "Network Error! Couldn't Cancel Booking", Toast.LENGTH_SHORT).show();
                btnBook.setEnabled(true);
                btnBook.setText("Booked");
                btnBook.setBackground(ColourUtil.getButtonBackground(activity));
            }
        });

    }

    /**
     * Shown when a member taps an unbooked class with no open slots; the Dismiss button's callback
     * is empty.
     */
    private void showClassFullDialog(){
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.class_full_dialog, false)
                .positiveText("Dismiss")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).build();

        // set colour header
        RelativeLayout rlheader = dialog.getCustomView().findViewById(R.id.rlHeader);
        rlheader.setBackgroundColor(ColourUtil.getPrimary_colour());

        dialog.show();
    }

    /**
     * The position is carried through the asynchronous call so the check-in screen can report
     * which row it changed.
     */
    private void getBookedUsers(ScheduleItem item, final int position){
        Network n = Network.getInstance(getContext());
        ScheduleItem.NetworkClient networkClient = n.create(ScheduleItem.NetworkClient.class);
        Call<ScheduleItem> call = networkClient.getScheduleItem(item.getId(), Storage.token);
        call.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {
                if(response.code() == 200){
                    // The server's copy of the class, with its bookings, replaces the row's item
                    // for the check-in screen.
                    ScheduleItem item = response.body();
                    // Stored in the field so goToCheckinTest can match it against the member list
                    // later.
                    bookedUsers = item.getBookings();
                    Log.d("BookedUsers", bookedUsers.toString());
                    gotoCheckin(item, position);
                }else {
                    Toast.makeText(getContext(), "Couldn't get Booked Users", Toast.LENGTH_SHORT).show();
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
     * Asks for users with the "member" role and, on success, keeps them in users and merges them
     * with bookedUsers.
     */
    private void getAllUsers(final ScheduleItem item , final int position){
        String[] roles = new String[]{"member"};

        Network n = Network.getInstance(getContext());
        User.NetworkClient networkClient = n.create(User.NetworkClient.class);
        Call<User.ApiUserHolder> call = networkClient.getUsers(roles, Storage.token);
        call.enqueue(new Callback<User.ApiUserHolder>() {
            @Override
            public void onResponse(Call<User.ApiUserHolder> call, Response<User.ApiUserHolder> response) {
                if(response.code() == 200) {
                    // A 200 reply is assumed to have a body; getUsers() is read straight from it.
                    users = response.body().getUsers();
                    Log.d("All Users", users.toString());
                    goToCheckinTest(item, position);

                }else {
                    Toast.makeText(getContext(), "Error: Couldn't get All Users", Toast.LENGTH_SHORT).show();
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
     * Request code 1 and the "class" and "position" extras are what CheckInActivity receives; the
     * activity's result handler uses them to match the result.
     */
    private void gotoCheckin( ScheduleItem item, int position){

        Intent i = new Intent(activity, CheckInActivity.class);
        i.putExtra("class", item);
        i.putExtra("position", position);
        activity.startActivityForResult(i, 1);
    }
    /**
     * Marks each member who appears in bookedUsers as booked and copies the check-in state and
     * booking id from that booking; users must be fetched and bookedUsers set before this runs.
     */
    private void goToCheckinTest(ScheduleItem item, final int position){
        ArrayList<User> booked = new ArrayList<>();
        int index = 0;
        for (User u: users) {
            for(User b: bookedUsers){
                // Matches the member's id against the booking's user id, not the booking's own id,
                // which is stored as the check-in id below.
                if(u.getId().equals(b.getUser_id()))
                {
                    u.setBooked(true);
                    if(b.isCheckedIn())
                    {
                        u.setCheckedIn(true);
                        u.setCheckInID(b.getId());
                    }
                    // Added once per matching booking, so a member with two bookings for this
                    // class appears twice in booked.
                    booked.add(u);
                }
            }
            index++;
        }

        Intent i = new Intent(activity, CheckInActivity.class);
        i.putExtra("class", item);
        // Sends both the booked subset and the full member list, whose objects now carry the
        // booked and check-in flags set above.
        i.putExtra("bookedUsers", booked);
        i.putExtra("users", users);
        i.putExtra("position", position);
        activity.startActivityForResult(i, 1);
    }

    // Helper class
    private class ViewHolder{
        public TextView tvName;
        public TextView tvExercise;
        public TextView tvAttendance;
        public TextView tvTime;
        public Button btnBook;
    }
}
