/*
 * Walks from the main screen to the profile and its settings against the GymBackend server. The
 * first test checks the profile header, that each of the four gym contact rows starts a dial,
 * mail, browser or map intent, and that settings edits are validated before Update saves them to
 * Storage.user. The second test checks that resetting the password signs the user out. edit opens
 * a field's dialog, types the value and confirms, so a refused value leaves the shown field as it
 * was.
 */
package com.galreria.wodsapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Helpers.Storage;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the field's dialog, types the value and presses Update. */
    private static void edit(ProfileSettingsActivity s, int row, String value) {
        s.findViewById(row).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.getCustomView().findViewById(R.id.txtEditField)).setText(value);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void profileShowsUserAndGymContactsAndSettingsUpdateTheUser() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        main.findViewById(R.id.ibProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, nextStarted(main)).setup().get();
        assertEquals("Sam Member", text(profile, R.id.tvProfileFullName));
        assertEquals(GymBackend.MEMBER_EMAIL, text(profile, R.id.tvProfileEmail));

        // phone → dial, email → mail, website → browser, address → map; the row starts its intent
        ListView contacts = profile.findViewById(R.id.lvContactDetails);
        // The expected action and data for each row, in list order; the phone, email and website
        // come from Storage.gym.
        String[][] expected = {{Intent.ACTION_DIAL, "tel:" + Storage.gym.getContact_number()},
                {Intent.ACTION_SENDTO, "mailto:" + Storage.gym.getEmail()},
                {Intent.ACTION_VIEW, Storage.gym.getWebsite_url()},
                {Intent.ACTION_VIEW, "geo:0,0?q=14%20Barbell%20Lane%2C%20Woodstock%2C%20Cape%20Town%2C%207925"}};
        assertEquals(expected.length, contacts.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            Intent target = new Intent(expected[i][0], android.net.Uri.parse(expected[i][1]));
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "other.app";
            info.activityInfo.name = "Handler" + i;
            // Each target intent is registered with a handler in the shadow package manager before
            // its click, so the row finds an app that can take it.
            shadowOf(profile.getPackageManager()).addResolveInfoForIntent(target, info);
            // A freshly inflated row view is clicked for each position, which starts that row's
            // intent.
            contacts.getAdapter().getView(i, null, contacts).performClick();
            Intent started = shadowOf(profile).getNextStartedActivity();
            assertEquals(expected[i][0], started.getAction());
            assertEquals(expected[i][1], started.getDataString());
        }

        profile.findViewById(R.id.btnProfileSettings).performClick();
        ProfileSettingsActivity s = Robolectric.buildActivity(ProfileSettingsActivity.class, nextStarted(profile)).setup().get();
        edit(s, R.id.llPS_Email, "not-an-email");
        // The malformed email is refused with a toast and the field keeps the member's address.
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        assertEquals(GymBackend.MEMBER_EMAIL, text(s, R.id.tvPS_Email));
        // The spaces around the name are trimmed; the saved user name is checked later as
        // "Samuel".
        edit(s, R.id.llPS_FirstName, " Samuel ");
        edit(s, R.id.llPS_Cellphone, "08212");
        // "08212" is too short and is refused; the ten-digit number that follows is accepted.
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        edit(s, R.id.llPS_Cellphone, "0829998877");

        s.findViewById(R.id.llPS_Gender).performClick();
        MaterialDialog gender = (MaterialDialog) ShadowDialog.getLatestDialog();
        gender.getCustomView().findViewById(R.id.rbFemale).performClick();
        gender.getActionButton(DialogAction.POSITIVE).performClick();

        s.findViewById(R.id.llPS_DOB).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January and the field reads 1990-01-15.
        dob.getDatePicker().updateDate(1990, 0, 15);
        dob.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(s, R.id.tvPS_DOB).equals("1990-01-15"));

        // Update sends every accepted edit. The wait is on the name because the reply arrives
        // asynchronously, and the email is unchanged because its edit was refused.
        s.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "Samuel".equals(Storage.user.getName()));
        assertEquals("Update Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("0829998877", Storage.user.getCellphone());
        assertEquals("female", Storage.user.getGender());
        assertEquals("1990-01-15", Storage.user.getDate_of_birth());
        assertEquals(GymBackend.MEMBER_EMAIL, Storage.user.getEmail());
        assertEquals("Samuel", text(s, R.id.tvPS_FirstName));
    }

    @Test
    public void resetPasswordSignsOut() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        main.findViewById(R.id.ibProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, nextStarted(main)).setup().get();
        profile.findViewById(R.id.btnProfileSettings).performClick();
        ProfileSettingsActivity s = Robolectric.buildActivity(ProfileSettingsActivity.class, nextStarted(profile)).setup().get();
        s.findViewById(R.id.llPS_ResetPass).performClick();
        // Resetting the password goes to sign-in and clears the token both in memory and in the
        // "login" preferences.
        assertEquals(SignInActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        assertNull(Storage.token);
        assertNull(s.getSharedPreferences("login", 0).getString("token", null));
    }
}
