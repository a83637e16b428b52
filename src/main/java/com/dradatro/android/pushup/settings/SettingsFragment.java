/*
 * Builds the main settings screen from a preference XML resource and wires its entries to intents,
 * dialogs or click handlers. initSettings creates the voice language listener, sets the login
 * entry's title, summary and position, wires the other entries, then fills the voice language
 * list, which attaches that listener. Choosing a voice language either applies it at once or
 * offers a download, whose callback later updates the shared voice feedback settings, the local
 * cache and the list. Login state, pro status and promo code redemption decide which entries
 * appear and what a click does.
 */
package com.dradatro.android.pushup.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.common.util.ShareIntent;
import com.dradatro.android.common.util.DeviceInfo;
import com.dradatro.android.common.util.LoginUtils;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.common.util.promocode.PromoCodeChecker;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.SettingsActivity;
import com.dradatro.android.pushup.activities.SocialNetworkSettingsActivity;
import com.dradatro.android.pushup.activities.TrainingDayChooseActivity;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.events.ui.ExitApplicationEvent;
import com.dradatro.android.pushup.helpers.AccountSyncTask;
import com.dradatro.android.pushup.helpers.TrackingHelper;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.pushup.viewmodel.PushUpVoiceFeedbackSettings;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.List;

/**
 * Main settings screen of the application
 */
public class SettingsFragment extends BaseSettingsFragment {

	/**
	 * Read only as the tag for log output in the voice language listener and the download
	 * callback.
	 */
	private static String logTag;

	/**
	 * Written only through setMetricUnits when a "Units" change differs from the stored value.
	 */
	private boolean metricUnits;

	/**
	 * Shared by the voice language list; it must exist before loadVoiceLanguages attaches it.
	 */
	private VoiceLanguageChangeListener voiceLanguageListener;

	@Override
	protected void addPreferences() {
		// Every key looked up later must be declared in this resource, because most findPreference
		// results are dereferenced without a null check.
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void initSettings() {
		// Created first so that loadVoiceLanguages, two steps later, attaches a real listener
		// rather than null.
		voiceLanguageListener = new VoiceLanguageChangeListener();
		updateLoginPreference();

		setupPreferences();
		loadVoiceLanguages("vf_selected_language");
	}

	@Override
	public void onStart() {
		// Sets the title after the base start; the host activity must be an ActionBarActivity or
		// the cast fails.
		super.onStart();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings);
		TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again here and a hidden action bar is shown, so returning to this
		// screen always restores both.
		getSettingsActivity().getSupportActionBar().setTitle(R.string.settings);
		if (!getSettingsActivity().getSupportActionBar().isShowing()) {
			getSettingsActivity().getSupportActionBar().show();
		}
	}

