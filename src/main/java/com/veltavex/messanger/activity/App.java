/*
 * Holds the running Application in a static field so helpers without a Context can reach
 * preferences; Session reads the user's id and avatar from them on every call.
 */
package com.veltavex.messanger.activity;

import android.app.Application;
import android.preference.PreferenceManager;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until the Application is created.
        instance = this;
    }

    public Session getSession() {
        return new Session();
    }

    public static class Session {
        public String getUserid() {
            return PreferenceManager.getDefaultSharedPreferences(instance).getString("userid", "");
        }

        public String getAvatar() {
            return PreferenceManager.getDefaultSharedPreferences(instance).getString("avatar", "");
        }
    }
}
