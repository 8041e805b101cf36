/*
 * Stores known TV devices in one SQLite table keyed by TV_UID and maps each DbDevice field to a
 * column in both directions. updateDeviceEntry flattens a device into ContentValues and writes it
 * with replace. It then removes the row with the smallest positive last-selected time once 20 or
 * more rows exist. getAllDevices reads every row back into DbDevice objects, rebuilding enums from
 * stored ordinals or names and parsing the stored feature JSON. The database is opened for writing
 * while the object is constructed, which runs onCreate or onUpgrade. The IDbOperationQueue methods
 * are forwarded to a private DbOperationQueue instance.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.EpgSource;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvSystemSettingsUtils;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.BasicAuthenticator;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which wraps DB related operation for device.
 *
 */
public class DeviceDatabaseHelper extends SQLiteOpenHelper implements IDbOperationQueue {

    /**
     * Opens the app's default database under DATABASE_NAME at DATABASE_VERSION with no custom
     * cursor factory; the other constructors let the caller choose name and version.
     */
    public DeviceDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Passes a caller-chosen name and version straight to SQLiteOpenHelper, so onUpgrade sees that
     * version as newVersion instead of DATABASE_VERSION.
     */
    public DeviceDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Same as the previous constructor but also hands SQLiteOpenHelper an error handler for a
     * corrupt database file.
     */
    public DeviceDatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }


    /**
     * Log tag for every TLog call here; it is also the name given to the operation queue.
     */
    private static final String LOG = "DeviceDatabaseHelper";

    /**
     * Row limit checked after each write in updateDeviceEntry: at 20 rows or more, the least
     * recently selected device is deleted.
     */
    private static final long MAX_DEVICE_COUNT = 20;
    /**
     * SQLite file name used by the single-argument constructor.
     */
    private static final String DATABASE_NAME = "com.ixdario.philipstvapp.db";

    /**
     * Schema version compared against the stored one by SQLiteOpenHelper; onUpgrade drops and
     * recreates the device table whenever the target version is 7, so stored devices do not
     * survive that upgrade.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Backing queue for the IDbOperationQueue methods below; the read and write methods of this
     * class use mDb directly and do not go through it.
     */
    private final IDbOperationQueue mDbOpQueue = new DbOperationQueue(LOG, 256);
    /**
     * Single writable handle shared by all queries and writes here; it is assigned in the
     * initializer block below.
     */
    private final SQLiteDatabase mDb;

    {
        // Runs after the superclass constructor and after mDbOpQueue is created, so the file is
        // opened, created or upgraded during construction and every method can use mDb without
        // opening it again.
        mDb = getWritableDatabase();
    }

    //Tv unique Id -- Primary Key
    private static final String TV_UID = "TV_UID";
    //TV DMS Id
    private static final String TV_DMS_ID = "TV_DMS_ID";
    /**
     * Stored and read back through setDmrID/getDmrId, alongside the DMS id.
     */
    private static final String TV_DMR_ID = "TV_DMR_ID";
    //Epg source
    private static final String TV_EPG_SOURCE = "TV_EPG_SOURCE";
    //Tv device id
    private static final String TV_DEVICE_ID = "TV_DEVICE_ID";
    //Tv MAC Address
    private static final String TV_MAC_ADDRESS = "TV_MAC_ADDRESS";
    //Tv BSS ID
    private static final String TV_BSS_ID = "TV_BSS_ID";
    //Tv device name
    private static final String TV_DEVICE_NAME = "TV_DEVICE_NAME";
    //Tv display name
    private static final String TV_DISPLAY_NAME = "TV_DISPLAY_NAME";
    //Tv service name
    private static final String TV_SERVICE_NAME = "TV_SERVICE_NAME";
    //Tv service source
    private static final String TV_SERVICE_SOURCE = "TV_SERVICE_SOURCE";
    //Tv software version
    private static final String TV_DEVICE_SOFTWARE_VERSION = "TV_DEVICE_SOFTWARE_VERSION";
    //Tv soft version
    private static final String TV_NETTV_SOFTWARE_VERSION = "TV_NETTV_SOFTWARE_VERSION";
    //Tv Json Version
    private static final String TV_JSON_VERSION = "TV_JSON_VERSION";
    //Tv MIN Version
    private static final String TV_JSON_MINOR_VERSION = "TV_JSON_MINOR_VERSION";
    //Tv Patch Version
    private static final String TV_JSON_PATCH_VERSION = "TV_JSON_PATCH_VERSION";
    //Tv Menu Lang
    private static final String TV_MENU_LANGUAGE = "TV_MENU_LANGUAGE";
    //Tv model no
    private static final String TV_MODEL_NUMBER = "TV_MODEL_NUMBER";
    //Voice search
    private static final String VOICE_SEARCH_FIRST_USE_DATE = "VOICE_SEARCH_FIRST_USE_DATE";
    //Voice search
    private static final String VOICE_SEARCH_BILLED_USE_DATE = "VOICE_SEARCH_BILLED_USE_DATE";
    //Last selected time
    private static final String TV_LAST_SELECTED_TIME = "TV_LAST_SELECTED_TIME";
    //Peristent List
    private static final String TV_CURRENT_ACTIVE_LIST_TYPE = "TV_CURRENT_ACTIVE_LIST_TYPE";
    //TV installaed country
    private static final String TV_INSTALL_COUNTRY = "TV_INSTALL_COUNTRY";
    //TV SSL Certificate name
    private static final String TV_SSL_CERTIFICATE_NAME = "TV_SSL_CERTIFICATE_NAME";
    //TV SSL Host Name
    private static final String TV_SSL_CERT_HOST_NAME = "TV_SSL_CERT_HOST_NAME";
    //TV Authentication type
    private static final String TV_AUTH_TYPE = "TV_AUTH_TYPE";
    //TV Auth name
    private static final String TV_AUTH_USER_NAME = "TV_AUTH_USER_NAME";
    //TV Auth pwd
    private static final String TV_AUTH_PASSWORD = "TV_AUTH_PASSWORD";
    //TV Features
    private static final String TV_DEVICE_FEATURES = "TV_DEVICE_FEATURES";
    //TV Manually added.
    private static final String IS_TV_MANUALLY_ADDED = "IS_TV_MANUALLY_ADDED";
    //TV IP address
    private static final String TV_DEVICE_IP = "TV_DEVICE_IP";

    /**
     * Port is stored as text (CHAR(32)) and read back with getString, not as a number.
     */
    private static final String TV_DEVICE_PORT = "TV_DEVICE_PORT";

    /**
     * Holds the integer from getAmbilightTopology().getTopologyLayout() and is read back with
     * setAmbilightTopology(int).
     */
    private static final String TV_AMBILIGHT_TOPOLOGY = "TV_AMBILIGHT_TOPOLOGY";

    /**
     * Boolean kept as 1 or 0; getAllDevices treats only 1 as enabled.
     */
    private static final String TV_WOWLAN_ENABLED = "TV_WOWLAN_ENABLED";

    //Create statement of the device table
    private static final String CREATE_JEEVES_DEVICE_TABLE = "CREATE TABLE IF NOT EXISTS jeeves_device_table(TV_UID CHAR(32) PRIMARY KEY"
            + "," + TV_DMS_ID + " CHAR(32)" + "," + TV_DMR_ID + " CHAR(32)" + "," + TV_EPG_SOURCE + " CHAR(32)" + "," + TV_DEVICE_ID + " CHAR(32)" + ","
            + TV_MAC_ADDRESS + " CHAR(32)" + "," + TV_BSS_ID + " CHAR(32)" + "," + TV_DEVICE_NAME + " VARCHAR" + "," + TV_DISPLAY_NAME + " VARCHAR" + ","
            + TV_SERVICE_NAME + " VARCHAR" + "," + TV_SERVICE_SOURCE + " INTEGER" + "," + TV_DEVICE_SOFTWARE_VERSION + " CHAR(32)" + ","
            + TV_NETTV_SOFTWARE_VERSION + " CHAR(32)" + "," + TV_JSON_VERSION + " INTEGER" + "," + TV_JSON_MINOR_VERSION + " INTEGER" + "," + TV_JSON_PATCH_VERSION + " INTEGER"
            + "," + TV_MENU_LANGUAGE + " CHAR(32)" + "," + TV_MODEL_NUMBER + " CHAR(32)" + "," + VOICE_SEARCH_FIRST_USE_DATE + " CHAR(32)" + ","
            + VOICE_SEARCH_BILLED_USE_DATE + " CHAR(32)" + "," + TV_LAST_SELECTED_TIME + " LONG" + "," + TV_CURRENT_ACTIVE_LIST_TYPE + " CHAR(32)" + ","
            + TV_INSTALL_COUNTRY + " CHAR(32)" + "," + TV_SSL_CERTIFICATE_NAME + " CHAR(32)" + "," + TV_SSL_CERT_HOST_NAME + " CHAR(32)" + ","
            + TV_AUTH_TYPE + " INTEGER" + "," + TV_AUTH_USER_NAME + " CHAR(32)" + "," + TV_AUTH_PASSWORD + " TEXT" + "," + TV_DEVICE_FEATURES + " TEXT" + "," + IS_TV_MANUALLY_ADDED + " INTEGER"
            + "," + TV_DEVICE_IP + " CHAR(32)" + "," + TV_DEVICE_PORT + " CHAR(32)" + "," + TV_AMBILIGHT_TOPOLOGY + " INTEGER" + "," + TV_WOWLAN_ENABLED + " INTEGER"
            + ")";

    /**
     * Capacity value declared alongside the queue; the queue itself is built with the literal 256
     * on its own declaration.
     */
    private static final int MAX_QUEUE_SIZE = 256;

    /**
     * Forwards to the backing queue; start, stop, isRunning, submit and purge each just delegate
     * to mDbOpQueue.
     */
    @Override
    public void start() {
        mDbOpQueue.start();
    }

    @Override
    public void stop() {
        mDbOpQueue.stop();
    }

    @Override
    public boolean isRunning() {
        return mDbOpQueue.isRunning();
    }

    /**
     * Hands the work to mDbOpQueue unchanged; its ordering and threading are decided by
     * DbOperationQueue.
     */
    @Override
    public void submit(Runnable work) {
        mDbOpQueue.submit(work);
    }

    @Override
    public void purge() {
        mDbOpQueue.purge();
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no schema yet; it creates just
     * the device table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        DbConst.createTable(db, CREATE_JEEVES_DEVICE_TABLE);
    }

    /**
     * Called during construction when the stored version is lower than the requested one. Example
     * 4→7: the first branch drops the legacy tables and recreates the device table, then the
     * second branch recreates it again. Example 6→7: only the second branch runs. Either way the
     * device list ends up empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Delete all tables of older versions
        if (oldVersion <= 5) {
            DbConst.dropTable(db, "persons_table");
            DbConst.dropTable(db, "program_table");
            DbConst.dropTable(db, "server_channel_mappings");
            DbConst.dropTable(db, "cutv_broadcasters_table");
            DbConst.dropTable(db, "cutv_programs_table");
            DbConst.dropTable(db, "vod_programs_table");
            DbConst.dropTable(db, "vod_person_table");
            DbConst.dropTable(db, "vod_store_table");
            DbConst.dropTable(db, "vod_genre_table");
            DbConst.dropTable(db, "now_on_tv_table");
            DbConst.dropTable(db, "menu_structure_master_table");
            DbConst.dropTable(db, "menu_strings_table");
            DbConst.dropTable(db, "menu_english_strings_table");
            DbConst.dropTable(db, "oil_table");
            DbConst.dropTable(db, "channel_master_table");
            DbConst.dropTable(db, "parent_channel_id_table");
            DbConst.dropTable(db, "favorities_table");
            DbConst.dropTable(db, "channel_all_rec");
            DbConst.dropTable(db, "channel_fav_rec");
            DbConst.dropTable(db, "recording_table");
            DbConst.dropTable(db, "reminder_program_table");
            //Recreate device table
            DbConst.dropTable(db, "jeeves_device_table");
            DbConst.createTable(db, CREATE_JEEVES_DEVICE_TABLE);
        }
        // Keyed on the target version rather than the old one, so every upgrade to 7 rebuilds the
        // device table with the current column set.
        if (newVersion == 7) {
            //Recreate device table
            DbConst.dropTable(db, "jeeves_device_table");
            DbConst.createTable(db, CREATE_JEEVES_DEVICE_TABLE);
        }
        // Logs an error when the stored version is not below DATABASE_VERSION; the upgrade steps
        // above have already run by this point.
        if (oldVersion >= DATABASE_VERSION) {
            TLog.e(LOG, "oldVersion >= DATABASE_VERSION:" + oldVersion);
        }

    }

    /**
     * Returns one DbDevice per row, or an empty list when the table has no rows. It returns null
     * when the query yields no cursor or throws SQLException.
     */
    public List<DbDevice> getAllDevices() {


        try {


            // A query with no columns, selection or order reads every column of every row in
            // SQLite's natural order.
            SQLiteQueryBuilder firstDate = new SQLiteQueryBuilder();
            firstDate.setTables("jeeves_device_table");
            Cursor cursor = firstDate.query(mDb, null, null,
                    null, null, null, null);
            if (cursor != null) {
                // Sized from the row count so the list does not grow while the loop adds devices.
                List<DbDevice> deviceList = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {

                    do {
                        DbDevice device = new DbDevice();
                        TLog.d(LOG, "getAllDevices()==> start");
                        // TV_UID is read into the serial number; updateDeviceEntry writes it back
                        // from getSerialNumber, so the serial number is the row key.
                        device.setSerialNumber(cursor.getString(cursor.getColumnIndex(TV_UID)));
                        device.setDmsID(cursor.getString(cursor.getColumnIndex(TV_DMS_ID)));
                        device.setDmrID(cursor.getString(cursor.getColumnIndex(TV_DMR_ID)));
                        device.setDeviceId(cursor.getString(cursor.getColumnIndex(TV_DEVICE_ID)));
                        TLog.d(LOG, "TV Device id: " + cursor.getString(cursor.getColumnIndex(TV_DEVICE_ID)));
                        TLog.d(LOG, "TV MAC: " + cursor.getString(cursor.getColumnIndex(TV_MAC_ADDRESS)));
                        device.setMacAddress(cursor.getString(cursor.getColumnIndex(TV_MAC_ADDRESS)));
                        device.setBssId(cursor.getString(cursor.getColumnIndex(TV_BSS_ID)));
                        device.setDeviceName(cursor.getString(cursor.getColumnIndex(TV_DEVICE_NAME)));
                        TLog.d(LOG, "TV Device name: " + cursor.getString(cursor.getColumnIndex(TV_DEVICE_NAME)));
                        device.setDisplayName(cursor.getString(cursor.getColumnIndex(TV_DISPLAY_NAME)));
                        TLog.d(LOG, "TV display name: " + cursor.getString(cursor.getColumnIndex(TV_DISPLAY_NAME)));

                        // These two columns are read only if the cursor reports them (index not
                        // -1); otherwise the device keeps its default service values.
                        if (-1 != cursor.getColumnIndex(TV_SERVICE_NAME)) {
                            device.setServiceName(cursor.getString(cursor.getColumnIndex(TV_SERVICE_NAME)));
                            TLog.d(LOG, "TV service name: " + cursor.getString(cursor.getColumnIndex(TV_SERVICE_NAME)));
                        }
                        if (-1 != cursor.getColumnIndex(TV_SERVICE_SOURCE)) {
                            // The stored integer is the enum ordinal written by updateDeviceEntry,
                            // so the order of IpServiceSource constants must stay fixed for old
                            // rows to map back correctly.
                            IpDetails.IpServiceSource source = IpDetails.IpServiceSource.values()[cursor.getInt(cursor.getColumnIndex(TV_SERVICE_SOURCE))];
                            device.setIpServiceSource(source);
                            TLog.d(LOG, "TV service source: " + source);

                        }
                        device.setSoftwareVersion(cursor.getString(cursor.getColumnIndex(TV_DEVICE_SOFTWARE_VERSION)));
                        device.setNettvVersion(cursor.getString(cursor.getColumnIndex(TV_NETTV_SOFTWARE_VERSION)));
                        TLog.d(LOG, "TV JsonVersion: " + cursor.getInt(cursor.getColumnIndex(TV_JSON_VERSION)));
                        device.setJsonVersion(cursor.getInt(cursor.getColumnIndex(TV_JSON_VERSION)));
                        device.setJsonMinorVersion(cursor.getInt(cursor.getColumnIndex(TV_JSON_MINOR_VERSION)));
                        device.setJsonPatchVersion(cursor.getInt(cursor.getColumnIndex(TV_JSON_PATCH_VERSION)));
                        // Country is stored by name (getCountryName) and turned back into a
                        // CountryCode here.
                        device.setCountry(AppUtils.CountryCode.getCountryCode(cursor.getString(cursor.getColumnIndex(TV_INSTALL_COUNTRY))));
                        device.setMenuLanguage(cursor.getString(cursor.getColumnIndex(TV_MENU_LANGUAGE)));
                        device.setModelNumber(cursor.getString(cursor.getColumnIndex(TV_MODEL_NUMBER)));
                        device.setFirstDateLogged(cursor.getString(cursor.getColumnIndex(VOICE_SEARCH_FIRST_USE_DATE)));
                        device.setBilledDateLogged(cursor.getString(cursor.getColumnIndex(VOICE_SEARCH_BILLED_USE_DATE)));
                        device.setLastSelectedTime(cursor.getLong(cursor.getColumnIndex(TV_LAST_SELECTED_TIME)));
                        device.setExpectedCertificate(cursor.getString(cursor.getColumnIndex(TV_SSL_CERTIFICATE_NAME)));
                        device.setExpectedHostname(cursor.getString(cursor.getColumnIndex(TV_SSL_CERT_HOST_NAME)));
                        // Only a stored 1 sets the flag; any other value leaves DbDevice at its
                        // default.
                        int isManuallyAdded = (cursor.getInt(cursor.getColumnIndex(IS_TV_MANUALLY_ADDED)));
                        if (isManuallyAdded == 1) {
                            device.setIsManualyAdded(true);
                        }
                        device.setIPAddress(cursor.getString(cursor.getColumnIndex(TV_DEVICE_IP)));
                        TLog.d(LOG, "TV IP address: " + cursor.getString(cursor.getColumnIndex(TV_DEVICE_IP)));
                        device.setPort(cursor.getString(cursor.getColumnIndex(TV_DEVICE_PORT)));
                        device.setAmbilightTopology(cursor.getInt((cursor.getColumnIndex(TV_AMBILIGHT_TOPOLOGY))));
                        TLog.d(LOG, "getDevice = " + device.getIPAddress() + " topo = " + device.getAmbilightTopology());

                        //wowlan
                        device.setWowLanEnabled((cursor.getInt((cursor.getColumnIndex(TV_WOWLAN_ENABLED)))) == 1);

                        //Auth Params
                        int authType = cursor.getInt(cursor.getColumnIndex(TV_AUTH_TYPE));
                        TLog.d(LOG, "TV authType: " + authType);
                        // The auth type is an AuthenticationType ordinal. Values outside
                        // 0..length-1 skip setAuthParams, so the device is left without stored
                        // credentials rather than indexing past the enum.
                        if ((authType >= 0) && (authType < DatabaseManager.AuthenticationType.values().length)) {
                            device.setAuthParams(DatabaseManager.AuthenticationType.values()[authType], cursor.getString(cursor.getColumnIndex(TV_AUTH_USER_NAME)), cursor.getString(cursor.getColumnIndex(TV_AUTH_PASSWORD)));
                        }

                        // EPG source is stored by name (getName) and resolved back through
                        // EpgSource.getEpgSource.
                        String epgSource = cursor.getString(cursor.getColumnIndex(TV_EPG_SOURCE));
                        TLog.d(LOG, "TV epgSource: " + epgSource);
                        device.setEpgSource(EpgSource.getEpgSource(epgSource));

                        //Device feature
                        String jsonFeatures = cursor.getString(cursor.getColumnIndex(TV_DEVICE_FEATURES));
                        // Features are attached only after the JSON parses. A NULL column or a
                        // JSONException leaves the device without features; the exception is only
                        // logged.
                        DeviceFeatures deviceFeaturesObj = new DeviceFeatures();
                        if (jsonFeatures != null) {
                            try {
                                JSONObject deviceFeaturesJsonObj = new JSONObject(jsonFeatures);
                                deviceFeaturesObj.setDeviceFeatureJson(deviceFeaturesJsonObj);
                                // Parsing uses the serial number set earlier in this loop, so
                                // TV_UID must be read before this step.
                                TvSystemSettingsUtils.parseDeviceFeatures(device.getSerialNumber(), deviceFeaturesObj, deviceFeaturesJsonObj);
                                device.setDeviceFeatures(deviceFeaturesObj);
                            } catch (JSONException e) {
                                TLog.e(LOG, "Device feature parsing failed");
                            }
                        }
                        TLog.d(LOG, "getAllDevices()==>  end");
                        deviceList.add(device);
                    } while (cursor.moveToNext());
                } else {
                    // No rows: the empty list created above is still returned, not null.
                    TLog.w(LOG, "getAllDevicesSync:Required data doesnt exist in DB");
                }
                // Closed only on the path that returns the list.
                cursor.close();
                return deviceList;
            } else {
                TLog.w(LOG, "getAllDevicesSync:Required data dosnt exist in DB, in firstDate cursor is null");
            }
        } catch (SQLException e) {
            TLog.e(LOG, "getAllDevicesSync:Exception while trying to read display name form DB" + e.getMessage());
        }
        // Reached when the cursor was null or the query threw.
        return null;
    }


    /**
     * Inserts a new row or replaces an existing one with the same TV_UID. SQLite REPLACE removes
     * the old row first, so columns skipped below (service name, service source, country, features
     * when null) become NULL instead of keeping their earlier values.
     */
    public void updateDeviceEntry(final DbDevice device) {
        try {
            TLog.i(LOG, "Inserting New Device  to DB: " + device.getDeviceName());
            //ContentValues
            ContentValues svcDetail = new ContentValues();
            svcDetail.put(TV_UID, device.getSerialNumber());
            svcDetail.put(TV_DMS_ID, device.getDmsId());
            svcDetail.put(TV_DMR_ID, device.getDmrId());
            svcDetail.put(TV_DEVICE_ID, device.getDeviceId());
            // A null or empty MAC is stored as SQL NULL, so an empty string never reaches the
            // column.
            if ((device.getMacAddress() == null) || (device.getMacAddress().isEmpty())) {
                svcDetail.putNull(TV_MAC_ADDRESS);
            } else {
                svcDetail.put(TV_MAC_ADDRESS, device.getMacAddress());
            }
            svcDetail.put(TV_BSS_ID, device.getBssId());
            svcDetail.put(TV_DEVICE_NAME, device.getDeviceName());
            svcDetail.put(TV_DISPLAY_NAME, device.getDisplayName());
            if (device.getServiceName() != null) {
                svcDetail.put(TV_SERVICE_NAME, device.getServiceName());
            }
            // Saved as the enum ordinal, which getAllDevices uses to index
            // IpServiceSource.values().
            if (device.getIpServiceSource() != null) {
                svcDetail.put(TV_SERVICE_SOURCE, device.getIpServiceSource().ordinal());
            }
            svcDetail.put(TV_DEVICE_SOFTWARE_VERSION, device.getSoftwareVersion());
            svcDetail.put(TV_NETTV_SOFTWARE_VERSION, device.getNettvVersion());
            svcDetail.put(TV_JSON_VERSION, device.getJsonVersion());
            svcDetail.put(TV_JSON_MINOR_VERSION, device.getJsonMinorVersion());
            svcDetail.put(TV_JSON_PATCH_VERSION, device.getJsonPatchVersion());
            if (device.getCountry() != null) {
                svcDetail.put(TV_INSTALL_COUNTRY, device.getCountry().getCountryName());
            }
            svcDetail.put(TV_MENU_LANGUAGE, device.getMenuLanguage());
            svcDetail.put(TV_MODEL_NUMBER, device.getModelNumber());
            svcDetail.put(VOICE_SEARCH_FIRST_USE_DATE, device.getFirstDateLogged());
            svcDetail.put(VOICE_SEARCH_BILLED_USE_DATE, device.getBilledDateLogged());
            svcDetail.put(TV_LAST_SELECTED_TIME, device.getLastSelectedTime());
            svcDetail.put(TV_SSL_CERTIFICATE_NAME, device.getExpectedCertificate());
            svcDetail.put(TV_SSL_CERT_HOST_NAME, device.getExpectedHostname());

            //Auth params
            DownloadRequestInfo.IAuthenticator authObj = device.getAuthenticator();
            // With no authenticator the row records type NONE and empty user name and password.
            if (authObj == null) {
                // No authenticator, store NONE with empty credentials
                TLog.d(LOG, "getAuthenticator is null");
                svcDetail.put(TV_AUTH_TYPE, DatabaseManager.AuthenticationType.NONE.ordinal());
                svcDetail.put(TV_AUTH_USER_NAME, "");
                svcDetail.put(TV_AUTH_PASSWORD, "");
            } else {
                // Only BasicAuthenticator maps to BASIC; any other authenticator type is recorded
                // as DIGEST.
                if (authObj instanceof BasicAuthenticator) {
                    svcDetail.put(TV_AUTH_TYPE, DatabaseManager.AuthenticationType.BASIC_ACCESS_AUTH.ordinal());
                } else {
                    svcDetail.put(TV_AUTH_TYPE, DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH.ordinal());
                }

                TLog.d(LOG, "auth name  : " + authObj.getAuthUsername());
                TLog.d(LOG, "auth pwd is:  " + (authObj.getAuthPassword() != null ? "<hidden>" : null));

                svcDetail.put(TV_AUTH_USER_NAME, authObj.getAuthUsername());
                svcDetail.put(TV_AUTH_PASSWORD, authObj.getAuthPassword());
            }
            EpgSource epgSource = device.getEpgSource();
            // Stored by name so getAllDevices can resolve it with EpgSource.getEpgSource; a null
            // source becomes NULL.
            svcDetail.put(TV_EPG_SOURCE, (epgSource != null) ? epgSource.getName() : null);

            if (device.isManualyAdded()) {
                svcDetail.put(IS_TV_MANUALLY_ADDED, 1);
            } else {
                svcDetail.put(IS_TV_MANUALLY_ADDED, 0);
            }

            svcDetail.put(TV_DEVICE_IP, device.getIPAddress());
            svcDetail.put(TV_DEVICE_PORT, device.getPort());
            TLog.i(LOG, "updateDeviceEntry: dev = "+ device.getIPAddress() + " topology layout = " + device.getAmbilightTopology().getTopologyLayout());
            // getAmbilightTopology() is dereferenced without a null check, so the device must
            // carry a topology before this call.
            svcDetail.put(TV_AMBILIGHT_TOPOLOGY, device.getAmbilightTopology().getTopologyLayout());
            svcDetail.put(TV_WOWLAN_ENABLED, (device.getWowLanEnabled()) ? 1 : 0);

            DeviceFeatures deviceFeatures = device.getDeviceFeatures();
            // Features are written only when both the object and its JSON exist; the JSON is saved
            // as its string form and parsed again on read.
            if ((device.getDeviceFeatures() != null)
                    && (deviceFeatures.getDeviceFeatureJson() != null)) {

                svcDetail.put(TV_DEVICE_FEATURES, deviceFeatures.getDeviceFeatureJson().toString());
            }
            // replace returns the new row id, or -1 on failure; a failure is only logged and
            // pruning still runs.
            long rptId = mDb.replace("jeeves_device_table", null, svcDetail);
            if (-1 != rptId) {
                TLog.i(LOG, "updateDeviceEntry Success for " + device.getDeviceName());
            } else {
                TLog.e(LOG, "updateDeviceEntry Failed for " + device.getDeviceName());
            }

            // Example: 20 rows after this write with selection times 500, 700 and so on.
            // getLastSelectedDevice returns the UID with time 500, and that row is deleted,
            // leaving 19. If any row has time 0 or less, nothing is removed.
            if (getEntryCount() >= MAX_DEVICE_COUNT) {
                String lastSelectedDeviceUid = getLastSelectedDevice();
                if (lastSelectedDeviceUid != null) {
                    deleteDevice(lastSelectedDeviceUid);
                }
            }
        } catch (SQLException e) {
            TLog.e(LOG, "insertDeviceIntoDeviceList:Exception while inserting device details to DB:" + e.getMessage());
        }
    }

    /**
     * Counts every row of the device table through DatabaseUtils.queryNumEntries.
     */
    private long getEntryCount() {
        return DatabaseUtils.queryNumEntries(mDb, "jeeves_device_table");

    }

    /**
     * Returns the TV_UID of a row holding the smallest TV_LAST_SELECTED_TIME, or null when that
     * smallest time is not positive, the table is empty, or a query fails.
     */
    private String getLastSelectedDevice() {
        SQLiteQueryBuilder queryBuilder = null;
        Cursor cursor = null;
        String tvServiceName = null;
        try {
            queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("jeeves_device_table");
            // An aggregate query returns one row even on an empty table, so the count check passes
            // and the time test below decides the outcome.
            cursor = mDb.rawQuery("SELECT MIN(" + TV_LAST_SELECTED_TIME + ")" + " FROM " + "jeeves_device_table", null);
            if (cursor != null && cursor.getCount() > 0) {
                long lastSelectedTime;
                if (cursor.moveToFirst()) {
                    lastSelectedTime = cursor.getLong(0);
                    // A minimum of 0 or less means at least one device has no selection time
                    // recorded; the method then returns null and updateDeviceEntry deletes
                    // nothing.
                    if (lastSelectedTime > 0) {
                        // The MIN cursor is closed before the variable is reused, and the finally
                        // block closes the second cursor.
                        cursor.close();
                        // The time is concatenated into the selection as a long literal. When
                        // several rows share it, the first row returned is used.
                        cursor = queryBuilder.query(mDb, null, TV_LAST_SELECTED_TIME + "=" + lastSelectedTime, null,
                                null, null, null);
                        if (cursor.getCount() > 0) {
                            TLog.v(LOG, "got some entry");
                            if (cursor.moveToFirst()) {
                                // Returns the TV_UID column of the chosen row. This is the
                                // value handed to deleteDevice(String), which matches it against
                                // TV_UID.
                                tvServiceName = cursor.getString(cursor.getColumnIndex(TV_UID));
                            }
                        }
                    } else {
                        TLog.v(LOG, "getLastSelectedDevice:No device is selected before");
                    }
                }

            } else {
                TLog.w(LOG, "getLastSelectedDevice:Last selected time of the device doesnt exist in DB");
            }
        } catch (SQLException e) {
            TLog.e(LOG, "getLastSelectedDevice:Exception while reading last selected time: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tvServiceName;
    }

    /**
     * Deletes by serial number, which is the value stored in TV_UID.
     */
    public void deleteDevice(final DbDevice device) {
        deleteDevice(device.getSerialNumber());
    }

    /**
     * A null uid becomes the text "null" through String.valueOf, so it can only match a row whose
     * key is that text.
     */
    private void deleteDevice(String tvUid) {

        // A bound argument keeps the uid out of the SQL text.
        String whereClause = TV_UID + "=?";

        //Delete from Device List
        int count = 0;
        try {
            // A count of 0 means no row had this UID; that case is not logged.
            count = mDb.delete("jeeves_device_table", whereClause, new String[]{String.valueOf(tvUid)});
            if (count > 0) {
                TLog.d(LOG, "deleteDevice:Device Entry Deleted :Success");
            }
        } catch (SQLException e) {
            TLog.e(LOG, "deleteDevice:EXCeption while deleting device list: " + e.getMessage());
        }

    }

}
