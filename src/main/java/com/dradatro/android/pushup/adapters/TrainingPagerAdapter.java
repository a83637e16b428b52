/*
 * Supplies the main screen's tabs to a FragmentPagerAdapter. updatePageIndices gives consecutive
 * positions to statistics, main, leaderboard and profile, then to cross promo only if upselling is
 * allowed and to go pro only if the app is not pro. Every other method maps positions through
 * these index fields, with -1 marking an absent page. notifyDataSetChanged recomputes the indices
 * first, and getItemPosition reports removed pages so the pager drops them.
 */
package com.dradatro.android.pushup.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ui.fragments.CrossPromoFragment;
import com.dradatro.android.pushup.fragments.EmptyFragment;
import com.dradatro.android.pushup.fragments.GoProFragment;
import com.dradatro.android.pushup.fragments.GamificationLabels;
import com.dradatro.android.pushup.fragments.MainFragment;
import com.dradatro.android.pushup.fragments.PushUpMeFragment;
import com.dradatro.android.pushup.fragments.StatsOverallFragment;
import com.dradatro.android.pushup.pro.ProAppConfig;

public class TrainingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles in full page order; the go-pro title must stay last, because getPageTitle picks it by
     * array length.
     */
    private static final int[] pageTitleIds = new int[]{
            R.string.stats_overall,
            R.string.main,
            R.string.leaderboard,
            R.string.profile,
            R.string.title_cross_promo,
            R.string.go_pro
    };
    private final FragmentManager fragmentManager;
    private final Context context;
    private int pageCount;
    /**
     * Read once in the constructor, so the cross-promo page is fixed for the adapter's lifetime,
     * while pro status is re-read on every update.
     */
    private boolean upsellingAllowed;
    /**
     * Public so callers can locate pages; each index is -1 while its page is absent.
     */
    public int statisticsIndex = -1;
    public int mainIndex = -1;
    public int leaderboardIndex = -1;
    public int profileIndex = -1;
    public int crossPromoIndex = -1;
    public int goProIndex = -1;

    public TrainingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.upsellingAllowed = ProAppConfig.getInstance().isUpsellingAllowed();

        updatePageIndices();
    }

    private boolean isPro() {
        return ProAppConfig.getInstance().isPro();
    }

    private void updatePageIndices() {
        // Resetting first ensures a page that is no longer included keeps -1.
        statisticsIndex = -1;
        mainIndex = -1;
        leaderboardIndex = -1;
        profileIndex = -1;
        crossPromoIndex = -1;
        goProIndex = -1;

        int index = 0;

        statisticsIndex = index++;

        mainIndex = index++;

        leaderboardIndex = index++;

        profileIndex = index++;

        if (upsellingAllowed) {
            crossPromoIndex = index++;
        }

        if (!isPro()) {
            goProIndex = index++;
        }

        // For example, with upselling allowed and not pro, cross promo is 4, go pro is 5 and the
        // count is 6; with upselling off, go pro is 4 and the count is 5.
        pageCount = index;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // the go pro page may move up when the cross promo page is hidden
        int titleIndex = position == goProIndex ? pageTitleIds.length - 1 : position;
        // For example, with upselling off and goProIndex 4, position 4 uses title index 5 (go_pro)
        // rather than title_cross_promo.
        return context.getResources().getString(pageTitleIds[titleIndex]).toUpperCase();
    }

    @Override
    public Fragment getItem(int position) {
        // Each position gets the fragment whose index it matches; a position matching none gets an
        // EmptyFragment.
        return
                position == statisticsIndex ? StatsOverallFragment.newInstance() :
                        position == mainIndex ? MainFragment.newInstance() :
                                position == leaderboardIndex ? GamificationLabels.requestLeaderboard() :
                                        position == profileIndex ? PushUpMeFragment.updateAvatar() :
                                                position == crossPromoIndex ? CrossPromoFragment.newInstance() :
                                                        (position == goProIndex ? GoProFragment.newInstance() : EmptyFragment.newInstance());
    }

    @Override
    public long getItemId(int position) {
        // Ids are class-name hash codes rather than positions, so FragmentPagerAdapter's tag for a
        // page stays the same when its position shifts.
        return position == statisticsIndex ? StatsOverallFragment.class.getName().hashCode() :
                position == mainIndex ? MainFragment.class.getName().hashCode() :
                        position == leaderboardIndex ? GamificationLabels.class.getName().hashCode() :
                                position == profileIndex ? PushUpMeFragment.class.getName().hashCode() :
                                        position == crossPromoIndex ? CrossPromoFragment.class.getName().hashCode() :
                                                position == goProIndex ? GoProFragment.class.getName().hashCode() :
                                                        0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Only go pro and cross promo can disappear; POSITION_NONE makes the pager remove their
        // fragments, while other pages fall through to the superclass, which keeps them in place.
        if (object instanceof GoProFragment) {
            if (goProIndex == -1) {
                return POSITION_NONE;
            }
        } else if (object instanceof CrossPromoFragment) {
            if (crossPromoIndex == -1) {
                return POSITION_NONE;
            }
        }

        return super.getItemPosition(object);

    }

    public Fragment getFragmentAt(int position) {
        // This tag has the format FragmentPagerAdapter gives its fragments, so it finds only pages
        // the pager has already created. It uses MainActivity's pager view id.
        return fragmentManager.findFragmentByTag("android:switcher:" + R.id.activity_main_pager + ":" + getItemId(position));
    }

    /**
     * Same tag lookup as getFragmentAt, but takes an item id directly, such as a value returned by
     * getItemId.
     */
    public Fragment getFragmentById(long id) {
        return fragmentManager.findFragmentByTag("android:switcher:" + R.id.activity_main_pager + ":" + id);
    }

    @Override
    public void notifyDataSetChanged() {
        // Indices must be recomputed before the superclass call, so the pager reads the new count
        // and positions.
        updatePageIndices();
        super.notifyDataSetChanged();
    }
}
