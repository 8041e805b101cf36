/*
 * Caches four kinds of per-TV text in a local SQLite database, each keyed by the TV's serial
 * number: the menu structure with its ETag and last selected time, the localized strings, the
 * English strings and the current settings. Each insert method overwrites the device's row in one
 * table and then, if that table has reached the cap, deletes every row of the device with the
 * oldest last selected time from all four tables. Each getter runs a parameterized lookup and
 * returns null when there is no row or an SQLException is caught. The writable database is opened
 * once in the constructor and reused by every method, while the queue methods only forward to a
 * private operation queue.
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

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Db helper for caching for Menu Structure and localization string
 */
public class MenuSettingsDatabaseHelper2 extends SQLiteOpenHelper implements IDbOperationQueue
{
    private static final String LOG = "MenuSettingsDatabaseHelper2";

    /**
     * Cap checked after each insert: once a table holds 20 or more rows, one device is evicted, so
     * 19 rows plus one new device gives 20, which triggers one eviction.
     */
    private static final long MAX_DEVICE_COUNT = 20;

    private static final String DATABASE_NAME = "menu_settings_database";

    private static final int DATABASE_VERSION = 3;

    private static final String TV_UID = "TV_UID";

    private static final String TV_AL_STRINGS = "TV_AL_STRINGS";

    private static final String TV_AL_MENU_ETAG = "TV_AL_MENU_ETAG";

    private static final String TV_MENU_STRUCTURE = "TV_AL_MENU_STRUCTURE";

    private static final String TV_MENU_CURRENT_SETTINGS = "TV_AL_MENU_CURRENT_SETTINGS";

    private static final String TV_LAST_SELECTED_TIME = "TV_LAST_SELECTED_TIME";

    /**
     * TV_UID is the primary key in all four tables, which lets SQLiteDatabase.replace overwrite a
     * device's existing row instead of adding a second one. Only this table stores
     * TV_LAST_SELECTED_TIME, so every eviction, whichever table triggered it, is ranked by the
     * times in this table.
     */
    private static final String CREATE_MENU_MENU_STRUCTURE_TABLE = "CREATE TABLE IF NOT EXISTS menu_structure_master_table(TV_UID CHAR(32) PRIMARY KEY," + TV_LAST_SELECTED_TIME + " LONG,"
            + TV_AL_MENU_ETAG + " TEXT," + TV_MENU_STRUCTURE + " TEXT)";

    private static final String CREATE_MENU_STRINGS_TABLE = "CREATE TABLE IF NOT EXISTS menu_strings_table(TV_UID CHAR(32) PRIMARY KEY," + TV_AL_STRINGS + " TEXT)";

    private static final String CREATE_ENGLISH_MENU_STRINGS_TABLE = "CREATE TABLE IF NOT EXISTS menu_english_strings_table(TV_UID CHAR(32) PRIMARY KEY,"
            + TV_AL_STRINGS + " TEXT)";

