/*
 * Keeps one TV's data for the app: its channel tables and channel lists, its installed
 * applications and its Ambilight settings. Most calls are delegated to ChannelDataHelper for
 * channels, TvSettingsDataManager for settings and ChannelFavMarkReorderDataManager for
 * favourites. start() registers for app messages, then calls startDownData(), or waits for
 * JSON_SERVICE_STARTED if the JSON service is not yet running. startDownData() either downloads
 * everything from the TV, when setupForFullUpdate() ran first, or loads the stored copy through
 * the database callbacks, which end in READY plus a TV_DATA_MANAGER_READY broadcast. The shared
 * mDbGetStatus flag records whether Ambilight data came from the database; while it is false,
 * Ambilight responses from the TV are written to the database.
 */
package com.ixdario.philipstvapp2.device;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.ChannelMasterTableItem;
import com.ixdario.philipstvapp2.dataclass.ChannelTableItem;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.dataclass.RcidMap;
import com.ixdario.philipstvapp2.json.TvApplicationList;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.DatabaseManager;
import com.ixdario.philipstvapp2.services.JsonService;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Acts as the callback target for the database manager, its own Handler, the application list
 * downloader and the settings manager, so results from all of these come back into this one
 * object.
 */
public class TvDataManager  implements IDeviceService, DatabaseManager.IAllTvDatabaseCallback, Handler.Callback, DeviceFunctions.TvAppControl.TvAppsCallback, TvSettingsDataManager.IAmbilightDataManagerCallbacks {
    private static final String LOG = "TvDataManager";

    /**
     * The same array is passed to addAppMessageHandler in start() and to removeAppMessageHandler
     * in stop(), so registration and removal cover the same IDs.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[] {
            MessagePumpEngine.MessageID.EPG_SIGN_ON_COMPLETED,
            MessagePumpEngine.MessageID.BM_FOREGROUND,
            MessagePumpEngine.MessageID.TVC_EPG_SOURCE_UPDATED,
            MessagePumpEngine.MessageID.TVC_NETTV_VERSION_UPDATED,
            MessagePumpEngine.MessageID.TVC_WOWLAN_STATE_CHANGED,
            MessagePumpEngine.MessageID.JSON_SERVICE_STARTED,
            MessagePumpEngine.MessageID.RECORDING_LIST_REFETCH,
            MessagePumpEngine.MessageID.TVC_APP_VERSION_CHANGED,
            MessagePumpEngine.MessageID.MENU_SETTINGS_CURRENT_VERSION,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED};

    private static final long HEALTH_CHECK_DELAY = 60 * 1000;
    /**
     * A raw Message.what value that handleMessage rejects before it maps what to a MessageID.
     */
    private static final int HEALTH_CHECK_EVENT = 1000;
    private static final long MAPPING_REQ_RETRY_TIMEOUT = 15 * 1000;
    /**
     * Set by onDbGetStarted. Cleared at the start of a full update, on database failure, and
     * whenever a stored Ambilight part is null or empty. onDbGetSuccess uses it to choose between
     * a full Ambilight download and a current-settings refresh.
     */
    private boolean mDbGetStatus;


    @Override
    public boolean isRunning() {
        // True in every state except IDLE, including FULL_UPDATE, which setupForFullUpdate sets
        // before start() runs.
        return (mCurrentTVDataState != TvDataState.IDLE);
    }

    /**
     * The constructor and stop() set IDLE, setupForFullUpdate sets FULL_UPDATE, startDownData sets
     * STARTING, and both database callbacks set READY.
     */
    protected enum TvDataState {
        IDLE, FULL_UPDATE, STARTING, READY, ERROR,
    }

    public interface IOnTvDataManagerEvents {
        void onChannelMasterTableUpdated();
    }

