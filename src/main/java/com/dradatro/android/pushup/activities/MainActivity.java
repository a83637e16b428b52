/*
 * Runs the app's main screen: a tabbed ViewPager under a toolbar, plus login upkeep, sharing and
 * entry into training or record mode. onCreate wires the pager, the tab strip, the event observers
 * and the server callbacks, and on a fresh start it logs the user in. onResume stores the activity
 * in currentInstance and onPause clears it, so the static requestRefresh either refreshes the tabs
 * at once or leaves resumeRefresh for the next resume. currentPage and statsFilter together decide
 * when the share item is visible and which SharingInfo buildSharingInfo produces. Server results
 * pass through userUpdateCallback and facebookLoginListener to data sync, relogin dialogs or the
 * login screen.
 */
package com.dradatro.android.pushup.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.sharing.helper.SharingHelper;
import com.dradatro.android.common.sharing.model.SharingInfo;
import com.dradatro.android.common.sharing.model.SharingOptions;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;
import com.dradatro.android.common.ui.snackbar.Snackbar;
import com.dradatro.android.common.ui.snackbar.SnackbarConfig;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.common.util.flags.SessionFlagUtils;
import com.dradatro.android.common.util.ShareResultListener;
import com.dradatro.android.common.util.TypefaceCache;
import com.dradatro.android.common.util.LoginUtils;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.UserChangedEvent;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.CrashHandler;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.util.NotificationDialogQueue;
import com.dradatro.android.common.util.ToolbarUtils;
import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.activities.BadgeActivity;
import com.dradatro.android.gamification.util.Callback;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.adapters.TrainingPagerAdapter;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.database.PushUpPreferences;
import com.dradatro.android.pushup.events.EventMethod;
import com.dradatro.android.pushup.events.ui.ExitApplicationEvent;
import com.dradatro.android.pushup.events.ui.ViewFlowChangedEvent;
import com.dradatro.android.pushup.fragments.BaseFragment;
import com.dradatro.android.pushup.fragments.MainFragment;
import com.dradatro.android.pushup.fragments.MessageDialogFragment;
import com.dradatro.android.pushup.fragments.StatsOverallFragment;
import com.dradatro.android.pushup.settings.NotificationSettingsFragment;
import com.dradatro.android.pushup.settings.PartnerSettingsFragment;
import com.dradatro.android.pushup.helpers.AccountSyncTask;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.helpers.SessionStatisticsRequest;
import com.dradatro.android.pushup.helpers.TrackingHelper;
import com.dradatro.android.pushup.model.SessionSummary;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.dradatro.android.pushup.model.TrainingSet;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.rules.MainScreenAdRule;
import com.dradatro.android.pushup.service.impl.VoiceFeedbackService;
import com.dradatro.android.pushup.viewmodel.HistoryViewModel;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ToolbarHost implements ViewPager.OnPageChangeListener, ShareResultListener, Callback {

	/**
	 * Passed as the pushUpType extra, or straight to PushUpUtils, by launchAction to choose
	 * between a training session and a record attempt.
	 */
	public static enum PushUpType {
		TRAINING,
		RECORD
	}

	/**
	 * Range of the statistics shown. LEVEL is the only range non-pro users can apply from the
	 * menu, and MONTH is the pro default chosen in onCreate.
	 */
	public static enum StatsFilter {
		LEVEL, MONTH, YEAR, OVERALL
	}
	/**
	 * Set by requestRefresh. If no foreground instance clears it, the next onResume jumps to the
	 * main tab, refreshes every tab and then clears it.
	 */
	private static boolean resumeRefresh;

	/**
	 * Filled by ButterKnife.inject in onCreate and set back to null by the injector's reset, so
	 * these three fields must stay non-private.
	 */
	@InjectView(R.id.activity_main_pager) protected ViewPager viewPager;

	@InjectView(R.id.activity_main_page_indicator) protected PagerSlidingTabStrip viewPagerIndicator;

	@InjectView(R.id.activity_main_toolbar) protected Toolbar toolbar;


	/**
	 * Supplies the tab fragments and the index fields (mainIndex, statisticsIndex and the rest)
	 * that every page comparison in this class uses.
	 */
	private TrainingPagerAdapter pagerAdapter;

	/**
	 * Shared by loginUserOnStartup and facebookLoginListener, so a successful user update always
	 * leads to a data sync.
	 */
	private WebServiceCallback userUpdateCallback;

	/**
	 * The three menu items stay null until onCreateOptionsMenu first runs, which is why each
	 * method that touches them checks for null first.
	 */
	private MenuItem goProMenuItem;
	private MenuItem filterMenuItem;
	private MenuItem shareMenuItem;

	private MessageDialogFragment progressDialog;
	/**
	 * True from onShareProgress until onShareSuccess or onShareFailure, and while it is set
	 * updateShareItemVisibility hides the share item.
	 */
	private boolean sharingInProgress = false;
	/**
	 * Remembered so that onCreateOptionsMenu can restore the filter item after the menu is
	 * rebuilt, for example by invalidateOptionsMenu in refreshAllTabs.
	 */
	private boolean filterVisible = false;

	/**
	 * Holds the most recent relogin or credentials dialog created by this activity.
	 */
	private Dialog activeDialog;
	private StatsFilter statsFilter;
	/**
	 * Performs user updates, data syncs and logouts against the server.
	 */
	private AccountSyncTask userLoginHelper = new AccountSyncTask();

	/**
	 * Non-null only between onResume and onPause, so requestRefresh refreshes at once only while
	 * this activity is in the foreground.
	 */
	private static MainActivity currentInstance;

	/**
	 * Replaced with mainIndex in onCreate and with each selected position in onPageSelected, and
	 * read to choose both share visibility and the kind of SharingInfo.
	 */
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Must run before toolbar, viewPager and viewPagerIndicator are used below, because it is
		// what fills those fields.
		ButterKnife.inject(this);

		/* Initialize toolbar */
		setSupportActionBar(toolbar);
		ToolbarUtils.resetToolbar(this);

		// Only developer builds with external storage available install a CrashHandler pointed at
		// an exceptions folder under the app's storage path.
		if (ProAppConfig.getInstance().isDeveloperVersion() && StorageUtils.isExternalStorageAvailable()) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(StorageUtils.getDradatroStoragePath() + "/exceptions"));
		}

		// Paired with unregisterEventObservers in onDestroy. The observers lead to
		// onExitApplication, onViewFlowChanged and onUserChanged.
		registerEventObservers();

		pagerAdapter = new TrainingPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);

		// The pager opens on the main tab rather than on the first page.
		viewPager.setCurrentItem(pagerAdapter.mainIndex);

		viewPagerIndicator.setTypeface(TypefaceCache.loadTypeface(this, "fonts/Roboto-Medium.ttf"), 0);
		viewPagerIndicator.setViewPager(viewPager);
		// The listener goes on the tab strip rather than on the pager, because setViewPager gives
		// the strip the pager's page-change callbacks and it passes them on to onPageSelected
		// here.
		viewPagerIndicator.setOnPageChangeListener(this);

		this.userUpdateCallback = new WebServiceCallback() {

			@Override
			public void onSuccess(int responseCode, Object responseData) {
				// The sync result goes to a new listener from createUserUpdateListener, which
				// redraws the main tab once syncing finishes.
				userLoginHelper.syncData(MainActivity.this, createUserUpdateListener());
				// The web callback may arrive on another thread, so the pending dialogs are
				// processed on the UI thread, and only while the activity is not finishing.
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshSharing();
						}
					});
				}
			}

			@Override
			public void onError(int responseCode, Exception exception, final String errorMessage) {
				// Only 401, 402 and 403 count as authentication failures. Every other error is
				// ignored here.
				if (responseCode == 402 || responseCode == 401 || responseCode == 403) {
					handleAuthError();
				}
			}
		};

		// Keeps currentPage in line with the tab selected above, before any page change has been
		// reported.
		currentPage = pagerAdapter.mainIndex;

		if (ApplicationStatus.getInstance().getProjectConfiguration().isPro()) {
			statsFilter = StatsFilter.MONTH;
		} else {
			statsFilter = StatsFilter.LEVEL;
		}

		SettingsInitializer<Boolean> forceFacebookLogin = PushUpViewModel.getInstance().getSettingsViewModel().getGeneralSettings().forceFacebookLogin;

		com.dradatro.android.common.viewmodel.User userSettings = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();

		// One-shot flag, cleared first so it acts once. In both branches the Facebook session is
		// logged out and the token cleared. Only Facebook-login users also get the relogin dialog
		// and logout.
		if (forceFacebookLogin.get()) {
			forceFacebookLogin.set(false);
			FacebookSessionManager.getInstance(this).logout();

			if (userSettings.isFacebookLogin()) {
				userSettings.fbAccessToken.set(null);
				showFacebookReloginDialog();
				new LoginUtils().logout(this);
			} else {
				userSettings.fbAccessToken.set(null);
			}
		}

		// A one-shot flag, cleared before it acts. It opens SettingsActivity, whose showFragment
		// extra names the partner settings fragment.
		if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().startedFromMFP.get()) {
			PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().startedFromMFP.set(false);
			final Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("showFragment", PartnerSettingsFragment.class.getCanonicalName());
			startActivity(intent);
		}

		// Only the presence of the extra matters; its value is never read.
		if (!getIntent().hasExtra("preventInterstitialAd")) {
			showInterstitialAd();
		}

		// savedInstanceState is null only on a fresh start, so login, the interceptor start and
		// the promo-code check do not run again when the activity is recreated.
		if (savedInstanceState == null) {
			loginUserOnStartup();

			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().start();

			if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
				PromoCodeDialog.showIfPromoCodeSaved(this);
			}
		}
	}

	private void showInterstitialAd() {
		// The ad rule is handed to SessionFlagUtils.showOnce together with a fixed flag key and
		// this activity.
		SessionFlagUtils.showOnce(17196646401L, this, new MainScreenAdRule(this));
	}

	private void refreshSharing() {
		// Processes queued notification dialogs, passing no callback, and does nothing when the
		// queue is empty.
		if (NotificationDialogQueue.getInstance().hasPendingQueue()) {
			NotificationDialogQueue.getInstance().processQueue(this, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		currentInstance = this;

		// Carries out a refresh that requestRefresh could not perform while no instance was in the
		// foreground, returning to the main tab first.
		if (resumeRefresh) {
			viewPager.setCurrentItem(pagerAdapter.mainIndex);
			refreshAllTabs();
			resumeRefresh = false;
		}
		// The Facebook session and the sharing helper both receive the resume so they can pick up
		// state left by other activities.
		FacebookSessionManager.getInstance(this).onResume(this);
		SharingHelper.getInstance(this).onResume(this);
		refreshSharing();

		boolean enableNotificationDialogWasShown = PushUpViewModel.getInstance().getSettingsViewModel().getGeneralSettings().enableNotificationDialogWasShown.get();
		boolean isProUser = ProAppConfig.getInstance().isPro();
		// Shown only to pro users, only when exactly one session is stored, and only once, because
		// the flag is set straight after showing.
		if (PushUpDatabaseHelper.getInstance(this).getSessionCount() == 1 && !enableNotificationDialogWasShown && isProUser) {
			showEnableNotificationDialog();
			PushUpViewModel.getInstance().getSettingsViewModel().getGeneralSettings().enableNotificationDialogWasShown.set(true);
		}

		// The new badges are copied before markBadgesAsRead, so the list passed to BadgeActivity
		// survives and the next resume does not show them again.
		ArrayList badges = new ArrayList<>();
		badges.addAll(FitnessAppCache.getInstance(this).getNewAwardedBadges());

		if (badges.size() > 0) {
			FitnessAppCache.getInstance(this).markBadgesAsRead();
			final Intent intent = new Intent(this, BadgeActivity.class);
			intent.putExtra("badgeList", badges);
			intent.putExtra("displayAwarded", false);
			intent.putExtra("playSound", true);
			startActivity(intent);
			TrackingHelper.getTrackingReporter().reportScreenView(this, "session_badge");
		}

		if (currentPage == 1) {
			TrackingHelper.getTrackingReporter().reportScreenView(this, "main");
		}
	}

	/**
	 * Does nothing until the menu exists, and hides the item while sharing runs. On the main tab,
	 * any filter other than LEVEL reads the active stage's statistics straight from the database,
	 * while LEVEL uses the cached history stats. The statistics tab always uses the history stats.
	 * Every other tab leaves summary null, so the item is hidden there, as it is for a summary
	 * whose pushupCount is 0.
	 */
	private void updateShareItemVisibility() {
		if (shareMenuItem != null) {
			boolean visible = !sharingInProgress;

			if (visible) {
				SessionSummary summary = null;

				if (currentPage == pagerAdapter.mainIndex) {
					if (statsFilter != StatsFilter.LEVEL) {
						PushUpDatabaseHelper dbHelper = PushUpDatabaseHelper.getInstance(getApplicationContext());
						int stageId = dbHelper.getActiveStageId();
						summary = dbHelper.getStageStatistics(stageId);
					} else {
						summary = PushUpViewModel.getInstance().getHistoryViewModel().getStats();
					}
				} else if (currentPage == pagerAdapter.statisticsIndex) {
					summary = PushUpViewModel.getInstance().getHistoryViewModel().getStats();
				}

				visible = summary != null && summary.pushupCount != 0;
			}
			shareMenuItem.setVisible(visible);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onPostCreate and stops the event observers from reaching a
		// destroyed activity.
		unbindVoiceService(this);
		unregisterEventObservers();
	}

	private void registerEventObservers() {
		EventManager.getInstance().registerObserver(this, EventMethod.EXIT_APPLICATION.getName(), ExitApplicationEvent.class);
		EventManager.getInstance().registerObserver(this, EventMethod.VIEW_FLOW_CHANGED.getName(), ViewFlowChangedEvent.class);
		EventManager.getInstance().registerObserver(this, "onUserChanged", UserChangedEvent.class);
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	private void unregisterEventObservers() {
		EventManager.getInstance().unregisterObserver(this, ExitApplicationEvent.class);
		EventManager.getInstance().unregisterObserver(this, ViewFlowChangedEvent.class);
		EventManager.getInstance().unregisterObserver(this, UserChangedEvent.class);
	}

	/**
	 * Reached through the EXIT_APPLICATION event and simply closes this screen.
	 */
	protected void onExitApplication(ExitApplicationEvent event) {
		finish();
	}

	/**
	 * Any change to the view flow sends the pager back to the main tab.
	 */
	protected void onViewFlowChanged(ViewFlowChangedEvent event) {
		viewPager.setCurrentItem(pagerAdapter.mainIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		final boolean isProUser = ProAppConfig.getInstance().isPro();

		goProMenuItem = menu.findItem(R.id.menu_main_gopro);
		shareMenuItem = menu.findItem(R.id.menu_main_share);
		filterMenuItem = menu.findItem(R.id.menu_main_filter);
		// The item's visibility comes from filterVisible, which onPageSelected sets to true only
		// on the statistics tab.
		filterMenuItem.setVisible(filterVisible);
		goProMenuItem.setVisible(!isProUser);
		filterMenuItem.setIcon(R.drawable.ic_action_filter);
		// For non-pro users the item collapses again as soon as it expands.
		MenuItemCompat.setOnActionExpandListener(filterMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (!ProAppConfig.getInstance().isPro()) {
					item.collapseActionView();
					return true;
				}
				return false;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return false;
			}
		});

		// Non-pro users still see the locked filters, now marked with a prefix, and choosing one
		// opens the store page through onOptionsItemSelected.
		if (!isProUser) {
			// Add [PRO] for submenu items
			MenuItem subItem;
			subItem = menu.findItem(R.id.menu_subitem_month);
			subItem.setTitle("[PRO] " + subItem.getTitle());

			subItem = menu.findItem(R.id.menu_subitem_overall);
			subItem.setTitle("[PRO] " + subItem.getTitle());

			subItem = menu.findItem(R.id.menu_subitem_year);
			subItem.setTitle("[PRO] " + subItem.getTitle());

			filterMenuItem.setIcon(R.drawable.ic_action_filter_pro);
		}

		updateShareItemVisibility();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// statsFilter changes only when a filter is actually applied, so a locked choice leaves
		// the current filter as it was.
		boolean isProUser = ApplicationStatus.getInstance().getProjectConfiguration().isPro();
		switch (item.getItemId()) {
			case R.id.menu_subitem_level:
				statsFilter = StatsFilter.LEVEL;
				applyStatsFilter(StatsFilter.LEVEL);
				break;
			case R.id.menu_subitem_month:
				if (isProUser) {
					statsFilter = StatsFilter.MONTH;
					applyStatsFilter(StatsFilter.MONTH);
				} else {
					openGoProPage();
				}
				break;
			case R.id.menu_subitem_year:
				if (isProUser) {
					statsFilter = StatsFilter.YEAR;
					applyStatsFilter(StatsFilter.YEAR);
				} else {
					openGoProPage();
				}
				break;
			case R.id.menu_subitem_overall:
				if (isProUser) {
					statsFilter = StatsFilter.OVERALL;
					applyStatsFilter(StatsFilter.OVERALL);
				} else {
					openGoProPage();
				}
				break;
			// The same SharingInfo goes both to SharingService and to the sharing screen, and it
			// is null on tabs that are neither main nor statistics.
			case R.id.menu_main_share:
				final SharingOptions sharingOptions = new SharingOptions();
				sharingOptions.setTitle("", false);
				sharingOptions.setQuestion(getString(R.string.how_did_you_like_it));
				sharingOptions.setComment("", true);
				sharingOptions.setShowImage(false);

				final SharingInfo sharingInfo = buildSharingInfo();

				startService(SharingService.createIntent(this, sharingInfo));

				final Intent sharingIntent = new Intent(this, FitnessAppSharingActivity.class);
				sharingIntent.putExtra("sharingInfo", sharingInfo);
				sharingIntent.putExtra("sharingOptions", sharingOptions);
				startActivity(sharingIntent);
				break;
			case R.id.menu_main_gopro:
				openGoProPage();
				break;
			case R.id.menu_main_settings:
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				break;
			default:
				break;
		}

		// Every item also reaches super, and its result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	private void openGoProPage() {
		// The store link carries the source labels plus the target app branch from the project
		// configuration.
		CommonUtils.openUrl(this, AppLinkUtil.generateProAppStoreLink(this, "gopro", "gopro_main_fragment", ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch(), "pro"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On any tab other than main, back returns to the main tab with animation and is consumed.
		// Only on the main tab does back reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() != pagerAdapter.mainIndex) {
			viewPager.setCurrentItem(pagerAdapter.mainIndex, true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void applyStatsFilter(StatsFilter filter) {
		// Finds the statistics tab's fragment by its adapter item id and casts it to
		// StatsOverallFragment, then rechecks the share item because the summary may have changed.
		final StatsOverallFragment fragment = (StatsOverallFragment) pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.statisticsIndex));
		fragment.setMode(filter);
		updateShareItemVisibility();
	}

	@Override
	public void onPageSelected(int position) {
		// Filter and share items are shown only on the statistics tab here. The share visibility
		// is provisional, because updateShareItemVisibility at the end recomputes it from
		// currentPage, which is why currentPage is set first.
		filterVisible = position == pagerAdapter.statisticsIndex;

		if (this.filterMenuItem != null) {
			this.filterMenuItem.setVisible(filterVisible);
		}

		if (this.shareMenuItem != null) {
			this.shareMenuItem.setVisible(filterVisible);
		}
		this.currentPage = position;

		final Fragment currentFragment = pagerAdapter.getFragmentAt(position);

		// Each BaseFragment tab is told to update its data whenever it becomes the selected tab.
		if (currentFragment instanceof BaseFragment) {
			((BaseFragment) currentFragment).onDataUpdated();
		}

		// The index checks are independent of each other, so each index equal to the position
		// reports its own screen view.
		if (position == pagerAdapter.goProIndex) {
			TrackingHelper.getTrackingReporter().reportScreenView(this, "go_pro");
		}

		if (position == pagerAdapter.mainIndex) {
			TrackingHelper.getTrackingReporter().reportScreenView(this, "main");
		}

		if (position == pagerAdapter.leaderboardIndex) {
			TrackingHelper.getTrackingReporter().reportScreenView(this, "leaderboard");
		}

		if (position == pagerAdapter.statisticsIndex) {
			TrackingHelper.getTrackingReporter().reportScreenView(this, "statistics");
		}

		if (position == pagerAdapter.profileIndex) {
			TrackingHelper.getTrackingReporter().reportScreenView(this, "me");
		}

		updateShareItemVisibility();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Chooses between three paths. Users on the old lite plan whose active day has reached the
	 * old-lite limit get the lite dialog. A finished stage gets the stage-completed dialog.
	 * Everyone else starts training at once. The view is enabled again at the end of this call,
	 * before any dialog is answered.
	 */
	public void onTrainingClicked(final View v) {
		//prevent double clicks
		v.setEnabled(false);

		final PushUpDatabaseHelper dbHelper = PushUpDatabaseHelper.getInstance(getApplicationContext());

		FitnessAppConfiguration configuration = (FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

		StageDay currentDay = dbHelper.getActiveStageDay();

		// The active day is read without a null check. For example, with an old-lite limit of 10,
		// day 10 or any later day brings up the lite dialog instead of training.
		if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isOldTrainingPlan() && !configuration.isPro()
				&& currentDay.getDayNr() >= configuration.getNumberOfTrainingDaysInOldLite()) {

			final int stageId = dbHelper.getActiveStageId();
			final int trainingDays = dbHelper.getTrainingDayCount(stageId);
			final int stagePushups = dbHelper.getMaxTrainingPushups(stageId);
			final int trainingPlanGoal = ProAppConfig.getInstance().getTrainingPlanGoal();
			final String proAppName = getString(((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getProAppNameStringId());

			// The message shows the stage's training-day count, its highest training push-up total
			// with the matching quantity word, the training plan goal and the pro app name.
			final String dialogLiteMessage = getString(R.string.dialog_lite_message,
					trainingDays,
					stagePushups,
					PushUpUtils.getSportTypeQuantityString(this, stagePushups),
					trainingPlanGoal,
					proAppName);

			final CustomDialog.DialogClickListener goProListener = new CustomDialog.DialogClickListener() {
				@Override
				public void onClick(CustomDialog dialog) {
					CommonUtils.openUrl(MainActivity.this, ProAppConfig.getInstance().getProAppMarketUrl());
					DialogUtils.dismissDialog(MainActivity.this, dialog);
				}
			};

			CustomDialog.DialogNegativeCallback cancelClickListener = new CustomDialog.DialogNegativeCallback() {
				@Override
				public void onNegativeClick(CustomDialog customDialog) {
					DialogUtils.dismissDialog(MainActivity.this, customDialog);
				}
			};

			final Dialog dialog = DialogUtils.createDialog(this,
					getString(R.string.dialog_lite_title),
					dialogLiteMessage,
					getString(R.string.go_pro),
					goProListener,
					getString(R.string.cancel),
					cancelClickListener);

			DialogUtils.showDialog(this, dialog);

		} else if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isStageUpgraded()) {
			CustomDialog.DialogNegativeCallback cancelClickListener = new CustomDialog.DialogNegativeCallback() {
				@Override
				public void onNegativeClick(CustomDialog customDialog) {
					DialogUtils.dismissDialog(MainActivity.this, customDialog);
				}
			};

			String message;
			String buttonText;
			CustomDialog.DialogClickListener okClickListener;
			// Pro users may repeat the stage, while lite users are only offered the store page.
			if (configuration.isPro()) {
				message = getString(R.string.dialog_stage_absolved_message_pro);
				buttonText = getString(R.string.dialog_stage_absolved_start_again);
				okClickListener = new CustomDialog.DialogClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						// Reactivates the active plan and stage with the value 1 before training
						// starts, so the restart uses the plan state just written.
						dbHelper.activateTrainingPlan(dbHelper.getActivePlanId(), dbHelper.getActiveStageId(), 1);
						startTraining();
						DialogUtils.dismissDialog(MainActivity.this, dialog);
					}
				};
			} else {
				message = getString(R.string.dialog_stage_absolved_message_lite);
				buttonText = getString(R.string.go_pro);
				okClickListener = new CustomDialog.DialogClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						CommonUtils.openUrl(MainActivity.this, ProAppConfig.getInstance().getProAppMarketUrl());
						DialogUtils.dismissDialog(MainActivity.this, dialog);
					}
				};
			}
			final Dialog dialog = DialogUtils.createDialog(this, "", message, buttonText,
					okClickListener, getString(R.string.cancel), cancelClickListener);
			DialogUtils.showDialog(this, dialog);
		} else {
			startTraining();
		}

		v.setEnabled(true);
	}

	private void startTraining() {
		launchAction(PushUpType.TRAINING);
	}

	public void onRecordClicked(View v) {
		//prevent double clicks
		v.setEnabled(false);
		launchAction(PushUpType.RECORD);
		v.setEnabled(true);
	}

	/**
	 * If the preferences ask for it, the instruction dialog (else the usage dialog) opens first and
	 * receives the exercise type. Otherwise the mode starts directly.
	 */
	private void launchAction(final PushUpType pushUpType) {
		// pushUpType can go into the intent as a Serializable extra because every Java enum is
		// Serializable.
		final PushUpPreferences preferences = PushUpPreferences.getInstance(getApplicationContext());
		if (preferences.isShowInstructionDialog() || preferences.isShowUsageDialog()) {
			final Intent intent = new Intent(getApplicationContext(), preferences.isShowInstructionDialog() ? InstructionDialogActivity.class : UsageDialogActivity.class);
			intent.putExtra("pushUpType", pushUpType);
			startActivity(intent);
		} else {
			PushUpUtils.startActivityForMode(this, pushUpType);
		}
	}

	/**
	 * Static, so every instance binds and unbinds through the same connection object. Both
	 * callbacks only write to the log.
	 */
	private static ServiceConnection voiceFeedbackConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			AppLog.debug("dradatroFitnessApps", "MainActivity::voiceFeedbackService - connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			AppLog.debug("dradatroFitnessApps", "MainActivity::voiceFeedbackService - disconnected");
		}
	};

	private void bindVoiceService(Context context) {
		// BIND_AUTO_CREATE creates the voice feedback service if needed and keeps it running while
		// the binding lasts.
		context.bindService(new Intent(context, VoiceFeedbackService.class), voiceFeedbackConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindVoiceService(Context context) {
		context.unbindService(voiceFeedbackConnection);
		AppLog.info("dradatroFitnessApps", "MainActivity::unregisterServices. unregistered vfb service");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Binding here, after onCreate has finished, pairs with unbindVoiceService in onDestroy,
		// so each created activity binds once.
		bindVoiceService(this);
	}

	/**
	 * Nothing happens offline. Dradatro, Google and docomo logins are refreshed through
	 * updateUser, and a stored Facebook token is handled separately: a valid session also calls
	 * updateUser, otherwise the relogin dialog appears. A user who matches both checks gets two
	 * update requests.
	 */
	private void loginUserOnStartup() {
		// login user, but only if there is an internet connection
		if (!PushUpUtils.isNetworkAvailable(this)) {
			AppLog.debug("dradatroFitnessApps", "MainActivity:onPostCreate - do not login user - no internet available");
			return;
		}

		com.dradatro.android.common.viewmodel.User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

		if (user.isDradatroLogin() || user.isGoogleLogin() || user.isDocomoLogin()) {
			AppLog.debug("dradatroFitnessApps", "MainActivity:loginUserOnStartup, updateUser");
			userLoginHelper.updateUser(MainActivity.this, userUpdateCallback);
		}
		if (user.hasFacebookAccessToken()) {
			if (FacebookSessionManager.getInstance(this).hasValidSession(this)) {
				userLoginHelper.updateUser(MainActivity.this, userUpdateCallback);
			} else {
				showFacebookReloginDialog();
			}
		}
	}

	/**
	 * Facebook users are asked to log in again. All other users are logged out and sent to the
	 * login screen.
	 */
	private void handleAuthError() {
		if (PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().isFacebookLogin()) {
			showFacebookReloginDialog();
		} else {
			showCredentialsChangedDialog();
		}
	}

	private void showFacebookReloginDialog() {
		// Posted to the UI thread because this is also reached from the web service error
		// callback. The dialog is kept in activeDialog and reports to facebookLoginListener.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final com.dradatro.android.common.viewmodel.User userSettings = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();
				String message = getString(R.string.facebook_relogin_message);
				activeDialog = DialogUtils.createFacebookLoginDialog(MainActivity.this, message, R.string.facebook_login_expired, facebookLoginListener, userSettings.isUserLoggedIn());
			}
		});
	}

	/**
	 * The logout happens at once, before the dialog appears. The dialog cannot be cancelled, so
	 * its OK button, which opens the login screen and finishes this activity, is the only way on.
	 */
	private void showCredentialsChangedDialog() {
		// Log the user out and redirect him to the login screen.
		userLoginHelper.logout(MainActivity.this);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final String message = getString(R.string.credentials_changed_relogin_message);
				final String title = getString(R.string.credentials_changed_relogin_title);


				CustomDialog.DialogClickListener okClickListener = new CustomDialog.DialogClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
						final Intent intent = new Intent(MainActivity.this, FitnessAppLoginActivity.class);
						startActivity(intent);
						MainActivity.this.finish();
					}
				};
				activeDialog = DialogUtils.createDialog(MainActivity.this, title, message, getString(R.string.ok), okClickListener);

				activeDialog.setCancelable(false);
				DialogUtils.showDialog(MainActivity.this, activeDialog);
			}
		});
	}

	/**
	 * Builds the share payload from the current tab and returns null on tabs other than main and
	 * statistics. On the main tab it first makes the history stats describe the active stage at
	 * LEVEL, rebuilding them when they are not initialized or another filter left them in place.
	 * The statistics tab uses the cached history stats for the range in statsFilter.
	 */
	private SharingInfo buildSharingInfo() {
		SharingInfo sharingInfo = null;
		int sportType = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSportType();
		PushUpDatabaseHelper dbHelper = PushUpDatabaseHelper.getInstance(getApplicationContext());
		final HistoryViewModel historyViewModel = PushUpViewModel.getInstance().getHistoryViewModel();

		if (currentPage == pagerAdapter.mainIndex) {
			if (!historyViewModel.isInitialized()  || statsFilter != StatsFilter.LEVEL) {
				final int stageId = dbHelper.getActiveStageId();
				final SessionSummary summary = dbHelper.getStageStatistics(stageId);

				// Rebuilding also resets the history filter to LEVEL, so what it shares matches
				// the main tab and not the statistics tab's last range.
				historyViewModel.setFilter(StatsFilter.LEVEL);
				historyViewModel.setRecord(dbHelper.getBestPushupsWithGamification(this));
				historyViewModel.setStageId(stageId);
				historyViewModel.setStats(summary);
				historyViewModel.setInitialized(true);
			}

			final int stageId = dbHelper.getActiveStageId();
			TrainingLevel level = dbHelper.getStage(stageId);
			List<TrainingSet> trainingSets = dbHelper.getStageDay(stageId, level.getDays()).getSets();
			// The daily goal is the last set of the stage's final day; for example, sets of 10, 12
			// and 15 give 15. This requires that day to have at least one set.
			final int dailyGoal = trainingSets.get(trainingSets.size() - 1).getSetValue();
			StageDay activeStageDay = dbHelper.getActiveStageDay();
			int stageSumUpTo = 0;
			int stageSumAfter = 0;
			if (activeStageDay != null) {
				// The stage is split at the day before the active one: for active day 5,
				// stageSumUpTo covers days up to 4 and stageSumAfter the days after 4. Without an
				// active day both stay 0.
				stageSumUpTo = dbHelper.getStageSumUpTo(stageId, activeStageDay.getDayNr() - 1);
				stageSumAfter = dbHelper.getStageSumAfter(stageId, activeStageDay.getDayNr() - 1);
			}

			sharingInfo = SessionStatisticsRequest.createLevelInfo(historyViewModel.getStats().setCount, level.getDays(), historyViewModel.getStageId(), sportType, dailyGoal,
					stageSumUpTo, stageSumAfter, (int) historyViewModel.getStats().time, historyViewModel.getRecord());

		} else if (currentPage == pagerAdapter.statisticsIndex) {
			// statsFilter is never null here, because onCreate always sets it before the menu can
			// be used.
			switch (statsFilter) {
				case OVERALL:
					sharingInfo = SessionStatisticsRequest.createStatisticsOverall(sportType, historyViewModel.getStats().pushupCount,
							historyViewModel.getPushUpsPerDay(), (int) historyViewModel.getStats().time, historyViewModel.getRecord());
					break;
				case YEAR:
					sharingInfo = SessionStatisticsRequest.createStatisticsByYear(sportType, historyViewModel.getYear(), historyViewModel.getStats().pushupCount,
							historyViewModel.getPushUpsPerDay(), (int) historyViewModel.getStats().time, historyViewModel.getRecord());
					break;
				case MONTH:
					sharingInfo = SessionStatisticsRequest.createStatisticsByMonth(sportType, historyViewModel.getMonth(), historyViewModel.getStats().pushupCount,
							historyViewModel.getPushUpsPerDay(), (int) historyViewModel.getStats().time, historyViewModel.getRecord());
					break;
				case LEVEL:
					sharingInfo = SessionStatisticsRequest.createStatisticsByLevel(sportType, historyViewModel.getStageId(), historyViewModel.getStats().pushupCount,
							historyViewModel.getPushUpsPerDay(), (int) historyViewModel.getStats().time, historyViewModel.getRecord());
					break;
			}
		}
		return sharingInfo;
	}

	/**
	 * Failure, including a cancel by the user, logs out and swaps this screen for the login
	 * screen. Success goes through userUpdateCallback, which then syncs data.
	 */
	private final FacebookLoginListener facebookLoginListener = new FacebookLoginListener() {

		@Override
		public void onLoginFailed(final boolean canceledByUser, final Exception exception) {
			userLoginHelper.logout(MainActivity.this);
			final Intent intent = new Intent(MainActivity.this, FitnessAppLoginActivity.class);
			startActivity(intent);
			MainActivity.this.finish();//relogin failed, finish activity
		}

		@Override
		public void onLoginSucceeded(final String facebookAccessToken, long expiresAt) {
			// The login succeeded, now we just need to update the user.
			AppLog.debug("dradatroFitnessApps", "MainActivity:showFacebookReloginDialog() - success() - updateUser");
			userLoginHelper.updateUser(MainActivity.this, userUpdateCallback);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the Facebook session manager, which lets the Facebook login
		// flow complete.
		FacebookSessionManager.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onShareProgress(int sharingTarget) {
		sharingInProgress = true;
		showSharingProgress();
	}

	@Override
	public void onShareSuccess(int sharingTarget, boolean publish, String errorMsg) {
		sharingInProgress = false;
		hideSharingProgress();
		if (publish) {
			int stringId = R.string.social_sharing;
			switch (sharingTarget) {
				case 8:
					stringId = R.string.facebook;
					break;
				case 4:
					stringId = R.string.twitter;
					break;
				case 2:
					stringId = R.string.google_plus;
					break;
			}

			SnackbarConfig config = new SnackbarConfig.Builder()
					.duration(3000)
					.backgroundColor(0xff99cc00)
					.textColor(0xfffffffe)
					.marginRes(R.dimen.default_gap)
					.build();

			Snackbar bar = Snackbar.make(this, getString(R.string.sharing_succeeded, getString(stringId)), config);

			bar.show();
		} else {
			if (errorMsg != null) {
				SnackbarConfig config = new SnackbarConfig.Builder()
						.duration(3000)
						.backgroundColor(0xffff4444)
						.textColor(0xfffffffe)
						.marginRes(R.dimen.default_gap)
						.build();

				Snackbar bar = Snackbar.make(this, errorMsg, config);

				bar.show();
			}
		}
	}

	@Override
	public void onShareFailure(int sharingTarget, String errorMsg) {
		// Clears the flag and the progress indicator whatever the error, but shows a message only
		// when one is given.
		sharingInProgress = false;
		hideSharingProgress();

		if (errorMsg != null) {
			SnackbarConfig config = new SnackbarConfig.Builder()
					.duration(3000)
					.backgroundColor(0xffff4444)
					.textColor(0xfffffffe)
					.marginRes(R.dimen.default_gap)
					.build();

			Snackbar bar = Snackbar.make(this, errorMsg, config);

			bar.show();
		}
	}

	/**
	 * Before Honeycomb the progress is a dialog fragment kept in progressDialog, and from
	 * Honeycomb on the base class's progress display is used instead.
	 */
	private void hideSharingProgress() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			hideProgress();
		}
	}

	private void showSharingProgress() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = MessageDialogFragment.newInstance(null, getString(R.string.sharing_in_progress));
			progressDialog.show(getSupportFragmentManager(), null);
		} else {
			showProgress();
		}
	}

	/**
	 * Syncs only while a user is logged in. The application context is used so the sync does not
	 * depend on this activity.
	 */
	public void onUserChanged(UserChangedEvent event) {
		if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
			userLoginHelper.syncData(getApplicationContext(), createUserUpdateListener());
		}
	}

	/**
	 * Yes turns notifications on and opens settings at the notification fragment. No shows a
	 * follow-up message.
	 */
	private void showEnableNotificationDialog() {
		Dialog dialog = DialogUtils.createDialog(this, R.string.dialog_enable_notification_title, R.string.dialog_enable_notification, R.string.yes, new CustomDialog.DialogClickListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings().notificationEnabled.set(true);
				DialogUtils.dismissDialog(MainActivity.this, dialog.getDialog());

				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				intent.putExtra("showFragment", NotificationSettingsFragment.class.getName());
				startActivity(intent);
			}
		}, R.string.no, new CustomDialog.DialogNegativeCallback() {
			@Override
			public void onNegativeClick(CustomDialog dialog) {
				DialogUtils.dismissDialog(MainActivity.this, dialog.getDialog());
				showNotificationEnabledMessage();
			}
		});

		DialogUtils.showDialog(this, dialog);
	}

	private void showNotificationEnabledMessage() {
		 Dialog dialog = DialogUtils.createDialog(this, R.string.dialog_enable_notification_title, R.string.dialog_enable_notification_postmessage, R.string.ok);

		DialogUtils.showDialog(this, dialog);
	}

	@Override
	public void onFinished() {
		startActivity(new Intent(this, FitnessAppLoginActivity.class));
	}

	/**
	 * Each call returns a new listener. When a sync finishes it refreshes the main tab on the UI
	 * thread, but only if that fragment exists and is a MainFragment.
	 */
	private AccountSyncTask.SyncCallback createUserUpdateListener() {
		return new AccountSyncTask.SyncCallback() {
			@Override
			public void onSynced() {
				//refresh main view after sync of data is finished
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Fragment fragment = pagerAdapter.getFragmentAt(pagerAdapter.mainIndex);
						if (fragment != null && fragment instanceof MainFragment) {
							((MainFragment) fragment).onDataUpdated();
						}
					}
				});
			}
		};
	}

	/**
	 * Static and callable from any thread. The flag is set first so that a refresh missed now is
	 * carried out by the next onResume.
	 */
	public static void requestRefresh() {
		resumeRefresh = true;
		final MainActivity instance = currentInstance;
		if (instance != null) {
			// On the main thread the tabs are refreshed immediately. From any other thread the
			// refresh is posted through the instance read above.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				currentInstance.refreshAllTabs();
				resumeRefresh = false;
			} else {
				instance.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								// Checked again because onPause may clear currentInstance before
								// the posted runnable runs, and in that case the flag stays set
								// for the next resume.
								if (currentInstance != null) {
									currentInstance.refreshAllTabs();
									resumeRefresh = false;
								}
							}
						}
				);
			}
		}
	}

	/**
	 * Rebuilds the options menu, restarts tracking in each tab's fragment that exists, then tells
	 * the adapter its data changed.
	 */
	private void refreshAllTabs() {
		invalidateOptionsMenu();
		refreshFragment(pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.crossPromoIndex)));
		refreshFragment(pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.goProIndex)));
		refreshFragment(pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.mainIndex)));
		refreshFragment(pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.profileIndex)));
		refreshFragment(pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.statisticsIndex)));
		refreshFragment(pagerAdapter.getFragmentById(pagerAdapter.getItemId(pagerAdapter.leaderboardIndex)));
		pagerAdapter.notifyDataSetChanged();
	}

	private void refreshFragment(Fragment f) {
		// Skips tabs whose fragment has not been created yet or is not a BaseFragment.
		if (f != null && f instanceof BaseFragment) {
			((BaseFragment) f).restartTracking();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here until the next onResume, requestRefresh only sets the flag.
		currentInstance = null;
	}

}
