/*
 * Turns gamification resources read from a database cursor into badge and record collections for
 * one app branch. getBadgeCollection reads the resources through GamificationContentMapper and
 * builds a key for each one with getResourceKey. It then fetches the stored state values for all
 * keys in a single FitnessAppCache query and attaches the matching values to each resource.
 * Finally it converts each resource to a Badge, groups the badges by group name and averages the
 * fulfilled percentages into a progress value. getRecordCollection reads the same resources but
 * queries the cache once per resource and keeps only repetition values as records.
 */
package com.dradatro.android.pushup.helpers;

import android.content.Context;
import android.database.Cursor;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResource;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceContent;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceState;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceStateValues;

import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.gamification.util.BadgeUtils;
import com.dradatro.android.gamification.data.AppBadgeCollection;
import com.dradatro.android.gamification.data.AppRecordCollection;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.data.BadgeGroup;
import com.dradatro.android.gamification.data.GamificationStateValues;
import com.dradatro.android.gamification.data.Record;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.contentProvider.GamificationContentMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; parseGroupType, used in getBadgeCollection, is not declared here and so is
 * reached through BadgeUtils.
 */
public class GamificationHelper extends BadgeUtils {
    /**
     * Creates an AppBadgeCollection instance from the given cursor
     * @param cursor: the cursor holding the gamification resources
     * @param context: the context
     * @param appBranch: the app branch string
     * @return an AppBadgeCollection instance containing the parsed information, or null if no badge data available
     */
    public static AppBadgeCollection getBadgeCollection(Cursor cursor, Context context, String appBranch) {
        AppBadgeCollection collection = null;

        // A null or empty cursor skips all work, so the caller gets null rather than an empty
        // collection.
        if (cursor != null && cursor.getCount() >= 1) {
            List<GamificationResponseResource> resources = GamificationContentMapper.readGamificationResources(cursor);
            // A cursor whose rows map to no resources also yields null.
            if (!(resources == null || resources.isEmpty())) {
                collection = new AppBadgeCollection();
                collection.setAppBranch(appBranch);
                // Null resources are skipped in every pass, so the key list can be shorter than
                // the resource list.
                List<String> ids = new LinkedList<>();
                long startTime = System.currentTimeMillis();
                for (GamificationResponseResource resource : resources) {
                    if (resource != null) {
                        ids.add(getResourceKey(resource));
                    }
                }
                long timeInList = System.currentTimeMillis();
                // All keys go to the cache in one query; getMatchingStateValues then filters that
                // shared result per resource instead of querying again.
                List<GamificationStateValues> queryResult = FitnessAppCache.getInstance(context).getStateValuesForBadges(ids);
                long timeQuery = System.currentTimeMillis();
                // Maps each group name to the badges of that group, in the order the resources
                // appear.
                Map groupNameVsBadgeMap = new HashMap();
                for (GamificationResponseResource resource : resources) {
                    if (resource != null) {
                        // Replaces the resource's state values with the ones whose badge id equals
                        // this resource's key, before the resource is converted.
                        resource.getState().setValues(getMatchingStateValues(queryResult, getResourceKey(resource)));
                        String groupName = resource.getContent().getGroupName();
                        ArrayList<Badge> group = (ArrayList) groupNameVsBadgeMap.get(groupName);
                        if (group == null) {
                            group = new ArrayList();
                            groupNameVsBadgeMap.put(groupName, group);
                        }
                        group.add(toBadge(resource));
                    }
                }
                // Groups are listed in the order their names first occur, and each group takes its
                // type from the first resource of that group.
                List<BadgeGroup> badgeGroups = new LinkedList<>();
                float totalPercentage = 0.0f;
                for (GamificationResponseResource resource : resources) {
                    if (resource != null) {
                        GamificationResponseResourceState state = resource.getState();
                        GamificationResponseResourceContent content = resource.getContent();
                        // Fulfilled percentages are fractions here; toBadge scales the same value
                        // by 100 for a single badge.
                        totalPercentage += state.getFulfilledPercentage();
                        boolean groupExists = false;
                        // A linear search over the groups built so far keeps each group name only
                        // once.
                        for (BadgeGroup existingGroup : badgeGroups) {
                            if (existingGroup.getGroupName().equals(content.getGroupName())) {
                                groupExists = true;
                                break;
                            }
                        }
                        if (!groupExists) {
                            BadgeGroup newGroup = new BadgeGroup();
                            newGroup.setType(parseGroupType(content.getGroupType()));
                            newGroup.setGroupName(content.getGroupName());
                            badgeGroups.add(newGroup);
                        }
                    }
                }
                for (BadgeGroup badgeGroup : badgeGroups) {
                    // Each group receives the badge list that the earlier pass stored under its
                    // name.
                    badgeGroup.setBadges((ArrayList) groupNameVsBadgeMap.get(badgeGroup.getGroupName()));
                }
                // The sum is divided by the full resource list size and scaled to a whole percent:
                // fractions 1.0, 0.5 and 0.0 sum to 1.5, and 1.5 / 3 * 100 gives progress 50.
                collection.setProgress((int) ((totalPercentage / ((float) resources.size())) * 100.0f));
                collection.setBadgeGroups(badgeGroups);
                // Logs how long the key list, the cache query and the whole method took, in
                // milliseconds.
                AppLog.error("pushupGamificationUtil", "getBadgeCollectionFromCursor: time inList: " + (timeInList - startTime) + ", query time: " + (timeQuery - timeInList) + ", overall db: " + (timeQuery - startTime) + ", overall time (+matching ids):" + (System.currentTimeMillis() - startTime));
            }
        }
        return collection;
    }

