/*
 * Models one user's personal-best entry for a leaderboard item, and declares the Retrofit calls
 * that save a result and fetch a user's list of them. Gson fills the fields from snake_case JSON
 * keys of the same names. ApiHolder unwraps the list found under the response's "data" key. Two
 * getters derive their value from the pending flag instead of returning the stored field, so code
 * reading through getters sees the pending value while toString shows the raw fields.
 */
package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Every field is a primitive or a String, so Java serialization covers the whole object.
 */
public class PersonalBest implements Serializable {
    private String id;
    private String user_id;
    private String leaderboard_item_id;
    private double result;
    private String approval_status;
    private int ranking;
    private boolean is_pending_result;
    private boolean has_pending_result;
    private double pending_result;
    private String name;
    private String type;
    /**
     * This is an integer flag rather than a boolean, and savePersonalBest sends it unchanged in
     * the is_rx form field.
     */
    private int is_rx;

    public PersonalBest(String id, String user_id, String leaderboard_item_id, double result, String approval_status, int ranking, boolean is_pending_result, boolean has_pending_result, double pending_result, String name, String type, int is_rx) {
        this.id = id;
        this.user_id = user_id;
        this.leaderboard_item_id = leaderboard_item_id;
        this.result = result;
        this.approval_status = approval_status;
        this.ranking = ranking;
        this.is_pending_result = is_pending_result;
        this.has_pending_result = has_pending_result;
        this.pending_result = pending_result;
        this.name = name;
        this.type = type;
        // type must be non-null here, or equalsIgnoreCase throws. For a type of "weight" in any
        // case the is_rx argument is dropped and the field keeps its default of 0. For example,
        // type "Weight" with is_rx 1 still gives getIs_rx() == 0.
        if (!type.equalsIgnoreCase("weight")){

        this.is_rx = is_rx;}
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLeaderboard_item_id() {
        return leaderboard_item_id;
    }

    public void setLeaderboard_item_id(String leaderboard_item_id) {
        this.leaderboard_item_id = leaderboard_item_id;
    }

    public double getResult() {
        // The pending value wins. With has_pending_result true, pending_result 120.0 and result
        // 100.0, this returns 120.0. The stored result is reached only when nothing is pending.
        return has_pending_result ? pending_result : result;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public String getApproval_status() {
        // The stored approval_status field is ignored and the label comes from has_pending_result
        // alone, so setApproval_status has no effect on what this returns.
        return !has_pending_result ? "Approved" : "Pending";
    }

    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public boolean isIs_pending_result() {
        return is_pending_result;
    }

    public void setIs_pending_result(boolean is_pending_result) {
        this.is_pending_result = is_pending_result;
    }

    public boolean isHas_pending_result() {
        return has_pending_result;
    }

    public void setHas_pending_result(boolean has_pending_result) {
        this.has_pending_result = has_pending_result;
    }

    public double getPending_result() {
        return pending_result;
    }

    public void setPending_result(double pending_result) {
        this.pending_result = pending_result;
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

    public int getIs_rx() {
        return is_rx;
    }

    public void setIs_rx(int is_rx) {
        this.is_rx = is_rx;
    }

    @Override
    public String toString() {
        // Prints the raw result and approval_status fields, which can differ from what getResult
        // and getApproval_status return.
        return "PersonalBest{" +
                "id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", leaderboard_item_id='" + leaderboard_item_id + '\'' +
                ", result=" + result +
                ", approval_status='" + approval_status + '\'' +
                ", ranking=" + ranking +
                ", is_pending_result=" + is_pending_result +
                ", has_pending_result=" + has_pending_result +
                ", pending_result=" + pending_result +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", is_rx=" + is_rx +
                '}';
    }

    public class ApiHolder {
        @SerializedName("data")
        private ArrayList<PersonalBest> personalBestResults;

        public ApiHolder (ArrayList<PersonalBest> personalBestResults) {
            this.personalBestResults = personalBestResults;
        }

        public ArrayList<PersonalBest> getPersonalBestResults() {
            return personalBestResults;
        }

        public void setPersonalBestResults(ArrayList<PersonalBest> personalBestResults) {
            this.personalBestResults = personalBestResults;
        }
    }

    /**
     * The caller supplies the Authorization header value on each call. Each path starts with a
     * slash, so Retrofit resolves it from the host root of the base URL.
     */
    public interface NetworkClient {
        /**
         * Sends the result, the is_rx flag, the leaderboard item id and the user id as a
         * form-encoded body, and decodes the reply as a single PersonalBest.
         */
        @FormUrlEncoded
        @Headers("Accept: application/json")
        @POST("/api/leaderboard-item-results")
        Call<PersonalBest> savePersonalBest(@Field("result") double result, @Field("is_rx") int isRx, @Field("leaderboard_item_id") String leaderboardID, @Field("user_id") String userID, @Header("Authorization") String authToken);

        /**
         * The user id fills the id path segment, so the reply lists that user's bests wrapped in
         * ApiHolder.
         */
        @GET("/api/personal-bests/{id}")
        @Headers("Accept: application/json")
        Call<ApiHolder> getPersonalBestResults(@Path("id") String user_id, @Header("Authorization") String authToken);
    }
}
