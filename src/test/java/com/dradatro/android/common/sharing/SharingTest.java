package com.dradatro.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.helper.SharingHelper;
import com.dradatro.android.common.sharing.model.SharingOptions;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.util.ShareResultListener;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.helpers.SessionStatisticsRequest;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.webservice.Webservice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private static final String SECRET = "squat-trainer-lite";

    @Rule
    public final StandInServer server = new StandInServer(SECRET);

    @Before
    public void startServer() {
        Application app = RuntimeEnvironment.getApplication();
        Webservice.initialize(app, server.url(), SECRET, null, null, "Vendor", "Model", "15", new String[] { "GSM", "232", "01" }, null,
                ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor(), "1080x1920", null);
    }

    /** A finished session shared with a comment from the sharing screen reaches the server, and the screen in front hears so. */
    @Test
    public void sharedSessionReachesTheServer() throws Exception {
        Session session = new Session();
        session.setType(PreferenceEnums.SessionType.RECORD);
        session.setPushupsSum(25);
        session.setStartTime(1000L);
        session.setEndTime(61000L);
        SharingOptions options = new SharingOptions();
        options.setComment("", true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SharingActivity.class);
        intent.putExtra("sharingInfo", new SessionStatisticsRequest(session));
        intent.putExtra("sharingOptions", options);
        SharingActivity screen = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        Listener listener = Robolectric.buildActivity(Listener.class).setup().get();
        SharingHelper.getInstance(app).onResume(listener);

        ((EditText) screen.findViewById(R.id.session_sharing_comment)).setText("Deep ones today");
        screen.findViewById(R.id.session_sharing_share).performClick();
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(SharingService.class, started).create().startCommand(0, 1);

        for (int i = 0; i < 200 && listener.results.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[progress, success]", listener.results.toString());
    }

    /** A result that comes while no screen listens is handed to the next listening screen that resumes, once. */
    @Test
    public void resultWaitsForTheNextListeningScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SharingHelper helper = SharingHelper.getInstance(app);
        helper.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        helper.onShareFinished(false, "offline");

        Listener first = Robolectric.buildActivity(Listener.class).setup().get();
        helper.onResume(first);
        Listener second = Robolectric.buildActivity(Listener.class).setup().get();
        helper.onResume(second);

        assertEquals("[failure]", first.results.toString());
        assertEquals("[]", second.results.toString());
    }

    public static class Listener extends Activity implements ShareResultListener {
        final List<String> results = new ArrayList<String>();

        @Override
        public void onShareProgress(int progress) {
            results.add("progress");
        }

        @Override
        public void onShareSuccess(int shareTarget, boolean showAchievements, String msg) {
            results.add("success");
        }

        @Override
        public void onShareFailure(int shareTarget, String msg) {
            results.add("failure");
        }
    }
}
