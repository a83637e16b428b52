/*
 * Shows the logged-in user's profile (avatar, name, birthday, height and weight), a row per app
 * with its first record, and per-app badge sections whose badge groups are laid out in rows of
 * columnCount cells. Subclasses supply record titles, icons and the current app branch, and
 * callers push data in through showData, which replaces earlier content and reveals the container.
 * Profile views refresh in onResume and, through two observers subscribed in onActivityCreated and
 * removed in onDestroyView, whenever user settings change; both observers post to the Handler made
 * in onCreateView. Tapping the avatar while logged in picks a new picture, shows the file at once,
 * uploads it and stores the returned URL, which reloads the avatar through the avatar observer. A
 * scroll callback keeps the badges caption pinned to the top once its placeholder scrolls past.
 */
package com.dradatro.android.gamification.leaderboard2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.CaloriesUtils;
import com.dradatro.android.common.util.UnitConverter;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.util.tracking.TrackingReporterProvider;
import com.dradatro.android.common.view.ObservableScrollView;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.R;
import com.dradatro.android.gamification.activities.BadgeActivity;
import com.dradatro.android.gamification.data.AppBadgeCollection;
import com.dradatro.android.gamification.data.AppRecordCollection;
import com.dradatro.android.gamification.data.BadgeGroup;
import com.dradatro.android.gamification.data.Record.RecordType;
import com.dradatro.android.gamification.util.BadgeUtils;
import com.dradatro.android.gamification.util.Callback;
import com.dradatro.android.gamification.view.StackedBadgeLayout;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Fragment showing user information, records and badges.
 */
public abstract class MeFragment extends Fragment implements View.OnClickListener, ObservableScrollView.ScrollCallbacks {

    private ImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    private TextView infoView;
    private Button loginButton;
    private TextView loginTextView;
    /**
     * Logged-out click target for both the name and the login button; it forwards to loginCallback
     * or only logs an error when no callback was attached.
     */
    private View.OnClickListener loginClickListener;

    private ProgressBar loader;
    private FrameLayout contentContainer;
    private ObservableScrollView scrollView;

    /**
     * Its top edge marks the resting position of the badges caption; onScrollChanged measures the
     * caption's offset against it.
     */
    private View placeholderView;

    private LinearLayout recordsContainer;

    private TextView badgesCaption;
    private LinearLayout badgesContainer;

    private View rootView;
    /**
     * Created at the end of onCreateView on the main thread, so posted work runs on the UI thread;
     * the observers drop changes while it is still null.
     */
    private Handler handler;
    /**
     * Stays null unless the hosting activity implements Callback.
     */
    private Callback loginCallback;
    private Typeface typeface;

