/*
 * Walks the user through entering personal bests one at a time from the list passed under the
 * "pbs" argument, with index as the cursor into personalBestResults. Each item's type picks the
 * input: weight uses a numeric field with a KG label, reps uses a numeric field with the RX/scaled
 * choice, and other types use a time field filled from a picker. Next posts a non-empty entry
 * through updatePersonalBest, then calls NextPB, which moves the cursor, clears the inputs and
 * bumps the activity's progress. After the last item the done button appears and starts
 * MainActivity. Posting is asynchronous and the cursor moves without waiting for the reply.
 */
package com.galreria.wodsapp.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.InitialSetupActivity;
import com.galreria.wodsapp.MainActivity;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupPBFragment extends Fragment {

    // Declarations
    TextView tvTitle, tvWorkout, tvDone, tvKG;
    Button btnNext, btnDone;
    private RadioGroup rgRXScaled;
    private RadioButton rbRX, rbScaled;
    EditText txtPB,txtTime;
    LinearLayout llTime;

    private ArrayList<PersonalBest> personalBestResults;
    /**
     * Position in personalBestResults of the item on screen; it starts at 0, the item onCreateView
     * shows first, and only NextPB changes it.
     */
    int index = 0;

    TextInputLayout textInputLayout,timeInputLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_pb, container, false);

        // Variables
        personalBestResults = (ArrayList<PersonalBest>) getArguments().getSerializable("pbs");


        // Find Elements By ID
        btnNext = (Button) view.findViewById(R.id.btnSetupPB_Next);
        btnDone = (Button) view.findViewById(R.id.btnSetupPB_Done);
        tvWorkout = (TextView) view.findViewById(R.id.tvSetupPB_Workout);
        tvDone = (TextView) view.findViewById(R.id.tvDone);
        tvKG = (TextView) view.findViewById(R.id.tvSetupPB_KG);
        txtPB = (EditText) view.findViewById(R.id.txtSetupPB_PB);
        txtTime = (EditText) view.findViewById(R.id.txtSetupPB_Time);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.tilInput);
        timeInputLayout = (TextInputLayout) view.findViewById(R.id.tilTimeInput);
        llTime = (LinearLayout) view.findViewById(R.id.llSetupPB_Time);

        // Title is name plus type in parentheses, e.g. an item named Pull-ups of type reps shows
        // "Pull-ups (reps)".
        tvWorkout.setText(personalBestResults.get(0).getName() + " (" + personalBestResults.get(0).getType() + ")");

        // RadioButtons
        rbRX = (RadioButton) view.findViewById(R.id.rbSetupPB_RX);
        rbScaled = (RadioButton) view.findViewById(R.id.rbSetupPB_Scaled);
        rgRXScaled = (RadioGroup) view.findViewById(R.id.rgSetupPB_rx);

        // Check if RX or Scaled Necessary
        if (personalBestResults.get(0).getType().equalsIgnoreCase("weight")){
            rgRXScaled.setVisibility(View.GONE);
            tvKG.setVisibility(View.VISIBLE);
            txtPB.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (personalBestResults.get(0).getType().equalsIgnoreCase("reps")){
            txtPB.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            llTime.setVisibility(View.VISIBLE);
            textInputLayout.setVisibility(View.GONE);
        }

        // On Activities
        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves setup for MainActivity; nothing here finishes the current activity.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item under the cursor, so the type check matches what NextPB last
                // displayed.
                PersonalBest pb = personalBestResults.get(index);
                //Check if pb was been entered
                String newResult;
                if (pb.getType().equalsIgnoreCase("time")) {
                    newResult = txtTime.getText().toString();
                } else {
                    newResult = txtPB.getText().toString();
                }

                // An empty entry skips the item without posting anything.
                if (newResult.equalsIgnoreCase("") || newResult == null) {
                    NextPB();
                } else {
                    // Update Server
                    if (pb.getType().equalsIgnoreCase("time")){
                        try {
                            // Turns the picker's HH:mm:ss text into seconds, e.g. 00:12:34 gives
                            // 0*3600 + 12*60 + 34 = 754; text without three numeric parts throws,
                            // and the catch keeps the user on this item.
                            String[] time = newResult.split(":");
                            int seconds = Integer.parseInt(time[0]) * 3600;
                            seconds=seconds + (Integer.parseInt(time[1]) * 60);
                            seconds=seconds + Integer.parseInt(time[2]);
                            pb.setPending_result(seconds);
                            // POST it to server
                            updatePersonalBest(pb);
                            // NextPB runs right after the post is queued, so the screen moves on
                            // before the server replies and a failed post is reported only by
                            // toast.
                            NextPB();
                        } catch (Exception e){
                            Toast.makeText(getContext(), "Wrong Format. Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } else if (pb.getType().equalsIgnoreCase("reps")) {
                        pb.setPending_result(Integer.parseInt(newResult));
                        // POST it to server
                        updatePersonalBest(pb);
                        NextPB();
                    } else {
                        try {
                            // Weight and any type other than time and reps are parsed as whole
                            // numbers; on a parse failure the toast shows and the cursor stays
                            // put.
                            pb.setPending_result(Integer.parseInt(newResult));
                            // POST it to server
                            updatePersonalBest(pb);
                            NextPB();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "wrong format", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        return view;
    }

    /**
     * Fetches the user's personal bests by Storage.user id and token; a 200 replaces
     * personalBestResults and then advances with NextPB, while other codes and network failures
     * only show a toast.
     */
    private void getPersonalBestResults() {
        // Connect to the Server
        Network network = Network.getInstance(getContext());
        PersonalBest.NetworkClient personalBestNetworkClient = network.create(PersonalBest.NetworkClient.class);

        // call the resultz
        Call<PersonalBest.ApiHolder> personalBestCall = personalBestNetworkClient.getPersonalBestResults(Storage.user.getId(),Storage.token);


        personalBestCall.enqueue(new Callback<PersonalBest.ApiHolder>() {
            @Override
            public void onResponse(Call<PersonalBest.ApiHolder> call, Response<PersonalBest.ApiHolder> response) {
                if (response.code() == 200){

                    personalBestResults = response.body().getPersonalBestResults();
                    Log.e("PBS",personalBestResults.toString());
                    NextPB();
                } else {
                    Toast.makeText(getContext(), "Couldn't fetch personal best", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PersonalBest.ApiHolder> call, Throwable t) {
                Toast.makeText(getContext(), "Network Error: couldn't fetch personal best", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updatePersonalBest(PersonalBest pb) {

        // Connect to the server
        Network network = Network.getInstance(getContext());
        PersonalBest.NetworkClient pbNetworkClient = network.create(PersonalBest.NetworkClient.class);
        Log.e("is_rx",pb.getIs_rx()+"");

        // RX is sent as 1 unless the scaled button is checked; weight items are forced to 1
        // because their RX/scaled group is hidden, overriding any button left checked from an
        // earlier item.
        pb.setIs_rx(rbScaled.isChecked() ? 0 : 1);
        if (pb.getType().equalsIgnoreCase("weight")){
            pb.setIs_rx(1);
        }

        // Call the post
        Call<PersonalBest> pbCall = pbNetworkClient.savePersonalBest(pb.getPending_result(),
                pb.getIs_rx(), pb.getLeaderboard_item_id(), Storage.user.getId(), Storage.token);

        // Sends pending_result, is_rx, the leaderboard item id and the user id; the reply only
        // drives a toast and leaves the list and cursor unchanged.
        pbCall.enqueue(new Callback<PersonalBest>() {
            @Override
            public void onResponse(Call<PersonalBest> call, Response<PersonalBest> response) {
                if (response.code() == 200){
                    Toast.makeText(getContext(), "Successfully updated PB!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Unable to Submit PB", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PersonalBest> call, Throwable t) {
                Toast.makeText(getContext(), "Unable to Submit PB", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("NewApi")
    private void NextPB() {
        // Advances only while a later item exists; on the last item, or an empty list, it switches
        // to the finished state. E.g. with 3 items, calls at index 0 and 1 move to 1 and 2, and
        // the call at index 2 shows Done.
        if (index < personalBestResults.size() -1 && personalBestResults.size() != 0){
            index++;
            PersonalBest pb = personalBestResults.get(index);
            tvWorkout.setText(pb.getName() + " (" + pb.getType() + ") ");
            txtPB.setText("");
            txtTime.setText("");

            // Increment Setup Progress
            InitialSetupActivity initialSetupActivity = (InitialSetupActivity) getActivity();
            initialSetupActivity.incrementSetupIndex();

            // Check if RX or Scaled Necessary
            if (pb.getType().equalsIgnoreCase("weight")){
                rgRXScaled.setVisibility(View.GONE);
                tvKG.setVisibility(View.VISIBLE);
                txtPB.setInputType(InputType.TYPE_CLASS_NUMBER);
                llTime.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
            } else {
                if (pb.getType().equalsIgnoreCase("reps")){
                    txtPB.setInputType(InputType.TYPE_CLASS_NUMBER);
                    llTime.setVisibility(View.GONE);
                    textInputLayout.setVisibility(View.VISIBLE);
                } else {
                    textInputLayout.setVisibility(View.GONE);
                    llTime.setVisibility(View.VISIBLE);
                }
                rgRXScaled.setVisibility(View.VISIBLE);
                tvKG.setVisibility(View.GONE);
            }

        } else {
            // Hide all the Views
            btnNext.setVisibility(View.GONE);
            tvWorkout.setVisibility(View.GONE);
            txtPB.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setEnabled(true);
            tvDone.setVisibility(View.VISIBLE);
            rgRXScaled.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.GONE);
            llTime.setVisibility(View.GONE);



            // Hide total amount of pending pb's
            InitialSetupActivity initialSetupActivity = (InitialSetupActivity) getActivity();
            // Asks the activity to hide its count of remaining items.
            initialSetupActivity.hideIndex();

            // KG gone
            tvKG.setVisibility(View.GONE);

        }
    }

    private void showTimePicker(){

        // Calendar set to 0
        Calendar now = Calendar.getInstance();
        // clear() resets every calendar field, so the picker opens at 00:00:00 rather than the
        // current time.
        now.clear();

        MyTimePickerDialog mTimePicker;
        mTimePicker = new MyTimePickerDialog(getContext(), new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                // Zero-pads each part to two digits, e.g. 1 h 5 m 9 s becomes 01:05:09, the form
                // the Next handler splits on colons.
                txtTime.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute) + ":" + String.format("%02d",seconds));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);
        mTimePicker.show();
    }

}
