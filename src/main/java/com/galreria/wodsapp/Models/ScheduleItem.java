/*
 * Holds one bookable class slot decoded from JSON by Gson, wraps the list response of the schedule
 * endpoint, and declares the Retrofit calls that fetch, book and cancel slots. A list request
 * yields an ApiHolder whose data array becomes ScheduleItem objects, while single-item, book and
 * cancel requests decode straight into one ScheduleItem. The date string of each slot feeds
 * getNiceDate, which turns it into a weekday, day and month label. Because the class implements
 * Serializable, writing one out also writes its bookings list, whose User elements must be
 * serializable too.
 */
package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ScheduleItem implements Serializable {

    private String id;
    private String gym_id;
    private String weekly_schedule_workout_id;
    private String date;
    private boolean is_booked;
    private boolean is_checked_in;
    private String coach_name;
    private String title;
    private String day;
    private String start;
    private String end;
    private boolean is_free;
    private int max_attendants;
    private int open_slots;
    /**
     * Under Gson's default naming the other fields are matched by their own snake_case names, so
     * renaming one stops it receiving its JSON value; this annotation pins the key whatever the
     * field is called.
     */
    @SerializedName("bookings")
    private ArrayList<User> bookings;
    /**
     * dateOnly and timeOnly are stored as received and are not derived from date; getNiceDate
     * reads only date.
     */
    private String dateOnly;
    private String timeOnly;
    private String message;

    /**
     * Gson does not run this constructor when decoding; with no no-argument constructor it
     * allocates the object and writes fields directly, so keys absent from the JSON leave fields
     * false, 0 or null.
     */
    public ScheduleItem(String id, String gym_id, String weekly_schedule_workout_id, String date, boolean is_booked, boolean is_checked_in, String coach_name, String title, String day, String start, String end, boolean is_free, int max_attendants, int open_slots, ArrayList<User> bookings, String dateOnly, String timeOnly, String message) {
        this.id = id;
        this.gym_id = gym_id;
        this.weekly_schedule_workout_id = weekly_schedule_workout_id;
        this.date = date;
        this.is_booked = is_booked;
        this.is_checked_in = is_checked_in;
        this.coach_name = coach_name;
        this.title = title;
        this.day = day;
        this.start = start;
        this.end = end;
        this.is_free = is_free;
        this.max_attendants = max_attendants;
        this.open_slots = open_slots;
        this.bookings = bookings;
        this.dateOnly = dateOnly;
        this.timeOnly = timeOnly;
        this.message = message;
    }

    /**
     * Reads the same field as getIs_free.
     */
    public boolean isIs_free() {
        return is_free;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGym_id() {
        return gym_id;
    }

    public void setGym_id(String gym_id) {
        this.gym_id = gym_id;
    }

    public String getWeekly_schedule_workout_id() {
        return weekly_schedule_workout_id;
    }

    public void setWeekly_schedule_workout_id(String weekly_schedule_workout_id) {
        this.weekly_schedule_workout_id = weekly_schedule_workout_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMax_attendants() {
        return max_attendants;
    }

    public void setMax_attendants(int max_attendants) {
        this.max_attendants = max_attendants;
    }

    public int getOpen_slots() {
        return open_slots;
    }

    public void setOpen_slots(int open_slots) {
        this.open_slots = open_slots;
    }

    /**
     * Returns the list itself, so changes made through it alter this item's bookings; null if the
     * JSON had no bookings key.
     */
    public ArrayList<User> getBookings() {
        return bookings;
    }

    public void setBookings(ArrayList<User> bookings) {
        this.bookings = bookings;
    }

    public String getDateOnly() {
        return dateOnly;
    }

    public void setDateOnly(String dateOnly) {
        this.dateOnly = dateOnly;
    }

    public String getTimeOnly() {
        return timeOnly;
    }

    public void setTimeOnly(String timeOnly) {
        this.timeOnly = timeOnly;
    }

    public boolean isIs_booked() {
        return is_booked;
    }

    public void setIs_booked(boolean is_booked) {
        this.is_booked = is_booked;
    }

    public boolean isIs_checked_in() {
        return is_checked_in;
    }

    public void setIs_checked_in(boolean is_checked_in) {
        this.is_checked_in = is_checked_in;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean getIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    @Override
    public String toString() {
        // message is left out of this text.
        return "ScheduleItem{" +
                "id='" + id + '\'' +
                ", gym_id='" + gym_id + '\'' +
                ", weekly_schedule_workout_id='" + weekly_schedule_workout_id + '\'' +
                ", date='" + date + '\'' +
                ", is_booked=" + is_booked +
                ", is_checked_in=" + is_checked_in +
                ", coach_name='" + coach_name + '\'' +
                ", title='" + title + '\'' +
                ", day='" + day + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", is_free=" + is_free +
                ", max_attendants=" + max_attendants +
                ", open_slots=" + open_slots +
                ", bookings=" + bookings +
                ", dateOnly='" + dateOnly + '\'' +
                ", timeOnly='" + timeOnly + '\'' +
                '}';
    }

    /**
     * Builds the label from date, or returns the text Error NiceDate when date does not fit the
     * pattern below.
     */
    public String getNiceDate()
    {
        // Parsing reads a prefix shaped as year-month-day hours:minutes:seconds; characters after
        // the seconds are ignored, while a date with no time part throws ParseException. The
        // formatter is lenient by default, so a month of 13 rolls into the next year instead of
        // failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Returned unchanged when parse throws ParseException.
        String date = "Error NiceDate";

        int dayOfMonth;
        int month;
        int dayOfWeek;

        try {
            Date myDate = simpleDateFormat.parse(this.getDate());
            // The Calendar uses the default time zone, the same one the formatter parsed in, so
            // the fields read back match the digits in the string.
            Calendar c = Calendar.getInstance();
            c.setTime(myDate);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            // MONTH is zero-based, January being 0, which matches the indexes of getMonths().
            month = c.get(Calendar.MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and getWeekdays() leaves index
            // 0 empty, so the value indexes it directly: Sunday gives 1 and picks element 1.
            dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

            // Weekday and month are named in the device locale, as in the day lists: a Sunday on
            // the 5th of January gives "Sunday 5 January".
            DateFormatSymbols names = new DateFormatSymbols();
            date = names.getWeekdays()[dayOfWeek] + " " + dayOfMonth + " " + names.getMonths()[month];

        } catch (ParseException e) {
            // The failure is only printed; the method still returns the error text rather than
            // throwing.
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Envelope for the list response: the JSON data array fills scheduleItems, beside recordsTotal
     * and message at the top level. As a non-static inner class, building one in code needs an
     * enclosing ScheduleItem instance.
     */
    public class ApiHolder
    {
        private String message;

        @SerializedName("data")
        private ArrayList<ScheduleItem> scheduleItems;

        /**
         * Taken as sent and not checked against the size of scheduleItems.
         */
        private int recordsTotal;

        public ApiHolder(ArrayList<ScheduleItem> scheduleItems, int recordsTotal, String message) {
            this.scheduleItems = scheduleItems;
            this.recordsTotal = recordsTotal;
            this.message = message;
        }

        public ArrayList<ScheduleItem> getScheduleItems() {
            return scheduleItems;
        }

        public void setScheduleItems(ArrayList<ScheduleItem> scheduleItems) {
            this.scheduleItems = scheduleItems;
        }

        public int getRecordsTotal() {
            return recordsTotal;
        }

        public void setRecordsTotal(int recordsTotal) {
            this.recordsTotal = recordsTotal;
        }

        @Override
        public String toString() {
            return "ApiHolder{" +
                    "scheduleItems=" + scheduleItems +
                    ", recordsTotal=" + recordsTotal +
                    '}';
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Each method returns a Call that sends nothing until executed or enqueued. The paths start
     * with a slash, so Retrofit keeps only the host of the base URL. auth_token is sent as the
     * Authorization header exactly as passed, so the caller supplies the full value.
     */
    public interface NetworkClient {
        @GET("/api/schedule-items")
        @Headers("Accept: application/json")
        Call<ApiHolder> getScheduleItems(@Header("Authorization") String auth_token);

        @GET("/api/schedule-items/{id}")
        @Headers("Accept: application/json")
        Call<ScheduleItem> getScheduleItem(@Path("id") String id, @Header("Authorization") String auth_token);

        @POST("/api/schedule-items/book/{id}")
        @Headers("Accept: application/json")
        Call<ScheduleItem> book(@Path("id") String id, @Header("Authorization") String auth_token);

        /**
         * Hits the same endpoint as book plus a cancel query parameter: id 7 with cancel true
         * requests /api/schedule-items/book/7?cancel=true, and false sends cancel=false rather
         * than omitting it.
         */
        @POST("/api/schedule-items/book/{id}")
        @Headers("Accept: application/json")
        Call<ScheduleItem> cancelBooking(@Path("id") String id, @Query("cancel") boolean cancel, @Header("Authorization") String auth_token);

    }
}
