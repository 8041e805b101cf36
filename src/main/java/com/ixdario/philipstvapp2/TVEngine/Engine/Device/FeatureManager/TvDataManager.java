/*
 * Gathers one TV's data for the app: channel and favourite lists, ambilight menu, strings and
 * current settings, and the installed application list. Most work goes to ChannelDataHelper,
 * ChannelFavMarkReorderDataManager, TvSettingsDataManager and an app-list downloader, each built
 * with this class as its callback target, while DatabaseManager returns stored data through the
 * IAllTvDatabaseCallback methods here. start registers for app-wide messages and runs
 * startDownData, either at once or when JSON_SERVICE_STARTED arrives. If setupForFullUpdate ran
 * first, startDownData downloads from the TV; otherwise it loads from the database. mDbGetStatus
 * is shared by the database and ambilight callbacks: it says whether stored ambilight data can be
 * used and whether data fetched from the TV must be written back.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDataHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelFavMarkReorderDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelMasterTableItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelTableItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * One instance serves one AppDevice. Message handling, database results, app-list results and
 * ambilight results all arrive through the interface methods below and change the same fields.
 */
public class TvDataManager implements IDeviceService, DatabaseManager.IAllTvDatabaseCallback, Handler.Callback, DeviceFunctions.TvAppControl.TvAppsCallback, TvSettingsDataManager.IAmbilightDataManagerCallbacks {
    private static final String LOG = "TvDataManager";
    private final AppDevice mDevice;
    private final DatabaseManager mDataBaseManager;
    /**
     * Holds every received application in the order delivered. It is cleared and refilled on each
     * onApplicationListReceived, and downloadApplicationList only requests a new list while it is
     * empty.
     */
    private final List<TvApplicationList.AppDetails> mAllApplicationsList = new ArrayList<>();
    /**
     * The next three lists are filled from mAllApplicationsList by the exact type strings "app",
     * "game" and "smartinfo".
     */
    private final List<TvApplicationList.AppDetails> mApplicationList = new ArrayList<>();
    private final List<TvApplicationList.AppDetails> mSmartInfoList = new ArrayList<>();
    private final List<TvApplicationList.AppDetails> mGamesList = new ArrayList<>();
    /**
     * Set true by onDbGetStarted. It goes false on database failure, in
     * clearFetchDbSettingsStatus, or when any ambilight payload read from the database is null or
     * empty. While false, ambilight data received from the TV is inserted into the database.
     */
    private boolean mDbGetStatus;
    private final TvSettingsDataManager mTvSettingsDataManager;
    private final DeviceFunctions.TvAppControl mApplicationListDownloader;
    private final ChannelFavMarkReorderDataManager mFavMarkReorderDataManager;
    /**
     * Built with this class as its Handler.Callback, so messages pumped to it run handleMessage on
     * the looper of the thread that constructed this manager.
     */
    private final Handler mHandler = new Handler(this);
    /**
     * Moves to FULL_UPDATE through setupForFullUpdate, to STARTING through startDownData, to READY
     * when the database load ends, and back to IDLE on stop.
     */
    private TvDataState mCurrentTVDataState = TvDataState.IDLE;
    /**
     * True when start found the JSON service not yet running. The JSON_SERVICE_STARTED message
     * then runs the deferred startDownData once and clears this flag.
     */
    private boolean bJsonServiceNull = false;
    private final ChannelDataHelper mChannelDataHelper;
    /**
     * Set to FULL_UPDATE only by the full-update branch of startDownData and reset by stop.
     * onDbGetSuccess and onDbGetFailure read it to decide whether ambilight data must be fetched
     * from the TV.
     */
    private TvDataState mTvTargetState = TvDataState.IDLE;

    /**
     * This and the favourite-list methods up to sendNewFavListNameOnTv forward unchanged to
     * mFavMarkReorderDataManager, which keeps the pending add, remove and reorder edits.
     */
    public void sendReorderedList(String channelList, AbstractList<Integer> list, ChannelFavMarkReorderDataManager.IUpdateFavoriteListener updateFavoriteListener) {
        mFavMarkReorderDataManager.updateTVWithReorderedList(channelList, list, updateFavoriteListener);
    }

    public void deleteFavoriteList(String channelListId) {
        mFavMarkReorderDataManager.deleteFavoriteList(channelListId);
    }

    public boolean checkIfKeyExistInFavList(String key) {
        return mFavMarkReorderDataManager.isInFavList(key);
    }

