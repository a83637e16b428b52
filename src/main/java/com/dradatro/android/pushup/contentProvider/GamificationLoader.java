/*
 * Loads the record and badge collections for each app branch of the current user off the main
 * thread, querying the gamification content URI, and caches the result across start and stop. For
 * each branch it reads type 2 rows into a record collection and type 1 rows into a badge
 * collection, so both lists hold one entry per branch in the order the branches were given.
 * onStartLoading hands back a cached result and forces a new load when nothing is cached or
 * content has changed. onStopLoading cancels a running load, and onReset clears the cache.
 */
package com.dradatro.android.pushup.contentProvider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.dradatro.android.common.contentProvider.GamificationFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.data.AppBadgeCollection;
import com.dradatro.android.gamification.data.AppRecordCollection;
import com.dradatro.android.pushup.helpers.GamificationHelper;

import java.util.ArrayList;
import java.util.List;

public class GamificationLoader extends AsyncTaskLoader<GamificationLoader.LoadResult> {
    /**
     * Last delivered result, kept so onStartLoading can hand it back without loading again.
     */
    private LoadResult result;
    private final List<String> appBranches;

    public class LoadResult {
        private ArrayList<AppBadgeCollection> badgeCollections = new ArrayList<>();
        private ArrayList<AppRecordCollection> recordCollections = new ArrayList<>();

        public ArrayList<AppBadgeCollection> getBadgeCollections() {
            return badgeCollections;
        }

        public ArrayList<AppRecordCollection> getRecordCollections() {
            return recordCollections;
        }
    }

    @Override
    public void deliverResult(LoadResult o) {
        deliverData(o);
    }

    @Override
    public LoadResult loadInBackground() {
        return getBadgeCollections();
    }

    @Override
    public void onCanceled(LoadResult data) {
        cancelResult(data);
    }

    /**
     * appBranches must be non-null because the load iterates it; an empty list yields a result
     * with two empty lists.
     */
    public GamificationLoader(Context context, List<String> appBranches) {
        super(context);
        this.appBranches = appBranches;
    }

    /**
     * Runs on the loader's background thread through loadInBackground, and closes each cursor as
     * soon as its collection is built.
     */
    public LoadResult getBadgeCollections() {
        Context context = getContext();
        LoadResult data = new LoadResult();

        for (String appBranch : this.appBranches) {
            // gamification type 2 holds the records, type 1 the badges
            Cursor recordCursor = queryGamification(appBranch, 2);
            AppRecordCollection appRecordCollection = GamificationHelper.getRecordCollection(recordCursor, context, appBranch);
            data.getRecordCollections().add(appRecordCollection);
            recordCursor.close();

            Cursor badgeCursor = queryGamification(appBranch, 1);
            AppBadgeCollection appBadgeCollection = GamificationHelper.getBadgeCollection(badgeCursor, context, appBranch);
            data.getBadgeCollections().add(appBadgeCollection);
            badgeCursor.close();

        }

        return data;
    }

    // hook for subclasses; nothing to release here
    protected void releaseResult(LoadResult result) {
    }

    /**
     * Stores the result as the cache and passes it to the framework only while the loader is
     * started. releaseResult does nothing here, so the release calls only matter to subclasses
     * that override it.
     */
    public void deliverData(LoadResult result) {

        if (isReset() && result != null) {
            releaseResult(result);
        }

        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        if (result != null) {
            releaseResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverData(result);
        }

        // takeContentChanged also clears the pending-change flag, so one content change leads to
        // one reload.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * The framework calls this for a cancelled load, and the discarded result goes to
     * releaseResult.
     */
    public void cancelResult(LoadResult result) {
        super.onCanceled(result);
        releaseResult(result);
    }

    @Override
    protected void onReset() {

        super.onReset();
        // Stops loading before the cache is dropped, so a load that is still running gets
        // cancelled.
        onStopLoading();

        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }

    /**
     * The user id is read from the current user settings in the view model each time this runs.
     * For type 2 and user 5 the selection reads gamificationType=2 and appBranch='<branch>' and
     * userId=5, and rows come back ordered by sortOrder and then groupPriority.
     */
    private Cursor queryGamification(String appBranch, int recordType) {

        String selection = "gamificationType" + "=" + recordType + " and " +
                "appBranch" + "=" + "'" + appBranch + "'" + " and " + "userId" + "="
                + String.valueOf(ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());

        Cursor result = getContext().getContentResolver().query(GamificationFacade.CONTENT_URI_GAMIFICATION, null, selection, null, "sortOrder" + ", " + "groupPriority");

        return result;
    }


}
