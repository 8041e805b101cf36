/*
 * Stores user custom color modes in the SQLite table custom_color_modes, one row per mode name
 * holding a device id, four side colors and four side points. Each constructor first builds a
 * DbOperationQueue and then opens the writable database once into mDb. Opening it runs onCreate or
 * onUpgrade, and onUpgrade steps through versions one at a time. The add, query and delete methods
 * run synchronously on mDb. The five queue methods only forward to mDbOpQueue, and none of the
 * mode operations here go through that queue.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.util.Log;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Database helper for user custom color modes
 */

public class ModesDatabaseHelper extends SQLiteOpenHelper implements IDbOperationQueue{

    private static final String LOG = ModesDatabaseHelper.class.getSimpleName();
    /**
     * Built in every constructor with the LOG tag and MAX_QUEUE_SIZE; start, stop, isRunning,
     * submit and purge delegate straight to it.
     */
    private final IDbOperationQueue mDbOpQueue;
    /**
     * Size handed to DbOperationQueue when it is constructed.
     */
    private static final int MAX_QUEUE_SIZE = 256;
    /**
     * Used as DATABASE_VERSION by the one-argument constructor; onCreate already builds the
     * version 3 schema, so a fresh database never runs upgrade2To3.
     */
    private static final int latest_version = 3;
    /**
     * The one version value that onUpgrade acts on; reaching it in the upgrade loop adds the
     * bottom columns.
     */
    private static final int prev_version = 2;
    /**
     * Single writable connection shared by every mode operation; it is final and opened in the
     * constructor, so no operation here opens its own.
     */
    private final SQLiteDatabase mDb;
    // Database Version
    private static final int DATABASE_VERSION = latest_version;
    // Database Name
    private static final String DATABASE_NAME = "com.ixdario.philipstvapp.userModes";
    // Table creation statement
    private static final String CREATE_CUSTOM_MODE_TABLE = "CREATE TABLE IF NOT EXISTS "
            +"custom_color_modes(name CHAR(128) PRIMARY KEY,"
            +"deviceId CHAR(32),leftcolor INTEGER,rightcolor INTEGER,topcolor INTEGER,bottomcolor INTEGER,"
            +"left_x_coor INTEGER,left_y_coor INTEGER,right_x_coor INTEGER,right_y_coor INTEGER,"
            +"bottom_x_coor INTEGER,bottom_y_coor INTEGER,"
            +"top_x_coor INTEGER,top_y_coor INTEGER)";

    // Table columns
    private static final String KEY_MODE_NAME = "name";
    private static final String KEY_DEVICE = "deviceId";
    private static final String KEY_LEFT_COLOR = "leftcolor";
    private static final String KEY_RIGHT_COLOR = "rightcolor";
    private static final String KEY_TOP_COLOR = "topcolor";
    private static final String KEY_BOTTOM_COLOR = "bottomcolor";
    /**
     * Each side's Point is split into an x column and a y column; getCustomMode and
     * getCustomModeByDevice rebuild the Points from these pairs.
     */
    private static final String KEY_LEFT_X_COOR = "left_x_coor";
    private static final String KEY_LEFT_Y_COOR = "left_y_coor";
    private static final String KEY_RIGHT_X_COOR = "right_x_coor";
    private static final String KEY_RIGHT_Y_COOR = "right_y_coor";
    private static final String KEY_BOTTOM_X_COOR = "bottom_x_coor";
    private static final String KEY_BOTTOM_Y_COOR = "bottom_y_coor";
    private static final String KEY_TOP_X_COOR = "top_x_coor";
    private static final String KEY_TOP_Y_COOR = "top_y_coor";
    /**
     * Raw string query for retrieving all modes
     */
    String selectQuery = "SELECT  *  FROM "+"custom_color_modes";

    /**
     * @param context Context
     */
    public ModesDatabaseHelper(Context context){
        // Fixed file name and latest_version, so opening an older file triggers onUpgrade up to 3.
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
        mDbOpQueue = new DbOperationQueue(LOG,MAX_QUEUE_SIZE);
        // Opening here runs onCreate or onUpgrade inside the constructor, after mDbOpQueue is
        // assigned, so a migration failure shows up at construction time.
        mDb = getWritableDatabase();
    }