    private static final String CREATE_MENU_CURRENT_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS menu_current_settings_table(TV_UID CHAR(32) PRIMARY KEY,"
            + TV_MENU_CURRENT_SETTINGS + " TEXT)";

    /**
     * Passed to DbOperationQueue together with the log tag.
     */
    private static final int MAX_QUEUE_SIZE = 256;

    /**
     * Receives every call to start, stop, isRunning, submit and purge. This helper itself only
     * starts and stops it.
     */
    private final IDbOperationQueue mDbOpQueue = new DbOperationQueue(LOG, MAX_QUEUE_SIZE);

    private final SQLiteDatabase mDb;

    public MenuSettingsDatabaseHelper2(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here makes SQLiteOpenHelper run onCreate or onUpgrade right away, so a database
        // that cannot be opened fails during construction instead of at the first query.
        mDb = this.getWritableDatabase();
    }

    /**
     * With a caller-supplied version above 3, an existing file at version 3 or later reaches
     * onUpgrade and only logs, and its tables are left as they are.
     */
    public MenuSettingsDatabaseHelper2(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        mDb = this.getWritableDatabase();
    }

    public MenuSettingsDatabaseHelper2(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)
    {
        super(context, name, factory, version, errorHandler);
        mDb = this.getWritableDatabase();
    }

    @Override
    public void start()
    {
        // Each of these queue methods forwards unchanged to mDbOpQueue. The database calls below
        // do not go through the queue themselves, so any ordering comes from the Runnables callers
        // pass to submit.
        mDbOpQueue.start();
    }

    @Override
    public void stop()
    {
        mDbOpQueue.stop();
    }

    @Override
    public boolean isRunning()
    {
        return mDbOpQueue.isRunning();
    }

    @Override
    public void submit(Runnable r)
    {
        mDbOpQueue.submit(r);
    }

    @Override
    public void purge()
    {
        mDbOpQueue.purge();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // All four statements use IF NOT EXISTS, so running onCreate again from onUpgrade, or on
        // tables that already exist, does not fail.
        DbConst.createTable(db, CREATE_MENU_MENU_STRUCTURE_TABLE);
        DbConst.createTable(db, CREATE_MENU_STRINGS_TABLE);
        DbConst.createTable(db, CREATE_ENGLISH_MENU_STRINGS_TABLE);
        DbConst.createTable(db, CREATE_MENU_CURRENT_SETTINGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any older schema is dropped and rebuilt, not migrated, so every cached menu, string set
        // and setting is lost on upgrade. Dropping first and then calling onCreate means the new
        // definitions are used rather than being skipped by IF NOT EXISTS.
        if (oldVersion < DATABASE_VERSION)
        {
            DbConst.dropTable(db, "menu_structure_master_table");
            DbConst.dropTable(db, "menu_strings_table");
            DbConst.dropTable(db, "menu_english_strings_table");
            DbConst.dropTable(db, "menu_current_settings_table");
            onCreate(db);
        }
        else
        {
            // Reached only when a caller-supplied version is above DATABASE_VERSION while the
            // stored version is already 3 or more. Nothing is changed in that case.
            TLog.e(LOG, "oldVersion >= DATABASE_VERSION:" + oldVersion);
        }
    }

    /**
     * Stores the menu structure and its ETag for the given device, evicting the
     * least recently selected device once the table is full
     *
     * @param menuStructure
     *            - menu structure to cache
     * @param appDevice
     *            - device the menu structure belongs to
     * @param eTag
     *            - ETag of the menu structure
     */
    public void insertAmbilightMenuStructure(String menuStructure, AppDevice appDevice, String eTag)
    {
        // Only SQLException is caught. A null appDevice or a null getDbDevice() result throws out
        // of the method.
        try
        {
            TLog.i(LOG, "Inserting menu structure to DB: " + appDevice.getDeviceIPAddress());
            ContentValues values = new ContentValues();
            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            // This stored time is what getLastSelectedDevice compares, so a device whose time is
            // never set (0) is never picked for eviction.
            values.put(TV_LAST_SELECTED_TIME, appDevice.getDbDevice().getLastSelectedTime());
            values.put(TV_AL_MENU_ETAG, eTag);
            values.put(TV_MENU_STRUCTURE, menuStructure);
            // replace returns -1 on failure instead of throwing. The cap check below still runs
            // whether or not the write succeeded.
            if (mDb.replace("menu_structure_master_table", null, values) != -1)
                TLog.i(LOG, "insertAmbilightMenuStructure: Success for " + appDevice.getDeviceIPAddress());
            else
            {
                TLog.e(LOG, "insertAmbilightMenuStructure: Failed for " + appDevice.getDeviceIPAddress());
            }

            long numOfDevices = DatabaseUtils.queryNumEntries(mDb, "menu_structure_master_table");
            if (numOfDevices >= MAX_DEVICE_COUNT)
            {
                // The victim is the device with the smallest positive last selected time. It is
                // deleted from all four tables, not only this one.
                String uid = getLastSelectedDevice();

                if (null != uid)
                    deleteEntryDevice(uid);
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "insertAmbilightMenuStructure: Exception while inserting device details to DB:" + e.getMessage());
        }
    }

    public String[] getAmbilightMenuStructure(AppDevice appDevice)
    {
        Cursor cursor = null;
        // Index 0 holds the menu structure and index 1 its ETag. Both stay null when the device
        // has no row, so callers always get a two-element array, never null.
        String[] ambilightMenu = new String[2];
        try
        {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("menu_structure_master_table");

            // The serial number is bound as a parameter rather than concatenated into the SQL, so
            // its characters cannot change the query.
            cursor = mDb.rawQuery("SELECT * FROM " + "menu_structure_master_table" + " WHERE " + TV_UID + " = ?", new String[]
            { appDevice.getDbDevice().getSerialNumber() });
            if (null != cursor && cursor.getCount() > 0)
            {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst())
                {

                    // TV_UID is the primary key, so the first row is the only row for this device.
                    ambilightMenu[0] = cursor.getString(cursor.getColumnIndex(TV_MENU_STRUCTURE));
                    ambilightMenu[1] = cursor.getString(cursor.getColumnIndex(TV_AL_MENU_ETAG));
                }
                else
                {
                    TLog.w(LOG, "getAmbilightMenuStructure: structure = " + ambilightMenu[0]);
                }
            }
            else
            {
                TLog.w(LOG, "getAmbilightMenuStructure: cannot find entry for " + appDevice.getDeviceIPAddress());
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "getAmbilightMenuStructure: Exception : " + e.getMessage());
        }
        finally
        {
            if (null != cursor)
                cursor.close();
        }
        return ambilightMenu;
    }

    /*
     * Mapping localized strings
     */

    public void insertAmbilightStrings(String strings, AppDevice appDevice)
    {
        try
        {

            TLog.i(LOG, "Inserting string to DB: " + appDevice.getDeviceIPAddress());
            ContentValues values = new ContentValues();
            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            // Only the serial number and the string blob are stored. This table has no time
            // column, so its eviction relies on the structure table.
            values.put(TV_AL_STRINGS, strings);

            if (mDb.replace("menu_strings_table", null, values) != -1)
                TLog.i(LOG, "insertAmbilightString: Success for " + appDevice.getDeviceIPAddress());
            else
            {
                TLog.e(LOG, "insertAmbilightString: Failed for " + appDevice.getDeviceIPAddress());
            }

            // The count is taken from this table, but the victim is chosen from the structure
            // table. If the chosen device has no strings row, this table does not shrink. If the
            // structure table is empty, no eviction happens.
            long numOfDevices = DatabaseUtils.queryNumEntries(mDb, "menu_strings_table");
            if (numOfDevices >= MAX_DEVICE_COUNT)
            {
                String uid = getLastSelectedDevice();

                if (null != uid)
                    deleteEntryDevice(uid);
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "insertAmbilightString: Exception while inserting device details to DB:" + e.getMessage());
        }
    }

    /**
     * Returns null both when the device has no cached strings and when the lookup throws, so
     * callers cannot tell the two cases apart.
     */
    public String getAmbilightStrings(AppDevice appDevice)
    {
        Cursor cursor = null;
        String strings = null;
        try
        {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("menu_strings_table");

            cursor = mDb.rawQuery("SELECT * FROM " + "menu_strings_table" + " WHERE " + TV_UID + " = ?", new String[]
            { appDevice.getDbDevice().getSerialNumber() });
            if (null != cursor && cursor.getCount() > 0)
            {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst())
                {
                    strings = cursor.getString(cursor.getColumnIndex(TV_AL_STRINGS));
                }
                else
                {
                    TLog.w(LOG, "getAmbilightStrings: structure = " + strings);
                }
            }
            else
            {
                TLog.w(LOG, "getAmbilightStrings: cannot find entry for " + appDevice.getDeviceIPAddress());
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "getAmbilightStrings: Exception : " + e.getMessage());
        }
        finally
        {
            if (null != cursor)
                cursor.close();
        }
        return strings;
    }

