/*
 * Caches voice feedback languages and the current user's gamification badges and records by
 * reading and writing through Android content providers, and maps cursors to app objects with
 * GamificationContentMapper. A single lazily created instance holds the application context, and
 * every public method is synchronized on it. Write paths wrap their calls in begin, commit and
 * rollback commands, and swallow any exception after rolling back. Gamification queries are scoped
 * to the user id read from the settings view model at call time, so results follow whichever user
 * is current. Saving a gamification response first reads the stored fulfilled flags, then inserts
 * or updates each resource, then upserts its state values keyed by the resource key.
 */
package com.dradatro.android.pushup.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResource;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceStateValues;

import com.dradatro.android.common.contentProvider.GamificationFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.data.GamificationStateValues;
import com.dradatro.android.pushup.helpers.GamificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes cached voice feedback languages and gamification data through the content
 * providers of the app.
 */
public class FitnessAppCache {

	private static final String LOG_TAG = FitnessAppCache.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept afterwards; later calls ignore the context
	 * they pass.
	 */
	private static FitnessAppCache instance = null;

	/**
	 * Always the application context, because getInstance converts whatever context it receives.
	 */
	private final Context context;

	/**
	 * Accepts null because ContentResolver.query may return null instead of a cursor.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Transaction commands are sent as a query on transactionUri, with the command word as the
	 * only selection argument; the returned cursor is ignored.
	 */
	private void beginTransaction() {
		context.getContentResolver().query(FitnessAppContentProvider.transactionUri, null, null,
				new String[] { "beginTransaction" }, null);
	}

	private void rollbackTransaction() {
		context.getContentResolver().query(FitnessAppContentProvider.transactionUri, null, null,
				new String[] { "rollbackTransaction" }, null);
	}

	private void commitTransaction() {
		context.getContentResolver().query(FitnessAppContentProvider.transactionUri, null, null,
				new String[] { "commit" }, null);
	}

	public static FitnessAppCache getInstance(Context context) {
		if (instance == null) {
			instance = new FitnessAppCache(context.getApplicationContext());
		}
		return instance;
	}

	private FitnessAppCache (Context context) {
		this.context = context;
	}

	/**
	 * Caches a voice feedback language. An existing entry with the same id is updated, otherwise a
	 * new one is inserted.
	 *
	 * @param voiceFeedbackLanguage
	 * 		Voice feedback's language info.
	 */
	public synchronized void saveVoiceFeedbackLanguage(VoiceFeedbackLanguageInfo voiceFeedbackLanguage) {
		// Booleans are stored as 1 or 0, so readers must compare against those integers.
		ContentValues values = new ContentValues();
		values.put("language", voiceFeedbackLanguage.language.get());
		values.put("version", voiceFeedbackLanguage.version.get());
		values.put("isAvailable", voiceFeedbackLanguage.isAvailable.get() ? 1 : 0);
		values.put("isBuiltIn", voiceFeedbackLanguage.isBuiltIn.get() ? 1 : 0);
		values.put("name", voiceFeedbackLanguage.getNameOfSpeaker());
		values.put("systemLanguageName", voiceFeedbackLanguage.getSystemName());
		// The update and the possible insert run inside one transaction. Any exception rolls both
		// back and is swallowed, so the caller gets no signal that nothing was saved.
		this.beginTransaction();
		try {
			int count = context.getContentResolver().update(FitnessAppContentProvider.voiceFeedbackUri,
					values, "_ID=" + voiceFeedbackLanguage.getId(), null);
			// A count of 0 means no row has this id yet, so the same values are inserted as a new
			// row instead.
			if (count < 1) {
				context.getContentResolver().insert(FitnessAppContentProvider.voiceFeedbackUri, values);
			}
			this.commitTransaction();
		} catch (Exception e) {
			this.rollbackTransaction();
		}
	}

	/**
	 * Returns one voice feedback language. There can be multiple entries in the database but this
	 * method will only return the latest entry according to the `version` column.
	 *
	 * @param language
	 * 		Language code
	 * @return Voice feedback info
	 */
	public synchronized VoiceFeedbackLanguageInfo getVoiceFeedbackLanguageByLanguage(String language) {
		// Sorting by version descending puts the newest entry first. The result of moveToFirst is
		// not checked, so what a language with no rows returns is decided by
		// readVoiceFeedbackLanguage. String.valueOf turns a null language into the text "null",
		// which is then searched for literally.
		Cursor cursor = context.getContentResolver().query(FitnessAppContentProvider.voiceFeedbackUri, null,
				"language=?", new String[] { String.valueOf(language) }, "version DESC");
		try {
			cursor.moveToFirst();
			return GamificationContentMapper.readVoiceFeedbackLanguage(cursor);
		} finally {
			closeCursor(cursor);
		}
	}

