package com.dradatro.android.gamification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static com.dradatro.android.webservice.Calls.convert;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.gamification.GamificationData;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;
import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSet;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.FitnessApplication;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.webservice.Calls;
import com.dradatro.android.webservice.Calls.Outcome;
import com.dradatro.android.webservice.Calls.Request;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Rule: the app pointed at the stand-in server, users who log in and upload sessions there.
 */
public final class GamificationServer extends StandInServer {
    /** Starts the server and the app's services with the server setting pointing at it. */
    @Override
    protected void before() throws Throwable {
        super.before();
        FitnessApplication app = (FitnessApplication) RuntimeEnvironment.getApplication();
        app.setupServices(app);
        // the app's content provider starts with the app, as on a device
        app.getContentResolver().acquireContentProviderClient(app.getString(R.string.flavor_contentprovider_sqlite)).release();
    }

    /** Registers a user, takes the session token and makes it the app's logged-in user; returns the id. */
    public static long logIn(String email, String firstName) throws Exception {
        UserData data = new UserData();
        data.setFirstName(firstName);
        final RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword("pw");
        request.setUserData(data);
        RegisterUserResponse response = (RegisterUserResponse) call(new Request() {
            @Override
            public void send(WebServiceCallback callback) {
                Webservice.registerUser(convert(request, RegisterUserResponse.class), callback);
            }
        });
        Webservice.setSessionToken(response.getAccessToken());
        // kept as the app's login does, for the calls that log in again first
        Webservice.setRtLoginRequest(WebserviceRequests.loginUser(email, "pw"));
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        user.id.set(response.getUserId().longValue());
        user.email.set(email);
        user.password.set("pw");
        user.loginType.set(1);
        user.firstName.set(firstName);
        // a logged-in user has passed the birthday step of the registration
        user.birthday.set(new GregorianCalendar(1990, Calendar.MAY, 1));
        return response.getUserId().longValue();
    }

    /** Uploads a squat session of the logged-in user with one set of this many repetitions. */
    public void uploadSession(int repetitions) throws Exception {
        FitnessSet set = new FitnessSet();
        set.setRepetitions(repetitions);
        FitnessSessionData fitness = new FitnessSessionData();
        fitness.setSets(Collections.singletonList(set));
        fitness.setMaxRepetitions(repetitions);
        ExtendedSportSessionData extended = new ExtendedSportSessionData();
        extended.setFitness(fitness);
        final RunSessionUploadRequest request = new RunSessionUploadRequest();
        request.setSportTypeId(16);
        request.setStartTime(System.currentTimeMillis());
        request.setExtendedData(extended);
        request.setGamification(new GamificationData());
        call(new Request() {
            @Override
            public void send(WebServiceCallback callback) {
                Webservice.uploadManualSession(convert(request, RunSessionUploadResponse.class), callback);
            }
        });
    }

    /** Fetches the user's gamification from the server and caches it, as the me tab does after a login. */
    public void fetchGamification() throws Exception {
        GamificationResponse response = (GamificationResponse) call(new Request() {
            @Override
            public void send(WebServiceCallback callback) {
                Webservice.getGamification(WebserviceRequests.gamification(0), callback);
            }
        });
        FitnessAppCache.getInstance(RuntimeEnvironment.getApplication()).saveGamificationResponse(response, true);
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the fake clock moves with the real one, so delayed refreshes (e.g. a debounced reload) run too
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The response of a call that must succeed with one. */
    private static Object call(Request request) throws Exception {
        Outcome outcome = Calls.call(request);
        assertNotNull(outcome.success ? "no result" : outcome.status + " " + outcome.result, outcome.success ? outcome.result : null);
        return outcome.result;
    }
}