    /*
     * Mapping english strings
     */

    public void insertAmbilightEnglishStrings(String strings, AppDevice appDevice)
    {
        try
        {

            TLog.i(LOG, "Inserting string to DB: " + appDevice.getDeviceIPAddress());
            ContentValues values = new ContentValues();
            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            // Same column layout as menu_strings_table but a separate table, so English and
            // localized strings for one device are replaced independently.
            values.put(TV_AL_STRINGS, strings);

            if (mDb.replace("menu_english_strings_table", null, values) != -1)
                TLog.i(LOG, "insertAmbilightEnglishString: Success for " + appDevice.getDeviceIPAddress());
            else
            {
                TLog.e(LOG, "insertAmbilightEnglishString: Failed for " + appDevice.getDeviceIPAddress());
            }

            // Eviction works as in insertAmbilightStrings: it is counted here and ranked by the
            // structure table's times.
            long numOfDevices = DatabaseUtils.queryNumEntries(mDb, "menu_english_strings_table");
            if (numOfDevices >= MAX_DEVICE_COUNT)
            {
                String uid = getLastSelectedDevice();

                if (null != uid)
                    deleteEntryDevice(uid);
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "insertAmbilightEnglishString: Exception while inserting device details to DB:" + e.getMessage());
        }
    }

