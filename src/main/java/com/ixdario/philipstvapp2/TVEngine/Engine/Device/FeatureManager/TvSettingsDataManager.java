/*
 * Holds a TV's ambilight menu tree, its string translations and its current settings in memory,
 * and drives the chain of asynchronous requests that fill them. A fetch starts with the menu
 * structure, sent with the stored etag. When a structure response arrives with its fetch flag set,
 * the node maps are rebuilt and two branches start: English strings (followed, for non-US/UK
 * locales, by local-language strings) and current settings. Each branch sets its own completion
 * flag, and whichever branch finishes second sends the fetched and data-changed messages. Between
 * fetches, the context map lets the setters find the style node and change its active child.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvMenuStructureUpdateSettings;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of every control it creates, so menu, strings,
 * current-settings and update responses all come back into this object.
 */
public class TvSettingsDataManager implements
        DeviceFunctions.MenuStructureControl.IMenuStrucuture, DeviceFunctions.StringsControl.IStrings,
        DeviceFunctions.MenuStructureCurrentSettingsControl.IMenuStructureCurrentSettings, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings,
        DeviceFunctions.TvInputKey.TvInputKeyCallback {

    private static final String LOG = "TvSettingsDataManager";
    /**
     * Context strings matched against each node's getContext(); isRequiredContext accepts exactly
     * these fourteen, and only matching nodes enter the context map.
     */
    public static final String CONTEXT_SATURATION = "ambilight_saturation";
    public static final String CONTEXT_BRIGHTNESS = "ambilight_brightness";
    public static final String CONTEXT_BOTTOM_BRIGHTNESS = "ambilight_brightness_bottom_side";
    public static final String CONTEXT_AMBILIGHT_STYLE = "ambilight_style";
    public static final String CONTEXT_AMBILIGHT_HUE_OFF = "ambilight_hue_off";
    public static final String CONTEXT_LOUNGELIGHT_HUE = "ambilight_lounge_light_hue";
    public static final String CONTEXT_STYLE_OFF = "ambilight_off";
    public static final String CONTEXT_FOLLOW_VIDEO = "ambilight_follow_video";
    public static final String CONTEXT_FOLLOW_AUDIO = "ambilight_follow_audio";
    public static final String CONTEXT_FOLLOW_APP = "ambilight_follow_app";
    public static final String CONTEXT_FOLLOW_FLAG = "ambilight_follow_flag";
    public static final String CONTEXT_FOLLOW_COLOR = "ambilight_follow_color";
    public static final String CONTEXT_LOUNGE_LIGHT = "ambilight_lounge_light";
    public static final String CONTEXT_FOLLOW_VIDEO_PROJECTION = "ambilight_follow_video_projection";
    /**
     * Device that every control request is built for through DeviceDiversityFactory.
     */
    private final AppDevice mCurrentDevice;
    /**
     * Rebuilt by constructContextToNodesMap, which never clears it itself, so stale contexts from
     * an older tree stay unless the caller clears first (as both current-settings handlers do); a
     * later node with the same context overwrites an earlier one.
     */
    private final Map<String, AmbilightParsingUtility.AmbilightNode> mContextToNodeIdMap =
            new HashMap<String, AmbilightParsingUtility.AmbilightNode>();
    /**
     * Whole tree keyed by node id; null until the first structure response, and replaced wholesale
     * by each structure or settings response.
     */
    private Map<Integer, AmbilightParsingUtility.AmbilightNode> mIdToNodeMap;
    /**
     * Node ids of the required contexts, sent with the current-settings request; cleared and
     * refilled on every rebuild.
     */
    private final List<Integer> mRequiredNodeIds = new ArrayList<>();
    /**
     * Current-locale translations read by getTranslation.
     */
    private Map<String, String> mStringIdToTranslationMap;
    //English translations; when the locale is English this is the same map as mStringIdToTranslationMap
    private Map<String, String> mEnglishTranslationMap;
    /**
     * Receives parsed maps and raw JSON from the handlers below.
     */
    private final IAmbilightDataManagerCallbacks mCB;
    /**
     * Loaded from preferences before each structure request, replaced by the etag of the response,
     * and handed on with the tree in onMenuStructureCurrentSettingsRecieved.
     */
    private String mEtag = null;
    /**
     * Version from the last fetchCurrentSettingsFromTv call, reused by the follow-up fetch after a
     * structure response and by the single retry.
     */
    private String mCurrentSettingsVersion = null;
    /**
     * Once true, MENU_SETTINGS_FETCHED is no longer sent; only clearData sets it back to false.
     */
    private boolean mSettingDataUpdated = false;
    /**
     * Set on a structure error or a second current-settings failure; cleared by a completed fetch,
     * an update request, clearData and clearFetchFailure.
     */
    private boolean mSettingsFetchFailed = false;
    /**
     * Both completion flags start true and are set false when a structure response starts the two
     * follow-up branches; completion is announced only when both are true again.
     */
    private boolean mStringsFetched = true;
    private boolean mCurrentFetched = true;

    /**
     * Stores the device and callbacks only; nothing is requested until
     * fetchAmbilightSettingsFromTv.
     */
    public TvSettingsDataManager(AppDevice appDevice, IAmbilightDataManagerCallbacks callbacks) {
        mCurrentDevice = appDevice;
        mCB = callbacks;
    }

    //Interface used by this class to send callbacks back
    public interface IAmbilightDataManagerCallbacks {
        /**
         * Map-based notifications come from the older handlers and JSON-string ones from the newer
         * handlers, so a receiver may get either form.
         */
        void onMenuTreeMapRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> menuTreeMap, String etag);

        void onStringTranslationMapRecieved(Map<String, String> stringIdToTranslationMap);

        void onEnglishTranslationMapRecieved(Map<String, String> EnglishTranslationMap);

        /**
         * Called only when the structure response asks for follow-up fetches, before those
         * requests are sent.
         */
        void onMenuStructureReceived(String menuStructureJSONStr, String etag);

        void onEnglishStringReceived(String englishStringJsonString);

        void onStringTranslationReceived(String translationJsonString);

        void onCurrentSettingsReceived(String currentSettingsJsonString);

        void dataNotChanged();
    }

    /**
     * Entry point of a full fetch; if the factory returns no control for this device, nothing is
     * sent and no callback follows.
     */
    public void fetchAmbilightSettingsFromTv() {
        TLog.d(LOG, "fetchAmbilightSettingsFromTv");
        mEtag = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_MENU_SETTINGS_ETAG);
        TLog.i(LOG, "inside fetchAmbilightSettingsfromTV sending request with etag: " + mEtag);
        DeviceFunctions.MenuStructureControl control = DeviceDiversityFactory.getAmbilightMenuStructure(mCurrentDevice, this, mEtag);
        if (control != null) control.getAsync();
    }

    /**
     * Requests translations for every string id in the tree in the device's default locale; it is
     * only started after English strings arrived for a non-US/UK locale.
     */
    private void fetchStringsFromTv() {
        TLog.i(LOG, "inside fetchStringsFromTv ");
        String[] stringIds = getAllStringIds();
        String countryCode;
        // For a German-Germany default locale this gives country "DE" and language "de".
        countryCode = Locale.getDefault().getCountry();
        String languageCode = Locale.getDefault().getLanguage();
        DeviceFunctions.StringsControl control = DeviceDiversityFactory.getAmbilightStrings(mCurrentDevice, this);
        if (control != null) control.setAsync(stringIds, languageCode, countryCode, null, false);

        TLog.i(LOG, "Sent request with the options: numberOfIds: " + stringIds.length + " countryCode: " + countryCode + " languageCode: " + languageCode);
    }

    private void fetchEnglishStringsFromTV() {
        TLog.i(LOG, "inside fetchEnglishStringsFromTv ");
        String[] stringIds = getAllStringIds();
        // Locale.US.toString() is "en_US" and Locale.ENGLISH.toString() is "en", so the country
        // argument here is the full tag rather than the bare "US" form used in fetchStringsFromTv.
        String countryCode = Locale.US.toString();
        String languageCode = Locale.ENGLISH.toString();
        DeviceFunctions.StringsControl control = DeviceDiversityFactory.getAmbilightStrings(mCurrentDevice, this);
        if (control != null) control.setAsync(stringIds, languageCode, countryCode, null, true);

        TLog.i(LOG, "Sent request with the options: numberOfIds: " + stringIds.length + " countryCode: " + countryCode + " languageCode: " + languageCode);
    }

    /**
     * Sends the ids and tree collected by the last constructContextToNodesMap, so call it after a
     * menu structure has arrived; the version is kept for later retries.
     */
    public void fetchCurrentSettingsFromTv(String version) {
        TLog.i(LOG, "inside fetchCurrentSettingsFrom Tv: version" + version);
        mCurrentSettingsVersion = version;
        DeviceFunctions.MenuStructureCurrentSettingsControl control = DeviceDiversityFactory.getAmbilightCurrentSettings(mCurrentDevice, this);
        if (control != null) control.setAsync(mRequiredNodeIds, mIdToNodeMap);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int i) {
        TLog.d(LOG, "onUpdateSettings : " + i);
    }

    /**
     * Collects each node's own string id plus, for list nodes, the ids of all their list entries,
     * without removing duplicates; a tree of one plain node and one list node with three entries
     * gives 1 + 1 + 3 = 5 ids. Returns null when no tree has arrived yet.
     */
    private String[] getAllStringIds() {
        TLog.i(LOG, "inside getAllStringIds");
        if (mIdToNodeMap != null) {
            List<String> allIds = new ArrayList<>();
            Iterator<Integer> it = mIdToNodeMap.keySet().iterator();
            while (it.hasNext()) {
                AmbilightParsingUtility.AmbilightNode node = mIdToNodeMap.get(it.next());
                allIds.add(node.getStringId());
                if (TextUtils.equals(AmbilightParsingUtility.NODE_TYPE.LIST_NODE.toString(), node.getNodeType())) {
                    allIds.addAll(((AmbilightParsingUtility.ListMenuObject) node.getMenuObject()).getAllStringIds());
                }
            }
            return allIds.toArray(new String[allIds.size()]);
        }

        return null;
    }

    /**
     * Requires mIdToNodeMap to be non-null, since it iterates its keys directly.
     */
    private void constructContextToNodesMap() {
        String context;
        AmbilightParsingUtility.AmbilightNode node;
        TLog.i(LOG, "inside construct context to Nodes Map");
        mRequiredNodeIds.clear();
        TLog.i(LOG, "size: " + mRequiredNodeIds.size());
        Iterator<Integer> it = mIdToNodeMap.keySet().iterator();
        while (it.hasNext()) {
            node = mIdToNodeMap.get(it.next());
            if (node != null) {
                context = node.getContext();
                if (context != null && isRequiredContext(context)) {
                    TLog.i(LOG, "node added: " + context + " node = " + node + " , node.getNodeId = " + node.getNodeId());
                    mContextToNodeIdMap.put(context, node);
                    mRequiredNodeIds.add(node.getNodeId());
                }
                // Logs the running count after each node, not only at the end.
                TLog.i(LOG, "number of required Nodes: " + mRequiredNodeIds.size());
            } else {
                TLog.w(LOG, "No mapping Node for this Id");
            }
        }
    }

    /**
     * True for exactly the fourteen CONTEXT_ constants, grouped as follow modes,
     * brightness/saturation and style entries.
     */
    private static boolean isRequiredContext(String context) {
        boolean isFollow = context.equals(CONTEXT_FOLLOW_AUDIO) ||
                context.equals(CONTEXT_FOLLOW_VIDEO) ||
                context.equals(CONTEXT_FOLLOW_APP) ||
                context.equals(CONTEXT_FOLLOW_VIDEO_PROJECTION) ||
                context.equals(CONTEXT_FOLLOW_FLAG) ||
                context.equals(CONTEXT_FOLLOW_COLOR) ||
                context.equals(CONTEXT_LOUNGE_LIGHT) ||
                context.equals(CONTEXT_STYLE_OFF);
        boolean isBright = (context.equals(CONTEXT_BOTTOM_BRIGHTNESS) ||
                context.equals(CONTEXT_BRIGHTNESS) ||
                context.equals(CONTEXT_SATURATION));
        boolean isStyle = (context.equals(CONTEXT_AMBILIGHT_STYLE) ||
                context.equals(CONTEXT_AMBILIGHT_HUE_OFF) ||
                context.equals(CONTEXT_LOUNGELIGHT_HUE));
        return (isFollow || isStyle || isBright);
    }

    @Override
    public void onMenuStructureRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> menuTreeMap, boolean fetchFromTV, String etag) {
        TLog.i(LOG, "onAMbilightMenustructureRecieved: number of nodes: " + menuTreeMap.size());
        mIdToNodeMap = menuTreeMap;
        constructContextToNodesMap();
        mEtag = etag;
        if (fetchFromTV) {
            fetchEnglishStringsFromTV();
            fetchCurrentSettingsFromTv(mCurrentSettingsVersion);
            mCurrentFetched = false;
            mStringsFetched = false;
            mRetry = false;
        }
    }

    @Override
    public void onMenuStructureReceived(Map<Integer, AmbilightParsingUtility.AmbilightNode> menuTreeMap, String menuSettingsJsonReceived, boolean fetchFromTv, String etag) {
        if (menuTreeMap != null) {
            TLog.i(LOG, "onMenuStructureReceived: number of nodes: " + menuTreeMap.size());
            mIdToNodeMap = menuTreeMap;
        } else {
            TLog.i(LOG, "onMenuStructureReceived: nodes null: reconstruct");

            if (menuSettingsJsonReceived != null) {
                mIdToNodeMap = AmbilightParsingUtility.parseMenuTree(AppUtils.getJsonObject(menuSettingsJsonReceived));
                // On a failed parse, returns before the etag changes or any follow-up request is
                // sent.
                if (mIdToNodeMap == null) {
                    TLog.i(LOG, "onMenuStructureReceived: reconstruct menu structure failed");
                    return;
                }
            }
        }

        constructContextToNodesMap();
        mEtag = etag;
        if (fetchFromTv) {
            // The raw JSON goes to the callback and the completion flags are reset before the
            // follow-up requests start, as a response can come back before the next one is sent.
            mCB.onMenuStructureReceived(menuSettingsJsonReceived, etag);
            mCurrentFetched = false;
            mStringsFetched = false;
            mRetry = false;
            fetchEnglishStringsFromTV();
            fetchCurrentSettingsFromTv(mCurrentSettingsVersion);
        }
    }

    @Override
    public void onMenuStructureError(int errorCode) {
        TLog.d(LOG, "onMenuStructureError : " + errorCode);
        mSettingsFetchFailed = true;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MENU_SETTINGS_FETCH_FAILED);
    }

    @Override
    public void onStringsRecieved(Map<String, String> stringIdToTranslationMap, boolean isTVReq, boolean isEnglish) {
        TLog.i(LOG, "onStringsReceived: number of translations recieved is: " + stringIdToTranslationMap.size());
        // When isTVReq is false the map came from local storage: only the current map is replaced
        // and no completion flag changes.
        if (isTVReq) {

            // If data received from the TV, then we request English and some other locale
            // strings in two requests, subsequently the callback will be received.
            //based on isEnglish flag we fetch strings from TV as mentioned above and notify UI
            TLog.i(LOG, "locale country: " + Locale.getDefault().getCountry());
            if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
                    Locale.getDefault().getCountry().equals(Locale.UK.getCountry())) {
                TLog.i(LOG, "Current Selected Language is English");
                mStringIdToTranslationMap = stringIdToTranslationMap;
                mEnglishTranslationMap = stringIdToTranslationMap;
                mCB.onStringTranslationMapRecieved(mStringIdToTranslationMap);
                mCB.onEnglishTranslationMapRecieved(mEnglishTranslationMap);
                mStringsFetched = true;
                // Announces completion only if the current-settings branch has already finished.
                if (mCurrentFetched) notifyTvSettingsFetched();
            } else {
                if (isEnglish) {
                    TLog.i(LOG, "Current selected language is not " +
                            "english , but translation obtained for English ");
                    mEnglishTranslationMap = stringIdToTranslationMap;
                    // Completion waits for the second, local-language response.
                    fetchStringsFromTv();
                } else {
                    TLog.i(LOG, "Current Selected Language is not English and translation received for current selected language");
                    mStringIdToTranslationMap = stringIdToTranslationMap;
                    mCB.onStringTranslationMapRecieved(mStringIdToTranslationMap);
                    // Passes on the English map kept from the earlier English response.
                    mCB.onEnglishTranslationMapRecieved(mEnglishTranslationMap);
                    mStringsFetched = true;
                    if (mCurrentFetched) notifyTvSettingsFetched();
                }
            }
        } else {
            TLog.i(LOG, "Strings receieved from database");
            mStringIdToTranslationMap = stringIdToTranslationMap;
        }
    }

    @Override
    public void onStringsReceived(Map<String, String> stringIdToTranslationMap, String translationJSONOject, boolean isTVReq, boolean isEnglish) {
        if (stringIdToTranslationMap != null) {
            TLog.i(LOG, "onStringsRecieved recieved number of translations recieved is: " + stringIdToTranslationMap.size());
        } else {
            TLog.i(LOG, "onStringsRecieved: string map is null: reconstruct");

            if (translationJSONOject != null) {
                stringIdToTranslationMap = AppUtils.getTranslationMap(translationJSONOject);
                // If the JSON cannot be turned into a map, the response is dropped with no flag
                // change.
                if (stringIdToTranslationMap == null) {
                    TLog.i(LOG, "onMenuStructureReceived: reconstruct menu structure failed");
                    return;
                }
            }
        }

        if (isTVReq) {
            // If data received from the TV, then we request English and some other locale
            // strings in two requests, subsequently the callback will be received.
            //based on isEnglish flag we fetch strings from TV as mentioned above and notify UI
            TLog.i(LOG, "locale country: " + Locale.getDefault().getCountry());
            if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
                    Locale.getDefault().getCountry().equals(Locale.UK.getCountry())) {
                TLog.i(LOG, "Current Selected Language is English");
                mStringIdToTranslationMap = stringIdToTranslationMap;
                mEnglishTranslationMap = stringIdToTranslationMap;
                mCB.onStringTranslationReceived(translationJSONOject);
                mCB.onEnglishStringReceived(translationJSONOject);
                mStringsFetched = true;
                if (mCurrentFetched) notifyTvSettingsFetched();
            } else {
                if (isEnglish) {
                    TLog.i(LOG, "Current selected language is not " +
                            "english , but translation obtained for English ");
                    mEnglishTranslationMap = stringIdToTranslationMap;
                    // The English JSON is forwarded at once, before the local-language request is
                    // sent.
                    mCB.onEnglishStringReceived(translationJSONOject);
                    fetchStringsFromTv();
                } else {
                    TLog.i(LOG, "Current Selected Language is not English and translation received for current selected language");
                    mStringIdToTranslationMap = stringIdToTranslationMap;
                    mCB.onStringTranslationReceived(translationJSONOject);
                    mStringsFetched = true;
                    if (mCurrentFetched) notifyTvSettingsFetched();
                }
            }

        } else {
            TLog.i(LOG, "Strings receieved from database");
            // For stored data, isEnglish picks which of the two maps is replaced.
            if (!isEnglish) {
                mStringIdToTranslationMap = stringIdToTranslationMap;
            }
            if (isEnglish) {
                mEnglishTranslationMap = stringIdToTranslationMap;
            }
        }
    }

    @Override
    public void onStringsError(int i) {
        TLog.w(LOG, "get tv string: " + i);
    }

    /**
     * Returns null for contexts that are absent from the tree or are not among the required ones.
     */
    public AmbilightParsingUtility.AmbilightNode getNode(String context) {
        return mContextToNodeIdMap.get(context);
    }

    /**
     * Returns the field itself, so the caller sees every later rebuild and clear.
     */
    public Map<String, AmbilightParsingUtility.AmbilightNode> getContextToNodeIdMap() {
        return mContextToNodeIdMap;
    }

    /**
     * The update is sent with the caller's callback, so its results go to the caller rather than
     * this class; the fetch-failure flag is cleared only when a control was built.
     */
    public void updateNode(List<AmbilightParsingUtility.AmbilightNode> updateNodes, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings callback) {
        TLog.d(LOG, "updateNode: node=" + updateNodes);
        TvMenuStructureUpdateSettings control = (TvMenuStructureUpdateSettings) DeviceDiversityFactory.getAmbilightUpdateSettings(mCurrentDevice, callback, updateNodes);
        if (control != null) {
            if (mSettingsFetchFailed) {
                mSettingsFetchFailed = false;
            }
            control.setAsync();
        }
    }

    @Override
    public void onRequestSent() {
        TLog.i(LOG, "onUpdateSettings call successful");
    }

    /**
     * Returns the live list, which is cleared and refilled on each rebuild.
     */
    public List<Integer> getRequiredNodeIds() {
        return mRequiredNodeIds;
    }

    @Override
    public void onDataNotChanged(String currentSettingsnewVersion) {
        TLog.i(LOG, "onDataNotChanged, So fetch data from database: " + currentSettingsnewVersion);
        mCB.dataNotChanged();
    }

    @Override
    public void onMenuStructureCurrentSettingsRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> menuTreeMap) {
        TLog.i(LOG, "onTVAmbilightCurrentSettings Recieved: ");
        mIdToNodeMap = menuTreeMap;
        mContextToNodeIdMap.clear();
        mRequiredNodeIds.clear();
        constructContextToNodesMap();
        if (mCB != null) mCB.onMenuTreeMapRecieved(mIdToNodeMap, mEtag);
        mCurrentFetched = true;
        if (mStringsFetched) notifyTvSettingsFetched();
    }

    @Override
    public void onMenuStructureCurrentSettingsReceived(Map<Integer, AmbilightParsingUtility.AmbilightNode> menuTreeMap, String currentSettingsResponse, boolean overide) {
        if (menuTreeMap != null) {
            TLog.i(LOG, "onMenuStructureCurrentSettingsReceived: ");
            mIdToNodeMap = menuTreeMap;
        } else {
            TLog.i(LOG, "onMenuStructureCurrentSettingsReceived: mCurrentSettings null: reconstruct");

            if (currentSettingsResponse == null) {
                TLog.i(LOG, "current settings json is null");
                return;
            }
            JSONObject currentSettings = AppUtils.getJsonObject(currentSettingsResponse);
            // optJSONArray yields null when the key is missing or not an array, which ends the
            // handler.
            JSONArray values = currentSettings.optJSONArray("values");
            if (values == null) {
                TLog.i(LOG, "values object is null");
                return;
            }

            if (values.length() > 0) {
                mIdToNodeMap = AmbilightParsingUtility.parseCurrentSettings(values, mIdToNodeMap);
            }
        }

        mContextToNodeIdMap.clear();
        mRequiredNodeIds.clear();
        constructContextToNodesMap();
        // With overide false the maps are rebuilt locally, but the callback is not told and the
        // settings branch is not marked done.
        if (mCB != null && overide) {
            mCB.onCurrentSettingsReceived(currentSettingsResponse);
            mCurrentFetched = true;
            if (mStringsFetched) notifyTvSettingsFetched();
        }
    }

    /**
     * MENU_SETTINGS_FETCHED goes out only for the first completed fetch, while
     * SETTINGS_DATA_CHANGED goes out on every completion.
     */
    private void notifyTvSettingsFetched() {
        TLog.i(LOG, "notifyTvSettingsFetched");
        if (!mSettingDataUpdated) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MENU_SETTINGS_FETCHED);
        }
        mSettingDataUpdated = true;
        mSettingsFetchFailed = false;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SETTINGS_DATA_CHANGED);
    }

    /**
     * Allows one retry per fetch cycle; reset when a structure response starts follow-ups and by
     * clearData.
     */
    private boolean mRetry = false;
    @Override
    public void onCurrentSettingsFetchFailed() {
        TLog.w(LOG, "oncurrent settings fetch failed");
        if(mRetry){
            mSettingsFetchFailed = true;
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MENU_SETTINGS_FETCH_FAILED);
        } else {
            mRetry = true;
            fetchCurrentSettingsFromTv(mCurrentSettingsVersion);
        }
    }

    /**
     * Returns "" when no map is loaded, but null when a map exists and lacks the id.
     */
    public String getTranslation(String id) {
        if (mStringIdToTranslationMap != null) {
            return mStringIdToTranslationMap.get(id);
        }
        return "";
    }

    /**
     * Compares the style node's active child with the off node: no style node gives true; a style
     * node without current settings, or with no off node known, gives false; otherwise on unless
     * the active id equals the off node's id. Casts the style node's menu object to
     * StaticParentNode.
     */
    public boolean isAmbilightOn() {
        AmbilightParsingUtility.AmbilightNode node = mContextToNodeIdMap.get(CONTEXT_AMBILIGHT_STYLE);
        if (node != null) {
            AmbilightParsingUtility.CurrentParentNode currentParentNode = ((AmbilightParsingUtility.StaticParentNode) node.getMenuObject()).getCurrentSettings();
            if (currentParentNode != null) {
                if (mContextToNodeIdMap.get(CONTEXT_STYLE_OFF) != null) {
                    return mContextToNodeIdMap.get(CONTEXT_STYLE_OFF).getNodeId() != currentParentNode.getActiveNodeId();
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Replaces only the English map; the current-locale map is untouched.
     */
    public void onEnglishTranslationsReceived(Map<String, String> englishStringIdToStringMap) {
        mEnglishTranslationMap = englishStringIdToStringMap;
    }

    /**
     * Changes the style node's active child in place and then sends that node, so local state
     * changes before the TV answers; update results come back to this class, which only logs them.
     */
    public void setAmbilight(boolean isOn) {
        TLog.i(LOG, "setAmbilight : " + isOn);
        List<AmbilightParsingUtility.AmbilightNode> nodes = new ArrayList<>();
        AmbilightParsingUtility.AmbilightNode node = mContextToNodeIdMap.get(CONTEXT_AMBILIGHT_STYLE);
        if (node != null) {
            AmbilightParsingUtility.CurrentParentNode currentParentNode = ((AmbilightParsingUtility.StaticParentNode) node.getMenuObject()).getCurrentSettings();
            if (currentParentNode != null) {
                if (isOn) {
                    AmbilightParsingUtility.AmbilightNode followNode = null;
                    // Turning on prefers follow video, then follow video projection; if neither
                    // node exists and is available, nothing is changed or sent.
                    if (mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO) != null &&
                            mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO).isAvailable()) {
                        TLog.i(LOG, "follow video is available");
                        followNode = mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO);
                    } else if (mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO_PROJECTION) != null &&
                            mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO_PROJECTION).isAvailable()) {
                        TLog.i(LOG, "follow video projection is available");
                        followNode = mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO_PROJECTION);
                    } else {
                        TLog.w(LOG, "both follow video and projection are unavailable");
                    }
                    if (followNode != null) {
                        currentParentNode.setActiveNodeId(followNode.getNodeId());
                        nodes.add(node);
                        TvMenuStructureUpdateSettings control = (TvMenuStructureUpdateSettings) DeviceDiversityFactory.getAmbilightUpdateSettings(mCurrentDevice, this, nodes);
                        if (control != null) control.setAsync();
                    }
                } else {
                    TLog.i(LOG, "AMbilight off sent");
                    // Turning off sends the style node even when no off node is known, in which
                    // case its active id is unchanged.
                    if (mContextToNodeIdMap.get(CONTEXT_STYLE_OFF) != null) {
                        currentParentNode.setActiveNodeId(mContextToNodeIdMap.get(CONTEXT_STYLE_OFF).getNodeId());
                    }
                    nodes.add(node);
                    TvMenuStructureUpdateSettings control = (TvMenuStructureUpdateSettings) DeviceDiversityFactory.getAmbilightUpdateSettings(mCurrentDevice, this, nodes);
                    if (control != null) control.setAsync();
                }
            }
        }
    }

    /**
     * Changes only the local active id and sends nothing; followMode is a node id and is applied
     * only if it matches the follow video, projection, audio, color or lounge light node. If the
     * follow audio node has id 5, followMode 5 makes 5 the active child; a follow app node id
     * matches no branch and is ignored.
     */
    public void updateAmbilight(boolean isOn, int followMode) {
        TLog.i(LOG, "updateAmbilight : " + isOn);
        AmbilightParsingUtility.AmbilightNode node = mContextToNodeIdMap.get(CONTEXT_AMBILIGHT_STYLE);
        if (node != null) {
            AmbilightParsingUtility.CurrentParentNode currentParentNode = ((AmbilightParsingUtility.StaticParentNode) node.getMenuObject()).getCurrentSettings();
            if (currentParentNode != null) {
                if (isOn) {
                    currentParentNode.getActiveNodeId();
                    if (mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO) != null &&
                            mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO).getNodeId() == followMode) {
                        currentParentNode.setActiveNodeId(followMode);
                    } else if (mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO_PROJECTION) != null &&
                            mContextToNodeIdMap.get(CONTEXT_FOLLOW_VIDEO_PROJECTION).getNodeId() == followMode) {
                        currentParentNode.setActiveNodeId(followMode);
                    } else if (mContextToNodeIdMap.get(CONTEXT_FOLLOW_AUDIO) != null &&
                            mContextToNodeIdMap.get(CONTEXT_FOLLOW_AUDIO).getNodeId() == followMode) {
                        currentParentNode.setActiveNodeId(followMode);
                    } else if (mContextToNodeIdMap.get(CONTEXT_FOLLOW_COLOR) != null &&
                            mContextToNodeIdMap.get(CONTEXT_FOLLOW_COLOR).getNodeId() == followMode) {
                        currentParentNode.setActiveNodeId(followMode);
                    } else if (mContextToNodeIdMap.get(CONTEXT_LOUNGE_LIGHT) != null &&
                            mContextToNodeIdMap.get(CONTEXT_LOUNGE_LIGHT).getNodeId() == followMode) {
                        currentParentNode.setActiveNodeId(followMode);
                    }
                } else {
                    if (mContextToNodeIdMap.get(CONTEXT_STYLE_OFF) != null) {
                        currentParentNode.setActiveNodeId(mContextToNodeIdMap.get(CONTEXT_STYLE_OFF).getNodeId());
                    }
                }
            }
        }
    }

    /**
     * Finds the list entry whose English translation equals numberString, whatever the device
     * locale, and returns its enum id, or -1 when nothing matches or the list is null. Entries
     * whose translations are "1" and "2" with numberString "2" give the second entry's enum id.
     * Casts the node's menu object to ListMenuObject.
     */
    public int getEnumIdForStringTranslation(AmbilightParsingUtility.AmbilightNode node, String numberString) {
        TLog.i(LOG, "getEnumIdForStringTranslation: " + numberString);
        List<AmbilightParsingUtility.StaticListMenuObject> staticListMenuObjects = ((AmbilightParsingUtility.ListMenuObject) node.getMenuObject()).getListMenuObjects();
        if (staticListMenuObjects != null) {
            for (int i = 0; i < staticListMenuObjects.size(); i++) {
                String stringId = staticListMenuObjects.get(i).getStringId();
                String stringTranslation = mEnglishTranslationMap.get(stringId);
                if (TextUtils.equals(numberString, stringTranslation)) {
                    return staticListMenuObjects.get(i).getEnumId();
                }
            }
        } else {
            TLog.w(LOG, "menuobjects are null");
        }
        return -1;
    }

    /**
     * True once any fetch has completed or setSettingUpdated was called.
     */
    public boolean isSettingDataUpdated() {
        return mSettingDataUpdated;
    }

    /**
     * Suppresses the first MENU_SETTINGS_FETCHED message without a fetch.
     */
    public void setSettingUpdated() {
        mSettingDataUpdated = true;
    }

    /**
     * Maps are cleared in place, so holders of the same references, such as the tree handed to the
     * callback, see them empty; with an English locale both translation maps are one object, so
     * both empty. The stored etag is removed, so the next fetch is sent without one.
     * mEnglishTranslationMap and mRequiredNodeIds are not touched.
     */
    public void clearData() {
        TLog.i(LOG, "inside clear data");
        if (mIdToNodeMap != null) {
            mIdToNodeMap.clear();
        }
        if (mStringIdToTranslationMap != null) {
            mStringIdToTranslationMap.clear();
        }
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_MENU_SETTINGS_ETAG, null);
        mEtag = null;
        mContextToNodeIdMap.clear();
        mSettingDataUpdated = false;
        mSettingsFetchFailed = false;
        mStringsFetched = false;
        // Both completion flags are false until the next structure response.
        mCurrentFetched = false;
        mRetry = false;
    }

    /**
     * True after a structure error or a repeated current-settings failure, until a completed
     * fetch, an update or a clear.
     */
    public boolean isSettingsFetchFailed() {
        return mSettingsFetchFailed;
    }

    /**
     * Clears only the failure flag; cached data and completion flags stay.
     */
    public void clearFetchFailure() {
        mSettingsFetchFailed = false;
    }
}
