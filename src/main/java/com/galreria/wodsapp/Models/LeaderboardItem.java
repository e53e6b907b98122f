/*
 * Describes one leaderboard item belonging to a gym, with the flags appear_in_leaderboards and
 * is_ranking_incrementing, plus the Retrofit call that lists items. The server reply is decoded
 * into the wrapper ApiHolder, whose "data" array becomes LeaderboardItem objects next to two
 * record counts. Callers read the list through getLeaderboardItems.
 */
package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public class LeaderboardItem {

    private String id;
    private String gym_id;
    private String name;
    /**
     * type is plain text; nothing here limits its values, so compare it as a string with equals.
     */
    private String type;
    private boolean appear_in_leaderboards;
    private boolean is_ranking_incrementing;

    /**
     * Six positional parameters whose two booleans sit side by side, so swapping them compiles
     * without error.
     */
    public LeaderboardItem(String id, String gym_id, String name, String type, boolean appear_in_leaderboards, boolean is_ranking_incrementing) {
        this.id = id;
        this.gym_id = gym_id;
        this.name = name;
        this.type = type;
        this.appear_in_leaderboards = appear_in_leaderboards;
        this.is_ranking_incrementing = is_ranking_incrementing;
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

    public boolean isAppear_in_leaderboards() {
        return appear_in_leaderboards;
    }

    public void setAppear_in_leaderboards(boolean appear_in_leaderboards) {
        this.appear_in_leaderboards = appear_in_leaderboards;
    }

    public boolean isIs_ranking_incrementing() {
        return is_ranking_incrementing;
    }

    public void setIs_ranking_incrementing(boolean is_ranking_incrementing) {
        this.is_ranking_incrementing = is_ranking_incrementing;
    }

    @Override
    public String toString() {
        return "LeaderboardItem{" +
                "id='" + id + '\'' +
                ", gym_id='" + gym_id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", appear_in_leaderboards=" + appear_in_leaderboards +
                ", is_ranking_incrementing=" + is_ranking_incrementing +
                '}';
    }

    /**
     * Sends only the token, with no paging or filter parameters, so the page returned is whatever
     * the server applies by default and may hold fewer items than recordsTotal.
     */
    public interface NetworkClient {
        @Headers("Accept: application/json")
        @GET("/api/leaderboard-items")
        Call<ApiHolder> getLeaderboardItems(@Header("Authorization") String token);

    }

    // Paged API response wrapping the items under "data"
    public class ApiHolder{
        /**
         * Only this field is renamed: the JSON key "data" fills leaderboardItems, while
         * recordsTotal and recordsFiltered are read under their own names.
         */
        @SerializedName("data")
        ArrayList<LeaderboardItem> leaderboardItems;
        /**
         * Both counts come from the server and are not derived from the list; nothing here keeps
         * them equal to leaderboardItems.size().
         */
        private int recordsTotal;
        private int recordsFiltered;

        public ApiHolder(ArrayList<LeaderboardItem> leaderboardItems, int recordsTotal, int recordsFiltered) {
            this.leaderboardItems = leaderboardItems;
            this.recordsTotal = recordsTotal;
            this.recordsFiltered = recordsFiltered;
        }

        /**
         * Returns null if the list was never set, for example when the reply had no "data" key, so
         * check it before iterating.
         */
        public ArrayList<LeaderboardItem> getLeaderboardItems() {
            return leaderboardItems;
        }

        public void setLeaderboardItems(ArrayList<LeaderboardItem> leaderboardItems) {
            this.leaderboardItems = leaderboardItems;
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
                    "leaderboardItems=" + leaderboardItems +
                    ", recordsTotal=" + recordsTotal +
                    ", recordsFiltered=" + recordsFiltered +
                    '}';
        }

        public int getRecordsFiltered() {
            return recordsFiltered;
        }

        public void setRecordsFiltered(int recordsFiltered) {
            this.recordsFiltered = recordsFiltered;
        }
    }
}
