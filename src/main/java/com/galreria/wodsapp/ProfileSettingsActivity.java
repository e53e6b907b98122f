/*
 * Shows the signed-in user's profile from the shared Storage.user and lets each field be edited in
 * a dialog before it is sent to the server. onCreate fills six TextViews and wires each row to a
 * dialog (EditField, chooseGender or showDate). Each dialog writes the accepted value back into
 * its TextView only. Nothing is sent until the update button runs UpdateUserInfo, which posts all
 * six TextViews with Storage.token and copies the server's reply into Storage.user. The reset row
 * asks the server for a password reset for the stored email and, on success, drops the saved token
 * and restarts at sign in.
 */
package com.galreria.wodsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Functions;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ResetPassword;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;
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

public class ProfileSettingsActivity extends AppCompatActivity {
    /**
     * Input of the edit dialog that is open now; each EditField call replaces it, and that
     * dialog's Update callback reads it.
     */
    private EditText txtEditField;
    private EditText txtNewPass, txtConfirmNewPass;
    private TextView tvEmail, tvFirstName, tvLastName, tvGender, tvCellphone, tvDateOfBirth;
    private RadioButton rbMale, rbFemale;
    private TextView tvField;

    private RadioGroup rgGender;
    /**
     * Positive button of whichever dialog was built last; EditField, chooseGender and
     * onRadioButtonClicked all use this one shared reference.
     */
    private View positiveAction, positiveActionPassword;

    private LinearLayout llEmail, llFirstName, llLastname, llCellphone, llDoB, llGender, llResetPassword;

    /**
     * Holds the last gender picked by a radio button ("male" or "female") and keeps it across
     * later gender dialogs.
     */
    private String selectedGender;
    private Button btnUpdate;
    /**
     * Locale.US keeps the yyyy-MM-dd output in ASCII digits whatever the device locale is.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * Set by initializeNetwork at the end of onCreate, so it is null until onCreate has finished.
     */
    User.NetworkClient userNetworkClient;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // The layout supplies its own back button, ibBack, in place of the action bar.
        getSupportActionBar().hide();
        ColourUtil.setAppbarColour(this);

        ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        tvEmail = (TextView) findViewById(R.id.tvPS_Email);
        tvFirstName = (TextView) findViewById(R.id.tvPS_FirstName);
        tvLastName = (TextView) findViewById(R.id.tvPS_LastName);
        tvGender = (TextView) findViewById(R.id.tvPS_Gender);
        tvCellphone = (TextView) findViewById(R.id.tvPS_Cellphone);
        tvDateOfBirth = (TextView) findViewById(R.id.tvPS_DOB);

        // Storage.user must be non-null when this screen opens; these values are sent unchanged by
        // the update button unless a dialog replaces them.
        tvEmail.setText(Storage.user.getEmail());
        tvFirstName.setText(Storage.user.getName());
        tvLastName.setText(Storage.user.getSurname());
        tvGender.setText(Storage.user.getGender());
        tvCellphone.setText(Storage.user.getCellphone());
        tvDateOfBirth.setText(Storage.user.getDate_of_birth());

        llGender = (LinearLayout) findViewById(R.id.llPS_Gender);
        llEmail = (LinearLayout) findViewById(R.id.llPS_Email);
        llFirstName = (LinearLayout) findViewById(R.id.llPS_FirstName);
        llLastname = (LinearLayout) findViewById(R.id.llPS_LastName);
        llCellphone = (LinearLayout) findViewById(R.id.llPS_Cellphone);
        llDoB = (LinearLayout) findViewById(R.id.llPS_DOB);
        llResetPassword = (LinearLayout) findViewById(R.id.llPS_ResetPass);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setBackgroundColor(ColourUtil.getSecondary_colour());

