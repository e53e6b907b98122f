/*
 * Exercises the PB tab of the main screen. It checks the five-row list of the seeded member's
 * bests and how each kind of result is formatted, along with the history screen each row opens. It
 * also submits new scores through a row's dialog and changes the profile picture by picking,
 * cropping and uploading. openPbTab sets the main field that history reads and waits until all
 * five rows are present. submit taps a row, lets the caller fill the latest dialog and presses
 * Update. Accepted scores come back from the GymBackend server as pending results once the list
 * reloads.
 */
package com.galreria.wodsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Fragments.PersonalBestFragment;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.PersonalBest;
import com.github.mikephil.charting.charts.LineChart;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal bests and the profile picture, from the PB tab of the main screen. */
public class PersonalBestTest extends AppTestBase {

    // Seeded member: Back Squat 120 kg, Deadlift 160 kg, Max Pull-ups 15, Fran 300 s, 2km Row none.
    private static final int SQUAT = 0, PULLUPS = 2, FRAN = 3, ROW = 4;

    /**
     * Set by openPbTab; history needs it to find the activity the row button started.
     */
    private MainActivity main;

    /** Signs in, selects the PB tab as the app does and waits for the list. */
    private ListView openPbTab() {
        main = openMain(GymBackend.MEMBER_EMAIL);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitFor(() -> main.findViewById(R.id.lvUserWorkoutResults) != null);
        ListView lv = main.findViewById(R.id.lvUserWorkoutResults);
        // The adapter is set after the view exists, and the wait then needs one row for each of
        // the five seeded workouts.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
        return lv;
    }

    private static String text(ListView lv, int pos, int id) {
        // Passing a null convertView inflates a fresh row, so any position can be read whether or
        // not it is on screen.
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    private static PersonalBest pb(ListView lv, int pos) {
        return (PersonalBest) lv.getAdapter().getItem(pos);
    }

    /** Taps a row, fills the dialog and presses Update. */
    private static void submit(ListView lv, int pos, Consumer<MaterialDialog> fill) {
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        // The row click opens a MaterialDialog, which is the latest dialog here; fill must act on
        // it before Update is pressed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        fill.accept(dialog);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Ticks the Scaled or RX radio button and types the value, for results that take both.
     */
    private static void check(MaterialDialog d, int radio, String pb) {
        ((RadioButton) d.getCustomView().findViewById(radio)).setChecked(true);
        ((EditText) d.getCustomView().findViewById(R.id.txtNewPB)).setText(pb);
    }

    /** The history screen the row button opens, as lines "value unit|percent". */
    private String history(ListView lv, int pos) {
        // The row's view button starts PBHistoryActivity, which is built from that started intent.
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btnPB_view).performClick();
        PBHistoryActivity h = Robolectric.buildActivity(PBHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(5, ((LineChart) h.findViewById(R.id.chart)).getData().getEntryCount());
        ListView rows = h.findViewById(R.id.lvPBHIstory);
        StringBuilder sb = new StringBuilder(((TextView) h.findViewById(R.id.tvPBH_Workout)).getText());
        // Rows 0 and 9 are read. For the squat they give "120 kg|100%" and "12 kg|10%".
        for (int i : new int[]{0, 9}) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            sb.append(',').append(((TextView) row.findViewById(R.id.tvPBValue)).getText())
                    .append('|').append(((TextView) row.findViewById(R.id.tvPercentile)).getText());
        }
        return sb.toString();
    }

    @Test
    public void pbTabListsSubmitsAndOpensHistory() {
        ListView lv = openPbTab();
        assertEquals("Sam", ((TextView) main.findViewById(R.id.tvProfileName)).getText().toString());
        // The header shows the first name and "Rank " followed by the stored user's ranking.
        assertEquals("Rank " + Storage.user.getRanking(),
                ((TextView) main.findViewById(R.id.tvProfileRank)).getText().toString());

        // each type's formatting; approved results show no status
        assertEquals("120 kg", text(lv, SQUAT, R.id.tvPB_Result));
        assertEquals("", text(lv, SQUAT, R.id.tvPB_PendingResult));
        assertEquals("15 reps", text(lv, PULLUPS, R.id.tvPB_Result));
        // Fran's 300 seconds is shown as minutes and seconds, 05:00, and the unscored 2km Row
        // offers "Submit Score" instead of a value.
        assertEquals("05:00", text(lv, FRAN, R.id.tvPB_Result));
        assertEquals("Submit Score", text(lv, ROW, R.id.tvPB_Result));

        assertEquals("Back Squat,120 kg|100%,12 kg|10%", history(lv, SQUAT));
        assertEquals("Max Pull-ups,15 reps|100%,2 reps|10%", history(lv, PULLUPS));
        // The history shows Fran in raw seconds ("300 sec"), unlike the list's 05:00.
        assertEquals("Fran,300 sec|100%,30 sec|10%", history(lv, FRAN));

        submit(lv, SQUAT, d -> ((EditText) d.getCustomView().findViewById(R.id.txtNewPB)).setText("125"));
        // The wait is on the item's pending flag because the list reloads after the reply; the row
        // then shows 125 kg with "Pending".
        waitFor(() -> pb(lv, SQUAT).isHas_pending_result());
        assertEquals("125 kg", text(lv, SQUAT, R.id.tvPB_Result));
        assertEquals("Pending", text(lv, SQUAT, R.id.tvPB_PendingResult));
        assertEquals("Successfully updated PB!", ShadowToast.getTextOfLatestToast());

        // the screen is left while the list reloads on resume: the late reply is dropped
        mainController.pause().resume().pause().stop().destroy();
        // mainController comes from openMain in the base class. Pause then resume starts the
        // reload, and destroy follows before its reply. Nothing more is asserted, so the test
        // passes only if the late reply raises no exception within the second.
        long left = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > left + 1000);
    }

