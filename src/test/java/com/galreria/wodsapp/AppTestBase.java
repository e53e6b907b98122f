package com.galreria.wodsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.User;

import gymbackend.GymBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a freshly seeded backend stand-in on a free port, with the app pointed at it and
 * signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GymBackend backend;

    @Before
    public void startBackend() {
        backend = GymBackend.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("api_base_url", backend.baseUrl()).commit();
        Storage.user.copyFrom(new User());
        Storage.token = null;
        Storage.gym = null;
        Storage.dailySchedule = null;
        Storage.gender = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the given one started last, waiting for it. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in through the launcher as the app does and returns the screen it opens. */
    protected Intent signIn(String email) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.edtSignInEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.edtSignInPassword)).setText(GymBackend.PASSWORD);
        signIn.findViewById(R.id.btnSignIn).performClick();
        return nextStarted(signIn);
    }

    /** The main screen openMain opened last, to drive its lifecycle. */
    protected ActivityController<MainActivity> mainController;

    /** Signs in as a member with a complete profile and opens the main screen with its tabs. */
    protected MainActivity openMain(String email) {
        return openMain(signIn(email));
    }

    /** Opens the main screen with its tabs from the intent signing in gave. */
    protected MainActivity openMain(Intent intent) {
        assertNotNull(intent.getComponent());
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> Storage.dailySchedule != null);
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }
}
