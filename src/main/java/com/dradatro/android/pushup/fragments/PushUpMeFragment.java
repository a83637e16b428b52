/*
 * Personal screen that lists records and badges for four exercise branches. When the user is
 * logged in, updateUserInfo fetches the gamification state from the web service and stores it in
 * FitnessAppCache. A change under the gamification content URI fires the content observer, which
 * debounces it through RefreshHandler into reloadBadges. reloadBadges rereads the branch list,
 * sorts it and restarts the loader. GamificationLoader results reach applyRecords, which shows
 * them only when exactly four record and four badge collections arrive. The observer and the
 * user-changed listener are registered in onAttach and removed in onDetach.
 */
package com.dradatro.android.pushup.fragments;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.contentProvider.GamificationFacade;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.UserChangedEvent;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.data.AppRecordCollection;
import com.dradatro.android.gamification.data.Record;
import com.dradatro.android.gamification.leaderboard2.MeFragment;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.contentProvider.GamificationLoader;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PushUpMeFragment extends MeFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Each change cancels any pending refresh and schedules a new one 300 ms later, so a burst of
     * five notifications within 100 ms yields a single reload. Changes are ignored while the
     * fragment is detached.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
    };
    /**
     * Message 0 on this handler always means reload the badges.
     */
    private final RefreshHandler refreshHandler = new RefreshHandler(this);
    /**
     * These are the branch names from the cache, in display order after sortBranches. Null means
     * nothing is cached yet, and then no loader is started.
     */
    private List<String> badgeOrder;
    /**
     * Set after the first fetch so that a later attach of the same instance does not fetch again.
     */
    private boolean initialized = false;

    public static PushUpMeFragment updateAvatar() {
        return new PushUpMeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        badgeOrder = FitnessAppCache.getInstance(this.getActivity()).getBadgeAppBranches();

        if (badgeOrder != null) {
            sortBranches();
            // initLoader reuses an existing loader with id 0, whereas reloadBadges calls
            // restartLoader to force a load with the new order.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Only a list of exactly four names is reordered, and it must contain all four branch names
     * plus the current branch, or indexOf gives -1 and remove throws. Each step moves one name to
     * the front. For current "squats", the list becomes pushups, situps, squats, pullups and then
     * squats, pushups, situps, pullups. The list is changed in place.
     */
    private void sortBranches() {
        if (badgeOrder != null) {
            if (badgeOrder.size() == 4) {
                badgeOrder.add(0, badgeOrder.remove(badgeOrder.indexOf("pullups")));
                badgeOrder.add(0, badgeOrder.remove(badgeOrder.indexOf("squats")));
                badgeOrder.add(0, badgeOrder.remove(badgeOrder.indexOf("situps")));
                badgeOrder.add(0, badgeOrder.remove(badgeOrder.indexOf("pushups")));

                String current = ApplicationStatus.getInstance().getProjectConfiguration().getGamificationAppBranch();
                badgeOrder.add(0, badgeOrder.remove(badgeOrder.indexOf(current)));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Passing true also reports changes on URIs below the gamification URI.
        activity.getContentResolver().registerContentObserver(GamificationFacade.CONTENT_URI_GAMIFICATION, true, this.contentObserver);

        // The observer is registered by the method name "userChanged", which is the name of the
        // public handler below.
        EventManager.getInstance().registerObserver(this, "userChanged", UserChangedEvent.class);

        // This fetches only on the first attach; onViewCreated fetches again on every view
        // creation.
        if (!initialized) {
            updateUserInfo();
            initialized = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An immediate reload on view creation skips the 300 ms debounce the observer uses.
        this.refreshHandler.sendEmptyMessage(0);
        updateUserInfo();
        this.initialized = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
        EventManager.getInstance().unregisterObserver(this, UserChangedEvent.class);
    }

    private void reloadBadges() {
        badgeOrder = FitnessAppCache.getInstance(getActivity()).getBadgeAppBranches();
        if (badgeOrder != null) {
            sortBranches();
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * The plural string is chosen by branch name, and the record type does not affect it. Unknown
     * names give an empty title.
     */
    @Override
    protected String getRecordTitle(String appName, Record.RecordType type) {
        int resId = 0;
        if (appName.equals("pullups")) {
            resId = R.string.pull_up_other;
        } else if (appName.equals("pushups")) {
            resId = R.string.push_up_other;
        } else if (appName.equals("situps")) {
            resId = R.string.sit_up_other;
        } else if (appName.equals("squats")) {
            resId = R.string.squats_other;
        }

        return resId != 0 ? getString(resId) : "";
    }

    /**
     * Unknown branch names give a null icon.
     */
    @Override
    protected Drawable getRecordIcon(String appName, Record.RecordType type) {
        int resId = 0;
        if (appName.equals("pullups")) {
            resId = R.drawable.ic_me_pullup;
        } else if (appName.equals("pushups")) {
            resId = R.drawable.ic_me_pushup;
        } else if (appName.equals("situps")) {
            resId = R.drawable.ic_me_situp;
        } else if (appName.equals("squats")) {
            resId = R.drawable.ic_me_squats;
        }

        return resId != 0 ? getResources().getDrawable(resId) : null;
    }

    /**
     * Existing views are cleared and the badges are reloaded from the cache at once.
     */
    public void userChanged(UserChangedEvent userChangedEvent) {
        clearContainers();
        this.refreshHandler.sendEmptyMessage(0);

        // A new user id of -1 skips the server fetch, so only cached data is reloaded.
        if (userChangedEvent.getNewUserId() != -1) {
            updateUserInfo();
        }
    }

    /**
     * This runs asynchronously: the request carries the stored last-update timestamp, and results
     * reach the screen only through the cache and the content observer, not directly.
     */
    public void updateUserInfo() {
        AppLog.info("dradatroFitnessApps", "pushupMeFragment::getBadges: - start loading");

        if (PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            Webservice.getGamification(WebserviceRequests.gamification(ViewModel.getInstance().getSettingsViewModel().getUserSettings().gamificationLastUpdatedAt.get()),
                    new WebServiceCallback() {
                        @Override
                        public void onSuccess(int code, Object response) {
                            if (response instanceof GamificationResponse) {
                                AppLog.info("dradatroFitnessApps", "pushupMeFragment::getBadges: - gamification success, resp instance of gamificationResponse: true");

                                GamificationResponse resp = (GamificationResponse) response;
                                // The server's time from the response becomes the next request's
                                // gamificationLastUpdatedAt, and it is stored before the response
                                // is cached.
                                ViewModel.getInstance().getSettingsViewModel().getUserSettings().gamificationLastUpdatedAt.set(resp.getNow());
                                FitnessAppCache.getInstance(getActivity()).saveGamificationResponse(resp, true);
                            } else {
                                AppLog.error("dradatroFitnessApps", "pushupMeFragment::getBadges: gamification success, resp not an instance of gamificationResponse");
                            }
                        }

                        @Override
                        public void onError(int code, Exception e, String errorMsg) {
                            AppLog.errorWithThrowable("dradatroFitnessApps", "pushupMeFragment::getBadges: - gamification error: " + (e == null ? "" : e.getMessage()) + ", message: " + errorMsg, e);

                            // A 503 is only logged; no records are removed here.
                            if (code == 503) {
                                AppLog.debug("dradatroFitnessApps", "pushupMeFragment::getBadges: Remove Records");
                            }
                        }
                    });
        }
    }

    @Override
    public Loader<GamificationLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        // The loader takes the current badgeOrder, so it must be assigned and sorted before
        // initLoader or restartLoader runs.
        return new GamificationLoader(getActivity(), badgeOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The raw callback types force a cast; the loader always yields a LoadResult.
        applyRecords(loader, (GamificationLoader.LoadResult) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void applyRecords(Loader<GamificationLoader.LoadResult> loader, GamificationLoader.LoadResult result) {
        if (result != null) {
            // Any other size, for example three badge collections, leaves the screen unchanged.
            if (result.getRecordCollections().size() == 4 && result.getBadgeCollections().size() == 4) {
                this.ensureRecords(result.getRecordCollections());

                showData(result.getRecordCollections(), result.getBadgeCollections());
            }
        }
    }

    /**
     * Every branch needs at least one record to show, so an empty or null list is replaced by one
     * Repetitions record with value 0. A branch with no data then displays 0.
     */
    private void ensureRecords(ArrayList<AppRecordCollection> records) {
        for (AppRecordCollection appRecordCollection : records) {
            if (appRecordCollection.getRecords() == null || appRecordCollection.getRecords().size() == 0) {
                ArrayList<Record> recs = new ArrayList<>();

                Record record = new Record();
                record.setType(Record.RecordType.Repetitions);
                record.setValue(0);

                recs.add(record);

                appRecordCollection.setRecords(recs);
            }
        }
    }

    @Override
    public void addRecordView(AppRecordCollection managedGamification) {
        super.addRecordView(managedGamification);
    }

    @Override
    protected String getCurrentAppBranch() {
        return ApplicationStatus.getInstance().getProjectConfiguration().getGamificationAppBranch();
    }

    /**
     * The class is static and holds the fragment only weakly, so delayed messages do not keep a
     * destroyed fragment alive.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<PushUpMeFragment> activityRef;

        public RefreshHandler(PushUpMeFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PushUpMeFragment activity = activityRef.get();
            // Reloads are skipped once the fragment is collected, detached, or its activity is
            // finishing.
            if (activity != null && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                activity.reloadBadges();
            }
        }
    }
}
