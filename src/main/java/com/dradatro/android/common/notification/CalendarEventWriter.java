/*
 * Builds an Android calendar event as content values and inserts it through the content resolver,
 * optionally adding a reminder row tied to the new event id. initEvent must be called first. Until
 * then the setters and insertEvent only log an error. A successful insert clears both value sets,
 * so each further event needs its own initEvent call.
 */
package com.dradatro.android.common.notification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dradatro.android.common.util.CommonUtils;

import java.util.TimeZone;

public class CalendarEventWriter {
	public static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
	public static final Uri REMINDERS_URI = Uri.parse("content://com.android.calendar/reminders");
	private Context context;

	private ContentResolver resolver;
	private ContentValues eventValues;
	private ContentValues reminderValues;

	public CalendarEventWriter(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}

	/**
	 * Discards any values not yet inserted and starts a new set; the time zone is stored by its ID
	 * string.
	 */
	public void initEvent(int calendarId, long startTime, long endTime, TimeZone timezone) {
		eventValues = new ContentValues();
		eventValues.put("calendar_id", calendarId);
		eventValues.put("dtstart", startTime);
		eventValues.put("dtend", endTime);
		eventValues.put("eventTimezone", timezone.getID());
	}

	public void setTitle(String title) {
		if (eventValues != null)
			eventValues.put("title", title);
		else
			CommonUtils.logError(this, "init() has not been called before!", null);
	}

	public void setDescription(String description) {
		if (eventValues != null) {
			eventValues.put("description", description);
		} else {
			CommonUtils.logError(this, "init() has not been called before!", null);
		}
	}

	public void setDescriptionRes(int descriptionRes) {
		setDescription(context.getString(descriptionRes));
	}

	/**
	 * Returns the new event id. It returns 0 below Ice Cream Sandwich without inserting. It
	 * returns -1 when initEvent was not called, when the provider returns no URI, or when the
	 * provider rejects the values with an IllegalArgumentException.
	 */
	public long insertEvent() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return 0;

		if (eventValues != null) {
			try {
				Uri uri = resolver.insert(EVENTS_URI, eventValues);
				if (uri != null) {
					// The returned row URI ends with the new id, e.g. ".../events/42" yields 42.
					long eventId = Long.parseLong(uri.getLastPathSegment());

					// The reminder can only be written after the event exists, since it needs that
					// id.
					if (reminderValues != null) {
						reminderValues.put("event_id", eventId);
						resolver.insert(REMINDERS_URI, reminderValues);
					}

					eventValues = null;
					reminderValues = null;

					return eventId;
				}
			} catch (IllegalArgumentException e) {
			}
		} else {
			CommonUtils.logError(this, "init() has not been called before!", null);
		}
		return -1;
	}
}
