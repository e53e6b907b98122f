/*
 * Paints an activity's toolbar in the gym's primary colour and sets the status bar to a darker
 * shade of that same colour.
 */
package com.galreria.wodsapp.Helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toolbar;

import com.galreria.wodsapp.R;

public class StatusBarUtil {

    public static void darkenStatusBar(Activity activity, int color) {
        // setStatusBarColor only exists from Lollipop on, so on older devices this call is skipped
        // and the status bar keeps its default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darkenColor(color));
        }
    }

    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling the HSV value (brightness) by 0.8 keeps hue and saturation unchanged; e.g. a
        // value of 1.0 becomes 0.8 and 0.5 becomes 0.4.
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public void setAppbarColour(Activity activity){
        // Storage.gym must be loaded before this runs; Color.parseColor throws
        // IllegalArgumentException for a string not in a form such as "#RRGGBB".
        int primary_colour = Color.parseColor(Storage.gym.getColor_primary());
        int secondary_colour = Color.parseColor(Storage.gym.getColor_secondary());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(primary_colour);
        StatusBarUtil.darkenStatusBar(activity,primary_colour);
    }
}
