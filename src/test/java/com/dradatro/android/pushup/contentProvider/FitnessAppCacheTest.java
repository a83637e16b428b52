/*
 * Exercises FitnessAppCache over the app's content provider. Voice-language entries are saved,
 * looked up by language and by id, and updated. Gamification responses parsed with Gson from
 * hand-built JSON are stored per user id, which comes from the ViewModel singleton. A version 2
 * database file is opened and upgraded. setUp only resets state, and each test starts the provider
 * itself because the upgrade test must write the old file first.
 */
package com.dradatro.android.pushup.contentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's content provider behind FitnessAppCache: the voice-language cache and the gamification cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessAppCacheTest {

    /**
     * The application context, set in setUp and passed to the provider, the cache and the database
     * helper.
     */
    private Context context;

    @Before
    public void setUp() {
        DataTestSupport.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /** A downloaded voice pack is cached and wins over the seeded entry of its language; saving it again updates it. */
    @Test
    public void voiceLanguageRoundTrip() {
        DataTestSupport.startProvider(context);
        FitnessAppCache cache = FitnessAppCache.getInstance(context);
        // A fresh provider database holds 5 seeded languages.
        assertEquals(5, cache.getVoiceFeedbackLanguages().size());

        // The version goes in as the string "3" and is read back below as the integer 3.
        VoiceFeedbackLanguageInfo german = new VoiceFeedbackLanguageInfo("de", "3", "de1");
        german.isAvailable.set(true);
        german.setNameOfSpeaker("Vanessa");
        cache.saveVoiceFeedbackLanguage(german);

        VoiceFeedbackLanguageInfo stored = cache.getVoiceFeedbackLanguageByLanguage("de");
        assertEquals(3, (int) stored.version.get());
        assertTrue(stored.isAvailable.get());
        assertEquals("Vanessa", stored.getNameOfSpeaker());
        // The count rises from 5 to 6, so the downloaded entry is stored beside the seeded "de"
        // row rather than in its place.
        assertEquals(6, cache.getVoiceFeedbackLanguages().size());

        stored.version.set(4);
        // The stored entry keeps its id, so saving it again updates that row: the count stays 6
        // and the lookup by id gives version 4.
        cache.saveVoiceFeedbackLanguage(stored);
        assertEquals(6, cache.getVoiceFeedbackLanguages().size());
        assertEquals(4, (int) cache.getVoiceFeedbackLanguageById(stored.getId()).version.get());
    }

    /**
     * A gamification answer from the server is cached: its awarded record raises the best result the main
     * screen shows, and its awarded badge is new until marked read.
     */
    @Test
    public void gamificationCacheRoundTrip() {
        DataTestSupport.startProvider(context);
        // A user id is set before saving because gamification entries are kept per user, as the
        // second-user test shows.
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(7L);
        // One badge with id 1 and a sessions value of 3, and one record with id 2 and a
        // repetitions value of 42, both for the "squats" branch.
        String json = "{\"now\":5,\"badges\":[" + resource("badge", 1, "sessions", 3) + "],"
                + "\"records\":[" + resource("record", 2, "repetitions", 42) + "]}";
        FitnessAppCache cache = FitnessAppCache.getInstance(context);

        cache.saveGamificationResponse(new Gson().fromJson(json, GamificationResponse.class), false);

        assertEquals(42, cache.getRepetitionCount("squats"));
        // No session is saved, so the 42 here can only come from the cached record.
        assertEquals(42, PushUpDatabaseHelper.getInstance(context).getBestPushupsWithGamification(context));
        assertEquals(1, cache.getNewAwardedBadges().size());
        // The title is the translation "T" + id, which is T1 for the badge.
        assertEquals("T1", cache.getNewAwardedBadges().get(0).getTitle());
        // Marking badges as read empties the new-badge list while the badge itself stays stored,
        // as its branch read below shows.
        cache.markBadgesAsRead();
        assertEquals(0, cache.getNewAwardedBadges().size());
        assertEquals("squats", cache.getBadgeAppBranches().get(0));
    }

    /**
     * A second user on the same device gets the same badge and record from the server that the first user
     * already has stored: both are stored for the second user too.
     */
    @Test
    public void secondUserKeepsBadgeAndRecordOfFirstUser() {
        DataTestSupport.startProvider(context);
        String json = "{\"now\":5,\"badges\":[" + resource("badge", 1, "sessions", 3) + "],"
                + "\"records\":[" + resource("record", 2, "repetitions", 42) + "]}";
        FitnessAppCache cache = FitnessAppCache.getInstance(context);
        // The same JSON is saved first for user 7 and then for user 8.
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(7L);
        cache.saveGamificationResponse(new Gson().fromJson(json, GamificationResponse.class), false);

        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(8L);
        cache.saveGamificationResponse(new Gson().fromJson(json, GamificationResponse.class), false);

        // These reads run as user 8, so they show the second user's copies.
        assertEquals(42, cache.getRepetitionCount("squats"));
        assertEquals(1, cache.getNewAwardedBadges().size());
        assertEquals("T1", cache.getNewAwardedBadges().get(0).getTitle());
        // Switching back to user 7 shows that storing for user 8 left the first user's record in
        // place.
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(7L);
        assertEquals(42, cache.getRepetitionCount("squats"));
    }

    /**
     * A version 2 provider database has no gender column in its voice table: the upgrade adds it, so the
     * cached languages can be read again, and creates the gamification tables.
     */
    @Test
    public void upgradeFromVersion2AddsGender() {
        // The helper writes a version 2 file under the name "db", which is the file the provider
        // is expected to open and upgrade.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "db", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The old voice table has no gender column, which the upgrade must add.
                db.execSQL("create table voiceFeedback (_ID integer primary key autoincrement, language text, version integer,"
                        + " isAvailable integer, isBuiltIn integer, name text, systemLanguageName text)");
                db.execSQL("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName)"
                        + " VALUES ('Vanessa', 0, 1, 2, 'de', 'de1')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase forces onCreate to run, and close releases the file before the
        // provider opens it.
        old.getWritableDatabase();
        old.close();

        DataTestSupport.startProvider(context);
        FitnessAppCache cache = FitnessAppCache.getInstance(context);

        List<VoiceFeedbackLanguageInfo> languages = cache.getVoiceFeedbackLanguages();
        // Only the old row is read back, so no seeded languages are added on this upgrade.
        assertEquals(1, languages.size());
        assertEquals(1, languages.get(0).getGender());
        // Zero counts and an empty badge list show that the gamification tables exist after the
        // upgrade and are empty.
        assertEquals(0, cache.getRepetitionCount("squats"));
        assertEquals(0, cache.getNewAwardedBadges().size());
    }

    /**
     * Builds the JSON of one badge or record in the awarded state, with a single values entry of
     * valueType and value. The id is worked into resourceId, the content keys, sortOrder, the
     * asset URLs and the title "T" + id.
     */
    private static String resource(String type, int id, String valueType, int value) {
        return "{\"entityType\":\"user\",\"entityId\":7,\"resourceType\":\"" + type + "\",\"resourceId\":" + id
                + ",\"resourceTimestamp\":5,\"resourceVersion\":1,\"latestContentKey\":\"k" + id + "\","
                + "\"content\":{\"appBranch\":\"squats\",\"contentKey\":\"k" + id + "\",\"groupName\":\"g\","
                + "\"groupPriority\":1,\"groupType\":\"normal\",\"sortOrder\":" + id + ","
                + "\"stateAssetBaseUrls\":{\"awarded\":\"a" + id + "\",\"visible\":\"v" + id + "\",\"secret\":\"s\",\"hidden\":\"h\"},"
                + "\"translations\":{\"title\":\"T" + id + "\",\"fulfilledDescription\":\"done\",\"nonFulfilledDescription\":\"todo\"}},"
                + "\"state\":{\"currentState\":\"awarded\",\"fulfilled\":true,\"fulfilledPercentage\":1.0,"
                + "\"stateReached\":{\"awarded\":4,\"visible\":1,\"secret\":0,\"hidden\":0},"
                + "\"values\":[{\"type\":\"" + valueType + "\",\"value\":" + value + "}]}}";
    }
}
