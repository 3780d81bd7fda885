/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the Firebase SDK is not served on Maven Central).
 * getToken() gives this install's device token: a random id made once and kept in the app's preferences
 * (kept for the process alone while FirebaseApp has not been initialised).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app != null) {
            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_TOKEN, null);
            if (stored == null) {
                stored = token != null ? token : UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, stored).apply();
            }
            token = stored;
        } else if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
