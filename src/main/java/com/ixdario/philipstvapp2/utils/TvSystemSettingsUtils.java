/*
 * Turns a TV's capability JSON into flags and enum entries on a DeviceFeatures object.
 * parseDeviceFeatures is the single entry point: it hands the "jsonfeatures" sub-object to one
 * private helper per feature group, then hands the "systemfeatures" sub-object to a second set.
 * Each helper reads one key and calls a setter or put method on the shared DeviceFeatures.
 * Matching is case-insensitive, and the array helpers skip tokens they don't recognise. The
 * ambilight and text-entry helpers also save the raw array per device type in JeevesPreferences,
 * and setAlexa may post an app message through MessagePumpEngine.
 */
package com.ixdario.philipstvapp2.utils;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will Create and put the Device Features from JSONObject
 */
public final class TvSystemSettingsUtils {

    private static final String LOG = "TvSystemSettingsUtils";

    /**
     * The class holds only static members and is not meant to be instantiated.
     */
    private TvSystemSettingsUtils () {}

    /**
     * Fills deviceFeatures in place from a TV's feature JSON; deviceType is used only as the key
     * under which the ambilight and text-entry arrays are saved in preferences. A null
     * deviceFeatures or jObj makes the call a no-op. A missing sub-object skips its whole group,
     * so the fields that group would set keep whatever values they already had.
     */
    public static void parseDeviceFeatures (String deviceType, DeviceFeatures deviceFeatures, JSONObject jObj) {
        if (deviceFeatures == null || jObj == null) {
            return;
        }
        //JSON_FEATURES
        JSONObject jsonfeatures = jObj
                .optJSONObject("jsonfeatures");
        if (jsonfeatures != null) {
            // recordings
            TvSystemSettingsUtils.addRecordingsFetures(deviceFeatures,
                    jsonfeatures);

            // ambilight
            TvSystemSettingsUtils.addAmbilightFetures(deviceType,
                    deviceFeatures, jsonfeatures);

            // edit fav
            TvSystemSettingsUtils.addEditFavFetures(deviceFeatures,
                    jsonfeatures);

            // applications
            TvSystemSettingsUtils.addApplications(deviceFeatures,
                    jsonfeatures);

            // mouse pointer
            TvSystemSettingsUtils.addPointerAvailability(deviceFeatures,
                    jsonfeatures);

            // menu items
            TvSystemSettingsUtils
                    .addMenuItems(deviceFeatures, jsonfeatures);

            // activities
            TvSystemSettingsUtils
                    .addActivities(deviceFeatures, jsonfeatures);

            // text entry
            TvSystemSettingsUtils.addTextEntries(deviceType,
                    deviceFeatures, jsonfeatures);

            // server mapping support
            addServerMappingSupport(deviceFeatures,jsonfeatures);

            setPresetFieldType(deviceFeatures, jsonfeatures);

            //check if alexa is supported on TV
            setAlexa(deviceFeatures, jsonfeatures);

            //check if aurora is supported on TV
            setAurora(deviceFeatures, jsonfeatures);
        }

        // systemfeatures is read even when jsonfeatures is absent; the two groups call different
        // setters, so neither overwrites the other.
        JSONObject systemfeatures = jObj.optJSONObject("systemfeatures");
        if (systemfeatures != null) {

            // context based tv search
            addTvSearchType(deviceFeatures, systemfeatures);

            // TV Type
            addTvType(deviceFeatures, systemfeatures);

            // contents
            addContent(deviceFeatures, systemfeatures);

            //Authentication type
            addAuthenticationType(deviceFeatures, systemfeatures);

            //Secure transport
            addSecuredTransport(deviceFeatures, systemfeatures);

            //Companion Screen support
            addCompanionScreenFeature(deviceFeatures, systemfeatures);

            //OS Type
            addOsType(deviceFeatures, systemfeatures);

        }
    }

    /**
     * A missing "secured_transport" key yields false, and the setter runs on every pass, so an
     * earlier true is cleared when the key disappears.
     */
    private static void addSecuredTransport (DeviceFeatures deviceFeatures,
                                      JSONObject systemfeatures) {
        boolean defValue = false;
        boolean secured_transport = systemfeatures
                .optBoolean("secured_transport", defValue);
        deviceFeatures.setSecuredTransport(secured_transport);
    }

