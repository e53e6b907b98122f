/*
 * Shows the check-in roster for one class passed in the intent and lets staff register a drop-in.
 * onCreate fills the header from the ScheduleItem, shows a shimmer placeholder and starts a chain
 * of two requests. getBookedUsers fetches the class's bookings, and only on success getAllUsers
 * fetches every member and flags who is booked or checked in. populateList then fills the adapter
 * with booked users first and hides the placeholder. members and backupMembers hold the full
 * roster so the search box can filter it and later restore it, while numBooked counts attendance
 * and is handed back as the activity result on back.
 */
package com.galreria.wodsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Adapters.CheckInUsersAdapter;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.Checkin;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckInActivity extends AppCompatActivity {

    private static ArrayList<ScheduleItem> scheduleItems;




    //ALL USERS
    private ArrayList<User> users;

    //LISTS
    private ArrayList<User> members;

    /**
     * Booked count shown at open (max attendants minus open slots), raised by each successful
     * drop-in and returned in the result; being static, it is shared by every instance of this
     * activity.
     */
    public static int numBooked;

    //BOOKED USER
    private ArrayList<User> bookedUsers;
    /**
     * Users from the full member list whose id matches a booking's user_id, built in getAllUsers
     * and placed at the top of the roster by populateList.
     */
    private ArrayList<User> booked;

    private ArrayList<User> checkedInUsers;


    //VIEWS
    private TextView tvCheckinCoach;
    private TextView tvCheckinTime;
    private TextView tvCheckinTitle;
    private TextView tvCheckinAttendance;

    private EditText txtSearch;
    private EditText txtName;
    private EditText txtEmail;
    private EditText txtFee;

    private View positiveAction;

    //LISTVIEWS
    private ListView lvUsers;

    //ARRAY ADAPTERs
    CheckInUsersAdapter userArrayAdapter;

    //CLASS SCHEDULE
    static ScheduleItem scheduleItem;
    // 0 for a local drop-in, 1 for an international one
    private int local;
    //TEMP LISTS
    private ArrayList<ExClass> dailySchedule;

    private SkeletonScreen skeletonScreen;

    private ArrayList<String> sDates;
    private ArrayList<Date> cDates;

    /**
     * Set true on every keystroke in the search box and back to false when the box is emptied.
     */
    private boolean isSearching = false;

    /**
     * Copy of the roster taken in populateList; resetList restores members from it when the search
     * text is cleared, and it is empty until the lists have loaded.
     */
    private ArrayList<User> backupMembers;

    private RadioGroup rgDropIn;
    private RadioButton rbLocal;
    private RadioButton rbInternational;


    MainActivity activity;

    int position; //the position that will return the result

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        getSupportActionBar().hide();

        ColourUtil.setAppbarColour(this);

        RelativeLayout rlCheckIn = findViewById(R.id.rlCheckIn);
        rlCheckIn.setBackgroundColor(ColourUtil.getPrimary_colour());

        // The caller must put the class as "class" and its list index as "position"; the cast
        // unboxes an Integer, so a missing position extra throws here.
        scheduleItem = (ScheduleItem) getIntent().getSerializableExtra("class");
        position = (int) getIntent().getSerializableExtra("position");

        //LISTS
        members = new ArrayList<>();


        sDates = new ArrayList<>();
        cDates = new ArrayList<>();
        dailySchedule = new ArrayList<>();
        scheduleItems = new ArrayList<>();

        //BOOKED
        bookedUsers = new ArrayList<>();

        members = new ArrayList<>();
        backupMembers = (ArrayList<User>) members.clone();


        ImageButton ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnDropIn = findViewById(R.id.btnDropIn);
        btnDropIn.setBackground(ColourUtil.getButtonBackground(this));

        //ADAPTERS
        // The adapter keeps its own list; populateList and resetList fill it from members.
        userArrayAdapter = new CheckInUsersAdapter(this, new ArrayList<User>(), this, scheduleItem);

        //LIST VIEW
        lvUsers = findViewById(R.id.lvCheckIn_Users);
        lvUsers.setAdapter(userArrayAdapter);

        txtSearch = findViewById(R.id.txtSearchUsers);
        txtSearch.setBackground(ColourUtil.getSearchbarBackground(this));
        txtSearch.setTextColor(Color.WHITE);
        txtSearch.setHintTextColor(Color.WHITE);

        tvCheckinCoach = findViewById(R.id.tvCheckinCoach);
        tvCheckinTitle = findViewById(R.id.tvCheckInTitle);
        tvCheckinAttendance = findViewById(R.id.tvCheckinAttendance);
        tvCheckinTime = findViewById(R.id.tvCheckinTime);

        tvCheckinCoach.setText(scheduleItem.getCoach_name());
        tvCheckinTitle.setText(scheduleItem.getTitle());
        // Attendance is max minus open slots, e.g. max 20 with 5 open slots shows "15 / 20" and
        // sets numBooked to 15.
        tvCheckinAttendance.setText((scheduleItem.getMax_attendants() - scheduleItem.getOpen_slots()) + " / " + scheduleItem.getMax_attendants());
        numBooked = scheduleItem.getMax_attendants() - scheduleItem.getOpen_slots();

        // The shimmer placeholder covers the list until populateList hides it; if either request
        // fails it stays shown.
        skeletonScreen = Skeleton.bind(lvUsers)
                .shimmer(true)
                .angle(20)
                .duration(1200)
                .load(R.layout.skeleton_checkin)
                .show();

        try {
            tvCheckinTime.setText(getTimeOnly(scheduleItem.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Keeps the keyboard hidden on entry even though the search box could take focus; the
        // drop-in dialog asks for it explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isSearching = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Filtering is left to the adapter; any exception it throws is swallowed so
                    // typing never crashes the screen.
                    userArrayAdapter.nameFilter(s.toString());
                } catch (Exception ignored) {
                }
                // Clearing the box rebuilds the adapter from backupMembers, undoing whatever the
                // filter removed.
                if (s.toString().equalsIgnoreCase("")) {
                    isSearching = false;
                    resetList();
                }
            }
        });


        getBookedUsers();
    }

    @Override
    public void onBackPressed() {

        // Returns the current count together with the position it was given and the class
        // capacity; RESULT_OK is sent whether or not anything changed.
        Intent intent = new Intent();
        intent.putExtra("numBooked", numBooked);
        intent.putExtra("position", position);
        intent.putExtra("max", scheduleItem.getMax_attendants());
        setResult(Activity.RESULT_OK, intent);

        finish();

    }


    /**
     * First request of the load chain: fetches the class by id with the stored token and keeps its
     * bookings, then calls getAllUsers only on HTTP 200. Any other code or a network failure shows
     * a toast and leaves the placeholder up.
     */
    private void getBookedUsers() {
        final Network network = Network.getInstance(this);
        ScheduleItem.NetworkClient siNetworkClient = network.create(ScheduleItem.NetworkClient.class);
        Call<ScheduleItem> scheduleItemCall = siNetworkClient.getScheduleItem(scheduleItem.getId(), Storage.token);
        scheduleItemCall.enqueue(new Callback<ScheduleItem>() {
            @Override
            public void onResponse(Call<ScheduleItem> call, Response<ScheduleItem> response) {

                if (response.code() == 200) {
                    ScheduleItem item = response.body();
                    Log.e("Item", item.toString());
                    bookedUsers = item.getBookings();
                    Log.e("BookedUsers", bookedUsers.toString());
                    getAllUsers();
                } else {
                    Toast.makeText(CheckInActivity.this, "Couldn't get Booked Users", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ScheduleItem> call, Throwable t) {
                Toast.makeText(CheckInActivity.this, "Couldn't get Booked Users", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "" + t.getMessage());
            }
        });
    }

    private void getAllUsers() {
        String[] roles = new String[1];
        roles[0] = "member";

        final Network network = Network.getInstance(this);
        User.NetworkClient userNetworkClient = network.create(User.NetworkClient.class);
        // Requests only users holding the single role member.
        Call<User.ApiUserHolder> apiUserHolderCall = userNetworkClient.getUsers(roles, Storage.token);
        apiUserHolderCall.enqueue(new Callback<User.ApiUserHolder>() {
            @Override
            public void onResponse(Call<User.ApiUserHolder> call, Response<User.ApiUserHolder> response) {
                if (response.code() == 200) {
                    users = response.body().getUsers();
                    Log.e("All Users", users.toString());

                    int index = 0;

                    booked = new ArrayList<>();

                    // Compares every user with every booking. A match marks the user booked and
                    // adds it to booked; when that booking is checked in, the user is also flagged
                    // and given the booking's own id as checkInID.
                    for (User user : users) {
                        for (User bookedUser : bookedUsers) {
                            if (user.getId().equals(bookedUser.getUser_id())) {
                                user.setBooked(true);
                                if (bookedUser.isCheckedIn()) {
                                    user.setCheckedIn(true);
                                    user.setCheckInID(bookedUser.getId());
                                }
                                booked.add(user);
                            }
                        }
                        index++;
                    }
                    // Runs only after both responses are in, since populateList reads both booked
                    // and users.
                    populateList();
                } else {
                    Toast.makeText(CheckInActivity.this, "Error: Couldn't get All Users", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User.ApiUserHolder> call, Throwable t) {
                Toast.makeText(CheckInActivity.this, "Error: Couldn't get All Users", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "" + t.getMessage());
            }
        });
    }



    /**
     * Posts a drop-in for the class with name and email in a map, international as 0 or 1, and the
     * fee. On 200 it counts the person locally by raising numBooked and lowering the class's open
     * slots; the header text set in onCreate is not redrawn.
     */
    private void dropIn(ScheduleItem item, String name, String email, int international, double fee) {
        final Network network = Network.getInstance(this);
        Checkin.NetworkClient checkinNetworkClient = network.create(Checkin.NetworkClient.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("email", email);
        Call<Checkin> checkinCall = checkinNetworkClient.dropIn(item.getId(), data, international, fee, Storage.token);
        checkinCall.enqueue(new Callback<Checkin>() {
            @Override
            public void onResponse(Call<Checkin> call, Response<Checkin> response) {
                if(response.code() == 200) {
                    Toast.makeText(CheckInActivity.this, "Dropped in", Toast.LENGTH_SHORT).show();

                    numBooked++;
                    scheduleItem.setOpen_slots(scheduleItem.getOpen_slots()-1);
                } else {
                    Toast.makeText(CheckInActivity.this, "Could not drop in", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Checkin> call, Throwable t) {
                Toast.makeText(CheckInActivity.this, "Network Error: Could not drop in", Toast.LENGTH_SHORT).show();
                Log.e("NETWORK ERROR", "" + t.getMessage());
            }
        });
    }


    /**
     * Click handler for the drop-in button: builds the dialog, wires its fields, and the positive
     * button passes the entered values to dropIn.
     */
    public void DropIn(View view) {
        // Each dialog opens with no choice made, which counts as local.
        local = 0;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.drop_in_dialog, false)
                .positiveText(R.string.send_invoice)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String name = txtName.getText().toString();
                        String email = txtEmail.getText().toString();
                        // The field starts filled with a parseable value; an emptied or
                        // non-numeric fee is refused.
                        double fee;
                        try {
                            fee = Double.parseDouble(txtFee.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(CheckInActivity.this, "Wrong Format. Please Try Again", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(CheckInActivity.this, "Name: " + name + " Email: " + email + " Local = " + local, Toast.LENGTH_SHORT).show();
                        dropIn(scheduleItem, name, email, local, fee);
                    }
                }).build();

        // The dialog header takes the app's primary colour, like the activity background.
        RelativeLayout rlheader = (RelativeLayout) dialog.getCustomView().findViewById(R.id.rlHeader);
        rlheader.setBackgroundColor(ColourUtil.getPrimary_colour());

        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        Double placeholder = 0.0;

        txtName = (EditText) dialog.getCustomView().findViewById(R.id.txtDrop_Name);
        txtEmail = (EditText) dialog.getCustomView().findViewById(R.id.txtDrop_Email);
        txtFee = (EditText) dialog.getCustomView().findViewById(R.id.txtDrop_Fee);
        // Prefills 0.00; Locale.CANADA writes a dot decimal separator, which Double.parseDouble
        // accepts, and select-all on focus lets a typed amount replace it.
        txtFee.setText(String.format(Locale.CANADA, "%.2f", placeholder));
        txtFee.setSelectAllOnFocus(true);


        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher updates the send button only while the other field is non-empty, so
                // it ends up enabled when both name and email hold non-blank text; while the other
                // field is empty the button keeps its current state.
                if (!txtEmail.getText().toString().equalsIgnoreCase("")) {
                    positiveAction.setEnabled(s.toString().trim().length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!txtName.getText().toString().equalsIgnoreCase("")) {
                    positiveAction.setEnabled(s.toString().trim().length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Asks for the keyboard whenever focus changes on the name field, gaining or losing; the
        // request is posted to the view's queue so it runs after the focus callback returns.
        txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                txtName.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtName, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        txtName.requestFocus();

        rgDropIn = (RadioGroup) dialog.getCustomView().findViewById(R.id.rgDropIn);
        rbLocal = (RadioButton) dialog.getCustomView().findViewById(R.id.rbDrop_Local);
        rbInternational = (RadioButton) dialog.getCustomView().findViewById(R.id.rbDrop_International);

        rgDropIn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The field is reset to 0 when the dialog opens, so no choice counts as local.
                switch (checkedId) {
                    case R.id.rbDrop_Local:
                        local = 0;
                        break;

                    case R.id.rbDrop_International:
                        local = 1;
                        break;

                    default:
                        local = 0;
                        break;
                }
            }
        });


        dialog.show();
        // Disabled after show so the dialog opens unable to send until name and email are entered.
        positiveAction.setEnabled(false);
    }

    /**
     * Parses the class date and returns HH:mm from HOUR_OF_DAY. The hh pattern reads 12 as hour 0
     * of the morning, so a time of 12:30 first yields "00", and the midnight check turns it back
     * into "12:30".
     */
    private String getTimeOnly(String sDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");

        Date date = simpleDateFormat.parse(sDate);
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
        String min = String.format("%02d", c.get(Calendar.MINUTE));

        if (hour.equalsIgnoreCase("00")) {
            if (c.get(Calendar.AM_PM) == Calendar.AM) {
                hour = "12";
            }
        }
        return hour + ":" + min;
    }

    /**
     * Builds the roster: every booked user first, then each user whose id is not among the booked
     * ids, in the order the server returned them. The result is snapshotted into backupMembers and
     * pushed to the adapter.
     */
    private void populateList() {

        userArrayAdapter.clear();

        //List
        ArrayList<String> bookedUserIDs = new ArrayList<>();

        Log.e("BOOKEDUSERS", booked.toString());
        Log.e("USERS", users.toString());

        //get the IDS of the booked users
        for (User bookeduser : booked) {
            bookedUserIDs.add(bookeduser.getId());
        }

        for (User user : booked) {
            members.add(user);
        }

        for (User user : users) {
            if (!bookedUserIDs.contains(user.getId())) {
                members.add(user);
                Log.e("MEMBER", "Adding " + user.getName() + " to the Memebers List");
            }
        }

        Log.e("MEMBERS", members.toString());

        backupMembers = (ArrayList<User>) members.clone();

        //Now add all to the array
        userArrayAdapter.addAll(members);

        userArrayAdapter.notifyDataSetChanged();

        // Sets the list height to one dp80 row per fetched user, e.g. 12 users makes it 12 times
        // that dimension in pixels, so every row is laid out at once.
        lvUsers.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp80) * users.size()));

        skeletonScreen.hide();
        Log.e("LV", "populated list view");

    }


    /**
     * Restores the unfiltered roster: members gets a fresh shallow copy of backupMembers, so later
     * changes to members leave the backup untouched.
     */
    private void resetList() {
        Log.e("ResetList", "RESETTING LIST");
        members.clear();
        userArrayAdapter.clear();
        members = (ArrayList<User>) backupMembers.clone();
        Log.e("USERS LIST", members.toString());
        userArrayAdapter.addAll(members);
        userArrayAdapter.notifyDataSetChanged();
    }






}
