/*
 * Posts a message and link to Facebook, Google Plus or Twitter through the server's social media
 * webservice. Each public method first asks the base class to check the network for its share type
 * and stops if that fails. Each then builds the request with socialMediaPostBadge and reports
 * progress and results through the base class callbacks. Twitter and Google Plus need an extra
 * step after the server replies, using the response.
 */
package com.dradatro.android.common.util;

import android.app.Activity;

import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.googleplus.GooglePlusShare;
import com.dradatro.android.common.sharing.twitter.TwitterAppProvider;
import com.dradatro.android.common.social.FacebookPoster;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;

/**
 * Shares via Facebook, Twitter, Google Plus by using our server as webservice.
 * 
 */
public class SocialMediaPoster extends SocialShareBase
{

	public SocialMediaPoster(Activity activity)
	{
		super(activity);
	}

	public void postToFacebook(final String msg, final String url)
	{
		// share type 8: Facebook
		if (!super.checkNetwork(8))
			return;
		
		// The request is built here but handed, with the handler, to FacebookPoster, which
		// receives this poster too.
		Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> conv = WebserviceRequests.socialMediaPostBadge(msg, url);
		ShareErrorHandler handler = new ShareErrorHandler(8) {
			@Override
			public void onSuccess(int id, Object response)
			{
				// Reports type 8 as succeeded with no message, then logs the id and response.
				onShareSuccess(8, true, null);
				AppLog.info(logTag, "badgeActivity::" + "postfb" + " success: " + id + ", resp: " + response);
			}
		};
		FacebookPoster.getInstance(activity).share(activity, this, conv, handler);
	}

	public void postToGooglePlus(final String msg, final String url)
	{
		// share type 2: Google Plus
		if (!super.checkNetwork(2))
			return;
		onShareProgress(2);

		// Without the Google Plus app no request is sent; the result is reported as unsuccessful
		// with a localized message.
		if (!AppInstalledChecker.isPackageInstalled(activity.getApplicationContext(), "com.google.android.apps.plus"))
		{
			onShareSuccess(2, false, activity.getString(AppResources.StringIds.google_plus_is_not_installed));
		} else
		{
			Webservice.postToFacebook(WebserviceRequests.socialMediaPostBadge(msg, url), new ShareErrorHandler(2) {
				@Override
				public void onSuccess(int id, Object response)
				{
					AppLog.info(logTag, "badgeActivity:: " + "postg+" + " success: " + id + ", resp: " + response);
					onShareFailure(2, null);

					// Only a SocialMediaPostResponse is passed on to GooglePlusShare; any other
					// response is just logged.
					if (response instanceof SocialMediaPostResponse)
					{
						GooglePlusShare.shareToGooglePlus(activity, (SocialMediaPostResponse)response);
					}
				}
			});
		}
	}

	public void postToTwitter(final String msg, final String url)
	{
		// share type 4: Twitter
		if (!super.checkNetwork(4))
			return;

		final TwitterAppInterface twitterApp = TwitterAppProvider.getInstance(activity);
		// With a stored token the tweet goes out at once; otherwise shareOnTwitter receives a
		// Runnable that posts the same message and url when run.
		if (twitterApp.hasAccessToken())
		{
			postTweet(twitterApp, msg, url);
		} else
		{
			shareOnTwitter(twitterApp, new Runnable() {
				@Override
				public void run()
				{
					postTweet(twitterApp, msg, url);
				}
			});
		}

	}

	private void postTweet(final TwitterAppInterface twitterApp, final String msg, final String url)
	{
		// Progress is reported before the request, so the UI shows it while the server call is
		// pending.
		onShareProgress(4);
		Webservice.postToSocialMedia(WebserviceRequests.socialMediaPostBadge(msg, url), new ShareErrorHandler(4) {
			@Override
			public void onSuccess(int id, Object response)
			{
				AppLog.info(logTag, "posttwitter" + " success: " + id + ", resp: " + response);
				SocialMediaPostResponse smpReponse = (SocialMediaPostResponse)response;
				boolean success;
				try
				{
					// The tweet text is the message returned by the server, not the msg passed in.
					twitterApp.updateStatus(smpReponse.getMessage());
					success = true;
				} catch (Exception e)
				{
					// Any exception from updateStatus is logged and shown as a Twitter error, and
					// the failure still reaches onShareSuccess through the false flag.
					success = false;
					AppLog.errorWithThrowable(logTag, "Tweet failed. or Creation of bit.ly URL for tweet failed.", e);
					showTwitterError();
				}
				onShareSuccess(4, success, null);
			}
		});
	}

}
