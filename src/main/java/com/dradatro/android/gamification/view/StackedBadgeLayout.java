package com.dradatro.android.gamification.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradatro.android.common.util.MaskedBitmapProcessor;
import com.dradatro.android.gamification.GamificationResourceIds;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.data.Badge.BadgeState;
import com.dradatro.android.gamification.data.BadgeGroup;
import com.dradatro.android.gamification.data.BadgeGroup.BadgeGroupType;

/**
 * A custom ViewGroup which lays out the badges of a {@code BadgeGroup} on top of each other (slightly offset),
 * a ProgressBadgeView to the bottom right and the group title below them.
 */
public class StackedBadgeLayout extends ViewGroup {

    /**
     * The size of a normal badge in relation to its parent.
     */
    private static final int AUTO_BADGE_SIZE_PERCENTAGE = 80;

    /**
     * The size of a progress badge in relation to a normal badge.
     */
    private static final int AUTO_PROGRESS_BADGE_SIZE_PERCENTAGE = 60;

    /**
     * The title view of this {@code BadgeGroup}.
     */
    private TextView titleView;

    /**
     * The image view which displays the progress towards the next non-fulfilled badge in this {@code BadgeGroup}.
     */
    private ProgressBadgeView progressView;

    /**
     * The {@code Typeface} used for displaying the {@code BadgeGroup} title.
     */
    private Typeface typeface;

    /**
     * The {@code BadgeGroup} to display.
     */
    private BadgeGroup group;

    /**
     * The vertical space between two displayed badges.
     */
    private int spacing = 6; // dp

    /**
     * The default offset (in dp) of the progress badge view.
     */
    private static final int NEXT_OFFSET_DEFAULT = 0;

    /**
     * The width of a badge (negative: sized automatically).
     */
    private int badgeWidth = LayoutParams.MATCH_PARENT;

    /**
     * The height of a badge.
     */
    private int badgeHeight = LayoutParams.MATCH_PARENT;

    /**
     * The width of a progress badge view (negative: sized automatically).
     */
    private int progressBadgeWidth = LayoutParams.MATCH_PARENT;

    /**
     * The height of a progress badge view.
     */
    private int progressBadgeHeight = LayoutParams.MATCH_PARENT;

    /**
     * Whether the badge should be centered vertically within this {@code ViewGroup}.
     */
    private boolean centerVertical = false;

    /**
     * The number of stacked badge slots.
     */
    private int badgeCount = 0;

    /**
     * The offset of the progress badge view.
     */
    private int nextOffset = NEXT_OFFSET_DEFAULT;

    // region Constructors