    public void addChannelsInFavList(String favListId, ChannelItem chItem) {
        mFavMarkReorderDataManager.addFavChannels(favListId, chItem);
    }

    public void updateTvWithFavouriteList(String currentChannelListId, ChannelFavMarkReorderDataManager.IUpdateFavoriteListener updateFavoriteListener) {
        mFavMarkReorderDataManager.updateTvWithFavouriteList(currentChannelListId, updateFavoriteListener);
    }

    public void mergeAddRemoveFavListWithType(String masterId) {
        mFavMarkReorderDataManager.mergeAddRemoveListWithID(masterId);
    }

    public void resetAddRemoveFavDataManager() {
        mFavMarkReorderDataManager.resetData();
    }

    public void removeChannelsInFavList(String favListId) {
        mFavMarkReorderDataManager.removeFavChannels(favListId);
    }

    public void removeChannelsInFavList(ChannelItem chItem) {
        mFavMarkReorderDataManager.removeFavChannels(chItem);
    }

    public void addChannelsToFavList(ChannelItem chItem) {
        mFavMarkReorderDataManager.addFavChannels(chItem);
    }

    public Map<String, ChannelItem> fetchCurrentList() {
        return mFavMarkReorderDataManager.getCurrentList();
    }

    public void sendNewFavListNameOnTv(String chFavListID, String newName, ChannelFavMarkReorderDataManager.IEditFavoriteListener editFavoriteListener) {
        mFavMarkReorderDataManager.renameFavListNameOnTv(chFavListID, newName, editFavoriteListener);
    }

    /**
     * Transitions: setupForFullUpdate sets FULL_UPDATE, startDownData sets STARTING, the database
     * success and failure callbacks set READY, and stop sets IDLE.
     */
    public enum TvDataState {
        IDLE,
        FULL_UPDATE,
        STARTING,
        READY,
        ERROR
    }


    /**
     * The collaborators are created after mDataBaseManager is assigned, because ChannelDataHelper
     * takes it as an argument. Each helper receives this as its callback target. The JUnit
     * assertions throw AssertionError when the engine or its database manager is null.
     */
    public TvDataManager(AppDevice device) {
        TLog.d(LOG, "TvDataManager Constructor Called for ip:" + device.getDeviceIPAddress() + ",name:" + device.getDbDevice().getDeviceName());
        mDevice = device;
        Assert.assertNotNull(LOG, device);
        AppEngine engine = AppEngine.getInstance();
        Assert.assertNotNull(LOG, engine);
        mDataBaseManager = engine.getDataBaseManager();
        Assert.assertNotNull(LOG, mDataBaseManager);
        mTvSettingsDataManager = new TvSettingsDataManager(mDevice, this);
        mApplicationListDownloader = DeviceDiversityFactory.getDeviceFunctionApps(mDevice, this);
        mFavMarkReorderDataManager = new ChannelFavMarkReorderDataManager(mDevice, this);
        mChannelDataHelper = new ChannelDataHelper(mDevice, mDataBaseManager, this);
    }

    // UI related methods
    public void getUIChannelList(Collection<String> visible, Collection<String> hidden) {
        mChannelDataHelper.getUIChannelList(visible, hidden);
    }

    public void getFavUIChannelList(Collection<String> visible, Collection<String> hidden) {
        mChannelDataHelper.getUIFavChannelList(visible, hidden);
    }

    public ChannelTableItem getChannelTableItem(String favListId) {
        return mChannelDataHelper.getChannelTableItem(favListId);
    }

    public String getParentChannelListID(String channelListId) {
        return mChannelDataHelper.getParentChannelListID(channelListId);
    }

    public String getChannelType(String channelListId) {
        return mChannelDataHelper.getChannelType(channelListId);
    }

    public ChannelItem getChannelItem(String id) {
        return mChannelDataHelper.getChannelItem(id);
    }

    public ChannelItem getChannelItemByScid(String channelScid) {
        return mChannelDataHelper.getChannelItemByScid(channelScid);
    }

    public String getChannelListVerion(String channelListId) {
        return mChannelDataHelper.getChannelListVerion(channelListId);
    }

    public String getScidListVersion(String currentChannelListId) {
        return mChannelDataHelper.getScidListVersion(currentChannelListId);
    }

    public int getChannelItemCount(String channelListId) {
        return mChannelDataHelper.getChannelItemCount(channelListId);
    }

    /**
     * A null list id returns null without calling the helper.
     */
    public List<ChannelItem> getChannelList(String channelListId) {
        return channelListId != null ? mChannelDataHelper.getChannelList(channelListId) : null;
    }