	private void setupPreferences() {
		Preference notification = findPreference("Notification");
		// Without pro the entry gets a marked title and opens the pro app's market page; with pro
		// it opens the settings activity, which reads the "showFragment" extra to choose the
		// fragment to show.
		if (!ProAppConfig.getInstance().isPro()) {
			notification.setTitle(notification.getTitle() + " [PRO]");
			notification.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ProAppConfig.getInstance()
					.getProAppMarketUrl())));
		} else {
			Intent i = new Intent(getActivity(), SettingsActivity.class);
			i.putExtra("showFragment", NotificationSettingsFragment.class.getName());
			notification.setIntent(i);
		}
		// Returning false leaves the click unhandled, so the framework still starts the intent
		// attached above after the screen view is tracked.
		notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings_reminder");
				return false;
			}
		});

		Preference trainingEntryPoint = findPreference("trainingEntryPoint");
		trainingEntryPoint.setIntent(new Intent(getActivity(), TrainingDayChooseActivity.class));
		// Same pattern: track the screen view, then return false so the attached day chooser
		// intent runs.
		trainingEntryPoint.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings_day_chooser");
				return false;
			}
		});

		Preference goProPreference = findPreference("goPro");
		// This check uses the project configuration, not ProAppConfig as the notification entry
		// does; with pro the entry is removed from the screen.
		if (!ApplicationStatus.getInstance().getProjectConfiguration().isPro()) {
			goProPreference.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ProAppConfig.getInstance()
					.getProAppMarketUrl())));
		} else {
			getPreferenceScreen().removePreference(goProPreference);
		}

		Preference loginPreference = findPreference("login");
		// Returns true because the click starts the login activity itself; no intent is attached
		// to this entry.
		loginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// check if user is logged in if so logout
				User u = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();
				// Logs out first, and ends any social session first when the user holds such a
				// token, so the login screen always opens for a logged-out user.
				if (u.isUserLoggedIn()) {
					if (u.hasFacebookAccessToken()) {
						FacebookSessionManager.getInstance(getActivity()).logout();
					}
					// log user out
					new LoginUtils().logout(getActivity());
				}
				Intent loginIntent = new Intent(getActivity(), FitnessAppLoginActivity.class);
				startActivity(loginIntent);
				// Runs right after the logout, so the entry already shows the logged-out title and
				// position while the login screen opens.
				updateLoginPreference();
				return true;
			}
		});

		Preference resetTrainingPlanPreference = findPreference("resetTrainingPlan");
		// Resetting is destructive, so it runs only from the confirm button of a dialog; cancel
		// just dismisses it.
		resetTrainingPlanPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				CustomDialog.DialogClickListener callback = new CustomDialog.DialogClickListener() {

					public void onClick(CustomDialog dialog) {
						// Clears the stored training sessions, then dismisses the dialog and
						// confirms with a long toast.
						PushUpDatabaseHelper.getInstance(getActivity()).resetTrainingSessions();
						DialogUtils.dismissDialog(getActivity(), dialog); // remove dialog from view
						Toast.makeText(getActivity(), R.string.toast_reset_training_plan, Toast.LENGTH_LONG).show();

					}

				};

				CustomDialog.DialogNegativeCallback negativeCallback = new CustomDialog.DialogNegativeCallback() {

					public void onNegativeClick(CustomDialog dialog) {
						DialogUtils.dismissDialog(getActivity(), dialog); // remove dialog from view
					}

				};

				Dialog dialog = DialogUtils.createDialog(getActivity(), R.string.dialog_reset_training_plan_title,
						R.string.dialog_reset_training_plan_message, R.string.ok, callback, R.string.cancel,
						negativeCallback);
				DialogUtils.showDialog(getActivity(), dialog);
				return true;
			}
		});

		Preference snAccountPreference = findPreference("social_network_accounts");
		// Starts the social network settings activity directly and tracks that screen view.
		snAccountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent snIntent = new Intent(getActivity(), SocialNetworkSettingsActivity.class);
				startActivity(snIntent);
				TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings_social_sharing");
				return true;
			}
		});

		Preference rateUsPreference = findPreference("rate_us");
		rateUsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				CommonUtils.openUrl(getActivity(), ProAppConfig.getInstance().getAppMarketUrl());
				return true;
			}
		});
		// The label resource id comes from the app configuration, so the title differs per build
		// setup.
		rateUsPreference.setTitle(ProAppConfig.getInstance().getRateGoogleLabelId());

		Preference feedbackPreference = findPreference("feedback");
		feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				ProAppConfig config = ProAppConfig.getInstance();
				// The subject is filled with the app name and version name, and the body with
				// device manufacturer, model and OS version.
				String appName = ApplicationStatus.getInstance().getProjectConfiguration().getAppname(getActivity());
				String subject = String.format(getString(R.string.feedback_email_subject), appName,
						config.getCommonData().versionName);
				String text = String.format(getString(R.string.feedback_email_body), DeviceInfo.getManufacturer(),
						DeviceInfo.getModel(), DeviceInfo.getOsVersion());
				String title = getString(R.string.settings_send_feedback);

				// The builder sets a fixed recipient, subject, text and chooser title; share()
				// then hands the message to the user's chosen app.
				ShareIntent.ShareBuilder builder = new ShareIntent.ShareBuilder(getActivity());
				builder.setEmails(new String[] { "support.android@mail.example" });
				builder.setSubject(subject).setText(text);
				builder.setTitle(title);

				ShareIntent shareIntent = builder.build();

				shareIntent.share();
				return true;
			}

		});

		Preference aboutPreference = findPreference("about");
		aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Joins app name and version, the idea text and fixed address lines, separated by
				// blank lines, and shows them in a dialog with one OK button.
				StringBuilder sb = new StringBuilder();
				String vName = ProAppConfig.getInstance().getCommonData().versionName;
				sb.append(ApplicationStatus.getInstance().getProjectConfiguration().getAppname(getActivity()))
						.append(" ").append(vName).append("\r\n\r\n");
				sb.append(getString(R.string.about_idea)).append("\r\n\r\n");
				sb.append("Sample Fitness GmbH").append("\n").append("1000 Sampletown / Exampleland").append("\r\n\r\n");
				Dialog dialog = DialogUtils.createDialog(getActivity(), getString(R.string.about), sb.toString(),
						getString(R.string.ok));
				DialogUtils.showDialog(getActivity(), dialog);
				TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings_about");
				return true;
			}

		});

		Preference exitPreference = findPreference("exit");
		exitPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			// Finishes the host activity first, then fires ExitApplicationEvent on the event
			// manager for its listeners to act on.
			public boolean onPreferenceClick(Preference preference) {
				// close the activity and exit the application
				getActivity().finish();
				EventManager.getInstance().fire(new ExitApplicationEvent());
				return false;
			}
		});

		// setup facebook like button
		Preference facebookLikePreference = findPreference("like_button");
		facebookLikePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			// If looking up the installed package throws, the exception branch opens the web page
			// instead of the app link.
			public boolean onPreferenceClick(Preference preference) {
				try {
					getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/00000000000")));
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplefitness")));
				}
				return false;
			}
		});

		// setup shop button
		Preference shopPreference = findPreference("shop");
		// Opens the shop URL from the app configuration; returns true since no intent is attached.
		shopPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				CommonUtils.openUrl(getActivity(), ProAppConfig.getInstance().getDradatroShopUrl());
				return true;
			}
		});

		// setup partner settings
		Preference partnerPreference = findPreference("partners");
		// Same settings activity as the notification entry, with the "showFragment" extra naming
		// the partner settings fragment.
		Intent i = new Intent(getActivity(), SettingsActivity.class);
		i.putExtra("showFragment", PartnerSettingsFragment.class.getName());
		partnerPreference.setIntent(i);
		// Returns false so the partner settings intent still starts after tracking.
		partnerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings_myfitnesspal");
				return false;
			}
		});

		// add promo code preference
		final Preference promoCodePreference = findPreference("promocode");
		final PromoCodeChecker promoCodeChecker = PromoCodeChecker.getInstance(getActivity());
		// The redemption state is checked once here and again after each promo code dialog closes.
		if (promoCodeChecker.isRedeemed()) {
			// remove preference if promo code has already been redeemed
			getPreferenceScreen().removePreference(promoCodePreference);
		} else {
			promoCodePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					// A dialog asking to log in appears only when the user is logged out and the
					// app settings require login for promo codes; otherwise the entry dialog
					// opens.
					if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()
							&& ViewModel.getInstance().getSettingsViewModel().getAppSettings().loginRequiredForPromoCode
									.get()) {
						// show a dialog asking user to log in in order to redeem
						// the code

						CustomDialog.DialogClickListener onPositiveClick = new CustomDialog.DialogClickListener() {

							public void onClick(CustomDialog dialog) {
								DialogUtils.dismissDialog(getActivity(), dialog);
								// Starts an account sync, then opens login with extras that skip
								// starting the main screen afterwards and disallow trying the app,
								// clearing activities above it.
								new AccountSyncTask().start(getActivity());
								Intent i = new Intent(getActivity(), FitnessAppLoginActivity.class);
								i.putExtra("startMainActivityAfterLoginProcess", false);
								i.putExtra("allowTryApp", false);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						};

						CustomDialog.DialogNegativeCallback onNegativeClick = new CustomDialog.DialogNegativeCallback() {

							public void onNegativeClick(CustomDialog dialog) {
								// remove dialog from view if user clicks on Cancel button
								DialogUtils.dismissDialog(getActivity(), dialog);
							}

						};

						Dialog dialog = DialogUtils.createDialog(getActivity(), R.string.login,
								R.string.login_first, R.string.login, onPositiveClick, R.string.cancel,
								onNegativeClick);

						DialogUtils.showDialog(getActivity(), dialog);
					} else {
						// promo code can be redeemed - show dialog to enter it
						PromoCodeDialog promoCodeDialog = new PromoCodeDialog(getActivity());
						// check if promo code has been redeemed and remove
						// preference if so
						promoCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							// Redemption happens inside the dialog, so the state is read again on
							// dismiss and the entry is removed once a code is redeemed.
							public void onDismiss(DialogInterface dialog) {
								if (promoCodeChecker.isRedeemed()) {
									getPreferenceScreen().removePreference(promoCodePreference);
								}
							}
						});
						promoCodeDialog.show();
					}

					// Reached on both branches, so every click is tracked whichever dialog opens.
					TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "promotion_code");
					return true;
				}
			});
		}
	}

	/**
	 * Fills the voice feedback language list preference.
	 * 
	 * @param prefsKey
	 */
	private void loadVoiceLanguages(String prefsKey) {

		// The list's entries and values are built index by index from the same language infos, so
		// entry i always labels value i.
		ListPreference voiceLanguagePreference = (ListPreference) findPreference(prefsKey);
		PushUpVoiceFeedbackSettings vfbSettings = PushUpViewModel.getInstance().getSettingsViewModel()
				.getVoiceFeedbackSettings();
		List<VoiceFeedbackLanguageInfo> infos = vfbSettings.getLanguageInfos();
		String male = getString(R.string.settings_male);
		String female = getString(R.string.settings_female);
		CharSequence[] entries = new CharSequence[infos.size()];
		CharSequence[] entryValues = new CharSequence[infos.size()];
		for (int i = 0; i < entries.length; i++) {
			VoiceFeedbackLanguageInfo info = infos.get(i);
			String gender = "";
			// Gender 2 maps to the male label and any other value to female; for example an info
			// with id 7 and gender 2 becomes entry "<long name> (<male label>)" with value "7".
			if (info.getGender() == 2) {
				gender = male;
			} else {
				gender = female;
			}
			entries[i] = info.getLanguageLongFormat(getActivity()) + " (" + gender + ")";
			entryValues[i] = String.valueOf(info.getId());
		}

		voiceLanguagePreference.setEntryValues(entryValues);
		voiceLanguagePreference.setEntries(entries);

		// With no languages, both arrays stay empty and no default is set.
		if (infos.size() > 0) {
			voiceLanguagePreference.setDefaultValue(infos.get(0).getId());
		}

		voiceLanguagePreference.setOnPreferenceChangeListener(voiceLanguageListener);
		voiceLanguagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				TrackingHelper.getTrackingReporter().reportScreenView(getActivity(), "settings_voicefeedback");
				return false;
			}
		});

		VoiceFeedbackLanguageInfo selectedLangInfo = vfbSettings.selectedLanguageInfo.get();
		// The current choice comes from the shared voice feedback settings; when it is null, the
		// list keeps whatever value it already stores and no summary is set.
		if (selectedLangInfo != null) {
			voiceLanguagePreference.setValue(String.valueOf(selectedLangInfo.getId()));
			voiceLanguagePreference.setSummary(buildLanguageSummary(selectedLangInfo));
		}
	}

	/**
	 * Builds the summary text of a voice feedback language.
	 * 
	 * @param info
	 * @return
	 */
	private String buildLanguageSummary(VoiceFeedbackLanguageInfo info) {
		// Uses the same gender mapping as the list entries, so summary and entry text match.
		String male = getString(R.string.settings_male);
		String female = getString(R.string.settings_female);
		String gender = female;
		if (info.getGender() == 2) {
			gender = male;
		}
		String summary = info.getLanguageLongFormat(getActivity()) + " (" + gender + ")";

		// For example an outdated language yields "<long name> (<gender>) (<update label>)".
		if (info.isUpdateAvailable()) {
			summary += String.format(" (%s)", getString(R.string.update_available));
		}

		return summary;
	}

	/**
	 * Updates title, summary and position of the login preference.
	 */
	private void updateLoginPreference() {
		// Reads the shared user settings; the entry's text and position depend on login state
		// alone.
		User u = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();
		if (u.isUserLoggedIn()) {
			findPreference("login").setTitle(R.string.logout);
			StringBuilder builder = new StringBuilder();
			// Summary reads "first last (<provider label>)" for a social login, otherwise "first
			// last (email)".
			builder.append(u.firstName.get()).append(" ").append(u.lastName.get());
			builder.append(" (");
			if (u.isFacebookLogin()) {
				builder.append(getString(R.string.facebook));
			} else {
				builder.append(u.email.get());
			}
			builder.append(")");
			findPreference("login").setSummary(builder);
			Preference aboutPreference = findPreference("about");
			// When logged in the entry sits right after "about", for example order 5 gives 6; if
			// "about" is missing it goes last.
			int order = aboutPreference != null ? aboutPreference.getOrder() + 1 : Integer.MAX_VALUE;
			findPreference("login").setOrder(order);
		} else {
			findPreference("login").setTitle(R.string.login);
			findPreference("login").setSummary("");
			// Order -1 places the login entry before entries with non-negative order, so it
			// appears first when logged out.
			findPreference("login").setOrder(-1);
		}
	}

	/**
	 * @param metricUnits
	 */
	private void setMetricUnits(boolean metricUnits) {
		// Stores the flag only; the setting itself is persisted by the listener below.
		this.metricUnits = metricUnits;
	}

	/**
	 * class to listen for changes on the settings
	 */
	class UnitsChangeListener implements Preference.OnPreferenceChangeListener {

		/**
		 * Only the "Units" key updates the metric flag, where a value of 1 means metric; every key
		 * is then passed to SettingsInitializer, and returning true lets the preference store the
		 * value.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String name = preference.getKey();

			if (name.equals("Units")) {
				boolean newMetricUnits = (Integer) newValue == 1 ? true : false;
				if (newMetricUnits != metricUnits) {
					setMetricUnits(newMetricUnits);
				}
			}

			SettingsInitializer.updateSetting(name, newValue);
			return true;
		}
	}

	/*
	 * OnPreferenceChangeListener for language update
	 */
	class VoiceLanguageChangeListener extends UnitsChangeListener {

		/**
		 * Fields are set in onPreferenceChange and read later by the dialog buttons and by
		 * downloadVoiceLanguage.
		 */
		private ListPreference languagePreference;
		private VoiceFeedbackLanguageInfo selectedLanguage;
		private int selectedLanguageId;
		/**
		 * These fields carry the pending choice into the dialog callbacks. A newer change
		 * overwrites them.
		 */
		private Object pendingValue;

		public boolean onPreferenceChange(Preference preference, final Object newValue) {
			// Values from the list are String ids; anything else is rejected and nothing changes.
			if (!(newValue instanceof String)) {
				return false;
			}
			AppLog.info(logTag, "vfb preference change: " + (String) newValue);
			languagePreference = (ListPreference) preference;
			pendingValue = newValue;
			final PushUpVoiceFeedbackSettings vfbSettings = PushUpViewModel.getInstance().getSettingsViewModel()
					.getVoiceFeedbackSettings();
			// Parses the id written into the entry values and looks up its language info in the
			// shared settings.
			selectedLanguageId = Integer.parseInt((String) newValue);
			selectedLanguage = vfbSettings.getLanguageInfo(selectedLanguageId);

			// A downloaded, current language is applied at once: the base listener persists the
			// setting, the shared selection and summary are updated, and true lets the list store
			// the value.
			if (selectedLanguage.isLanguageAvailableAndActual()) {
				super.onPreferenceChange(languagePreference, pendingValue);
				vfbSettings.selectedLanguageId.set(selectedLanguage.getId());
				languagePreference.setSummary(buildLanguageSummary(selectedLanguage));
				return true;
			} else {
				// language is not available --> start dialog if user wants to
				// download language
				if (!StorageUtils.isExternalStorageWritable()) {
					Toast.makeText(getActivity(), R.string.sd_not_writable, Toast.LENGTH_SHORT).show();
					return false;
				}
				// The message asks for a download unless a downloaded version is outdated, in
				// which case it asks for an update.
				int messageId = R.string.settings_download_language_package;
				// language is available but wrong version -> update
				if (selectedLanguage.isUpdateAvailable()) {
					messageId = R.string.settings_update_language_package;
				}

				// Yes starts the download of the chosen language at its current version; the list
				// changes only when the download succeeds.
				CustomDialog.DialogClickListener onPositive = new CustomDialog.DialogClickListener() {

					public void onClick(CustomDialog dialog) {
						// download package or update
						downloadVoiceLanguage(selectedLanguage.language.get(), selectedLanguage.getCurrentVersionOfLanguage(),
								selectedLanguage.getGender(), selectedLanguage.getSystemName());
						dialog.dismiss();
					}
				};

				CustomDialog.DialogNegativeCallback onNegative = new CustomDialog.DialogNegativeCallback() {

					public void onNegativeClick(CustomDialog dialog) {
						// On No, a language already on the device, though outdated, is still
						// selected and shown; one never downloaded is not selected.
						if (selectedLanguage.isAvailable.get()) {
							vfbSettings.selectedLanguageId.set(selectedLanguage.getId());
							languagePreference.setValue(String.valueOf(selectedLanguage.getId()));
							languagePreference.setSummary(buildLanguageSummary(selectedLanguage));
						}
						dialog.dismiss();
					}
				};

				Dialog dialog = DialogUtils.createDialog(getActivity(),
						getString(R.string.initial_voice_download_title), getString(messageId), getString(R.string.yes),
						onPositive, getString(R.string.no), onNegative);

				DialogUtils.showDialog(getActivity(), dialog);
			}

			// Both the dialog path and the download path return false, so the list does not store
			// the value; the callbacks set it once it is usable.
			return false;
		}

		/**
		 * 
		 * @param language
		 * @param version
		 * @param gender
		 * @param systemName
		 *            name of the voice language on web service
		 */
		private void downloadVoiceLanguage(String language, final int version, int gender, String systemName) {
			// The application context outlives the fragment, so the callback can still write to
			// the cache after the screen is gone.
			final Context appContext = getActivity().getApplicationContext();
			// A later choice overwrites selectedLanguage, so the callback keeps the language it
			// downloads.
			final VoiceFeedbackLanguageInfo downloadedLanguage = selectedLanguage;
			WebServiceCallback callback = new WebServiceCallback() {

				// Marks the language available with the downloaded version and saves it in the
				// cache before any screen update.
				public void onSuccess(int statusCode, Object answer) {
					AppLog.debug(logTag, "temp: " + downloadedLanguage.toString(appContext));
					// language download was successful
					downloadedLanguage.isAvailable.set(true);
					downloadedLanguage.version.set(version);
					FitnessAppCache.getInstance(appContext).saveVoiceFeedbackLanguage(downloadedLanguage);
					final PushUpVoiceFeedbackSettings vfbSettings = PushUpViewModel.getInstance().getSettingsViewModel()
							.getVoiceFeedbackSettings();
					// The UI update is posted only while the fragment is attached; once posted,
					// the shared selection is set before the second attach check.
					if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							vfbSettings.selectedLanguageId.set(downloadedLanguage.getId());
							// the screen may have been left since the post
							if (getActivity() == null)
								return;
							// Looked up again by key because the list held in the listener may
							// belong to an earlier change.
							Preference vfLangPreference = findPreference("vf_selected_language");
							vfLangPreference.setSummary(buildLanguageSummary(downloadedLanguage));
							if (vfLangPreference instanceof ListPreference) {
								((ListPreference) vfLangPreference).setValue(String.valueOf(downloadedLanguage.getId()));
							}
							AppLog.info(logTag,
									"settings selectedLang: " + downloadedLanguage.getLanguageLongFormat(getActivity()));
						}
					});
				}

				// Error dialogs are posted only while attached and checked again on the UI thread.
				public void onError(final int statusCode, Exception exception, String errorMessage) {
					// dialog to show error message
					if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							if (getActivity() == null)
								return;
							// Status -1 shows the network error, -2 the download error and -4 the
							// storage message; any other status shows nothing.
							switch (statusCode) {
							case -1:
								Dialog errorDialog = DialogUtils.createDialog(getActivity(),
										R.string.error_voice_download_title, R.string.network_error, R.string.ok);

								DialogUtils.showDialog(getActivity(), errorDialog);
								break;

							case -2:
								errorDialog = DialogUtils.createDialog(getActivity(),
										R.string.error_voice_download_title, R.string.error_voice_download, R.string.ok);
								DialogUtils.showDialog(getActivity(), errorDialog);
								break;

							case -4:
								errorDialog = DialogUtils.createDialog(getActivity(),
										R.string.error_voice_download_title, R.string.sd_not_writable, R.string.ok);
								DialogUtils.showDialog(getActivity(), errorDialog);
								break;

							default:
								break;
							}
						}
					});
				}
			};

			// Starts the download with the language, version, gender and web service name; results
			// arrive in the callback above.
			VoiceFeedbackDownloadManager vfbDownloadTask = new VoiceFeedbackDownloadManager(getActivity(), callback);
			vfbDownloadTask.downloadLanguage(language, version, gender, "android-pushup", null,
					systemName);
		}
	}
}
