/*
 * Wraps an ACTION_SEND intent built through ShareBuilder and launches it in a chooser titled with
 * the builder's title. The setters put subject, text and e-mail extras on one intent. build sets
 * the type to text/html and hands that same intent object to the new ShareIntent, so builder calls
 * made after build still change it.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Intent;

public class ShareIntent {

    private Activity activity;
    private Intent intent;
    private String title;

    protected ShareIntent(Activity activity) {
	this.activity = activity;
	this.intent = null;
    }

    public void share() {
	// Only a ShareIntent made with the protected constructor and not filled by build lacks an
	// intent, and then share does nothing.
	if (intent != null) {
	    activity.startActivity(Intent.createChooser(intent, title));
	}
    }

    public static class ShareBuilder {

	private String title;
	private Activity activity;
	private Intent intent;

	public ShareBuilder(Activity activity) {
	    this.intent = new Intent(android.content.Intent.ACTION_SEND);
	    this.activity = activity;
	}

	public ShareBuilder setSubject(String subject) {
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    return this;
	}

	public ShareBuilder setText(String text) {
	    intent.putExtra(Intent.EXTRA_TEXT, text);
	    return this;
	}

	public ShareBuilder setTitle(String title) {
	    this.title = title;
	    return this;
	}

	public ShareBuilder setEmails(String[] addresses) {
	    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
	    return this;
	}

	public ShareIntent build() {
	    final ShareIntent shareIntent = new ShareIntent(activity);
	    this.intent.setType("text/html");
	    shareIntent.intent = intent;
	    shareIntent.title = title;
	    return shareIntent;
	}
    }

}
