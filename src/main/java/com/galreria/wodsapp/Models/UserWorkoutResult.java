/*
 * Holds one named workout result for a user as decoded from JSON by Gson, with ApiHolder
 * unwrapping the data array of the list response and two Retrofit calls to read results and post
 * updates.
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

public class UserWorkoutResult {
    /**
     * is_rx is not a constructor parameter, so objects built in code keep 0 until setIs_rx is
     * called; Gson fills it from the JSON key of the same name.
     */
    private int is_rx;
    private int id;
    private String name;
    private String type;
    private String result;
    private int ranking;
    private String pending_result;

    public UserWorkoutResult(int id, String name, String type, String result, int ranking, String pending_result) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.result = result;
        this.ranking = ranking;
        this.pending_result = pending_result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getPending_result() {
        return pending_result;
    }

    public void setPending_result(String pending_result) {
        this.pending_result = pending_result;
    }


    @Override
    public String toString() {
        // is_rx is left out of this text.
        return "UserWorkoutResult{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", result='" + result + '\'' +
                ", ranking=" + ranking +
                ", pending_result='" + pending_result + '\'' +
                '}';
    }

    public int getIs_rx() {
        return is_rx;
    }

    public void setIs_rx(int is_rx) {
        this.is_rx = is_rx;
    }

    public class ApiHolder {
        @SerializedName("data")
        private List<UserWorkoutResult> userWorkoutResults;

        public List<UserWorkoutResult> getUserWorkoutResults() {
            return userWorkoutResults;
        }

        public void setUserWorkoutResults(List<UserWorkoutResult> userWorkoutResults) {
            this.userWorkoutResults = userWorkoutResults;
        }
    }

    public interface NetworkClient {
        /**
         * Reads from user-workout-results, a path relative to the base URL, and decodes its data
         * array into userWorkoutResults.
         */
        @GET("user-workout-results/{user_id}")
        Call<ApiHolder> getUserPBWorkoutResults(@Path("user_id") int user_id);

        /**
         * Posts to the same user-workouts path as UserWorkout.NetworkClient.updateUserWorkout but
         * decodes the reply as a UserWorkoutResult, so only keys matching this class's fields are
         * kept. Map keys and values are URL-encoded, and a null entry is rejected by Retrofit.
         */
        @FormUrlEncoded
        @POST("user-workouts/{user_id}")
        Call<UserWorkoutResult> updateUserWorkoutResult(@Path("user_id") int user_id, @FieldMap(encoded = false) HashMap<String, String> fields);
    }
}