    /**
     * Same pattern as addSecuredTransport for "companion_screen": an absent key means false.
     */
    private static void addCompanionScreenFeature (DeviceFeatures deviceFeatures,
                                             JSONObject systemfeatures) {
        boolean defValue = false;
        boolean compscreen = systemfeatures
                .optBoolean("companion_screen", defValue);
        deviceFeatures.setCompanionScreenSupport(compscreen);
    }

    /**
     * Only "digest_auth_pairing", in any case, selects DIGEST_AUTH; an absent, empty or other
     * value falls back to AUTOMATIC, so the pairing type is reset on each parse. For example
     * "Digest_Auth_Pairing" gives DIGEST_AUTH, while "pin" gives AUTOMATIC.
     */
    private static void addAuthenticationType (DeviceFeatures deviceFeatures,
                                               JSONObject systemfeatures) {
        String auth_type = systemfeatures
                .optString("pairing_type");
        if (!TextUtils.isEmpty(auth_type)) {
            if ("digest_auth_pairing"
                    .equalsIgnoreCase(auth_type)) {
                deviceFeatures
                        .setTvPairingType(DeviceFeatures.TvPairingType.DIGEST_AUTH);
            } else {
                deviceFeatures
                        .setTvPairingType(DeviceFeatures.TvPairingType.AUTOMATIC);
            }
        } else {
            deviceFeatures
                    .setTvPairingType(DeviceFeatures.TvPairingType.AUTOMATIC);
        }
    }

    /**
     * Adds one Content entry per recognised token in "content" and skips anything other than dmr,
     * dms_tad and pvr. It only adds and never removes, so content from an earlier parse is not
     * cleared here when the array shrinks or disappears.
     */
    private static void addContent (DeviceFeatures deviceFeatures,
                                    JSONObject systemfeatures) {
        JSONArray array = systemfeatures.optJSONArray("content");
        if (array != null) {
            for (int i=0, l=array.length(); i<l; i++) {
                String val = array.optString(i);
                if (val != null) {
                    if ("dmr".equalsIgnoreCase(val)) {
                        deviceFeatures.putContent(DeviceFeatures.Content.DMR);
                    } else if ("dms_tad".equalsIgnoreCase(val)) {
                        deviceFeatures.putContent(DeviceFeatures.Content.DMS_TAD);
                    } else if ("pvr".equalsIgnoreCase(val)) {
                        deviceFeatures.putContent(DeviceFeatures.Content.PVR);
                    }
                }
            }
        }
    }
    
    /**
     * "hotelTv" and "hospitality" both map to HOTEL_TV; everything else, including a missing key,
     * maps to CONSUMER.
     */
    private static void addTvType (DeviceFeatures deviceFeatures,
                                   JSONObject systemfeatures) {
        String tvType = systemfeatures
                .optString("tvtype");
        if (!TextUtils.isEmpty(tvType)) {
            if ("hotelTv"
                    .equalsIgnoreCase(tvType)
                    || "hospitality"
                    .equalsIgnoreCase(tvType)) {
                deviceFeatures
                        .setTvType(DeviceFeatures.TvType.HOTEL_TV);
            } else {
                deviceFeatures
                        .setTvType(DeviceFeatures.TvType.CONSUMER);
            }
        } else {
            deviceFeatures
                    .setTvType(DeviceFeatures.TvType.CONSUMER);
        }
    }

    /**
     * The flag becomes true only when "os_type" equals "Linux" ignoring case, e.g. "LINUX"; any
     * other value or a missing key stores false.
     */
    private static void addOsType (DeviceFeatures deviceFeatures,
                                   JSONObject systemfeatures) {
        String os_type = systemfeatures
                .optString("os_type");
        if (!TextUtils.isEmpty(os_type) && "Linux".equalsIgnoreCase(os_type)) {
            deviceFeatures.setLinuxTvV6(true);
        } else {
            deviceFeatures.setLinuxTvV6(false);
        }
    }


    /**
     * Scans "mappings" until it meets "server_mapping": each earlier non-matching entry writes
     * false, and the match writes true and stops the loop. So ["x", "server_mapping"] ends true
     * and ["x"] ends false, while an absent or empty array leaves the previous value untouched.
     */
    private static void addServerMappingSupport (DeviceFeatures deviceFeatures,
                                   JSONObject json) {
        JSONArray array = json
                .optJSONArray("mappings");
        if (array != null) {
            for (int i = 0, l = array.length(); i < l; i++) {
                String text = array.optString(i);
                if (text != null) {
                    if ("server_mapping"
                            .equalsIgnoreCase(text)) {
                        deviceFeatures.setServerMappingSupported(true);
                        break;
                    } else {
                        deviceFeatures.setServerMappingSupported(false);
                    }
                }
            }
        }
    }

