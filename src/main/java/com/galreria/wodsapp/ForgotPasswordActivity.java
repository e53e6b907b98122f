/*
 * Collects an email and asks the server to start a password reset for it. The recover button
 * checks only that the trimmed email is non-blank and passes it to resetPassword, which sends one
 * request and reacts to its status code.
 */
package com.galreria.wodsapp;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galreria.wodsapp.Helpers.StatusBarUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ResetPassword;
import com.galreria.wodsapp.Network.Network;
import com.ethanhua.skeleton.SkeletonScreen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    SkeletonScreen skeletonScreen;
    private ProgressDialog pdForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        StatusBarUtil.darkenStatusBar(this, getResources().getColor(R.color.colorPrimary));

        pdForgotPassword = new ProgressDialog(this);
        pdForgotPassword.setIndeterminate(true);
        pdForgotPassword.setCancelable(false);
        pdForgotPassword.setTitle("Forgot Password");
        pdForgotPassword.setMessage("Please wait while we your request is being processed");

        ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final EditText edtForgotPasswordEmail = (EditText) findViewById(R.id.edtForgotPasswordEmail);

        Button btnForgotPasswordRecover = (Button) findViewById(R.id.btnForgotPasswordRecover);
        btnForgotPasswordRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears any earlier error before validating, so a corrected entry does not keep
                // the old message; surrounding spaces are trimmed both for the check and for the
                // value sent.
                edtForgotPasswordEmail.setError(null);
                if (edtForgotPasswordEmail.getText().toString().trim().isEmpty()) {
                    edtForgotPasswordEmail.setError("This is requires a valid email");
                } else {
                    resetPassword(edtForgotPasswordEmail.getText().toString().trim());
                }
            }
        });
    }
    /**
     * Sends the email with no token. On 200 the saved token is removed from the login preferences
     * and Storage.token is cleared, ending the stored session. A 422 means the server rejected the
     * email format and a 400 that no user has it, each with a toast; success and other codes show
     * no message.
     */
    private void resetPassword(String email) {
        // The editor is taken before the call so the callback can remove the token when the reset
        // succeeds.
        final SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
        final Network network = Network.getInstance(this);
        ResetPassword.NetworkClient userNetworkClient = network.create(ResetPassword.NetworkClient.class);
        Call<ResetPassword> passwordCall = userNetworkClient.forgotPassword(email);
        passwordCall.enqueue(new Callback<ResetPassword>() {
            @Override
            public void onResponse(Call<ResetPassword> call, Response<ResetPassword> response) {
                if (response.code() == 200) { //SUCCESS
                    editor.remove("token");
                    editor.apply();
                    Storage.token = null;
                } else if (response.code() == 422) { // validation error
                    Toast.makeText(ForgotPasswordActivity.this, "The email bust be a valid email address", Toast.LENGTH_SHORT).show();
                } else if (response.code() == 400) { // non-existent email
                    Toast.makeText(ForgotPasswordActivity.this, "We can't find a user with that e-mail address", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResetPassword> call, Throwable t) {
                Toast.makeText(ForgotPasswordActivity.this, "Network Error: Couldn't reset Password", Toast.LENGTH_SHORT).show();
                // A failed connection only toasts and logs; the user can press recover again to
                // retry.
                Log.e("NETWORK ERROR", "" + t.getMessage());
            }
        });
    }

}
