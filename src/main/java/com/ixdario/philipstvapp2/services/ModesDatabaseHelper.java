/*
 * Stores user-defined colour modes in one SQLite table, custom_color_modes, where each row is
 * keyed by mode name and holds a device id, four colours and four x/y points for the left, right,
 * top and bottom edges. The helper opens its writable database as soon as it is constructed, so
 * SQLiteOpenHelper runs onCreate or onUpgrade at that moment, and every read, write and delete
 * method then uses that one handle. Writes use replace, so saving a mode under an existing name
 * overwrites the old row. The queue methods add nothing of their own and pass straight through to
 * an internal DbOperationQueue.
 */
package com.ixdario.philipstvapp2.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.util.Log;

import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Modeshelper class, for creating and accesing Modes database.
 *
 */
public class ModesDatabaseHelper extends SQLiteOpenHelper implements IDbOperationQueue {

    private static final String LOG = "ModesDatabaseHelper";
    /**
     * Size limit handed to the operation queue below.
     */
    private static final int MAX_QUEUE_SIZE = 256;

    /**
     * Declared before mDb, so the queue already exists when the database is opened during
     * construction.
     */
    private final IDbOperationQueue mDbOpQueue = new DbOperationQueue(LOG, MAX_QUEUE_SIZE);

    /* add your own  version string at the end. The keyword 'prev_version' will indicate
     * what is the previous version number and 'latest_version' will indicate what is the last version
     * Just copy and paste them to a line close. Make sure not to over write previous data
     */
    private static final int prev_version = 2;
    /**
     * Feeds DATABASE_VERSION; onUpgrade only migrates when its loop index equals prev_version, so
     * raising this number needs a matching case there.
     */
    private static final int latest_version = 3;

    /**
     * Field initializers run after the SQLiteOpenHelper constructor, so whichever constructor was
     * used, the database opens here with the name, factory and version it passed up. Opening it
     * here runs onCreate on a fresh file, or onUpgrade when the stored version is lower, before
     * the constructor returns.
     */
    private final SQLiteDatabase mDb = getWritableDatabase();

    // Database Version
    private static final int DATABASE_VERSION = latest_version;

    // Database Name
    private static final String DATABASE_NAME = "com.ixdario.philipstvapp.userModes";

    //=========================== Custom Modes Table columns name ============================================
    private static final String KEY_DEVICE = "deviceId";
    private static final String KEY_MODE_NAME = "name";
    private static final String KEY_LEFT_COLOR = "leftcolor";
    private static final String KEY_RIGHT_COLOR = "rightcolor";
    private static final String KEY_TOP_COLOR = "topcolor";
    private static final String KEY_BOTTOM_COLOR = "bottomcolor";
    private static final String KEY_LEFT_X_COOR = "left_x_coor";
    private static final String KEY_LEFT_Y_COOR = "left_y_coor";
    private static final String KEY_RIGHT_X_COOR = "right_x_coor";
    private static final String KEY_RIGHT_Y_COOR = "right_y_coor";
    private static final String KEY_TOP_X_COOR = "top_x_coor";
    private static final String KEY_TOP_Y_COOR = "top_y_coor";
    private static final String KEY_BOTTOM_X_COOR = "bottom_x_coor";
    private static final String KEY_BOTTOM_Y_COOR = "bottom_y_coor";

    /**
     * Schema for fresh installs: it already has the bottom colour and point columns, so a new
     * database at version 3 never needs upgrade2To3. The mode name is the primary key, so names
     * are unique; the device id is not, so one device can own several rows.
     */
    private static final String CREATE_CUSTOM_MODE_TABLE = "CREATE TABLE IF NOT EXISTS custom_color_modes("
            + KEY_MODE_NAME + " CHAR(128) PRIMARY KEY,"
            + KEY_DEVICE + " CHAR(32),"
            + KEY_LEFT_COLOR + " INTEGER,"
            + KEY_RIGHT_COLOR + " INTEGER,"
            + KEY_TOP_COLOR + " INTEGER,"
            + KEY_BOTTOM_COLOR + " INTEGER,"
            + KEY_LEFT_X_COOR + " INTEGER,"
            + KEY_LEFT_Y_COOR + " INTEGER,"
            + KEY_RIGHT_X_COOR + " INTEGER,"
            + KEY_RIGHT_Y_COOR + " INTEGER,"
            + KEY_BOTTOM_X_COOR + " INTEGER,"
            + KEY_BOTTOM_Y_COOR + " INTEGER,"
            + KEY_TOP_X_COOR + " INTEGER,"
            + KEY_TOP_Y_COOR + " INTEGER"
            + ")";