    /**
     * Returns a new list in every case, empty when there are no query results or the badge id is
     * null or empty. Otherwise it keeps every entry whose badge id equals the key exactly, so
     * duplicates in the query result are kept too.
     */
    private static List<GamificationResponseResourceStateValues> getMatchingStateValues(List<GamificationStateValues> queryResult, String badgeId) {
        List<GamificationResponseResourceStateValues> matchingStateValues;
        if (queryResult == null || queryResult.isEmpty() || badgeId == null || badgeId.length() <= 0) {
            matchingStateValues = new LinkedList();
        } else {
            matchingStateValues = new LinkedList();
            for (GamificationStateValues stateValues : queryResult) {
                if (stateValues.getBadgeid().equals(badgeId)) {
                    matchingStateValues.add(stateValues);
                }
            }
        }
        return matchingStateValues;
    }

    /**
     * Copies the titles, descriptions and fulfilment data of one resource into a Badge. The
     * fulfilled fraction becomes a whole percent by truncation, so 0.756 becomes 75.
     */
    private static Badge toBadge(GamificationResponseResource resource) {
        String url = null;
        Badge badge = new Badge();
        GamificationResponseResourceState state = resource.getState();
        GamificationResponseResourceContent content = resource.getContent();
        badge.setFulfilled(state.getFulfilled());
        badge.setFulfilledDescription(content.getTranslations().getFulfilledDescription());
        badge.setFulfilledPercentage((int) (100.0f * state.getFulfilledPercentage()));
        badge.setFulfilledTimestamp(state.getStateReached().getAwarded());
        badge.setNonFulfilledDescription(content.getTranslations().getNonFulfilledDescription());
        badge.setTitle(content.getTranslations().getTitle());
        // The current image follows the state name; any name other than awarded, visible, secret
        // or hidden leaves the current URL null.
        if ("awarded".equals(state.getCurrentState())) {
            url = content.getStateAssetBaseUrls().getAwarded();
        } else if ("visible".equals(state.getCurrentState())) {
            url = content.getStateAssetBaseUrls().getVisible();
        } else if ("secret".equals(state.getCurrentState())) {
            url = content.getStateAssetBaseUrls().getSecret();
        } else if ("hidden".equals(state.getCurrentState())) {
            url = content.getStateAssetBaseUrls().getHidden();
        }
        badge.setCurrentBadgeUrl(url);
        // The visible, awarded and secret URLs are always set, while the hidden URL is only used
        // as the current one.
        badge.setVisibleBadgeUrl(content.getStateAssetBaseUrls().getVisible());
        badge.setAwardedBadgeUrl(content.getStateAssetBaseUrls().getAwarded());
        badge.setSecretBadgeUrl(content.getStateAssetBaseUrls().getSecret());
        return badge;
    }

    /**
     * The key joins entity type, entity id, resource type and resource id with underscores, for
     * example user_5_badge_12. The same key is used for the cache lookup and for matching state
     * values.
     */
    public static String getResourceKey(GamificationResponseResource resource) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(resource.getEntityType()).append("_").append(resource.getEntityId()).append("_").append(resource.getResourceType()).append("_").append(resource.getResourceId());
        return stringBuilder.toString();
    }

    /**
     * Creates an AppRecordCollection instance from the given cursor
     * @param cursor: the cursor holding the gamification resources
     * @param context: the context
     * @param appBranch: the app branch string
     * @return an AppRecordCollection instance containing the parsed information, or null if no record data is available
     */
    public static AppRecordCollection getRecordCollection(Cursor cursor, Context context, String appBranch) {
        AppRecordCollection recordCollectionFromCursor = null;
        // Unlike getBadgeCollection, any non-empty cursor yields a collection, possibly with no
        // records.
        if (cursor != null && cursor.getCount() >= 1) {
            recordCollectionFromCursor = new AppRecordCollection();
            recordCollectionFromCursor.setAppBranch(appBranch);
            List<Record> records = new LinkedList<>();
            List<GamificationResponseResource> resources = GamificationContentMapper.readGamificationResources(cursor);
            for (GamificationResponseResource resource : resources) {
                if (resource != null) {
                    // Each resource triggers its own cache lookup by key.
                    for (GamificationResponseResourceStateValues stateValue : FitnessAppCache.getInstance(context).getStateValuesForBadge(getResourceKey(resource))) {
                        Record record = new Record();
                        Record.RecordType type = null;
                        // Only values of type repetitions become records; values of any other type
                        // are dropped.
                        if ("repetitions".equals(stateValue.getType())) {
                            type = Record.RecordType.Repetitions;
                        }
                        if (type != null) {
                            record.setType(type);
                            record.setValue(stateValue.getValue());
                            records.add(record);
                        }
                    }
                }
            }
            recordCollectionFromCursor.setRecords(records);
        }
        return recordCollectionFromCursor;
    }
}
