/*
 * Puts four database helpers (devices, channels, ambilight menu settings and custom modes) behind
 * one application service, with start and stop bringing all four up and down together and
 * reporting to the engine. Most methods wrap their work in a Runnable and hand it to the matching
 * helper's submit, so they return at once and results arrive later through the callback interfaces
 * declared here. The methods ending in Sync, the custom-mode getters and isAlLocalDataSaved call
 * the helpers directly on the calling thread instead. The bulk load in getAllTvDataDatabase reads
 * the ambilight data and every channel table in a fixed callback order, bracketed by a started
 * signal and either a success or a failure signal.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelTableItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.ChannelDatabaseHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.CustomModes;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceDatabaseHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.MenuSettingsDatabaseHelper2;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.ModesDatabaseHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

import org.junit.Assert;

public class DatabaseManager implements IAppService {
    /**
     * Device table helper. Its queue also runs getAllTvDataDatabase and getAmbilightDataDatabase,
     * even though those loads read from the channel and menu settings helpers.
     */
    private final DeviceDatabaseHelper mDbHelper;

    /**
     * Channel helper: the master table of channel-list descriptors, the per-list channel rows,
     * favorites and channel logo ETags. All channel writes are queued here.
     */
    private final ChannelDatabaseHelper mChannelDbHelper;

    /**
     * Ambilight menu structure, localized strings, English strings and current settings, each
     * stored and read per AppDevice.
     */
    private final MenuSettingsDatabaseHelper2 mMenuSettingsDbHelper2;
    /**
     * Custom mode storage. Writes go through its queue, while reads are called directly.
     */
    private final ModesDatabaseHelper mModesDbHelper;

    /**
     * Supplies the selected device for ambilight reads and receives the started and stopped
     * notifications.
     */
    private final AppEngine mEngine;

    private static final String LOG = "DatabaseManager";

    public enum AuthenticationType {

        NONE,
        BASIC_ACCESS_AUTH,
        DIGEST_ACCESS_AUTH,
    }


    /**
     * Only creates the helpers. They are started in start().
     */
    public DatabaseManager(AppEngine engine) {
        mDbHelper = new DeviceDatabaseHelper(engine);
        mMenuSettingsDbHelper2 = new MenuSettingsDatabaseHelper2(engine);
        mChannelDbHelper = new ChannelDatabaseHelper(engine);
        mModesDbHelper = new ModesDatabaseHelper(engine);
        mEngine = engine;
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.DATA_SERVICE;
    }

    /**
     * @see IAppService#isRunning()
     */
    @Override
    public boolean isRunning() {
        return mDbHelper.isRunning(); // All other database threads are started at the same time, no need to check others.
    }

    /**
     * @see IAppService#start()
     */
    @Override
    public void start() {
        // All four helpers are started before the engine is told about this service.
        mDbHelper.start();
        mMenuSettingsDbHelper2.start();
        mChannelDbHelper.start();
        mModesDbHelper.start();
        mEngine.onServiceStarted(this);
    }

    /**
     * @see IAppService#pause()
     */
    @Override
    public void pause() {
        //DO Nothing
    }

    /**
     * @see IAppService#resume()
     */
    @Override
    public void resume() {
        //DO Nothing
    }

    /**
     * @see IAppService#stop()
     */
    @Override
    public void stop() {
        // The engine is notified only after all four helpers have been stopped.
        mDbHelper.stop();
        mMenuSettingsDbHelper2.stop();
        mChannelDbHelper.stop();
        mModesDbHelper.stop();
        mEngine.onServiceStopped(this);
    }

    /**
     * @see IAppService#isWifiDependent()
     */
    @Override
    public boolean isWifiDependent() {
        // Declares no WiFi dependency, unlike JsonService, which returns true.
        return false;
    }

    /**
     * Queued on the device helper and returns at once. Use updateDeviceEntrySync when the caller
     * must continue only after the row is written.
     */
    public void updateDeviceEntry(final DbDevice device) {
        mDbHelper.submit(new Runnable() {

            @Override
            public void run() {
                mDbHelper.updateDeviceEntry(device);

            }
        });
    }

    /**
     * Runs the query on the calling thread and bypasses the submit queue, so changes still queued
     * by updateDeviceEntry or deleteDevice may not be reflected yet.
     */
    public List<DbDevice> getAllDevicesSync() {
        return mDbHelper.getAllDevices();
    }


    /**
     * Same update as updateDeviceEntry, but executed directly on the caller's thread.
     */
    public void updateDeviceEntrySync(final DbDevice device) {
        mDbHelper.updateDeviceEntry(device);
    }

    public void deleteDevice(final DbDevice device) {
        mDbHelper.submit(new Runnable() {

            @Override
            public void run() {
                mDbHelper.deleteDevice(device);

            }
        });
    }

    /**
     * Stores the channel-list descriptors (the master table). getAllTvDatabaseLocal later reads
     * this table to decide which per-list tables to load.
     */
    public void insertChannelMasterTable(final List<ChannelDbItem> channelListArr) {

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {

                mChannelDbHelper.insertChannelMasterTable(channelListArr);

            }
        });
    }

    /**
     * Precondition: the descriptor must be a non-favorite list and the item must carry a version.
     * The JUnit asserts throw AssertionError on the caller's thread before anything is queued.
     */
    public void insertAllChannelData(final ChannelTableItem channelList) {

        Assert.assertFalse(LOG, channelList.getDbItem().isFavorite());
        Assert.assertNotNull(LOG, channelList.getVersion());

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {

                //update version info
                mChannelDbHelper.updateChannelMasterTable(channelList.getDbItem());
                // Both steps run in one queued task, and the master-table row is updated first so
                // its version info is written before the channel rows for that list.
                mChannelDbHelper.insertALLChData(channelList.getDbItem(), channelList.getList());
            }
        });
    }

    /**
     * Counterpart of insertAllChannelData for favorites. The descriptor must be marked favorite,
     * its channels are stored through insertFavChData, and they are read back with getFavChList.
     */
    public void insertFavChannelData(final ChannelDbItem favItem, final Iterable<ChannelItem> favChannelList) {

        Assert.assertTrue(LOG, favItem.isFavorite());

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {

                mChannelDbHelper.insertFavChData(favItem, favChannelList);
            }
        });
    }

    /**
     * Delete complete channels Tables
     */
    public void deleteChannelTables() {
        // purge is called on both helpers before the delete tasks are submitted, so the deletions
        // are queued after whatever purge does.
        mChannelDbHelper.purge();
        mMenuSettingsDbHelper2.purge();

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {
                mChannelDbHelper.deleteChannelTablesData();
            }
        });

        mMenuSettingsDbHelper2.submit(new Runnable() {

            @Override
            public void run() {
                mMenuSettingsDbHelper2.removeAmbilightMenuFromDB();
                mMenuSettingsDbHelper2.removeAmbilightStringsFromDB();
                mMenuSettingsDbHelper2.removeAmbilightEnglishStringsFromDB();
                // Clearing the stored menu ETag together with the ambilight rows keeps the
                // preference in step with the emptied table. insertAmbilightMenu sets it again
                // when a new menu is saved.
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_MENU_SETTINGS_ETAG, null);
            }
        });
        // Logged when the deletions are queued, not when they finish.
        TLog.d(LOG, "Channel Tables Deleted");
    }

    /**
     * When the table for id has no rows, the callback receives null instead of an empty list, so
     * callers must test for null rather than for emptiness.
     */
    public void getAllChannelList(final IAllTvDatabaseCallback cb, final String id) {

        Assert.assertNotNull(LOG, cb);

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {
                List<ChannelItem> list = mChannelDbHelper.getAllChList(id);
                if (!list.isEmpty()) {
                    cb.onGetChannelList(id, list);
                } else {
                    cb.onGetChannelList(id, null);
                }
            }
        });
    }

    /**
     * Same contract as getAllChannelList, but for the id of a favorite list.
     */
    public void getFavChannelList(final IAllTvDatabaseCallback cb, final String id) {

        Assert.assertNotNull(LOG, cb);

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {

                List<ChannelItem> list = mChannelDbHelper.getFavChList(id);
                if (!list.isEmpty()) {
                    cb.onGetChannelList(id, list);
                } else {
                    cb.onGetChannelList(id, null);
                }
            }
        });
    }

    /**
     * Get AllTvData for this device from database. This information is cached.
     */
    public void getAllTvDataDatabase(final IAllTvDatabaseCallback cb) {

        Assert.assertNotNull(LOG, cb);

        // The whole load runs as one task on the device helper's queue, not on the channel queue.
        mDbHelper.submit(new Runnable() {

            @Override
            public void run() {
                getAllTvDatabaseLocal(cb);
            }
        });
    }

    /**
     * Get AmbilightData for this device from database. This information is cached.
     */
    public void getAmbilightDataDatabase(final IAllTvDatabaseCallback cb) {
        // Unlike getAllTvDataDatabase, cb is not asserted. With a null cb the four reads still
        // run, but no callback and no AL_FETCHDATA_FROM_DB message is sent.
        mDbHelper.submit(new Runnable() {

            @Override
            public void run() {
                getAmbilightDatabaseLocal(cb);
            }
        });
    }

    /**
     * Get AllTvData for this device from database. This information is cached.
     */
    private void getAllTvDatabaseLocal(final IAllTvDatabaseCallback cb) {
        TLog.d(LOG, "getAllTvDatabaseLocal()");

        // The callback order is fixed: onDbGetStarted, the four ambilight callbacks, the master
        // table, every non-favorite list, every favorite list, and finally onDbGetSuccess.
        cb.onDbGetStarted();

        // Each ambilight read asks the engine for the selected device again rather than keeping
        // one value for the whole load.
        getAmbilightMenu(mEngine.getSelectedDevice(), cb);
        getAmbilightStrings(mEngine.getSelectedDevice(), cb);
        getEnglishAmbilightStrings(mEngine.getSelectedDevice(), cb);
        getAmbilightCurrentSettings(mEngine.getSelectedDevice(), cb);


        //get all chList
        List<ChannelDbItem> ccl = mChannelDbHelper.getChannelMasterTableData();
        // An empty master table ends the load with onDbGetFailure alone. onDbGetSuccess is not
        // called and no channel lists are reported, although the ambilight callbacks have already
        // fired.
        if (ccl.isEmpty()) {
            cb.onDbGetFailure();
            return;
        }
        cb.onGetChannelMasterTableData(ccl);
        // Two passes over the master table put every non-favorite list before any favorite list.
        // For descriptors A (all), F (favorite) and B (all), the lists arrive as A, B, F.
        for (ChannelDbItem item : ccl) {
            if (!item.isFavorite()) {
                String id = item.getID();
                TLog.d(LOG, "Getting All Channel Table for " + id);

                List<ChannelItem> list = mChannelDbHelper.getAllChList(id);

                if (!list.isEmpty()) {
                    cb.onGetChannelList(id, list);
                } else {
                    // An empty table is reported as null, the same as in getAllChannelList.
                    cb.onGetChannelList(id, null);
                }
            }
        }

        //get fav chList (if any)
        for (ChannelDbItem item : ccl) {
            if (item.isFavorite()) {
                String id = item.getID();
                TLog.d(LOG, "Getting Favorite Channel Table for " + id);

                List<ChannelItem> list = mChannelDbHelper.getFavChList(id);
                if (!list.isEmpty()) {
                    cb.onGetChannelList(id, list);
                } else {
                    cb.onGetChannelList(id, null);
                }
            }
        }
        cb.onDbGetSuccess();
    }

    /**
     * Get AmbilightData for this device from database. This information is cached.
     */
    private void getAmbilightDatabaseLocal(final IAllTvDatabaseCallback cb) {
        TLog.i(LOG, "getAmbilightDatabaseLocal");
        // The same four ambilight reads that open getAllTvDatabaseLocal, without the started,
        // success or failure callbacks.
        getAmbilightMenu(mEngine.getSelectedDevice(), cb);
        getAmbilightStrings(mEngine.getSelectedDevice(), cb);
        getEnglishAmbilightStrings(mEngine.getSelectedDevice(), cb);
        getAmbilightCurrentSettings(mEngine.getSelectedDevice(), cb);
    }


    public void getAllChannelListByName(final String searchString, final SearchChannelListDatabaseCallback cb) {

        Assert.assertNotNull(LOG, cb);

        mChannelDbHelper.submit(new Runnable() {

            @Override
            public void run() {

                // The search result is passed to the callback as is, with no empty-to-null
                // conversion. The query is echoed back so the caller can match each answer to its
                // search.
                List<ChannelItem> list = mChannelDbHelper.getAllChannelListByName(searchString);
                cb.onGetChannelListByName(list, searchString);
            }
        });
    }

    public void insertAmbilightMenu(final String alMenuStructure, final AppDevice appDevice, final String aETag) {
        mMenuSettingsDbHelper2.submit(new Runnable() {
            @Override
            public void run() {
                mMenuSettingsDbHelper2.insertAmbilightMenuStructure(alMenuStructure, appDevice, aETag);
                // The ETag goes to preferences only after the menu insert in the same task, so the
                // preference is never ahead of the stored menu.
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_MENU_SETTINGS_ETAG, aETag);
            }
        });
    }

    /**
     * Strings, English strings and current settings are stored without an ETag. Only the menu
     * carries one.
     */
    public void insertAmbilightStrings(final String alString, final AppDevice appDevice) {
        mMenuSettingsDbHelper2.submit(new Runnable() {
            @Override
            public void run() {
                mMenuSettingsDbHelper2.insertAmbilightStrings(alString, appDevice);
            }
        });
    }

    public void insertAmbilightEnglishStrings(final String alString, final AppDevice appDevice) {
        mMenuSettingsDbHelper2.submit(new Runnable() {
            @Override
            public void run() {
                mMenuSettingsDbHelper2.insertAmbilightEnglishStrings(alString, appDevice);
            }
        });
    }

    public void insertAmbilightCurrentSettings(final String currentSetting, final AppDevice appDevice) {
        mMenuSettingsDbHelper2.submit(new Runnable() {
            @Override
            public void run() {
                mMenuSettingsDbHelper2.insertAmbilightCurrentSetting(currentSetting, appDevice);
            }
        });
    }

    private void getAmbilightMenu(AppDevice appDevice, final IAllTvDatabaseCallback cb) {
        // The helper returns a pair: index 0 is the menu JSON and index 1 the tag passed on as
        // aTag. The array must hold at least two entries.
        String[] ambilightMenuStructure = mMenuSettingsDbHelper2.getAmbilightMenuStructure(appDevice);
        if (cb != null) {
            cb.onGetAmbilightMenu(ambilightMenuStructure[0], ambilightMenuStructure[1]);
        }
    }

    private void getAmbilightStrings(AppDevice appDevice, final IAllTvDatabaseCallback cb) {
        String ambilightStrings = mMenuSettingsDbHelper2.getAmbilightStrings(appDevice);
        if (cb != null) {
            cb.onGetAmbilightStrings(ambilightStrings);
        }
    }

    private void getEnglishAmbilightStrings(AppDevice appDevice, final IAllTvDatabaseCallback cb) {
        String ambilightStrings = mMenuSettingsDbHelper2.getAmbilightEnglishStrings(appDevice);
        if (cb != null) {
            cb.onGetAmbilightEnglishStrings(ambilightStrings);
        }
    }

    private void getAmbilightCurrentSettings(AppDevice appDevice, final IAllTvDatabaseCallback cb) {
        String ambilightCurrentSettings = mMenuSettingsDbHelper2.getAmbilightCurrentSettings(appDevice);
        if (cb != null) {
            cb.onGetAmbilightCurrentSettings(ambilightCurrentSettings);
            // Sent only when a callback exists. Current settings are read last in both load paths,
            // so this message follows the other ambilight callbacks of that load.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AL_FETCHDATA_FROM_DB, true);
        }
    }

    /**
     * interface used to fetch channel List from DB
     */
    public interface SearchChannelListDatabaseCallback {
        /**
         * The list comes straight from the channel search, and searchString is the query that
         * produced it.
         */
        void onGetChannelListByName(List<ChannelItem> chList, String searchString);
    }


    /**
     * interface so to get all tv info from database
     */
    public interface IAllTvDatabaseCallback {

        void onDbGetStarted();

        void onDbGetFailure();

        void onDbGetSuccess();

        void onGetChannelMasterTableData(List<ChannelDbItem> list);

        /**
         * list is null when the table for id is empty. During a full load this is called once per
         * master-table entry.
         */
        void onGetChannelList(String id, List<ChannelItem> list);

        /**
         * aTag is index 1 of the stored menu pair.
         */
        void onGetAmbilightMenu(String jsonAmbilightMenu, String aTag);

        void onGetAmbilightStrings(String jsonAmbilightStrings);

        void onGetAmbilightEnglishStrings(String jsonEnglishAmbilightStrings);

        void onGetAmbilightCurrentSettings(String jsonAmbilightSettings);
    }

    /**
     * insert logo detail into table
     */
    public void insertChannelLogoDetail(final String logoDetail, final String ETag) {
        mChannelDbHelper.submit(new Runnable() {
            @Override
            public void run() {
                // Queued on the channel helper together with the logo detail and its ETag.
                mChannelDbHelper.insertChannelLogoDetail(logoDetail, ETag);
            }
        });
    }

    /**
     * delete logo detail from database
     */
    public void deleteChannelLogoDetail(final String logoDetail) {
        mChannelDbHelper.submit(new Runnable() {
            @Override
            public void run() {
                mChannelDbHelper.deleteChannelLogoDetail(logoDetail);
            }
        });
    }

    /**
     * get ETag for particular logo from database
     */
    public void getChannelLogoETag(final String logoId, final IChannelLogoDbOpearation cb) {
        TLog.d(LOG, "getChannelLogoETag() ==> logoId: " + logoId);

        mChannelDbHelper.submit(new Runnable() {
            @Override
            public void run() {
                TLog.d(LOG, "getChannelLogoETag() ==> run() ");
                String logoETag = mChannelDbHelper.getChannelLogoETag(logoId);
                // The query runs even when cb is null. The result is then dropped and an error is
                // logged.
                if (cb != null) {
                    cb.onChannelLogoETag(logoETag);
                } else {
                    TLog.e(LOG, "getChannelLogoETag() ==> run() NULL");
                }
            }
        });
    }

    public interface IChannelLogoDbOpearation {
        void onChannelLogoETag(String eTag);
    }

    /**
     * Public interface to add customized mode settings
     */
    public void addCustomMode(final CustomModes customModes) {
        mModesDbHelper.submit(new Runnable() {
            @Override
            public void run() {
                mModesDbHelper.addCustomMode(customModes);
                // The added message is sent only after the insert in the same task, so listeners
                // that re-read modes see the new one.
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AS_NEW_CUSTOM_MODES_ADDED);
            }
        });
    }

    /**
     * @return custom mode
     */
    public CustomModes getCustomMode(String mode) {
        // Custom-mode reads run on the caller's thread and do not go through the modes queue, so a
        // mode just added or deleted may not be visible yet.
        return mModesDbHelper.getCustomMode(mode);
    }

    public CustomModes getCustomModeByDevice(String curDeviceId) {
        return mModesDbHelper.getCustomModeByDevice(curDeviceId);
    }

    /**
     * @return boolean
     */
    public boolean isCustomModeExists(String modeName) {
        return mModesDbHelper.isCustomModeExists(modeName);
    }

    /**
     * @return List of custom modes
     */
    public List<CustomModes> getAllCustomModes() {
        return mModesDbHelper.getAllCustomModes();
    }

    public void deleteCustomMode(final String modeName, final String device) {
        mModesDbHelper.submit(new Runnable() {
            @Override
            public void run() {
                mModesDbHelper.deleteMode(modeName);

                String lastPresetName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM);
                if (!TextUtils.isEmpty(modeName) && modeName.equals(lastPresetName)) {
                }
                // The deleted message follows the delete in the same task.
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AS_NEW_CUSTOM_MODES_DELETED);
            }
        });
    }

    public boolean isAlLocalDataSaved(AppDevice appDevice) {
        String[] ambilightMenuStructure = mMenuSettingsDbHelper2.getAmbilightMenuStructure(appDevice);
        String ambilightStrings = mMenuSettingsDbHelper2.getAmbilightStrings(appDevice);
        String ambilightEnglishStrings = mMenuSettingsDbHelper2.getAmbilightEnglishStrings(appDevice);
        String ambilightCurrentSettings = mMenuSettingsDbHelper2.getAmbilightCurrentSettings(appDevice);
        // True only when the menu JSON, strings, English strings and current settings are all
        // non-empty. TextUtils.isEmpty counts both null and "" as empty, and the menu tag at index
        // 1 is not checked.
        return !TextUtils.isEmpty(ambilightMenuStructure[0]) && !TextUtils.isEmpty(ambilightStrings) &&
                !TextUtils.isEmpty(ambilightEnglishStrings) && !TextUtils.isEmpty(ambilightCurrentSettings);

    }

    @Override
    public void forceRescan() {
        //DO NOTHING
    }
}
