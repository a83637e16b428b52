/*
 * Converts gamification data between server resource objects, flat ContentValues for storage
 * through a content provider, and Cursor rows read back from it. Writing flattens a
 * GamificationResponseResource tree into one map: gamificationResourceToValues puts its own
 * columns and merges the maps built by the private helpers for content, state, asset URLs,
 * translations and reached timestamps. Reading goes the other way: the read methods walk a cursor
 * from its first row to past its last and rebuild one object per row. Some readers drop rows that
 * fail to read. All methods are static and keep no state; the only outside input is the current
 * user id taken from the ViewModel singleton while writing.
 */
package com.dradatro.android.pushup.contentProvider;

import android.content.ContentValues;
import android.database.Cursor;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResource;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceContent;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceState;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceStateAssetBaseUrls;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceStateReached;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceStateValues;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceTranslations;

import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.data.GamificationStateValues;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GamificationContentMapper
{
	/**
	 * Reads only the row the cursor is positioned on, so the caller moves the cursor. Returns null
	 * for a null cursor, or after logging when any read throws, such as getColumnIndexOrThrow on a
	 * missing column. The object is built only after every column before it has been read.
	 */
	public static VoiceFeedbackLanguageInfo readVoiceFeedbackLanguage(Cursor c)
	{
		VoiceFeedbackLanguageInfo languageInfo = null;
		if (c != null)
		{
			try
			{
				String language 			= c.getString(c.getColumnIndexOrThrow("language"));
				String version 				= c.getString(c.getColumnIndexOrThrow("version"));
				String systemLanguageName 	= c.getString(c.getColumnIndexOrThrow("systemLanguageName"));
				// Flags are stored as integers, and only 1 maps to true, so 0 or 2 both give
				// false.
				boolean isBuiltIn 			= c.getInt(c.getColumnIndex("isBuiltIn")) == 1;
				boolean isAvailable 		= c.getInt(c.getColumnIndexOrThrow("isAvailable")) == 1;
				int gender					= c.getInt(c.getColumnIndexOrThrow("gender"));

				// only handed out once every column has been read
				VoiceFeedbackLanguageInfo info = new VoiceFeedbackLanguageInfo(language, version, systemLanguageName);
				info.isBuiltIn.set(isBuiltIn);
				info.isAvailable.set(isAvailable);
				info.setNameOfSpeaker(c.getString(c.getColumnIndexOrThrow("name")));
				info.setId(c.getInt(c.getColumnIndexOrThrow("_ID")));
				info.setGender(gender);
				languageInfo = info;
			}
			catch (Exception e)
			{
				AppLog.debug("ContentValuesAndCursorHelper", "ContentValuesAndCursorHelper::getVoiceFeedback: " + e.getMessage());
			}
		}
		return languageInfo;
	}

	/**
	 * On an empty cursor moveToFirst returns false and the list stays empty, so the result is
	 * never null. Rows for which readVoiceFeedbackLanguage returns null are left out, so the list
	 * can be shorter than the cursor count.
	 */
	public static List<VoiceFeedbackLanguageInfo> readVoiceFeedbackLanguages(Cursor c)
	{
		List<VoiceFeedbackLanguageInfo> voiceFeedbackLanguages = new LinkedList<VoiceFeedbackLanguageInfo>();
		if (c != null )
		{
			for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext())
			{
				VoiceFeedbackLanguageInfo languageInfo = readVoiceFeedbackLanguage(c);
				if(languageInfo != null)
				{
					voiceFeedbackLanguages.add(languageInfo);
				}
			}
		}
		return voiceFeedbackLanguages;
	}

	/**
	 * A null resource gives an empty map. The nested helpers all use different keys, so the order
	 * of the putAll calls never makes one value overwrite another.
	 */
	public static ContentValues gamificationResourceToValues(GamificationResponseResource resource) {
		ContentValues cv = new ContentValues();
		if (resource != null) {

			cv.put("entityId", resource.getEntityId());
			cv.put("entityType", resource.getEntityType());
			cv.put("latestContentKey", resource.getLatestContentKey());
			cv.put("resourceId", resource.getResourceId());
			cv.put("resourceTimeStamp", resource.getResourceTimestamp());
			cv.put("resourceType", resource.getResourceType());
			cv.put("resourceVersion", resource.getResourceVersion());
			cv.put("resourceVersionCreated", resource.getResourceVersionCreated());
			// The user id comes from the settings at the time of mapping, not from the resource,
			// so each row is tagged with the user who is current when it is stored.
			cv.put("userId", ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());

			cv.putAll(contentToValues(resource.getContent()));
			cv.putAll(stateToValues(resource.getState()));

			// The type code is derived from the resource type: "badge" gives 1 and "record" gives
			// 2. Any other type leaves gamificationType out of the values.
			if (resource.getResourceType().equals("badge"))
				cv.put("gamificationType", 1);
			else if (resource.getResourceType().equals("record"))
				cv.put("gamificationType", 2);
		}
		return cv;
	}

	/**
	 * A null content gives an empty map, so the caller's putAll adds nothing.
	 */
	private static ContentValues contentToValues(GamificationResponseResourceContent content) {
		ContentValues cv = new ContentValues();
		if (content != null) {

			cv.put("appBranch", content.getAppBranch());
			cv.put("appFeatureSet", content.getAppFeatureSet());
			cv.put("appPlatform", content.getAppPlatform());

			cv.put("categoryName", content.getCategoryName());
			cv.put("contentKey", content.getContentKey());
			cv.put("contentName", content.getContentName());
			// A null group name or type is stored as "normal", and readGamificationResources reads
			// back "normal", not null.
			cv.put("groupName", content.getGroupName() != null ? content.getGroupName() : "normal");
			cv.put("groupPriority", content.getGroupPriority());
			cv.put("groupType", content.getGroupType() != null ? content.getGroupType() : "normal");
			cv.put("sortOrder", content.getSortOrder());
			cv.put("subscriptionType", content.getSubscriptionType());

			// Asset URL and translation columns go into the same flat map as the content columns.
			cv.putAll(stateAssetBaseUrlsToValues(content.getStateAssetBaseUrls()));
			cv.putAll(translationsToValues(content.getTranslations()));
		}
		return cv;
	}

	/**
	 * Only the awarded, secret and visible URLs get columns. readGamificationResources reads back
	 * exactly these three.
	 */
	private static ContentValues stateAssetBaseUrlsToValues(GamificationResponseResourceStateAssetBaseUrls urls) {
		ContentValues cv = new ContentValues();
		if (urls != null) {
			cv.put("awardedUrl", urls.getAwarded());
			cv.put("secretUrl", urls.getSecret());
			cv.put("visibleUrl", urls.getVisible());
		}
		return cv;
	}

	private static ContentValues translationsToValues(GamificationResponseResourceTranslations translations) {
		ContentValues cv = new ContentValues();
		if (translations != null) {
			cv.put("fulfilledDescription", translations.getFulfilledDescription());
			cv.put("nonFulfilledDescription", translations.getNonFulfilledDescription());
			cv.put("title", translations.getTitle());
		}
		return cv;
	}

	/**
	 * State columns and the reached timestamps below share one map. A null state adds nothing.
	 */
	private static ContentValues stateToValues(GamificationResponseResourceState state) {
		ContentValues cv = new ContentValues();
		if (state != null) {
			cv.put("currentState", state.getCurrentState());
			cv.put("fulfilled", state.getFulfilled());
			cv.put("fulfilledPercentage", state.getFulfilledPercentage());
			cv.put("relatedResourceId", state.getRelatedResourceId());
			cv.put("relatedResourceType", state.getRelatedResourceType());

			cv.putAll(stateReachedToValues(state.getStateReached()));
		}
		return cv;
	}

	/**
	 * The "Reached" suffix keeps these keys apart from the asset keys such as awardedUrl, because
	 * both end up in one map.
	 */
	private static ContentValues stateReachedToValues(GamificationResponseResourceStateReached stateReached) {
		ContentValues cv = new ContentValues();
		if (stateReached != null) {
			cv.put("awardedReached", stateReached.getAwarded());
			cv.put("hiddenReached", stateReached.getHidden());
			cv.put("secretReached", stateReached.getSecret());
			cv.put("visibleReached", stateReached.getVisible());
		}
		return cv;
	}

	/**
	 * Builds a row for the separate state values table. rowId links the value to its badge row and
	 * is read back as badgeid by readGamificationStateValues. With null stateValues even rowId is
	 * left out, and the map is empty.
	 */
	public static ContentValues stateValuesToValues(GamificationResponseResourceStateValues stateValues, String rowId) {
		ContentValues cv = new ContentValues();
		if(stateValues != null) {
			cv.put("stateType", stateValues.getType());
			cv.put("stateValue", stateValues.getValue());
			cv.put("badgeRowId", rowId);
		}
		return cv;
	}

	/**
	 * The loop runs from moveToFirst until isAfterLast, and each row becomes a nested resource
	 * that mirrors what gamificationResourceToValues wrote. The userId and gamificationType
	 * columns are not read back.
	 */
	public static List<GamificationResponseResource> readGamificationResources(Cursor c) {
		List<GamificationResponseResource> resources = new ArrayList<GamificationResponseResource>();

		if(c!=null && c.getCount()>=1){
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				try {
					GamificationResponseResource resource = new GamificationResponseResource();

					resource.setEntityId(c.getInt(c.getColumnIndexOrThrow("entityId")));
					resource.setEntityType(c.getString(c.getColumnIndexOrThrow("entityType")));
					resource.setLatestContentKey(c.getString(c.getColumnIndexOrThrow("latestContentKey")));
					resource.setResourceId(c.getInt(c.getColumnIndexOrThrow("resourceId")));
					// Timestamps are read as long, and ids, versions and priorities as int.
					resource.setResourceTimestamp(c.getLong(c.getColumnIndexOrThrow("resourceTimeStamp")));
					resource.setResourceType(c.getString(c.getColumnIndexOrThrow("resourceType")));
					resource.setResourceVersion(c.getInt(c.getColumnIndexOrThrow("resourceVersion")));
					resource.setResourceVersionCreated(c.getLong(c.getColumnIndexOrThrow("resourceVersionCreated")));

					GamificationResponseResourceContent content = new GamificationResponseResourceContent();

					content.setAppBranch(c.getString(c.getColumnIndexOrThrow("appBranch")));
					content.setAppFeatureSet(c.getString(c.getColumnIndexOrThrow("appFeatureSet")));
					content.setAppPlatform(c.getString(c.getColumnIndexOrThrow("appPlatform")));

					content.setCategoryName(c.getString(c.getColumnIndexOrThrow("categoryName")));
					content.setContentKey(c.getString(c.getColumnIndexOrThrow("contentKey")));
					content.setContentName(c.getString(c.getColumnIndexOrThrow("contentName")));

					content.setGroupName(c.getString(c.getColumnIndexOrThrow("groupName")));
					content.setGroupPriority(c.getInt(c.getColumnIndexOrThrow("groupPriority")));
					content.setGroupType(c.getString(c.getColumnIndexOrThrow("groupType")));
					content.setSortOrder(c.getInt(c.getColumnIndexOrThrow("sortOrder")));
					content.setSubscriptionType(c.getString(c.getColumnIndexOrThrow("subscriptionType")));

					GamificationResponseResourceStateAssetBaseUrls assets = new GamificationResponseResourceStateAssetBaseUrls();
					assets.setAwarded(c.getString(c.getColumnIndexOrThrow("awardedUrl")));
					// The hidden asset URL has no stored column, so it gets a fixed value instead
					// of a cursor read.
					assets.setHidden("");
					assets.setSecret(c.getString(c.getColumnIndexOrThrow("secretUrl")));
					assets.setVisible(c.getString(c.getColumnIndexOrThrow("visibleUrl")));
					content.setStateAssetBaseUrls(assets);

					GamificationResponseResourceTranslations translations = new GamificationResponseResourceTranslations();
					translations.setFulfilledDescription(c.getString(c.getColumnIndexOrThrow("fulfilledDescription")));
					translations.setNonFulfilledDescription(c.getString(c.getColumnIndexOrThrow("nonFulfilledDescription")));
					translations.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
					content.setTranslations(translations);

					resource.setContent(content);

					GamificationResponseResourceState state = new GamificationResponseResourceState();
					state.setCurrentState(c.getString(c.getColumnIndexOrThrow("currentState")));
					// Only a stored 1 counts as fulfilled.
					state.setFulfilled(c.getInt(c.getColumnIndexOrThrow("fulfilled")) == 1);
					state.setFulfilledPercentage(c.getFloat(c.getColumnIndexOrThrow("fulfilledPercentage")));
					state.setRelatedResourceId(c.getInt(c.getColumnIndexOrThrow("relatedResourceId")));
					state.setRelatedResourceType(c.getString(c.getColumnIndexOrThrow("relatedResourceType")));

					GamificationResponseResourceStateReached stateReached = new GamificationResponseResourceStateReached();
					stateReached.setAwarded(c.getLong(c.getColumnIndexOrThrow("awardedReached")));
					stateReached.setHidden(c.getLong(c.getColumnIndexOrThrow("hiddenReached")));
					stateReached.setSecret(c.getLong(c.getColumnIndexOrThrow("secretReached")));
					stateReached.setVisible(c.getLong(c.getColumnIndexOrThrow("visibleReached")));
					state.setStateReached(stateReached);

					resource.setState(state);

					// A resource is added only after all of its columns have been read. An
					// IllegalArgumentException from any column drops the whole row, and the loop
					// goes on with the next one.
					resources.add(resource);

				} catch (IllegalArgumentException iae) {
					// rows with a missing column are skipped
				}
			}
		}

		return resources;
	}

	/**
	 * Builds one GamificationStateValues per row. With no try block, a missing column throws out
	 * of the method instead of skipping the row.
	 */
	public static List<GamificationStateValues> readGamificationStateValues(Cursor c) {
		List<GamificationStateValues> states = new LinkedList<GamificationStateValues>();

		if(c!=null && c.getCount()>=1){
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				GamificationStateValues state = new GamificationStateValues();
				state.setType(c.getString(c.getColumnIndexOrThrow("stateType")));
				state.setValue(c.getInt(c.getColumnIndexOrThrow("stateValue")));
				state.setBadgeid(c.getString(c.getColumnIndexOrThrow("badgeRowId")));
				states.add(state);
			}
		}

		return states;
	}

	/**
	 * Builds display badges from stored rows and picks which image URL the badge shows from its
	 * currentState. A null or empty cursor gives an empty list.
	 */
	public static ArrayList<Badge> readBadges(Cursor c)
	{
		ArrayList<Badge> badges = new ArrayList<Badge>();
		if(c != null && c.getCount()>=1)
		{
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				try
				{
					Badge badge = new Badge();

						badge.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
						badge.setAwardedBadgeUrl(c.getString(c.getColumnIndexOrThrow("awardedUrl")));
						badge.setSecretBadgeUrl(c.getString(c.getColumnIndexOrThrow("secretUrl")));
						badge.setVisibleBadgeUrl(c.getString(c.getColumnIndexOrThrow("visibleUrl")));

						String state = c.getString(c.getColumnIndexOrThrow("currentState"));
						// "awarded", "secret" and "visible" select the matching stored URL, and
						// "hidden" clears it to null. Any other value, including a null state,
						// which the literal-first equals handles, leaves the current URL unset.
						if("awarded".equals(state))
						{
							badge.setCurrentBadgeUrl(badge.getAwardedBadgeUrl());
						}
						else if("hidden".equals(state))
						{
							badge.setCurrentBadgeUrl(null);
						}
						else if("secret".equals(state))
						{
							badge.setCurrentBadgeUrl(badge.getSecretBadgeUrl());
						}
						else if("visible".equals(state))
						{
							badge.setCurrentBadgeUrl(badge.getVisibleBadgeUrl());
						}

						badge.setFulfilled(c.getInt(c.getColumnIndexOrThrow("fulfilled")) == 1);
						badge.setFulfilledDescription(c.getString(c.getColumnIndexOrThrow("fulfilledDescription")));
						// The stored fraction is scaled by 100 and truncated toward zero by the
						// int cast, so 0.756 becomes 75.
						badge.setFulfilledPercentage((int) (c.getFloat(c.getColumnIndexOrThrow("fulfilledPercentage")) * 100));
						// The fulfilled time is the awardedReached timestamp.
						badge.setFulfilledTimestamp(c.getLong(c.getColumnIndexOrThrow("awardedReached")));
						badge.setNonFulfilledDescription(c.getString(c.getColumnIndexOrThrow("nonFulfilledDescription")));

						// A badge is added only when all of its reads succeed. Any exception drops
						// that row without logging.
						badges.add(badge);
				}
				catch (Exception e) {}
			}
		}
		return badges;
	}
}
