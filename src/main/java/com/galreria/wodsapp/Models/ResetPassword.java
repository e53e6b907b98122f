/*
 * Models the forgot-password reply and declares the Retrofit call that posts the email as a form
 * field and reads the message from the reply.
 */
package com.galreria.wodsapp.Models;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The forgot-password reply: only a message. The request carries no token.
 */
public class ResetPassword {

    private String message;

    public String getMessage() {
        return message;
    }

    public interface NetworkClient {
        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST("/api/password/forgot")
        Call<ResetPassword> forgotPassword(@Field("email") String email);
    }
}
