package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * One ranked user of the leaderboard, with field names doubling as JSON keys. id is the user's
 * id; ranking 1 is the leader. Serializable because the list travels in a fragment's arguments.
 */
public class Leaderboard implements Serializable {

    private String id;
    private int ranking;
    private String name;
    private String surname;
    private String avatar;
    private int points;
    private ArrayList<LeaderboardWorkout> personal_bests;

    public String getId() {
        return id;
    }

    public int getRanking() {
        return ranking;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getPoints() {
        return points;
    }

    public ArrayList<LeaderboardWorkout> getPersonal_bests() {
        return personal_bests;
    }

    @Override
    public String toString() {
        return "Leaderboard{" +
                "id='" + id + '\'' +
                ", ranking=" + ranking +
                ", name='" + name + '\'' +
                ", points=" + points +
                '}';
    }

    /**
     * One of the user's personal bests as the leaderboard lists it.
     */
    public static class LeaderboardWorkout implements Serializable {
        private String name;
        private String type;
        private double result;
    }

    /**
     * Envelope for the leaderboard: the users arrive under "data", in ranking order.
     */
    public class ApiHolder {
        private String message;

        @SerializedName("data")
        private ArrayList<Leaderboard> leaderboardArrayList;

        public ArrayList<Leaderboard> getLeaderboardArrayList() {
            return leaderboardArrayList;
        }
    }

    /**
     * leaderboardItemId narrows the ranking to one leaderboard item; empty means overall.
     */
    public interface NetworkClient {
        @Headers("Accept: application/json")
        @GET("/api/leaderboards")
        Call<ApiHolder> getLeaderboard(@Query("gender") String gender, @Query("leaderboard_item_id") String leaderboardItemId, @Header("Authorization") String token);
    }
}