    /**
     * {@inheritDoc}
     */
    public ModesDatabaseHelper(Context context) {
        // Opens the fixed modes database at DATABASE_VERSION; the other constructors let the
        // caller choose name, factory and version.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    public ModesDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * {@inheritDoc}
     */
    public ModesDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // Adds a handler that SQLiteOpenHelper calls when it finds the database file corrupt.
        super(context, name, factory, version, errorHandler);
    }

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

    @Override
    public void submit(Runnable operation) {
        mDbOpQueue.submit(operation);
    }

    @Override
    public void purge() {
        mDbOpQueue.purge();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet and creates the full version-3
        // table.
        DbConst.createTable(db, CREATE_CUSTOM_MODE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
        TLog.d(LOG, " version: " + version + ", newVersion = " + newVersion);
        // iterate through all versions up to the latest version
        for (int i=version; i<newVersion; i++) {
            // The loop takes each old version i from the stored version up to newVersion - 1 and
            // applies the step that moves i to i + 1. Upgrading 2 to 3 runs only i = 2 and calls
            // upgrade2To3; upgrading 1 to 3 runs i = 1, which matches no case, then i = 2.
            switch (i) {
            /*
             * in case some data migration is needed to be done do it here.
             * something like upgradeNtoMplus1.
             * Rule : if  the version is X after an upgrade then, the function should be
             * named as upgradeXtoX+1. Similarly downgrade functions can be added here.
             * As of now we are supporting only upgrades.
             */
                case prev_version :
                    upgrade2To3(db);
                    break;
            // Versions with no migration step pass through without changes.
            default:
                    break;
            }
        }
    }

    /**
     * Adds the bottom colour, bottom x and bottom y columns that version 2 tables lack, defaulting
     * to -1, so rows saved before the upgrade read back -1 for those fields. The three ALTER
     * statements run in one transaction so they are committed together.
     */
    private void upgrade2To3(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String sql1 = "ALTER TABLE "+ "custom_color_modes" +" ADD COLUMN "+
                    KEY_BOTTOM_COLOR +" INTEGER DEFAULT -1";

            TLog.d(LOG, " sql1 " + sql1);
            db.execSQL(sql1);

            String sql2 = "ALTER TABLE "+ "custom_color_modes" +" ADD COLUMN "+
                    KEY_BOTTOM_X_COOR +" INTEGER DEFAULT -1";

            TLog.d(LOG, " sql2 " + sql2);
            db.execSQL(sql2);

            String sql3 = "ALTER TABLE "+ "custom_color_modes" +" ADD COLUMN "+
                    KEY_BOTTOM_Y_COOR +" INTEGER DEFAULT -1";

            TLog.d(LOG, " sql3 " + sql3);
            db.execSQL(sql3);

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e){
            // A failure is only logged here and is not rethrown to onUpgrade.
            TLog.d(LOG, " e " + e.toString());
            Log.e("upgrade1To2", e.toString());
        }
    }