    public StackedBadgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The default spacing is in dp and is turned into pixels here. An XML value read below
        // replaces it.
        spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
        nextOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NEXT_OFFSET_DEFAULT, getResources().getDisplayMetrics());

        // defStyle is passed as the default style attribute, and no default style resource is
        // given.
        TypedArray a = context.obtainStyledAttributes(attrs, GamificationResourceIds.styleable.StackedBadgeLayout, defStyle, 0);

        try {
            spacing = a.getDimensionPixelSize(GamificationResourceIds.styleable.StackedBadgeLayout_spacing, spacing);
            centerVertical = a.getBoolean(GamificationResourceIds.styleable.StackedBadgeLayout_centerVertical, centerVertical);
            // Without this attribute the value stays MATCH_PARENT (negative), which makes
            // autoSizeBadges size the badge from the view width.
            badgeWidth = a.getDimensionPixelSize(GamificationResourceIds.styleable.StackedBadgeLayout_badgeWidth, badgeWidth);
            badgeHeight = a.getDimensionPixelSize(GamificationResourceIds.styleable.StackedBadgeLayout_badgeHeight, badgeHeight);
            progressBadgeWidth = a.getDimensionPixelSize(GamificationResourceIds.styleable.StackedBadgeLayout_progressBadgeWidth, progressBadgeWidth);
            progressBadgeHeight = a.getDimensionPixelSize(GamificationResourceIds.styleable.StackedBadgeLayout_progressBadgeHeight, progressBadgeHeight);
        } finally {
            // The TypedArray is recycled even if an attribute read throws.
            a.recycle();
        }
    }

    public StackedBadgeLayout(Context context) {
        this(context, null);
    }

    public StackedBadgeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // endregion

    // region Public API

    /**
     * Sets the vertical space between two displayed badges.
     *
     * @param spacing The new value.
     */
    public void setSpacing(int spacing) {
        // The argument is in dp, unlike the XML attribute, which is already a pixel dimension.
        this.spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
        requestLayout();
    }

    /**
     * Sets whether the {@code Badge} should be centered vertically within this {@code ViewGroup}.
     *
     * @param centerVertical The new value.
     */
    public void setCenterVertical(boolean centerVertical) {
        this.centerVertical = centerVertical;
        requestLayout();
    }

    /**
     * Sets the Drawable of the specified badge.
     *
     * @param which The index of the child view to change.
     * @param drawable The new Drawable.
     */
    public void setBadgeDrawable(int which, Drawable drawable) {
        View v = getChildAt(which);
        // getChildAt returns null for an index out of range, so such calls, and calls for children
        // that are not image views, do nothing.
        if(v != null && v instanceof ImageView) {
            ((ImageView)v).setImageDrawable(drawable);
            requestLayout();
        }
    }

    /**
     * Sets the title.
     *
     * @param title The new title.
     */
    public void setTitle(String title) {
        if(titleView != null) {
            titleView.setText(title);
            requestLayout();
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        if(titleView != null) {
            titleView.setTypeface(typeface);
            invalidate();
        }
    }

    /**
     * Sets the {@code BadgeGroup} to display.
     *
     * @param group The {@code BadgeGroup}.
     */
    public void setBadgeGroup(BadgeGroup group) {
        this.group = group;

        // Views from a previous group are dropped, so repeated calls never pile up children.
        removeAllViews();

        // group must not be null. An empty or null badge list leaves this layout with no children.
        if(group.getBadges() == null || group.getBadges().size() == 0)
            return;

        if(group.getType() == BadgeGroupType.Normal) {
            badgeCount = 1;

            Badge badge = group.getBadges().get(0);
            addBadge(badge);
        } else if(group.getType() == BadgeGroupType.Stack) {
            // one slot for each badge in the stack
            badgeCount = group.getBadges().size();

            // For a stack, badgeCount counts every badge, so the height covers all slots even when
            // only the fulfilled badges are added.
            int lastFulfilled = group.getLastFulfilledBadgeIndex();
            if(lastFulfilled >= 0) {
                // stack all fulfilled badges
                for(int i = 0; i <= lastFulfilled; i++) {
                    Badge badge = group.getBadges().get(i);
                    addBadge(badge);
                }
            } else {
                // display the first badge
                Badge badge = group.getBadges().get(0);
                addBadge(badge);
            }

        } else if(group.getType() == BadgeGroupType.Milestone) {
            // last fulfilled badge or the default first badge
            badgeCount = 1;

            if(group.getLastFulfilledBadgeIndex() >= 0) {
                Badge badge = group.getBadges().get(group.getLastFulfilledBadgeIndex());
                addBadge(badge);
            } else {
                Badge badge = group.getBadges().get(0);
                addBadge(badge);
            }
        }

        if(group.getType() == BadgeGroupType.Stack || group.getType() == BadgeGroupType.Milestone) {

            final Badge next = group.getFirstNonFulfilledBadge();

            // A progress badge appears only when some badge is still open and at least one badge
            // before it exists in the list.
            if(next != null && group.getFirstNonFulfilledBadgeIndex() > 0) {
                if(group.getType() == BadgeGroupType.Stack) {
                    // create an image view offset right for displaying the progress towards the non-fulfilled achievement
                    progressView = new ProgressBadgeView(getContext());
                    progressView.setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(progressView);

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory()
                            .cacheOnDisc()
                            .showStubImage(GamificationResourceIds.drawable.badge_default_small)
                            .preProcessor(new MaskedBitmapProcessor(getContext(), GamificationResourceIds.drawable.badge_mask_small))
                            .build();

                    String url = next.getSmallBadgeUrlForState(BadgeState.Visible);
                    ImageLoader.getInstance().displayImage(url, progressView, options);
                } else {
                    progressView = new ProgressBadgeView(getContext());
                    progressView.setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(progressView);

                    int progress = next.getFulfilledPercentage();

                    // A milestone with zero progress shows no progress badge at all.
                    if(progress == 0) {
                        removeView(progressView);
                    } else {
                        Drawable defaultDrawable = getResources().getDrawable(GamificationResourceIds.drawable.badge_default_small);
                        String visibleUrl = next.getSmallBadgeUrlForState(BadgeState.Visible);
                        String awardedUrl = next.getSmallBadgeUrlForState(BadgeState.Awarded);
                        progressView.setDefaultDrawable(defaultDrawable);
                        progressView.setMask(GamificationResourceIds.drawable.badge_mask_small);
                        progressView.setProgress(visibleUrl, awardedUrl, progress);
                    }
                }
            }
        }

        // next create the title view
        titleView = new TextView(getContext());
        titleView.setPadding(0, spacing, 0, 0); // title is one badge spacing away from the badges
        titleView.setTextSize(14.0f);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The group title comes from its first badge.
        titleView.setText(group.getBadges().get(0).getTitle());

        if(typeface != null) {
            titleView.setTypeface(typeface);
        }

        // The title is added last, after the badges and the progress view.
        addView(titleView);
    }

    /**
     * Gets the assigned {@code BadgeGroup}.
     * @return The assigned {@code BadgeGroup}.
     */
    public BadgeGroup getBadgeGroup() {
        return group;
    }

    // endregion

    // region Internal Logic

    /**
     * Adds an individual {@code Badge} to this {@code ViewGroup}.
     *
     * @param badge The {@code Badge} to add.
     */
    private void addBadge(Badge badge) {
        if(badge != null) {
            ImageView badgeView = new ImageView(getContext());
            addView(badgeView);

            String url = badge.getSmallBadgeUrlForState(BadgeState.Current);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .showStubImage(GamificationResourceIds.drawable.badge_default_small)
                    .preProcessor(new MaskedBitmapProcessor(getContext(), GamificationResourceIds.drawable.badge_mask_small))
                    .build();

            ImageLoader.getInstance().displayImage(url, badgeView, options);
        }
    }

    /**
     * If {@code badgeWidth} or {@code progressBadgeWidth} are negative (auto),
     * set the correct values based on the current size of this {@code ViewGroup}.
     *
     * @param w The current width.
     * @param h The current height.
     */
    private void autoSizeBadges(int w, int h) {
        // This runs only while the width is still negative and a real width is known. Once set,
        // the value is kept on later size changes. Worked example: w = 100 with 10 px padding on
        // each side gives (80 * 80) / 100 = 64.
        if(badgeWidth < 0 && w > 0) {
            // if autoSize
            // use a fixed percentage approach
            badgeWidth = ((w - getPaddingLeft() - getPaddingRight()) * AUTO_BADGE_SIZE_PERCENTAGE / 100);
            badgeHeight = badgeWidth;
        }

        if(progressBadgeWidth < 0 && w > 0) {
            // if autoSize
            // use a fixed percentage approach
            progressBadgeWidth = badgeWidth * AUTO_PROGRESS_BADGE_SIZE_PERCENTAGE / 100;
            progressBadgeHeight = progressBadgeWidth;
        }
    }

    // endregion

    // region View Calculations

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        autoSizeBadges(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = badgeWidth + getPaddingLeft() + getPaddingRight();
        // One full badge plus one spacing for each extra slot, because the badges overlap rather
        // than sit end to end.
        int desiredHeight = badgeHeight + (badgeCount - 1) * spacing + getPaddingTop();

        // measure all children
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        // add the height of the title view to the desired height
        if(titleView != null) {
            desiredHeight += titleView.getMeasuredHeight();
        }

        // add the bottom padding
        desiredHeight += getPaddingBottom();

        int w = resolveSize(desiredWidth, widthMeasureSpec);
        int h = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
        final int count = getChildCount();

        final int desiredHeight = badgeHeight + (badgeCount - 1) * spacing;
        final int w = getMeasuredWidth(); // available width
        final int h = getMeasuredHeight(); // available height

        final int centerX = (int)(w / 2.0f);
        int x = (int)(centerX - badgeWidth / 2.0f);
        int y;

        if(centerVertical) {
            // Worked example: h = 200, badgeHeight = 64, three slots and spacing = 12 give
            // desiredHeight = 88 and y = 100 - 44 = 56. Adding 24 gives 80, so the slots sit at y
            // = 80, 68 and 56, and the whole stack spans 56 to 144, centred on 100.
            y = (int)((int)(h / 2.0f) - desiredHeight / 2.0f);
            // y is the position of the lowest slot, and later children are moved up from it.
            // Without this shift, the stack would sit one full spread above the centre.
            y += (badgeCount - 1) * spacing; // correct by adding the last line spacing
        } else {
            // The lowest badge ends just above the title, so the stack grows upward from there.
            y = h - getPaddingBottom() - (titleView != null ? titleView.getMeasuredHeight() : 0) - badgeHeight;
        }

        for(int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // This cast holds because checkLayoutParams turns any other params into this class
            // when a child is added.
            final LayoutParams lp = (LayoutParams)child.getLayoutParams();

            // default placement is vertically stacked centered horizontally

            int sw = badgeWidth;
            int sh = badgeHeight;

            lp.slotWidth = sw;
            lp.slotHeight = sh;
            lp.x = x;
            // Each further child is raised by one spacing. This works because setBadgeGroup adds
            // the badges first, in stack order. The progress and title views replace these values
            // below, so their index does not matter.
            lp.y = y - (spacing * i);

            // check for badge progress image view alignment
            if(child instanceof ProgressBadgeView) {
                sw = progressBadgeWidth;
                sh = progressBadgeHeight;

                lp.slotWidth = sw;
                lp.slotHeight = sh;

                // Worked example: w = 100, badgeWidth = 64 and sw = 38 give centerX = 50 and x =
                // 82 - 38 = 44. The right edge then lines up with the badges' right edge at 82.
                lp.x = (int)((centerX + badgeWidth / 2.0f) - sw) + nextOffset; // right-aligned with the badges
                // The progress badge is bottom-aligned with the lowest badge, whatever the stack
                // height or the centerVertical setting.
                lp.y = y + badgeHeight - sh + nextOffset;
            }

            if(child instanceof TextView) {
                sw = child.getMeasuredWidth();
                sh = child.getMeasuredHeight();

                lp.slotWidth = sw;
                lp.slotHeight = sh;

                lp.x = (int)(centerX - sw / 2.0f); // centered at the bottom
                lp.y = h - getPaddingBottom() - sh;
            }

            // Badges and the progress view are laid out at their slot size, not their measured
            // size.
            child.layout(lp.x, lp.y, lp.x + lp.slotWidth, lp.y + lp.slotHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false here makes the framework call generateLayoutParams, so every child ends
        // up with this class.
        return (p instanceof LayoutParams);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height are carried over. The slot position and size are always
        // recomputed in onLayout.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Per-child layout information associated with {@link StackedBadgeLayout}.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * These are set only in onLayout, never from XML attributes.
         */
        private int x;
        private int y;

        private int slotWidth;
        private int slotHeight;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet atts) {
            super(c, atts);
        }
    }

    // endregion
}