    /**
     * Same scan as addServerMappingSupport, on the "channels" array looking for "preset_string";
     * the flag stays unchanged when the array is missing or empty.
     */
    private static void setPresetFieldType (DeviceFeatures deviceFeatures,
                                                 JSONObject json) {
        JSONArray array = json
                .optJSONArray("channels");
        if (array != null) {
            for (int i = 0, l = array.length(); i < l; i++) {
                String text = array.optString(i);
                if (text != null) {
                    if ("preset_string"
                            .equalsIgnoreCase(text)) {
                        deviceFeatures.setPresetFieldString(true);
                        break;
                    } else {
                        deviceFeatures.setPresetFieldString(false);
                    }
                }
            }
        }
    }
    
    /**
     * Unlike the other string lookups, a missing or empty "tvsearch" writes nothing, so the search
     * type from an earlier parse survives. A present value selects INTENT for "intent" and NONE
     * for anything else.
     */
    private static void addTvSearchType (DeviceFeatures deviceFeatures,
                                   JSONObject systemfeatures) {
        String tvSearch = systemfeatures
                .optString("tvsearch");
        if (tvSearch != null && !TextUtils.isEmpty(tvSearch)) {
            if ("intent"
                    .equalsIgnoreCase(tvSearch)) {
                deviceFeatures.setTvSearchType(DeviceFeatures.TvSearch.INTENT);
            } else {
                deviceFeatures.setTvSearchType(DeviceFeatures.TvSearch.NONE);
            }
        }
    }



    /**
     * Recognises "not_available" and "context_based" in "pointer"; both are added if both appear,
     * and other tokens are skipped.
     */
    private static void addPointerAvailability (DeviceFeatures deviceFeatures,
                                                JSONObject jsonfeatures) {
        JSONArray array = jsonfeatures
                .optJSONArray("pointer");
        if (array != null) {
            for (int i = 0, l = array.length(); i < l; i++) {
                String text = array.optString(i);
                if (text != null) {
                    if ("not_available"
                            .equalsIgnoreCase(text)) {
                        deviceFeatures
                                .putMousePointer(DeviceFeatures.Pointers.NOT_AVAILABLE);
                    } else if ("context_based"
                            .equalsIgnoreCase(text)) {
                        deviceFeatures
                                .putMousePointer(DeviceFeatures.Pointers.CONTEXT_BASED);
                    }
                }
            }
        }
    }

    /**
     * Maps four application tokens to Applications entries, ignoring case; e.g. ["tv_apps",
     * "TV_Games", "Browser"] adds TV_APPS and TV_GAMES and skips the third.
     */
    private static void addApplications (DeviceFeatures deviceFeatures,
                                         JSONObject json) {
        JSONArray array = json
                .optJSONArray("applications");
        if (array != null) {
            for (int i = 0, l = array.length(); i < l; i++) {
                String app = array.optString(i);
                if (app != null) {
                    if ("TV_Apps"
                            .equalsIgnoreCase(app)) {
                        deviceFeatures
                                .putApplications(DeviceFeatures.Applications.TV_APPS);
                    } else if ("TV_Games"
                            .equalsIgnoreCase(app)) {
                        deviceFeatures
                                .putApplications(DeviceFeatures.Applications.TV_GAMES);
                    } else if ("TV_Settings"
                            .equalsIgnoreCase(app)) {
                        deviceFeatures
                                .putApplications(DeviceFeatures.Applications.TV_SETTINGS);
                    } else if ("TV_SmartInfo"
                            .equalsIgnoreCase(app)) {
                        deviceFeatures
                                .putApplications(DeviceFeatures.Applications.SMART_INFO);
                    }
                }
            }
        }

    }

    /**
     * Recognises "TVChannels" and "SatChannels" in "editfavorites"; additive like the other list
     * helpers.
     */
    private static void addEditFavFetures (DeviceFeatures deviceFeatures,
                                           JSONObject json) {
        JSONArray array = json
                .optJSONArray("editfavorites");
        if (array != null) {
            for (int i = 0, l = array.length(); i < l; i++) {
                String item = array.optString(i);
                if (item != null) {
                    if ("TVChannels"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putEditFeatureFeature(DeviceFeatures.EditFavorites.TV_CHANNELS);
                    } else if ("SatChannels"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putEditFeatureFeature(DeviceFeatures.EditFavorites.SAT_CHANNELS);
                    }
                }
            }
        }

    }