    public ChannelItem getChannelItem(String currentChannelListId, String channelId) {
        return mChannelDataHelper.getChannelItem(currentChannelListId, channelId);
    }

    public int getIndexOf(String currentChannelListId, String currentChannelID) {
        return mChannelDataHelper.getIndexOf(currentChannelListId, currentChannelID);
    }

    public ChannelItem getChannelItem(String currentChannelListId, int currentChannelIndex, boolean excludeHiddenFlag) {
        return mChannelDataHelper.getChannelItem(currentChannelListId, currentChannelIndex, excludeHiddenFlag);
    }

    @Override
    public DeviceServiceType getServiceType() {
        return DeviceServiceType.TV_DATA_MANAGER;
    }

    @Override
    public boolean isRunning() {
        // True in every state except IDLE, so a manager prepared with setupForFullUpdate counts as
        // running even before start.
        return (mCurrentTVDataState != TvDataState.IDLE);
    }

    /**
     * 60 * 1000 ms is one minute. The event id 1000 is checked in handleMessage before the id is
     * mapped to a MessageID.
     */
    private static final long HEALTH_CHECK_DELAY = 60 * 1000;
    private static final int HEALTH_CHECK_EVENT = 1000;

    /**
     * 15000 ms, that is, 15 seconds.
     */
    private static final long MAPPING_REQ_RETRY_TIMEOUT = 15000L;

    /**
     * Reads the state at entry, so setupForFullUpdate must come before this call. The full-update
     * branch clears the cached settings and resets mDbGetStatus before it starts the channel
     * download, which lets ambilight data from the TV be saved to the database. The other branch
     * loads everything from the database, and the results come back through onDbGetStarted,
     * onGetChannelMasterTableData, onGetChannelList and onDbGetSuccess or onDbGetFailure. The
     * application list is requested in both cases.
     */
    public void startDownData() {
        if (mCurrentTVDataState == TvDataState.FULL_UPDATE) {
            TLog.i(LOG, "start(FULL_UPDATE)==> downloadAllTvData()");
            mTvTargetState = TvDataState.FULL_UPDATE;
            mTvSettingsDataManager.clearData();
            clearFetchDbSettingsStatus();
            downloadAllTvData();
        } else {
            TLog.i(LOG, "start()==> getAllTvDataDatabase()");
            mDataBaseManager.getAllTvDataDatabase(this);
        }
        downloadApplicationList();
        // STARTING replaces FULL_UPDATE here, so a later startDownData takes the database branch
        // unless setupForFullUpdate is called again.
        mCurrentTVDataState = TvDataState.STARTING;
    }

    /**
     * Passes this as the callback, the same way startDownData does for the full database load.
     */
    public void fetchAmbilightDatasFromDb() {
        mDataBaseManager.getAmbilightDataDatabase(this);
    }