    /**
     * Lets the caller choose name, cursor factory and version; the version given decides which
     * onUpgrade steps run.
     */
    public ModesDatabaseHelper(Context context, String DATABASE_NAME,
                               SQLiteDatabase.CursorFactory param, int dATABASE_VERSION) {
        super(context, DATABASE_NAME, param, dATABASE_VERSION);
        mDbOpQueue = new DbOperationQueue(LOG,MAX_QUEUE_SIZE);
        mDb = getWritableDatabase();
    }

    /**
     * Same as the previous constructor, plus a DatabaseErrorHandler passed through to
     * SQLiteOpenHelper.
     */
    public ModesDatabaseHelper(Context context, String DATABASE_NAME,
                               SQLiteDatabase.CursorFactory param, int dATABASE_VERSION, DatabaseErrorHandler loc) {
        super(context, DATABASE_NAME, param, dATABASE_VERSION, loc);
        mDbOpQueue = new DbOperationQueue(LOG,MAX_QUEUE_SIZE);
        mDb = getWritableDatabase();
    }


    @Override
	public void start() {
        // Only starts the delegated queue; database access through mDb works whether or not it is
        // running.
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
	public void submit(Runnable task) {
        mDbOpQueue.submit(task);
    }
	
	@Override
	public void purge() {
        // Forwarded unchanged; what purging drops is decided by DbOperationQueue.
        mDbOpQueue.purge();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // CREATE TABLE IF NOT EXISTS already includes bottomcolor and the bottom coordinates,
        // matching the schema that upgrade2To3 produces.
        DbConst.createTable(db,CREATE_CUSTOM_MODE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TLog.d(LOG," version: "+oldVersion+", newVersion = "+newVersion);
        // Walks each version from old up to new. Example: old 1, new 3 gives version 1, which hits
        // default and does nothing, then version 2, which runs upgrade2To3, and stops at 3. Old 2,
        // new 3 runs just the one step. Versions other than prev_version add nothing.
        int version = oldVersion;
        while(version < newVersion){
            switch(version){
                case prev_version:
                    upgrade2To3(db);
                    break;
                default:
                    break;
            }
            version++;
        }
    }

    /**
     * Update database from version 2 to 3
     */
    private void upgrade2To3(SQLiteDatabase db){
        try{
            // The three ALTER statements are grouped in one transaction so they commit together.
            db.beginTransaction();//Starting Transaction

            // DEFAULT -1 fills the new column for rows that existed before the upgrade, so older
            // modes read back bottom color and point values of -1.
            String sql1 = "ALTER TABLE "
                    + "custom_color_modes" + " ADD COLUMN "
                    + "bottomcolor INTEGER DEFAULT -1";
            TLog.d(LOG, " sql1 "+sql1);
            db.execSQL(sql1);

            String sql2 = "ALTER TABLE "
                    + "custom_color_modes" + " ADD COLUMN "
                    + "bottom_x_coor INTEGER DEFAULT -1";
            TLog.d(LOG, " sql2 "+sql2);
            db.execSQL(sql2);

            String sql3 = "ALTER TABLE "
                    + "custom_color_modes" + " ADD COLUMN "
                    + "bottom_y_coor INTEGER DEFAULT -1";
            TLog.d(LOG, " sql3 "+sql3);
            db.execSQL(sql3);

            db.setTransactionSuccessful();// marks that Transaction are successful
            db.endTransaction();//End of Transaction
        }catch(Exception e){
            // Errors are only logged; onUpgrade returns normally either way.
            TLog.d(LOG, " e "+e.toString());
            Log.e("upgrade1To2", e.toString());
        }
    }
    
    /*==========================
     * CUSTOM MODES Operations
     *=========================*/

    /**
     * Insert custom user lights details in DB
     */
    public void addCustomMode(final CustomModes modes){
        TLog.i(LOG,"addCustomMode():");
        // Builds the full row. Each Point is written as separate x and y integers, and the four
        // side getters must not return null Points.
        ContentValues values = new ContentValues();
        values.put(KEY_DEVICE,modes.get_device_id());
        values.put(KEY_MODE_NAME,modes.getMode());
        values.put(KEY_LEFT_COLOR,modes.get_left_color());
        values.put(KEY_RIGHT_COLOR,modes.get_right_color());
        values.put(KEY_TOP_COLOR,modes.get_top_color());
        values.put(KEY_BOTTOM_COLOR,modes.get_bottom_color());
        values.put(KEY_LEFT_X_COOR,modes.get_left_point().x);
        values.put(KEY_LEFT_Y_COOR,modes.get_left_point().y);
        values.put(KEY_RIGHT_X_COOR,modes.get_right_point().x);
        values.put(KEY_RIGHT_Y_COOR,modes.get_right_point().y);
        values.put(KEY_TOP_X_COOR,modes.get_top_point().x);
        values.put(KEY_TOP_Y_COOR,modes.get_top_point().y);
        values.put(KEY_BOTTOM_X_COOR,modes.get_bottom_point().x);
        values.put(KEY_BOTTOM_Y_COOR,modes.get_bottom_point().y);
        //insert mode details into database
        long ret = mDb.replace("custom_color_modes", null, values);
        // replace performs INSERT OR REPLACE. Because name is the primary key, saving an existing
        // mode name overwrites that whole row, including its deviceId. The -1 failure result is
        // only logged and is not returned to the caller.
        if (ret != -1)
            TLog.i(LOG,"addCustomMode Success  ");
        else
            TLog.e(LOG,"addCustomMode Failed  ");
    }

    /**
     * Check input custom mode is already present or not in the database
     * @param mode
     * @return
     */
    public boolean isCustomModeExists(String mode){

        TLog.i(LOG,"isCustomModeExists():");
        int cnt = 0;
        // Fetches only the name column with a bound parameter. The name is the primary key, so the
        // count is 0 or 1 and any nonzero count means the mode exists.
        Cursor cursor = mDb.query(
                "custom_color_modes", new String[] {KEY_MODE_NAME}, KEY_MODE_NAME
                        + "=?", new String[] { mode }, null, null, null, null);
        try{
            if (cursor != null) {
                cnt = cursor.getCount();
                if(cnt !=0){
                    return true;
                }
            }
        } catch (Exception e) {
            TLog.e(LOG,"ERROR while reading checking modes : "+e.getMessage());
        }finally{
            // Runs even after the early return true, so the cursor is closed on every path.
            if(!cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    /**
     * Gets requested user modes
     * @param mode
     * @return CustomModes
     */
    public CustomModes getCustomMode(String mode){

        TLog.i(LOG,"getCustomMode():");
        Cursor cursor = mDb.query(
                "custom_color_modes", new String[] {KEY_DEVICE, KEY_MODE_NAME,KEY_LEFT_COLOR,
                        KEY_RIGHT_COLOR,KEY_TOP_COLOR,KEY_BOTTOM_COLOR,KEY_LEFT_X_COOR,KEY_LEFT_Y_COOR,
                        KEY_RIGHT_X_COOR,KEY_RIGHT_Y_COOR,KEY_TOP_X_COOR,KEY_TOP_Y_COOR,KEY_BOTTOM_X_COOR,
                        KEY_BOTTOM_Y_COOR}, KEY_MODE_NAME
                        + "=?", new String[] { mode }, null, null, null, null);
        // Created before the query and always returned, so a missing name yields an empty
        // CustomModes rather than null, unlike getCustomModeByDevice.
        CustomModes modes = new CustomModes();
        try{
            if (cursor != null) {
                // Only the first row is read; with name as primary key there is at most one.
                if(cursor.moveToFirst()){//Data avail condition
                    modes.set_device_id(cursor.getString(cursor.getColumnIndex(KEY_DEVICE)));
                    modes.setMode(cursor.getString(cursor.getColumnIndex(KEY_MODE_NAME)));
                    modes.set_left_color(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_COLOR)));
                    modes.set_right_color(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_COLOR)));
                    modes.set_top_color(cursor.getInt(cursor.getColumnIndex(KEY_TOP_COLOR)));
                    modes.set_bottom_color(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_COLOR)));
                    // Rebuilds the left Point from its x and y columns; the right, top and bottom
                    // Points below follow the same pattern.
                    Point lp = new Point(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_LEFT_Y_COOR)));
                    modes.set_left_point(lp);
                    Point rp = new Point(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_Y_COOR)));
                    modes.set_right_point(rp);
                    Point top = new Point(cursor.getInt(cursor.getColumnIndex(KEY_TOP_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_TOP_Y_COOR)));
                    modes.set_top_point(top);
                    Point bot = new Point(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_Y_COOR)));
                    modes.set_bottom_point(bot);
                }
            }
        } catch (Exception e) {
            TLog.e(LOG,"ERROR while reading Custom modes : "+e.getMessage());
        }finally{
            cursor.close();
        }
        return modes;
    }

    /**
     * Gets requested user modes
     * @param device_id
     * @return CustomModes
     */
    public CustomModes getCustomModeByDevice(String device_id){

        TLog.i(LOG,"getCustomModeByDevice():");
        // deviceId is not a key, so several modes can share a device; with no ORDER BY, whichever
        // row comes first is returned.
        Cursor cursor = mDb.query(
                "custom_color_modes", new String[] {KEY_DEVICE, KEY_MODE_NAME,KEY_LEFT_COLOR,
                        KEY_RIGHT_COLOR,KEY_TOP_COLOR,KEY_BOTTOM_COLOR,KEY_LEFT_X_COOR,KEY_LEFT_Y_COOR,
                        KEY_RIGHT_X_COOR,KEY_RIGHT_Y_COOR,KEY_TOP_X_COOR,KEY_TOP_Y_COOR,KEY_BOTTOM_X_COOR,
                        KEY_BOTTOM_Y_COOR}, KEY_DEVICE
                        + "=?", new String[] { device_id }, null, null, null, null);
        // Stays null when no row matches, so callers must check for null before using the result.
        CustomModes modes = null;
        try{
            if (cursor != null) {
                if(cursor.moveToFirst()){//Data avail condition
                    modes = new CustomModes();
                    modes.set_device_id(cursor.getString(cursor.getColumnIndex(KEY_DEVICE)));
                    modes.setMode(cursor.getString(cursor.getColumnIndex(KEY_MODE_NAME)));
                    modes.set_left_color(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_COLOR)));
                    modes.set_right_color(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_COLOR)));
                    modes.set_top_color(cursor.getInt(cursor.getColumnIndex(KEY_TOP_COLOR)));
                    modes.set_bottom_color(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_COLOR)));

                    Point lp = new Point(cursor.getInt(cursor.getColumnIndex(KEY_LEFT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_LEFT_Y_COOR)));
                    modes.set_left_point(lp);
                    Point rp = new Point(cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_RIGHT_Y_COOR)));
                    modes.set_right_point(rp);
                    Point top = new Point(cursor.getInt(cursor.getColumnIndex(KEY_TOP_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_TOP_Y_COOR)));
                    modes.set_top_point(top);
                    Point bot = new Point(cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_X_COOR)),
                            cursor.getInt(cursor.getColumnIndex(KEY_BOTTOM_Y_COOR)));
                    modes.set_bottom_point(bot);
                }
            }
        } catch (Exception e) {
            TLog.e(LOG,"ERROR while reading Custom modes : "+e.getMessage());
            e.printStackTrace();
        }finally{
            cursor.close();
        }
        return modes;
    }


    /**
     * Reads from Database & stores in an ArrayList
     * @return custom modes
     */
    public List<CustomModes> getAllCustomModes() {

        TLog.i(LOG,"getAllCustomModes():");
        List<CustomModes> mode_list = new ArrayList<CustomModes>();
        // Selects all columns, but only the mode name is copied into each CustomModes, leaving
        // colors and points at the object's defaults. An empty table returns an empty list, never
        // null.
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        try{ //exception handling
            if (cursor.moveToFirst()) {
                CustomModes modes;
                do { //Storing in the ArrayList
                    modes = new CustomModes();
                    modes.setMode(cursor.getString(cursor.getColumnIndex(KEY_MODE_NAME)));
                    mode_list.add(modes); // Adding mode name to the list
                } while (cursor.moveToNext());
            }
        }  catch (Exception e) {
            TLog.e(LOG,"ERROR while reading modes : "+e.getMessage());
        }finally{
            cursor.close();
        }
        return mode_list;
    }
    
    /**
     * Delete mode from user custom modes list
     * @param mode
     */
    public void deleteMode(String mode){
        try{ //Exception Handling
            // A name with no row deletes 0 rows and logs nothing. String.valueOf turns a null mode
            // into the text "null", which matches only a mode literally named that.
            int cnt = mDb.delete("custom_color_modes", KEY_MODE_NAME + "=?",
                    new String[] { String.valueOf(mode) });
            if(cnt >0){ //Delete Success condition
                TLog.d(LOG, "deleteDevice:Device Entry Deleted :" + "Success");
            }
        }
        catch(SQLException e){
            // SQLException is logged and swallowed, so callers cannot tell a failed delete from
            // one that removed nothing.
            TLog.e(LOG,"deleteDevice:EXCeption while deleting device list: " + e.getMessage());
        }
    }

}
