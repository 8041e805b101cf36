/*
 * Fills a DeviceFeatures object from a TV's JSON feature description. parseDeviceFeatures is the
 * single public entry point. It passes the "jsonfeatures" object and the top-level
 * "systemfeatures" object to a series of private helpers, and each helper reads one key and sets
 * or adds the matching DeviceFeatures values. Names are matched ignoring case, and most array
 * helpers skip entries that match no known name. Two helpers also keep per-device data in
 * JeevesPreferences: the raw "ambilight" and "textentry" arrays are stored in JSON maps keyed by
 * device id, so those calls read, modify and write back shared stored state.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TvSystemSettingsUtils {
	private static final String LOG = TvSystemSettingsUtils.class
			.getSimpleName();

	private TvSystemSettingsUtils() {
		// prevents instantiation
	}

	/**
	 * A null devFeatures or jsonObj makes the call a no-op. Each section is optional: a missing
	 * section skips its helpers and leaves the values already in devFeatures untouched. devId is
	 * used only as the key for the ambilight and text entry maps kept in preferences.
	 */
	public static void parseDeviceFeatures(String devId,
			DeviceFeatures devFeatures, JSONObject jsonObj) {

		if (null == devFeatures || null == jsonObj) {
			return;
		}
		// optJSONObject gives null when the key is missing or its value is not an object, hence
		// the null check before any helper runs.
		JSONObject features = jsonObj.optJSONObject("jsonfeatures");
		if (null != features) {
			// Runs even when "ambilight" is absent, because that case removes this device's stored
			// ambilight entry instead of adding one.
			addAmbilightFetures(devId, devFeatures, features);
			addEditFavFetures(devFeatures, features);
			addFavCapability(devFeatures, features);
			addMenuItems(devFeatures, features);
			addActivities(devFeatures, features);
			addTextEntries(devId, devFeatures, features);
			addServerMappingSupport(devFeatures, features);
			setPresetFieldType(devFeatures, features);
			setAlexa(devFeatures, features);
			setAurora(devFeatures, features);
			setQuickMenu(devFeatures, features);
			addRecordings(devFeatures, features);
			addApplications(devFeatures, features);
			addPointers(devFeatures, features);
		}

		// Read from the top-level object, beside "jsonfeatures" and not inside it.
		JSONObject systemfeatures = jsonObj.optJSONObject("systemfeatures");

		if (null != systemfeatures) {
			addTvSearchType(devFeatures, systemfeatures);
			// addTvType, addAuthenticationType, addSecuredTransport, addCompanionScreenFeature and
			// addOsType always write a value once this section exists, so a missing key here
			// resets that field to its default rather than keeping an earlier one.
			addTvType(devFeatures, systemfeatures);
			addAuthenticationType(devFeatures, systemfeatures);
			addSecuredTransport(devFeatures, systemfeatures);
			addCompanionScreenFeature(devFeatures, systemfeatures);
			addOsType(devFeatures, systemfeatures);
			addContent(devFeatures, systemfeatures);
		}
	}

	/*
	 * recordings, applications, pointer and content, read as the older copy of this parser
	 * (utils/TvSystemSettingsUtils) reads them; values are matched ignoring case.
	 */
	private static void addRecordings(DeviceFeatures devFeatures, JSONObject features) {
		// optJSONArray gives null for a missing or non-array value; the loop condition tests for
		// null, so a missing key adds nothing.
		JSONArray array = features.optJSONArray("recordings");
		for (int i = 0; array != null && i < array.length(); i++) {
			// Anything that is not one of the three names, for example a number rendered as text,
			// matches no branch and is skipped.
			String item = array.optString(i);
			if ("List".equalsIgnoreCase(item)) {
				devFeatures.putRecordingFeature(DeviceFeatures.Recordings.LIST);
			} else if ("Schedule".equalsIgnoreCase(item)) {
				devFeatures.putRecordingFeature(DeviceFeatures.Recordings.SCHEDULE);
			} else if ("Manage".equalsIgnoreCase(item)) {
				devFeatures.putRecordingFeature(DeviceFeatures.Recordings.MANAGE);
			}
		}
	}

	private static void addApplications(DeviceFeatures devFeatures, JSONObject features) {
		JSONArray array = features.optJSONArray("applications");
		for (int i = 0; array != null && i < array.length(); i++) {
			String app = array.optString(i);
			if ("TV_Apps".equalsIgnoreCase(app)) {
				devFeatures.putApplications(DeviceFeatures.Applications.TV_APPS);
			} else if ("TV_Games".equalsIgnoreCase(app)) {
				devFeatures.putApplications(DeviceFeatures.Applications.TV_GAMES);
			} else if ("TV_Settings".equalsIgnoreCase(app)) {
				devFeatures.putApplications(DeviceFeatures.Applications.TV_SETTINGS);
			} else if ("TV_SmartInfo".equalsIgnoreCase(app)) {
				devFeatures.putApplications(DeviceFeatures.Applications.SMART_INFO);
			}
		}
	}

	private static void addPointers(DeviceFeatures devFeatures, JSONObject features) {
		JSONArray array = features.optJSONArray("pointer");
		for (int i = 0; array != null && i < array.length(); i++) {
			String text = array.optString(i);
			if ("not_available".equalsIgnoreCase(text)) {
				devFeatures.putMousePointer(DeviceFeatures.Pointers.NOT_AVAILABLE);
			} else if ("context_based".equalsIgnoreCase(text)) {
				devFeatures.putMousePointer(DeviceFeatures.Pointers.CONTEXT_BASED);
			}
		}
	}

	private static void addContent(DeviceFeatures devFeatures, JSONObject systemfeatures) {
		JSONArray array = systemfeatures.optJSONArray("content");
		for (int i = 0; array != null && i < array.length(); i++) {
			String val = array.optString(i);
			if ("dmr".equalsIgnoreCase(val)) {
				devFeatures.putContent(DeviceFeatures.Content.DMR);
			} else if ("dms_tad".equalsIgnoreCase(val)) {
				devFeatures.putContent(DeviceFeatures.Content.DMS_TAD);
			} else if ("pvr".equalsIgnoreCase(val)) {
				devFeatures.putContent(DeviceFeatures.Content.PVR);
			}
		}
	}

	private static void setQuickMenu(DeviceFeatures devFeatures, JSONObject features) {
		// Only sets the flag to true; nothing here clears it, so ["hidden"] or a missing array
		// keeps whatever value devFeatures already held.
		JSONArray quickMenuArray = features.optJSONArray("quickmenu");
		if (null != quickMenuArray) {
			int length = quickMenuArray.length();
			for (int i = 0; i < length; i++) {
				String temp = quickMenuArray.optString(i);
				if (null != temp) {
					if ("available".equalsIgnoreCase(temp)) {
						devFeatures.setmIsQuickMenu(true);
					}
				}
			}
		}		
	}

	private static void addSecuredTransport(DeviceFeatures devFeatures,
			JSONObject systemfeatures) {

		// optBoolean returns false for a missing key, so a "systemfeatures" object without
		// "secured_transport" turns the flag off.
		devFeatures.setSecuredTransport(systemfeatures
				.optBoolean("secured_transport"));

	}
	
	private static void addCompanionScreenFeature(DeviceFeatures devFeatures,
			JSONObject systemfeatures) {
		devFeatures.setCompanionScreenSupport(systemfeatures.optBoolean("companion_screen"));
	}

	private static void addAuthenticationType(DeviceFeatures devFeatures,
			JSONObject systemfeatures) {

		// optString returns "" for a missing key, which TextUtils.isEmpty treats as absent. Only
		// "digest_auth_pairing" in any case selects DIGEST_AUTH; "pin" or an empty value both give
		// AUTOMATIC.
		String pairingType = systemfeatures.optString("pairing_type");
		if (!TextUtils.isEmpty(pairingType)) {
			if ("digest_auth_pairing".equalsIgnoreCase(pairingType)) {
				devFeatures.setTvPairingType(DeviceFeatures.TvPairingType.DIGEST_AUTH);
			} else {
				devFeatures.setTvPairingType(DeviceFeatures.TvPairingType.AUTOMATIC);
			}
		} else {
			// if there is no pairing type, simply select automatic
			devFeatures.setTvPairingType(DeviceFeatures.TvPairingType.AUTOMATIC);
		}

	}

	private static void addTvType(DeviceFeatures devFeatures,
			JSONObject systemFeatures) {

		String tvType = systemFeatures.optString("tvtype");

		if (!TextUtils.isEmpty(tvType)) {
			// Either name selects HOTEL_TV regardless of case, so "HOSPITALITY" and "hoteltv" both
			// match; any other non-empty value is CONSUMER.
			if ("hotelTv".equalsIgnoreCase(tvType)
					|| "hospitality".equalsIgnoreCase(tvType)) {
				devFeatures.setTvType(DeviceFeatures.TvType.HOTEL_TV);
			} else {
				devFeatures.setTvType(DeviceFeatures.TvType.CONSUMER);
			}
		} else {
			// if there is no tv type, then we have to choose it as consumer tv
			devFeatures.setTvType(DeviceFeatures.TvType.CONSUMER);
		}
	}

	private static void addOsType(DeviceFeatures devFeatures,JSONObject systemFeatures) {
		String osType = systemFeatures.optString("os_type");
		// Only "Linux" in any letter case sets true; an empty value or "Android" both set false.
		if (!TextUtils.isEmpty(osType) &&  "Linux".equalsIgnoreCase(osType)){
				devFeatures.setLinuxTvV6(true);
		} else {
		        devFeatures.setLinuxTvV6(false);
		}
	}

	private static void addServerMappingSupport(DeviceFeatures devFeatures,
			JSONObject features) {

		// The first "server_mapping" entry sets the flag and ends the loop: ["server_mapping", "x"]
		// ends true. An empty array leaves it unchanged.
		JSONArray mappingArray = features.optJSONArray("mappings");
		if (null != mappingArray) {
			int length = mappingArray.length();
			// A non-matching entry writes false, so ["x"] ends false, while ["x",
			// "server_mapping"] writes false and then true.
			for (int i = 0; i < length; i++) {
				String temp = mappingArray.optString(i);
				if (null != temp) {
					if ("server_mapping".equalsIgnoreCase(temp)) {
						devFeatures.setServerMappingSupported(true);
						break;
					} else {
						devFeatures.setServerMappingSupported(false);
					}
				}
			}
		}

	}

	private static void setPresetFieldType(DeviceFeatures devFeatures,
			JSONObject features) {

		// Uses the same first-match rule as "mappings", here for "preset_string".
		JSONArray channelsArray = features.optJSONArray("channels");
		if (null != channelsArray) {
			int length = channelsArray.length();
			for (int i = 0; i < length; i++) {
				String temp = channelsArray.optString(i);
				if (null != temp) {
					if ("preset_string".equalsIgnoreCase(temp)) {
						// As with mappings, ["a", "preset_string"] writes false and then true, and
						// ["a"] alone ends false.
						devFeatures.setPresetFieldString(true);
						break;
					} else {
						devFeatures.setPresetFieldString(false);
					}

				}
			}
		}
	}

	private static void addTvSearchType(DeviceFeatures devFeatures,
			JSONObject systemFeatures) {

		String tvSearchType = systemFeatures.optString("tvsearch");

		// Unlike tvtype and pairing_type, a missing or empty "tvsearch" leaves the search type
		// unchanged; any non-empty value other than "intent" sets NONE.
		if (null != tvSearchType && !TextUtils.isEmpty(tvSearchType)) {
			if ("intent".equalsIgnoreCase(tvSearchType)) {
				devFeatures.setTvSearchType(DeviceFeatures.TvSearch.INTENT);
			} else {
				devFeatures.setTvSearchType(DeviceFeatures.TvSearch.NONE);
			}
		}
	}

	private static void addEditFavFetures(DeviceFeatures devFeatures,
			JSONObject features) {

		// Only "TVChannels" and "SatChannels" add a value; other entries are ignored.
		JSONArray ambilightArray = features.optJSONArray("editfavorites");
		if (null != ambilightArray) {
			int length = ambilightArray.length();
			for (int i = 0; i < length; i++) {
				String temp = ambilightArray.optString(i);
				if (null != temp) {
					if ("TVChannels".equalsIgnoreCase(temp)) {
						devFeatures
								.putEditFeatureFeature(DeviceFeatures.EditFavorites.TV_CHANNELS);
					} else if ("SatChannels".equalsIgnoreCase(temp)) {
						devFeatures
								.putEditFeatureFeature(DeviceFeatures.EditFavorites.SAT_CHANNELS);
					}
				}

			}
		}
	}

	private static void addFavCapability(DeviceFeatures devFeatures,
			JSONObject features) {

		JSONArray ambilightArray = features
				.optJSONArray("favoritelist_capability");
		if (null != ambilightArray) {
			int length = ambilightArray.length();
			for (int i = 0; i < length; i++) {
				String temp = ambilightArray.optString(i);
				if (null != temp) {
					if ("rename".equalsIgnoreCase(temp)) {
						devFeatures
								.putFavCapability(DeviceFeatures.FavCapability.RENAME);
					} else if ("reorder".equalsIgnoreCase(temp)) {
						devFeatures
								.putFavCapability(DeviceFeatures.FavCapability.REORDER);
					}
				}
			}
		}
	}

	/**
	 * As a static synchronized method it locks on the TvSystemSettingsUtils class, the same lock
	 * addTextEntries holds, so the read-modify-write of the stored maps in these two methods does
	 * not interleave between calls.
	 */
	private synchronized static void addAmbilightFetures(String deviceId,
			DeviceFeatures devFeatures, JSONObject features) {

		// A feature block without "ambilight" removes only deviceId's entry from the stored map.
		JSONArray ambilightArray = features.optJSONArray("ambilight");
		if (ambilightArray != null) {
			String savedJson = JeevesPreferences
					.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP);
			try {
				JSONObject jsonObject;
				// An empty stored value starts a new map; otherwise the saved text is parsed so
				// entries for other devices are kept.
				if (!TextUtils.isEmpty(savedJson)){
					jsonObject = new JSONObject(savedJson);
				}else{
					jsonObject = new JSONObject();
				}
				// Replaces any earlier array for this device only: a stored {"A":[...]} plus
				// device B becomes {"A":[...],"B":[...]}.
				jsonObject.put(deviceId, ambilightArray);
				JeevesPreferences
						.setString(
								JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP,
								jsonObject.toString());

			} catch (JSONException e) {
				// A JSONException, for example from saved text that does not parse, writes null
				// for the whole map, dropping the entries of every device. Feature parsing below
				// still runs.
				e.printStackTrace();
				JeevesPreferences.setString(
						JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, null);
			}

			// The flags are set from the array whether or not saving to preferences succeeded.
			int length = ambilightArray.length();

			for (int i = 0; i < length; i++) {
				String temp = ambilightArray.optString(i);
				TLog.d(LOG, "addAmbilightFetures()==> Item " + i + " : " + temp);
				if (null != temp) {
					if ("Ambilight".equalsIgnoreCase(temp)) {
						devFeatures
								.putAmbilightFeature(DeviceFeatures.Ambilight.AMBILIGHT);
					} else if ("LoungeLight".equalsIgnoreCase(temp)) {
						devFeatures
								.putAmbilightFeature(DeviceFeatures.Ambilight.LOUNGE_LIGHT);
					} else if ("Hue".equalsIgnoreCase(temp)) {
						devFeatures
								.putAmbilightFeature(DeviceFeatures.Ambilight.HUE);
					} else if ("HueStreaming".equalsIgnoreCase(temp)) {
						devFeatures
								.putAmbilightFeature(DeviceFeatures.Ambilight.HUESTREAMING);
					}
				}

			}
		} else {
			// Clear the map element in SP
			String savedJson = JeevesPreferences
					.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP);
			// Nothing is stored yet, so there is no device entry to remove.
			if (!TextUtils.isEmpty(savedJson)) {
				try {
					JSONObject jsonObject = new JSONObject(savedJson);
					jsonObject.remove(deviceId);
					JeevesPreferences.setString(
							JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP,
							jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					JeevesPreferences.setString(
							JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, null);
				}
			}
		}
	}

	private static void addMenuItems(DeviceFeatures devFeatures,
			JSONObject features) {

		JSONArray ambilightArray = features.optJSONArray("menuitems");
		if (null != ambilightArray) {
			int length = ambilightArray.length();
			for (int i = 0; i < length; i++) {
				String temp = ambilightArray.optString(i);
				if (null != temp) {
					if ("Setup_Menu".equalsIgnoreCase(temp)) {
						devFeatures
								.putMenuItems(DeviceFeatures.MenuItems.SETUP_MENU);
					}
				}
			}
		}
	}

	/**
	 * Same lock and same storage pattern as addAmbilightFetures, but the raw array goes into the
	 * text entry map.
	 */
	private static synchronized void addTextEntries(String deviceId,
			DeviceFeatures devFeatures, JSONObject features) {

		JSONArray textEntryArray = features.optJSONArray("textentry");
		if (null != textEntryArray) {
			String savedTextEntryJson = JeevesPreferences
					.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP);
			TLog.d(LOG, " valArray = " + textEntryArray
					+ " , savedTextEntry = " + savedTextEntryJson);
			try {
				JSONObject jsonObject;
				if (!TextUtils.isEmpty(savedTextEntryJson)){
					jsonObject = new JSONObject(savedTextEntryJson);
				}else{
					jsonObject = new JSONObject();
				}
				// Overwrites any array stored earlier for this device id and keeps the entries of
				// other ids.
				jsonObject.put(deviceId, textEntryArray);
				JeevesPreferences.setString(
						JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP,
						jsonObject.toString());

			} catch (JSONException e) {
				// A parse failure writes null for the whole text entry map; the entry flags are
				// still set below.
				e.printStackTrace();
				JeevesPreferences.setString(
						JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP, null);
			}

			int length = textEntryArray.length();
			for (int i = 0; i < length; i++) {
				String temp = textEntryArray.optString(i);
				if (null != temp) {
					// Four names are recognised; "context_based" maps to CONTEXT_BASE, and unknown
					// names add nothing.
					if ("context_based".equalsIgnoreCase(temp)) {
						devFeatures
								.putTextEntry(DeviceFeatures.TextEntry.CONTEXT_BASE);
					} else if ("initial_string_available"
							.equalsIgnoreCase(temp)) {
						devFeatures
								.putTextEntry(DeviceFeatures.TextEntry.INITIAL_STRING_AVAILABLE);
					} else if ("editor_info_available"
							.equalsIgnoreCase(temp)) {
						devFeatures
								.putTextEntry(DeviceFeatures.TextEntry.EDITOR_INFO_AVAILABLE);
					} else if ("not_available"
							.equalsIgnoreCase(temp)) {
						devFeatures
								.putTextEntry(DeviceFeatures.TextEntry.NOT_AVAILABLE);
					}
				}

			}
		}
		
	}

	private static void addActivities(DeviceFeatures devFeatures,
			JSONObject features) {

		JSONArray activitiesArray = features.optJSONArray("activities");
		if (null != activitiesArray) {
			int length = activitiesArray.length();
			for (int i = 0; i < length; i++) {
				String temp = activitiesArray.optString(i);
				if (null != temp) {
					if ("intent".equalsIgnoreCase(temp)) {
						devFeatures
								.putActivity(DeviceFeatures.Activities.INTENT);
					}
				}
			}
		}
	}
	
	/**
	 * The first "ssl_available" entry sets the flag, posts ALEXA_SSL_AUTH once and ends the loop.
	 * Any exception clears the flag; a missing array leaves it unchanged.
	 */
	private static void setAlexa(DeviceFeatures devFeatures,
			JSONObject features) {
		
		try
		{
			// Logs the whole feature object on every parse, not just the "alexa" part.
			TLog.i(LOG, "dbg alexa = " + features.toString());
			JSONArray activitiesArray = features.optJSONArray("alexa");
			if (null != activitiesArray) {
				int length = activitiesArray.length();
				for (int i = 0; i < length; i++) {
					String temp = activitiesArray.optString(i);
					// ["none"] ends with the flag false and posts no message; ["none",
					// "ssl_available"] writes false, then true, and posts ALEXA_SSL_AUTH once.
					if ("ssl_available".equalsIgnoreCase(temp)) {
						devFeatures.setAlexa(true);
						MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_SSL_AUTH);
						break;
					} else {
						devFeatures.setAlexa(false);
					}
					// Not reached for the matching entry, because the break comes first.
					TLog.i(LOG, "dbg setAlexa = " + temp);
				}
			}
			TLog.i(LOG, "dbg setAlexa = " + devFeatures.toString());
		}
		catch(Exception ex)
		{
			// Any exception in the block, including one thrown while logging, leaves Alexa
			// reported as unavailable.
			devFeatures.setAlexa(false);
			TLog.i(LOG, "dbg setAlexa = Exception");
		}
	}
	
	/**
	 * Uses the same first-match rule for "available". Any exception clears the flag; a missing
	 * array leaves it unchanged.
	 */
	private static void setAurora(DeviceFeatures devFeatures,
			JSONObject features) {
		
		try
		{
			TLog.i(LOG, "dbg aurora = " + features.toString());
			JSONArray activitiesArray = features.optJSONArray("aurora");
			if (null != activitiesArray) {
				int length = activitiesArray.length();
				for (int i = 0; i < length; i++) {
					String temp = activitiesArray.optString(i);
					// ["off", "available"] writes false and then true; ["off"] alone ends false.
					// Unlike setAlexa, a match posts no message.
					if ("available".equalsIgnoreCase(temp)) {
						devFeatures.setAurora(true);
						break;
					} else {
						devFeatures.setAurora(false);
					}
					TLog.i(LOG, "dbg setAurora = " + temp);
				}
			}
			TLog.i(LOG, "dbg setAurora = " + devFeatures.toString());
		}
		catch(Exception ex)
		{
			devFeatures.setAurora(false);
			TLog.i(LOG, "dbg setAurora = Exception");
		}
	}
}
