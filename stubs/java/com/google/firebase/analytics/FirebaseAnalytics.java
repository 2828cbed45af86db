package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Analytics, which cannot start outside an Android Gradle build: it keeps
 * one app instance id an install, made at first use.
 */
public final class FirebaseAnalytics {
    private static final String KEY = "app_instance_id";
    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getSharedPreferences("firebase_analytics_stand_in", Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // Makes a new instance on every call, unlike Firebase, where getInstance returns one
        // shared instance.
        return new FirebaseAnalytics(context);
    }

    public synchronized Task<String> getAppInstanceId() {
        String id = preferences.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY, id).commit();
        }
        return Tasks.forResult(id);
    }
}
