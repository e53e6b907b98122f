/*
 * Records one user's result on a leaderboard item, with its rx flag, approval status,
 * latest-approved flag and ranking, plus the Retrofit call that lists results. leaderboard_item_id
 * links a result to a LeaderboardItem by id. The reply arrives in an ApiHolder shaped like
 * LeaderboardItem's: the list under "data" and two record counts.
 */
package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public class LeaderboardResult {

    private String id;
    private String gym_id;
    private String user_id;
    /**
     * Holds the same String as LeaderboardItem.getId(); linking results to items is the caller's
     * job, comparing the ids with equals rather than ==.
     */
    private String leaderboard_item_id;
    private boolean is_rx;
    /**
     * result and ranking are ints, so they cannot hold a fractional score, and a value the
     * converter never sets reads 0, which looks the same as a real zero.
     */
    private int result;
    /**
     * Kept as raw text; no constant or enum here fixes the allowed values.
     */
    private String approval_status;
    private boolean is_latest_approved;
    private int ranking;

    /**
     * Nine positional parameters mixing Strings, booleans and ints; result and ranking are both
     * ints, so swapping them compiles without error.
     */
    public LeaderboardResult(String id, String gym_id, String user_id, String leaderboard_item_id, boolean is_rx, int result, String approval_status, boolean is_latest_approved, int ranking) {
        this.id = id;
        this.gym_id = gym_id;
        this.user_id = user_id;
        this.leaderboard_item_id = leaderboard_item_id;
        this.is_rx = is_rx;
        this.result = result;
        this.approval_status = approval_status;
        this.is_latest_approved = is_latest_approved;
        this.ranking = ranking;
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

    public String getLeaderboard_item_id() {
        return leaderboard_item_id;
    }

    public void setLeaderboard_item_id(String leaderboard_item_id) {
        this.leaderboard_item_id = leaderboard_item_id;
    }

    public boolean isIs_rx() {
        return is_rx;
    }

    public void setIs_rx(boolean is_rx) {
        this.is_rx = is_rx;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }

    public boolean isIs_latest_approved() {
        return is_latest_approved;
    }

    public void setIs_latest_approved(boolean is_latest_approved) {
        this.is_latest_approved = is_latest_approved;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    @Override
    public String toString() {
        return "LeaderboardResult{" +
                "id='" + id + '\'' +
                ", gym_id='" + gym_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", leaderboard_item_id='" + leaderboard_item_id + '\'' +
                ", is_rx=" + is_rx +
                ", result=" + result +
                ", approval_status='" + approval_status + '\'' +
                ", is_latest_approved=" + is_latest_approved +
                ", ranking=" + ranking +
                '}';
    }


    /**
     * Sends only the token, with no filter by item or user, so any narrowing to one leaderboard
     * item has to be done on the returned list by leaderboard_item_id.
     */
    public interface NetworkClient {
        @Headers("Accept: application/json")
        @GET("/api/leaderboard-item-results")
        Call<ApiHolder> getLeaderboardItemResults(@Header("Authorization") String token);

    }

    // Paged API response wrapping the results under "data"
    public class ApiHolder{

        /**
         * The JSON key "data" fills leaderboardResults; the two counts below are read under their
         * own field names.
         */
        @SerializedName("data")
        ArrayList<LeaderboardResult> leaderboardResults;
        /**
         * Both counts come from the server and are not derived from the list; nothing here keeps
         * them equal to leaderboardResults.size().
         */
        private int recordsTotal;
        private int recordsFiltered;

        public ApiHolder(ArrayList<LeaderboardResult> leaderboardResults, int recordsTotal, int recordsFiltered) {
            this.leaderboardResults = leaderboardResults;
            this.recordsTotal = recordsTotal;
            this.recordsFiltered = recordsFiltered;
        }

        /**
         * Returns null if the list was never set, for example when the reply had no "data" key, so
         * check it before iterating.
         */
        public ArrayList<LeaderboardResult> getLeaderboardResults() {
            return leaderboardResults;
        }

        public void setLeaderboardResults(ArrayList<LeaderboardResult> leaderboardResults) {
            this.leaderboardResults = leaderboardResults;
        }

        public int getRecordsTotal() {
            return recordsTotal;
        }

        public void setRecordsTotal(int recordsTotal) {
            this.recordsTotal = recordsTotal;
        }

        public int getRecordsFiltered() {
            return recordsFiltered;
        }

        public void setRecordsFiltered(int recordsFiltered) {
            this.recordsFiltered = recordsFiltered;
        }

        /**
         * Includes each result's own toString, so logging a whole page gives one long line.
         */
        @Override
        public String toString() {
            return "ApiHolder{" +
                    "leaderboardResults=" + leaderboardResults +
                    ", recordsTotal=" + recordsTotal +
                    ", recordsFiltered=" + recordsFiltered +
                    '}';
        }
    }
}
