/*
 * Holds the URL of a user's avatar, and declares Retrofit calls that fetch it by numeric user id
 * or upload a new image as a multipart part.
 */
package com.galreria.wodsapp.Models;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public class ProfilePicture{
    public static final String API_PROFILE_PICTURE_URI = "/api/users/avatar";
    /**
     * Gson fills this from the "avatar" key, while getUrl and setUrl expose it under a different
     * name.
     */
    private String avatar;

    public static String getApiProfilePictureUri() {
        return API_PROFILE_PICTURE_URI;
    }

    public ProfilePicture(String url) {
        this.avatar = url;
    }

    public String getUrl() {
        return avatar;
    }

    public void setUrl(String url) {
        this.avatar = url;
    }

    @Override
    public String toString() {
        return "ProfilePicture{" +
                "url='" + avatar + '\'' +
                '}';
    }

    public interface NetworkClient {
        /**
         * The path has no leading slash, so it is appended to the base URL's own path, and the
         * call sends no Authorization header.
         */
        @GET("user-avatar/{user_id}")
        Call<ProfilePicture> getProfilePicture(@Path("user_id") int userId);

        @Headers("Accept: application/json")
        @Multipart
        @POST(API_PROFILE_PICTURE_URI)
        Call<ProfilePicture> setProfilePicture(@Part MultipartBody.Part image, @Header("Authorization") String authToken);
    }
}
