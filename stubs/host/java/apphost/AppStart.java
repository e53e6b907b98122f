/*
 * Stand-in for the device: starts the gym backend stand-in, then the app in Robolectric (the
 * host), launching the manifest's launcher activity and printing what its first screen shows.
 * It is the README's start command, not a test.
 */
package apphost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gymbackend.GymBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class AppStart {

    static GymBackend backend;

    public static void main(String[] args) {
        backend = GymBackend.start(Integer.parseInt(System.getProperty("gym.port", "8000")));
        System.out.println("Gym backend stand-in on " + backend.baseUrl());
        // Robolectric loads Host in a class loader of its own, so the address goes as a property.
        System.setProperty("gym.url", backend.baseUrl());
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("api_base_url", System.getProperty("gym.url")).commit();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, main).setup().get();
            System.out.println("Launched " + type.getSimpleName() + "; the screen shows:");
            print(activity.getWindow().getDecorView(), "  ");
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
