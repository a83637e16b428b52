/*
 * Displays badges from the fragment arguments in a gallery, with the title, description and unlock
 * date of the selected one. onCreate reads the arguments. onCreateView builds BadgeAdapter,
 * preselects the badge before the first unfulfilled one, can fire an AwardEvent, and animates the
 * gallery's scale from zero. onItemSelected fills the texts and forwards the badge to the hosting
 * activity if it implements BadgeSelectionListener. The adapter loads each badge image with a
 * mask, except in milestone groups, where the first unfulfilled badge is drawn with partial
 * progress.
 */
package com.dradatro.android.gamification.leaderboard2;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.MaskedBitmapProcessor;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.gamification.R;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.data.Badge.BadgeState;
import com.dradatro.android.gamification.data.BadgeGroup.BadgeGroupType;
import com.dradatro.android.gamification.events.AwardEvent;
import com.dradatro.android.gamification.view.GalleryFlow;
import com.dradatro.android.gamification.view.ProgressBadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BadgeFragment extends Fragment implements OnItemSelectedListener {
    private GalleryFlow gallery;
    private BadgeAdapter adapter;
    private TextView titleView;
    private TextView descriptionView;
    private TextView awardedView;

    /**
     * Copy of the badgeList argument; stays empty when the argument is absent, and the adapter is
     * built on this same list.
     */
    private List<Badge> badges;
    private BadgeGroupType groupType;
    private boolean playSound;
    /**
     * Defaults to true; when false the unlock date is never shown.
     */
    private boolean displayAwarded;

    /**
     * Stays null when the host activity does not implement BadgeSelectionListener, and selections
     * are then not reported.
     */
    private BadgeSelectionListener listener;

    /**
     * Creates a new BadgeFragment.
     * 
     * @return A new BadgeFragment.
     */
    public static BadgeFragment newInstance() {
        return new BadgeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        badges = new ArrayList<Badge>();
        // newInstance sets no arguments, so the creator must set an arguments bundle before
        // onCreate runs, because every read here goes through getArguments().
        if (getArguments().containsKey("badgeList")) {
            // get the badge list that should be displayed
            badges.addAll((List<Badge>) getArguments().getSerializable("badgeList"));
        }
        if (getArguments().containsKey("groupType")) {
            // get the group type of the displayed badges
            groupType = (BadgeGroupType) getArguments().getSerializable("groupType");
        } else {
            groupType = BadgeGroupType.Normal;
        }
        playSound = getArguments().getBoolean("playSound", false);
        displayAwarded = getArguments().getBoolean("displayAwarded", true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast only when it implements the interface, so other activities can host the
        // fragment without receiving callbacks.
        if (activity instanceof BadgeSelectionListener) {
            listener = (BadgeSelectionListener) activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_badge, container, false);

        gallery = (GalleryFlow) layout.findViewById(R.id.fragment_badge_gallery);
        titleView = (TextView) layout.findViewById(R.id.fragment_badge_title);
        descriptionView = (TextView) layout.findViewById(R.id.fragment_badge_description);
        awardedView = (TextView) layout.findViewById(R.id.fragment_badge_awarded);

        // init gallery
        adapter = new BadgeAdapter(getActivity(), 0, 0, badges);
        gallery.setAdapter(adapter);
        // With an empty badge list the adapter has no items and getInitialSelection returns 0.
        gallery.setOnItemSelectedListener(this);
        // set selection to the last fulfilled badge before the first unfulfilled one
        gallery.setSelection(adapter.getInitialSelection());

        // hide texts until a badge is selected
        titleView.setVisibility(View.INVISIBLE);
        descriptionView.setVisibility(View.INVISIBLE);
        awardedView.setVisibility(View.INVISIBLE);
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Typeface tf = ApplicationStatus.getInstance().getProjectConfiguration().getAppTypeface();

        if (tf != null) {
            titleView.setTypeface(tf);
        }

        if (playSound) {
            // The Handler binds to the thread running onCreateView. Its 400 ms delay equals the
            // animation's start delay, so the AwardEvent fires as the gallery starts to grow.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventManager.getInstance().fire(new AwardEvent());
                }
            }, 400);
        }

        // Starting at scale 0 keeps the gallery hidden during the delay. ObjectAnimator drives the
        // "scale" property through setScale, and the overshoot interpolator passes 1 briefly
        // before settling, over 350 ms.
        gallery.setScale(0.0f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(gallery, "scale", 0, 1);
        scaleAnim.setInterpolator(new OvershootInterpolator(0.5f));
        scaleAnim.setDuration(350);
        scaleAnim.setStartDelay(400);
        scaleAnim.addListener(new AnimatorListener() {

            @Override public void onAnimationStart(Animator animation) { }

            @Override public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Redraws once the scale has stopped changing, whether the animation ended or was
                // cancelled.
                gallery.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                gallery.invalidate();
            }
        });
        scaleAnim.start();

        return layout;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // get badge from adapter
        Badge b = adapter.getItem(position);
        if (b != null) {
            // set title
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(b.getTitle());
            // set description. Take care of fulfilled state.
            descriptionView.setVisibility(View.VISIBLE);
            if (b.isFulfilled()) {
                descriptionView.setText(b.getFulfilledDescription());
                // set awarded date
                String dateString = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(new Date(b.getFulfilledTimestamp()));
                awardedView.setText(getString(R.string.unlocked_on, dateString));
            } else {
                descriptionView.setText(b.getNonFulfilledDescription());
            }
            // display awarded if required and badge is fulfilled
            if (displayAwarded && b.isFulfilled()) {
                awardedView.setVisibility(View.VISIBLE);
            } else {
                awardedView.setVisibility(View.INVISIBLE);
            }
            // notify listener
            if (listener != null) {
                listener.onBadgeSelected(b);
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Gallery adapter that also caches, in its constructor, where the first unfulfilled badge sits
     * and how far it is fulfilled.
     */
    class BadgeAdapter extends ArrayAdapter<Badge> {
        LayoutInflater inflater;
        Drawable defaultDrawable;
        /**
         * Equals the list size when every badge is fulfilled.
         */
        int firstUnfulfilledIndex = 0;
        /**
         * Stays 0 when no badge is unfulfilled.
         */
        int fulfilledPercentage = 0;
        int padding;

        public BadgeAdapter(Context context, int resource, int textViewResourceId, List<Badge> objects) {
            // Resource ids of 0 are passed because getView builds its own views and never inflates
            // them.
            super(context, resource, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            defaultDrawable = getResources().getDrawable(R.drawable.badge_default);
            firstUnfulfilledIndex = objects.size();

            for (int i = 0; i < objects.size(); i++) {
                Badge b = objects.get(i);
                if (!b.isFulfilled()) {
                    // get index of the first unfulfilled badge
                    firstUnfulfilledIndex = i;
                    // find the percent that this badge is fulfilled
                    fulfilledPercentage = b.getFulfilledPercentage();
                    break;
                }
            }

            // calculate padding depending on display density
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled view can be cast below because every view this adapter creates is a
            // ProgressBadgeView.
            if (convertView == null) {
                view = new ProgressBadgeView(getContext());
            } else {
                view = convertView;
            }

            Badge badge = getItem(position);

            ProgressBadgeView currentView = (ProgressBadgeView) view;
            int badgeSize = getResources().getDimensionPixelSize(R.dimen.badge_detail_size);
            currentView.setLayoutParams(new Gallery.LayoutParams(badgeSize, badgeSize));
            currentView.setPadding(padding, padding, padding, padding);

            // check if view is currently within a milestones badge group and if progress is needed
            if (position != 0 && groupType == BadgeGroupType.Milestone && position == firstUnfulfilledIndex && fulfilledPercentage > 0) {
                // set progress if not first element already fulfilled
                String badgeBackgroundUrl = badge.getBadgeUrlForState(BadgeState.Visible);
                String badgeForegroundUrl = badge.getBadgeUrlForState(BadgeState.Awarded);
                currentView.setDefaultDrawable(defaultDrawable);
                currentView.setMask(R.drawable.badge_mask);
                currentView.setProgress(badgeBackgroundUrl, badgeForegroundUrl, fulfilledPercentage);
            } else {
                // Each of these badges shows badge_default while loading and is masked with
                // badge_mask before display.
                DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.badge_default)
                        .preProcessor(new MaskedBitmapProcessor(getContext(), R.drawable.badge_mask)).build();
                ImageLoader.getInstance().displayImage(badge.getBadgeUrlForState(BadgeState.Current), currentView, imageOptions);
            }

            return view;
        }

        public int getInitialSelection() {
            // Example: first unfulfilled at 3 selects 2; at 0 selects 0; with 5 badges all
            // fulfilled the index is 5, so the last badge, 4, is selected.
            return firstUnfulfilledIndex != 0 ? firstUnfulfilledIndex - 1 : 0;
        }
    }

    /**
     * Called from onItemSelected with a non-null badge each time the gallery selection changes.
     */
    public interface BadgeSelectionListener {
        void onBadgeSelected(Badge badge);
    }
}
