/*
 * Exercises the static calls of Webservice against the StandInServer rule. Before each test
 * setupServices runs on the application, wiring Webservice as the app's start does. Webservice
 * keeps static state (the session token and the stored login requests) that the tests set or clear
 * to choose a path. Each call goes through Calls.call, which waits for the first callback.
 * register and logIn reproduce the app's screens, and login builds the converter for the login
 * request.
 */
package com.dradatro.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dradatro.android.webservice.Calls.call;
import static com.dradatro.android.webservice.Calls.convert;

import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.pushup.FitnessApplication;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.webservice.Calls.Outcome;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's calls through Webservice against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {

    /**
     * JUnit brings this rule up around every test, so each test talks to its own server.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** The app's start hands Webservice its secret, the server setting and the configuration's hooks. */
    @Before
    public void startServices() {
        FitnessApplication app = (FitnessApplication) RuntimeEnvironment.getApplication();
        app.setupServices(app);
    }

    @Test
    public void headersAreSignedWithTheSessionSecret() throws Exception {
        Hashtable<String, String> headers = Webservice.buildHeaders();
        // Rebuilds the token from the same header values, so the date matches: SHA-1 of
        // "--key--secret--date--" in UTF-8.
        byte[] expected = MessageDigest.getInstance("SHA-1").digest(
                ("--" + headers.get("X-App-Key") + "--" + ApplicationStatus.getInstance().getAppSecret() + "--" + headers.get("X-Date") + "--").getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as positive; %040x pads to 40 hex digits,
        // since a digest starting with zero bytes would otherwise print shorter.
        assertEquals(String.format("%040x", new java.math.BigInteger(1, expected)), headers.get("X-Auth-Token"));
    }

    @Test
    public void theSessionTokenTravelsAsAccessTokenParameter() throws Exception {
        RegisterUserResponse registered = (RegisterUserResponse) register("hugo@mail.example", "pw", "Hugo").result;
        // Clearing both the stored login and the token leaves nothing to send or renew with, so
        // the 401 reaches the callback as the status.
        Webservice.setRtLoginRequest(null);
        Webservice.setSessionToken(null);

        Outcome without = call(cb -> Webservice.getMe(convert(new MeRequest(), MeResponse.class), cb));
        assertEquals(401, without.status);

        // Reuses the access token from the registration answer, with no login.
        Webservice.setSessionToken(registered.getAccessToken());
        Outcome with = call(cb -> Webservice.getMe(convert(new MeRequest(), MeResponse.class), cb));
        assertEquals("Hugo", ((MeResponse) with.result).getUserInfo().getUserData().getFirstName());
    }

    /** A 401 logs in once with the stored login, and the request is retried with the new token. */
    @Test
    public void anExpiredTokenIsRenewedByOneLoginAndTheRequestRetried() throws Exception {
        logIn("ida@mail.example", "Ida");
        // An invalid token while the login kept by logIn is still stored, so the server's 401 can
        // be answered by renewal.
        Webservice.setSessionToken("expired");

        Outcome retried = call(cb -> Webservice.getMe(convert(new MeRequest(), MeResponse.class), cb));

        assertTrue(retried.success);
        assertEquals("Ida", ((MeResponse) retried.result).getUserInfo().getUserData().getFirstName());
        // A changed token shows the renewed one was stored in Webservice.
        assertNotEquals("expired", Webservice.getSessionToken());
        // No second outcome within 500 ms: the callback fired once, and the first 401 was not also
        // reported.
        assertNull(retried.queue.poll(500, TimeUnit.MILLISECONDS));
    }

    /** Without a session token and without a stored login, an upload of the user's data is answered with -7. */
    @Test
    public void userDataUploadWithoutAnyLoginIsAnswered() throws Exception {
        // All three sources of credentials are cleared: the stored rt login, the fb login and the
        // token.
        Webservice.setRtLoginRequest(null);
        Webservice.setFbLoginRequest(null);
        Webservice.setSessionToken(null);

        Outcome upload = call(cb -> Webservice.uploadUserData(convert(new UserData(), Void.class), cb));

        // The status here is -7, not an HTTP code.
        assertEquals(-7, upload.status);
    }

    // ---- the app's side, as its start and screens do it ----

    private Outcome register(String email, String password, String firstName) throws Exception {
        UserData userData = new UserData();
        userData.setFirstName(firstName);
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(userData);
        return call(cb -> Webservice.registerUser(convert(request, RegisterUserResponse.class), cb));
    }

    /** Registers, then logs in as the login screen does: the login is kept and its token set. */
    private void logIn(String email, String firstName) throws Exception {
        register(email, "pw", firstName);
        // The renewal test depends on the login request staying stored after this call; the token
        // is then set by hand from the answer.
        LoginUserResponse login = (LoginUserResponse) call(cb -> Webservice.loginUser(login(email, "pw"), null, cb)).result;
        Webservice.setSessionToken(login.getAccessToken());
    }

    private static Converter<LoginUserRequest, LoginUserResponse> login(String email, String password) {
        LoginUserRequest request = new LoginUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        // Asks for accessToken as an additional attribute, which logIn reads from the login
        // answer.
        request.setAdditionalAttributes(new ArrayList<>(Collections.singletonList("accessToken")));
        return convert(request, LoginUserResponse.class);
    }
}
