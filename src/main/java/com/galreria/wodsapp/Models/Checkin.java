/*
 * Models one member's check-in against a schedule item, as returned by the server, and declares
 * the Retrofit calls that check in, send drop-in form data, send a fee with accept_drop_in, and
 * cancel a booking. Three of the four calls post to the same check-in path and differ only in what
 * they send. Each call passes the token as the raw Authorization header value and decodes the
 * reply into a Checkin.
 */
package com.galreria.wodsapp.Models;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class Checkin {

    private String id;
    private String gym_id;
    private String user_id;
    private String schedule_item_id;

    private String name;
    private String email;


    /**
     * is_international and is_drop_in are ints while is_checked_in is a boolean, so they are
     * tested differently; dropIn also sends is_international as an int.
     */
    private int is_international;
    private boolean is_checked_in;
    private int is_drop_in;
    private double drop_in_fee;
    private String message;
    /**
     * These three fields are boxed, so each can be null when the reply leaves it out; unboxing one
     * without a null check throws NullPointerException.
     */
    private Integer open_slots;
    private Boolean weekly_limit_reached;
    private Boolean workout_in_contract;
    private double fee;

    /**
     * Takes fifteen positional parameters, starting with six Strings in a row, so swapped
     * arguments still compile; keep to the field order.
     */
    public Checkin(String id, String gym_id, String user_id, String schedule_item_id, String name, String email,
                   int is_international, boolean is_checked_in, int is_drop_in, double drop_in_fee, String message, Integer open_slots, Boolean weekly_limit_reached, Boolean workout_in_contract, double fee) {
        this.id = id;
        this.gym_id = gym_id;
        this.user_id = user_id;
        this.schedule_item_id = schedule_item_id;
        this.name = name;
        this.email = email;
        this.is_international = is_international;
        this.is_checked_in = is_checked_in;
        this.is_drop_in = is_drop_in;
        this.drop_in_fee = drop_in_fee;
        this.message = message;
        this.open_slots = open_slots;
        this.weekly_limit_reached = weekly_limit_reached;
        this.workout_in_contract = workout_in_contract;
        this.fee = fee;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSchedule_item_id() {
        return schedule_item_id;
    }

    public void setSchedule_item_id(String schedule_item_id) {
        this.schedule_item_id = schedule_item_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIs_international() {
        return is_international;
    }

    public void setIs_international(int is_international) {
        this.is_international = is_international;
    }

    public boolean isIs_checked_in() {
        return is_checked_in;
    }

    public void setIs_checked_in(boolean is_checked_in) {
        this.is_checked_in = is_checked_in;
    }

    public int getIs_drop_in() {
        return is_drop_in;
    }

    public void setIs_drop_in(int is_drop_in) {
        this.is_drop_in = is_drop_in;
    }

    public double getDrop_in_fee() {
        return drop_in_fee;
    }

    public void setDrop_in_fee(double drop_in_fee) {
        this.drop_in_fee = drop_in_fee;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getOpen_slots() {
        return open_slots;
    }

    public void setOpen_slots(Integer open_slots) {
        this.open_slots = open_slots;
    }

    public Boolean getWeekly_limit_reached() {
        return weekly_limit_reached;
    }

    public void setWeekly_limit_reached(Boolean weekly_limit_reached) {
        this.weekly_limit_reached = weekly_limit_reached;
    }

    public Boolean getWorkout_in_contract() {
        return workout_in_contract;
    }

    public void setWorkout_in_contract(Boolean workout_in_contract) {
        this.workout_in_contract = workout_in_contract;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    @Override
    public String toString() {
        // Lists every field, including name and email, so logging a Checkin writes those details
        // to the log.
        return "Checkin{" +
                "id='" + id + '\'' +
                ", gym_id='" + gym_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", schedule_item_id='" + schedule_item_id + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", is_international=" + is_international +
                ", is_checked_in=" + is_checked_in +
                ", is_drop_in=" + is_drop_in +
                ", drop_in_fee=" + drop_in_fee +
                ", message='" + message + '\'' +
                ", open_slots=" + open_slots +
                ", weekly_limit_reached=" + weekly_limit_reached +
                ", workout_in_contract=" + workout_in_contract +
                ", fee=" + fee +
                '}';
    }

    /**
     * Declares endpoints only; a Retrofit instance with a base URL and a JSON converter turns it
     * into a client. The leading slash in each path makes Retrofit resolve it from the host root,
     * ignoring any path in the base URL.
     */
    public interface NetworkClient {

        /**
         * Sends no body and passes the user id as a query parameter; e.g. checkIn("42", "7", t)
         * posts to /api/schedule-items/check-in/42?user_id=7.
         */
        @Headers("Accept: application/json")
        @POST("/api/schedule-items/check-in/{id}")
        Call<Checkin> checkIn(@Path("id") String id, @Query("user_id") String uid, @Header("Authorization") String token);

        /**
         * Posts form-encoded to the same path as checkIn. Each entry of user becomes its own form
         * field, and Retrofit encodes the keys and values itself because encoded is false.
         * is_international and fee follow, and a fee of 150 is sent as "150.0". A null map, key or
         * value makes Retrofit throw IllegalArgumentException.
         */
        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST("/api/schedule-items/check-in/{id}")
        Call<Checkin> dropIn(@Path("id") String id, @FieldMap(encoded = false) HashMap<String, String> user, @Field("is_international") int is_international,  @Field("fee") double fee, @Header("Authorization") String token);


        /**
         * Takes a booking id rather than a schedule item id and posts to the separate cancel path
         * with no body.
         */
        @Headers("Accept: application/json")
        @POST("/api/schedule-items/check-in-cancel/{bookingId}")
        Call<Checkin> cancelCheckin(@Path("bookingId") String bookingId, @Header("Authorization") String token);

        //Invoice - Accepted Drop In
        @FormUrlEncoded
        @Headers("Accept: application/json")
        @POST("/api/schedule-items/check-in/{id}")
        Call<Checkin> sendInvoice(@Path("id") String schedule_item_id, @Field("user_id") String user_id, @Field("fee") double fee, @Field("accept_drop_in") int accept_drop_in, @Header("Authorization") String token);

    }
}