    @Test
    public void scaledOrRxIsSentTimeIsPickedAndADecimalIsRefused() {
        ListView lv = openPbTab();

        // Scaled sends is_rx 0 and RX sends 1. Each wait is on the new result value (18, then 19),
        // so each reply is seen before the next check.
        submit(lv, PULLUPS, d -> check(d, R.id.rbPB_Scaled, "18"));
        waitFor(() -> pb(lv, PULLUPS).getResult() == 18);
        assertEquals(0, pb(lv, PULLUPS).getIs_rx());
        submit(lv, PULLUPS, d -> check(d, R.id.rbPB_RX, "19"));
        waitFor(() -> pb(lv, PULLUPS).getResult() == 19);
        assertEquals(1, pb(lv, PULLUPS).getIs_rx());

        submit(lv, FRAN, d -> {
            ((RadioButton) d.getCustomView().findViewById(R.id.rbPB_Scaled)).setChecked(true);
            // Tapping the time field opens a time picker. Choosing 4 minutes and 30 seconds fills
            // "00:04:30", which is saved as 4 × 60 + 30 = 270 seconds and listed as "04:30".
            d.getCustomView().findViewById(R.id.txtNewTime).performClick();
            MyTimePickerDialog picker = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
            picker.getTimePicker().setCurrentMinute(4);
            picker.getTimePicker().setCurrentSeconds(30);
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the picker's callback so the field is filled before the assertion reads
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("00:04:30", ((EditText) d.getCustomView().findViewById(R.id.txtNewTime)).getText().toString());
        });
        waitFor(() -> pb(lv, FRAN).isHas_pending_result());
        assertEquals(270, pb(lv, FRAN).getResult(), 0);
        assertEquals(0, pb(lv, FRAN).getIs_rx());
        assertEquals("04:30", text(lv, FRAN, R.id.tvPB_Result));
        assertEquals("Pending", text(lv, FRAN, R.id.tvPB_PendingResult));

        submit(lv, SQUAT, d -> ((EditText) d.getCustomView().findViewById(R.id.txtNewPB)).setText("102.5"));
        // The decimal weight is refused on the spot with a toast and no request, so the squat
        // stays at 120.
        assertEquals("Wrong Format. Please Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(120, pb(lv, SQUAT).getResult(), 0);
    }

    @Test
    public void tappingThePictureUploadsTheCropAndTheHeaderTakesItsUrl() throws Exception {
        openPbTab();
        main.findViewById(R.id.civProfilePicSetup).performClick();
        assertTrue(main.getCurFragment() instanceof PersonalBestFragment);
        // Tapping the picture starts an ACTION_PICK for a result from MainActivity while the PB
        // fragment stays current.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The returned content Uri plays the gallery's reply; the app then starts uCrop.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // uCrop, started on MainActivity, writes the crop to its output Uri and reports it back
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The request code is UCrop.REQUEST_CROP, which is how the crop result is matched when it
        // comes back.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 JPEG is written to the crop's output path, so the upload reads real image
        // bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Files.write(new File(out.getPath()).toPath(), jpeg.toByteArray());
        // The current avatar is kept so the wait can detect when the upload's new URL is stored.
        String before = Storage.user.getAvatar();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        waitFor(() -> !before.equals(Storage.user.getAvatar()));
        String url = Storage.user.getAvatar();
        // The new URL is the backend's base URL, then media/avatars/, the member id and a "-".
        assertTrue(url, url.startsWith(backend.baseUrl() + "media/avatars/" + GymBackend.MEMBER_ID + "-"));
        try (InputStream in = new URL(url).openStream()) {
            // The downloaded bytes equal the written JPEG, so the file is uploaded unchanged.
            assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
        }
    }
}
