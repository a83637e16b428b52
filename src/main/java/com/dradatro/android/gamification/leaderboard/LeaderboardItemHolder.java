/*
 * Fills one leaderboard row: name, score, avatar, rank and, when changes are highlighted, a second
 * rank. The current user's row gets a white avatar border, white score and the action-bar
 * background; other rows get accent colors and no background. bind sets colors, background and
 * rank visibility in every branch, since a recycled view keeps the previous row's state.
 */
package com.dradatro.android.gamification.leaderboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dradatro.android.common.view.RoundedImageView;
import com.dradatro.android.gamification.GamificationResourceIds;

public class LeaderboardItemHolder extends BaseLeaderboardHolder {
    /**
     * Built by the first holder and shared by all after it: the default picture shows while
     * loading and for empty URIs, images are cached on disk and in memory, and RGB_565 uses two
     * bytes per pixel with no alpha.
     */
    private static DisplayImageOptions displayOptions;

    TextView rankView;
    RoundedImageView avatarView;
    TextView nameView;
    TextView scoreView;
    TextView rank2View;

    private int ownTextColor;
    private int accentColor;

    private int ownBorderColor;
    private int defaultBorderColor;
    private int friendBorderColor;

    public LeaderboardItemHolder(Context context, View view, long currentUserId) {
        super(view, currentUserId);

        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(GamificationResourceIds.drawable.user_default_pic)
                    .showImageForEmptyUri(GamificationResourceIds.drawable.user_default_pic)
                    .cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        rankView = (TextView) view.findViewById(GamificationResourceIds.id.list_item_leaderboard_ranking_rank);
        avatarView = (RoundedImageView) view.findViewById(GamificationResourceIds.id.list_item_leaderboard_ranking_avatar);
        nameView = (TextView) view.findViewById(GamificationResourceIds.id.list_item_leaderboard_ranking_name);
        scoreView = (TextView) view.findViewById(GamificationResourceIds.id.list_item_leaderboard_ranking_score);
        rank2View = (TextView) view.findViewById(GamificationResourceIds.id.list_item_leaderboard_ranking_rank2);

        accentColor = context.getResources().getColor(GamificationResourceIds.color.accent);
        ownTextColor = Color.WHITE;
        ownBorderColor = Color.WHITE;
        // Friend and default borders both use the accent color, so only the own row differs.
        defaultBorderColor = accentColor;
        friendBorderColor = accentColor;
    }

    @Override
    public void bind(LeaderboardStatisticsData data, int position, int count, boolean highlightChanges) {
        nameView.setText(data.getName());

        float score = data.getScore();
        // A score of 0 shows as a dash; others are cut to whole numbers without the formatter, so
        // 12.9 shows as 12.
        if (score == 0.0f) {
            scoreView.setText("-");
        }
        else {
            scoreView.setText("" + (int)score);
        }

        if (data.getAvatarUrl() != null && !data.getAvatarUrl().equals("")) {
            ImageLoader.getInstance().displayImage(data.getAvatarUrl(), avatarView, displayOptions);
        }
        else {
            // An empty URI is passed instead of skipping the call, so the empty-URI placeholder
            // replaces the picture a recycled row showed.
            ImageLoader.getInstance().displayImage("", avatarView, displayOptions);
        }

        if (data.getUserId() == currentUserId) {
            avatarView.setBorderColor(ownBorderColor);
        }
        else if (data.getIsFriend() != null && data.getIsFriend()) {
            avatarView.setBorderColor(friendBorderColor);
        }
        else {
            avatarView.setBorderColor(defaultBorderColor);
        }

        if (data.getUserId() == currentUserId) {
            scoreView.setTextColor(ownTextColor);
            itemView.setBackgroundResource(GamificationResourceIds.drawable.background_actionbar);
        }
        else {
            scoreView.setTextColor(accentColor);
            // Resource 0 clears the background set for the own row.
            itemView.setBackgroundResource(0);
        }

        // Both numbers must be present and differ: entry 5 with rank 7 shows 5 and, in the second
        // view, (7), each grouped by the locale formatter.
        if (highlightChanges && data.getEntryNumber() != null && data.getRank() != null && data.getEntryNumber().intValue() != data.getRank().intValue()) {
            rankView.setText(numberFormat.format(data.getEntryNumber()));
            rank2View.setVisibility(View.VISIBLE);
            rank2View.setText("(" + numberFormat.format(data.getRank()) + ")");
        }
        else {
            rank2View.setVisibility(View.GONE);

            if (data.getRank() != null) {
                rankView.setText(numberFormat.format(data.getRank()));
            }
            else {
                rankView.setText("-");
            }
        }
    }
}
