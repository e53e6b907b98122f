/*
 * Holds a gym's profile, contact details and brand colours as decoded from the API, plus the
 * Retrofit call that fetches one gym by id. StatusBarUtil passes color_primary to
 * Color.parseColor, so that string must be in a form such as "#RRGGBB" or "#AARRGGBB". All other
 * fields are stored and returned as given.
 */
package com.galreria.wodsapp.Models;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class Gym {

    private String id;
    private String name;
    private String about;
    private String contact_number;
    private String alt_contact_number;
    private String email;
    private String address;
    private String website_url;
    private String logo_url;
    /**
     * The colours stay strings here and are converted only when used, so a malformed value shows
     * up later as an IllegalArgumentException from Color.parseColor, not when the gym is loaded.
     */
    private String color_primary;
    private String color_secondary;
    /**
     * message is stored and returned as given and is the only field left out of toString.
     */
    private String message;

    /**
     * Takes twelve String parameters in a row, so swapping any two, such as color_primary and
     * color_secondary, compiles and silently mislabels data; keep to the field order.
     */
    public Gym(String id, String name, String about, String contact_number, String alt_contact_number, String email, String address, String website_url, String logo_url, String color_primary, String color_secondary, String message) {
        this.id = id;
        this.name = name;
        this.about = about;
        this.contact_number = contact_number;
        this.alt_contact_number = alt_contact_number;
        this.email = email;
        this.address = address;
        this.website_url = website_url;
        this.logo_url = logo_url;
        this.color_primary = color_primary;
        this.color_secondary = color_secondary;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public String getAlt_contact_number() {
        return alt_contact_number;
    }

    public void setAlt_contact_number(String alt_contact_number) {
        this.alt_contact_number = alt_contact_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite_url() {
        return website_url;
    }

    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getColor_primary() {
        return color_primary;
    }

    public void setColor_primary(String color_primary) {
        this.color_primary = color_primary;
    }

    public String getColor_secondary() {
        return color_secondary;
    }

    public void setColor_secondary(String color_secondary) {
        this.color_secondary = color_secondary;
    }

    @Override
    public String toString() {
        return "Gym{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", about='" + about + '\'' +
                ", contact_number='" + contact_number + '\'' +
                ", alt_contact_number='" + alt_contact_number + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", website_url='" + website_url + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", color_primary='" + color_primary + '\'' +
                ", color_secondary='" + color_secondary + '\'' +
                '}';
    }

    /**
     * Needs a Retrofit instance with a base URL and a JSON converter to become a client; the
     * leading slash makes Retrofit resolve the path from the host root.
     */
    public interface NetworkClient{
        /**
         * The token comes first and the gym id second, the reverse of the id-first order in
         * Checkin's calls. Both are Strings, so a swapped pair compiles and sends the id as the
         * Authorization header; getGym(t, "3") requests /api/gyms/3.
         */
        @Headers("Accept: application/json")
        @GET("/api/gyms/{id}")
        Call<Gym> getGym(@Header("Authorization") String token, @Path("id") String gymId);
    }
}