    public interface IOnTVCurrentChannelItemListener {
        void onTVCurrentChannelItem(ChannelTableItem listTable, ChannelItem currentChannel);
    }

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so this object must be
     * created on a thread that has one, and handleMessage then runs on that thread.
     */
    private final Handler mHandler = new Handler(this);
    private final AppDevice mDevice;
    private final DatabaseManager mDataBaseManager;
    private final TvSettingsDataManager mTvSettingsDataManager;
    private final DeviceFunctions.TvAppControl mApplicationListDownloader;
    private final ChannelFavMarkReorderDataManager mFavMarkReorderDataManager;
    /**
     * All four lists are cleared and refilled together in onApplicationListReceived. This one
     * holds every entry, and the next three hold subsets by type. The getters hand out these live
     * lists.
     */
    private final List<TvApplicationList.AppDetails> mAllApplicationsList = new ArrayList<>();
    private final List<TvApplicationList.AppDetails> mApplicationList = new ArrayList<>();
    private final List<TvApplicationList.AppDetails> mGamesList = new ArrayList<>();
    private final List<TvApplicationList.AppDetails> mSmartInfoList = new ArrayList<>();
    /**
     * Replaced as a whole, never merged, each time the database delivers a non-null mapping.
     */
    private final Map<String, RcidMap.RcidMapObject> mRcidMap = new HashMap<>();
    private TvDataState mCurrentTVDataState;
    /**
     * Set when start() finds the JSON service not yet started, so that the JSON_SERVICE_STARTED
     * message later runs the deferred startDownData().
     */
    private boolean bJsonServiceNull;
    /**
     * Becomes FULL_UPDATE only when startDownData takes the download path. The database callbacks
     * read it to decide whether to fetch Ambilight data from the TV afterwards.
     */
    private TvDataState mTvTargetState;
    private final ChannelDataHelper mChannelDataHelper;

    /**
     * Needs a running AppEngine with a database manager, which the asserts check. Each helper is
     * built with this instance as its callback, so their results come back through the methods
     * below.
     */
    public TvDataManager(AppDevice device) {
        mCurrentTVDataState = TvDataState.IDLE;
        bJsonServiceNull = false;
        mTvTargetState = TvDataState.IDLE;
        TLog.d(LOG, "TvDataManager Constructor Called for " + "ip:"+device.getDeviceIPAddress() + ",name:" + device.getDbDevice().getDeviceName());
        Assert.assertNotNull(LOG, device);
        mDevice = device;
        AppEngine appEngine = AppEngine.getInstance();
        Assert.assertNotNull(LOG, appEngine);
        mDataBaseManager = appEngine.getDataBaseManager();
        Assert.assertNotNull(LOG, mDataBaseManager);
        mTvSettingsDataManager = new TvSettingsDataManager(device, this);
        mFavMarkReorderDataManager = new ChannelFavMarkReorderDataManager(device, this);
        mApplicationListDownloader = DeviceDiversityFactory.getDeviceFunctionApps(device, this);
        mChannelDataHelper = new ChannelDataHelper(device, mDataBaseManager, this);
    }

    public void getUIChannelList(Collection<String> listIds, Collection<String> listNames) {
        mChannelDataHelper.getUIChannelList(listIds, listNames);
    }

    public void getFavUIChannelList(Collection<String> listIds, Collection<String> listNames) {
        mChannelDataHelper.getUIFavChannelList(listIds, listNames);
    }

    public ChannelTableItem getChannelTableItem(String listId) {
        return mChannelDataHelper.getChannelTableItem(listId);
    }

    public String getParentChannelListID(String listId) {
        return mChannelDataHelper.getParentChannelListID(listId);
    }

    public String getChannelType(String listId) {
        return mChannelDataHelper.getChannelType(listId);
    }

    public ChannelItem getChannelItem(String itemId) {
        return mChannelDataHelper.getChannelItem(itemId);
    }

    public ChannelItem getChannelItemByScid(String scid) {
        return mChannelDataHelper.getChannelItemByScid(scid);
    }

    public String getChannelListVerion(String listId) {
        return mChannelDataHelper.getChannelListVerion(listId);
    }

    public String getScidListVersion(String listId) {
        return mChannelDataHelper.getScidListVersion(listId);
    }

    public int getChannelItemCount(String listId) {
        return mChannelDataHelper.getChannelItemCount(listId);
    }

    /**
     * A null listId returns null without calling the helper.
     */
    public List<ChannelItem> getChannelList(String listId) {
        if(listId != null)
            return mChannelDataHelper.getChannelList(listId);
        return null;
    }

    public ChannelItem getChannelItem(String listId, String channelId) {
        return mChannelDataHelper.getChannelItem(listId, channelId);
    }

    public int getIndexOf(String listId, String channelId) {
        return mChannelDataHelper.getIndexOf(listId, channelId);
    }

    public ChannelItem getChannelItem(String listId, int index, boolean wrapAround) {
        return mChannelDataHelper.getChannelItem(listId, index, wrapAround);
    }

    @Override
    public DeviceServiceType getServiceType() {
        return IDeviceService.DeviceServiceType.TV_DATA_MANAGER;
    }

