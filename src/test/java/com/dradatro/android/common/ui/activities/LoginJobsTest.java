/*
 * Drives the app's login, registration, onboarding, log-out and what's-new screens under
 * Robolectric, and checks the user settings, the web service's session token and the answers of
 * the server run as a class rule. Every flow begins at launch, which starts the login activity
 * with the package's launch intent. The tests share state through singletons: ViewModel's user and
 * app settings, Webservice's session token and the Facebook session manager. The UI helpers idle
 * the main looper after each action, and await keeps idling while it polls, so callbacks posted
 * from the web service's worker reach the screens. status turns a callback-style web service call
 * into one status code that a test can compare.
 */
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
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.fragments.RegistrationFragment;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.FitnessApplication;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.activities.SettingsActivity;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.AccountSyncTask;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.settings.SettingsFragment;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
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

    /**
     * A class rule wraps the whole class, so one server serves every test and the users registered
     * in one test stay registered for later tests. That is why the tests use different e-mail
     * addresses.
     */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    /** The Facebook stand-in's session outlives the test's app: each test starts without one. */
    @After
    public void closeFacebookSession() {
        // The manager is fetched for the application of the test now ending.
        FacebookSessionManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /** The launcher shows the login screen; skip leads on to the main screen. */
    @Test
    public void launcherShowsLoginAndSkipLeadsOn() {
        // launch has already idled the looper, so the views checked below are in their state after
        // start-up.
        Activity login = launch();
        assertTrue(login instanceof FitnessAppLoginActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_skip).getVisibility());

        // Skipping finishes the login screen and starts the next activity instead of opening a new
        // screen in place.
        click(login, R.id.login_skip);

        assertTrue(login.isFinishing());
        // The login type the code stores for a skipped login, compared as an int because the
        // setting holds a boxed value.
        assertEquals(4, (int) user().loginType.get());
        // The expected class comes from the project configuration, so the check follows whatever
        // main activity that configuration names.
        String main = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getMainActivityClassName();
        assertEquals(main, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A field left empty keeps the form from being sent; filled in, the user is registered and logged in. */
    @Test
    public void registerWithAFieldLeftEmptyThenFixed() {
        Activity login = launch();
        click(login, R.id.login_register);
        // Robolectric only records the intent, and this call takes it from the queue, so the
        // registration activity has to be built from it by hand.
        ShadowActivity.IntentForResult toRegistration = shadowOf(login).getNextStartedActivityForResult();
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, toRegistration.intent).setup().get();

        type(registration, R.id.fragment_registration_first_name, "Rita");
        type(registration, R.id.fragment_registration_email, "rita@mail.example");
        type(registration, R.id.fragment_registration_password, "secret-rita");
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1990);
        pickGender(registration, R.id.menu_gender_female);
        // The last name is the one field not filled in yet, so this first join has to be rejected.
        click(registration, R.id.fragment_registration_join);

        // The rejection is shown as an error on the empty field, and the screen stays open.
        assertNotNull(((TextView) registration.findViewById(R.id.fragment_registration_last_name)).getError());
        assertFalse(registration.isFinishing());

        // Only the missing field is typed; the other values and picks are still in the form.
        type(registration, R.id.fragment_registration_last_name, "Roth");
        click(registration, R.id.fragment_registration_join);
        // Registration goes through the server and answers on a worker, so the test polls until
        // the screen finishes.
        await(registration::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertTrue(user().isUserLoggedIn());
        assertEquals("rita@mail.example", user().email.get());
        assertEquals("Roth", user().lastName.get());
        assertEquals("F", user().gender.get());
        assertEquals(1, (int) user().loginType.get());
        // Robolectric does not pass results between activities on its own, so the OK result is
        // handed to the login screen, which must then finish.
        shadowOf(login).receiveResult(toRegistration.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** The registration form names each field, and its join button says Register. */
    @Test
    public void registrationFormIsLabelled() {
        Activity login = launch();
        click(login, R.id.login_register);
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();

        for (int id : new int[]{R.id.fragment_registration_first_name, R.id.fragment_registration_last_name, R.id.fragment_registration_email,
                R.id.fragment_registration_password, R.id.fragment_registration_birthday, R.id.fragment_registration_gender}) {
            // TextUtils.isEmpty treats a null hint and an empty hint alike, so both fail the
            // check.
            assertFalse(android.text.TextUtils.isEmpty(((TextView) registration.findViewById(id)).getHint()));
        }
        // The button text is compared with the string resource, so the check holds in any locale
        // the resources support.
        assertEquals(registration.getString(R.string.login_register), text(registration, R.id.fragment_registration_join));
    }

    /** The sessions a user who just registered through the form has on the phone are uploaded by the account sync. */
    @Test
    public void newUsersSessionsAreUploaded() {
        // The data layer is prepared before the user is registered and before the session below is
        // stored; logOut does the same before its flow.
        DataTestSupport.newProcess();
        DataTestSupport.startProvider(RuntimeEnvironment.getApplication());
        registerThroughForm("nina@mail.example");
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Session session = new Session();
        session.setType(SessionType.TRAINING);
        // A one-minute training session that ends now, tied to the id the server gave the user who
        // just registered.
        session.setStartTime(System.currentTimeMillis() - 60000);
        session.setEndTime(System.currentTimeMillis());
        session.setUserId(user().id.get());
        db.insertSession(session, false);

        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        boolean[] synced = {false};
        new AccountSyncTask().syncData(RuntimeEnvironment.getApplication(), () -> synced[0] = true);
        // syncData reports completion through the callback, so the test waits for that call and
        // not for the method to return.
        await(() -> synced[0]);

        // No session left in the offline list means the sync uploaded the one stored above.
        assertTrue(db.getOfflineSessionIds().isEmpty());
    }

    /** A wrong password is refused with the server's 402 message; the right one logs in. */
    @Test
    public void logInAndOnceWithAWrongPassword() {
        // The account is created straight through the web service, so the login screen is tested
        // only for logging in.
        registerAtServer("lena@mail.example", "secret-lena", "Lena");
        Activity login = launch();

        type(login, R.id.login_email, "lena@mail.example");
        // The password differs from the registered one by a single letter, so the e-mail exists
        // and only the password is wrong.
        type(login, R.id.login_password, "secret-lina");
        click(login, R.id.login_button);
        TextView message = (TextView) login.findViewById(R.id.login_message);
        // The message view becomes visible only once the server's refusal has been handled on the
        // main thread.
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.invalid_user_or_password), message.getText().toString());
        assertFalse(user().isUserLoggedIn());

        // setText replaces the wrong password; the e-mail typed before is kept.
        type(login, R.id.login_password, "secret-lena");
        click(login, R.id.login_button);
        await(login::isFinishing);

        assertTrue(user().isUserLoggedIn());
        assertEquals(1, (int) user().loginType.get());
        assertEquals("Lena", user().firstName.get());
        // A successful login leaves a session token in the web service for later calls.
        assertNotNull(Webservice.getSessionToken());
    }

    /**
     * Forgot-password sends the typed e-mail to the server, and the login screen shows the success
     * text once the answer arrives.
     */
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
        // The Facebook sign-in used here reports this e-mail, and the form then shows it
        // prefilled; the finally block clears the property so later tests get the default account.
        System.setProperty("stubs.facebook.email", "fiona@mail.example");
        try {
            Activity login = launch();
            click(login, R.id.login_facebook);
            // The Facebook flow opens the form asynchronously, so the test polls the recorded
            // intents until the registration activity appears.
            Intent toRegistration = awaitStartedForResult(login, RegistrationActivity.class);
            Activity registration = Robolectric.buildActivity(RegistrationActivity.class, toRegistration).setup().get();

            assertEquals("fiona@mail.example", text(registration, R.id.fragment_registration_email));
            // A Facebook user has no password, so the password container is gone and the form
            // sends without one.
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

    /** A Facebook user signs in again (with a new Facebook token) and is logged in as the same user. */
    @Test
    public void facebookUserSignsInAgain() {
        // registerWithFacebook runs without the e-mail property, so it uses the default Facebook
        // account.
        registerWithFacebook();
        long id = user().id.get();
        // The local user is cleared, so the id checked below can only come back from the server
        // through the second sign-in.
        user().resetUser();

        Activity login = launch();
        click(login, R.id.login_facebook);
        await(login::isFinishing);

        // The same id shows the server matched the new Facebook token to the account that already
        // exists.
        assertEquals(id, (long) user().id.get());
        assertTrue(user().isFacebookLogin());
    }

    /** After a restart, a Facebook user registered through the form logs in again by the stored Facebook token once the session has run out. */
    @Test
    public void facebookUserLogsInAgainAfterRestart() {
        System.setProperty("stubs.facebook.email", "fritz@mail.example");
        try {
            registerWithFacebook();
            // After restart only the stored login is left, and the token set next is one the
            // server has never issued.
            restart();
            Webservice.setSessionToken("run-out");

            // A 200 here means updateUser got past the unknown token by logging in again with the
            // stored Facebook token.
            assertEquals(200, status(callback -> new AccountSyncTask().updateUser(null, callback)));
        } finally {
            System.clearProperty("stubs.facebook.email");
        }
    }

    /** Google sign-in asks for the accounts permission; granted, the new user logs in and onboarding greets them by name. */
    @Test
    public void googleSignIn() {
        Activity login = launch();
        click(login, R.id.login_google);
        // The click only asks for GET_ACCOUNTS, under this request code; nothing is logged in
        // before the permission result arrives.
        assertEquals(4, shadowOf(login).getLastRequestedPermission().requestCode);

        // The grant and the result callback are both done by hand, because Robolectric answers no
        // permission request by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        login.onRequestPermissionsResult(4, new String[]{android.Manifest.permission.GET_ACCOUNTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        await(login::isFinishing);

        assertTrue(user().isUserLoggedIn());
        assertEquals(3, (int) user().loginType.get());
        // The account used when no stubs.google.account property is set.
        assertEquals("google.user@example.com", user().email.get());
        // started skips any other intents the login screen queued before it reaches onboarding.
        Activity onboarding = Robolectric.buildActivity(RegistrationAdditionsActivity.class, started(login, RegistrationAdditionsActivity.class)).setup().get();
        // The welcome text is formatted with the provider's name, and shows searches the whole
        // window for it.
        assertTrue(shows(onboarding.getWindow().getDecorView(), onboarding.getString(R.string.registration_welcome, "Google")));
    }

    /** A Google user's login carries on after a restart. */
    @Test
    public void googleUserAfterRestart() {
        // The e-mail of the Google account that the sign-in picks in this test.
        System.setProperty("stubs.google.account", "gabi@mail.example");
        try {
            Activity login = launch();
            // The permission is granted before the click, so sign-in goes ahead without a
            // permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
            click(login, R.id.login_google);
            // The login screen's finish is not awaited; the flag in the user settings is enough
            // for the restart below.
            await(user()::isUserLoggedIn);
            restart();

            assertEquals(200, status(callback -> new AccountSyncTask().updateUser(null, callback)));
        } finally {
            System.clearProperty("stubs.google.account");
        }
    }

    /** A new user meets onboarding after registering, and not at the next start; the height and weight picked there reach the server. */
    @Test
    public void onboardingAfterRegistering() {
        // The returned login screen has already received the registration's result, so its queue
        // holds the onboarding intent.
        Activity login = registerThroughForm("otto@mail.example");
        Activity onboarding = Robolectric.buildActivity(RegistrationAdditionsActivity.class, started(login, RegistrationAdditionsActivity.class)).setup().get();

        click(onboarding, R.id.fragment_basic_registration_additions_height);
        MaterialDialog heightDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // registered in the US (the test's locale), the user measures in feet and inches
        ((NumberPicker) heightDialog.findViewById(R.id.dialog_height_imperial_picker_feet)).setValue(5);
        ((NumberPicker) heightDialog.findViewById(R.id.dialog_height_imperial_picker_inches)).setValue(8);
        // The positive button applies the picked height; the dialog is found as the latest one
        // shown because the click opened it.
        heightDialog.getActionButton(DialogAction.POSITIVE).performClick();
        click(onboarding, R.id.fragment_basic_registration_additions_weight);
        MaterialDialog weightDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) weightDialog.findViewById(R.id.login_dialog_weight_picker_whole)).setValue(68);
        ((NumberPicker) weightDialog.findViewById(R.id.login_dialog_weight_picker_tenth)).setValue(5);
        // 68 whole and 5 tenths make the 68.5 expected from the server below.
        weightDialog.getActionButton(DialogAction.POSITIVE).performClick();
        click(onboarding, R.id.login_additions_done);

        assertTrue(onboarding.isFinishing());
        // A new launch while logged in queues no onboarding, so started returns null.
        assertNull(started(launch(), RegistrationAdditionsActivity.class));
        // the phone's values give way to the server's at the next sync
        user().height.set(1.5f);
        user().weight.set(50f);
        assertEquals(200, status(callback -> new AccountSyncTask().updateUser(null, callback)));
        // 5 feet 8 inches is 68 inches, and 68 × 0.0254 m gives 1.7272 m, which the server sends
        // back.
        assertEquals(1.7272f, user().height.get(), 0.001f);
        assertEquals(68.5f, user().weight.get(), 0.001f);
        assertFalse(user().isDefaultHeight.get());
        assertFalse(user().isDefaultWeight.get());
        // Onboarding leaves the first-view-after-login flag set.
        assertTrue(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.get());
    }

    /** A logged-in user passes the login screen; after log out in the settings it shows again and the server refuses the old token. */
    @Test
    public void logOut() {
        DataTestSupport.newProcess();
        DataTestSupport.startProvider(RuntimeEnvironment.getApplication());
        registerAtServer("olga@mail.example", "secret-olga", "Olga");
        Activity login = launch();
        type(login, R.id.login_email, "olga@mail.example");
        type(login, R.id.login_password, "secret-olga");
        click(login, R.id.login_button);
        await(login::isFinishing);
        // A launch while logged in finishes at once, passing the login screen by.
        assertTrue(launch().isFinishing());
        // The token is kept so the server's refusal of it can be checked after logging out.
        String token = Webservice.getSessionToken();
        // The main screen is built from the intent the login screen queued when it finished.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_main_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SettingsFragment entries = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);

        // Clicking the settings entry with the key login logs out; the token is cleared only after
        // the server's answer, so the test polls for it.
        entries.findPreference("login").performClick(entries.getPreferenceScreen());
        await(() -> Webservice.getSessionToken() == null);

        assertFalse(user().isUserLoggedIn());
        assertEquals(FitnessAppLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Logged out, a new launch stays on the login screen.
        assertFalse(launch().isFinishing());
        Webservice.setSessionToken(token);
        // 401 shows the server dropped the old session, not just the app.
        assertEquals(401, status(callback -> new AccountSyncTask().updateUser(null, callback)));
    }

    /** After a version change what's new shows its page once; OK closes it. */
    @Test
    public void whatsNewOnceAfterVersionChange() {
        // A stored version code one below the running app's counts as a version change.
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().versionCode.set(ApplicationStatus.getInstance().getAppInfo().versionCode - 1);
        Activity login = launch();
        click(login, R.id.login_skip);
        // What's new is started from the login screen when the user skips, so it is found in that
        // screen's queue.
        Activity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, started(login, WhatsNewActivity.class)).setup().get();

        assertEquals(whatsNew.getString(R.string.login_whats_new_title), text(whatsNew, R.id.fragment_whats_new_headline));
        click(whatsNew, R.id.fragment_whats_new_got_it_button);
        assertTrue(whatsNew.isFinishing());
        // The version code stored when the page was closed stops a second showing.
        Activity again = launch();
        click(again, R.id.login_skip);
        assertNull(started(again, WhatsNewActivity.class));
    }

    // ---- the rules ----

    /** E-mail taken: the server's 460 is told in a dialog and the form stays. */
    @Test
    public void registeringATakenEmailShowsUserExists() {
        registerAtServer("tom@mail.example", "secret-tom", "Tom");
        // Built without a launch intent, so the form starts empty, the way a new registration
        // would.
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.fragment_registration_first_name, "Tom");
        type(registration, R.id.fragment_registration_last_name, "Other");
        type(registration, R.id.fragment_registration_email, "tom@mail.example");
        type(registration, R.id.fragment_registration_password, "secret-2");
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1980);
        pickGender(registration, R.id.menu_gender_male);
        click(registration, R.id.fragment_registration_join);

        String userExists = registration.getString(R.string.user_already_exists);
        // The dialog appears only after the server answers, so the test polls until the latest
        // dialog is showing and holds the user-exists text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), userExists));
        assertFalse(registration.isFinishing());
        assertFalse(user().isUserLoggedIn());
    }

    /** East of UTC a new user's birthday comes back from the server as picked in the form. */
    @Test
    public void registeredBirthdayKeepsItsDayEastOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide default zone is moved east of UTC, and the finally block restores it so
        // later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
            type(registration, R.id.fragment_registration_first_name, "Bea");
            type(registration, R.id.fragment_registration_last_name, "Berlin");
            type(registration, R.id.fragment_registration_email, "bea@mail.example");
            type(registration, R.id.fragment_registration_password, "secret-bea");
            pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1990);
            pickGender(registration, R.id.menu_gender_female);
            // The form's value is read before sending, so it can be compared with the birthday the
            // server sends back.
            long picked = ((RegistrationFragment) fragment(registration)).getBirthdayMillis();
            click(registration, R.id.fragment_registration_join);
            await(registration::isFinishing);

            // 12 is the day pickBirthday sets; east of UTC, local midnight on 12 May falls on 11
            // May in UTC.
            assertEquals(12, user().birthday.get().get(Calendar.DAY_OF_MONTH));
            assertEquals(picked, user().birthday.get().getTimeInMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The update-only form opens for a stored user without an e-mail, with the e-mail field empty. */
    @Test
    public void updateOnlyFormForAUserWithoutEmail() {
        assertNull(user().email.get());
        // The updateOnly extra opens the form for the stored user instead of a new registration.
        Intent updateOnly = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("updateOnly", true);
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, updateOnly).setup().get();

        // The stored e-mail is null, yet the field shows an empty string and stays editable for
        // the user to fill in.
        assertEquals("", text(registration, R.id.fragment_registration_email));
        assertTrue(registration.findViewById(R.id.fragment_registration_email).isEnabled());
        assertEquals(View.GONE, registration.findViewById(R.id.fragment_registration_password_container).getVisibility());
    }

    /** A birthday less than 13 years ago is refused. */
    @Test
    public void birthdayMustBeThirteenYearsAgo() {
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        RegistrationFragment form = (RegistrationFragment) fragment(registration);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // Months are zero-based, so 0 is January; in any current year Y, 1 January of Y−12 is less
        // than 13 years ago, and 1 January of Y−14 is more than 13 years ago.
        form.onDateSet(null, year - 12, 0, 1);
        assertNotNull(((TextView) registration.findViewById(R.id.fragment_registration_birthday)).getError());
        form.onDateSet(null, year - 14, 0, 1);
        assertNull(((TextView) registration.findViewById(R.id.fragment_registration_birthday)).getError());
    }

    /** The login screen takes the app settings the server serves in place of those stored before. */
    @Test
    public void loginScreenAppliesServedSettings() {
        // The stored settings are set to values other than those the server serves, so only
        // fetching them can satisfy the check below.
        com.dradatro.android.common.viewmodel.AppSettings settings = ViewModel.getInstance().getSettingsViewModel().getAppSettings();
        settings.adRequestInterval.set(0);
        settings.allowAppRating.set(false);
        settings.isCompuwareTrackingEnabled.set(true);

        launch();

        // The login screen loads the settings through the server asynchronously, so the test polls
        // until all three served values are in place.
        await(() -> settings.adRequestInterval.get() == 60 && settings.allowAppRating.get() && !settings.isCompuwareTrackingEnabled.get());
    }

    // ---- helpers ----

    private static Activity launch() {
        // The launcher intent comes from the manifest, yet the activity is built as the login
        // screen explicitly, with that intent attached.
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(FitnessAppLoginActivity.class, launcher).setup().get();
        // Idling runs the work that start-up posted to the main looper before the test looks at
        // the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The same settings object is returned each time, so reads through it show the current stored
     * values.
     */
    private static User user() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener directly, and idling then delivers whatever the listener
        // posted.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        TextView field = (TextView) activity.findViewById(id);
        // Focus moves to the field first, as a tap would, before its text is replaced.
        field.requestFocus();
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment fragment(Activity activity) {
        // The registration activity holds its form fragment in this container, so the fragment is
        // looked up by the container id.
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    /** Opens the date picker the way a tap does and picks 12 May of the year. */
    private static void pickBirthday(Activity activity, int id, int year) {
        // The tap opens the date picker, which is then the latest dialog.
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 12 May in every call, so the tests can check day 12 and need only the year.
        dialog.updateDate(year, Calendar.MAY, 12);
        // The positive button hands the date to the form's listener, as confirming the dialog
        // does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The gender popup's item, as its tap selects it. */
    private static void pickGender(Activity activity, int itemId) {
        try {
            // The popup is read from the fragment's private field, so the item can be selected
            // without showing the popup.
            Field menu = RegistrationFragment.class.getDeclaredField("genderMenu");
            menu.setAccessible(true);
            ((PopupMenu) menu.get(fragment(activity))).getMenu().performIdentifierAction(itemId, 0);
        } catch (ReflectiveOperationException e) {
            // A field that cannot be found or read turns into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A new user registers through the launcher's form; the login screen gets the form's result. */
    private static Activity registerThroughForm(String email) {
        // A new user registers through the launcher's form; the login screen gets the form's
        // result.
        Activity login = launch();
        click(login, R.id.login_register);
        ShadowActivity.IntentForResult toRegistration = shadowOf(login).getNextStartedActivityForResult();
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, toRegistration.intent).setup().get();
        type(registration, R.id.fragment_registration_first_name, "Nina");
        type(registration, R.id.fragment_registration_last_name, "New");
        type(registration, R.id.fragment_registration_email, email);
        type(registration, R.id.fragment_registration_password, "secret-new");
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1990);
        pickGender(registration, R.id.menu_gender_female);
        click(registration, R.id.fragment_registration_join);
        await(registration::isFinishing);
        // Handing over the result lets the login screen finish and start onboarding, which
        // onboardingAfterRegistering looks for.
        shadowOf(login).receiveResult(toRegistration.intent, Activity.RESULT_OK, null);
        return login;
    }

    /** A new Facebook user signs in from the launcher and completes the prefilled form. */
    private static void registerWithFacebook() {
        // A new Facebook user signs in from the launcher and completes the prefilled form, which
        // needs only a birthday and a gender.
        Activity login = launch();
        click(login, R.id.login_facebook);
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, awaitStartedForResult(login, RegistrationActivity.class)).setup().get();
        pickBirthday(registration, R.id.fragment_registration_birthday_hitbox, 1985);
        pickGender(registration, R.id.menu_gender_female);
        click(registration, R.id.fragment_registration_join);
        await(registration::isFinishing);
    }

    /**
     * Creates an account straight through the web service, so a test can then log in with it.
     */
    private static void registerAtServer(String email, String password, String firstName) {
        UserData data = new UserData();
        data.setFirstName(firstName);
        data.setLastName("Test");
        data.setGender("F");
        // 0 is the start of the epoch; the server only needs some birthday for the account.
        data.setBirthday(0L);
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserData(data);
        // status blocks until the server answers, and a refusal makes this assert fail.
        assertEquals(200, status(callback -> Webservice.registerUser(WebserviceRequests.registerUser(request), callback)));
    }

    /** As a restart: the web service forgets its session, and the Application sets up the stored login again. */
    private static void restart() {
        // The cleared session token forces the next call to set up a session again.
        Webservice.setSessionToken(null);
        FitnessApplication app = (FitnessApplication) RuntimeEnvironment.getApplication();
        // setupServices is run on the same application, as a new process would do, and reloads the
        // stored login.
        app.setupServices(app);
    }

    /** Sends a call and waits for its answer: 200 on success, else the error status. */
    private static int status(Consumer<WebServiceCallback> call) {
        // 0 means no answer yet; await keeps polling until a callback writes a status other than
        // 0.
        int[] status = {0};
        call.accept(new WebServiceCallback() {
            @Override
            public void onSuccess(int code, Object response) {
                // Any success counts as 200, whatever code the callback was given.
                status[0] = 200;
            }

            @Override
            public void onError(int code, Exception e, String message) {
                // The error's code is kept, so tests can compare refusals such as 401.
                status[0] = code;
            }
        });
        await(() -> status[0] != 0);
        return status[0];
    }

    private static boolean shows(View view, String text) {
        // Checks this view first and then its children depth-first, returning on the first exact
        // text match.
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

    /** The next activity of this type the screen started, or null. */
    private static Intent started(Activity activity, Class<?> type) {
        // Each call takes the intent from the queue, so intents skipped on the way to a match are
        // gone for later calls.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // The queue ran empty before an intent of this type was found.
        return null;
    }

    /**
     * Polls the queue of activities started for a result until one of the given type appears, then
     * returns its intent.
     */
    private static Intent awaitStartedForResult(Activity activity, Class<?> type) {
        Intent[] started = {null};
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Implicit intents have no component, so they are skipped before their class name is
            // compared.
            if (next != null && next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                started[0] = next.intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the main looper while the web service's worker answers. */
    private static void await(BooleanSupplier condition) {
        // 15 s deadline with 20 ms sleeps, so the condition is checked at most about 750 times
        // before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once the deadline has passed.
                fail("timed out");
            }
            // Idling delivers callbacks posted by the web service's worker, which is what changes
            // the condition.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