	public synchronized VoiceFeedbackLanguageInfo getVoiceFeedbackLanguageById(Integer id) {
		// The id is concatenated into the selection, and the newest version comes first if several
		// rows match.
		Cursor cursor = context.getContentResolver().query(FitnessAppContentProvider.voiceFeedbackUri, null,
				"_ID=" + id, null, "version DESC");
		try {
			cursor.moveToFirst();
			return GamificationContentMapper.readVoiceFeedbackLanguage(cursor);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Returns all cached voice feedback languages, sorted by language.
	 *
	 * @return List of voice feedback languages
	 */
	public synchronized List<VoiceFeedbackLanguageInfo> getVoiceFeedbackLanguages() {
		// The mapper reads every row of the cursor, ordered alphabetically by language code.
		Cursor cursor = context.getContentResolver().query(FitnessAppContentProvider.voiceFeedbackUri, null,
				null, null, "language ASC");
		try {
			return GamificationContentMapper.readVoiceFeedbackLanguages(cursor);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Get the repetition count of the awarded record for the given app branch.
	 *
	 * @param appbranch
	 * 		The appbranch for the current exercise
	 * @return The number of repetitions, or 0 if there is none
	 */
	public synchronized int getRepetitionCount(String appbranch) {
		// The user id is read fresh on each call, so the count always belongs to the currently
		// selected user.
		String userId = String.valueOf(ViewModel.getInstance().
				getSettingsViewModel().getUserSettings().id.get());
		int repetitionCount = 0;
		try {
			// Looks for an awarded record (gamificationType 2, resourceType record) of this branch
			// and user, and uses only the first matching row.
			Cursor cursor = context.getContentResolver().query(GamificationFacade.CONTENT_URI_GAMIFICATION,
					new String[] { "badgeId" },
					"appBranch=? AND gamificationType = ? AND userId =? AND resourceType=? AND currentState= ?",
					new String[] { appbranch,
							String.valueOf(2),
							userId,
							"record",
							"awarded" },
					null);
			if (cursor != null && cursor.moveToNext()) {
				String badgeId = cursor
						.getString(cursor
								.getColumnIndex("badgeId"));
				if (badgeId != null) {
					// State values link to their resource through badgeRowId, which holds the same
					// key that is stored in badgeId.
					Cursor valueCursor = context.getContentResolver().query(
							GamificationFacade.CONTENT_URI_GAMIFICATION_VALUES,
							new String[] { "stateValue" },
							"badgeRowId= ? AND stateType = ?",
							new String[] {
									badgeId,
									"repetitions" },
							null);

					// Only a value of type repetitions counts. If there is no such row, the result
					// stays 0. Any exception is logged and also leaves 0.
					if (valueCursor != null && valueCursor.moveToNext()) {
						repetitionCount = valueCursor.getInt(valueCursor
								.getColumnIndex("stateValue"));
					}
					closeCursor(valueCursor);
				}
			}
			closeCursor(cursor);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to retrieve gamification record", e);
		}
		return repetitionCount;
	}

	/**
	 * Stores the badges and records of the given `gamification` object in the database.
	 *
	 * @param gamification
	 * 		Data from the api.
	 * @param onlineMode
	 * 		Decides the isNew flag of new or newly fulfilled entries: 0 if online, 1 otherwise.
	 */
	public synchronized void saveGamificationResponse(GamificationResponse gamification, boolean onlineMode) {
		// A null response is ignored without starting a transaction.
		if (gamification == null) {
			return;
		}

		// Badges and records share one transaction, so a failure in either rolls back both and is
		// swallowed.
		this.beginTransaction();
		try {
			if (gamification.getBadges() != null) {
				// Collects the stored badges (gamificationType 1) of the user as a map from key to
				// fulfilled flag. The map decides, for each incoming badge, whether to insert or
				// update it and whether it has just become fulfilled.
				Cursor cursor = context.getContentResolver().query(
						GamificationFacade.CONTENT_URI_GAMIFICATION,
						new String[] { "badgeId", "fulfilled" },
						"gamificationType=1 and userId=?",
						new String[] { String.valueOf(ViewModel.getInstance()
								.getSettingsViewModel().getUserSettings().id.get()) },
						null);
				Map<String, Integer> existingBadgeInfo = new HashMap<>();
				if (cursor != null && cursor.getCount() >= 0) {
					// On an empty cursor, isAfterLast is already true after moveToFirst, so the
					// loop body does not run.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String badgeId = cursor.getString(cursor.getColumnIndexOrThrow("badgeId"));
						int fulfilled = cursor.getInt(cursor.getColumnIndexOrThrow("fulfilled"));
						existingBadgeInfo.put(badgeId, fulfilled);
						cursor.moveToNext();
					}
				}
				closeCursor(cursor);
				for (GamificationResponseResource badge : gamification.getBadges()) {
					if (badge != null) {
						String resourceKey = GamificationHelper.getResourceKey(badge);
						// Example: a missing key means insert. Stored fulfilled 0 means update
						// with wasFulfilledAlready false. Stored fulfilled 1 means update with
						// wasFulfilledAlready true. Any value other than 1 counts as not
						// fulfilled.
						Integer isFulfilledValue = existingBadgeInfo.get(resourceKey);
						boolean containsValue = isFulfilledValue != null;
						boolean wasFulfilledAlready = containsValue && isFulfilledValue == 1;
						saveBadgeResource(badge, onlineMode, resourceKey, !containsValue, wasFulfilledAlready);
					}
				}
			}

			if (gamification.getRecords() != null) {
				// Repeats the badge lookup for records (gamificationType 2), so each type is
				// matched only against stored rows of its own type.
				Cursor cursor = context.getContentResolver().query(
						GamificationFacade.CONTENT_URI_GAMIFICATION,
						new String[] { "badgeId", "fulfilled" },
						"gamificationType=2 and userId=?",
						new String[] { String.valueOf(ViewModel.getInstance()
								.getSettingsViewModel().getUserSettings().id.get()) },
						null);
				Map<String, Integer> existingBadgeInfo = new HashMap<>();
				if (cursor != null && cursor.getCount() >= 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String badgeId = cursor.getString(cursor.getColumnIndexOrThrow("badgeId"));
						int fulfilled = cursor.getInt(cursor.getColumnIndexOrThrow("fulfilled"));
						existingBadgeInfo.put(badgeId, fulfilled);
						cursor.moveToNext();
					}
				}
				closeCursor(cursor);

				for (GamificationResponseResource record : gamification.getRecords()) {
					if (record != null) {
						String resourceKey = GamificationHelper.getResourceKey(record);
						Integer isFulfilledValue = existingBadgeInfo.get(resourceKey);
						boolean containsValue = isFulfilledValue != null;
						boolean wasFulfilledAlready = containsValue && isFulfilledValue == 1;
						saveBadgeResource(
								record,
								onlineMode,
								resourceKey,
								!containsValue,
								wasFulfilledAlready);
					}
				}
			}
			this.commitTransaction();
		} catch (Exception e) {
			this.rollbackTransaction();
		}
	}

	/**
	 * Writes one resource row and then its state values. The isNew flag is set only when the row
	 * is inserted, or when the resource switches to fulfilled.
	 */
	private void saveBadgeResource(
			GamificationResponseResource resource,
			boolean onlineMode,
			String resourceKey,
			boolean isNewNotification,
			boolean wasFulfilledAlready) {
		if (resource != null) {
			ContentValues cvs = GamificationContentMapper.gamificationResourceToValues(resource);
			// Overwrites badgeId with the resource key so the stored key matches the lookup map
			// used in saveGamificationResponse.
			cvs.put("badgeId", resourceKey);
			// The user id is concatenated into the clause, while the key is bound as a selection
			// argument.
			String where = "badgeId=? and userId="
					+ String.valueOf(ViewModel.getInstance()
					.getSettingsViewModel()
					.getUserSettings().id.get());
			// isNew is 0 in online mode and 1 otherwise
			ContentValues isNewRead = new ContentValues();
			isNewRead.put("isNew", onlineMode ? 0 : 1);
			// no stored row for this resource yet
			if (isNewNotification) {
				cvs.putAll(isNewRead);
				context.getContentResolver().insert(GamificationFacade.CONTENT_URI_GAMIFICATION, cvs);
			} else {
				// There is already an existing row for this resource. The isNew flag is only changed
				// if it was not fulfilled before and is fulfilled now.
				if (!wasFulfilledAlready && resource.getState() != null
						&& resource.getState().getFulfilled() != null
						&& resource.getState().getFulfilled()) {
					// Example: stored fulfilled 0, incoming fulfilled true, offline, so isNew
					// becomes 1. If the stored value was fulfilled 1, isNew keeps its stored
					// value.
					cvs.putAll(isNewRead);
				}
				context.getContentResolver().update(GamificationFacade.CONTENT_URI_GAMIFICATION, cvs, where,
						new String[] { String.valueOf(resourceKey) });
			}
			// Each state value is upserted by key and type. The update runs first, and an insert
			// follows only if no row changed. A second save with the same types therefore replaces
			// values instead of duplicating them.
			if (resource.getState() != null && resource.getState().getValues() != null) {
				for (GamificationResponseResourceStateValues value : resource.getState().getValues()) {
					if (value != null) {
						ContentValues vcvs = GamificationContentMapper.stateValuesToValues(value, resourceKey);
						int updatecount = context.getContentResolver().update(
								GamificationFacade.CONTENT_URI_GAMIFICATION_VALUES,
								vcvs,
								"badgeRowId=? and stateType=?",
								new String[] { String.valueOf(resourceKey), String.valueOf(value.getType()) });
						if (updatecount <= 0) {
							context.getContentResolver()
									.insert(GamificationFacade.CONTENT_URI_GAMIFICATION_VALUES, vcvs);
						}
					}
				}
			}
		}
	}

	/**
	 * Only types 1 and 2 are queried. Any other type returns an empty list without touching the
	 * provider.
	 */
	private List<String> getAppBranches(int gamificationType) {
		List<String> branches = new LinkedList<>();
		int gType = -1;
		switch (gamificationType) {
			case 1:
				gType = 1;
				break;
			case 2:
				gType = 2;
				break;
		}
		if (gType != -1) {
			String where = "gamificationType=" + gType
					+ " and userId=" + String.valueOf(ViewModel.getInstance().getSettingsViewModel()
					.getUserSettings().id.get());
			// The projection asks for distinct appBranch values of the user and type.
			String[] from = { "distinct appBranch" };
			Cursor cur = context.getContentResolver().query(
					GamificationFacade.CONTENT_URI_GAMIFICATION, from, where, null, null);
			if (cur != null && cur.getCount() >= 1) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					// A row whose appBranch cannot be read is skipped by the empty catch, so the
					// list may be shorter than the cursor.
					try {
						String rez = cur.getString(cur.getColumnIndexOrThrow("appBranch"));
						branches.add(rez);
					} catch (Exception e) {

					}
					cur.moveToNext();
				}
				closeCursor(cur);
				return branches;
			} else {
				closeCursor(cur);
			}
		}
		return branches;
	}

