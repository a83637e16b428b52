/*
 * Checks how a cached server gamification answer becomes the badge and record collections: the
 * JSON is built from the resource helper, stored through FitnessAppCache, then read by a
 * GamificationLoader for the "squats" branch. The user id set on the settings view model matches
 * the entityId in every resource. The content provider is started first, as on a device.
 */
package com.dradatro.android.pushup.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.data.AppBadgeCollection;
import com.dradatro.android.gamification.data.AppRecordCollection;
import com.dradatro.android.gamification.data.BadgeGroup;
import com.dradatro.android.gamification.data.BadgeGroup.BadgeGroupType;
import com.dradatro.android.gamification.data.Record;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.contentProvider.GamificationLoader;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the cached server answer becomes the me tab's badge groups, progress and records.
 */
@RunWith(RobolectricTestRunner.class)
public class GamificationHelperTest {

    /**
     * Badges are grouped by group name in the order the groups first appear, a group takes the type of its
     * first badge, and the progress is the mean fulfilment of all badges; the record carries its repetitions.
     */
    @Test
    public void badgesGroupedInFirstSeenOrderWithMeanProgress() {
        Context context = RuntimeEnvironment.getApplication();
        // the app's content provider starts with the app, as on a device
        context.getContentResolver().acquireContentProviderClient(context.getString(R.string.flavor_contentprovider_sqlite)).release();
        // Set to 7, the same entityId that the resource helper writes into every badge and record.
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(7L);
        // Three badges with fulfilment 1, 0 and 0.5: two in "Repetitions" (milestone, then normal)
        // and one in "Sessions" (stack). The mean is (1 + 0 + 0.5) / 3 = 0.5, shown as 50.
        String json = "{\"now\":5,\"badges\":["
                + resource("badge", 1, "Repetitions", "milestone", 1f, "repetitions", 120) + ","
                + resource("badge", 2, "Sessions", "stack", 0f, "sessions", 0) + ","
                + resource("badge", 3, "Repetitions", "normal", 0.5f, "repetitions", 120) + "],"
                + "\"records\":[" + resource("record", 1, "Records", "normal", 1f, "repetitions", 42) + "]}";
        // The parsed answer goes into the app cache, which is where the loader reads from.
        FitnessAppCache.getInstance(context).saveGamificationResponse(new Gson().fromJson(json, GamificationResponse.class), true);

        // The branch "squats" matches the appBranch in each resource's content.
        GamificationLoader.LoadResult result = new GamificationLoader(context, Collections.singletonList("squats")).getBadgeCollections();

        AppBadgeCollection badges = result.getBadgeCollections().get(0);
        List<BadgeGroup> groups = badges.getBadgeGroups();
        assertEquals(2, groups.size());
        assertEquals("Repetitions", groups.get(0).getGroupName());
        // The group's type is Milestone, taken from badge 1, although badge 3 in the same group is
        // normal.
        assertEquals(BadgeGroupType.Milestone, groups.get(0).getType());
        assertEquals(2, groups.get(0).getBadges().size());
        assertEquals("Sessions", groups.get(1).getGroupName());
        assertEquals(BadgeGroupType.Stack, groups.get(1).getType());
        assertEquals(50, badges.getProgress());
        // Only badge 1 is fulfilled, so one of the 3 badges counts as awarded.
        assertEquals(1, badges.getBadgeCount(true));
        assertEquals(3, badges.getBadgeCount(false));
        // Badge 3's fulfilment of 0.5 becomes 50 percent.
        assertEquals(50, groups.get(0).getBadges().get(1).getFulfilledPercentage());

        AppRecordCollection records = result.getRecordCollections().get(0);
        assertEquals(1, records.getRecords().size());
        assertEquals(Record.RecordType.Repetitions, records.getRecords().get(0).getType());
        assertEquals(42, records.getRecords().get(0).getValue());
    }

    /**
     * Builds one resource as JSON. A fulfilment of 1 or more gives the awarded state and fulfilled
     * true, anything less the visible state. The id also serves as sort order and is part of the
     * content key and asset names.
     */
    private static String resource(String type, int id, String group, String groupType, float fulfilled, String valueType, int value) {
        return "{\"entityType\":\"user\",\"entityId\":7,\"resourceType\":\"" + type + "\",\"resourceId\":" + id
                + ",\"resourceTimestamp\":5,\"resourceVersion\":1,\"latestContentKey\":\"k" + id + "\","
                + "\"content\":{\"appBranch\":\"squats\",\"contentKey\":\"k" + id + "\",\"groupName\":\"" + group
                + "\",\"groupPriority\":1,\"groupType\":\"" + groupType + "\",\"sortOrder\":" + id + ","
                + "\"stateAssetBaseUrls\":{\"awarded\":\"a" + id + "\",\"visible\":\"v" + id + "\",\"secret\":\"s\",\"hidden\":\"h\"},"
                + "\"translations\":{\"title\":\"T" + id + "\",\"fulfilledDescription\":\"done\",\"nonFulfilledDescription\":\"todo\"}},"
                + "\"state\":{\"currentState\":\"" + (fulfilled >= 1f ? "awarded" : "visible") + "\",\"fulfilled\":" + (fulfilled >= 1f)
                + ",\"fulfilledPercentage\":" + fulfilled + ",\"stateReached\":{\"awarded\":4,\"visible\":1,\"secret\":0,\"hidden\":0},"
                + "\"values\":[{\"type\":\"" + valueType + "\",\"value\":" + value + "}]}}";
    }
}
