/*
 * Binds the social network settings screen's views to SocialNetworkSettingsActivity. inject finds
 * each required view in source by id, stores it in the matching target field, and wires the two
 * buttons to the activity's login/logout methods. reset clears those fields again.
 */
package com.dradatro.android.pushup.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.deep.squat.exercise.master.R;

public class SocialNetworkSettingsActivity$$ViewInjector<T extends SocialNetworkSettingsActivity> implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string names the field and method that need this view, for the error
		// ButterKnife raises when the id is not found in source.
		view = (View) finder.findRequiredView(source, R.id.settings_socialnetworks_btn_facebook_connect, "field 'btnFacebookConnect' and method 'loginLogoutFb'");
		target.btnFacebookConnect = finder.castView(view, R.id.settings_socialnetworks_btn_facebook_connect, "field 'btnFacebookConnect'");
		// DebouncingOnClickListener suppresses a click that follows too quickly on a previous one,
		// so a rapid double tap leads to a single loginLogoutFb call.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(android.view.View clickedView) {

				target.loginLogoutFb();

			}

		});
		view = (View) finder.findRequiredView(source, R.id.settings_socialnetworks_btn_twitter_login, "field 'btnTwitterLogin' and method 'loginLogoutTwitter'");
		target.btnTwitterLogin = finder.castView(view, R.id.settings_socialnetworks_btn_twitter_login, "field 'btnTwitterLogin'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(android.view.View clickedView) {

				target.loginLogoutTwitter();

			}

		});
		// The Google+ text only gets its field set; no click handler is attached to it.
		target.tvGooglePlus = finder.castView((View) finder.findRequiredView(source, R.id.settings_socialnetworks_google_plus_txt, "field 'tvGooglePlus'"), R.id.settings_socialnetworks_google_plus_txt, "field 'tvGooglePlus'");
	}

	@Override
	public void reset(T target) {
		target.btnFacebookConnect = null;
		target.btnTwitterLogin = null;
		target.tvGooglePlus = null;
	}
}