    /**
     * Same lookup as getAmbilightStrings, run against the English table. It returns null when
     * nothing is cached.
     */
    public String getAmbilightEnglishStrings(AppDevice appDevice)
    {
        Cursor cursor = null;
        String strings = null;
        try
        {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("menu_english_strings_table");

            cursor = mDb.rawQuery("SELECT * FROM " + "menu_english_strings_table" + " WHERE " + TV_UID + " = ?", new String[]
            { appDevice.getDbDevice().getSerialNumber() });
            if (null != cursor && cursor.getCount() > 0)
            {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst())
                {
                    strings = cursor.getString(cursor.getColumnIndex(TV_AL_STRINGS));
                }
                else
                {
                    TLog.w(LOG, "getAmbilightEnglishStrings: structure = " + strings);
                }
            }
            else
            {
                TLog.w(LOG, "getAmbilightEnglishStrings: cannot find entry for " + appDevice.getDeviceIPAddress());
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "getAmbilightEnglishStrings: Exception : " + e.getMessage());
        }
        finally
        {
            if (null != cursor)
                cursor.close();
        }
        return strings;
    }

    /*
     * Mapping of current settings Values
     */

    public void insertAmbilightCurrentSetting(String settings, AppDevice appDevice)
    {
        try
        {

            TLog.i(LOG, "Inserting string to DB: " + appDevice.getDeviceIPAddress());
            ContentValues values = new ContentValues();
            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            // Stores the whole settings payload as one TEXT value. Each call replaces the previous
            // snapshot for this device.
            values.put(TV_MENU_CURRENT_SETTINGS, settings);

            if (mDb.replace("menu_current_settings_table", null, values) != -1)
                TLog.i(LOG, "insertAmbilightCurrentSetting: Success for " + appDevice.getDeviceIPAddress());
            else
            {
                TLog.e(LOG, "insertAmbilightCurrentSetting: Failed for " + appDevice.getDeviceIPAddress());
            }

            // Same eviction rule as the other inserts. The victim comes from the structure table's
            // last selected times.
            long numOfDevices = DatabaseUtils.queryNumEntries(mDb, "menu_current_settings_table");
            if (numOfDevices >= MAX_DEVICE_COUNT)
            {
                String uid = getLastSelectedDevice();

                if (null != uid)
                    deleteEntryDevice(uid);
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "insertAmbilightCurrentSetting: Exception while inserting device details to DB:" + e.getMessage());
        }
    }

    /**
     * Returns the latest stored settings text for the device, or null when there is no row or an
     * SQLException occurs.
     */
    public String getAmbilightCurrentSettings(AppDevice appDevice)
    {
        Cursor cursor = null;
        String strings = null;
        try
        {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("menu_current_settings_table");

            cursor = mDb.rawQuery("SELECT * FROM " + "menu_current_settings_table" + " WHERE " + TV_UID + " = ?", new String[]
            { appDevice.getDbDevice().getSerialNumber() });
            if (null != cursor && cursor.getCount() > 0)
            {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst())
                {

                    strings = cursor.getString(cursor.getColumnIndex(TV_MENU_CURRENT_SETTINGS));
                }
                else
                {
                    TLog.w(LOG, "getAmbilightCurrentSettings: structure = " + strings);
                }
            }
            else
            {
                TLog.w(LOG, "getAmbilightCurrentSettings: cannot find entry for " + appDevice.getDeviceIPAddress());
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "getAmbilightCurrentSettings: Exception : " + e.getMessage());
        }
        finally
        {
            if (null != cursor)
                cursor.close();
        }
        return strings;
    }

    /**
     * Removing all Ambilight Menu from DB
     */
    public void removeAmbilightMenuFromDB()
    {
        try
        {
            // A null where clause deletes every row, and the return value is the number of rows
            // removed. Only this table is cleared, and once it is empty getLastSelectedDevice
            // returns null, so inserts into the other tables stop evicting.
            if (mDb.delete("menu_structure_master_table", null, null) > 0)
            {
                TLog.d(LOG, "removeAmbilightMenuFromDB :Success");
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "Exception while removeAmbilightMenuFromDB: " + e.getMessage());
        }
    }

    /**
     * Removing all AmbilightStrings from DB
     */
    public void removeAmbilightStringsFromDB()
    {
        try
        {
            // Clears every device's localized strings. The other three tables keep their rows.
            if (mDb.delete("menu_strings_table", null, null) > 0)
            {
                TLog.d(LOG, "removeAmbilightStringsFromDB :Success");
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "Exception while removeAmbilightStringsFromDB: " + e.getMessage());
        }
    }

    /**
     * Removing all Ambilight English Strings from DB
     */
    public void removeAmbilightEnglishStringsFromDB()
    {
        try
        {
            // Clears every device's English strings. The other three tables keep their rows.
            if (mDb.delete("menu_english_strings_table", null, null) > 0)
            {
                TLog.d(LOG, "removeAmbilightEnglishStringsFromDB :Success");
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "Exception while removeAmbilightEnglishStringsFromDB: " + e.getMessage());
        }
    }

    /**
     * Removing all Ambilight Current Settings from DB
     */
    public void removeAmbilightCurrentSettingsFromDB()
    {
        try
        {
            // Clears every device's current settings. The other three tables keep their rows.
            if (mDb.delete("menu_current_settings_table", null, null) > 0)
            {
                TLog.d(LOG, "removeAmbilightCurrentSettingsFromDB :Success");
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "Exception while removeAmbilightCurrentSettingsFromDB: " + e.getMessage());
        }
    }

    /**
     * Returns the serial number of the device with the oldest last selected time
     * in the menu structure table, or null if none
     */
    private String getLastSelectedDevice()
    {
        Cursor cursor = null;
        String uid = null;

        try
        {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("menu_structure_master_table");

            // MIN is an aggregate, so this returns exactly one row even for an empty table. There
            // the value is SQL NULL, which getLong reads as 0.
            cursor = mDb.rawQuery("SELECT MIN(" + TV_LAST_SELECTED_TIME + ")" + " FROM " + "menu_structure_master_table", null);

            if (null != cursor && cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    long lastSelectedTime = cursor.getLong(0);
                    // A zero or negative minimum, including the empty-table case above, is treated
                    // as no candidate, and null is returned.
                    if (lastSelectedTime > 0)
                    {
                        // The first cursor is closed before the variable is reassigned, because
                        // the finally block can only close the cursor the variable holds at the
                        // end.
                        cursor.close();
                        // The time is a long read back from the table, so concatenating it into
                        // the selection is a plain numeric comparison. If several devices share
                        // the same minimum time, only the first row returned is used. For example,
                        // times 100, 100 and 250 yield whichever device with 100 the query returns
                        // first.
                        cursor = builder.query(mDb, null, TV_LAST_SELECTED_TIME + "=" + lastSelectedTime, null, null, null, null);

                        if (cursor.getCount() > 0)
                        {
                            TLog.v(LOG, "got some entry");
                            if (cursor.moveToFirst())
                            {

                                uid = cursor.getString(cursor.getColumnIndex(TV_UID));
                            }
                        }
                        cursor.close();
                    }
                    else
                    {
                        TLog.v(LOG, "getLastSelectedDevice:No device is selected before");
                    }
                }
            }
            else
            {
                TLog.w(LOG, "getLastSelectedDevice:Last selected time of the device doesnt exist in DB");
            }
        }
        catch (SQLException e)
        {
            TLog.e(LOG, "getLastSelectedDevice:Exception while reading last selected time: " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return uid;
    }

    /**
     * Removing particular set of device data from the device table
     *
     * @param appDevice
     *            - device whose cached data is to be deleted
     */
    public void deleteDevice(AppDevice appDevice)
    {
        // The public entry point for removing one device. It resolves the serial number and
        // removes that device's rows from all four tables.
        deleteEntryDevice(appDevice.getDbDevice().getSerialNumber());
    }

    private void deleteEntryDevice(String uid)
    {
        try
        {
            // Each delete runs and commits separately, so an SQLException part-way leaves the
            // earlier tables already cleared for this uid. A table with no row for the uid simply
            // reports 0 rows.
            if (mDb.delete("menu_structure_master_table", TV_UID + "=?", new String[] { uid }) > 0)
            {
                TLog.d(LOG, "deleteEntryDevice: Menu Structure Entry Deleted :Success");
            }
            if (mDb.delete("menu_strings_table", TV_UID + "=?", new String[] { uid }) > 0)
            {
                TLog.d(LOG, "deleteEntryDevice: Strings Entry Deleted :Success");
            }
            if (mDb.delete("menu_english_strings_table", TV_UID + "=?", new String[] { uid }) > 0)
            {
                TLog.d(LOG, "deleteEntryDevice: English Strings Entry Deleted :Success");
            }
            if (mDb.delete("menu_current_settings_table", TV_UID + "=?", new String[] { uid }) > 0)
            {
                TLog.d(LOG, "deleteEntryDevice: Current Settings Deleted :Success");
            }
        }
        catch (SQLException e)
        {
            // Catching here keeps eviction failures inside the insert methods from surfacing to
            // their callers. Such failures are only logged.
            TLog.e(LOG, "deleteDevice:EXCeption while deleting device list: " + e.getMessage());
        }
    }
}
