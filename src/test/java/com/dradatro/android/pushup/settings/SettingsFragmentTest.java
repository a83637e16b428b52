/*
 * Exercises the lite app's main settings list under Robolectric. Each test starts with a new
 * process and content provider, builds SettingsActivity and takes SettingsFragment from its
 * container. It then clicks preferences by key and checks the started intents, shown dialogs,
 * database rows and downloaded files. Every click, including dialog buttons, is followed by idling
 * the main looper, so posted work has run before the assertions. The voice tests download a zip
 * from the class-wide VoicePackServer; awaitSelected waits until that download has selected the
 * voice.
 */
package com.dradatro.android.pushup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.voicefeedback.VoicePackServer;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.activities.SettingsActivity;
import com.dradatro.android.pushup.activities.SocialNetworkSettingsActivity;
import com.dradatro.android.pushup.activities.TrainingDayChooseActivity;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.io.File;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The app's server (named by the setting) serves the German voice pack. */
    @ClassRule
    public static final VoicePackServer SERVER = new VoicePackServer("/voicefeedback/android-pushup/de1_v2.zip")
            .with("rest.mp3", new byte[]{1, 2, 3}).with("numbers/", null).with("numbers/1.mp3", new byte[]{1});

    /**
     * Both fields are reassigned in exitClosesTheMainScreen, where the settings screen is opened
     * from the main screen instead.
     */
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void openSettings() {
        DataTestSupport.newProcess();
        DataTestSupport.startProvider(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Reset training plan, confirmed: the training sessions are gone and the plan starts again at day 1. */
    @Test
    public void resetClearsTrainingSessions() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(activity);
        // A plan must be active for getActiveStageDay to return a day, so plan 1 is activated at
        // its first stage.
        db.activateTrainingPlan(1, db.getStagesOfPlan(1).get(0).getStageId(), 3);
        Session session = new Session();
        session.setType(SessionType.TRAINING);
        session.setStageDayId(db.getActiveStageDay().getId());
        session.setStartTime(System.currentTimeMillis());
        session.setUserId(-1L);
        db.insertSession(session, false);
        assertEquals(1, trainingSessions(db));

        click("resetTrainingPlan");
        // The reset asks for confirmation first; the sessions are deleted only after OK is clicked
        // in the latest dialog.
        clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.ok));

        assertEquals(0, trainingSessions(db));
        // Besides the deleted sessions, the active stage day must be back at day 1.
        assertEquals(1, db.getActiveStageDay().getDayNr());
    }

    /** Each link entry opens its screen or page; in the lite app the reminder entry leads to the pro app's store page (no reminder screen). */
    @Test
    public void entriesOpenTheirScreens() {
        // The title suffix and the store link show that in the lite app the reminder row leads to
        // the store.
        assertTrue(fragment.findPreference("Notification").getTitle().toString().endsWith(" [PRO]"));
        assertEquals("market://details?id=com.dradatro.android.squats.pro", startedBy("Notification").getDataString());

        assertEquals(TrainingDayChooseActivity.class.getName(), startedBy("trainingEntryPoint").getComponent().getClassName());
        assertEquals(FitnessAppLoginActivity.class.getName(), startedBy("login").getComponent().getClassName());
        assertEquals(SocialNetworkSettingsActivity.class.getName(), startedBy("social_network_accounts").getComponent().getClassName());
        // The partners entry reopens SettingsActivity with the showFragment extra naming the
        // partner fragment, the same intent PartnerSettingsFragmentTest builds.
        Intent partners = startedBy("partners");
        assertEquals(SettingsActivity.class.getName(), partners.getComponent().getClassName());
        assertEquals(PartnerSettingsFragment.class.getName(), partners.getStringExtra("showFragment"));
        assertTrue(startedBy("rate_us").getDataString().startsWith("market://details?id="));
        assertTrue(startedBy("shop").getDataString().endsWith("/shop"));
        assertTrue(startedBy("like_button").getDataString().startsWith("https://www.facebook.com/"));
        Intent feedback = startedBy("feedback");
        // For feedback only the fact that something was started is checked, not what.
        assertNotNull(feedback);

        // About opens a dialog, not an activity, so its text is searched for among the dialog's
        // views.
        click("about");
        assertTrue(contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.about_idea)));
    }

    /** Exit, reached from the main screen's menu, closes the settings and the main screen. */
    @Test
    public void exitClosesTheMainScreen() {
        // The settings screen is opened from the main screen's menu here, so that both activities
        // exist when exit is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("preventInterstitialAd", true)).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_main_settings);
        activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Looked up again, because the activity built in openSettings is replaced by the one
        // started from the menu.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        click("exit");

        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
    }

    /**
     * Choosing a voice that isn't on the device asks to download it; yes downloads and unzips the
     * pack with its folders (the zip removed), caches the voice as available and selects it.
     */
    @Test
    public void voiceChosenIsDownloaded() throws Exception {
        // The shadow reports external storage as mounted for the rest of this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListPreference language = (ListPreference) fragment.findPreference("vf_selected_language");
        // The id of version 1 of the German voice, the id the list entry's value is made of.
        int german = PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().getLanguageInfo("de", 1).getId();

        // The listener returns false, so the choice is not taken at once; a dialog asking to
        // download the voice is shown instead.
        assertTrue(!language.getOnPreferenceChangeListener().onPreferenceChange(language, String.valueOf(german)));
        clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.yes));

        awaitSelected(language, german);
        // The pack is unzipped under files/audio/de1, with the numbers folder kept, and the zip is
        // deleted afterwards.
        assertTrue(new File(activity.getFilesDir(), "audio/de1/rest.mp3").isFile());
        assertTrue(new File(activity.getFilesDir(), "audio/de1/numbers/1.mp3").isFile());
        assertTrue(!new File(activity.getFilesDir(), "audio/de1.zip").exists());
    }

    /**
     * A second voice chosen, and declined, while the first one downloads: the downloaded voice is
     * the one cached as available and selected, and the declined one stays unavailable.
     */
    @Test
    public void voiceDownloadedKeepsItsLanguageWhenAnotherIsChosen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Background tasks go to a paused executor, so nothing downloads until runAll. This lets
        // the second voice be chosen while the first download is still pending.
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        ListPreference language = (ListPreference) fragment.findPreference("vf_selected_language");
        int german = PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().getLanguageInfo("de", 1).getId();
        int spanish = PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().getLanguageInfo("es", 1).getId();

        language.getOnPreferenceChangeListener().onPreferenceChange(language, String.valueOf(german));
        clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.yes));
        // Spanish is chosen while the German download waits, and its download is declined with No.
        language.getOnPreferenceChangeListener().onPreferenceChange(language, String.valueOf(spanish));
        clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.no));
        // Runs the queued background work, including the German download.
        downloads.runAll();

        awaitSelected(language, german);
        // The declined voice must not be cached as available.
        assertTrue(!FitnessAppCache.getInstance(activity).getVoiceFeedbackLanguageById(spanish).isAvailable.get());
    }

    /** Waits for a download to select the voice, then checks that it is selected and cached as available. */
    private void awaitSelected(ListPreference language, int id) throws InterruptedException {
        // Makes up to 1000 attempts 10 ms apart, about ten seconds, idling the main looper until
        // the list's value becomes the id.
        for (int i = 0; i < 1000 && !String.valueOf(id).equals(language.getValue()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(String.valueOf(id), language.getValue());
        // The id stored in the view model must match the list value as well.
        assertEquals(id, (int) PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageId.get());
        assertTrue(FitnessAppCache.getInstance(activity).getVoiceFeedbackLanguageById(id).isAvailable.get());
    }

    private static int trainingSessions(PushUpDatabaseHelper db) {
        // Counts session rows whose type column holds the text of TRAINING. COUNT(*) always gives
        // one row, so moveToFirst finds it even when the count is 0.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM sessions WHERE type = ?", new String[]{SessionType.TRAINING.toString()});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Clicks the preference with this key and then idles the main looper, so work the click posts
     * has run when the caller checks.
     */
    private void click(String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what the latest
     * click started. The assert names the key whose click started nothing.
     */
    private Intent startedBy(String key) {
        click(key);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(key + " opens nothing", started);
        return started;
    }

    /**
     * Finds the button by its label in the dialog's view tree, clicks it, then idles the main
     * looper so the dialog's handler has run.
     */
    private static void clickButton(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean contains(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * Searches depth first, children in index order, and returns the first TextView whose text
     * contains the given text. Buttons are TextViews, so they match too; a match is by substring,
     * so a longer label containing the text also counts. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