    /**
     * Read in onActivityCreated and used as a divisor in addBadgeGroups, so it must be positive
     * and set before showData builds badge rows.
     */
    private int columnCount;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Not attached to the container here because the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);

        // initializing UI elements
        avatarView = (ImageView) rootView.findViewById(R.id.fragment_me_user_avatar);
        nameView = (TextView) rootView.findViewById(R.id.fragment_me_user_name);
        ageView = (TextView) rootView.findViewById(R.id.fragment_me_user_age);
        infoView = (TextView) rootView.findViewById(R.id.fragment_me_user_info);

        loader = (ProgressBar) rootView.findViewById(R.id.fragment_me_loader);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.fragment_me_container);

        placeholderView = rootView.findViewById(R.id.fragment_me_placeholder);

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.fragment_me_scroller);

        recordsContainer = (LinearLayout) rootView.findViewById(R.id.fragment_me_container_records);

        badgesCaption = (TextView) rootView.findViewById(R.id.fragment_me_badges_caption);
        badgesContainer = (LinearLayout) rootView.findViewById(R.id.fragment_me_container_badges);

        loginButton = (Button) rootView.findViewById(R.id.fragment_me_button_login);
        loginTextView = (TextView) rootView.findViewById(R.id.fragment_me_login_text);

        loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginCallback == null) {
                    AppLog.error(getClass().getSimpleName(), "No callback for login provided");
                } else {
                    loginCallback.onFinished();
                }
            }
        };

        // apply application styleguide to TextViews
        typeface = ApplicationStatus.getInstance().getProjectConfiguration().getAppTypeface();
        if (typeface != null) {
            nameView.setTypeface(typeface);
        }

        // Loads the current avatar once the view exists; avatarObserver only reacts to later URL
        // changes.
        updateAvatar();

        // receive onScrollChanged callbacks as soon as the parent has been layouted
        scrollView.setCallbacks(this);
        // The listener is never removed, so the caption offset is recomputed after every layout
        // pass, for example after showData adds rows; the zero arguments are ignored because
        // onScrollChanged reads positions directly from the views.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(0, 0, 0, 0);
            }
        });

        avatarView.setOnClickListener(this);

        handler = new Handler();

        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement Callback leaves loginCallback null, and login clicks
        // then only log an error.
        if (activity instanceof Callback) {
            loginCallback = (Callback) activity;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // subscribe to user settings observable to get updated as soon as user logs out or changes user details
        User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Subscriptions last until onDestroyView, which removes the same observers from the same
        // five properties.
        userSettings.avatarUrl.subscribe(avatarObserver);
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().unitSystemDistance.subscribe(settingsObserver);
        userSettings.birthday.subscribe(settingsObserver);
        userSettings.height.subscribe(settingsObserver);
        userSettings.weight.subscribe(settingsObserver);
        // Loaded here rather than in onCreateView; showData must not run before this point or the
        // row layout divides by zero.
        columnCount = getResources().getInteger(R.integer.me_column_count);
    }

    @Override
    public void onDestroyView() {
        User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Without these unsubscribes the settings would keep calling observers that post updates
        // into views of a destroyed layout.
        userSettings.avatarUrl.unsubscribe(avatarObserver);
        userSettings.unitSystemDistance.unsubscribe(settingsObserver);
        userSettings.birthday.unsubscribe(settingsObserver);
        userSettings.height.unsubscribe(settingsObserver);
        userSettings.weight.unsubscribe(settingsObserver);

        super.onDestroyView();
    }

    private void updateAvatar() {
        // Guards against observer callbacks that arrive before onCreateView has found the view.
        if (avatarView != null) {
            String avatarUrl = ViewModel.getInstance().getSettingsViewModel().getUserSettings().avatarUrl.get();

            // A remote image is shown only for a non-empty URL of a logged-in user; logging out or
            // an empty URL falls back to the default picture.
            if (avatarUrl != null && avatarUrl.length() > 0 &&
                    ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
            } else {
                avatarView.setImageResource(R.drawable.user_default_pic);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume, so changes made while the fragment was paused show up even
        // without an observer callback.
        updateUserInfo();
    }

    /**
     * Updates all views related to user info.
     */
    private void updateUserInfo() {
        User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Logged-out state hides both loader and content and turns the name into a login link; the
        // fields are cleared so no previous user's data stays visible.
        if (!userSettings.isUserLoggedIn()) {
            loader.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);

            nameView.setText(R.string.user_not_logged_in);
            nameView.setClickable(true);
            nameView.setOnClickListener(loginClickListener);

            ageView.setText("");
            infoView.setText("");

            loginButton.setVisibility(View.VISIBLE);
            loginTextView.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(loginClickListener);

        } else {
            // The loader is not touched here; showData hides it once data has arrived.
            contentContainer.setVisibility(View.VISIBLE);
            nameView.setText(userSettings.firstName.get() + " " + userSettings.lastName.get());
            nameView.setClickable(false);

            loginButton.setVisibility(View.GONE);
            loginTextView.setVisibility(View.GONE);

            boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
            // The stored height is multiplied by 100 before formatting, so formatHeight receives a
            // value a hundred times the stored one.
            String heightString = UnitConverter.formatHeight(getActivity(), userSettings.height.get() * 100, isMetric);
            String weightString = UnitConverter.formatWeightConverted(getActivity(), userSettings.weight.get(), isMetric);

            // The birthday is formatted from its epoch milliseconds.
            ageView.setText(CaloriesUtils.formatDate(userSettings.birthday.get().getTime()));
            infoView.setText(heightString + " - " + weightString);
        }
    }

    /**
     * Shows records and global badge progress for each app.
     *
     * @param records the {@link AppRecordCollection} holding the user's records.
     * @param badges  the {@link AppBadgeCollection} list holding the badges.
     */
    public void showData(List<AppRecordCollection> records, List<AppBadgeCollection> badges) {
        // there should always be at least one element in each list
        if (records == null || badges == null || records.size() == 0 || badges.size() == 0)
            return;

        // Clearing first makes repeated calls replace the content instead of appending duplicate
        // rows and sections.
        recordsContainer.removeAllViews();
        badgesContainer.removeAllViews();

        // iterate through all records
        for (AppRecordCollection recordCollection : records) {
            // Records are added in list order; an empty or missing collection is skipped inside
            // addRecordView.
            addRecordView(recordCollection);
        }

        // iterate through all badges
        for (AppBadgeCollection badgeCollection : badges) {
            // Each app adds its section header followed by its badge rows to the same container,
            // so sections and rows alternate app by app.
            addBadgeSection(badgeCollection);
        }

        // Only reached when both lists are non-empty; the early return above leaves the loader and
        // the old content as they were.
        loader.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a view for the appropriate record to the layout.
     *
     * @param recordCollection the {@link AppRecordCollection} with one record for this app.
     */
    public void addRecordView(AppRecordCollection recordCollection) {
        // Only the first record of the collection is displayed; collections without records add no
        // row.
        if (recordCollection.getRecords() == null || recordCollection.getRecords().size() == 0)
            return;

        final int value = recordCollection.getRecords().get(0).getValue();
        RecordType type = recordCollection.getRecords().get(0).getType();
        final String branch = recordCollection.getAppBranch();

        RelativeLayout recordLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_me_record, recordsContainer, false);
        TextView titleView = (TextView) recordLayout.findViewById(R.id.layout_me_record_title);
        TextView valueView = (TextView) recordLayout.findViewById(R.id.layout_me_record_value);

        // Both come from the subclass; a null title keeps the layout's text and a null icon leaves
        // the value without a leading drawable.
        String title = getRecordTitle(branch, type);
        Drawable icon = getRecordIcon(branch, type);

        // apply application styleguide typeface to value text
        if (typeface != null) {
            valueView.setTypeface(typeface);
        }

        // display record title
        if (title != null) {
            titleView.setText(title.toUpperCase());
        }

        // display record value
        if (value > 0) {
            // Zero or negative values show a dash, e.g. 0 is shown as "-" and 42 as "42".
            valueView.setText(String.valueOf(value));
        } else {
            valueView.setText("-");
        }

        // display record icon
        if (icon != null) {
            valueView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        // open the app page on click
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on the row of the running app do nothing because openAppPage ignores that
                // branch.
                openAppPage(branch);
            }
        });

        recordsContainer.addView(recordLayout);
    }

    /**
     * Adds badge information of all badges from the given {@link AppBadgeCollection} to the UI.
     *
     * @param badgeCollection the {@link AppBadgeCollection} holding the badges for one app.
     */
    public void addBadgeSection(AppBadgeCollection badgeCollection) {
        String branch = badgeCollection.getAppBranch();

        // getBadgeCount(true) is passed as unlockedCount and getBadgeCount(false) as badgeCount,
        // shown as "unlocked/total", e.g. "3/10".
        addBadgeSectionView(branch, BadgeUtils.getAppName(getActivity(), branch), BadgeUtils.getAppIconRes(branch), badgeCollection.getProgress(),
                badgeCollection.getBadgeCount(true), badgeCollection.getBadgeCount(false));

        // Rows for the groups are appended right after this section's header.
        addBadgeGroups(badgeCollection.getBadgeGroups());
    }

    private void addBadgeSectionView(final String branch, String appName, int appIconRes, int progress, int unlockedCount,
                                     int badgeCount) {
        RelativeLayout sectionRelativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                .layout_me_badge_section, badgesContainer, false);

        // set app icon
        if (appIconRes != 0) {
            // A resource id of 0 means no icon, so the layout's default image stays.
            ImageView appIconImageView = (ImageView) sectionRelativeLayout.findViewById(R.id.layout_me_badge_section_app_icon);
            appIconImageView.setImageResource(appIconRes);
        }

        // get progress information from layout
        TextView progressTextView = (TextView) sectionRelativeLayout.findViewById(R.id.layout_me_badges_section_progress_text);
        ProgressBar progressBar = (ProgressBar) sectionRelativeLayout.findViewById(R.id.layout_me_badge_section_app_progress);
        Button button = (Button) sectionRelativeLayout.findViewById(R.id.layout_me_badge_section_button);

        // set app name text
        TextView appNameTextView = (TextView) sectionRelativeLayout.findViewById(R.id.layout_me_badge_section_app_name);
        appNameTextView.setText(appName);

        // Progress above zero shows the count text and bar; otherwise both are hidden and a start
        // or download button may take their place.
        if (progress > 0) {
            // show progress text
            progressTextView.setText(unlockedCount + "/" + badgeCount);

            // show progress bar
            progressBar.setProgress(progress);

        } else {

            // hide progress stuff
            progressTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // show button if the app is not the current one
            if (branch.equals(getCurrentAppBranch())) {
                // The button is never shown for the running app, which is compared via
                // getCurrentAppBranch.
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);

                // set different text depending on if the app is installed or not
                if (isAppInstalled(branch)) {
                    // The label depends on whether either the pro or the lite package of the
                    // branch is installed.
                    button.setText(getString(R.string.start_app).toUpperCase());
                } else {
                    button.setText(getString(R.string.download).toUpperCase());
                }

                // open app page on button click
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppPage(branch);
                    }
                });
            }
        }

        // open app page on click
        sectionRelativeLayout.setOnClickListener(new View.OnClickListener() {
            // The whole section is clickable as well, not only the button.
            @Override
            public void onClick(View view) {
                openAppPage(branch);
            }
        });

        // add layout to the container view
        badgesContainer.addView(sectionRelativeLayout);
    }

    private void addBadgeGroups(List<BadgeGroup> badgeGroups) {
        // Declared outside the loop because the padding loop below continues counting from the
        // number of groups.
        int i = 0;
        LinearLayout linearLayout = null;
        // Example with columnCount 3 and five groups: indexes 0 to 2 fill the first row, which is
        // added when index 3 starts a new row; indexes 3 and 4 go into the second row, which is
        // added after the padding loop.
        for (; i < badgeGroups.size(); i++) {
            // create new LinearLayout as container for one row of badges
            if (i % columnCount == 0) {
                if (linearLayout != null) {
                    badgesContainer.addView(linearLayout);
                }
                linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT));
            }

            // Inflated without a parent, so the layout params are set explicitly below; width 0
            // with weight 1 splits each row evenly between its cells.
            StackedBadgeLayout badgeLayout = (StackedBadgeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_me_badge,
                    null);
            badgeLayout.setBadgeGroup(badgeGroups.get(i));

            // apply application styleguide to TextViews
            if (typeface != null) {
                badgeLayout.setTypeface(typeface);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            badgeLayout.setLayoutParams(params);

            linearLayout.addView(badgeLayout);
            badgeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The group is read back from the clicked view, so the listener does not
                    // capture the loop index.
                    openBadgeActivity(view, ((StackedBadgeLayout) view).getBadgeGroup());
                }
            });
        }

        // no badge groups, so there is no row to add
        if (linearLayout == null) {
            return;
        }

        // fill the last row with placeholder layouts so that all columns keep the same width
        for (; i % columnCount != 0; i++) {
            FrameLayout frameLayout = new FrameLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            frameLayout.setLayoutParams(params);
            linearLayout.addView(frameLayout);
        }

        badgesContainer.addView(linearLayout);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The arguments are ignored; the caption sits at the placeholder's position minus the
        // scroll amount, clamped at zero, e.g. top 400 and scroll 150 give 250, while a scroll of
        // 500 gives 0 and pins it to the top.
        float translation = Math.max(0, placeholderView.getTop() - scrollView.getScrollY());
        // setTranslationY needs API 11, so older devices move the caption with a zero-duration
        // animation whose end state is kept by setFillAfter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Animation translateAnimation = new TranslateAnimation(0, 0, translation, translation);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            badgesCaption.startAnimation(translateAnimation);
        } else {
            badgesCaption.setTranslationY(translation);
        }
    }

    /**
     * Opens the {@link BadgeActivity}.
     *
     * @param sender       the sender view.
     * @param currentGroup the clicked badge group.
     */
    @SuppressLint("NewApi")
    private void openBadgeActivity(View sender, BadgeGroup currentGroup) {
        Intent intent = new Intent(getActivity(), BadgeActivity.class);
        // BadgeActivity receives the group type and its badge list as extras under these keys.
        intent.putExtra("groupType", currentGroup.getType());
        intent.putExtra("badgeList", currentGroup.getBadges());

        Bundle bundle = getScaleUpBundle(sender);
        // A null bundle means the device is below API 16, where startActivity with options is
        // unavailable; this check is why the lint warning is suppressed.
        if (bundle != null) {
            getActivity().startActivity(intent, bundle);
        } else {
            getActivity().startActivity(intent);
        }

        // Reported after the activity has been started, once per badge click.
        TrackingReporterProvider.getTrackingReporter().reportScreenView(getActivity(), "me_badge");
    }

    @Override
    public void onClick(View view) {
        // Clicks by a logged-out user are ignored; request code 128 is matched again in
        // onActivityResult.
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            Intent intent = new Intent(getActivity(), ChangeAvatarActivity.class);
            startActivityForResult(intent, 128);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the avatar request is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 128) {
            String photoPath = data.getStringExtra("photoPath");

            File avatarFile = new File(photoPath);
            // The picked file is shown locally at once and then uploaded; a path that does not
            // exist is ignored.
            if (avatarFile.exists()) {
                avatarView.setImageDrawable(new BitmapDrawable(avatarView.getResources(), photoPath));

                uploadAvatar(avatarFile);
            }
        }
    }

    private void uploadAvatar(File avatarFile) {
        long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        // Requests the upload for the current user id; the response handling below reaches the UI
        // only through the activity.
        Webservice.uploadAvatar(userId, WebserviceRequests.uploadAvatar(avatarFile), new WebServiceCallback() {
            @Override
            public void onSuccess(final int code, final Object response) {
                if (response != null && response instanceof UploadAvatarResponse) {
                    final UploadAvatarResponse uploadAvatarResponse = ((UploadAvatarResponse) response);
                    if (uploadAvatarResponse.getAvatarUrl() != null) {
                        final Activity activity = getActivity();
                        // The response may arrive after the fragment has been detached or the
                        // activity has started finishing; in that case the new URL is dropped.
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread because updateAvatarUrl changes an
                                    // observed property that the avatar observer reacts to.
                                    updateAvatarUrl(uploadAvatarResponse.getAvatarUrl());
                                }
                            });
                        }
                    }
                }

            }

            @Override
            public void onError(final int code, final Exception e, final String message) {
                // Errors are only logged; the local preview stays while the stored avatar URL is
                // unchanged.
                AppLog.debug("MeFragment", "onError: " + message);
            }
        });
    }

    private void updateAvatarUrl(String avatarUrl) {
        User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Evicts the old URL's bitmap from the memory cache, so a reload of the same URL fetches
        // the new picture instead of the cached one.
        if (userSettings.avatarUrl.get() != null) {
            ImageLoader.getInstance().getMemoryCache().remove(userSettings.avatarUrl.get());
        }

        // Setting the property notifies avatarObserver, which posts updateAvatar to reload the
        // picture.
        userSettings.avatarUrl.set(avatarUrl);
    }

    // reloads the avatar whenever the avatar url changes
    private final Observer avatarObserver = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
            // Changes are posted through the handler so the view work runs on the UI thread;
            // changes before onCreateView are dropped.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAvatar();
                    }
                });
            }

        }
    };

    /**
     * Notified by the unit system, birthday, height and weight properties; each change posts a
     * full updateUserInfo.
     */
    private final Observer settingsObserver = new Observer() {
        @Override
        public void onPropertyChanged(final IObservable<?> iObservable, final Collection<Object> objects) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUserInfo();
                    }
                });
            }
        }
    };

    /**
     * Returns whether the pro or the lite app of the given branch is installed.
     *
     * @param branch the branch of the application to check.
     * @return boolean, depending on whether or not this application is installed.
     */
    private boolean isAppInstalled(String branch) {
        // True when either the pro or the lite package of a known branch is installed; any other
        // branch returns false.
        boolean isInstalled = false;

        if (branch.equals("pullups")) {
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.PullUpsPro);
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.PullUpsLite);
        } else if (branch.equals("pushups")) {
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.PushUpsPro);
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.PushUpsLite);
        } else if (branch.equals("situps")) {
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.SitUpsPro);
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.SitUpsLite);
        } else if (branch.equals("squats")) {
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.SquatsPro);
            isInstalled |= AppLinkUtil.isAppInstalled(getActivity(), AppLinkUtil.DradatroAppPackage.SquatsLite);
        }

        return isInstalled;
    }

    /**
     * Opens the pro app of the given branch if it is installed, otherwise the lite app.
     * Does nothing for the current app's branch.
     *
     * @param branch the app branch to open the page for.
     */
    private void openAppPage(String branch) {
        // The branch of the running app comes from the project configuration; clicks for it do
        // nothing.
        if (!branch.equals(ApplicationStatus.getInstance().getProjectConfiguration().getGamificationAppBranch())) {
            AppLinkUtil.DradatroAppPackage proApp;
            AppLinkUtil.DradatroAppPackage liteApp;

            // pick the pro and lite package of the branch
            if (branch.equals("pullups")) {
                proApp = AppLinkUtil.DradatroAppPackage.PullUpsPro;
                liteApp = AppLinkUtil.DradatroAppPackage.PullUpsLite;
            } else if (branch.equals("pushups")) {
                proApp = AppLinkUtil.DradatroAppPackage.PushUpsPro;
                liteApp = AppLinkUtil.DradatroAppPackage.PushUpsLite;
            } else if (branch.equals("situps")) {
                proApp = AppLinkUtil.DradatroAppPackage.SitUpsPro;
                liteApp = AppLinkUtil.DradatroAppPackage.SitUpsLite;
            } else if (branch.equals("squats")) {
                proApp = AppLinkUtil.DradatroAppPackage.SquatsPro;
                liteApp = AppLinkUtil.DradatroAppPackage.SquatsLite;
            } else {
                // Branches outside the four known names open nothing.
                return;
            }

            // The pro package is preferred; if it is missing the lite package is passed to the
            // same open call.
            if (AppLinkUtil.isAppInstalled(getActivity(), proApp)) {
                AppLinkUtil.openProApp(getActivity(), proApp);
            } else {
                AppLinkUtil.openProApp(getActivity(), liteApp);
            }
        }
    }

    /**
     * Clears both containers on the UI thread, so subclasses may call it from any thread; it does
     * nothing once the activity is gone or finishing.
     */
    protected void clearContainers() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    badgesContainer.removeAllViews();
                    recordsContainer.removeAllViews();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Bundle getScaleUpBundle(View sender) {
        int width = sender.getWidth();
        int height = sender.getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The animation scales up from the sender's full bounds, starting at its top-left
            // corner.
            return ActivityOptions.makeScaleUpAnimation(sender, 0, 0, width, height).toBundle();
        }

        // Below API 16 no bundle exists, and openBadgeActivity falls back to a plain start.
        return null;
    }

    /**
     * Returning null keeps the record title from the layout.
     */
    protected abstract String getRecordTitle(String appBranch, RecordType recordType);

    /**
     * Returning null shows the record value without an icon.
     */
    protected abstract Drawable getRecordIcon(String appBranch, RecordType recordType);

    /**
     * Used to hide the start or download button in the section of the running app.
     */
    protected abstract String getCurrentAppBranch();
}
