/*
 * Runs the result screen shown after a session. Building the launcher activity makes the app fetch
 * its app settings from the class-rule server, and the test polls until cross-promo is enabled.
 * resultScreen brings the database to a given session count and opens FitnessAppSharingActivity
 * with the result intent. The test shares from the second screen and skips on the third.
 */
package com.dradatro.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.model.SharingInfo;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.activities.CrossPromoActivity;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.FitnessAppSharingActivity;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.ResultIntentFactory;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The result screen a session ends on (MainActivityAccountTest follows a share from the sharing service to the screen in front).
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * A class rule, so one server runs around all tests of this class.
     */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    /** Share hands the session with its comment to the sharing service; the cross-promo screen follows the second session, the rate-us prompt the third. */
    @Test
    public void resultScreenSharesThenCrossPromoOrRateUs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataTestSupport.newProcess();
        DataTestSupport.startProvider(app);
        // the launcher takes the app settings the server serves, the cross-promo screen among them
        Robolectric.buildActivity(FitnessAppLoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Polls up to 200 times, 50 ms apart, about 10 seconds, idling the main looper so posted
        // results arrive. If the flag never turns true, the loop just ends and the cross-promo
        // assertion below fails.
        for (int i = 0; i < 200 && !PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().enableCrossPromoScreen.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        SharingActivity second = resultScreen(2);
        ((EditText) second.findViewById(R.id.session_sharing_comment)).setText("Deep ones today");
        second.findViewById(R.id.session_sharing_share).performClick();
        // The share click starts a service whose sharingInfo extra carries the typed comment under
        // the key "comment".
        SharingInfo shared = (SharingInfo) shadowOf(app).getNextStartedService().getSerializableExtra("sharingInfo");
        assertEquals("Deep ones today", shared.getParameters().get("comment"));
        // After the second session the cross-promo screen is the next activity.
        assertEquals(CrossPromoActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        SharingActivity third = resultScreen(3);
        third.findViewById(R.id.session_sharing_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the work the click posts runs before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());
    }

    /** The result screen of the session that brings the count to this many, as the session screen opens it. */
    private static SharingActivity resultScreen(int sessions) {
        Application app = RuntimeEnvironment.getApplication();
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(app);
        long userId = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        long now = System.currentTimeMillis();
        Session session = null;
        // Inserts copies of one session until the count reaches the target: with two stored,
        // resultScreen(3) inserts one. If the count is already reached, session stays null and
        // null is handed on.
        while (db.getSessionCount() < sessions) {
            // Started ten minutes ago (600000 ms) and ended one minute ago (60000 ms).
            session = new Session(0, 1, 20, 8, 0, SessionType.RECORD, false, 6, now - 600000, now - 60000, 0, userId, 16, false, false, false, false);
            db.insertSession(session, false);
        }
        // Set before the activity is built, in the order the session screen uses.
        PushUpViewModel.getInstance().getMainViewModel().setSession(session);
        return Robolectric.buildActivity(FitnessAppSharingActivity.class, ResultIntentFactory.createResultIntent(app, false)).setup().get();
    }
}
