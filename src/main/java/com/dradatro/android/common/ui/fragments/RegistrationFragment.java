/*
 * Builds and runs a registration form that collects first and last name, email, password,
 * birthday, gender and an avatar, and hands the values to the hosting RegistrationActivity through
 * the getters. onViewCreated binds the widgets, wires the pickers and listeners, and then may
 * prefill the form from the arguments: "updateOnly" copies from the shared user settings, and
 * "facebookRequest" copies from a RegisterUserRequest. Gender, birthday and avatar path live in
 * fields rather than widgets, so onSaveInstanceState and restoreState carry them across
 * recreation. A list of InputValidator objects decides validity and puts error messages on the
 * fields. The join button starts registration only when every validator passes.
 */
package com.dradatro.android.common.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;
import com.dradatro.android.common.util.DateUtils2;
import com.dradatro.android.common.util.DeviceMappings;
import com.dradatro.android.common.view.RoundedImageView;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The getters read the widgets at call time, while gender and birthdayMillis are held apart
 * because their fields only display text chosen through a menu or a dialog.
 */
public class RegistrationFragment extends BaseRegistrationFragment {
	private RoundedImageView avatarView;
	private EditText firstNameField;
	private EditText lastNameField;
	private AutoCompleteTextView emailField;
	private View passwordContainer;
	private EditText passwordField;
	private View showPasswordToggle;
	private EditText birthdayField;
	private EditText genderField;
	private View birthdayHitbox;
	private View genderHitbox;
	private TextView termsText;
	private Button facebookButton;
	private Button joinButton;
	private Button joinDisabledButton;
	private DatePickerDialog birthdayPickerDialog;
	private PopupMenu genderMenu;
	/**
	 * Stays null until a date is picked, prefilled or restored; the boxed type lets null mean
	 * unset, and the birthday validator fails while it is null.
	 */
	private Long birthdayMillis;

	/**
	 * Filled by initValidators in form order: first name, last name, email, password, birthday,
	 * gender.
	 */
	private List<InputValidator> validators;

	/**
	 * Set only when the "facebookRequest" argument is present; otherwise getRegisterRequest
	 * returns null.
	 */
	private RegisterUserRequest registerRequest;

	/**
	 * Read by fillFromSettings; loadAvatar also writes the resolved avatar URL back into it.
	 */
	final User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

	// 0 = not selected, 1 = male, 2 = female
	private int gender = 0;
	/**
	 * Empty until the user picks a photo, a downloaded avatar is found in the disk cache, or state
	 * is restored.
	 */
	private String avatarFilePath = "";
	/**
	 * Once true, loadAvatar does nothing, so a picked photo is never replaced by a prefilled
	 * avatar.
	 */
	private boolean avatarChosen = false;
	/**
	 * Set by both prefill paths; it hides the password container and makes the password validator
	 * pass.
	 */
	private boolean passwordOptional = false;