    /**
     * Does two jobs: keeps a per-device-type copy of the raw "ambilight" array in preferences, and
     * maps its tokens onto deviceFeatures. The saved value is one JSON object keyed by device
     * type, so the read-modify-write must not interleave with another update. The method is
     * synchronized on the class, which also serialises it with addTextEntries. When the array is
     * absent, this device type's entry is removed instead and no features are added.
     */
    private static synchronized void addAmbilightFetures (String mDeviceType,
                                                          DeviceFeatures deviceFeatures, JSONObject json) {
        JSONArray valArray = json
                .optJSONArray("ambilight");
        if (valArray != null) {
            String savedAmbiFeatureJson = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP);
            try {
                JSONObject ambiJson;
                // An empty or unset preference starts a fresh map.
                if (!TextUtils.isEmpty(savedAmbiFeatureJson)) {
                    ambiJson = new JSONObject(savedAmbiFeatureJson);
                } else {
                    ambiJson = new JSONObject();
                }
                // put replaces any earlier array for the same device type, so each device type
                // keeps only its latest list.
                ambiJson.put(mDeviceType, valArray);
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, ambiJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // If the saved text is not valid JSON, the whole preference is cleared, which
                // drops the entries for every device type.
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, null);
            }
            // Token mapping runs whether or not saving succeeded.
            for (int i = 0, l = valArray.length(); i < l; i++) {
                String item = valArray.optString(i);
                TLog.d(LOG, "addAmbilightFetures()==> Item " + i + " : " + item);
                if (item != null) {
                    if ("Ambilight"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putAmbilightFeature(DeviceFeatures.Ambilight.AMBILIGHT);
                    } else if ("LoungeLight"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putAmbilightFeature(DeviceFeatures.Ambilight.LOUNGE_LIGHT);
                    } else if ("Hue"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putAmbilightFeature(DeviceFeatures.Ambilight.HUE);
                    } else if ("HueStreaming"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putAmbilightFeature(DeviceFeatures.Ambilight.HUESTREAMING);
                    }
                }
            }
        }
        else {
            // With no "ambilight" array, only this device type's saved entry is dropped so stale
            // features are not kept; other device types are left as they are.
            String savedAmbiFeatureJson = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP);
            if (!TextUtils.isEmpty(savedAmbiFeatureJson)) {
                try {
                    JSONObject ambiJson = new JSONObject(savedAmbiFeatureJson);
                    ambiJson.remove(mDeviceType);
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, ambiJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable saved map is cleared entirely, as in the branch above.
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, null);
                }
            }
        }

    }

    /**
     * Recognises List, Schedule and Manage in "recordings".
     */
    private static void addRecordingsFetures (DeviceFeatures deviceFeatures,
                                              JSONObject json) {
        JSONArray valArray = json
                .optJSONArray("recordings");
        if (valArray != null) {
            for (int i = 0, l = valArray.length(); i < l; i++) {
                String item = valArray.optString(i);
                if (item != null) {
                    if ("List"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putRecordingFeature(DeviceFeatures.Recordings.LIST);
                    } else if ("Schedule"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putRecordingFeature(DeviceFeatures.Recordings.SCHEDULE);
                    } else if ("Manage"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putRecordingFeature(DeviceFeatures.Recordings.MANAGE);
                    }
                }
            }
        }
    }

    /**
     * Only "Setup_Menu" is recognised.
     */
    private static void addMenuItems (DeviceFeatures deviceFeatures,
                                      JSONObject json) {
        JSONArray valArray = json.optJSONArray("menuitems");
        if (valArray != null) {
            for (int i = 0, l = valArray.length(); i < l; i++) {
                String item = valArray.optString(i);
                if (item != null) {
                    if ("Setup_Menu"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putMenuItems(DeviceFeatures.MenuItems.SETUP_MENU);
                    }
                }
            }
        }
    }

    /**
     * Same save-then-map pattern as addAmbilightFetures, on "textentry" with its own preference
     * key. Unlike it, a missing array leaves this device type's saved entry in place.
     */
    private static synchronized void addTextEntries (String mDeviceType,
                                                     DeviceFeatures deviceFeatures, JSONObject json) {
        JSONArray valArray = json
                .optJSONArray("textentry");
        if (valArray != null) {
            String savedTextEntry = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP);
            TLog.d(LOG, " valArray = " + valArray + " , savedTextEntry = " + savedTextEntry);
            try
            {
                JSONObject textEntryJson ;
                if(!TextUtils.isEmpty(savedTextEntry)) {
                    textEntryJson = new JSONObject(savedTextEntry);
                } else {
                    textEntryJson = new JSONObject();
                }
                textEntryJson.put(mDeviceType, valArray);
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP, textEntryJson.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP , null);
            }

            // Several tokens may be added together; "context_based" maps to CONTEXT_BASE.
            for (int i = 0, l = valArray.length(); i < l; i++) {
                String item = valArray.optString(i);
                if (item != null) {
                    if ("context_based"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putTextEntry(DeviceFeatures.TextEntry.CONTEXT_BASE);
                    } else if ("initial_string_available"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putTextEntry(DeviceFeatures.TextEntry.INITIAL_STRING_AVAILABLE);
                    } else if ("editor_info_available"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putTextEntry(DeviceFeatures.TextEntry.EDITOR_INFO_AVAILABLE);
                    } else if ("not_available"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putTextEntry(DeviceFeatures.TextEntry.NOT_AVAILABLE);
                    }
                }
            }
        }
    }

    /**
     * Only "intent" in "activities" is recognised.
     */
    private static void addActivities (DeviceFeatures deviceFeatures,
                                       JSONObject json) {
        JSONArray valArray = json.optJSONArray("activities");
        if (valArray != null) {
            for (int i = 0, l = valArray.length(); i < l; i++) {
                String item = valArray.optString(i);
                if (item != null) {
                    if ("intent"
                            .equalsIgnoreCase(item)) {
                        deviceFeatures
                                .putActivity(DeviceFeatures.Activities.INTENT);
                    }
                }
            }
        }
    }

    /**
     * Fills the flag behind deviceFeatures.setAlexa from its array: the first "ssl_available"
     * entry sets true, posts ALEXA_SSL_AUTH and stops, while entries before it each write false.
     * Any exception along the way, including from logging or the message post, forces the flag to
     * false. An absent array leaves the flag as it was.
     */
    private static void setAlexa (DeviceFeatures deviceFeatures,
                                  JSONObject operations) {
        try {
            // Logs the whole jsonfeatures object, not just this array.
            TLog.i(LOG,"devx alexa = " + operations.toString());
            JSONArray array = operations.optJSONArray("alexa");
            if (array != null) {
                for (int i = 0, l = array.length(); i < l; i++) {
                    String text = array.optString(i);
                    if ("ssl_available".equalsIgnoreCase(text)) {
                        deviceFeatures.setAlexa(true);
                        // Posted only on a match, and at most once per call because the loop
                        // breaks right after.
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_SSL_AUTH);
                        break;

                    } else {
                        deviceFeatures
                                .setAlexa(false);
                    }

                    TLog.i(LOG,"devx setAlexa = " + text);
                }
            }
            TLog.i(LOG,"devx setAlexa = " + deviceFeatures.toString());
        } catch (Exception e) {
            deviceFeatures
                    .setAlexa(false);
            TLog.i(LOG,"devx setAlexa = Exception");
        }
    }


    /**
     * Same scan as setAlexa, but the match token is "available" and no message is posted.
     */
    private static void setAurora (DeviceFeatures deviceFeatures,
                                  JSONObject operations) {
        try {
            TLog.i(LOG,"devx aurora = " + operations.toString());
            JSONArray array = operations.optJSONArray("aurora");
            if (array != null) {
                for (int i = 0, l = array.length(); i < l; i++) {
                    String text = array.optString(i);
                    if ("available".equalsIgnoreCase(text)) {
                        deviceFeatures.setAurora(true);
                        break;
                    } else {
                        deviceFeatures
                                .setAurora(false);
                    }

                    TLog.i(LOG,"devx setAurora = " + text);
                }
            }
            TLog.i(LOG,"devx setAurora = " + deviceFeatures.toString());
        } catch (Exception e) {
            deviceFeatures
                    .setAurora(false);
            TLog.i(LOG,"devx setAurora = Exception");
        }
    }
}
