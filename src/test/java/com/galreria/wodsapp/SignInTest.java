/*
 * Drives sign-in against the accounts seeded in GymBackend and checks where each one leads. A
 * successful sign-in is judged by the Intent signIn returns and the globals it fills in Storage;
 * the main screen is then started with that Intent and polled until the schedule arrives. The
 * other tests cover the incomplete-profile route, failures that keep the user on the screen, and
 * the forgot-password link.
 */
package com.galreria.wodsapp;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Models.ScheduleItem;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import android.graphics.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void memberSignsInAndMainScreenGetsTheSchedule() {
        Intent next = signIn(GymBackend.MEMBER_EMAIL);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The token must sit both in Storage and under "token" in the private "login" preferences.
        assertEquals(Storage.token, RuntimeEnvironment.getApplication()
                .getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(GymBackend.MEMBER_ID, Storage.user.getId());
        assertEquals(GymBackend.MEMBER_EMAIL, Storage.user.getEmail());
        assertEquals("member", Storage.user.getRole_name());
        // Signing in also applies the gym's primary colour to ColourUtil.
        assertEquals(Color.parseColor(GymBackend.COLOR_PRIMARY), ColourUtil.getPrimary_colour());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The schedule arrives asynchronously after setup, so the test polls until Storage holds
        // it.
        waitFor(() -> Storage.dailySchedule != null);
        ArrayList<ExClass> days = Storage.dailySchedule;
        // Eight consecutive days from today, each labelled as getNiceDate labels its day and
        // holding only classes whose date starts with that day's yyyy-MM-dd; Locale.US keeps the
        // digits ASCII.
        assertEquals(8, days.size());
        Calendar day = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int items = 0;
        for (ExClass exClass : days) {
            assertEquals(main.getNiceDate(day.getTime()), exClass.getNiceDate());
            for (ScheduleItem item : exClass.getClasses()) {
                assertTrue(item.getDate().startsWith(sdf.format(day.getTime())));
                items++;
            }
            day.add(Calendar.DATE, 1);
        }
        // More items than days proves at least one day holds several classes.
        assertTrue(items > 8);
    }

    @Test
    public void incompleteProfileOpensFirstRunSetupWithPersonalBests() {
        Intent next = signIn(GymBackend.NEW_EMAIL);

        assertEquals(InitialSetupActivity.class.getName(), next.getComponent().getClassName());
        // The first-run screen receives the personal bests as a serializable list under "pbs".
        ArrayList<PersonalBest> pbs = (ArrayList<PersonalBest>) next.getSerializableExtra("pbs");
        assertFalse(pbs.isEmpty());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysWithAMessage() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText email = signIn.findViewById(R.id.edtSignInEmail);
        EditText password = signIn.findViewById(R.id.edtSignInPassword);

        email.setText(GymBackend.MEMBER_EMAIL);
        // With the password empty the check fails before any request, so the toast can be read at
        // once.
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("email and password"));

        password.setText("wrong");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // A wrong password needs a server round trip, so the test waits for the button to be
        // enabled again before reading the toast.
        waitFor(() -> signIn.findViewById(R.id.btnSignIn).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("credentials"));
        // A failed sign-in starts no activity and stores no token.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(Storage.token);
    }

    @Test
    public void linkOpensForgotPassword() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
