package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.fragments.RegistrationFragment;
import com.dradatro.android.common.util.AppSettingsUpdater;
import com.dradatro.android.common.util.LoginUtils;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The login and registration jobs, each started from the manifest's launcher against the stand-in
 * server, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    /** The launcher shows the login screen; skip leads on to the main screen. */
    @Test
    public void launcherShowsLoginAndSkipLeadsOn() {
        Activity login = launch();
        assertTrue(login instanceof FitnessAppLoginActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_skip).getVisibility());

        click(login, R.id.login_skip);

        assertTrue(login.isFinishing());
        assertEquals(4, (int) user().loginType.get());
        String main = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getWelcomeMessage();
        assertEquals(main, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A field left empty keeps the form from being sent; filled in, the user is registered and logged in. */
    @Test
    public void registerWithAFieldLeftEmptyThenFixed() {
        Activity login = launch();
        click(login, R.id.login_register);
        ShadowActivity.IntentForResult toRegistration = shadowOf(login).getNextStartedActivityForResult();
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, toRegistration.intent).setup().get();

        type(registration, R.id.fragment_registration_first_name, "Rita");
        type(registration, R.id.fragment_registration_email, "rita@mail.example");
        type(registration, R.id.fragment_registration_password, "secret-rita");
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1990);
        pickGender(registration, R.id.menu_gender_female);
        click(registration, R.id.fragment_registration_join);

        assertNotNull(((TextView) registration.findViewById(R.id.fragment_registration_last_name)).getError());
        assertFalse(registration.isFinishing());

        type(registration, R.id.fragment_registration_last_name, "Roth");
        click(registration, R.id.fragment_registration_join);
        await(registration::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertTrue(user().isUserLoggedIn());
        assertEquals("rita@mail.example", user().email.get());
        assertEquals("Roth", user().lastName.get());
        assertEquals("F", user().gender.get());
        assertEquals(1, (int) user().loginType.get());
        shadowOf(login).receiveResult(toRegistration.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** A wrong password is refused with the server's 402 message; the right one logs in. */
    @Test
    public void logInAndOnceWithAWrongPassword() {
        registerAtServer("lena@mail.example", "secret-lena", "Lena");
        Activity login = launch();

        type(login, R.id.login_email, "lena@mail.example");
        type(login, R.id.login_password, "secret-lina");
        click(login, R.id.login_button);
        TextView message = (TextView) login.findViewById(R.id.login_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.invalid_user_or_password), message.getText().toString());
        assertFalse(user().isUserLoggedIn());

        type(login, R.id.login_password, "secret-lena");
        click(login, R.id.login_button);
        await(login::isFinishing);

        assertTrue(user().isUserLoggedIn());
        assertEquals(1, (int) user().loginType.get());
        assertEquals("Lena", user().firstName.get());
        assertNotNull(Webservice.getSessionToken());
    }

    @Test
    public void resetPassword() {
        registerAtServer("paul@mail.example", "secret-paul", "Paul");
        Activity login = launch();

        type(login, R.id.login_email, "paul@mail.example");
        click(login, R.id.login_forgot_password);
        TextView message = (TextView) login.findViewById(R.id.login_message);
        await(() -> message.getVisibility() == View.VISIBLE);

        assertEquals(login.getString(R.string.forgot_password_email_successful), message.getText().toString());
    }

    /** A new Facebook user completes the prefilled form and is registered with the Facebook token. */
    @Test
    public void facebookSignIn() {
        System.setProperty("stubs.facebook.email", "fiona@mail.example");
        try {
            Activity login = launch();
            click(login, R.id.login_facebook);
            Intent toRegistration = awaitStartedForResult(login, RegistrationActivity.class);
            Activity registration = Robolectric.buildActivity(RegistrationActivity.class, toRegistration).setup().get();

            assertEquals("fiona@mail.example", text(registration, R.id.fragment_registration_email));
            assertEquals(View.GONE, registration.findViewById(R.id.fragment_registration_password_container).getVisibility());
            pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1985);
            pickGender(registration, R.id.menu_gender_female);
            click(registration, R.id.fragment_registration_join);
            await(registration::isFinishing);

            assertTrue(user().isUserLoggedIn());
            assertTrue(user().isFacebookLogin());
            assertEquals("fiona@mail.example", user().email.get());
        } finally {
            System.clearProperty("stubs.facebook.email");
        }
    }

    /** Google sign-in asks for the accounts permission; granted, the new user logs in and completes the data form. */
    @Test
    public void googleSignIn() {
        Activity login = launch();
        click(login, R.id.login_google);
        assertEquals(4, shadowOf(login).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        login.onRequestPermissionsResult(4, new String[]{android.Manifest.permission.GET_ACCOUNTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent update = awaitStartedForResult(login, RegistrationActivity.class);

        assertTrue(user().isUserLoggedIn());
        assertEquals(3, (int) user().loginType.get());
        assertEquals("google.user@example.com", user().email.get());
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, update).setup().get();
        type(registration, R.id.fragment_registration_first_name, "Gina");
        type(registration, R.id.fragment_registration_last_name, "Gray");
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1991);
        pickGender(registration, R.id.menu_gender_female);
        click(registration, R.id.fragment_registration_join);
        await(registration::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertEquals("Gina", user().firstName.get());
        assertTrue(user().hasBirthday.get());
    }

    /** Onboarding: height, weight and birthday picked are stored for the user. */
    @Test
    public void onboardingValuesStored() {
        Activity onboarding = Robolectric.buildActivity(RegistrationAdditionsActivity.class).setup().get();

        click(onboarding, R.id.fragment_basic_registration_additions_height);
        MaterialDialog heightDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) heightDialog.findViewById(R.id.dialog_height_metric_picker_cm)).setValue(172);
        heightDialog.getActionButton(DialogAction.POSITIVE).performClick();
        click(onboarding, R.id.fragment_basic_registration_additions_weight);
        MaterialDialog weightDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) weightDialog.findViewById(R.id.login_dialog_weight_picker_whole)).setValue(68);
        ((NumberPicker) weightDialog.findViewById(R.id.login_dialog_weight_picker_tenth)).setValue(5);
        weightDialog.getActionButton(DialogAction.POSITIVE).performClick();
        pickBirthday(onboarding, R.id.fragment_basic_registration_additions_birthday, 1992);
        click(onboarding, R.id.login_additions_done);

        assertTrue(onboarding.isFinishing());
        assertEquals(1.72f, user().height.get(), 0.001f);
        assertEquals(68.5f, user().weight.get(), 0.001f);
        assertFalse(user().isDefaultHeight.get());
        assertFalse(user().isDefaultWeight.get());
        assertEquals(1992, user().birthday.get().get(Calendar.YEAR));
        assertTrue(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.get());
    }

    /** A logged-in user passes the login screen; after logout it shows again. */
    @Test
    public void logOut() {
        registerAtServer("olga@mail.example", "secret-olga", "Olga");
        Activity login = launch();
        type(login, R.id.login_email, "olga@mail.example");
        type(login, R.id.login_password, "secret-olga");
        click(login, R.id.login_button);
        await(login::isFinishing);
        assertTrue(launch().isFinishing());

        assertTrue(new LoginUtils().logout2(RuntimeEnvironment.getApplication()));

        assertFalse(user().isUserLoggedIn());
        assertNull(user().email.get());
        assertNull(Webservice.getSessionToken());
        assertFalse(launch().isFinishing());
    }

    // ---- the rules ----

    /** E-mail taken: the server's 460 is told in a dialog and the form stays. */
    @Test
    public void registeringATakenEmailShowsUserExists() {
        registerAtServer("tom@mail.example", "secret-tom", "Tom");
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.fragment_registration_first_name, "Tom");
        type(registration, R.id.fragment_registration_last_name, "Other");
        type(registration, R.id.fragment_registration_email, "tom@mail.example");
        type(registration, R.id.fragment_registration_password, "secret-2");
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1980);
        pickGender(registration, R.id.menu_gender_male);
        click(registration, R.id.fragment_registration_join);

        String userExists = registration.getString(R.string.user_already_exists);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), userExists));
        assertFalse(registration.isFinishing());
        assertFalse(user().isUserLoggedIn());
    }

    /** A birthday less than 13 years ago is refused. */
    @Test
    public void birthdayMustBeThirteenYearsAgo() {
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        RegistrationFragment form = (RegistrationFragment) fragment(registration);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        form.onDateSet(null, year - 12, 0, 1);
        assertNotNull(((TextView) registration.findViewById(R.id.fragment_registration_birthday)).getError());
        form.onDateSet(null, year - 14, 0, 1);
        assertNull(((TextView) registration.findViewById(R.id.fragment_registration_birthday)).getError());
    }

    /** App settings the server sends as null keep their local value; the others are taken. */
    @Test
    public void appSettingsTheServerSendsAsNullKeepTheirValue() throws Exception {
        com.dradatro.android.common.viewmodel.AppSettings settings = ViewModel.getInstance().getSettingsViewModel().getAppSettings();
        Integer interval = settings.adRequestInterval.get();
        Boolean rating = settings.allowAppRating.get();
        at.dradatro.server.comm.resources.data.settings.AppSettings fromServer = new at.dradatro.server.comm.resources.data.settings.AppSettings();
        fromServer.setAdRequestInterval(null);
        fromServer.setShowRateDialog(null);
        fromServer.setUpsellingAdFrequencySessionCompleted(3);

        Method apply = AppSettingsUpdater.class.getDeclaredMethod("applySettings", fromServer.getClass());
        apply.setAccessible(true);
        apply.invoke(new AppSettingsUpdater(), fromServer);

        assertNotNull(interval);
        assertEquals(interval, settings.adRequestInterval.get());
        assertEquals(rating, settings.allowAppRating.get());
        assertEquals(3, (int) settings.upsellingAdFrequencySessionCompleted.get());
    }

    // ---- helpers ----

    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(FitnessAppLoginActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static User user() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        TextView field = (TextView) activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment fragment(Activity activity) {
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    /** Opens the date picker the way a tap does and picks 12 May of the year. */
    private static void pickBirthday(Activity activity, int id, int year) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, Calendar.MAY, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The gender popup's item, as its tap selects it. */
    private static void pickGender(Activity activity, int itemId) {
        try {
            Field menu = RegistrationFragment.class.getDeclaredField("genderMenu");
            menu.setAccessible(true);
            ((PopupMenu) menu.get(fragment(activity))).getMenu().performIdentifierAction(itemId, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void registerAtServer(String email, String password, String firstName) {
        UserData data = new UserData();
        data.setFirstName(firstName);
        data.setLastName("Test");
        data.setGender("F");
        data.setBirthday(0L);
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(data);
        int[] status = {0};
        Webservice.registerUser(WebserviceRequests.registerUser(request), new WebServiceCallback() {
            @Override
            public void onSuccess(int code, Object response) {
                status[0] = 200;
            }

            @Override
            public void onError(int code, Exception e, String message) {
                status[0] = code;
            }
        });
        await(() -> status[0] != 0);
        assertEquals(200, status[0]);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent awaitStartedForResult(Activity activity, Class<?> type) {
        Intent[] started = {null};
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                started[0] = next.intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the main looper while the web service's worker answers. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