	/**
	 * Returns the app branches that have stored badges of the current user.
	 *
	 * @return List of app branches
	 */
	public synchronized List<String> getBadgeAppBranches() {
		// Type 1 selects badge rows.
		return getAppBranches(1);
	}

	public synchronized List<GamificationStateValues> getStateValuesForBadge(String badgeRowId) {
		// Returns every stored state value column for one resource key, as mapped by
		// readGamificationStateValues.
		Cursor cur = context.getContentResolver().query(
				GamificationFacade.CONTENT_URI_GAMIFICATION_VALUES, null,
				"badgeRowId=?", new String[] { badgeRowId }, null);
		List<GamificationStateValues> stateValuesList = GamificationContentMapper.readGamificationStateValues(cur);
		closeCursor(cur);
		return stateValuesList;
	}

	public synchronized List<GamificationStateValues> getStateValuesForBadges(List<String> badgeRowIds) {
		List<GamificationStateValues> values;
		// A null or empty list returns an empty list without querying.
		if (badgeRowIds == null || badgeRowIds.isEmpty()) {
			values = new LinkedList<>();
		} else {
			boolean isFirst = true;
			String list = "";
			List<String> args = new ArrayList<>();
			// Builds one placeholder per usable id. Example: ids a, empty, null, b give "?,?" with
			// arguments a and b, because null and empty ids are dropped.
			for (String id : badgeRowIds) {
				if (id != null && id.length() > 0) {
					if (!isFirst) {
						list += ",?";
					} else {
						list += "?";
						isFirst = false;
					}
					args.add(id);
				}
			}

			Cursor cur = context.getContentResolver().query(
					GamificationFacade.CONTENT_URI_GAMIFICATION_VALUES,
					null,
					"badgeRowId in(" + list + ")",
					args.toArray(new String[0]),
					null);
			values = GamificationContentMapper.readGamificationStateValues(cur);
			closeCursor(cur);
		}
		return values;
	}

