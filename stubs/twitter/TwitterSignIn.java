// Stand-in for the Twitter sign-in and status service (Twitter can't be had here): authorising
// always succeeds for the screen name in the system property "stubs.twitter.name" (default
// twitter_user) with a token it makes, kept in the app's preferences until reset; a status update is
// logged.
package twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradatro.android.interfaces.TwDialogListener;
import com.dradatro.android.interfaces.TwitterAppInterface;

import java.util.UUID;

public class TwitterSignIn implements TwitterAppInterface {
    private final SharedPreferences preferences;
    private TwDialogListener listener;

    public TwitterSignIn(Context context) {
        preferences = context.getSharedPreferences("stand_in_twitter", Context.MODE_PRIVATE);
    }

    @Override
    public boolean hasAccessToken() {
        return preferences.getString("token", null) != null;
    }

    @Override
    public void resetAccessToken() {
        preferences.edit().remove("token").apply();
    }

    @Override
    public void setListener(TwDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void authorize(Activity activity) {
        final String name = System.getProperty("stubs.twitter.name", "twitter_user");
        preferences.edit().putString("token", "standin-twitter-" + UUID.randomUUID()).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(name);
                }
            }
        });
    }

    @Override
    public void updateStatus(String status) {
        Log.i("TwitterSignIn", "status: " + status);
    }
}
