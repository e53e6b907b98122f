/*
 * Robolectric tests of InitialSetupActivity, the first-run flow for a newly registered user, whose
 * steps are labelled "n of 7". Each test signs in as NEW_EMAIL and builds the activity from the
 * resulting intent, then reaches a step through the UI or by calling goToProfilePictureSetup or
 * goToPBSetup directly. The outcome is checked in Storage.user, in the fragment inside
 * fragment_container, in the next started activity, or by reading personal bests back from the
 * backend over Network.
 */
package com.galreria.wodsapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.galreria.wodsapp.Fragments.SetupPBFragment;
import com.galreria.wodsapp.Fragments.SetupProfilePictureFragment;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Network.Network;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.yalantis.ucrop.UCrop;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstRunTest extends AppTestBase {

    private InitialSetupActivity openSetup() {
        Intent intent = signIn(GymBackend.NEW_EMAIL);
        // setup() drives the activity through create, start and resume, so its first fragment is
        // showing.
        return Robolectric.buildActivity(InitialSetupActivity.class, intent).setup().get();
    }

    private static void clickPositive(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void profileDetailsAreSavedAndStepTwoFollows() {
        InitialSetupActivity activity = openSetup();
        TextView index = activity.findViewById(R.id.tvSetupIndex);
        assertEquals("1 of 7", index.getText().toString());
        FormEditText email = activity.findViewById(R.id.txtPSetup_Email);
        assertEquals(GymBackend.NEW_EMAIL, email.getText().toString());

        // Date of birth and gender are missing: Save is refused and the step stays.
        activity.findViewById(R.id.btnPSettings_Save).performClick();
        // With date of birth empty, Save sets an error on that field and the label stays "1 of 7".
        assertNotNull(((EditText) activity.findViewById(R.id.txtPSetup_DOB)).getError());
        assertEquals("1 of 7", index.getText().toString());

        activity.findViewById(R.id.txtPSetup_DOB).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 0 is January and the field reads "1990-01-15".
        date.getDatePicker().updateDate(1990, 0, 15);
        clickPositive(date);
        assertEquals("1990-01-15", ((EditText) activity.findViewById(R.id.txtPSetup_DOB)).getText().toString());

        activity.findViewById(R.id.txtPSetup_Gender).performClick();
        View female = ShadowDialog.getLatestDialog().findViewById(R.id.rbFemale);
        female.performClick();
        assertEquals("female", ((EditText) activity.findViewById(R.id.txtPSetup_Gender)).getText().toString());
        ((EditText) activity.findViewById(R.id.txtPSetup_Cellphone)).setText("0821234567");

        email.setText("not-an-email");
        activity.findViewById(R.id.btnPSettings_Save).performClick();
        assertNotNull(email.getError());
        // An email the server refuses (taken) keeps the step and its label.
        email.setText(GymBackend.MEMBER_EMAIL);
        activity.findViewById(R.id.btnPSettings_Save).performClick();
        assertEquals("1 of 7", index.getText().toString());
        email.setText("newer@gym.test");

        activity.findViewById(R.id.btnPSettings_Save).performClick();
        // Saving is asynchronous; the wait ends once the fragment container holds the picture
        // step.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SetupProfilePictureFragment);
        assertEquals("2 of 7", index.getText().toString());
        assertEquals("female", Storage.user.getGender());
        assertEquals("1990-01-15", Storage.user.getDate_of_birth());
        assertEquals("newer@gym.test", Storage.user.getEmail());
    }

    @Test
    public void pictureIsPickedCroppedAndUploaded() throws Exception {
        InitialSetupActivity activity = openSetup();
        activity.goToProfilePictureSetup();
        waitFor(() -> activity.findViewById(R.id.btnSetupPPIC_Choose) != null);

        activity.findViewById(R.id.btnSetupPPIC_Choose).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The first start-for-result is the image picker, identified by the activity's CHOOSE_PIC
        // request code.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(InitialSetupActivity.CHOOSE_PIC_REQUEST_CODE, pick.requestCode);
        // The file is written into the cache directory so the file Uri returned as the pick result
        // resolves.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        write(picked);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // After the pick, the activity starts UCrop with an output Uri. The crop screen never
        // runs, so the test writes the image at that path itself and returns it.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        write(new File(output.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // The avatar is set only after the upload finishes, and it must point at the test backend.
        waitFor(() -> Storage.user.getAvatar() != null);
        assertTrue(Storage.user.getAvatar().startsWith(backend.baseUrl()));
        View next = activity.findViewById(R.id.btnSetupPPIC_Next);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SetupPBFragment);
    }

    @Test
    public void skipWithNoPersonalBestsGoesToMain() {
        signIn(GymBackend.NEW_EMAIL);
        // An empty "pbs" list is passed in the intent, so skipping goes straight to the main
        // screen.
        Intent intent = new Intent().putExtra("pbs", new ArrayList<PersonalBest>());
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class, intent).setup().get();
        activity.goToProfilePictureSetup();
        waitFor(() -> activity.findViewById(R.id.btnSetupPPIC_Skip) != null);
        activity.findViewById(R.id.btnSetupPPIC_Skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void personalBestsAreSubmittedOneStepEach() throws Exception {
        InitialSetupActivity activity = openSetup();
        activity.goToPBSetup();
        waitFor(() -> activity.findViewById(R.id.btnSetupPB_Next) != null);
        View next = activity.findViewById(R.id.btnSetupPB_Next);
        EditText result = activity.findViewById(R.id.txtSetupPB_PB);
        EditText time = activity.findViewById(R.id.txtSetupPB_Time);

        result.setText("100");                       // Back Squat, weight
        next.performClick();
        next.performClick();                         // Deadlift left empty: skipped
        result.setText("20");                        // Max Pull-ups, reps, Scaled
        activity.findViewById(R.id.rbSetupPB_Scaled).performClick();
        next.performClick();
        time.performClick();                         // Fran, time
        MyTimePickerDialog picker = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        // 3 minutes 30 seconds shows as "00:03:30" and is sent as 210 seconds, as checked below.
        picker.getTimePicker().setCurrentMinute(3);
        picker.getTimePicker().setCurrentSeconds(30);
        clickPositive(picker);
        assertEquals("00:03:30", time.getText().toString());
        next.performClick();
        assertEquals("", time.getText().toString()); // 2km Row starts empty: skipped
        next.performClick();

        View done = activity.findViewById(R.id.btnSetupPB_Done);
        assertEquals(View.VISIBLE, done.getVisibility());
        Map<String, PersonalBest> sent = new HashMap<>();
        // Submissions are asynchronous, so each poll clears the map, refetches every result and
        // stops once Fran's result is pending.
        waitFor(() -> {
            sent.clear();
            try {
                for (PersonalBest pb : Network.getInstance(activity).create(PersonalBest.NetworkClient.class)
                        .getPersonalBestResults(GymBackend.NEW_ID, Storage.token).execute().body().getPersonalBestResults()) {
                    sent.put(pb.getName(), pb);
                }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            return sent.get("Fran").isHas_pending_result();
        });
        // A delta of 0 demands an exact value.
        assertEquals(100, sent.get("Back Squat").getPending_result(), 0);
        // is_rx is 1 for the default choice and 0 for the entry where Scaled was tapped.
        assertEquals(1, sent.get("Back Squat").getIs_rx());
        assertEquals(false, sent.get("Deadlift").isHas_pending_result());
        assertEquals(20, sent.get("Max Pull-ups").getPending_result(), 0);
        assertEquals(0, sent.get("Max Pull-ups").getIs_rx());
        assertEquals(210, sent.get("Fran").getPending_result(), 0);
        assertEquals(false, sent.get("2km Row").isHas_pending_result());

        done.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // ImageIO runs on the JVM under Robolectric and writes an 8x8 RGB image as a real JPEG.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
