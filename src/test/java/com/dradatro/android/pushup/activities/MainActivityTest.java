/*
 * Robolectric tests of the lite main screen: its pager tabs, the statistics tab and its filter
 * menu, the back key, the instruction and usage dialogs before training, the store links behind
 * pro features, and sharing a finished plan day. A class rule keeps one StandInServer running for
 * the whole class; each test then gets fresh process state and a started content provider. start()
 * builds MainActivity with the interstitial ad suppressed and idles the main looper. lastStarted()
 * drains the application's queue of started activities, so each call consumes everything started
 * before it. Tabs are reached through the TrainingPagerAdapter's index fields, not fixed
 * positions.
 */
package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.ui.fragments.CrossPromoFragment;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.adapters.TrainingPagerAdapter;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.database.PushUpPreferences;
import com.dradatro.android.pushup.fragments.GamificationLabels;
import com.dradatro.android.pushup.fragments.GoProFragment;
import com.dradatro.android.pushup.fragments.MainFragment;
import com.dradatro.android.pushup.fragments.PushUpMeFragment;
import com.dradatro.android.pushup.fragments.StatsOverallFragment;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A class rule must be public static; its server starts once before the first test and stops
     * after the last.
     */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    private Context context;
    private PushUpDatabaseHelper db;

    @Before
    public void setUp() {
        DataTestSupport.newProcess();
        context = RuntimeEnvironment.getApplication();
        DataTestSupport.startProvider(context);
        db = PushUpDatabaseHelper.getInstance(context);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** A finished training session of 10 + 8 on the active day. */
    private void saveSession() {
        // t0 lies ten minutes (600000 ms) back; the sets run from t0 to t0+30 s and from t0+60 s
        // to t0+90 s, and the session ends at t0+120 s.
        long t0 = System.currentTimeMillis() - 600000;
        Session session = new Session();
        session.setType(SessionType.TRAINING);
        // Tied to whichever day the fresh database has active, so it counts for the shown plan.
        session.setStageDayId(db.getActiveStageDay().getId());
        session.setStartTime(t0);
        session.setUserId(PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
        // The returned id links the two sets and the results below to this session.
        long id = db.insertSession(session, false);
        db.insertSessionSet(id, 1, ExerciseMode.SET, 10, t0, t0 + 30000);
        db.insertSessionSet(id, 2, ExerciseMode.SET, 8, t0 + 60000, t0 + 90000);
        // 18 is the sum of the two sets, 10 + 8, which the statistics test expects to see.
        db.updateSessionResults(id, 18, 10, 5, 60000, t0 + 120000, false);
    }

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("preventInterstitialAd", true)).setup();
        // Lets posted start-up work such as fragment setup finish before the test reads views.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The last screen the app started. */
    private static Intent lastStarted() {
        Intent last = null;
        // Each getNextStartedActivity call removes the intent it returns, so the loop ends on null
        // and the last one seen is the newest; with nothing started, the result is null.
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.activity_main_pager);
    }

    private static TrainingPagerAdapter adapter(MainActivity activity) {
        return (TrainingPagerAdapter) pager(activity).getAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's main screen opens on the main tab with the seeded plan; every tab holds its screen. */
    @Test
    public void opensWithTabsShowingSeededPlan() {
        MainActivity activity = start();
        TrainingPagerAdapter adapter = adapter(activity);

        assertEquals(adapter.mainIndex, pager(activity).getCurrentItem());
        int stageId = db.getActiveStageId();
        // The fresh database has no active stage until the main screen starts, so a positive id
        // shows that start-up activated one.
        assertTrue(stageId > 0);
        View main = adapter.getFragmentAt(adapter.mainIndex).getView();
        // The day-count label must equal the number of days in the active stage.
        assertEquals(String.valueOf(db.getStageDays(stageId).size()), text(main, R.id.main_txt_training_day_amount));
        assertEquals(db.getActiveStageDay().buildSetsString(), text(main, R.id.main_txt_next_training_sets));

        // lite: statistics, main, leaderboard, me, (cross promo,) go pro last
        assertTrue(adapter.getItem(adapter.statisticsIndex) instanceof StatsOverallFragment);
        assertTrue(adapter.getItem(adapter.mainIndex) instanceof MainFragment);
        assertTrue(adapter.getItem(adapter.leaderboardIndex) instanceof GamificationLabels);
        assertTrue(adapter.getItem(adapter.profileIndex) instanceof PushUpMeFragment);
        // An index of -1 means the cross promo tab is absent, so it is only checked when present.
        if (adapter.crossPromoIndex != -1) {
            assertTrue(adapter.getItem(adapter.crossPromoIndex) instanceof CrossPromoFragment);
        }
        assertEquals(adapter.getCount() - 1, adapter.goProIndex);
        assertTrue(adapter.getItem(adapter.goProIndex) instanceof GoProFragment);
    }

    /** The statistics tab shows the saved sessions; the level filter reaches the tab (it looked under another pager id). */
    @Test
    public void statisticsShowSessionsAndFilterReachesTab() {
        MainActivity activity = start();
        saveSession();
        TrainingPagerAdapter adapter = adapter(activity);
        // Switches to statistics and idles, so that tab's fragment exists before the menu item is
        // handled.
        pager(activity).setCurrentItem(adapter.statisticsIndex);
        ShadowLooper.idleMainLooper();

        // The session was saved after start, so the 18 can only come from the reload this filter
        // triggers.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subitem_level));
        View stats = adapter.getFragmentAt(adapter.statisticsIndex).getView();
        assertEquals("18", text(stats, R.id.stats_txt_push_ups));
        assertEquals(18, PushUpViewModel.getInstance().getHistoryViewModel().getStats().pushupCount);
    }

    /** Lite: month, year and overall stay pro-only and open the store instead. */
    @Test
    public void proFiltersOpenStoreForLite() {
        MainActivity activity = start();
        pager(activity).setCurrentItem(adapter(activity).statisticsIndex);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subitem_month));
        Intent store = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // The store intent may be recorded on the activity's shadow or on the application's,
        // depending on which context started it, so both are checked.
        if (store == null) {
            store = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(store);
        // Accepts either a URI or an explicit component; the intent's text is the failure message.
        assertTrue(store.toString(), store.getDataString() != null || store.getComponent() != null);
    }

    /** Lite on a phone without a store app: the main tab's reminder entry (first in its overflow menu), which leads to the pro app's store page, doesn't crash. */
    @Test
    public void proReminderEntryWithoutAStoreAppDoesNotCrash() {
        MainActivity activity = start();
        // With checking on, Robolectric throws ActivityNotFoundException for any intent no
        // installed activity resolves, which models a phone without a store app.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        adapter(activity).getFragmentAt(adapter(activity).mainIndex).getView().findViewById(R.id.main_spinner_overflow).performClick();
        // The overflow spinner shows its entries in a popup window whose content view is the list.
        ListView entries = (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        entries.performItemClick(null, 0, 0);
        // The click must neither throw nor start any screen.
        assertNull(lastStarted());
    }

    /** Back from another tab returns to the main tab instead of leaving. */
    @Test
    public void backReturnsToMainTab() {
        MainActivity activity = start();
        pager(activity).setCurrentItem(adapter(activity).profileIndex);
        // True means the activity consumed the back key instead of closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(adapter(activity).mainIndex, pager(activity).getCurrentItem());
    }

    /** The first Start training shows the instruction video, then the usage dialog, then the session; once declined, the video stays away. */
    @Test
    public void startTrainingShowsInstructionVideoUntilDeclined() {
        PushUpPreferences.getInstance(context).setShowInstructionDialog(true); // as on a first start
        PushUpPreferences.getInstance(context).setShowUsageDialog(true);
        MainActivity activity = start();
        View training = adapter(activity).getFragmentAt(adapter(activity).mainIndex).getView().findViewById(R.id.main_btn_training);

        // The first tap, with both dialog flags on, must open the instruction video.
        training.performClick();
        Intent instruction = lastStarted();
        assertEquals(InstructionDialogActivity.class.getName(), instruction.getComponent().getClassName());
        InstructionDialogActivity video = Robolectric.buildActivity(InstructionDialogActivity.class, instruction).setup().get();
        assertTrue(org.robolectric.Shadows.shadowOf((VideoView) video.findViewById(R.id.dialog_instructions_video)).getVideoURIString().endsWith("/raw/instruction"));
        // Ticking the checkbox before continuing is the decline that keeps the video away on the
        // next tap.
        video.findViewById(R.id.dialog_instructions_checkbox).performClick();
        video.findViewById(R.id.dialog_instructions_continue).performClick();
        Intent usage = lastStarted();
        assertEquals(UsageDialogActivity.class.getName(), usage.getComponent().getClassName());
        Robolectric.buildActivity(UsageDialogActivity.class, usage).setup().get().findViewById(R.id.dialog_usage_continue).performClick();
        assertEquals(PushUpTrainingActivityPortrait.class.getName(), lastStarted().getComponent().getClassName());

        // The usage flag was never cleared, so the second tap still shows the usage dialog, now
        // without the video first.
        training.performClick();
        assertEquals(UsageDialogActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    /** After a plan day, a Share from the result screen shows its result on the new main screen in front. */
    @Test
    public void shareAfterPlanDayShowsOnNewMainScreen() throws Exception {
        // Both dialogs off, so the training tap starts the training screen directly.
        PushUpPreferences.getInstance(context).setShowInstructionDialog(false);
        PushUpPreferences.getInstance(context).setShowUsageDialog(false);
        // Training counts come from the accelerometer, which a fresh Robolectric device lacks.
        SessionTestSupport.addAccelerometer();
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class, PushUpUtils.getMainActivityIntent(context)).setup();
        adapter(old.get()).getFragmentAt(adapter(old.get()).mainIndex).getView().findViewById(R.id.main_btn_training).performClick();
        final PushUpTrainingActivity training = Robolectric.buildActivity(PushUpTrainingActivityPortrait.class, lastStarted()).setup().get();
        assertTrue(SessionTestSupport.await(() -> training.isSetActive()));
        SessionTestSupport.atRest();
        // 100 rounds bound the loop should the session never finish; in a rest, countdown is cut
        // to 2 so it runs out at once and the next set begins.
        for (int i = 0; i < 100 && !training.isFinishing(); i++) { // the day's sets; each rest runs out after its last second
            if (training.isSetActive()) {
                SessionTestSupport.squat();
            } else {
                training.countdown = 2;
                SessionTestSupport.await(() -> training.isSetActive());
            }
        }
        old.pause().stop().destroy(); // the training screen reopens the main screen with CLEAR_TASK

        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // lastStarted drained the queue when training opened, so the oldest intent left is the
        // result screen the training screen started.
        FitnessAppSharingActivity result = Robolectric.buildActivity(FitnessAppSharingActivity.class, app.getNextStartedActivity()).setup().get();
        // Drops earlier service starts, so the next started service is the one the Share click
        // starts.
        app.clearStartedServices();
        result.findViewById(R.id.session_sharing_share).performClick();
        // Builds the service from the started intent and runs onStartCommand with flags 0 and
        // start id 1.
        final ServiceController<SharingService> share = Robolectric.buildService(SharingService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The service stops itself once the share is done, which is the point after which the
        // message is expected.
        assertTrue(SessionTestSupport.await(() -> org.robolectric.Shadows.shadowOf(share.get()).isStoppedBySelf()));

        ViewGroup content = (ViewGroup) start().findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // The newest child of the content view must be a TextView with this text; otherwise the
        // view itself appears in the failure message.
        assertEquals("Shared on social media", last instanceof TextView ? ((TextView) last).getText().toString() : last);
    }
}