    private void clearFetchDbSettingsStatus() {
        mDbGetStatus = false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * The handler is registered before the JSON service check, so that JSON_SERVICE_STARTED can
     * still reach handleMessage when the download has to wait.
     */
    @Override
    public void start() {
        TLog.d(LOG, "TV start()==> ip:" + mDevice.getDeviceIPAddress() + ", name:" + mDevice.getDbDevice().getDeviceName());
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
        if (JsonService.bJsonServiceStart == false) {
            TLog.d(LOG, "start() getJsonService is null");
            bJsonServiceNull = true;
        } else {
            startDownData();
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every pending message and runnable on
     * mHandler. Channel data and the application list stay cached, so a later start skips the
     * app-list download if that list is already filled.
     */
    @Override
    public void stop() {
        TLog.d(LOG, "TV Data Manager Stopped for ip:" + mDevice.getDeviceIPAddress() + ",name :" + mDevice.getDbDevice().getDeviceName());
        bJsonServiceNull = false;
        mCurrentTVDataState = TvDataState.IDLE;
        mTvTargetState = TvDataState.IDLE;
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return mCurrentTVDataState == TvDataState.READY;
    }

    public TvDataState getCurrentTVDataState() {
        return mCurrentTVDataState;
    }


    /**
     * Sets the state directly, with no download, message or callback.
     */
    public void setCurrentTVDataState(TvDataState tvDataState) {
        this.mCurrentTVDataState = tvDataState;
    }

    /**
     * Resets the recording server tag preference to null, then clears the ambilight settings and
     * the channel data both in memory and in the database.
     */
    public void clearTvData() {
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_SERVER_TAG_RECORDING, null);
        mTvSettingsDataManager.clearData();
        mChannelDataHelper.clearTvData();
        TLog.i(LOG, "clearing channel table data");
        mDataBaseManager.deleteChannelTables();
    }

    /**
     * Same as clearTvData, but the settings and the preference are kept.
     */
    public void clearTvChannelData() {
        mChannelDataHelper.clearTvData();
        mDataBaseManager.deleteChannelTables();
    }

    /**
     * Has an effect only if startDownData runs afterwards, directly or through start.
     */
    public void setupForFullUpdate() {
        TLog.d(LOG, "setupForFullUpdate for ip:" + mDevice.getDeviceIPAddress() + ",name: " + mDevice.getDbDevice().getDeviceName());
        mCurrentTVDataState = TvDataState.FULL_UPDATE;
    }

    private void downloadAllTvData() {
        TLog.i(LOG, "downloadAllTvData()");
        mChannelDataHelper.downloadAllTvData();
    }

    /**
     * Starts the same channel download as the full-update branch, but does not set mTvTargetState
     * or clear the settings, so no ambilight fetch follows.
     */
    public void downloadTVChannel() {
        mChannelDataHelper.downloadAllTvData();
    }

    public boolean downloadFinished() {
        return mChannelDataHelper.isTvChannelDownloadFinish();
    }

    public int getTotalChannelCount() {
        return mChannelDataHelper.getTotalChannelCount();
    }


    @Override
    public void onDbGetStarted() {
        TLog.i(LOG, "DB Started Successfully");
        mDbGetStatus = true;
    }


    /**
     * Works in two passes so that a favourite list can find its parent whatever order the database
     * returns. Pass one maps every non-favourite master table. Pass two attaches each favourite to
     * the parent found by getParentID. For example, with [fav F1 (parent M1), master M1], pass one
     * maps M1 and pass two adds F1 under M1 and maps F1 too. The cast relies on the parents put
     * into the map in pass one being ChannelMasterTableItem.
     */
    @Override
    public void onGetChannelMasterTableData(List<ChannelDbItem> dbChannelItemList) {
        TLog.i(LOG, "onGetChannelMasterTableData");
        for (ChannelDbItem item : dbChannelItemList) {
            if (!item.isFavorite()) {
                ChannelMasterTableItem masterItem = new ChannelMasterTableItem(item);
                mChannelDataHelper.addParentChannelTableListItem(masterItem);
                mChannelDataHelper.putChannelTableMapItem(item.getID(), masterItem);
                TLog.i(LOG, "Channel Master Table added:" + item.getID());
            }
        }
        for (ChannelDbItem item : dbChannelItemList) {
            if (item.isFavorite()) {
                ChannelMasterTableItem parentTable = (ChannelMasterTableItem) mChannelDataHelper.getChannelTableItemFromMap(item.getParentID());
                parentTable.addFavoriteChannelTableItem(item);
                ChannelTableItem channelTableItem = parentTable.getFavChannelTable(item.getID());
                mChannelDataHelper.putChannelTableMapItem(channelTableItem.getId(), channelTableItem);
                TLog.i(LOG, "Channel Master Table added:" + channelTableItem.getId() + ",parent:" + parentTable.getId());
            }
        }

        TLog.i(LOG, "Channel Master Table updated");
        // The device is told first, then the app-wide CHANNEL_MASTER_TABLE_UPDATED message goes
        // out, after both passes are complete.
        mDevice.onChannelMasterTableUpdated();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED);
    }

    public ChannelDataHelper.TVChannelsDownloadState getChannelListDownloadState(String channelListId) {
        return mChannelDataHelper.getChannelListDownloadState(channelListId);
    }


    /**
     * Sorts the received list in place before it is stored on the table. A null list means the
     * database had no channels for this table, so they are requested again through the helper. An
     * id with no known table is only logged.
     */
    @Override
    public void onGetChannelList(String masterListId, List<ChannelItem> dbChannelItemList) {
        final ChannelTableItem channelTableItem = mChannelDataHelper.getChannelTableItemFromMap(masterListId);
        TLog.i(LOG, "onGetChannelList:Received ChannelDB List from Database:" + dbChannelItemList);
        if (channelTableItem != null) {
            if (dbChannelItemList != null) {
                TLog.i(LOG, "onGetChannelList:Received List from Database:" + dbChannelItemList.size() + ",for Type:" + masterListId);
                Collections.sort(dbChannelItemList, new Comparator<ChannelItem>() {
                    @Override
                    public int compare(ChannelItem lhs, ChannelItem rhs) {
                        int compare;
                        try {
                            // Presets are compared as numbers, so "3" sorts before "10", where a
                            // string compare would put "10" first, and "1" sorts before "1.5".
                            compare = Double.compare(Double.parseDouble(lhs.getPresetId()), Double.parseDouble(rhs.getPresetId()));
                        } catch (NumberFormatException | NullPointerException e) {
                            // Fallback when a preset is not a number or is null. Two non-null
                            // presets are compared as strings, so "A1" against "5" gives a
                            // positive result because 'A' sorts after '5'. A null on either side
                            // gives -1.
                            TLog.d(LOG, "Error while parsing preset values");
                            String left = lhs.getPresetId();
                            String right = rhs.getPresetId();
                            compare = (left != null && right != null) ? left.compareTo(right) : -1;
                        }
                        return compare;
                    }
                });
                channelTableItem.setList(dbChannelItemList);
            } else {
                TLog.e(LOG, "onGetChannelList:not found from Database:for Type:" + masterListId);
                mChannelDataHelper.fetchChannelsForChannelList(channelTableItem.getDbItem(), null);
            }
        } else {
            TLog.e(LOG, "onGetChannelList:Table item not found for Type:" + masterListId);
        }
    }

    /**
     * Both database outcomes end in READY, so the app can go on without stored data. On a full
     * update with mDbGetStatus false, the whole ambilight data set is fetched from the TV. With
     * mDbGetStatus true, only the current settings are fetched. In any other target state nothing
     * more is requested.
     */
    @Override
    public void onDbGetSuccess() {
        mCurrentTVDataState = TvDataState.READY;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
        if (!mDbGetStatus && mTvTargetState == TvDataState.FULL_UPDATE) {
            downloadAmbilightDataFromTv();
        } else if (mTvTargetState == TvDataState.FULL_UPDATE) {
            downloadAmbilightCurrentSettingsFromTv();
        }
    }

    /**
     * Clearing mDbGetStatus makes the ambilight data received later from the TV get stored through
     * onMenuStructureReceived and the other insert callbacks.
     */
    @Override
    public void onDbGetFailure() {
        mCurrentTVDataState = TvDataState.READY;
        mDbGetStatus = false;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
        if (mTvTargetState == TvDataState.FULL_UPDATE) {
            downloadAmbilightDataFromTv();
        }
    }

    /**
     * Passes the new version from the MENU_SETTINGS_CURRENT_VERSION message.
     * downloadAmbilightCurrentSettingsFromTv passes null instead.
     */
    public void onAmbilightCurrentSettingsChanged(String version) {
        TLog.i(LOG, "onMenusettings version changed to : " + version);
        mTvSettingsDataManager.fetchCurrentSettingsFromTv(version);
    }

    public AmbilightParsingUtility.AmbilightNode getNode(String id) {
        return mTvSettingsDataManager.getNode(id);
    }

    public Map<String, AmbilightParsingUtility.AmbilightNode> getContextToNodeIdMap() {
        return mTvSettingsDataManager.getContextToNodeIdMap();
    }

    public void updateNode(List<AmbilightParsingUtility.AmbilightNode> nodes, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings listener) {
        mTvSettingsDataManager.updateNode(nodes, listener);
    }

    /**
     * Only when the database supplied the settings: marks them updated and clears the fetch
     * failure, so isSettingUpdated and isSettingsFetchFailed then report the stored copy.
     */
    public void useDbSettings() {
        if (mDbGetStatus) {
            mTvSettingsDataManager.setSettingUpdated();
            mTvSettingsDataManager.clearFetchFailure();
        }
    }

    public boolean isSettingsAvailableFromDb() {
        return mDbGetStatus;
    }

    /**
     * Gives false when the device has no feature record.
     */
    public boolean isHueAvailable() {
        DeviceFeatures features = mDevice.getDbDevice().getDeviceFeatures();
        boolean res = false;
        if (features != null) {
            res = features.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.HUE);
        }
        TLog.i(LOG, "isHueFeatureAvailable=" + res);
        return res;
    }

