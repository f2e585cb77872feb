/*
 * Builds a new Retrofit client per call, with the base URL read from default preferences under
 * server_url (localhost:8080 when unset).
 */
package com.veltavex.messanger.activity;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    public static Retrofit getRetrofit() {
        String url = PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString("server_url", "http://localhost:8080/");
        // Callbacks are posted to the main thread, so response handlers may touch views.
        return new Retrofit.Builder().baseUrl(url).callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
}
