package com.galreria.wodsapp.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galreria.wodsapp.Helpers.Functions;
import com.galreria.wodsapp.Helpers.NoConnectivityException;
import com.galreria.wodsapp.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit for the gym's REST API. The base URL is the "api_base_url" entry of the
 * "settings" preferences, or R.string.api_base_url when that is unset; callbacks run on the main
 * looper, and a request made while offline fails with NoConnectivityException.
 */
public class Network {

    private static Network instance;
    private final Retrofit retrofit;
    private final String baseUrl;

    private Network(final Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    if (!Functions.isOnline(context)) {
                        throw new NoConnectivityException();
                    }
                    return chain.proceed(chain.request());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static synchronized Network getInstance(Context context) {
        Context app = context.getApplicationContext();
        String url = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("api_base_url", app.getString(R.string.api_base_url));
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new Network(app, url);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
