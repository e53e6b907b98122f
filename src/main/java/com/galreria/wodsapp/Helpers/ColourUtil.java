package com.galreria.wodsapp.Helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;

import com.galreria.wodsapp.R;

/**
 * Set up Global values for colour manipulation
 */
public class ColourUtil {
    /**
     * These are read from Storage.gym when the class first loads, so gym must be set before
     * ColourUtil is first touched. Color.parseColor throws IllegalArgumentException on an
     * unrecognised colour string.
     */
    public static int primary_colour = Color.parseColor(Storage.gym.getColor_primary());
    public static int secondary_colour = Color.parseColor(Storage.gym.getColor_secondary());

    /**
     * Make the statusbar colour 20% darker than the primary colour
     */
    public static void darkenStatusBar(Activity activity) {
        // Window.setStatusBarColor exists only from API 21. Older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darkenColor(primary_colour));
        }
    }

    /**
     * Update the App primary and secondary colours from the stored gym
     */
    public static void setAppColours() {
        // The fields cache parsed values, so call this after the stored gym changes or the old
        // colours stay in use.
        primary_colour = Color.parseColor(Storage.gym.getColor_primary());
        secondary_colour = Color.parseColor(Storage.gym.getColor_secondary());
    }

    /**
     * Darken a colour by an offset of 20%
     *
     * @param color Int
     * @return Int
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness (V) is scaled, so hue and saturation are kept, e.g. V 0.5 becomes
        // 0.4. HSVToColor(float[]) returns a fully opaque colour.
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * @param color Lighten a color by 20%
     * @return Int
     */
    public static int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For example, V 0.5 becomes 0.6. A V above about 0.83 goes past 1.0 when scaled.
        hsv[2] *= 1.2f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Set the app bar colour and update the status bar colour
     *
     * @param activity Activity
     */
    public static void setAppbarColour(Activity activity) {
        // The activity's layout must contain a Toolbar with id toolbar.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(primary_colour);
        darkenStatusBar(activity);
    }

    public static int getPrimary_colour() {
        return primary_colour;
    }

    public static int getSecondary_colour() {
        return secondary_colour;
    }

    /**
     * Create a secondary colour, rounded corner background
     */
    public static GradientDrawable getButtonBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(ColourUtil.secondary_colour);
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }

    /**
     * Create a darkened secondary colour, rounded corner background for the pressed state
     */
    public static GradientDrawable getButtonPressedBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(darkenColor(ColourUtil.secondary_colour));
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }

    /**
     * Create a darkened grey, rounded corner background for the pressed state
     */
    public static GradientDrawable getGreyButtonPressedBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(darkenColor(activity.getResources().getColor(R.color.grey)));
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }

    /**
     * Create a primary colour, rounded corner background
     */
    public static GradientDrawable getPrimaryButtonBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(primary_colour);
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }

    /**
     * Create a light card coloured, rounded corner background
     */
    public static GradientDrawable getDefaultButtonBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(activity.getResources().getColor(R.color.cardview_light_background));
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }

    /**
     * Create a grey, rounded corner background
     */
    public static GradientDrawable getGreyButtonBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(activity.getResources().getColor(R.color.grey));
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }

    /**
     * Create a darkened primary colour, rounded corner background for the search bar
     */
    public static GradientDrawable getSearchbarBackground(Activity activity) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(darkenColor(getPrimary_colour()));
        backgroundDrawable.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.dp10));
        return backgroundDrawable;
    }
}