    public boolean isAmbilightAvailable() {
        DeviceFeatures features = mDevice.getDbDevice().getDeviceFeatures();
        return features != null && features.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT);
    }

    public boolean isAmbilightOn() {
        return mTvSettingsDataManager.isAmbilightOn();
    }

    public void setAmbilight(boolean toSwitchOn) {
        mTvSettingsDataManager.setAmbilight(toSwitchOn);
    }

    public void updateAmbilight(boolean toSwitchOn, int mode) {
        mTvSettingsDataManager.updateAmbilight(toSwitchOn, mode);
    }

    public void setAmbilightHue(boolean val) {
    }

    public boolean isSettingUpdated() {
        return mTvSettingsDataManager.isSettingDataUpdated();
    }

    public boolean isSettingsFetchFailed() {
        return mTvSettingsDataManager.isSettingsFetchFailed();
    }

    public String getTranslation(String key) {
        return mTvSettingsDataManager.getTranslation(key);
    }

    /**
     * Every path returns false, so the Handler's own handleMessage also runs after this callback.
     * The health-check id returns early, before it is mapped to a MessageID. Registered messages
     * with no case here end at default.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HEALTH_CHECK_EVENT) {
            return false;
        }
        MessagePumpEngine.MessageID msgId = MessagePumpEngine.MessageID.getID(msg.what);
        switch (msgId) {
            case BM_FOREGROUND:
                // Refreshes the channel list database on return to foreground only when the TV's
                // JSON version is below 5 and it has JSON notifications. Version 4 with that
                // capability refreshes; version 5 does not.
                if (mDevice.getDbDevice().getJsonVersion() < 5 && mDevice.hasCapability(DeviceServiceType.JSON_NOTIFICATION)) {
                    mChannelDataHelper.getChannelListDB();
                }
                break;
            case JSON_SERVICE_STARTED:
                TLog.i(LOG, "JSON service has started, download application list  and SCID if its empty");
                if (bJsonServiceNull == true) {
                    // The flag is cleared before startDownData, so a repeated JSON_SERVICE_STARTED
                    // does not start a second download.
                    bJsonServiceNull = false;
                    startDownData();
                }
                break;
            case ADM_TV_CAPABILITY_ADDED:
                if (AppEngine.getInstance() == null) {
                    TLog.i(LOG + "--Neek", "ADM_TV_CAPABILITY_ADDED==> AppEngine is NULL");
                }
                break;
            case TVC_WOWLAN_STATE_CHANGED:
                if (AppEngine.getInstance() != null) {
                    AppEngine.getInstance().updateDeviceEntry(mDevice);
                } else {
                    TLog.i(LOG + "--Neek", "TVC_WOWLAN_STATE_CHANGED==> AppEngine is NULL");
                }
                break;
            case TVC_NETTV_VERSION_UPDATED:
                if (AppEngine.getInstance() != null) {
                    AppEngine.getInstance().updateDeviceEntry(mDevice);
                } else {
                    TLog.i(LOG + "--Neek", "TVC_NETTV_VERSION_UPDATED==> AppEngine is NULL");
                }
                break;

            case MENU_SETTINGS_CURRENT_VERSION:
                TLog.i(LOG, "on MENU_SETTINGS_CURRENT_VERSION message recieved: " + msg.obj);
                // msg.obj is cast to String, and a null version is ignored.
                if (msg.obj != null) {
                    onAmbilightCurrentSettingsChanged((String) msg.obj);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public List<Integer> getRequiredNodeIds() {
        return mTvSettingsDataManager.getRequiredNodeIds();
    }

    public void downloadAmbilightDataFromTv() {
        TLog.i(LOG, "downloadAmbilightDataFromTv()");
        mTvSettingsDataManager.fetchAmbilightSettingsFromTv();
    }

    /**
     * A null version passes no version to the current-settings fetch, unlike
     * onAmbilightCurrentSettingsChanged.
     */
    public void downloadAmbilightCurrentSettingsFromTv() {
        TLog.d(LOG, "downloadAmbilightCurrentSettingsFromTv");
        mTvSettingsDataManager.fetchCurrentSettingsFromTv(null);
    }

    /**
     * Called with the menu read from the database. A missing menu clears mDbGetStatus, so
     * onDbGetSuccess fetches the full ambilight data from the TV on a full update, and
     * onMenuStructureReceived saves it.
     */
    @Override
    public void onGetAmbilightMenu(String data, String eTag) {
        TLog.w(LOG, "onGetAmbilightMenu: eTag = " + eTag);
        TLog.w(LOG, "onGetAmbilightMenu: menu = " + data);
        if (data == null || data.isEmpty()) {
            //we do not receive menuStructure, we will download from tv
            mDbGetStatus = false;
        } else {
            mTvSettingsDataManager.onMenuStructureReceived(null, data, false, eTag);
        }
    }

    /**
     * Same rule as onGetAmbilightMenu, applied to the translated strings. The last argument of
     * onStringsReceived is false here and true in onGetAmbilightEnglishStrings.
     */
    @Override
    public void onGetAmbilightStrings(String data) {
        TLog.w(LOG, "onGetAmbilightStrings: strings = " + data);
        if (data == null || data.isEmpty()) {
            //we do not receive ambilightStrings, we will download from tv
            mDbGetStatus = false;
        } else {
            mTvSettingsDataManager.onStringsReceived(null, data, false, false);
        }
    }

    @Override
    public void onGetAmbilightEnglishStrings(String data) {
        TLog.w(LOG, "onGetAmbilightEnglishStrings: strings = " + data);
        if (data == null || data.isEmpty()) {
            //we do not receive ambilightStrings, we will download from tv
            mDbGetStatus = false;
        } else {
            mTvSettingsDataManager.onStringsReceived(null, data, false, true);
        }
    }

    /**
     * An empty payload here also clears mDbGetStatus. That switches onDbGetSuccess from a
     * current-settings refresh to a full download, if the empty payload arrives first.
     */
    @Override
    public void onGetAmbilightCurrentSettings(String data) {
        TLog.w(LOG, "onGetAmbilightCurrentSettings: current settings = " + data);
        if (data == null || data.isEmpty()) {
            //we do not receive ambilightcurrentsettings, we will download from tv
            mDbGetStatus = false;
        } else {
            mTvSettingsDataManager.onMenuStructureCurrentSettingsReceived(null, data, false);
        }
    }

    @Override
    public void dataNotChanged() {
        //tvDataManager should fetch data from db
        TLog.i(LOG, "ondataNotChanged,so fetching old data from database");
    }

    @Override
    public void onMenuTreeMapRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> nodes, String version) {
        TLog.d(LOG, "onMenuTreeMapRecieved: nodes=" + nodes);
    }


    /**
     * Writes the TV's menu to the database only while the stored copy is missing or unusable. The
     * two string callbacks below follow the same guard.
     */
    @Override
    public void onMenuStructureReceived(String data, String eTag) {
        if (!mDbGetStatus) {
            mDataBaseManager.insertAmbilightMenu(data, mDevice, eTag);
        }
    }

    @Override
    public void onStringTranslationReceived(String strings) {
        if (!mDbGetStatus) {
            mDataBaseManager.insertAmbilightStrings(strings, mDevice);
        }
    }

    @Override
    public void onEnglishStringReceived(String string) {
        if (!mDbGetStatus) {
            mDataBaseManager.insertAmbilightEnglishStrings(string, mDevice);
        }
    }

    /**
     * Unlike the menu and strings, the current settings are written every time, whatever
     * mDbGetStatus holds.
     */
    @Override
    public void onCurrentSettingsReceived(String data) {
        mDataBaseManager.insertAmbilightCurrentSettings(data, mDevice);
    }


    public void onDeviceDiscovered() {
        TLog.i(LOG, "device online, download data: " + mDevice.getDeviceIPAddress() + " name: " + mDevice.getFriendlyName());

    }

    public void onDeviceLost() {

    }


    @Override
    public void onStringTranslationMapRecieved(Map<String, String> translationMap) {
    }

    @Override
    public void onEnglishTranslationMapRecieved(Map<String, String> englishDataMap) {
    }

    public void updateTVContextChannelVersion(AbsNotifyService.TvCurrentInfo currentInfo) {
        mChannelDataHelper.updateTVContextChannelVersion(currentInfo);
    }

    /**
     * Any JSONException raised by the helper goes to the caller.
     */
    public JSONObject getJsonChannelListDB(AbsNotifyService.TvCurrentInfo currentInfo) throws JSONException {
        return mChannelDataHelper.getJsonChannelListDB(currentInfo);
    }

    public void refreshChannelListDBsForV1() throws JSONException {
        mChannelDataHelper.refreshChannelListDBsForV1();
    }

    public void onTVActivityChanged(ChannelItem channelItem, ChannelDbItem infoItem) {
    }

    /**
     * The listener is called through the IOnTVCurrentChannelItemListener declared below.
     */
    public void checkTVCurrentChannelItem(String parentChannelListId, IOnTVCurrentChannelItemListener listener) {
        mChannelDataHelper.checkTVCurrentChannelItem(parentChannelListId, listener);
    }

    public List<ChannelItem> getAllChannelList() {
        return mChannelDataHelper.getAllChannelList();
    }

    public void clearAllPlayableUrls() {
        mChannelDataHelper.clearAllPlayableUrls();
    }

    public void onChannelDbResponse(List<ChannelDbItem> response) {
        mChannelDataHelper.onChannelDbResponse(response);
    }

    public List<ChannelMasterTableItem> getParentChannelList() {
        return mChannelDataHelper.getParentChannelList();
    }

    public String getEmptyFavoriteListID() {
        return mChannelDataHelper.getEmptyFavoriteListID();
    }

    public int getFavListCount() {
        return mChannelDataHelper.getFavListCount();
    }

    public String getChannelListByname(String name) {
        return mChannelDataHelper.getChannelListByname(name);
    }

    public interface IOnTVCurrentChannelItemListener {
        void onTVCurrentChannelItem(ChannelTableItem TVCurrentChannelTable, ChannelItem TVcurrentChannelItem);
    }


    public interface IOnTvDataManagerEvents {
        void onChannelMasterTableUpdated();
    }

    /**
     * The same array is used to register in start and to unregister in stop. handleMessage acts on
     * six of these ten ids.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]
            {
                    MessagePumpEngine.MessageID.EPG_SIGN_ON_COMPLETED,
                    MessagePumpEngine.MessageID.BM_FOREGROUND,
                    MessagePumpEngine.MessageID.TVC_EPG_SOURCE_UPDATED,
                    MessagePumpEngine.MessageID.TVC_NETTV_VERSION_UPDATED,
                    MessagePumpEngine.MessageID.TVC_WOWLAN_STATE_CHANGED,
                    MessagePumpEngine.MessageID.JSON_SERVICE_STARTED,
                    MessagePumpEngine.MessageID.RECORDING_LIST_REFETCH,
                    MessagePumpEngine.MessageID.TVC_APP_VERSION_CHANGED,
                    MessagePumpEngine.MessageID.MENU_SETTINGS_CURRENT_VERSION,
                    MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED
            };


    /**
     * Checks the given device, not mDevice.
     */
    public boolean isLocalAlDataSaved(AppDevice appDevice) {
        return mDataBaseManager.isAlLocalDataSaved(appDevice);
    }

    /**
     * Returns the live internal list, not a copy, so its contents change when the next application
     * list is received.
     */
    public List<TvApplicationList.AppDetails> getAllApplicationsList() {
        return mAllApplicationsList;
    }

    /**
     * Requests the list only while it is empty and only if the factory gave a downloader. A
     * received list that is null or empty keeps it empty, so the next start asks again.
     */
    public void downloadApplicationList() {
        if (mAllApplicationsList.isEmpty()) {
            TLog.i(LOG, "application list is empty, downloading");
            if (mApplicationListDownloader != null) {
                mApplicationListDownloader.getAsync();
            }
        }
    }

    /**
     * All four lists are cleared first, so a null list leaves them empty. The broadcast carries
     * the list exactly as received, null included.
     */
    @Override
    public void onApplicationListReceived(List<TvApplicationList.AppDetails> detailsList, String menuTreeVersion) {
        TLog.i(LOG, "onApplicationListReceived with version: " + menuTreeVersion);
        mAllApplicationsList.clear();
        mApplicationList.clear();
        mGamesList.clear();
        mSmartInfoList.clear();
        if (detailsList != null) {
            TLog.i(LOG, "ApplicationList is not null: " + detailsList.size());
            mAllApplicationsList.addAll(detailsList);
            configureAndSetAppAndGamesList(detailsList);
        } else {
            TLog.i(LOG, "list is null");
        }
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APPS_LIST_RECEIVED, detailsList);
    }

    /**
     * The stored lists are left unchanged, and the error code is logged but not sent with the
     * message.
     */
    @Override
    public void onApplicationListError(int error) {
        TLog.w(LOG, "onApplicationListError : " + error);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APPS_LIST_ERROR);
    }

    /**
     * Matching is exact and case-sensitive. For types ["app", "game", "App", null], the first goes
     * to the applications list, the second to the games list, and the last two stay only in
     * mAllApplicationsList.
     */
    private void configureAndSetAppAndGamesList(Iterable<TvApplicationList.AppDetails> allAppsList) {
        // Separate the applications, games and smart info lists
        for (TvApplicationList.AppDetails appDetails : allAppsList) {
            String type = appDetails.getType();
            if ("app".equals(type)) {
                mApplicationList.add(appDetails);
            } else if ("game".equals(type)) {
                mGamesList.add(appDetails);
            } else if ("smartinfo".equals(type)) {
                mSmartInfoList.add(appDetails);
            }
        }
    }
}
