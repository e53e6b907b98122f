/*
 * Models a gym post with its text, schedule, category and media URLs, and declares the Retrofit
 * calls that page through posts, fetch one post by id, and fetch posts by category. Gson fills the
 * fields from snake_case JSON keys of the same names. ApiHolder wraps one page, reading the list
 * from "data" along with the record counts, draw value and message. CategoryApiHolder holds a
 * category with its posts as PostByCategory items. The decoded image lives next to the data but
 * outside both serialization paths, so callers have to attach it separately through setImage.
 */
package com.galreria.wodsapp.Models;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class Post implements Serializable {
    /**
     * transient keeps the Bitmap out of Java serialization, and Gson skips transient fields by
     * default. After either path the image is null until setImage is called again.
     */
    private transient Bitmap image;
    private String id;
    private String author_id;
    private String gym_id;
    private String post_category_id;
    private String medium_id;
    private String title;
    private String body;
    /**
     * Both schedule dates are kept as the raw strings from the JSON; nothing in this class parses
     * or compares them.
     */
    private String scheduled_start_date;
    private String scheduled_end_date;
    private int views_count;
    private String post_category_name;
    /**
     * Three URL variants of the same medium are stored side by side; this class only holds them
     * and never picks one.
     */
    private String media_url;
    private String media_url_small;
    private String media_url_thumbnail;

    /**
     * The class has no no-argument constructor, so Gson builds instances without calling this one.
     * Keys missing from the JSON leave fields at null or 0 instead of the values passed here.
     */
    public Post(Bitmap image, String id, String author_id, String gym_id, String post_category_id, String medium_id, String title, String body, String scheduled_start_date, String scheduled_end_date, int views_count, String post_category_name, String media_url, String media_url_small, String media_url_thumbnail) {
        this.image = image;
        this.id = id;
        this.author_id = author_id;
        this.gym_id = gym_id;
        this.post_category_id = post_category_id;
        this.medium_id = medium_id;
        this.title = title;
        this.body = body;
        this.scheduled_start_date = scheduled_start_date;
        this.scheduled_end_date = scheduled_end_date;
        this.views_count = views_count;
        this.post_category_name = post_category_name;
        this.media_url = media_url;
        this.media_url_small = media_url_small;
        this.media_url_thumbnail = media_url_thumbnail;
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

    public String getScheduled_start_date() {
        return scheduled_start_date;
    }

    public void setScheduled_start_date(String scheduled_start_date) {
        this.scheduled_start_date = scheduled_start_date;
    }

    public String getScheduled_end_date() {
        return scheduled_end_date;
    }

    public void setScheduled_end_date(String scheduled_end_date) {
        this.scheduled_end_date = scheduled_end_date;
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

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getMedia_url_small() {
        return media_url_small;
    }

    public void setMedia_url_small(String media_url_small) {
        this.media_url_small = media_url_small;
    }

    public String getMedia_url_thumbnail() {
        return media_url_thumbnail;
    }

    public void setMedia_url_thumbnail(String media_url_thumbnail) {
        this.media_url_thumbnail = media_url_thumbnail;
    }

    @Override
    public String toString() {
        // Includes the Bitmap's own toString rather than its pixels, plus the full body text, so
        // the output can be long.
        return "Post{" +
                "image=" + image +
                ", id='" + id + '\'' +
                ", author_id='" + author_id + '\'' +
                ", gym_id='" + gym_id + '\'' +
                ", post_category_id='" + post_category_id + '\'' +
                ", medium_id='" + medium_id + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", scheduled_start_date='" + scheduled_start_date + '\'' +
                ", scheduled_end_date='" + scheduled_end_date + '\'' +
                ", views_count=" + views_count +
                ", post_category_name='" + post_category_name + '\'' +
                ", media_url='" + media_url + '\'' +
                ", media_url_small='" + media_url_small + '\'' +
                ", media_url_thumbnail='" + media_url_thumbnail + '\'' +
                '}';
    }

    /**
     * The caller passes the Authorization header value on each call. Paths begin with a slash, so
     * they resolve from the host root of the base URL.
     */
    public interface NetworkClient {
        @Headers("Accept: application/json")
        @GET("/api/posts")
        Call<ApiHolder> getPosts(@Query("start") int startRow,
                                 @Query("length") int length,
                                 @Header("Authorization") String authToken);

        @Headers("Accept: application/json")
        @GET("/api/posts/{id}")
        Call<Post> getPost(@Path("id") String postId,
                           @Header("Authorization") String authToken);

        /**
         * PostByCategory.NetworkClient declares the same path, but this call decodes into this
         * file's ApiHolder. That holder looks for the list under "data" rather than "posts".
         */
        @Headers("Accept: application/json")
        @GET("/api/post-categories/{id}")
        Call<ApiHolder> getPostsByCategory(@Path("id") String categoryId,
                                        @Header("Authorization") String authToken);
    }

    /**
     * Only the list is renamed from "data". recordsFiltered, recordsTotal, draw and message must
     * match the JSON keys exactly or they stay at 0 or null.
     */
    public class ApiHolder{
        @SerializedName("data")
        private ArrayList<Post> posts;
        private int recordsFiltered;
        private int recordsTotal;
        private int draw;
        /**
         * message is set by the constructor and exposed by its getter but left out of toString.
         */
        private String message;
        public ApiHolder(ArrayList<Post> posts, int recordsFiltered, int recordsTotal, int draw, String message) {
            this.posts = posts;
            this.recordsFiltered = recordsFiltered;
            this.recordsTotal = recordsTotal;
            this.draw = draw;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ArrayList<Post> getPosts() {
            return posts;
        }

        public void setPosts(ArrayList<Post> posts) {
            this.posts = posts;
        }

        public int getRecordsFiltered() {
            return recordsFiltered;
        }

        public void setRecordsFiltered(int recordsFiltered) {
            this.recordsFiltered = recordsFiltered;
        }

        public int getRecordsTotal() {
            return recordsTotal;
        }

        public void setRecordsTotal(int recordsTotal) {
            this.recordsTotal = recordsTotal;
        }

        public int getDraw() {
            return draw;
        }

        public void setDraw(int draw) {
            this.draw = draw;
        }

        @Override
        public String toString() {
            return "ApiHolder{" +
                    "posts=" + posts +
                    ", recordsFiltered=" + recordsFiltered +
                    ", recordsTotal=" + recordsTotal +
                    ", draw=" + draw +
                    '}';
        }
    }
    public class CategoryApiHolder{
        private ArrayList<PostByCategory> posts;
        private String id;
        private String gym_id;
        private String name;
        private String description;

        public CategoryApiHolder(ArrayList<PostByCategory> posts, String id, String gym_id, String name, String description) {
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
            // Labels itself "ApiHolder" in its output, the same label the page wrapper uses, so
            // log lines alone do not tell the two apart.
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
