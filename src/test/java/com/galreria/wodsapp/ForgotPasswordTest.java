/*
 * Drives the forgot-password screen through four inputs against the GymBackend server and checks
 * each outcome. An empty field sets an inline error, while a malformed address and an unknown
 * address each end in a toast carrying the reply's message. The member's own address ends with the
 * login token cleared, both in Storage and in the "login" preferences. Signing in first makes sure
 * there is a token to remove.
 */
package com.galreria.wodsapp;

import android.content.Context;
import android.widget.EditText;

import com.galreria.wodsapp.Helpers.Storage;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void eachReplyGivesItsOutcome() {
        signIn(GymBackend.MEMBER_EMAIL);
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.edtForgotPasswordEmail);

        activity.findViewById(R.id.btnForgotPasswordRecover).performClick();
        // An empty field is refused before any request, so the error is already set when the click
        // returns and no wait is needed.
        assertNotNull(email.getError());

        email.setText("not-an-email");
        activity.findViewById(R.id.btnForgotPasswordRecover).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email bust be a valid email address", ShadowToast.getTextOfLatestToast());

        email.setText("nobody@gym.test");
        activity.findViewById(R.id.btnForgotPasswordRecover).performClick();
        // The wait is for a count of two, not for non-null text, because the first toast is still
        // the latest; only the second toast shows that this reply arrived.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("We can't find a user with that e-mail address", ShadowToast.getTextOfLatestToast());

        email.setText(GymBackend.MEMBER_EMAIL);
        activity.findViewById(R.id.btnForgotPasswordRecover).performClick();
        // A successful recovery signs the user out. The wait is on the in-memory token, and the
        // preferences are then checked to confirm the stored copy is gone too.
        waitFor(() -> Storage.token == null);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
                .getString("token", null));
    }
}
