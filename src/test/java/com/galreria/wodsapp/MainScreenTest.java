/*
 * Checks the main screen for a signed-in member. The toolbar takes the gym's primary colour, there
 * are three tabs, and selecting a tab sets the title and switches that tab's icon to its selected
 * drawable while the other tabs show their plain ones. The profile button opens the profile
 * showing the member's email. Once the stored user is reset to an empty User, the same button
 * sends the user to sign-in with a please-login toast.
 */
package com.galreria.wodsapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.User;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void threeTabsInGymColoursAndProfileButton() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        assertEquals(Color.parseColor(GymBackend.COLOR_PRIMARY),
                ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Row i holds tab i's plain and selected drawables; the column is picked by whether i is
        // the selected tab.
        int[][] icons = {{R.drawable.dumbbell, R.drawable.dumbbell_selected},
                {R.drawable.calendar, R.drawable.calendar_selected}, {R.drawable.chart, R.drawable.chart_selected}};
        int[] titles = {R.string.news_feed, R.string.bookings, R.string.personal_best};
        // Counting down starts at tab 2, away from the tab shown on opening, and finishes back on
        // tab 0.
        for (int selected = 2; selected >= 0; selected--) {
            tabs.getTabAt(selected).select();
            // Idling the main looper runs the queued UI work, so the title and icons reflect the
            // selection before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[selected]), ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
            for (int i = 0; i < 3; i++) {
                ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.ivTabIcon);
                assertEquals(icons[i][i == selected ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }

        main.findViewById(R.id.ibProfile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        assertEquals(GymBackend.MEMBER_EMAIL, ((TextView) screen.findViewById(R.id.tvProfileEmail)).getText().toString());

        // Copying an empty User into Storage.user makes the app treat the member as signed out.
        Storage.user.copyFrom(new User());
        main.findViewById(R.id.ibProfile).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
    }
}
