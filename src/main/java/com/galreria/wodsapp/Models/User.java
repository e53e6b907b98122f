package com.galreria.wodsapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A gym user, with field names doubling as JSON keys. The same shape is used for a class booking,
 * where id is the booking id and user_id the user's. booked and checkInID are client-side state;
 * token and gym_id only come with the sign-in reply.
 */
public class User implements Serializable {

    private String id;
    private String user_id;
    private String name;
    private String surname;
    private String email;
    private String cellphone;
    private String date_of_birth;
    private String gender;
    private String avatar;
    private String role_name;
    private String[] user_roles;
    private int ranking;
    @SerializedName("is_checked_in")
    private boolean checkedIn;
    private boolean booked;
    private String checkInID;
    private String token;
    private String gym_id;
    private String message;

    public User() {
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Looked up by name through reflection (CheckInUsersAdapter's filter), so it must stay public.
     */
    public String getFullname() {
        return (name == null ? "" : name) + " " + (surname == null ? "" : surname);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole_name() {
        return role_name;
    }

    public String[] getUser_roles() {
        return user_roles;
    }

    public int getRanking() {
        return ranking;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
    }

    public String getCheckInID() {
        return checkInID;
    }

    public void setCheckInID(String checkInID) {
        this.checkInID = checkInID;
    }

    public String getToken() {
        return token;
    }

    public String getGym_id() {
        return gym_id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Copies every field of the signed-in user into this one; Storage.user is final, so sign-in
     * fills it in place.
     */
    public void copyFrom(User other) {
        id = other.id;
        user_id = other.user_id;
        name = other.name;
        surname = other.surname;
        email = other.email;
        cellphone = other.cellphone;
        date_of_birth = other.date_of_birth;
        gender = other.gender;
        avatar = other.avatar;
        role_name = other.role_name;
        user_roles = other.user_roles;
        ranking = other.ranking;
        token = other.token;
        gym_id = other.gym_id;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", email='" + email + '\'' +
                ", role_name='" + role_name + '\'' +
                '}';
    }

    /**
     * Envelope for the user list: the users arrive under "data", with message beside them.
     */
    public class ApiUserHolder {
        private String message;

        @SerializedName("data")
        private ArrayList<User> users;

        public ArrayList<User> getUsers() {
            return users;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The Authorization header takes the token as given. Sign-in sends no token: its reply
     * carries one.
     */
    public interface NetworkClient {
        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST("/api/login")
        Call<User> signIn(@Field("email") String email, @Field("password") String password);

        @Headers("Accept: application/json")
        @GET("/api/users")
        Call<ApiUserHolder> getUsers(@Query("roles[]") String[] roles, @Header("Authorization") String token);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST("/api/users/update")
        Call<User> UpdateUserInfo(@FieldMap HashMap<String, String> fields, @Header("Authorization") String token);
    }
}
