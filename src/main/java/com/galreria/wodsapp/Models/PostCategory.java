package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

/**
 * A news category of the gym, with field names doubling as JSON keys.
 */
public class PostCategory {

    private String id;
    private String gym_id;
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    /**
     * Envelope for the category list: the categories arrive under "data".
     */
    public class ApiHolder {
        private String message;

        @SerializedName("data")
        private ArrayList<PostCategory> categories;

        public ArrayList<PostCategory> getCategories() {
            return categories;
        }
    }

    public interface NetworkClient {
        @Headers("Accept: application/json")
        @GET("/api/post-categories")
        Call<ApiHolder> getPostCategories(@Header("Authorization") String token);
    }
}
