/*
 * Gives the gamification code its colour, drawable, view id, layout, menu, string and styleable
 * ids through one class. Each constant copies the field of the same name and kind in R. The nested
 * class names match R's, so code reads, for example,
 * GamificationResourceIds.layout.fragment_leaderboard in place of R.layout.fragment_leaderboard.
 */
package com.dradatro.android.gamification;

/**
 * Resource ids the gamification code uses, each the resource of the same name.
 */
public final class GamificationResourceIds {

    /**
     * The colour ids.
     */
    public static final class color {
        public static final int accent = R.color.accent;
    }

    /**
     * Drawable ids for the action bar background, the small badge and its mask, and the default
     * user picture.
     */
    public static final class drawable {
        public static final int background_actionbar = R.drawable.background_actionbar;
        public static final int badge_default_small = R.drawable.badge_default_small;
        public static final int badge_mask_small = R.drawable.badge_mask_small;
        public static final int user_default_pic = R.drawable.user_default_pic;
    }

    /**
     * View ids that the leaderboard screens and their list rows look up in their inflated layouts,
     * plus the two menu item ids.
     */
    public static final class id {
        public static final int activity_leaderbard_indicator = R.id.activity_leaderbard_indicator;
        public static final int fragment_leaderboard_empty_view = R.id.fragment_leaderboard_empty_view;
        public static final int leaderboard_first = R.id.leaderboard_first;
        public static final int leaderboard_pager = R.id.leaderboard_pager;
        public static final int leaderboard_ranking_container = R.id.leaderboard_ranking_container;
        public static final int leaderboard_ranking_list = R.id.leaderboard_ranking_list;
        public static final int leaderboard_title = R.id.leaderboard_title;
        public static final int list_item_leaderboard_ranking_avatar = R.id.list_item_leaderboard_ranking_avatar;
        public static final int list_item_leaderboard_ranking_name = R.id.list_item_leaderboard_ranking_name;
        public static final int list_item_leaderboard_ranking_rank = R.id.list_item_leaderboard_ranking_rank;
        public static final int list_item_leaderboard_ranking_rank2 = R.id.list_item_leaderboard_ranking_rank2;
        public static final int list_item_leaderboard_ranking_score = R.id.list_item_leaderboard_ranking_score;
        public static final int menu_leaderboard_ranking_all_users = R.id.menu_leaderboard_ranking_all_users;
        public static final int menu_leaderboard_ranking_friends = R.id.menu_leaderboard_ranking_friends;
    }

    /**
     * Layout ids for the leaderboard screen, its tab, and its list rows.
     */
    public static final class layout {
        public static final int fragment_leaderboard = R.layout.fragment_leaderboard;
        public static final int fragment_leaderboard_tab = R.layout.fragment_leaderboard_tab;
        public static final int list_item_leaderboard_load = R.layout.list_item_leaderboard_load;
        public static final int list_item_leaderboard_ranking = R.layout.list_item_leaderboard_ranking;
    }

    /**
     * The leaderboard ranking menu.
     */
    public static final class menu {
        public static final int menu_leaderboard_ranking = R.menu.menu_leaderboard_ranking;
    }

    /**
     * String ids for the tab titles, the loading text and the messages shown on a network error or
     * when there is no data.
     */
    public static final class string {
        public static final int all_users = R.string.all_users;
        public static final int leaderboard_overall = R.string.leaderboard_overall;
        public static final int leaderboard_record = R.string.leaderboard_record;
        public static final int loading = R.string.loading;
        public static final int my_friends = R.string.my_friends;
        public static final int network_error = R.string.network_error;
        public static final int no_leaderboard_data_found = R.string.no_leaderboard_data_found;
    }

    /**
     * The array holds the attribute ids of the StackedBadgeLayout styleable. Each int after it is
     * an index into that array, and so into the TypedArray that obtainStyledAttributes returns for
     * it.
     */
    public static final class styleable {
        public static final int[] StackedBadgeLayout = R.styleable.StackedBadgeLayout;
        public static final int StackedBadgeLayout_badgeHeight = R.styleable.StackedBadgeLayout_badgeHeight;
        public static final int StackedBadgeLayout_badgeWidth = R.styleable.StackedBadgeLayout_badgeWidth;
        public static final int StackedBadgeLayout_centerVertical = R.styleable.StackedBadgeLayout_centerVertical;
        public static final int StackedBadgeLayout_progressBadgeHeight = R.styleable.StackedBadgeLayout_progressBadgeHeight;
        public static final int StackedBadgeLayout_progressBadgeWidth = R.styleable.StackedBadgeLayout_progressBadgeWidth;
        public static final int StackedBadgeLayout_spacing = R.styleable.StackedBadgeLayout_spacing;
    }
}