	/**
	 * Get a list of all awarded badges of the current user that are still marked as new.
	 *
	 * @return List of badges
	 */
	public synchronized List<Badge> getNewAwardedBadges() {
		// Selects badges marked new with a positive awardedReached. Records are excluded by
		// resourceType.
		String where = "resourceType='badge' and isNew= 1 and awardedReached > 0"
				+ " and awardedReached is not null and userId="
				+ String.valueOf(ViewModel.getInstance().getSettingsViewModel()
						.getUserSettings().id.get());
		Cursor cursor = context.getContentResolver().query(GamificationFacade.CONTENT_URI_GAMIFICATION,
				null, where, null, null);
		ArrayList<Badge> badges = GamificationContentMapper.readBadges(cursor);
		closeCursor(cursor);
		return badges;
	}

	/**
	 * Marks all badges of the current user as read.
	 */
	public synchronized void markBadgesAsRead() {
		// No resourceType filter is applied, so every row of the user with isNew 1, records as
		// well as badges, is reset to 0.
		String where = "isNew= 1 and userId="
				+ String.valueOf(ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
		ContentValues cv = new ContentValues();
		cv.put("isNew", 0);
		context.getContentResolver().update(GamificationFacade.CONTENT_URI_GAMIFICATION, cv, where, null);
	}

}
