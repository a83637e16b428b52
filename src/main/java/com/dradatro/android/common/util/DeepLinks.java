/*
 * Recognises deep links whose URI scheme is the app's own package name, and acts on the
 * "redeem-voucher" host. URIs arrive either through the "open_url" string extra or through the
 * intent's data, and both routes end in handleDeepLink. On the "open_url" route the URI's query is
 * also passed to AdjustTracker as UTM parameters.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dradatro.android.common.ui.activities.BaseActivity;
import com.dradatro.android.common.ui.layout.PromoCodeDialog;
import com.dradatro.android.common.util.tracking.AdjustTracker;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.List;

public class DeepLinks
{
	public static boolean hasOpenUrl( Intent intent )
	{
		if( intent == null )
		{
			return false;
		}
		
		return !TextUtils.isEmpty( intent.getStringExtra( "open_url" ) );
	}
	
	public static boolean isAppSchemeIntent( Context context, Intent intent )
	{
		if( intent == null || intent.getData() == null || intent.getData().getScheme() == null)
		{
			return false;
		}
		// True only when the scheme equals the package name exactly, the same test handleDeepLink
		// applies before doing anything.
		return intent.getData().getScheme().equals( context.getPackageName() );
	}
	
	public static void handleOpenUrl( Context context, Intent intent )
	{
		if( intent != null )
		{
			Uri uri = Uri.parse( intent.getStringExtra( "open_url" ) );
			// For an open_url such as "<package>://redeem-voucher/ABC?utm_source=x", the query
			// passed here is "utm_source=x".
			AdjustTracker.getInstance().trackUtmParameters( uri.getQuery(), true );
			handleDeepLink( context, uri );
		}
	}

	public static void handleIntentData( Context context, Intent intent )
	{
		handleDeepLink( context, intent.getData() );	
	}

	/**
	 * Expects a non-null uri with a scheme. For "<package>://redeem-voucher/ABC123" the host is
	 * "redeem-voucher" and the first path segment "ABC123" becomes the promo code; further
	 * segments are ignored.
	 */
	public static boolean handleDeepLink( Context context, Uri uri )
	{
		boolean handled = false;
		String host = uri.getHost();
		String path = uri.getPath();

		if( uri.getScheme().equals( context.getPackageName() ) )
		{
			if( !TextUtils.isEmpty( host ) )
			{
				String param = null;
				List<String> pathSegments = uri.getPathSegments();
				if ( !pathSegments.isEmpty() )
				{
					param = pathSegments.get( 0 );
				}
				
				if ( "redeem-voucher".equals( host ) && !TextUtils.isEmpty( param  ) )
				{
					// set the promo code to check or redeem
					ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.set( param );

					// The result is true once the code is stored, whether or not a login prompt is
					// shown; the prompt needs an Activity, so other contexts only store the code.
					if( !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn() )
					{
						if( context instanceof BaseActivity )
						{
							// if the user is not logged in we need to login first to proceed with the promo code handling
							PromoCodeDialog.promptLoginForPromoCode( (Activity) context );
						}
					}
					handled = true;
				}
			}
		}
		return handled;
	}
}
