/*
 * Models a post as it appears inside a category response. It carries fewer fields than Post: no
 * author, schedule dates, image, or small and thumbnail URLs. Its NetworkClient fetches one
 * category by id. ApiHolder decodes that category's own id, gym, name and description together
 * with its posts array. Unlike Post, this class does not implement Serializable, so it cannot go
 * through Java serialization as a field of a Serializable object.
 */
package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class PostByCategory {
    private String id;
    private String gym_id;
    private String post_category_id;
    private String medium_id;
    private String title;
    private String body;
    /**
     * views_count is an int, so a response without that key leaves it at 0 rather than null.
     */
    private int views_count;
    private String post_category_name;
    /**
     * Only one media URL is carried here, where Post has three sizes.
     */
    private String media_url;


    /**
     * Gson does not go through this constructor, so field values come straight from JSON keys with
     * the same names as the fields.
     */
    public PostByCategory(String id, String gym_id, String post_category_id, String medium_id, String title, String body, int views_count, String post_category_name, String media_url) {
        this.id = id;
        this.gym_id = gym_id;
        this.post_category_id = post_category_id;
        this.medium_id = medium_id;
        this.title = title;
        this.body = body;
        this.views_count = views_count;
        this.post_category_name = post_category_name;
        this.media_url = media_url;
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

    public String getPost_category_id() {
        return post_category_id;
    }

    public void setPost_category_id(String post_category_id) {
        this.post_category_id = post_category_id;
    }

    public String getMedium_id() {
        return medium_id;
    }

    public void setMedium_id(String medium_id) {
        this.medium_id = medium_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getViews_count() {
        return views_count;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    public String getPost_category_name() {
        return post_category_name;
    }

    public void setPost_category_name(String post_category_name) {
        this.post_category_name = post_category_name;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    @Override
    public String toString() {
        return "PostByCategory{" +
                "id='" + id + '\'' +
                ", gym_id='" + gym_id + '\'' +
                ", post_category_id='" + post_category_id + '\'' +
                ", medium_id='" + medium_id + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", views_count=" + views_count +
                ", post_category_name='" + post_category_name + '\'' +
                ", media_url='" + media_url + '\'' +
                '}';
    }

    /**
     * The path begins with a slash, so it resolves from the host root of the base URL, and the
     * caller passes the Authorization value.
     */
    public interface NetworkClient {
        @Headers("Accept: application/json")
        @GET("/api/post-categories/{id}")
        Call<ApiHolder> getPostsByCategory(@Path("id") String categoryId,
                                        @Header("Authorization") String authToken);
    }

    /**
     * The category's fields sit at the top level of the response next to the posts array. No
     * record counts or draw value are read, unlike Post.ApiHolder.
     */
    public class ApiHolder{
        /**
         * The annotation repeats the field name, so decoding is the same without it. With it in
         * place, renaming the Java field keeps reading the "posts" key.
         */
        @SerializedName("posts")
        private ArrayList<PostByCategory> posts;
        private String id;
        private String gym_id;
        private String name;
        private String description;

        public ApiHolder(ArrayList<PostByCategory> posts, String id, String gym_id, String name, String description) {
            this.posts = posts;
            this.id = id;
            this.gym_id = gym_id;
            this.name = name;
            this.description = description;
        }

        public ArrayList<PostByCategory> getPosts() {
            return posts;
        }

        public void setPosts(ArrayList<PostByCategory> posts) {
            this.posts = posts;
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return "ApiHolder{" +
                    "posts=" + posts +
                    ", id='" + id + '\'' +
                    ", gym_id='" + gym_id + '\'' +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
