/*
 * Checks that the app, started again with a registered user's e-mail and password in its user
 * settings, logs that user in against the server run by the StandInServer rule. A new account is
 * first registered through Webservice.registerUser. Its id and credentials are written into the
 * settings view model's User, and setupServices runs again. Then loginUser, called with null
 * arguments, must answer with the same user id. Calls.call turns each callback-based request into
 * an Outcome whose success flag and result the test reads.
 */
package com.dradatro.android.pushup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dradatro.android.webservice.Calls.call;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Calls.Outcome;
import com.dradatro.android.webservice.Calls.Request;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    /**
     * An instance rule, which JUnit applies around each test, so its before() has set the server
     * URL property by the time startServices runs.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** The app started again with the server setting pointing at the stand-in server. */
    @Before
    public void startServices() throws Exception {
        FitnessApplication app = (FitnessApplication) RuntimeEnvironment.getApplication();
        app.setupServices(app);
    }

    /** A user who logged in before is logged in again at the next start with the stored e-mail and password. */
    @Test
    public void storedLoginIsUsedAfterStart() throws Exception {
        // The id handed out at registration is the value the later login must return.
        long userId = ((RegisterUserResponse) register("dora@mail.example", "pw-dora").result).getUserId();
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        user.id.set(userId);
        user.email.set("dora@mail.example");
        user.password.set("pw-dora");
        user.loginType.set(1);
        // setupServices runs again only after the user settings are filled, so this start sees the
        // stored login.
        FitnessApplication app = (FitnessApplication) RuntimeEnvironment.getApplication();
        app.setupServices(app);

        Outcome login = call(new Request() {
            @Override
            public void send(WebServiceCallback callback) {
                // Both arguments are null, yet the test expects the registered user's id back,
                // i.e. a login with the credentials stored above.
                Webservice.loginUser(null, null, callback);
            }
        });
        assertTrue(login.success);
        assertEquals(userId, ((LoginUserResponse) login.result).getUserId().longValue());
    }

    /**
     * Builds a RegisterUserRequest with an empty UserData, converts it through
     * WebserviceRequests.registerUser, and blocks in Calls.call until the callback yields an
     * Outcome.
     */
    private static Outcome register(String email, String password) throws Exception {
        final RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(new UserData());
        return call(new Request() {
            @Override
            public void send(WebServiceCallback callback) {
                Webservice.registerUser(WebserviceRequests.registerUser(request), callback);
            }
        });
    }
}