    /**
     * The FULL_UPDATE check must come before the state is set to STARTING at the end. Otherwise a
     * second call, or a call after the first, always takes the database path. The download path
     * clears the cached settings and mDbGetStatus first, so settings fetched from the TV are
     * stored again. The application list is requested on both paths, but only if none is cached.
     */
    public void startDownData() {
        if (mCurrentTVDataState == TvDataState.FULL_UPDATE) {
            TLog.i(LOG, "start(FULL_UPDATE)==> downloadAllTvData()");
            mTvTargetState = TvDataState.FULL_UPDATE;
            mTvSettingsDataManager.clearData();
            clearFetchDbSettingsStatus();
            downloadAllTvData();
        }else {
            TLog.i(LOG, "start()==> getAllTvDataDatabase()");
            // Results arrive asynchronously through onDbGetStarted, onGetChannelMasterTableData,
            // onGetChannelList, onGetRcidMapping, the Ambilight getters, and finally
            // onDbGetSuccess or onDbGetFailure.
            mDataBaseManager.getAllTvDataDatabase(this);
        }
        downloadApplicationList();
        mCurrentTVDataState = TvDataState.STARTING;
    }

    public void fetchAmbilightDatasFromDb(){
        mDataBaseManager.getAmbilightDataDatabase(this);
    }

    private void clearFetchDbSettingsStatus(){
        mDbGetStatus=false;
    }

    @Override
    public void start() {
        TLog.d(LOG, "TV " + "start()==> ip:"+mDevice.getDeviceIPAddress() + ", name:" + mDevice.getDbDevice().getDeviceName());
        // Registration comes before the JSON service check, so a JSON_SERVICE_STARTED sent after
        // this point reaches handleMessage and can start the deferred download.
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);

