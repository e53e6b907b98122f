/*
 * Process-wide static holders for session data that any screen reads and writes directly. Apart
 * from currency, every non-final field starts null until some code assigns it.
 */
package com.galreria.wodsapp.Helpers;

import android.net.Uri;

import com.galreria.wodsapp.Models.Category;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.Gym;
import com.galreria.wodsapp.Models.Post;
import com.galreria.wodsapp.Models.User;

import java.util.ArrayList;
import java.util.Date;

public class Storage {

    public static final Boolean isLive = false;
    public static final User user = new User();

    public static String gender;
    public static String currency = "R";
    public static ArrayList<Category> categories;
    public static ArrayList<ExClass> dailySchedule;
    public static ArrayList<Post> posts;
    public static Gym gym;
    public static String token;
    public static Uri profilePicture;
    public static Date serverDate;
}
