// Stand-in for Google Play services' AdvertisingIdClient (Play services can't be had here): a random
// id made on first use and kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("standin_advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