    /**
     * adds one PTA electronics supported mode by user
     * @param customMode CustomModes object
     */
    public void addCustomMode(CustomModes customMode) {
        TLog.i(LOG, "addCustomMode():");
        ContentValues values = new ContentValues();

        // All fourteen columns are filled, so a replaced row carries nothing over from the row it
        // overwrote.
        values.put(KEY_DEVICE, customMode.get_device_id());
        values.put(KEY_MODE_NAME, customMode.getMode());
        values.put(KEY_LEFT_COLOR, customMode.get_left_color());
        values.put(KEY_RIGHT_COLOR, customMode.get_right_color());
        values.put(KEY_TOP_COLOR, customMode.get_top_color());
        values.put(KEY_BOTTOM_COLOR, customMode.get_bottom_color());
        // Each of the four point getters must return a non-null Point, since x and y are read from
        // it directly.
        values.put(KEY_LEFT_X_COOR, customMode.get_left_point().x);
        values.put(KEY_LEFT_Y_COOR, customMode.get_left_point().y);
        values.put(KEY_RIGHT_X_COOR, customMode.get_right_point().x);
        values.put(KEY_RIGHT_Y_COOR, customMode.get_right_point().y);
        values.put(KEY_TOP_X_COOR, customMode.get_top_point().x);
        values.put(KEY_TOP_Y_COOR, customMode.get_top_point().y);
        values.put(KEY_BOTTOM_X_COOR, customMode.get_bottom_point().x);
        values.put(KEY_BOTTOM_Y_COOR, customMode.get_bottom_point().y);
        
        // Inserting Row
        long rId = mDb.replace("custom_color_modes", null, values);
        // replace() runs INSERT OR REPLACE, so an existing row with the same mode name is removed
        // and this one inserted; it returns the new row id, or -1 when the write fails, which is
        // only logged.
        if (rId != -1) {
            TLog.i(LOG, "addCustomMode Success  ");

        } else {
            TLog.e(LOG, "addCustomMode Failed  ");
        }
    }
    /**
     * check if custmmode exists in db
     * @param modeName custm mode name string
     */
    public boolean isCustomModeExists(String modeName) {
        TLog.i(LOG, "isCustomModeExists():");
        // Selects only the name column for an exact match on the primary key, so the count is 0 or
        // 1.
        Cursor cursor = mDb.query("custom_color_modes", new String[]{KEY_MODE_NAME},
                KEY_MODE_NAME + "=?", new String[]{modeName}, null, null, null, null);
        boolean isModedeleted = false;
        if (null != cursor) {
            try {
                if (cursor.getCount() > 0) {
                    isModedeleted = true;
                }
            } catch (Exception e) {
                TLog.e(LOG, "ERROR while reading checking modes : " + e.getMessage());
            } finally {
                // The cursor is closed whether or not counting threw; after an exception the
                // method returns false.
                if(!cursor.isClosed())
                    cursor.close();
            }
        }
        return isModedeleted;
    }

    /**
     * Get the custom modes
     * @param modeName CUSTOM modes name
     * @return the Custom modes
     */
    public CustomModes getCustomMode(String modeName) {
        TLog.i(LOG, "getCustomMode():");
        // Fetches every stored column of the row whose primary key equals modeName; at most one
        // row can match.
        Cursor cursor = mDb.query("custom_color_modes", new String[]{KEY_DEVICE
                , KEY_MODE_NAME
                , KEY_LEFT_COLOR
                , KEY_RIGHT_COLOR
                , KEY_TOP_COLOR
                , KEY_BOTTOM_COLOR
                , KEY_LEFT_X_COOR
                , KEY_LEFT_Y_COOR
                , KEY_RIGHT_X_COOR
                , KEY_RIGHT_Y_COOR
                , KEY_TOP_X_COOR
                , KEY_TOP_Y_COOR
                , KEY_BOTTOM_X_COOR
                , KEY_BOTTOM_Y_COOR},
                KEY_MODE_NAME + "=?", new String[]{modeName}, null, null, null, null);
        // Created before the result is checked, so the caller always gets an object: a default one
        // when no row matches, and a partly filled one if reading a column throws partway.
        CustomModes customModes = new CustomModes();
        if (null != cursor) {
            try {
                // Columns are found by name with getColumnIndex, so the order of the projection
                // above does not matter, but every column read must be listed there.
                if (cursor.moveToFirst()) {
                    customModes.set_device_id(cursor.getString(cursor.getColumnIndex(KEY_DEVICE)));
                    customModes.setMode(cursor.getString(cursor.getColumnIndex(KEY_MODE_NAME)));
                    customModes.set_left_color(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_COLOR)));
                    customModes.set_right_color(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_COLOR)));

