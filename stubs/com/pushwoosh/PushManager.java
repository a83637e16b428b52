// Stand-in for the PushWoosh SDK (the push service can't be had here): writes the user id and the
// tags it is sent to the Android log, and reports every send as done. The device id is made on
// first use and kept in the app's preferences.
package com.pushwoosh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushWoosh";
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
        Log.v(TAG, "startup");
    }

    public void registerForPushNotifications() {
        Log.v(TAG, "registered for push notifications");
    }

    public void setUserId(Context context, String userId) {
        Log.v(TAG, "user id " + userId);
    }

    public static String getPushwooshHWID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("standin_pushwoosh", Context.MODE_PRIVATE);
        String hwid = preferences.getString("hwid", null);
        if (hwid == null) {
            hwid = UUID.randomUUID().toString();
            preferences.edit().putString("hwid", hwid).apply();
        }
        return hwid;
    }

    public static void sendTags(Context context, final Map<String, Object> newTags, final SendPushTagsCallBack callBack) {
        Log.v(TAG, "tags " + newTags);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.taskStarted();
                    callBack.onSentTagsSuccess(new HashMap<String, String>());
                }
            }
        });
    }
}
