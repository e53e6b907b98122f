/*
 * Models one user's result on one workout as decoded from JSON by Gson, wraps the list response in
 * ApiHolder, and declares the two Retrofit calls that read and write these records. The GET call
 * decodes a body whose data array becomes userWorkouts, beside count and user at the top level;
 * the POST call sends form fields and decodes a single UserWorkout back. Values such as is_rx and
 * is_approved are kept as ints exactly as the JSON gives them.
 */
package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class UserWorkout {
    /**
     * Gson fills fields by name, so this is the JSON id key even though its accessors are named
     * getUserWorkoutId and setUserWorkoutId.
     */
    private int id;
    private int user_id;
    private int workout_id;
    private int is_rx;
    private String result;
    private String pending_result;
    private int is_approved;
    private int ranking;
    private int points;
    private String workout_name;
    private String workout_type;

    /**
     * Gson does not run this constructor when decoding; keys missing from the JSON leave ints at 0
     * and strings null.
     */
    public UserWorkout(int id, int user_id, int workout_id, int is_rx, String result, String pending_result, int is_approved, int ranking, int points, String workout_name, String workout_type) {
        this.id = id;
        this.user_id = user_id;
        this.workout_id = workout_id;
        this.is_rx = is_rx;
        this.result = result;
        this.pending_result = pending_result;
        this.is_approved = is_approved;
        this.ranking = ranking;
        this.points = points;
        this.workout_name = workout_name;
        this.workout_type = workout_type;
    }

    public int getUserWorkoutId() {
        return id;
    }

    public void setUserWorkoutId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getWorkout_id() {
        return workout_id;
    }

    public void setWorkout_id(int workout_id) {
        this.workout_id = workout_id;
    }

    public int getIs_rx() {
        return is_rx;
    }

    public void setIs_rx(int is_rx) {
        this.is_rx = is_rx;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPending_result() {
        return pending_result;
    }

    public void setPending_result(String pending_result) {
        this.pending_result = pending_result;
    }

    public int getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(int is_approved) {
        this.is_approved = is_approved;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getWorkout_name() {
        return workout_name;
    }

    public void setWorkout_name(String workout_name) {
        this.workout_name = workout_name;
    }

    public String getWorkout_type() {
        return workout_type;
    }

    public void setWorkout_type(String workout_type) {
        this.workout_type = workout_type;
    }

    @Override
    public String toString() {
        return "UserWorkout{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", workout_id=" + workout_id +
                ", is_rx=" + is_rx +
                ", result='" + result + '\'' +
                ", pending_result='" + pending_result + '\'' +
                ", is_approved=" + is_approved +
                ", ranking=" + ranking +
                ", points=" + points +
                ", workout_name='" + workout_name + '\'' +
                ", workout_type='" + workout_type + '\'' +
                '}';
    }

    /**
     * As a non-static inner class, an ApiHolder built in code needs an enclosing UserWorkout
     * instance.
     */
    public class ApiHolder {
        private int count;
        private int user;

        @SerializedName("data")
        private List<UserWorkout> userWorkouts;

        /**
         * Returns the whole list despite the singular name; null when the response had no data
         * key.
         */
        public List<UserWorkout> getUserWorkout() {
            return userWorkouts;
        }

        public void setUserWorkouts(List<UserWorkout> userWorkouts) {
            this.userWorkouts = userWorkouts;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getUser() {
            return user;
        }

        public void setUser(int user) {
            this.user = user;
        }
    }

    public interface NetworkClient {
        /**
         * With no leading slash the path resolves under the base URL's own path, so user_id 5
         * appends user-workouts/5 there.
         */
        @GET("user-workouts/{user_id}")
        Call<ApiHolder> getUserPBWorkout(@Path("user_id") int user_id);

        /**
         * Each map entry becomes one form field, with keys and values URL-encoded by Retrofit; a
         * null map, key or value is rejected by Retrofit when the request is built.
         */
        @FormUrlEncoded
        @POST("user-workouts/{user_id}")
        Call<UserWorkout> updateUserWorkout(@Path("user_id") int user_id, @FieldMap(encoded = false) HashMap<String, String> fields);
    }
}
