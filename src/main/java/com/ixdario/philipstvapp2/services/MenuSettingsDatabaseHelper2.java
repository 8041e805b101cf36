/*
 * Caches per-TV menu data in a local SQLite database, keyed by the device serial number, across
 * four tables: menu structure with its ETag and last-selected time, localized strings, English
 * strings, and current settings. Each insert method upserts one row with replace(). When its table
 * reaches MAX_DEVICE_COUNT rows, it then removes the device with the smallest last-selected time
 * from all four tables. Each getter reads the row back by serial number and yields null when none
 * is found. The writable database is opened once in the constructor and shared by every method.
 * The queue methods only forward to an internal operation queue, and none of the database methods
 * submits work to it.
 */
package com.ixdario.philipstvapp2.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.TLog;

/**
 * Every database method catches only SQLException and logs it, so a failure shows up as a null
 * result or an unchanged table rather than a thrown error. Other runtime exceptions, such as those
 * from a null device or a null DB device, still propagate to the caller.
 */
public class MenuSettingsDatabaseHelper2 extends SQLiteOpenHelper implements IDbOperationQueue {

    /**
     * Used as the TLog tag and also passed as the name when the operation queue is created.
     */
    private static final String LOG = "MenuSettingsDatabaseHelper2";

    // --------------------------- CONSTANTS ---------------------------

    private static final String DATABASE_NAME = "menu_settings_database";

    /**
     * Column names. The getters read columns by literal strings equal to these values, for example
     * "TV_AL_MENU_ETAG", so any change to a value here must be matched in those literals.
     */
    private static final String TV_UID = "TV_UID";
    private static final String TV_LAST_SELECTED_TIME = "TV_LAST_SELECTED_TIME";
    private static final String TV_MENU_ETAG = "TV_AL_MENU_ETAG";
    private static final String TV_MENU_STRUCTURE = "TV_AL_MENU_STRUCTURE";
    private static final String TV_AL_STRINGS = "TV_AL_STRINGS";
    private static final String TV_MENU_CURRENT_SETTINGS = "TV_AL_MENU_CURRENT_SETTINGS";

    /**
     * TV_UID is the primary key in every table, which is what lets replace() overwrite the
     * existing row for a serial number instead of adding a second one. The LONG column gets
     * SQLite's numeric affinity, so MIN over it compares numbers. Only this table stores a
     * last-selected time, so eviction for every table is driven by it.
     */
    private static final String CREATE_MENU_STRUCTURE_TABLE =
            "CREATE TABLE IF NOT EXISTS menu_structure_master_table(" + TV_UID +
                    " CHAR(32) PRIMARY KEY," + TV_LAST_SELECTED_TIME + " LONG," + TV_MENU_ETAG +
                    " TEXT," + TV_MENU_STRUCTURE + " TEXT)";

    private static final String CREATE_MENU_STRINGS_TABLE =
            "CREATE TABLE IF NOT EXISTS menu_strings_table(" + TV_UID +
                    " CHAR(32) PRIMARY KEY," + TV_AL_STRINGS + " TEXT)";

    private static final String CREATE_ENGLISH_MENU_STRINGS_TABLE =
            "CREATE TABLE IF NOT EXISTS menu_english_strings_table(" + TV_UID +
                    " CHAR(32) PRIMARY KEY," + TV_AL_STRINGS + " TEXT)";

    private static final String CREATE_MENU_CURRENT_SETTINGS_TABLE =
            "CREATE TABLE IF NOT EXISTS menu_current_settings_table(" + TV_UID +
                    " CHAR(32) PRIMARY KEY," + TV_MENU_CURRENT_SETTINGS + " TEXT)";

    /**
     * Checked after each insert. With 19 rows, inserting a new device gives 20, which meets the
     * limit, so one device is removed and 19 remain. Replacing an existing device's row leaves the
     * count unchanged.
     */
    private static final long MAX_DEVICE_COUNT = 20;
    private static final int MAX_QUEUE_SIZE = 256;


    /**
     * Raising this value makes onUpgrade drop and rebuild all four tables for any database stored
     * with a lower version, discarding the cached data.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Opened once in the constructor and used by every read and write in this class.
     */
    private final SQLiteDatabase mDb;
    /**
     * Target of every IDbOperationQueue method below; created with the log tag and MAX_QUEUE_SIZE.
     */
    private final IDbOperationQueue mDbOpQueue = new DbOperationQueue(LOG, MAX_QUEUE_SIZE);