	public static RegistrationFragment newInstance() {
		RegistrationFragment fragment = new RegistrationFragment();

		// onViewCreated calls getArguments().containsKey, so a bundle is attached even when it is
		// empty.
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		return layoutInflater.inflate(AppResources.LayoutIds.fragment_registration_2, viewGroup, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		avatarView = (RoundedImageView) view.findViewById(AppResources.IdIds.fragment_registration_image);
		firstNameField = (EditText) view.findViewById(AppResources.IdIds.fragment_registration_first_name);
		lastNameField = (EditText) view.findViewById(AppResources.IdIds.fragment_registration_last_name);
		emailField = (AutoCompleteTextView) view.findViewById(AppResources.IdIds.fragment_registration_email);
		passwordContainer = view.findViewById(AppResources.IdIds.fragment_registration_password_container);
		passwordField = (EditText) view.findViewById(AppResources.IdIds.fragment_registration_password);
		showPasswordToggle = view.findViewById(AppResources.IdIds.fragment_registration_show_password);
		birthdayField = (EditText) view.findViewById(AppResources.IdIds.fragment_registration_birthday);
		genderField = (EditText) view.findViewById(AppResources.IdIds.fragment_registration_gender);
		birthdayHitbox = view.findViewById(AppResources.IdIds.fragment_registration_birthday_hitbox);
		genderHitbox = view.findViewById(AppResources.IdIds.fragment_registration_gender_hitbox);
		termsText = (TextView) view.findViewById(AppResources.IdIds.fragment_registration_tos);
		facebookButton = ((Button) view.findViewById(AppResources.IdIds.fragment_registration_use_facebook));
		joinButton = (Button) view.findViewById(AppResources.IdIds.fragment_registration_join);
		joinDisabledButton = (Button) view.findViewById(AppResources.IdIds.fragment_registration_join_disabled);

		// Starts the picker on today's date; it is rebuilt later whenever a birthday is prefilled
		// or restored.
		initDatePicker(GregorianCalendar.getInstance());
		// Must follow the binding of genderHitbox, because the menu anchors to it, and must
		// precede the drag listener below, which comes from the menu.
		initGenderMenu();

		emailField.setAdapter(EmailAdapterFactory.createAdapter(getActivity()));

		passwordField.setTypeface(Typeface.DEFAULT);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		// While the toggle is pressed the password shows as plain text: DOWN removes the masking
		// and UP restores it. The selection is moved to the end after each swap, and returning
		// true consumes the touch.
		showPasswordToggle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					passwordField.setTransformationMethod(null);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					passwordField.setTransformationMethod(new PasswordTransformationMethod());
				}
				passwordField.setSelection(passwordField.getText().length());
				return true;
			}
		});

		if (passwordOptional) {
			passwordContainer.setVisibility(View.GONE);
		}

		// The birthday and gender fields are driven by these hitbox views; the keyboard is hidden
		// before the dialog or menu opens.
		birthdayHitbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				birthdayPickerDialog.show();
			}
		});
		// Lets a press-and-drag on the hitbox open the menu and choose an item in one gesture.
		genderHitbox.setOnTouchListener(genderMenu.getDragToOpenListener());
		genderHitbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				genderMenu.show();
			}
		});

		termsText.setText(getText(AppResources.StringIds.registration_agreement));
		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TermsOfServiceActivity.class);
				startActivity(intent);
			}
		});

		// Has to run after all fields are bound, because each validator keeps its EditText and the
		// icon views are looked up in this view.
		initValidators(view);

		// special handling of password visibility
		passwordField.addTextChangedListener(new PasswordVisibilityWatcher(passwordField, showPasswordToggle));

		// Request code 128 must match the check in onActivityResult, which reads the "photoPath"
		// extra.
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangeAvatarActivity.class);
				startActivityForResult(intent, 128);
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null && (getActivity() instanceof RegistrationActivity)) {
					((RegistrationActivity) getActivity()).startFacebookRegistration();
				}
			}
		});

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFormValid runs every validator, so a failed tap marks all invalid fields at
				// once.
				if (getActivity() != null && (getActivity() instanceof RegistrationActivity) && isFormValid()) {
					((RegistrationActivity) getActivity()).startRegistration();
				}
			}
		});

		// Only the key's presence matters; the values come from userSettings. The Facebook branch
		// runs afterwards, so when both keys exist the request data overwrite the settings data.
		if (getArguments().containsKey("updateOnly")) {
			fillFromSettings(getArguments());
		}

		if (getArguments().containsKey("facebookRequest")) {
			registerRequest = (RegisterUserRequest) getArguments().getSerializable("facebookRequest");
			// When the URL is absent this is null, and loadAvatar then shows the gender
			// placeholder.
			String avatarUrl = getArguments().getString("avatarUrl");
			fillFromRequest(registerRequest, avatarUrl);
		}
	}

	/**
	 * The typed fields validate for the first time when they lose focus and then on every edit,
	 * through FocusValidationListener. Birthday and gender are filled in code, so they validate on
	 * every text change from the start.
	 */
	private void initValidators(View view) {
		validators = new ArrayList<>(5);

		InputValidator validator = new InputValidator(firstNameField) {
			@Override
			public boolean isValid() {
				// Requires at least two characters: "Al" passes and "A" fails.
				return !TextUtils.isEmpty(editText.getText()) && editText.getText().length() >= 2;
			}

			@Override
			@StringRes
			protected int getErrorResId() {
				return AppResources.StringIds.invalid_first_name;
			}
		};
		validators.add(validator);
		firstNameField.setOnFocusChangeListener(new FocusValidationListener(validator));

		validator = new InputValidator(lastNameField) {
			@Override
			public boolean isValid() {
				return !TextUtils.isEmpty(editText.getText()) && editText.getText().length() >= 2;
			}

			@Override
			@StringRes
			protected int getErrorResId() {
				return AppResources.StringIds.invalid_last_name;
			}
		};
		validators.add(validator);
		lastNameField.setOnFocusChangeListener(new FocusValidationListener(validator));

		validator = new InputValidator(emailField) {
			@Override
			public boolean isValid() {
				// matches() requires the whole text to fit the pattern, not just a substring.
				return DeviceMappings.EmailPatterns.pattern.matcher(editText.getText()).matches();
			}

			@Override
			@StringRes
			protected int getErrorResId() {
				return AppResources.StringIds.invalid_email;
			}
		};
		validators.add(validator);
		// The email and password listeners also tint their icon views on focus.
		emailField.setOnFocusChangeListener(new FocusValidationListener(validator, (ImageView) view.findViewById(AppResources.IdIds.fragment_registration_email_icon)));

		validator = new InputValidator(passwordField) {
			@Override
			public boolean isValid() {
				// passwordOptional is read at validation time, so a prefill that sets it later
				// still makes this pass; otherwise at least six characters are needed.
				return passwordOptional || editText.getText().length() >= 6;
			}

			@Override
			@StringRes
			protected int getErrorResId() {
				return AppResources.StringIds.passwords_length;
			}
		};
		validators.add(validator);
		passwordField.setOnFocusChangeListener(new FocusValidationListener(validator, (ImageView) view.findViewById(AppResources.IdIds.fragment_registration_password_icon)));

		validator = new InputValidator(birthdayField) {
			@Override
			public boolean isValid() {
				// Checks birthdayMillis, not the field text. It passes when the value is set,
				// non-zero, and strictly before this moment thirteen years ago. onDateSet keeps
				// the current time of day, and thirteenYearsAgo is computed slightly later, so a
				// birthday picked on exactly the thirteenth-anniversary date still passes.
				boolean isValid = false;

				if (birthdayMillis != null) {
					Calendar birthday = Calendar.getInstance();
					birthday.setTimeInMillis(birthdayMillis);

					Calendar thirteenYearsAgo = Calendar.getInstance();
					thirteenYearsAgo.add(Calendar.YEAR, -13);

					isValid = birthdayMillis != 0L && birthday.before(thirteenYearsAgo);
				}

				return isValid;
			}

			@Override
			@StringRes
			protected int getErrorResId() {
				return AppResources.StringIds.wrong_birthday;
			}
		};
		validators.add(validator);
		// A text watcher is used because this field changes only through setText from onDateSet,
		// the prefill paths or restoreState.
		birthdayField.addTextChangedListener(new ValidationTextWatcher(validator));

		validator = new InputValidator(genderField) {
			@Override
			public boolean isValid() {
				// Zero means no selection; the menu and the prefill paths set 1 or 2.
				return gender != 0;
			}

			@Override
			@StringRes
			protected int getErrorResId() {
				return AppResources.StringIds.please_select_gender;
			}
		};
		validators.add(validator);
		genderField.addTextChangedListener(new ValidationTextWatcher(validator));
	}

	/**
	 * This runs after onViewCreated, so restored values override anything the arguments prefilled.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	/**
	 * The fragment itself is the date listener, which is onDateSet below. The maximum date of
	 * thirteen years before now matches the birthday validator. Each call replaces the dialog, and
	 * nothing is built while the activity is missing or finishing.
	 */
	private void initDatePicker(Calendar default_) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			Calendar maxDate = GregorianCalendar.getInstance();
			maxDate.add(Calendar.YEAR, -13);

			birthdayPickerDialog = new DatePickerDialog(getActivity(), this, default_.get(Calendar.YEAR), default_.get(Calendar.MONTH), default_.get(Calendar.DAY_OF_MONTH));
			birthdayPickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}
	}

	private void initGenderMenu() {
		genderMenu = new PopupMenu(getActivity(), genderHitbox);
		genderMenu.inflate(AppResources.MenuIds.menu_gender);
		genderMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Any item other than the male item sets 2. The gender is set before the text,
				// because the text change triggers the gender validator.
				if (item.getItemId() == AppResources.IdIds.menu_gender_male) {
					gender = 1;
				} else {
					gender = 2;
				}
				genderField.setText(item.getTitle());
				return true;
			}
		});
	}

	/**
	 * Calendar.set keeps the current time of day, and both DatePicker and Calendar count months
	 * from zero. Setting the field text afterwards triggers the birthday validator.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(year, month, day);
		birthdayMillis = calendar.getTimeInMillis();

		updateBirthdayText();
	}

	private void updateBirthdayText() {
		// Formats the date in the device locale with an abbreviated month and the year.
		birthdayField.setText(DateUtils.formatDateTime(getActivity(), birthdayMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
	}

	@Override
	public String getFirstName() {
		return firstNameField.getText().toString();
	}

	@Override
	public String getLastName() {
		return lastNameField.getText().toString();
	}

	@Override
	public String getEmail() {
		return emailField.getText().toString();
	}

	@Override
	public String getPassword() {
		return passwordField.getText().toString();
	}

	@Override
	public long getBirthdayMillis() {
		return birthdayMillis;
	}

	@Override
	public String getGender() {
		// Maps 1 to "M", 2 to "F" and anything else to "".
		return (gender == 1) ? "M" : (gender == 2) ? "F" : "";
	}

	@Override
	public String getAvatarFilePath() {
		return avatarFilePath;
	}

	@Override
	public boolean isFormValid() {
		// Uses &= rather than short-circuiting, so every validator runs and sets or clears its
		// error even after an earlier one fails.
		boolean isValid = true;
		for (InputValidator validator : validators) {
			isValid &= validator.validate();
		}

		return isValid;
	}

	@Override
	public void fillFromRequest(final RegisterUserRequest registerUserRequest, final String avatarUrl) {
		// Facebook flow: hides the Facebook button and the password, then copies names, gender,
		// birthday and email from the request.
		facebookButton.setVisibility(View.GONE);
		passwordOptional = true;
		passwordContainer.setVisibility(View.GONE);
		firstNameField.setText(registerUserRequest.getUserData().getFirstName());
		lastNameField.setText(registerUserRequest.getUserData().getLastName());

		// Compared case-insensitively with "m" and "f"; any other value leaves gender and its
		// field unchanged.
		String genderStr = registerUserRequest.getUserData().getGender().toLowerCase();
		if (genderStr.equals("M".toLowerCase())) {
			gender = 1;
			genderField.setText(AppResources.StringIds.settings_male);
		} else if (genderStr.equals("F".toLowerCase())) {
			gender = 2;
			genderField.setText(AppResources.StringIds.settings_female);
		}

		birthdayMillis = registerUserRequest.getUserData().getBirthday();
		if (!TextUtils.isEmpty(registerUserRequest.getEmail())) {
			emailField.setText(registerUserRequest.getEmail());
		} else {
			// With no email in the request, the field gets focus so the user fills it in.
			emailField.setFocusableInTouchMode(true);
			emailField.requestFocus();
		}

		final Calendar birthdayCalendar = GregorianCalendar.getInstance();
		if (birthdayMillis != null) {
			birthdayCalendar.setTimeInMillis(birthdayMillis);
			updateBirthdayText();
		}
		// Rebuilt so the dialog opens on the prefilled birthday, or on today's date when there is
		// none.
		initDatePicker(birthdayCalendar);

		loadAvatar(avatarUrl);

		// Run once so that missing values show errors immediately.
		isFormValid();
	}

	@Override
	public RegisterUserRequest getRegisterRequest() {
		return registerRequest;
	}

	private void fillFromSettings(Bundle settings) {
		if (settings == null || settings.isEmpty()) {
			return;
		}

		facebookButton.setVisibility(View.GONE);
		passwordOptional = true;
		passwordContainer.setVisibility(View.GONE);
		emailField.setText(userSettings.email.get());
		// The email cannot be edited when the stored address contains the Facebook proxy-mail
		// host.
		emailField.setEnabled(userSettings.email.get() == null || !userSettings.email.get().toString().contains("proxymail.facebook.com"));

		firstNameField.setText(userSettings.firstName.get());
		lastNameField.setText(userSettings.lastName.get());
		// String.valueOf turns null into "null", which matches neither branch.
		String genderStr = String.valueOf(userSettings.gender.get()).toLowerCase();
		if (genderStr.equals("M".toLowerCase())) {
			gender = 1;
			genderField.setText(AppResources.StringIds.settings_male);
		} else if (genderStr.equals("F".toLowerCase())) {
			gender = 2;
			genderField.setText(AppResources.StringIds.settings_female);
		}

		birthdayMillis = userSettings.birthday.get() != null ? userSettings.birthday.get().getTimeInMillis() : null;
		Calendar birthdayCalendar = GregorianCalendar.getInstance();
		if (birthdayMillis != null) {
			birthdayCalendar.setTimeInMillis(birthdayMillis);
			updateBirthdayText();
		} else if (userSettings.email.get() != null) {
			birthdayField.setFocusableInTouchMode(true);
			birthdayField.requestFocus();
		}
		initDatePicker(birthdayCalendar);

		loadAvatar(userSettings.avatarUrl.get());

		isFormValid();
	}

	/**
	 * Clearing focus fires the focus listeners, so fields not yet validated validate now. Any
	 * view's window token serves to hide the keyboard.
	 */
	public void hideKeyboard() {
		Activity activity = getActivity();

		if (activity != null && !activity.isFinishing()) {
			firstNameField.clearFocus();
			lastNameField.clearFocus();
			emailField.clearFocus();
			passwordField.clearFocus();

			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
		}
	}

	/**
	 * Nothing happens once the user has chosen an avatar. With no URL, the image shrinks
	 * vertically over half the medium animation time, switches to the placeholder for the current
	 * gender and grows back. Gender is read when the animation ends, after the prefill has set it.
	 */
	private void loadAvatar(String avatarUrl) {
		if (!avatarChosen) {
			if (avatarUrl == null || avatarUrl.equals("")) {
				final int animationTime = getResources().getInteger(android.R.integer.config_mediumAnimTime) / 2;
				avatarView.animate().scaleY(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						// Removed here and cleared with setListener(null) below, so later
						// animations on the view don't rerun this swap.
						animator.removeListener(this);

						boolean isMale = (gender == 1);
						avatarView.setImageDrawable(getResources().getDrawable(isMale ? AppResources.DrawableIds.img_user_male : AppResources.DrawableIds.img_user_female));
						avatarView.animate().scaleY(1).setDuration(animationTime).setListener(null);
					}
				});
			} else {
				if (avatarUrl.startsWith("/")) {
					avatarUrl = "file://" + avatarUrl;
				}
				userSettings.avatarUrl.set(avatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, avatarView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
						// Skips the update when the fragment has been detached or the activity is
						// gone by the time loading finishes.
						if (avatarView != null && getActivity() != null && !isDetached()) {
							File foundFile = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
							if (foundFile != null && foundFile.exists()) {
								// The cached file's path becomes avatarFilePath, so
								// getAvatarFilePath returns the on-disk copy of the downloaded
								// image.
								avatarFilePath = foundFile.getAbsolutePath();
								avatarView.setImageDrawable(new BitmapDrawable(getResources(), avatarFilePath));
							}
						}
					}
				});
			}
		}
	}


	/**
	 * Saves only what the widgets don't hold. The birthday is written only when set, so
	 * restoreState can use containsKey to tell unset apart from a value.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("avatarFilePath", avatarFilePath);
		outState.putInt("gender", gender);
		if (birthdayMillis != null) {
			outState.putLong("birthdayMillis", birthdayMillis);
		}
	}

	/**
	 * A non-empty avatar path marks the avatar as chosen, so a later loadAvatar cannot replace it.
	 * Gender text and birthday text are rebuilt from the saved values, along with the date picker,
	 * and isFormValid then marks any invalid fields.
	 */
	private void restoreState(Bundle savedInstanceState) {
		avatarFilePath = savedInstanceState.getString("avatarFilePath");
		gender = savedInstanceState.getInt("gender");
		if (savedInstanceState.containsKey("birthdayMillis")) {
			birthdayMillis = savedInstanceState.getLong("birthdayMillis");
		}

		if (!DateUtils2.isEmpty(avatarFilePath)) {
			avatarChosen = true;
			avatarView.setImageDrawable(new BitmapDrawable(getResources(), avatarFilePath));
		}
		if (gender == 1) {
			genderField.setText(AppResources.StringIds.settings_male);
		} else if (gender == 2) {
			genderField.setText(AppResources.StringIds.settings_female);
		}
		if (birthdayMillis != null) {
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTimeInMillis(birthdayMillis);

			initDatePicker(calendar);
			updateBirthdayText();
		}
		isFormValid();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request 128 is handled, and the photo is taken only if the
		// file exists.
		if (resultCode == Activity.RESULT_OK && requestCode == 128) {
			String filePath = data.getStringExtra("photoPath");
			File file = new File(filePath);
			if (file.exists()) {
				avatarChosen = true;
				avatarFilePath = filePath;
				avatarView.setImageDrawable(new BitmapDrawable(getResources(), filePath));
			}
		}
	}

	/**
	 * validate() clears the field's error when isValid holds, or shows the subclass's message and
	 * returns false.
	 */
	private static abstract class InputValidator {
		public EditText editText;

		public InputValidator(EditText editText) {
			this.editText = editText;
		}

		public boolean validate() {
			if (isValid()) {
				editText.setError(null);
				return true;
			} else {
				editText.setError(editText.getContext().getString(getErrorResId()));
				return false;
			}
		}

		protected abstract boolean isValid();

		@StringRes
		protected abstract int getErrorResId();
	}

	/**
	 * Nothing is validated while the user first types into a field; on the first focus loss it
	 * validates once and attaches a ValidationTextWatcher, and pendingValidation keeps that
	 * watcher from being added twice.
	 */
	private static class FocusValidationListener extends FocusColorListener {
		boolean pendingValidation = true;
		InputValidator validator;

		public FocusValidationListener(InputValidator validator, ImageView iconView) {
			super(iconView);
			this.validator = validator;
		}

		public FocusValidationListener(InputValidator validator) {
			this(validator, null);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			super.onFocusChange(v, hasFocus);

			// validate input once field loses focus and continue validating on text changed
			if (!hasFocus && pendingValidation) {
				pendingValidation = false;

				validator.validate();
				validator.editText.addTextChangedListener(new ValidationTextWatcher(validator));
			}
		}
	}

	/**
	 * Tints the optional icon with the theme's colorControlActivated while the field has focus and
	 * with a fixed color otherwise; with no icon it does nothing.
	 */
	private static class FocusColorListener implements View.OnFocusChangeListener {

		private int normalColor;
		private int focusedColor;
		private final ImageView iconView;

		public FocusColorListener(ImageView iconView) {
			this.iconView = iconView;

			if (iconView != null) {
				normalColor = 0xFF737373;

				TypedValue typedValue = new TypedValue();
				Theme theme = iconView.getContext().getTheme();
				theme.resolveAttribute(AppResources.AttrIds.colorControlActivated, typedValue, true);
				focusedColor = typedValue.data;
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (iconView != null) {
				iconView.setColorFilter(hasFocus ? focusedColor : normalColor);
			}
		}
	}

	private static class ValidationTextWatcher implements TextWatcher {
		private final InputValidator validator;

		public ValidationTextWatcher(InputValidator validator) {
			this.validator = validator;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * Revalidates on every change, so errors appear and clear as the user types.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (validator != null) {
				validator.validate();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Hides the show-password toggle while the field is empty and shows it otherwise.
	 */
	private class PasswordVisibilityWatcher implements TextWatcher {
		private final View toggleView;

		public PasswordVisibilityWatcher(EditText editText, View toggleView) {
			this.toggleView = toggleView;

			// Applied once at construction, so the toggle matches any existing text before the
			// first edit.
			afterTextChanged(editText.getText());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (toggleView != null) {
				toggleView.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}
}