                    customModes.set_top_color(cursor.getInt(cursor.getColumnIndex(KEY_TOP_COLOR)));
                    customModes.set_bottom_color(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_COLOR)));
                    customModes.set_left_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_LEFT_Y_COOR))));
                    customModes.set_right_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_Y_COOR))));
                    customModes.set_top_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_TOP_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_TOP_Y_COOR))));
                    customModes.set_bottom_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_Y_COOR))));

                }
            } catch (Exception e) {
                TLog.e(LOG, "ERROR while reading Custom modes : " + e.getMessage());
            } finally {
                cursor.close();
            }
        }
        return customModes;
    }

    /**
     * Get the Custom Mode based on deviceID
     * @param deviceId device id
     * @return the first custom mode of the device, or null
     */
    public CustomModes getCustomModeByDevice(String deviceId) {
        TLog.i(LOG, "getCustomModeByDevice():");
        // deviceId is not unique, so several rows can match; with no ORDER BY, the one used is
        // whichever the query returns first.
        Cursor cursor = mDb.query("custom_color_modes", new String[]{KEY_DEVICE
                , KEY_MODE_NAME
                , KEY_LEFT_COLOR
                , KEY_RIGHT_COLOR
                , KEY_TOP_COLOR
                , KEY_BOTTOM_COLOR
                , KEY_LEFT_X_COOR
                , KEY_LEFT_Y_COOR
                , KEY_RIGHT_X_COOR
                , KEY_RIGHT_Y_COOR
                , KEY_TOP_X_COOR
                , KEY_TOP_Y_COOR
                , KEY_BOTTOM_X_COOR
                , KEY_BOTTOM_Y_COOR},
                KEY_DEVICE + "=?", new String[]{deviceId}, null, null, null, null);
        // Stays null unless a row is found, so unlike getCustomMode this method returns null for
        // an unknown device.
        CustomModes customModes = null;
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    customModes = new CustomModes();
                    customModes.set_device_id(cursor.getString(cursor.getColumnIndex(KEY_DEVICE)));
                    customModes.setMode(cursor.getString(cursor.getColumnIndex(KEY_MODE_NAME)));
                    customModes.set_left_color(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_COLOR)));
                    customModes.set_right_color(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_COLOR)));

                    customModes.set_top_color(cursor.getInt(cursor.getColumnIndex(KEY_TOP_COLOR)));
                    customModes.set_bottom_color(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_COLOR)));
                    customModes.set_left_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_LEFT_Y_COOR))));
                    customModes.set_right_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_Y_COOR))));
                    customModes.set_top_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_TOP_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_TOP_Y_COOR))));
                    customModes.set_bottom_point(new Point(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_Y_COOR))));

                }
            } catch (Exception e) {
                TLog.e(LOG, "ERROR while reading Custom modes : " + e.getMessage());
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return customModes;
    }

    /**
     * Read by getAllCustomModes as a raw query over the whole table.
     */
    String selectQuery = "SELECT  * " + " FROM " + "custom_color_modes";

    /**
     * Get All the Adding Modes
     * @return list of custom modes, holding only the mode names
     */
    public List<CustomModes> getAllCustomModes() {
        TLog.i(LOG, "getAllCustomModes():");
        List<CustomModes> modesList = new ArrayList<>();
        // An empty table gives an empty list, since moveToFirst returns false and the loop never
        // runs.
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    CustomModes customModes = new CustomModes();
                    // Only the mode name is copied; colours, points and device id stay at the
                    // CustomModes defaults, so a caller needing them must load the mode with
                    // getCustomMode.
                    customModes.setMode(cursor.getString(cursor.getColumnIndex(KEY_MODE_NAME)));
                    modesList.add(customModes);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            TLog.e(LOG, "ERROR while reading modes : " + e.getMessage());
        } finally {
            // Closed in finally, so after a read error the names collected so far are still
            // returned.
            cursor.close();
        }
        return modesList;
    }

    /**
     * Deletes the custom mode based on name
     * @param modeName mode name
     */
    public void deleteMode(String modeName) {
        try {
            int iRowsDeleted;
            // Deletes by exact name; an unknown name deletes zero rows and logs nothing, and a
            // SQLException is logged instead of reaching the caller.
            iRowsDeleted = mDb.delete("custom_color_modes", KEY_MODE_NAME + "=?", new String[]{modeName});
            if (iRowsDeleted > 0) {
                TLog.d(LOG, "deleteDevice:Device Entry Deleted :Success");
            }
        } catch (SQLException se) {
            TLog.e(LOG, "deleteDevice:EXCeption while deleting device list: " + se.getMessage());
        }
    }

}