    public MenuSettingsDatabaseHelper2(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase opens or creates the file right away, so onCreate or onUpgrade runs
        // during construction, and the constructor throws if the database cannot be opened.
        mDb = getWritableDatabase();
    }

    public MenuSettingsDatabaseHelper2(final Context context, final String name,
                                      final SQLiteDatabase.CursorFactory factory,
                                      final int version) {
        // These overloads let the caller choose the file name, cursor factory and version, but
        // onUpgrade still compares against DATABASE_VERSION, not the version passed here.
        super(context, name, factory, version);
        mDb = getWritableDatabase();
    }

    public MenuSettingsDatabaseHelper2(final Context context, final String name,
                                      final SQLiteDatabase.CursorFactory factory,
                                      final int version,
                                      final DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mDb = getWritableDatabase();
    }

    // -------------------------------- IDBOperationQueue --------------------------------

    @Override
    public void start() {
       // Lifecycle calls are forwarded unchanged. The database methods in this class run on the
       // calling thread and never pass through the queue themselves.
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

    @Override
    public void submit(final Runnable task) {
       // Tasks go straight to the internal queue; any ordering or capacity rules are those of
       // DbOperationQueue.
       mDbOpQueue.submit(task);
    }

    @Override
    public void purge() {
        mDbOpQueue.purge();
    }


    /**
     * Called for database creation.
     *
     * @param db database
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Each statement uses CREATE TABLE IF NOT EXISTS, so running this on a database that
        // already has a table leaves that table and its rows as they are.
        DbConst.createTable(db, CREATE_MENU_STRUCTURE_TABLE);
        DbConst.createTable(db, CREATE_MENU_STRINGS_TABLE);
        DbConst.createTable(db, CREATE_ENGLISH_MENU_STRINGS_TABLE);
        DbConst.createTable(db, CREATE_MENU_CURRENT_SETTINGS_TABLE);
    }

    /**
     * On upgrade handling.
     *
     * @param db         database
     * @param oldVersion old version
     * @param newVersion new version
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        // Older schemas are discarded rather than migrated. All four tables are dropped and
        // recreated empty, so cached menus, strings and settings must be fetched and stored again.
        if (oldVersion < DATABASE_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS menu_structure_master_table");
            db.execSQL("DROP TABLE IF EXISTS menu_strings_table");
            db.execSQL("DROP TABLE IF EXISTS menu_english_strings_table");
            db.execSQL("DROP TABLE IF EXISTS menu_current_settings_table");
            onCreate(db);
        }
        // Reached when a constructor was given a version above DATABASE_VERSION and the stored
        // version is already at least DATABASE_VERSION. Only an error is logged, and the schema is
        // left untouched.
        if (oldVersion >= DATABASE_VERSION)
            TLog.e(LOG, "oldVersion >= DATABASE_VERSION:" + oldVersion);
    }

    /**
     * Insert the menu structure of the device to DB
     *
     * @param menuStructure menu structure data
     * @param appDevice     device the menu structure belongs to
     * @param menuETag      ETag of the menu structure
     */
    public void insertAmbilightMenuStructure(final String menuStructure,
                                             final AppDevice appDevice,
                                             final String menuETag) {

        try {
            TLog.i(LOG, "Inserting menu structure to DB: " + appDevice.getDeviceIPAddress());
            final ContentValues values = new ContentValues();

            // The serial number becomes the row key. The last-selected time written here is the
            // only one stored anywhere, so it decides which device is evicted from every table.
            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            values.put(TV_LAST_SELECTED_TIME, appDevice.getDbDevice().getLastSelectedTime());
            values.put(TV_MENU_ETAG, menuETag);
            // replace() removes any row with the same TV_UID, inserts this one, and returns -1 on
            // failure. The eviction check below still runs after a failed write.
            values.put(TV_MENU_STRUCTURE, menuStructure);
            // If entry already exists replace new entry to it.
            if (mDb.replace("menu_structure_master_table", null, values) != -1) {
                TLog.i(LOG, "insertAmbilightMenuStructure: Success for "
                        + appDevice.getDeviceIPAddress());
            } else {
                TLog.e(LOG, "insertAmbilightMenuStructure: Failed for "
                        + appDevice.getDeviceIPAddress());
            }
            // If total count reaches MAX_DEVICE_COUNT delete the least recently selected entry
            if (DatabaseUtils.queryNumEntries(mDb, "menu_structure_master_table")
                    >= MAX_DEVICE_COUNT) {
                // Delete least recently used entry
                final String deviceLastSelected = getLastSelectedDevice();
                // Reached once the table holds MAX_DEVICE_COUNT rows. The device with the smallest
                // last-selected time is removed from all four tables, and that can be the device
                // just written if its time is the smallest. A null result means no device
                // qualified, and nothing is deleted.
                if (deviceLastSelected != null) {
                    deleteEntryDevice(deviceLastSelected);
                }
            }

        } catch (final SQLException exception) {
            // The write and the eviction are not wrapped in a transaction, so an SQLException
            // raised during eviction leaves the newly written row in place.
            TLog.e(LOG,
                    "insertAmbilightMenuStructure: Exception while inserting device details "
                            + "to DB:" + exception.getMessage());
        }
    }

    /**
     * Returns a two-element array with the menu structure at index 0 and its ETag at index 1. The
     * array itself is never null, but both elements stay null when no row matches or the query
     * fails, so callers must check the elements.
     */
    public String[] getAmbilightMenuStructure(final AppDevice appDevice) {
        String menuETag;
        final String[] structureAndETag = new String[2];
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("menu_structure_master_table");
            final String whereClause = "SELECT * FROM menu_structure_master_table WHERE TV_UID = ?";
            final String serialNumber = appDevice.getDbDevice().getSerialNumber();
            final String[] args = {serialNumber};
            // The serial number is bound as a query argument rather than concatenated into the SQL
            // text.
            cursor = mDb.rawQuery(whereClause, args);
            // check cursor matches with our uid
            if (cursor != null && cursor.getCount() > 0) {
                TLog.v(LOG, "got some entry");
                // After a positive count this move succeeds, so the else branch can only log the
                // still-null structure.
                if (cursor.moveToFirst()) {
                    // get menu structure data
                    structureAndETag[0] =
                            cursor.getString(cursor.getColumnIndex("TV_AL_MENU_STRUCTURE"));
                    // get etag data
                    menuETag = cursor.getString(cursor.getColumnIndex("TV_AL_MENU_ETAG"));
                    structureAndETag[1] = menuETag;
                } else {
                    TLog.w(LOG, "getAmbilightMenuStructure: structure = " + structureAndETag[0]);
                }
            } else { // no entry found
                TLog.w(LOG, "getAmbilightMenuStructure: cannot find entry for "
                        + appDevice.getDeviceIPAddress());
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "getAmbilightMenuStructure: Exception : " + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return structureAndETag;
    }

    /**
     * Follows the same upsert-then-evict flow as the structure insert, but this table has no
     * last-selected time of its own. The eviction candidate is looked up in the structure table,
     * so a device whose strings are stored but whose structure is not can never be picked by that
     * lookup.
     */
    public void insertAmbilightStrings(final String stringsData, final AppDevice appDevice) {

        try {
            TLog.i(LOG, "Inserting string to DB: " + appDevice.getDeviceIPAddress());
            final ContentValues values = new ContentValues();

            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            values.put(TV_AL_STRINGS, stringsData);
            // If entry already exists replace new entry to it.
            if (mDb.replace("menu_strings_table", null, values) != -1) {
                TLog.i(LOG, "insertAmbilightString: Success for " + appDevice.getDeviceIPAddress());
            } else {
                TLog.e(LOG, "insertAmbilightString: Failed for " + appDevice.getDeviceIPAddress());
            }
            // If total count reaches MAX_DEVICE_COUNT delete the least recently selected entry
            if (DatabaseUtils.queryNumEntries(mDb, "menu_strings_table")
                    >= MAX_DEVICE_COUNT) {
                // Delete least recently used entry
                final String deviceLastSelected = getLastSelectedDevice();
                // When the structure table yields no device, the lookup returns null and no row is
                // removed from this table, even at or above the limit.
                if (deviceLastSelected != null) {
                    deleteEntryDevice(deviceLastSelected);
                }
            }

        } catch (final SQLException exception) {
            TLog.e(LOG,
                    "insertAmbilightString: Exception while inserting device details "
                            + "to DB:" + exception.getMessage());
        }
    }

    /**
     * Returns the stored strings for the device's serial number. It returns null when there is no
     * row, when the stored value is null, or when the query fails.
     */
    public String getAmbilightStrings(final AppDevice appDevice) {
        String stringsData = null;
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("menu_strings_table");
            final String whereClause = "SELECT * FROM menu_strings_table WHERE TV_UID = ?";
            final String uid = appDevice.getDbDevice().getSerialNumber();
            final String[] args = {uid};
            cursor = mDb.rawQuery(whereClause, args);
            // check cursor matches with our uid
            if (cursor != null && cursor.getCount() > 0) {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst()) {
                    // get strings data
                    stringsData = cursor.getString(cursor.getColumnIndex("TV_AL_STRINGS"));
                } else {
                    TLog.w(LOG, "getAmbilightStrings: structure = " + stringsData);
                }
            } else { // no entry found
                TLog.w(LOG, "getAmbilightStrings: cannot find entry for "
                        + appDevice.getDeviceIPAddress());
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "getAmbilightStrings: Exception : " + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stringsData;
    }

    /**
     * Insert the english strings of the device to DB
     *
     * @param stringsData english language strings
     * @param appDevice   device the strings belong to
     */
    public void insertAmbilightEnglishStrings(final String stringsData,
                                              final AppDevice appDevice) {

        try {
            TLog.i(LOG, "Inserting string to DB: " + appDevice.getDeviceIPAddress());
            final ContentValues values = new ContentValues();

            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            values.put(TV_AL_STRINGS, stringsData);
            // If entry already exists replace new entry to it.
            if (mDb.replace("menu_english_strings_table", null, values) != -1) {
                TLog.i(LOG, "insertAmbilightEnglishString: Success for "
                        + appDevice.getDeviceIPAddress());
            } else {
                TLog.e(LOG, "insertAmbilightEnglishString: Failed for "
                        + appDevice.getDeviceIPAddress());
            }
            // If total count reaches MAX_DEVICE_COUNT delete the least recently selected entry
            if (DatabaseUtils.queryNumEntries(mDb, "menu_english_strings_table")
                    >= MAX_DEVICE_COUNT) {
                // Delete least recently used entry
                final String deviceLastSelected = getLastSelectedDevice();
                // Same rule as the other inserts: the candidate comes from the structure table and
                // is removed from all four tables.
                if (deviceLastSelected != null)
                    deleteEntryDevice(deviceLastSelected);
            }
        } catch (final SQLException exception) {
            TLog.e(LOG,
                    "insertAmbilightEnglishString: Exception while inserting device details "
                            + "to DB:" + exception.getMessage());
        }
    }

    /**
     * Mirrors getAmbilightStrings against the English table. Both tables use the TV_AL_STRINGS
     * column name, so only the table name in the query tells them apart.
     */
    public String getAmbilightEnglishStrings(final AppDevice appDevice) {
        String stringsData = null;
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("menu_english_strings_table");
            final String whereClause =
                    "SELECT * FROM menu_english_strings_table WHERE TV_UID = ?";
            final String serialNumber = appDevice.getDbDevice().getSerialNumber();
            final String[] args = {serialNumber};
            cursor = mDb.rawQuery(whereClause, args);
            // check cursor matches with our uid
            if (cursor != null && cursor.getCount() > 0) {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst()) {
                    // get strings data
                    stringsData = cursor.getString(cursor.getColumnIndex("TV_AL_STRINGS"));
                } else {
                    TLog.w(LOG, "getAmbilightEnglishStrings: structure = " + stringsData);
                }
            } else { // no entry found
                TLog.w(LOG, "getAmbilightEnglishStrings: cannot find entry for "
                        + appDevice.getDeviceIPAddress());
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "getAmbilightEnglishStrings: Exception : " + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stringsData;
    }

    /**
     * Upserts the current-settings text under the device's serial number. Like the string tables,
     * it relies on the structure table's last-selected times for eviction.
     */
    public void insertAmbilightCurrentSetting(final String currentSettings,
                                              final AppDevice appDevice) {

        try {
            TLog.i(LOG, "Inserting string to DB: " + appDevice.getDeviceIPAddress());
            final ContentValues values = new ContentValues();

            values.put(TV_UID, appDevice.getDbDevice().getSerialNumber());
            values.put(TV_MENU_CURRENT_SETTINGS, currentSettings);
            // If entry already exists replace new entry to it.
            if (mDb.replace("menu_current_settings_table", null, values) != -1) {
                TLog.i(LOG, "insertAmbilightCurrentSetting: Success for "
                        + appDevice.getDeviceIPAddress());
            } else {
                TLog.e(LOG, "insertAmbilightCurrentSetting: Failed for "
                        + appDevice.getDeviceIPAddress());
            }
            // If total count reaches MAX_DEVICE_COUNT delete the least recently selected entry
            if (DatabaseUtils.queryNumEntries(mDb, "menu_current_settings_table") >=
                    MAX_DEVICE_COUNT) {
                // Delete least recently used entry
                final String deviceLastSelected = getLastSelectedDevice();
                if (deviceLastSelected != null) {
                    deleteEntryDevice(deviceLastSelected);
                }
            }
        } catch (final SQLException exception) {
            TLog.e(LOG,
                    "insertAmbilightCurrentSetting: Exception while inserting device details "
                            + "to DB:" + exception.getMessage());
        }
    }

    /**
     * Returns the cached settings text, or null. The column is read by its literal name, which
     * must stay equal to the value of TV_MENU_CURRENT_SETTINGS.
     */
    public String getAmbilightCurrentSettings(final AppDevice appDevice) {
        String currentSettingsData = null;
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("menu_current_settings_table");
            final String whereClause =
                    "SELECT * FROM menu_current_settings_table WHERE TV_UID = ?";
            final String uid = appDevice.getDbDevice().getSerialNumber();
            final String[] args = {uid};
            cursor = mDb.rawQuery(whereClause, args);
            // check cursor matches with our uid
            if (cursor != null && cursor.getCount() > 0) {
                TLog.v(LOG, "got some entry");
                if (cursor.moveToFirst()) {
                    // get current settings data
                    currentSettingsData = cursor.getString(
                            cursor.getColumnIndex("TV_AL_MENU_CURRENT_SETTINGS"));
                } else {
                    TLog.w(LOG,
                            "getAmbilightCurrentSettings: structure = " + currentSettingsData);
                }
            } else {
                // no entry found
                TLog.w(LOG, "getAmbilightCurrentSettings: cannot find entry for "
                        + appDevice.getDeviceIPAddress());
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "getAmbilightCurrentSettings: Exception : " + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentSettingsData;
    }

    /**
     * Clears the structure rows of every device at once, while rows in the other three tables
     * stay. Because eviction candidates are read only from this table, clearing it also removes
     * the source of last-selected times.
     */
    public void removeAmbilightMenuFromDB() {
        try {
            // A null where clause deletes all rows and returns how many were removed. Zero rows is
            // not an error; it only skips the success log.
            final int rowsAffected = mDb.delete("menu_structure_master_table", null, null);
            if (rowsAffected > 0) {
                TLog.d(LOG, "removeAmbilightMenuFromDB :Success");
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "Exception while removeAmbilightMenuFromDB: " + exception.getMessage());
        }
    }

    /**
     * Clears localized strings for all devices; structure, English strings and settings are left
     * as they are.
     */
    public void removeAmbilightStringsFromDB() {
        try {
            final int rowsAffected = mDb.delete("menu_strings_table", null, null);
            if (rowsAffected > 0) {
                TLog.d(LOG, "removeAmbilightStringsFromDB :Success");
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "Exception while removeAmbilightStringsFromDB: " + exception.getMessage());
        }
    }

    /**
     * Clears English strings for all devices; the other three tables are untouched.
     */
    public void removeAmbilightEnglishStringsFromDB() {
        try {
            final int rowsAffected = mDb.delete("menu_english_strings_table", null, null);
            if (rowsAffected > 0) {
                TLog.d(LOG, "removeAmbilightEnglishStringsFromDB :Success");
            }
        } catch (final SQLException exception) {
            TLog.e(LOG,
                    "Exception while removeAmbilightEnglishStringsFromDB: "
                            + exception.getMessage());
        }
    }

    /**
     * Clears current settings for all devices; the other three tables are untouched.
     */
    public void removeAmbilightCurrentSettingsFromDB() {
        try {
            final int rowsAffected = mDb.delete("menu_current_settings_table", null, null);
            if (rowsAffected > 0) {
                TLog.d(LOG, "removeAmbilightCurrentSettingsFromDB :Success");
            }
        } catch (final SQLException exception) {
            TLog.e(LOG,
                    "Exception while removeAmbilightCurrentSettingsFromDB: "
                            + exception.getMessage());
        }
    }

    /***********************************************************************************************
     * ------------------------------------------Private methods -------------------------------------
     **********************************************************************************************/

    /**
     * Get the least recently used device Serial number.
     * This will be called when number of entries in Database reaches {@link #MAX_DEVICE_COUNT}
     *
     * @return serial number of the least recently selected device, or null if none is found
     */
    private String getLastSelectedDevice() {
        // Stays null unless a device with a positive minimum time is found, and callers skip
        // deletion on null.
        String uid = null;
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("menu_structure_master_table");
            // First finds the smallest last-selected time among cached structures. This lookup is
            // used when any of the four tables hits the limit, not only the structure table.
            cursor = mDb.rawQuery("SELECT MIN(TV_LAST_SELECTED_TIME) FROM "
                    + "menu_structure_master_table", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // get timestamp
                    final long timestamp = cursor.getLong(0);
                    // If any stored time is zero or less, the minimum is too, so no device is
                    // chosen even when other devices have positive times. For example, times 0,
                    // 120 and 300 give a minimum of 0 and a null result.
                    if (timestamp > 0) {
                        // The first cursor is closed before the variable is reused; otherwise only
                        // the second cursor would be closed in the finally block.
                        cursor.close();
                        // Fetches the rows whose time equals that minimum, with the number
                        // concatenated into the clause. If several devices share it, the first row
                        // returned wins: times 100, 250 and 100 give MIN 100, two rows match, and
                        // the first one's TV_UID is returned.
                        cursor = queryBuilder.query(mDb, null,
                                TV_LAST_SELECTED_TIME + '=' + timestamp, null, null, null, null);
                        if (cursor.getCount() > 0) {
                            TLog.v(LOG, "got some entry");
                            if (cursor.moveToFirst()) {
                                // get UID
                                uid = cursor.getString(cursor.getColumnIndex(TV_UID));
                            }
                        }
                    } else {
                        TLog.v(LOG, "getLastSelectedDevice:No device is selected before");
                    }
                }
            } else {
                TLog.w(LOG,
                        "getLastSelectedDevice:Last selected time of the device doesnt "
                                + "exist in DB");
            }
        } catch (final SQLException exception) {
            TLog.e(LOG,
                    "getLastSelectedDevice:Exception while reading last selected time: "
                            + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when the table is empty of qualifying times, when no row matches, or when the query
        // fails.
        return uid;
    }

    /**
     * Delete the device details from DB.
     *
     * @param appDevice device to delete
     */
    public void deleteDevice(final AppDevice appDevice) {
        // Removes the device from all four tables by serial number, regardless of its
        // last-selected time.
        deleteEntryDevice(appDevice.getDbDevice().getSerialNumber());
    }

    /**
     * Delete the device entry according to the device Serial Number
     *
     * @param serialNumber serial number of the device
     */
    private void deleteEntryDevice(final String serialNumber) {
        try {
            final String whereClause;
            // String.valueOf turns a null serial number into the text "null", so a null argument
            // binds that literal text instead of throwing.
            final String[] whereArgs = {String.valueOf(serialNumber)};

            int rowsAffected = 0;
            // One clause and one argument array serve all four deletes, because every table is
            // keyed on TV_UID.
            whereClause = TV_UID + "=?";
            // The four deletes run one after another with no transaction. An SQLException in any
            // of them skips the remaining tables and leaves part of that device's data behind.
            rowsAffected = mDb.delete("menu_structure_master_table", whereClause, whereArgs);
            if (rowsAffected > 0) {
                TLog.d(LOG, "deleteEntryDevice: Menu Structure Entry Deleted :Success");
            }
            rowsAffected = mDb.delete("menu_strings_table", whereClause, whereArgs);
            if (rowsAffected > 0) {
                TLog.d(LOG, "deleteEntryDevice: Strings Entry Deleted :Success");
            }

            rowsAffected = mDb.delete("menu_english_strings_table", whereClause, whereArgs);
            if (rowsAffected > 0) {
                TLog.d(LOG, "deleteEntryDevice: English Strings Entry Deleted :Success");
            }

            // A serial number with no row in a table simply affects zero rows there, and nothing
            // is logged for that table.
            rowsAffected = mDb.delete("menu_current_settings_table", whereClause, whereArgs);
            if (rowsAffected > 0) {
                TLog.d(LOG, "deleteEntryDevice: Current Settings Deleted :Success");
            }
        } catch (final SQLException exception) {
            TLog.e(LOG, "deleteDevice:EXCeption while deleting device list: "
                    + exception.getMessage());
        }
    }
}