        // The update sends whatever the six TextViews hold at that moment, edited or not.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateUserInfo();
            }
        });

        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label passed here picks both the validation rule and the switch case in
                // EditField, so it must match a case exactly, for example "First Name".
                EditField("Email", tvEmail.getText().toString());
            }
        });

        llFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditField("First Name", tvFirstName.getText().toString());
            }
        });

        llLastname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditField("Last Name", tvLastName.getText().toString());
            }
        });

        llCellphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditField("Cellphone", tvCellphone.getText().toString());
            }
        });

        llDoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at today's date, not at the stored date of birth. Months are
                // zero-based here and in onDateSet's GregorianCalendar, so picking 5 March 1990
                // arrives as (1990, 2, 5) and is shown as 1990-03-05.
                showDate(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        R.style.DatePickerSpinner);
            }
        });

        llGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseGender();
            }
        });

        llResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading Profile Settings");

        // This runs last in onCreate, but clicks are only delivered after onCreate returns, so the
        // client exists before UpdateUserInfo can be called.
        initializeNetwork();


    }

    /**
     * Builds the user API client from the shared Network instance.
     */
    private void initializeNetwork() {
        Network network = Network.getInstance(this);
        userNetworkClient = network.create(User.NetworkClient.class);
    }


    /**
     * Opens the gender dialog; Save copies selectedGender into tvGender only, and
     * onRadioButtonClicked is what enables Save.
     */
    private void chooseGender() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.choose_gender_dialog, false)
                .positiveText(R.string.save)
                .negativeText(android.R.string.cancel)
                .negativeColor(Color.BLACK)
                .positiveColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        tvGender.setText(selectedGender);
                    }
                }).build();

        // From here on, positiveAction points to this dialog's Save button, which
        // onRadioButtonClicked enables.
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);


        rgGender = (RadioGroup) dialog.getCustomView().findViewById(R.id.rgGender);
        rbMale = (RadioButton) dialog.getCustomView().findViewById(R.id.rbMale);
        rbFemale = (RadioButton) dialog.getCustomView().findViewById(R.id.rbFemale);


        dialog.show();
        // Save starts disabled, so tvGender cannot be set until a radio button has been clicked in
        // this dialog.
        positiveAction.setEnabled(false);
    }


    /**
     * Opens a one-field text dialog titled with field and prefilled with content. On Update, the
     * input is checked with the rules map; valid text, trimmed, is written to the TextView that
     * matches field. A label with no matching case changes nothing.
     */
    private void EditField(String field, String content) {

        // The map is still empty when the Update callback is created below. It is filled before
        // the dialog is shown, so the callback sees the field's rule when clicked.
        HashMap<View, String> rules = new HashMap<>();

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.edit_profile_dialog, false)
                .positiveText(R.string.update)
                .negativeText(android.R.string.cancel)
                .negativeColor(Color.BLACK)
                .positiveColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Failed validation only shows a toast; the TextView keeps its old value.
                        if (!Functions.validateInputs(rules, getApplicationContext())) {
                            Toast.makeText(ProfileSettingsActivity.this, "Invalid Input", Toast.LENGTH_SHORT).show();
                        } else {
                            switch (field) {
                                case "Email":
                                    tvEmail.setText(txtEditField.getText().toString().trim());
                                    break;

                                case "First Name":
                                    tvFirstName.setText(txtEditField.getText().toString().trim());
                                    break;

                                case "Last Name":
                                    tvLastName.setText(txtEditField.getText().toString().trim());
                                    break;

                                case "Cellphone":
                                    // Counts the untrimmed text, so "0821234567" (10 digits) is
                                    // accepted and an 11-character entry shows "Invalid Number".
                                    if (txtEditField.length() != 10) {
                                        Toast.makeText(ProfileSettingsActivity.this, "Invalid Number", Toast.LENGTH_SHORT).show();
                                    } else {
                                        tvCellphone.setText(txtEditField.getText().toString().trim());
                                    }
                                    break;

                                case "DOB":
                                    tvDateOfBirth.setText(txtEditField.getText().toString().trim());
                                    break;
                            }
                        }

                    }
                }).build();

        // positiveAction now refers to this dialog's Update button, which the TextWatcher below
        // toggles.
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

        txtEditField = (EditText) dialog.getCustomView().findViewById(R.id.txtEditField);
        tvField = (TextView) dialog.getCustomView().findViewById(R.id.tvPS_DialogEdit);
        tvField.setText(field);

        // Rule choice ignores case, but the switch above matches field exactly. Email needs a
        // valid address, and cellphone also gets a digits-only keyboard.
        if (field.equalsIgnoreCase("email")) {
            rules.put(txtEditField, "required|email");
        } else if (field.equalsIgnoreCase("cellphone")) {
            txtEditField.setInputType(InputType.TYPE_CLASS_NUMBER);
            rules.put(txtEditField, "required");
        } else {
            rules.put(txtEditField, "required");
        }
        // The text is set before the watcher is attached, so prefilling does not enable Update.
        txtEditField.setText(content);

        // Selecting all on focus lets the first keystroke replace the old value.
        txtEditField.setSelectAllOnFocus(true);

        txtEditField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Update is enabled only when the trimmed text is non-empty, so "   " keeps it
                // disabled.
                positiveAction.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtEditField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is not checked, so this also runs when focus is lost. post defers
                // showSoftInput to a later turn of the main thread's queue instead of running it
                // inside the focus callback.
                txtEditField.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtEditField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        txtEditField.requestFocus();
        dialog.show();
        // Disabled after show, so Update stays off until the user changes the text, even if the
        // prefilled value is non-empty.
        positiveAction.setEnabled(false);
    }


    /**
     * Enables the Save button of the most recently built dialog and records the checked gender in
     * lowercase, which is then what tvGender shows. It must run only while the gender dialog is
     * the latest one built.
     */
    public void onRadioButtonClicked(View view) {

        positiveAction.setEnabled(true);
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbMale:
                if (checked)

                    selectedGender = "male";
                break;
            case R.id.rbFemale:
                if (checked)

                    selectedGender = "female";
                break;
        }

    }


    /**
     * Sends all six displayed values as a map with Storage.token. Storage.user changes only on a
     * 200 reply.
     */
    private void UpdateUserInfo() {
        HashMap<String, String> data = new HashMap<>();
        data.put("name", tvFirstName.getText().toString().trim());
        data.put("surname", tvLastName.getText().toString().trim());
        data.put("email", tvEmail.getText().toString().trim());
        data.put("cellphone", tvCellphone.getText().toString().trim());
        data.put("date_of_birth", tvDateOfBirth.getText().toString().trim());
        data.put("gender", tvGender.getText().toString().trim());


        Call<User> userCall = userNetworkClient.UpdateUserInfo(data, Storage.token);
        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Any other status code leaves Storage.user unchanged and shows no message;
                // onFailure covers only calls that produced no response.
                if (response.code() == 200) {
                    User user = response.body();
                    // Storage.user takes the values the server returned, not the TextViews, so any
                    // normalisation the server applies is kept.
                    Storage.user.setName(user.getName());
                    Storage.user.setSurname(user.getSurname());
                    Storage.user.setEmail(user.getEmail());
                    Storage.user.setCellphone(user.getCellphone());
                    Storage.user.setDate_of_birth(user.getDate_of_birth());
                    Storage.user.setGender(user.getGender());

                    Log.e("NewUserInfo", user.toString());

                    Toast.makeText(ProfileSettingsActivity.this, "Update Successful!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(ProfileSettingsActivity.this, "Error: Can not Update User Info!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Formats the picked date with simpleDateFormat, for example (2001, 11, 24) becomes 2001-12-24
     * because months count from 0.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        tvDateOfBirth.setText(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Package-private so tests can open the picker with a chosen default date and theme.
     */
    @VisibleForTesting
    void showDate(int year, int monthOfYear, int dayOfMonth, int spinnerTheme) {
        // Picking a date calls onDateSet, which changes only tvDateOfBirth; nothing is sent until
        // the update button.
        new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this::onDateSet)
                .spinnerTheme(spinnerTheme)
                .defaultDate(year, monthOfYear, dayOfMonth)
                .build()
                .show();
    }

    private void resetPassword() {
        // Editor for the "login" preferences where the saved token lives; it is used only after a
        // successful reset request.
        final SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();

        Network network = Network.getInstance(this);
        // This local client shadows the userNetworkClient field and is built fresh for each reset
        // request.
        ResetPassword.NetworkClient userNetworkClient = network.create(ResetPassword.NetworkClient.class);
        Call<ResetPassword> passwordCall = userNetworkClient.forgotPassword(Storage.user.getEmail());
        passwordCall.enqueue(new Callback<ResetPassword>() {
            @Override
            public void onResponse(Call<ResetPassword> call, Response<ResetPassword> response) {
                // Any non-200 reply only shows a toast; the user stays signed in.
                if (response.code() == 200) {
                    editor.remove("token");
                    // apply writes the removal in the background and does not wait for the disk.
                    editor.apply();

                    // Clearing the in-memory token as well means no later call in this process
                    // reuses the old one.
                    Storage.token = null;
                    //Clear Previous Activities:
                    finishAffinity();

                    //Start Sign In Activity:
                    Intent intent = new Intent(ProfileSettingsActivity.this, SignInActivity.class);
                    // finishAffinity has closed this screen and those below it in the task, so
                    // sign in becomes the only screen left.
                    startActivity(intent);
                } else {
                    Toast.makeText(ProfileSettingsActivity.this, "Couldn't reset Password", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResetPassword> call, Throwable t) {
                Toast.makeText(ProfileSettingsActivity.this, "Network Error: Couldn't reset Password", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