        // check the JSON service is running or not
        if (!JsonService.bJsonServiceStart) {
            TLog.d(LOG, "start() getJsonService is null");
            bJsonServiceNull = true;
        }else {
            startDownData();
        }
    }

    @Override
    public void stop() {
        // Resetting both states means a later start() loads from the database unless
        // setupForFullUpdate is called again. removeCallbacksAndMessages(null) drops every pending
        // message for this handler, not only the registered IDs.
        TLog.d(LOG, "TV Data Manager Stopped for "+"ip:" + mDevice.getDeviceIPAddress() + ",name :" + mDevice.getDbDevice().getDeviceName());
        bJsonServiceNull = false;
        mCurrentTVDataState = TvDataState.IDLE;
        mTvTargetState = TvDataState.IDLE;
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return (mCurrentTVDataState == TvDataState.READY);
    }

    protected TvDataState getCurrentTVDataState() {
        return mCurrentTVDataState;
    }

    protected void setCurrentTVDataState(TvDataState state) {
        mCurrentTVDataState = state;
    }

    /**
     * Should be called to clear out any TV specific data
     */
    public void clearTvData() {
        // Setting the recording server tag to null removes that preference, in addition to the
        // in-memory and stored channel data cleared below.
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_SERVER_TAG_RECORDING, null);
        mTvSettingsDataManager.clearData();
        mChannelDataHelper.clearTvData();
        TLog.i(LOG, "clearing channel table data");
        mDataBaseManager.deleteChannelTables();
    }


    /**
     * Should be called to clear out the TV channel data
     */
    public void clearTvChannelData() {
        mChannelDataHelper.clearTvData();
        mDataBaseManager.deleteChannelTables();
    }

    /**
     * Only changes the state. It takes effect when start() or startDownData() runs next.
     */
    public void setupForFullUpdate() {
        TLog.d(LOG, "setupForFullUpdate for " + "ip:"+mDevice.getDeviceIPAddress() + ",name: " + mDevice.getDbDevice().getDeviceName());
        mCurrentTVDataState = TvDataState.FULL_UPDATE;
    }

    private void downloadAllTvData() {
        TLog.i(LOG, "downloadAllTvData()");
        mChannelDataHelper.downloadAllTvData();

        // A missing JSON_NOTIFICATION capability is only logged; the download goes ahead anyway.
        if (!mDevice.hasCapability(DeviceServiceType.JSON_NOTIFICATION)) {
            TLog.e(LOG, "downloadAllTvData()==> no JSON_NOTIFICATION");
        }
    }


    /**
     * Re-downloads channels only, without touching the state, the target state or the settings,
     * unlike the full-update path in startDownData.
     */
    public void downloadTVChannel()
    {
        mChannelDataHelper.downloadAllTvData();
    }

    public int getTotalChannelCount() {
        return mChannelDataHelper.getTotalChannelCount();
    }


    ////////////////////////////////// DATA BASE DATA FETCHING ///////////////////////////////////////

    @Override
    public void onDbGetStarted() {
        TLog.i(LOG,"DB Started Successfully");
        mDbGetStatus = true;
    }

    @Override
    public void onGetChannelMasterTableData(List<ChannelDbItem> items) {
        TLog.i(LOG, "onGetChannelMasterTableData");

        for (ChannelDbItem item : items) {
            if(!item.isFavorite()) {
                ChannelMasterTableItem parent = new ChannelMasterTableItem(item);
                mChannelDataHelper.addParentChannelTableListItem(parent);
                mChannelDataHelper.putChannelTableMapItem(item.getID(), parent);
                TLog.i(LOG, "Channel Master Table added:"+item.getID());
            }
        }

        ChannelTableItem table;
        ChannelMasterTableItem parent;
        for (ChannelDbItem item : items) {
            if(item.isFavorite()) {
                parent = (ChannelMasterTableItem)mChannelDataHelper.getChannelTableItemFromMap(item.getParentID());
                parent.addFavoriteChannelTableItem(item);
                table = parent.getFavChannelTable(item.getID());
                // The favourite table is also mapped under its own ID, so getChannelTableItem
                // works for favourite lists as well as masters.
                mChannelDataHelper.putChannelTableMapItem(table.getId(), table);
                TLog.i(LOG, "Channel Master Table added:"+table.getId()+",parent:"+parent.getId());
            }

        }
        TLog.i(LOG, "Channel Master Table updated");
        // The device is told first, then the app-wide CHANNEL_MASTER_TABLE_UPDATED message is
        // broadcast.
        mDevice.onChannelMasterTableUpdated();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED);
    }

    @Override
    public void onGetChannelList(String listType, List<ChannelItem> items) {
        // listType is the table ID used as the key by onGetChannelMasterTableData, so master
        // tables must already be loaded for a list to be attached.
        ChannelTableItem table = mChannelDataHelper.getChannelTableItemFromMap(listType);
        TLog.i(LOG, "onGetChannelList:Received ChannelDB List from Database:" + items);
        if (table != null) {
            if(items != null){
                TLog.i(LOG, "onGetChannelList:Received List from Database:" + items.size() + ",for Type:"+listType);
                // Sorts the caller's list in place by preset number. Presets that parse as numbers
                // come first in numeric order. The others follow and are compared as strings, with
                // null presets last.
                Collections.sort(items, new Comparator<ChannelItem>() {
                    @Override
                    public int compare(ChannelItem lhs, ChannelItem rhs) {
                        Double lhsPreset = parsePreset(lhs.getPresetId());
                        Double rhsPreset = parsePreset(rhs.getPresetId());
                        // Example with presets "10", "2", "abc" and null: 2.0 and 10.0 compare
                        // numerically, giving "2" before "10" rather than the string order "10" <
                        // "2". "abc" comes after both, and null comes after "abc".
                        if (lhsPreset != null && rhsPreset != null)
                            return Double.compare(lhsPreset, rhsPreset);
                        if (lhsPreset != null || rhsPreset != null)
                            return lhsPreset != null ? -1 : 1;
                        String lhsPresetId = lhs.getPresetId();
                        String rhsPresetId = rhs.getPresetId();
                        if (lhsPresetId == null || rhsPresetId == null)
                            return lhsPresetId == null ? (rhsPresetId == null ? 0 : 1) : -1;
                        return lhsPresetId.compareTo(rhsPresetId);
                    }
                });
                // The table keeps the sorted list that was passed in.
                table.setList(items);
            }else{
                TLog.e(LOG, "onGetChannelList:not found from Database:for Type:"+listType);
                // No stored channels for a known table, so the helper is asked to fetch that
                // table's channels instead.
                mChannelDataHelper.fetchChannelsForChannelList(table.getDbItem(), null);
            }
        }else{
            TLog.e(LOG, "onGetChannelList:Table item not found for Type:"+listType);
        }
    }

    /**
     * Returns null for a null or non-numeric preset, which moves that item to the string-compared
     * group. Double.parseDouble also accepts decimals such as "1.5" and ignores surrounding
     * whitespace.
     */
    private static Double parsePreset(String presetId) {
        if (presetId == null)
            return null;
        try {
            return Double.parseDouble(presetId);
        } catch (NumberFormatException ex) {
            TLog.d(LOG,"Error while parsing preset values");
            return null;
        }
    }

    @Override
    public void onGetRcidMapping(Map<String, RcidMap.RcidMapObject> map) {
        if (map != null) {
            mRcidMap.clear();
            mRcidMap.putAll(map);
            TLog.i(LOG, "onGetRcidMapping:Received List from Database:" + map.size());
            mChannelDataHelper.updateRcidMapping(map);
        }else{
            TLog.i(LOG, "onGetRcidMapping : Database entry is null");
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.RCID_ETAG, null);
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.RCID_EXPIRY_TAG, null);
        }
    }

    @Override
    public void onDbGetSuccess() {
        TLog.i(LOG, "onDbGetSuccess()==> true");
        mCurrentTVDataState = TvDataState.READY;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
        if(!mDbGetStatus && mTvTargetState == TvDataState.FULL_UPDATE){
            downloadAmbilightDataFromTv();
        }else if(mTvTargetState == TvDataState.FULL_UPDATE){
            downloadAmbilightCurrentSettingsFromTv();
        }
    }

    @Override
    public void onDbGetFailure() {
        TLog.w(LOG, "On DB Get Failure()==> true");
        mCurrentTVDataState = TvDataState.READY;
        mDbGetStatus = false;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
        if(mTvTargetState == TvDataState.FULL_UPDATE)
            downloadAmbilightDataFromTv();
    }

     /**
      * Called from handleMessage on MENU_SETTINGS_CURRENT_VERSION, with the version carried by the
      * message.
      */
     public void onAmbilightCurrentSettingsChanged(String version){
         TLog.i(LOG, "onMenusettings version changed to : "+version);
         mTvSettingsDataManager.fetchCurrentSettingsFromTv(version);
     }

    public AmbilightParsingUtility.AmbilightNode getNode(String contentQuery) {
        return mTvSettingsDataManager.getNode(contentQuery);
    }

    public Map<String, AmbilightParsingUtility.AmbilightNode> getContextToNodeIdMap() {
        return mTvSettingsDataManager.getContextToNodeIdMap();
    }

    public void updateNode(List<AmbilightParsingUtility.AmbilightNode> nodes) {
        mTvSettingsDataManager.updateNode(nodes);
    }

    public boolean isAmbilightOn() {
        return mTvSettingsDataManager.isAmbilightOn();
    }

    public void setAmbilight(boolean isOn) {
        mTvSettingsDataManager.setAmbilight(isOn);
    }

    public void updateAmbilight(boolean isOn, int hex) {
        mTvSettingsDataManager.updateAmbilight(isOn, hex);
    }

    /**
     * Acts only when settings came from the database. It then marks them as updated and clears any
     * earlier fetch failure, so the stored copy is treated as current.
     */
    public void useDbSettings(){
        if(mDbGetStatus){
            mTvSettingsDataManager.setSettingUpdated();
            mTvSettingsDataManager.clearFetchFailure();
        }
    }

    //to know whether settings are loaded from database or not
    public boolean isSettingsAvailableFromDb(){
        return mDbGetStatus;
    }

    /**
     * Returns false when the device has no feature record.
     */
    public boolean isHueAvailable() {
        boolean isHueFeatureAvailable = false;
        DeviceFeatures deviceFeatures = mDevice.getDbDevice().getDeviceFeatures();
        if (deviceFeatures != null) {
            isHueFeatureAvailable = deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.HUE);
        }
        TLog.i(LOG, "isHueFeatureAvailable=" + isHueFeatureAvailable);
        return isHueFeatureAvailable;
    }

    public boolean isAmbilightAvailable() {
        boolean isambiLightFeatureAvailable = false;
        DeviceFeatures deviceFeatures = mDevice.getDbDevice().getDeviceFeatures();
        if (deviceFeatures != null) {
            isambiLightFeatureAvailable = deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT);
        }
        return isambiLightFeatureAvailable;
    }

    public void setAmbilightHue(boolean isOn) {

    }
    public boolean isSettingUpdated() {
        return mTvSettingsDataManager.isSettingDataUpdated();
    }


    public boolean isSettingsFetchFailed(){
        return mTvSettingsDataManager.isSettingsFetchFailed();
    }

    public String getTranslation(String actualString) {
        return mTvSettingsDataManager.getTranslation(actualString);
    }

    @Override
    public boolean handleMessage(Message msg) {

        if(msg.what == HEALTH_CHECK_EVENT){
            return false;
        }

        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
        switch (id) {
            case BM_FOREGROUND:
                // Example: JSON version 4 with JSON_NOTIFICATION re-reads the channel list DB on
                // return to the foreground, while version 5 or higher does nothing here.
                if (mDevice.getDbDevice().getJsonVersion() < 5) {
                    if(mDevice.hasCapability(DeviceServiceType.JSON_NOTIFICATION)) {
                        mChannelDataHelper.getChannelListDB();
                    }
                }
                break;

            case ADM_TV_CAPABILITY_ADDED:
                if(AppEngine.getInstance() == null){
                    TLog.i(LOG + "--Neek", "ADM_TV_CAPABILITY_ADDED==> AppEngine is NULL");
                }
                break;

            case TVC_WOWLAN_STATE_CHANGED:
                if (AppEngine.getInstance() != null) {
                    // Update other Utils which are dependent on device object
                    AppEngine.getInstance().updateDeviceEntry(mDevice);
                }else{
                    TLog.i(LOG + "--Neek", "TVC_WOWLAN_STATE_CHANGED==> AppEngine is NULL");
                }
                break;

            case TVC_NETTV_VERSION_UPDATED:
                if (AppEngine.getInstance() != null) {
                    // Update other Utils which are dependent on device object
                    AppEngine.getInstance().updateDeviceEntry(mDevice);
                }else{
                    TLog.i(LOG + "--Neek", "TVC_NETTV_VERSION_UPDATED==> AppEngine is NULL");
                }
                break;

            case EPG_SIGN_ON_COMPLETED:
                break;

            case TVC_EPG_SOURCE_UPDATED:
                break;
            case JSON_SERVICE_STARTED:
                TLog.i(LOG, "JSON service has started, download application list  and SCID if its empty");
                if(bJsonServiceNull){
                    // Runs only when start() deferred the download because the JSON service was
                    // not running.
                    startDownData();
                }
                break;
            case TVC_APP_VERSION_CHANGED:
                TLog.i(LOG, "TVC_APP_VERSION_CHANGED");
                if (mApplicationListDownloader != null) {
                    // Unlike downloadApplicationList, this refetches even when a list is already
                    // cached.
                    mApplicationListDownloader.getAsync();
                }
                break;

            case MENU_SETTINGS_CURRENT_VERSION:
                TLog.i(LOG, "on MENU_SETTINGS_CURRENT_VERSION message recieved: "+msg.obj);
                // The payload is cast to String, so senders must attach the version as a String.
                if(msg.obj!=null){
                    onAmbilightCurrentSettingsChanged((String)msg.obj);
                }
                break;
            default:
                break;
        }
        return false;
    }


    ////////////////////////////////// APPLICATION LIST ///////////////////////////////////////

    public void downloadApplicationList()
    {
        if (mAllApplicationsList.isEmpty()) {
            TLog.i(LOG,"application list is empty, downloading");
            if (mApplicationListDownloader != null) {
                mApplicationListDownloader.getAsync();
            }
        }
    }

    @Override
    public void onApplicationListReceived(final List<TvApplicationList.AppDetails> applications, final String versionStr) {
        TLog.i(LOG, "onApplicationListReceived with version: " + versionStr);

        mAllApplicationsList.clear();
        mApplicationList.clear();
        mGamesList.clear();
        mSmartInfoList.clear();

        if (null != applications) {
            TLog.i(LOG, "ApplicationList is not null: " + applications.size());
            mAllApplicationsList.addAll(applications);
            configureAndSetAppAndGamesList(applications);
        } else {
            TLog.i(LOG, "list is null");
        }

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APPS_LIST_RECEIVED, applications);
    }

    /**
     * Types are matched exactly and case-sensitively against "app", "game" and "smartinfo". Any
     * other type, such as "App", stays only in mAllApplicationsList.
     */
    private void configureAndSetAppAndGamesList(final Iterable<TvApplicationList.AppDetails> applications) {
        for (TvApplicationList.AppDetails appAndGame : applications) {
            final String appType = appAndGame.getType();
            if ("app".equals(appType)) {
                mApplicationList.add(appAndGame);
            } else if ("game".equals(appType)) {
                mGamesList.add(appAndGame);
            } else if ("smartinfo".equals(appType)) {
                mSmartInfoList.add(appAndGame);
            }
        }
    }

    @Override
    public void onApplicationListError(final int errorCode) {
        TLog.w(LOG, "onApplicationListError : " + errorCode);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APPS_LIST_ERROR);
    }

    /**
     * Returns the live list, which the next onApplicationListReceived clears and refills.
     */
    public List<TvApplicationList.AppDetails> getApplicationList(){
        return mApplicationList;
    }

    public List<TvApplicationList.AppDetails> getGamesList(){
        return mGamesList;
    }

    public List<TvApplicationList.AppDetails> getAllApplicationsList(){
        return mAllApplicationsList;
    }

    public List<TvApplicationList.AppDetails> getSmartInfoList() {
        return mSmartInfoList;
    }


    ////////////////////////////////// ALL SET CHANNEL / CHANNEL SWITCH ///////////////////////////////////////

    public ChannelDataHelper.TVChannelsDownloadState getChannelListDownloadState(String listId) {
        return mChannelDataHelper.getChannelListDownloadState(listId);
    }

    public void downloadAmbilightDataFromTv() {
        TLog.i(LOG, "downloadAmbilightDataFromTv()");
        // Fetches the full Ambilight data, unlike the current-settings-only call below, which
        // passes a null version.
        mTvSettingsDataManager.fetchAmbilightSettingsFromTv();
    }

    public void downloadAmbilightCurrentSettingsFromTv(){
        TLog.d(LOG,"downloadAmbilightCurrentSettingsFromTv");
        mTvSettingsDataManager.fetchCurrentSettingsFromTv(null);
    }

    public List<Integer> getRequiredNodeIds() {
        return mTvSettingsDataManager.getRequiredNodeIds();
    }

    @Override
    public void dataNotChanged() {
        TLog.i(LOG,"ondataNotChanged,so fetching old data from database");
    }

    @Override
    public void onMenuTreeMapRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> menuMap, String scid) {
        TLog.d(LOG,"onMenuTreeMapRecieved: nodes="+menuMap);
    }

    @Override
    public void onGetAmbilightMenu(String jsonString, String eTag) {
        TLog.w(LOG, "onGetAmbilightMenu: eTag = " + eTag);
        TLog.w(LOG, "onGetAmbilightMenu: menu = " + jsonString);
        if (jsonString != null && !jsonString.isEmpty()) {
            mTvSettingsDataManager.onMenuStructureReceived(null, jsonString, false, eTag);
        }else{
            mDbGetStatus = false;
        }
    }

    @Override
    public void onGetAmbilightStrings(String jsonString) {
        TLog.w(LOG, "onGetAmbilightStrings: strings = " + jsonString);
        if (jsonString != null && !jsonString.isEmpty()) {
            mTvSettingsDataManager.onStringsReceived(null, jsonString, false, false);
        }else{
            mDbGetStatus = false;
        }
    }

    @Override
    public void onGetAmbilightEnglishStrings(String jsonString) {
        TLog.w(LOG, "onGetAmbilightEnglishStrings: strings = " + jsonString);
       if (jsonString != null && !jsonString.isEmpty()) {
            // Same as onGetAmbilightStrings, except that the last argument is true for the English
            // strings.
            mTvSettingsDataManager.onStringsReceived(null, jsonString, false, true);
        }else{
           mDbGetStatus = false;
        }
    }

    @Override
    public void onGetAmbilightCurrentSettings(String currentSettings) {
        TLog.w(LOG, "onGetAmbilightCurrentSettings: current settings = " + currentSettings);
        if (currentSettings != null && !currentSettings.isEmpty()) {
            mTvSettingsDataManager.onMenuStructureCurrentSettingsReceived(null, currentSettings, false);
        }else{
            mDbGetStatus = false;
        }
    }

    @Override
    public void onMenuStructureReceived(String scid, String response) {
       if(!mDbGetStatus){
            mDataBaseManager.insertAmbilightMenu(scid, mDevice, response);
        }

    }

    @Override
    public void onStringTranslationReceived(String response) {
        if(!mDbGetStatus){
            mDataBaseManager.insertAmbilightStrings(response, mDevice);
        }

    }

    @Override
    public void onStringTranslationMapRecieved(Map<String, String> localisedTextToEnglishMap) {

    }

    @Override
    public void onEnglishStringReceived(String response) {
        if(!mDbGetStatus){
            mDataBaseManager.insertAmbilightEnglishStrings(response, mDevice);
        }
    }

    @Override
    public void onEnglishTranslationMapRecieved(Map<String, String> englishTextToNodeIdMap) {

    }

    @Override
    public void onCurrentSettingsReceived(String response) {
        // Unlike the menu and strings, the current settings are stored every time they arrive,
        // whatever mDbGetStatus holds.
        mDataBaseManager.insertAmbilightCurrentSettings(response, mDevice);
    }

    ////////////////////////////////// FAV MARK AND REORDER REST CALLS ///////////////////////////////

    public void sendReorderedList(String listId, AbstractList<Integer> reordertList) {
        mFavMarkReorderDataManager.updateTVWithReorderedList(listId, reordertList);
    }

    public void deleteFavoriteList(String listID) {
        mFavMarkReorderDataManager.deleteFavoriteList(listID);
    }

    public boolean checkIfKeyExistInFavList(String key) {
        return mFavMarkReorderDataManager.isInFavList(key);
    }

    public void addChannelsInFavList(final String scid , final ChannelItem channel) {
        mFavMarkReorderDataManager.addFavChannels(scid,channel);
    }

    public void updateTvWithFavouriteList(String id){
        mFavMarkReorderDataManager.updateTvWithFavouriteList(id);
    }

    // pass the List id to merge the Add and Remove List
    public void mergeAddRemoveFavListWithType(String listID){
        mFavMarkReorderDataManager.mergeAddRemoveListWithID(listID);
    }

    public void resetAddRemoveFavDataManager(){
        mFavMarkReorderDataManager.resetData();
    }

    public void removeChannelsInFavList(String key) {
        mFavMarkReorderDataManager.removeFavChannels(key);
    }

    public void removeChannelsInFavList(ChannelItem remChannel) {
        mFavMarkReorderDataManager.removeFavChannels(remChannel);
    }

    public void addChannelsToFavList(ChannelItem addChannel) {
        mFavMarkReorderDataManager.addFavChannels(addChannel);
    }

    public Map<String,ChannelItem> fetchCurrentList(){
       return mFavMarkReorderDataManager.getCurrentList();
    }

    /**
     * The outcome of the rename is reported through callback, not through a return value.
     */
    public void sendNewFavListNameOnTv(String oldName, String newName,final ChannelFavMarkReorderDataManager.IEditFavoriteListener callback){
        mFavMarkReorderDataManager.renameFavListNameOnTv(oldName, newName, callback);
    }

    public void onDeviceDiscovered() {
        // Only logs; no download starts here.
        TLog.d(LOG, "onDeviceDiscovered()==> true");
        TLog.i(LOG, "device online, download data: "+ mDevice.getDeviceIPAddress() + " name: " + mDevice.getFriendlyName());
    }

    public void onDeviceLost() {

    }

    public void onTVActivityChanged(ChannelItem channel, ChannelDbItem activity) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    public void updateTVContextChannelVersion(final AbsNotifyService.TvCurrentInfo tvCurrentInfo){
        mChannelDataHelper.updateTVContextChannelVersion(tvCurrentInfo);
    }

    public JSONObject getJsonChannelListDB(final AbsNotifyService.TvCurrentInfo currentInfo) throws JSONException {
        return mChannelDataHelper.getJsonChannelListDB(currentInfo);
    }

    public void refreshChannelListDBsForV1() throws JSONException{
        mChannelDataHelper.refreshChannelListDBsForV1();
    }

    /**
     * The result comes back through callback, with the matching table and channel for scid.
     */
    public void checkTVCurrentChannelItem(final String scid, final IOnTVCurrentChannelItemListener callback){
        mChannelDataHelper.checkTVCurrentChannelItem(scid, callback);
    }

    public List<ChannelItem> getAllChannelList(){
        return mChannelDataHelper.getAllChannelList();
    }

    public void clearAllPlayableUrls(){
        mChannelDataHelper.clearAllPlayableUrls();
    }

    public void onChannelDbResponse(List<ChannelDbItem> dbResponse){
        mChannelDataHelper.onChannelDbResponse(dbResponse);
    }

    public List<ChannelMasterTableItem> getParentChannelList(){
        return mChannelDataHelper.getParentChannelList();
    }

    public String getEmptyFavoriteListID(){
        return mChannelDataHelper.getEmptyFavoriteListID();
    }

    public String getChannelListByname(String listName){
        return mChannelDataHelper.getChannelListByname(listName);
    }

    /**
     * Asks the database manager whether local data is saved for the given device, which may differ
     * from this manager's own device.
     */
    public boolean isLocalAlDataSaved(AppDevice device){
        return mDataBaseManager.isAlLocalDataSaved(device);
    }
}
