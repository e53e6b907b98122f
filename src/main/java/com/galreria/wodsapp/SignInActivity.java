/*
 * Runs the sign-in chain. The button validates input and calls signIn, whose success stores the
 * token, fills Storage.user and fetches the gym; the gym reply sets the app colours and
 * openNextScreen picks the next activity. Each step starts only from the previous callback. Each
 * error path that stops the chain calls setBusy(false) and shows a toast so the user can retry.
 * Callbacks run on the main thread through Network's executor.
 */
package com.galreria.wodsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.Gym;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Signs the user in, then loads the gym before the next screen opens: MainActivity,
 * or InitialSetupActivity with the user's personal bests when the profile was never completed.
 */
public class SignInActivity extends AppCompatActivity {

    private EditText edtEmail, edtPassword;
    private Button btnSignIn;
    private ProgressBar pbSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        edtEmail = findViewById(R.id.edtSignInEmail);
        edtPassword = findViewById(R.id.edtSignInPassword);
        btnSignIn = findViewById(R.id.btnSignIn);
        pbSignIn = findViewById(R.id.pbSignIn);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; the password is sent exactly as typed.
                String email = edtEmail.getText().toString().trim();
                String password = edtPassword.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(SignInActivity.this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
                } else {
                    signIn(email, password);
                }
            }
        });

        TextView tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Disables the button while a request chain runs, so a second tap cannot start a parallel
     * sign-in. On success it stays disabled, because the activity finishes.
     */
    private void setBusy(boolean busy) {
        btnSignIn.setEnabled(!busy);
        pbSignIn.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void signIn(String email, String password) {
        setBusy(true);
        final Network network = Network.getInstance(this);
        User.NetworkClient userNetworkClient = network.create(User.NetworkClient.class);
        userNetworkClient.signIn(email, password).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200) {
                    User user = response.body();
                    // The token goes into memory and into the "login" preferences first, because
                    // getGym and the personal-best request both send Storage.token.
                    Storage.token = user.getToken();
                    getSharedPreferences("login", MODE_PRIVATE).edit().putString("token", Storage.token).apply();
                    // Storage.user is filled in place, not replaced. dailySchedule is cleared so
                    // nothing cached from an earlier session remains for the next screen.
                    Storage.user.copyFrom(user);
                    Storage.dailySchedule = null;
                    getGym(user.getGym_id());
                } else {
                    String message = "Sign in failed";
                    try {
                        // A non-200 reply can still carry a JSON body, which is parsed into a User
                        // with the same Gson converter to read its message. For example, a 401
                        // whose body holds a message shows that text instead of "Sign in failed";
                        // a missing or unparsable body keeps the default.
                        User error = network.getRetrofit().<User>responseBodyConverter(User.class, new Annotation[0]).convert(response.errorBody());
                        if (error != null && error.getMessage() != null) {
                            message = error.getMessage();
                        }
                    } catch (Exception e) {
                        Log.e("SIGNIN", "Unreadable error body", e);
                    }
                    setBusy(false);
                    Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Offline requests also land here, because Network's interceptor throws
                // NoConnectivityException.
                setBusy(false);
                Toast.makeText(SignInActivity.this, "Network Error: Couldn't sign in", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getGym(String gymId) {
        Gym.NetworkClient gymNetworkClient = Network.getInstance(this).create(Gym.NetworkClient.class);
        gymNetworkClient.getGym(Storage.token, gymId).enqueue(new Callback<Gym>() {
            @Override
            public void onResponse(Call<Gym> call, Response<Gym> response) {
                if (response.code() == 200) {
                    Storage.gym = response.body();
                    // Runs after Storage.gym is set and before the next screen opens.
                    ColourUtil.setAppColours();
                    openNextScreen();
                } else {
                    setBusy(false);
                    Toast.makeText(SignInActivity.this, "Error: Can't load the gym", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Gym> call, Throwable t) {
                setBusy(false);
                Toast.makeText(SignInActivity.this, "Network Error: Can't load the gym", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A profile without gender or date of birth was never completed: the first-run setup opens,
     * with the user's personal bests to fill in.
     */
    private void openNextScreen() {
        // Setup is skipped only when both gender and date of birth are set; a user with a gender
        // but no birth date still goes through InitialSetupActivity.
        if (Storage.user.getGender() != null && Storage.user.getDate_of_birth() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        PersonalBest.NetworkClient pbNetworkClient = Network.getInstance(this).create(PersonalBest.NetworkClient.class);
        pbNetworkClient.getPersonalBestResults(Storage.user.getId(), Storage.token).enqueue(new Callback<PersonalBest.ApiHolder>() {
            @Override
            public void onResponse(Call<PersonalBest.ApiHolder> call, Response<PersonalBest.ApiHolder> response) {
                // A non-200 reply does not stop the chain: setup still opens with an empty list,
                // and SetupProfilePictureFragment then goes straight to MainActivity after the
                // picture step.
                ArrayList<PersonalBest> pbs = response.code() == 200 ? response.body().getPersonalBestResults() : new ArrayList<PersonalBest>();
                Intent intent = new Intent(SignInActivity.this, InitialSetupActivity.class);
                // The list travels as a Serializable extra under "pbs", the key
                // SetupProfilePictureFragment reads back.
                intent.putExtra("pbs", pbs);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<PersonalBest.ApiHolder> call, Throwable t) {
                setBusy(false);
                Toast.makeText(SignInActivity.this, "Network Error: Couldn't load personal bests", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
