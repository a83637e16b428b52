/*
 * Declares the two gamification tables, registers them under the given authority when built, and
 * gives VersioningContentProviderManager their create statements at schema version 1. Both tables
 * come back from getTables, so a version change drops them together.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The gamification cache: one row per badge or record resource of a user (gamificationType 1 =
 * badge, 2 = record; badgeId is the resource key) and their state values (badgeRowId = that key).
 */
public class GamificationFacade extends ContentProviderFacade {

    private static final String TABLE_GAMIFICATION = "gamification";
    private static final String TABLE_GAMIFICATION_VALUES = "gamificationValues";

    /**
     * The codes key this facade's own table names: getTable(101) gives "gamification", and getType
     * of that URI gives "vnd.android.cursor.dir/gamification".
     */
    private static final int CODE_GAMIFICATION = 101;
    private static final int CODE_GAMIFICATION_VALUES = 102;

    /**
     * These are static and set by the constructor. They stay null until a GamificationFacade has
     * been built, and then point at the latest one's authority.
     */
    public static Uri CONTENT_URI_GAMIFICATION;
    public static Uri CONTENT_URI_GAMIFICATION_VALUES;

    public GamificationFacade(Context context, String authority) {
        super(context, authority);
        CONTENT_URI_GAMIFICATION = addTable(TABLE_GAMIFICATION, CODE_GAMIFICATION);
        CONTENT_URI_GAMIFICATION_VALUES = addTable(TABLE_GAMIFICATION_VALUES, CODE_GAMIFICATION_VALUES);
    }

    /**
     * Changing this number makes the next upgrade drop both tables and create them again, which
     * empties the cache.
     */
    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public List<String> getCreateStatements() {
        List<String> statements = new ArrayList<>();
        // IF NOT EXISTS lets the statement run over an existing table. _id counts up by itself,
        // and isNew defaults to 0 when an insert leaves it out. Nothing here makes badgeId unique.
        statements.add("CREATE TABLE IF NOT EXISTS " + TABLE_GAMIFICATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " badgeId TEXT, userId INTEGER, isNew INTEGER DEFAULT 0, gamificationType INTEGER,"
                + " entityId INTEGER, entityType TEXT, latestContentKey TEXT, resourceId INTEGER,"
                + " resourceTimeStamp INTEGER, resourceType TEXT, resourceVersion INTEGER, resourceVersionCreated INTEGER,"
                + " appBranch TEXT, appFeatureSet TEXT, appPlatform TEXT, categoryName TEXT, contentKey TEXT,"
                + " contentName TEXT, groupName TEXT, groupPriority INTEGER, groupType TEXT, sortOrder INTEGER,"
                + " subscriptionType TEXT, awardedUrl TEXT, secretUrl TEXT, visibleUrl TEXT,"
                + " fulfilledDescription TEXT, nonFulfilledDescription TEXT, title TEXT,"
                + " currentState TEXT, fulfilled INTEGER, fulfilledPercentage REAL, relatedResourceId INTEGER,"
                + " relatedResourceType TEXT, awardedReached INTEGER, hiddenReached INTEGER, secretReached INTEGER,"
                + " visibleReached INTEGER);");
        // A value row names its resource by badgeRowId as text, with no foreign key between the
        // tables.
        statements.add("CREATE TABLE IF NOT EXISTS " + TABLE_GAMIFICATION_VALUES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " badgeRowId TEXT, stateType TEXT, stateValue INTEGER);");
        return statements;
    }
}
