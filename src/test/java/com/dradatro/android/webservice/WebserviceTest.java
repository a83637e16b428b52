package com.dradatro.android.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dradatro.android.webservice.Calls.call;
import static com.dradatro.android.webservice.Calls.convert;

import android.content.Context;

import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarRequest;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.webservice.Calls.Outcome;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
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

    private static final String SECRET = "session-secret";

    @Rule
    public final StandInServer server = new StandInServer(SECRET);

    @Before
    public void startServer() {
        initialize(SECRET);
    }

    @Test
    public void headersAreSignedWithTheSessionSecret() throws Exception {
        Hashtable<String, String> headers = Webservice.buildHeaders();
        byte[] expected = MessageDigest.getInstance("SHA-1").digest(
                ("--" + headers.get("X-App-Key") + "--" + SECRET + "--" + headers.get("X-Date") + "--").getBytes("UTF-8"));
        assertEquals(String.format("%040x", new java.math.BigInteger(1, expected)), headers.get("X-Auth-Token"));

        initialize("another-secret");
        Outcome unsigned = register("gina@mail.example", "pw", "Gina");
        assertFalse(unsigned.success);
        assertEquals(400, unsigned.status);
    }

    @Test
    public void theSessionTokenTravelsAsAccessTokenParameter() throws Exception {
        RegisterUserResponse registered = (RegisterUserResponse) register("hugo@mail.example", "pw", "Hugo").result;
        Webservice.setRtLoginRequest(null);
        Webservice.setSessionToken(null);

        Outcome without = call(cb -> Webservice.getMe(convert(new MeRequest(), MeResponse.class), cb));
        assertEquals(401, without.status);

        Webservice.setSessionToken(registered.getAccessToken());
        Outcome with = call(cb -> Webservice.getMe(convert(new MeRequest(), MeResponse.class), cb));
        assertEquals("Hugo", ((MeResponse) with.result).getUserInfo().getUserData().getFirstName());
    }

    /** A 401 logs in once with the stored login, and the request is retried with the new token. */
    @Test
    public void anExpiredTokenIsRenewedByOneLoginAndTheRequestRetried() throws Exception {
        logIn("ida@mail.example", "Ida");
        Webservice.setSessionToken("expired");

        Outcome retried = call(cb -> Webservice.getMe(convert(new MeRequest(), MeResponse.class), cb));

        assertTrue(retried.success);
        assertEquals("Ida", ((MeResponse) retried.result).getUserInfo().getUserData().getFirstName());
        assertNotEquals("expired", Webservice.getSessionToken());
        assertNull(retried.queue.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anUploadedAvatarIsServedUnderTheUrlTheUploadAnswers() throws Exception {
        RegisterUserResponse registered = (RegisterUserResponse) register("jan@mail.example", "pw", "Jan").result;
        Webservice.setSessionToken(registered.getAccessToken());
        byte[] image = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, '\r', '\n', 4, (byte) 0xff, (byte) 0xd9 };
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        UploadAvatarRequest request = new UploadAvatarRequest();
        request.setFile(file);

        Outcome upload = call(cb -> Webservice.uploadAvatar(registered.getUserId(), convert(request, UploadAvatarResponse.class), cb));

        String avatarUrl = ((UploadAvatarResponse) upload.result).getAvatarUrl();
        try (InputStream in = new URL(avatarUrl).openStream()) {
            byte[] served = new byte[image.length];
            assertEquals(image.length, in.read(served));
            assertArrayEquals(image, served);
        }
    }

    // ---- the app's side, as its start and screens do it ----

    private void initialize(String secret) {
        Context context = RuntimeEnvironment.getApplication();
        Webservice.setSessionToken(null);
        Webservice.setRtLoginRequest(null);
        Webservice.setFbLoginRequest(null);
        Webservice.initialize(context, server.url(), secret, null, null, "Vendor", "Model", "15",
                new String[] { "GSM", "232", "01" }, null, new NoHooks(), "1080x1920", "device-1");
    }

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
        LoginUserResponse login = (LoginUserResponse) call(cb -> Webservice.loginUser(login(email, "pw"), null, cb)).result;
        Webservice.setSessionToken(login.getAccessToken());
    }

    private static Converter<LoginUserRequest, LoginUserResponse> login(String email, String password) {
        LoginUserRequest request = new LoginUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setAdditionalAttributes(new ArrayList<>(Collections.singletonList("accessToken")));
        return convert(request, LoginUserResponse.class);
    }

    private static final class NoHooks implements WebserviceHooks {
        @Override
        public void logInfo(String message) {
        }

        @Override
        public void logError(String message, Throwable throwable) {
        }

        @Override
        public void logEvent(String eventName, KeyValue... keyValues) {
        }

        @Override
        public void configureClient(OkHttpClient client) {
        }

        @Override
        public void reset() {
        }

        @Override
        public void setBaseUrl(String url) {
        }

        @Override
        public void configureInterceptors(OkHttpClient client) {
        }
    }
}
