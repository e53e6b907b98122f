/*
 * Shows the profile form during initial setup, prefilled from the shared Storage.user, and sends
 * the edited values to the server. onCreateView binds the six FormEditText fields and fills them.
 * It also wires the save button, the date-of-birth picker and the gender chooser. The hosting
 * InitialSetupActivity picks the gender and calls back setGender with it. Save validates every
 * field, then UpdateUserInfo posts the trimmed values with Storage.token. On a 200 reply the
 * returned values overwrite Storage.user and the activity moves to the profile picture step.
 */
package com.galreria.wodsapp.Fragments;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.InitialSetupActivity;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSetupFragment extends Fragment {

    //Declarations
    private TextView tvField;
    private EditText txtEditField;
    private FormEditText txtName;
    private FormEditText txtSurname;
    private FormEditText txtDOB;
    private FormEditText txtGender;
    private FormEditText txtCellphone;
    private FormEditText txtEmail;
    private RadioGroup rgGender;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private String selectedGender;
    SimpleDateFormat simpleDateFormat;
    private InitialSetupActivity initialSetupActivity;

    private View positiveAction;

    public ProfileSetupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_setup, container, false);

        txtName = (FormEditText) view.findViewById(R.id.txtPSetup_Name);
        txtSurname = (FormEditText) view.findViewById(R.id.txtPSetup_Surname);
        txtEmail = (FormEditText) view.findViewById(R.id.txtPSetup_Email);
        txtCellphone = (FormEditText) view.findViewById(R.id.txtPSetup_Cellphone);
        txtDOB = (FormEditText) view.findViewById(R.id.txtPSetup_DOB);
        txtGender = (FormEditText) view.findViewById(R.id.txtPSetup_Gender);

        // Fixed yyyy-MM-dd pattern with Locale.US, so the stored date keeps ASCII digits whatever
        // the device locale; onDateSet writes DOB in this form.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

        HashMap<View, String> rules = new HashMap<>();
        rules.put(txtName,"required");
        rules.put(txtSurname,"required");
        rules.put(txtEmail, "required|Email");
        rules.put(txtCellphone,"required");
        rules.put(txtDOB,"required");
        rules.put(txtGender,"required");

        // Needs the fields above to be bound first and Storage.user to be set, since each getter
        // result goes straight into its field.
        setupDetails();

        // The host must be InitialSetupActivity; any other activity makes this cast throw
        // ClassCastException.
        initialSetupActivity = (InitialSetupActivity) getActivity();

        Button btnNext = (Button) view.findViewById(R.id.btnPSettings_Save);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormEditText[] allFields ={txtName, txtSurname, txtEmail, txtCellphone,txtDOB,txtGender};

                boolean allValid = true;
                for (FormEditText field: allFields){
                    // testValidity is called before the && so every field is checked and shows its
                    // own error even after an earlier one fails; with the operands swapped,
                    // checking would stop at the first invalid field.
                    allValid = field.testValidity() && allValid;
                }
                // The step label advances once the update succeeds (goToProfilePictureSetup).
                if (allValid){
                    UpdateUserInfo();
                }
            }
        });
        txtDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on today's date each time, not the date already in the field;
                // Calendar.MONTH is zero-based, and onDateSet passes the month straight into
                // GregorianCalendar, so both ends count months from 0.
                showDate(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DATE),
                        R.style.DatePickerSpinner);
            }
        });
        txtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity receives this fragment and reports the choice back through
                // setGender below.
                initialSetupActivity.chooseGender(ProfileSetupFragment.this);
            }
        });
        // Keeps the soft keyboard hidden when the window gets focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    private void setupDetails(){
        txtName.setText(Storage.user.getName());
        txtSurname.setText(Storage.user.getSurname());
        txtEmail.setText(Storage.user.getEmail());
        txtCellphone.setText(Storage.user.getCellphone());
        txtDOB.setText(Storage.user.getDate_of_birth());
        txtGender.setText(Storage.user.getGender());
    }

    @VisibleForTesting
    void showDate(int year, int monthOfYear, int dayOfMonth, int spinnerTheme) {
        new SpinnerDatePickerDialogBuilder()
                .context(getContext())
                .callback(this::onDateSet)
                .spinnerTheme(spinnerTheme)
                .defaultDate(year, monthOfYear, dayOfMonth)
                .build()
                .show();
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Month is zero-based here, e.g. year 1990, monthOfYear 2, day 5 formats as 1990-03-05.
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        txtDOB.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Sends a map of the six trimmed field values, keyed by the server's field names, with
     * Storage.token through the User.NetworkClient built by Network.
     */
    private void UpdateUserInfo(){
        Network network = Network.getInstance(getContext());
        User.NetworkClient userNetworkClient = network.create(User.NetworkClient.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("name", txtName.getText().toString().trim());
        data.put("surname", txtSurname.getText().toString().trim());
        data.put("email", txtEmail.getText().toString().trim());
        data.put("cellphone", txtCellphone.getText().toString().trim());
        data.put("date_of_birth", txtDOB.getText().toString().trim());
        data.put("gender", txtGender.getText().toString().trim());

        Call<User> userCall = userNetworkClient.UpdateUserInfo(data, Storage.token);

        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only a 200 updates local state and moves on; any other code does nothing and
                // onFailure only shows a toast, so the user stays on this form and can save again.
                if (response.code() == 200){
                    User user = response.body();
                    // Copies each value into the shared Storage.user in place, so later readers of
                    // Storage.user see what the server returned rather than what was typed.
                    Storage.user.setName(user.getName());
                    Storage.user.setSurname(user.getSurname());
                    Storage.user.setEmail(user.getEmail());
                    Storage.user.setCellphone(user.getCellphone());
                    Storage.user.setDate_of_birth(user.getDate_of_birth());
                    Storage.user.setGender(user.getGender());

                    Log.e("NewUserInfo",user.toString());
                    initialSetupActivity.goToProfilePictureSetup();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(getContext(), "Error: Can not Update User Info!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setGender(String gender) {
        // The text field, not selectedGender, is what validation and UpdateUserInfo read.
        selectedGender = gender;
        txtGender.setText(gender);
    }

}
