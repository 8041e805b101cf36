/*
 * Keeps TV channel data in a local SQLite database with four tables: channel lists
 * (channel_master_table), the channels of each list (parent_channel_table, linked by parent list
 * id), favourite-list entries (favorities_table, linked by favourite list id) and logo ETags
 * (channel_logo_table). Each constructor opens one writable handle, mDb, and every read and write
 * goes through it. The insert methods wrap their writes in a transaction on that handle, so a
 * thrown SQLException rolls back the whole batch. A null list version in insertChannelMasterTable
 * deletes the list row and, by hand, that list's rows in the channel or favourites table. start,
 * stop, isRunning, submit and purge pass straight through to an owned DbOperationQueue.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.AllChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.FavChItem;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the table schemas, the single database handle and the operation queue; callers reach the
 * queue through the IDbOperationQueue methods at the end of the class.
 */
public class ChannelDatabaseHelper extends SQLiteOpenHelper implements IDbOperationQueue{

    private static final String LOG = ChannelDatabaseHelper.class.getSimpleName();
    /**
     * MAX_QUEUE_SIZE is declared below this line, but it is a compile-time constant, so the queue
     * is still built with 256 as its size argument.
     */
    private final IDbOperationQueue mDbOpQueue = new DbOperationQueue(LOG, MAX_QUEUE_SIZE);
    private static final int MAX_QUEUE_SIZE = 256;

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "channel_database";

    // Channel Table Columns names
    private static final String CHANNEL_LIST_TYPE = "CHANNEL_LIST_TYPE";
    private static final String CHANNEL_LIST_IS_VIRTUAL = "CHANNEL_LIST_IS_VIRTUAL";
    private static final String CHANNEL_LIST_VERSION = "CHANNEL_LIST_VERSION";
    private static final String CHANNEL_LIST_DISPLAY_NAME = "CHANNEL_LIST_DISPLAY_NAME";
    private static final String CHANNEL_LIST_PARENT_ID = "CHANNEL_LIST_PARENT_ID";
    private static final String CHANNEL_LIST_IS_FAVORITE = "CHANNEL_LIST_IS_FAVORITE";
    private static final String CHANNEL_SCID_LIST_VERSION = "CHANNEL_SCID_LIST_VERSION";
    private static final String CHANNEL_LIST_MEDIUM = "CHANNEL_LIST_MEDIUM";
    private static final String CHANNEL_LIST_INSTALLATION_COUNTRY = "CHANNEL_LIST_INSTALLATION_COUNTRY";
    private static final String CHANNEL_LIST_OPERATOR = "CHANNEL_LIST_OPERATOR";
    private static final String CHANNEL_LIST_IS_EDITABLE = "CHANNEL_LIST_IS_EDITABLE";
    private static final String CHANNEL_SERVICE_TYPE    = "CHANNEL_SERVICE_TYPE";
    private static final String CHANNEL_STREAM_TYPE     = "CHANNEL_STREAM_TYPE";


    /**
     * The channel columns below are shared by parent_channel_table and favorities_table, so one
     * name such as CHANNEL_CCID refers to a column in both tables.
     */
    private static final String CHANNEL_LIST_ID = "CHANNEL_LIST_ID";
    private static final String CHANNEL_NAME 	= "CHANNEL_NAME";
    private static final String CHANNEL_LOGO_VERSION 	= "CHANNEL_LOGO_VERSION";
    private static final String CHANNEL_PRESET 	= "CHANNEL_PRESET";
    private static final String CHANNEL_CCID 	= "CHANNEL_CCID";
    private static final String CHANNEL_FINGER_PRINT = "CHANNEL_FINGER_PRINT";
    private static final String CHANNEL_PLAYABLE_URL	= "CHANNEL_PLAYABLE_URL";
    private static final String CHANNEL_FAV_ID = "CHANNEL_FAV_ID";
    private static final String CHANNEL_SCID	= "CHANNEL_SCID";
    private static final String CHANNEL_LOGOID	= "CHANNEL_LOGOID";
    private static final String CHANNEL_IS_EPG_DEFAULT = "CHANNEL_IS_EPG_DEFAULT";
    private static final String CHANNEL_IS_RECOMMEND   = "CHANNEL_IS_RECOMMEND";

    /**
     * CHANNEL_LOGO_ID is the id column of channel_logo_table and is a different column from
     * CHANNEL_LOGOID, which stores each channel's logo id in parent_channel_table.
     */
    private static final String CHANNEL_LOGO_ID = "CHANNEL_LOGO_ID";
    private static final String CHANNEL_ETAG	= "CHANNEL_ETAG";
    /**
     * Presets are stored as CHAR(32), so plain text ordering would put "10" before "9"; casting to
     * REAL in ORDER BY sorts "2", "9", "10" numerically.
     */
    private static final String SORT_ON_PRESET = "CAST(CHANNEL_PRESET AS REAL)";

    // Table Create Statements
    // Channel master table(List of all channels)
    private static final String CREATE_CHANNEL_MASTER_TABLE = "CREATE TABLE "
            + "IF NOT EXISTS "+ "channel_master_table"+ "("  +CHANNEL_LIST_ID+ " CHAR(32)" +" PRIMARY KEY,"
             +CHANNEL_LIST_VERSION+   " CHAR(32),"
             +CHANNEL_LIST_IS_FAVORITE+   " INTEGER,"
             +CHANNEL_LIST_PARENT_ID+   " CHAR(32),"
             +CHANNEL_LIST_DISPLAY_NAME+   " TEXT,"
             +CHANNEL_SCID_LIST_VERSION+   " CHAR(32),"
             +CHANNEL_LIST_TYPE+   " CHAR(32),"
             +CHANNEL_LIST_MEDIUM+   " CHAR(32),"
             +CHANNEL_LIST_INSTALLATION_COUNTRY+   " TEXT,"
             +CHANNEL_LIST_OPERATOR+   " TEXT,"
             +CHANNEL_LIST_IS_EDITABLE+   " INTEGER,"
             +CHANNEL_LIST_IS_VIRTUAL+   " INTEGER"
             + ")";


    //ALL channels table(In this table we will store channels)
    private static final String CREATE_PARENT_CHANNEL_ID_LIST_TABLE = "CREATE TABLE "
            + "IF NOT EXISTS "+ "parent_channel_table" + "("
            + CHANNEL_LIST_PARENT_ID    + " CHAR(32)"+ "," //This will store the parent master list ids
            + CHANNEL_CCID    + " CHAR(32)"+ " PRIMARY KEY"+","
            + CHANNEL_PRESET    + " CHAR(32)"+ ","
            + CHANNEL_FINGER_PRINT	+ " CHAR(32)" +	","
            + CHANNEL_NAME   + " TEXT"   + ","
            + CHANNEL_LOGO_VERSION   + " TEXT"	+ ","
            + CHANNEL_PLAYABLE_URL	+ " TEXT" + ","
            + CHANNEL_SCID	+ " TEXT" + ","
            + CHANNEL_LOGOID	+ " CHAR(32)" + ","
            + CHANNEL_SERVICE_TYPE   + " CHAR(32)"   + ","
            + CHANNEL_STREAM_TYPE   + " CHAR(32)"   + ","
            + CHANNEL_IS_EPG_DEFAULT+ " INTEGER" + ","
            + CHANNEL_IS_RECOMMEND+ " INTEGER"
            +  ")";

    //fav channels table(In this table we will store fav channels)
    private static final String CREATE_CHANNEL_FAV_TABLE = "CREATE TABLE "
            + "IF NOT EXISTS "+ "favorities_table" + "("
            + CHANNEL_CCID    + " CHAR(32)"+ "," +CHANNEL_FINGER_PRINT	+ " CHAR(32)" +	","
            + CHANNEL_PLAYABLE_URL	+ " TEXT" + "," + CHANNEL_PRESET    + " CHAR(32)"+ ","+
            CHANNEL_FAV_ID + " CHAR(32)" + ")";

    //Channel logo table
    private static final String CREATE_CHANNEL_LOGO_TABLE = "CREATE TABLE "
            + "IF NOT EXISTS "+ "channel_logo_table"+ "("
            + CHANNEL_LOGO_ID + " TEXT"	+","
            + CHANNEL_ETAG + " TEXT"+ ")";


    /**
     * Uses the fixed name channel_database and version 3; opening the writable handle here makes
     * the helper create or upgrade the tables at construction time, not on first use.
     */
    public ChannelDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDb = getWritableDatabase();
    }

    /**
     * Called by SQLiteOpenHelper only when the database file is new; IF NOT EXISTS in each
     * statement keeps a repeated create from failing on an existing table.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        DbConst.createTable(sqLiteDatabase, CREATE_CHANNEL_MASTER_TABLE);
        DbConst.createTable(sqLiteDatabase, CREATE_PARENT_CHANNEL_ID_LIST_TABLE);
        DbConst.createTable(sqLiteDatabase, CREATE_CHANNEL_FAV_TABLE);
        DbConst.createTable(sqLiteDatabase, CREATE_CHANNEL_LOGO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A downgrade or same-version call is only logged; nothing is dropped in that case.
        if( oldVersion >= DATABASE_VERSION) {
            TLog.e(LOG, "oldVersion >= DATABASE_VERSION:" + oldVersion);
        }
        // Any database at version 2 or lower loses its three channel tables, which are recreated
        // empty, so channel data must be fetched again; channel_logo_table is not dropped, so
        // stored logo ETags survive. Example: upgrading 2 to 3 drops and recreates exactly those
        // three tables.
        if(oldVersion <= 2) {
            TLog.i(LOG, "upgrading by deleting all channels table and re downloading");
            DbConst.dropTable(sqLiteDatabase, "channel_master_table");
            DbConst.dropTable(sqLiteDatabase, "parent_channel_table");
            DbConst.dropTable(sqLiteDatabase, "favorities_table");
            DbConst.createTable(sqLiteDatabase, CREATE_CHANNEL_MASTER_TABLE);
            DbConst.createTable(sqLiteDatabase, CREATE_PARENT_CHANNEL_ID_LIST_TABLE);
            DbConst.createTable(sqLiteDatabase, CREATE_CHANNEL_FAV_TABLE);
        }
    }

    /**
     * Maps one channel list to a master-table row; the three booleans become 1 or 0 because SQLite
     * has no boolean type, and getChannelMasterTableData decodes them back.
     */
    private static ContentValues getMasterTableContentValues(ChannelDbItem info) {
        ContentValues values = new ContentValues();
        values.put(CHANNEL_LIST_ID, info.getID());
        values.put(CHANNEL_LIST_VERSION, info.getVersion());
        if (info.isFavorite())
            values.put(CHANNEL_LIST_IS_FAVORITE, 1);
        else
            values.put(CHANNEL_LIST_IS_FAVORITE, 0);
        values.put(CHANNEL_LIST_PARENT_ID, info.getParentID());
        values.put(CHANNEL_SCID_LIST_VERSION, info.getScidListVersion());
        values.put(CHANNEL_LIST_DISPLAY_NAME, info.getDisplayName());
        values.put(CHANNEL_LIST_INSTALLATION_COUNTRY, info.getInstallationCountry());
        values.put(CHANNEL_LIST_OPERATOR, info.getOperator());
        values.put(CHANNEL_LIST_TYPE, info.getListType());
        values.put(CHANNEL_LIST_MEDIUM, info.getMedium());

        if (info.isEditable())
            values.put(CHANNEL_LIST_IS_EDITABLE, 1);
        else
            values.put(CHANNEL_LIST_IS_EDITABLE, 0);

        if (info.isVirtual())
            values.put(CHANNEL_LIST_IS_VIRTUAL, 1);
        else
            values.put(CHANNEL_LIST_IS_VIRTUAL, 0);

        return values;
    }

    /**
     * Turns a parent_channel_table cursor into AllChItem objects and always closes the cursor. It
     * returns null only for a null cursor; an empty cursor gives an empty list.
     */
    private static List<ChannelItem> getChList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        // FIXME - if cursor is empty function returns empty list [] instead of null !!!
        List<ChannelItem> chList = new ArrayList<>(cursor.getCount());
        // On SQLException the rows read so far are kept and returned, and the finally block still
        // closes the cursor.
        try {
            if (cursor.moveToFirst()) {
                do {
                    String ccId = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_CCID));
                    String preset = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_PRESET));
                    String fingerPrint = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_FINGER_PRINT));
                    String playableURL = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_PLAYABLE_URL));
                    String chName = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_NAME));
                    String logoVersion = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_LOGO_VERSION));
                    String ccid = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_SCID));
                    String logoId = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_LOGOID));
                    int epgDefault = cursor.getInt(cursor
                            .getColumnIndex(CHANNEL_IS_EPG_DEFAULT));
                    int isRecommend = cursor.getInt(cursor
                            .getColumnIndex(CHANNEL_IS_RECOMMEND));
                    String serviceType = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_SERVICE_TYPE));
                    String channelType = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_STREAM_TYPE));



                    // The SCID column value read into ccid is passed to setScId, while the CCID
                    // column value ccId goes to the constructor; the two are separate columns.
                    AllChItem chItem = new AllChItem(ccId, preset, chName, logoVersion, serviceType, channelType);
                    TLog.v(LOG, "getChList(" + ccId + ")==> " + ccid +" , isRecommend: "+ (isRecommend!=0));
                    chItem.setScId(ccid);
                    chItem.setLogoId(logoId);
                    // Any nonzero stored value counts as true here, while 0 or a NULL column (read
                    // as 0 by getInt) counts as false.
                    if(epgDefault == 0)
                        chItem.setEpgdefault(false);
                    else
                        chItem.setEpgdefault(true);
                    if(isRecommend == 0)
                        chItem.setRecommended(false);
                    else
                        chItem.setRecommended(true);
                    chItem.setFingerprint(fingerPrint);
                    chItem.setPlayableURL(playableURL);
                    chList.add(chItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            TLog.e(LOG,"getChList:Exception while fteching channel list from  DB:"+e.getMessage());
        } finally {
            cursor.close();
        }
        return chList;
    }

    /**
     * Applies a batch of list changes in one transaction. Entries with a version are upserted;
     * entries with a null version are deleted.
     */
    public void insertChannelMasterTable(List<ChannelDbItem> list) {
        mDb.beginTransaction();
        try {
            for (ChannelDbItem info : list) {
                // replace is INSERT OR REPLACE on the CHANNEL_LIST_ID primary key, so a list
                // already stored is overwritten rather than duplicated; it returns -1 on failure
                // instead of throwing.
                if (info.getVersion()!= null) {
                    TLog.i(LOG, "Inserting New Table  to DB: " + info.getID());
                    long result = mDb.replace("channel_master_table", null, getMasterTableContentValues(info));
                    if (result != -1)
                        TLog.i(LOG, "insertChannelMasterTable:Success");
                    else
                        TLog.e(LOG, "insertChannelMasterTable:Failed");
                } else {
                    TLog.i(LOG, "delete channel list from DB: " + info.getID());
                    // The deleted list's rows are removed by hand from the table that holds them:
                    // favourite lists are keyed by CHANNEL_FAV_ID in favorities_table, other lists
                    // by CHANNEL_LIST_PARENT_ID in parent_channel_table.
                    mDb.delete("channel_master_table", "CHANNEL_LIST_ID=?", new String[]{String.valueOf(info.getID())});
                    if (info.isFavorite())
                        mDb.delete("favorities_table", "CHANNEL_FAV_ID=?", new String[]{String.valueOf(info.getID())});
                    else
                       mDb.delete("parent_channel_table", "CHANNEL_LIST_PARENT_ID=?", new String[]{String.valueOf(info.getID())});
                }
            }
            // Only reached when no SQLException was thrown. Otherwise endTransaction rolls back
            // every replace and delete in the batch, and the failure shows only in the log.
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            TLog.e(LOG, "insertChannelMasterTable:Error inserting details: " + e.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }


    /**
     * Upserts one list row and does nothing when the version is null, so unlike
     * insertChannelMasterTable it never deletes. It opens no transaction of its own; when
     * insertALLChData calls it, its write commits or rolls back with that transaction.
     */
    public void updateChannelMasterTable(ChannelDbItem info) {
        try {
            if (info.getVersion()!= null) {
                TLog.i(LOG, "Updating Table to DB: " + info.getID());
                long result = mDb.replace("channel_master_table", null, getMasterTableContentValues(info));
                if (result != -1)
                    TLog.i(LOG, "updateChannelMasterTable:Success for type:" +info.getID());
                else
                    TLog.e(LOG, "updateChannelMasterTable:Failed for Type:"+info.getID());
            }
        }
        catch (SQLException e) {
            TLog.e(LOG,"updateChannelMasterTable:Error inserting details: "+e.getMessage());
        }
    }

    /**
     * Reads every stored channel list back into ChannelDbItem objects. The result is an empty
     * list, never null, when the table is empty or the query yields no cursor.
     */
    public List<ChannelDbItem> getChannelMasterTableData() {
        List<ChannelDbItem> infoList = new ArrayList<ChannelDbItem>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String TABLES = "channel_master_table";
        queryBuilder.setTables(TABLES);
        Cursor channelCursor = queryBuilder.query(mDb, null, null, null, null,null, null);
        if ( channelCursor != null && channelCursor.moveToFirst()) {
            do {
                String id = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_LIST_ID));
                String version = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_LIST_VERSION));
                int isFav = channelCursor.getInt(channelCursor.getColumnIndex(CHANNEL_LIST_IS_FAVORITE));
                boolean bFav = false;
                // Only the exact value 1 maps to true, which matches the 1 or 0 written by
                // getMasterTableContentValues.
                if (isFav == 1)
                    bFav = true;

                String parentId = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_LIST_PARENT_ID));
                String displayName = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_LIST_DISPLAY_NAME));
                String scidListVersion = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_SCID_LIST_VERSION));
                String listType = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_LIST_TYPE));
                String medium = channelCursor.getString(channelCursor.getColumnIndex(CHANNEL_LIST_MEDIUM));
                int editable = channelCursor.getInt(channelCursor.getColumnIndex(CHANNEL_LIST_IS_EDITABLE));
                boolean bEditable = false;
                if (editable == 1)
                    bEditable = true;

                int virtualList = channelCursor.getInt(channelCursor.getColumnIndex(CHANNEL_LIST_IS_VIRTUAL));
                boolean bVirtual = false;
                if (virtualList == 1)
                    bVirtual = true;

                ChannelDbItem info = new ChannelDbItem(id, version, bFav, parentId);
                info.setScidListVersion(scidListVersion);
                info.setDisplayName(displayName);
                info.setListType(listType);
                info.setMedium(medium);
                info.setIsEditable(bEditable);
                info.setIsVirtual(bVirtual);

                infoList.add(info);
            } while (channelCursor.moveToNext());
        }
        if (channelCursor != null){
            channelCursor.close();
        }
        return infoList;
    }

    /**
     * Replaces the whole channel set of one list: its old channel rows are deleted, its master row
     * is upserted, then each channel is written. All of this runs inside the transaction begun
     * here.
     */
    public void insertALLChData(ChannelDbItem chlistId, Iterable<ChannelItem> channelList){
        mDb.beginTransaction();
        mDb.delete("parent_channel_table", "CHANNEL_LIST_PARENT_ID=?", new String[]{String.valueOf(chlistId.getID())});
        updateChannelMasterTable(chlistId);
        try {
            for (ChannelItem chItem : channelList) {
                // Every element must be an AllChItem. A ClassCastException is not caught by the
                // SQLException handler, but the finally block still ends the transaction, rolling
                // back the delete and all inserts.
                AllChItem item = (AllChItem)chItem;
                ContentValues values = new ContentValues();
                values.put(CHANNEL_LIST_PARENT_ID, chlistId.getID());
                values.put(CHANNEL_CCID, item.getCcId());
                values.put(CHANNEL_PRESET, item.getPresetId());
                values.put(CHANNEL_FINGER_PRINT,item.getFingerprint());
                values.put(CHANNEL_PLAYABLE_URL, item.getPlayableURL());
                values.put(CHANNEL_NAME, item.getName());
                values.put(CHANNEL_LOGO_VERSION, item.getLogoVersion());
                values.put(CHANNEL_SCID, item.getScId());
                values.put(CHANNEL_LOGOID, item.getLogoId());
                values.put(CHANNEL_SERVICE_TYPE, item.getServiceType());
                values.put(CHANNEL_STREAM_TYPE, item.getChannelType());
                if(item.isEpgdefault())
                    values.put(CHANNEL_IS_EPG_DEFAULT, 1);
                else
                    values.put(CHANNEL_IS_EPG_DEFAULT, 0);
                if(item.isRecommended())
                    values.put(CHANNEL_IS_RECOMMEND, 1);
                else
                    values.put(CHANNEL_IS_RECOMMEND, 0);
                // insert row
                long result = mDb.replace("parent_channel_table", null, values);
                // CHANNEL_CCID is the primary key, so replace on a ccid already stored under
                // another list moves that row to this list. Example: ccid "42" stored for list A
                // and then written for list B ends with parent id B.
                if (result == -1)
                    TLog.e(LOG,"insertALLChData:Failed to insert ccid:"+item.getCcId()+",name:"+item.getName()+",preset:"+item.getPresetId());
            }
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            TLog.e(LOG,"insertALLChData:Error inserting ALL Ch Data  details: "+e.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }


    /**
     * listId must not be null because equalsIgnoreCase is called on it. The result is sorted by
     * numeric preset, and the non-null cursor path always yields a list, empty when nothing
     * matches.
     */
    public List<ChannelItem> getAllChList(String listId){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String TABLES = "parent_channel_table";
        queryBuilder.setTables(TABLES);
        Cursor cursor;
        // "all" and "allanalog" (any case) are special ids. The first returns every channel of
        // every list; the second returns only rows whose stream type is exactly 'analog'. Any
        // other id filters by parent list id.
        if(listId.equalsIgnoreCase("all"))
            cursor = queryBuilder.query(mDb, null,null, null, null,null, SORT_ON_PRESET);
        else if(listId.equalsIgnoreCase("allanalog"))
            cursor = queryBuilder.query(mDb, null,CHANNEL_STREAM_TYPE + "='"+"analog"+"'", null, null,null, SORT_ON_PRESET);
        else
            cursor = queryBuilder.query(mDb, null,CHANNEL_LIST_PARENT_ID + "=?", new String[]{listId}, null,null, SORT_ON_PRESET);

        if( cursor != null) {
            List<ChannelItem> chItemList = getChList(cursor);
            TLog.d(LOG, "getAllChList:List Size ="+chItemList.size());
            return chItemList;
        }
        return null;
    }


    /**
     * Substring search on channel name. COLLATE NOCASE makes "bbc" match "BBC One", and binding
     * the pattern as an argument keeps the name out of the SQL text.
     */
    public List<ChannelItem> getAllChannelListByName(String name){
        String query ="" ;
        query =" select * from "+"parent_channel_table" +
                " WHERE "+CHANNEL_NAME +" like" +
                " ? COLLATE NOCASE";
        // The name is wrapped in % on both sides. Any % or _ inside name still acts as a LIKE
        // wildcard.
        Cursor cursor = mDb.rawQuery(query, new String[]{"%"+name+"%"});

        if( cursor != null) {
            List<ChannelItem> chItemList = getChList(cursor);
            TLog.d(LOG, "getAllChannelListByName Size ="+chItemList.size());
            return chItemList;
        }
        return null;
    }


    /**
     * Replaces the entries of one favourite list. The delete clears its old rows first, because
     * favorities_table has no primary key and insert would otherwise add duplicates of the same
     * ccid.
     */
    public void insertFavChData(ChannelDbItem chlistId, Iterable<ChannelItem> channelList) {
        mDb.beginTransaction();
        // This delete runs inside the transaction begun above, so it is undone too if an
        // SQLException prevents setTransactionSuccessful.
        mDb.delete("favorities_table", "CHANNEL_FAV_ID=?", new String[]{String.valueOf(chlistId.getID())});
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String TABLES = "favorities_table";
            queryBuilder.setTables(TABLES);
            TLog.e(LOG,"insertFavChData()==> FAV_TABLE "+chlistId.getID()+" "+chlistId.getDisplayName());
            for (ChannelItem chItem : channelList) {
                ContentValues values = new ContentValues();
                values.put(CHANNEL_FAV_ID, chlistId.getID());
                values.put(CHANNEL_CCID, chItem.getCcId());
                values.put(CHANNEL_PRESET, chItem.getPresetId());
                values.put(CHANNEL_FINGER_PRINT, chItem.getFingerprint());
                values.put(CHANNEL_PLAYABLE_URL, chItem.getPlayableURL());

                // insert row
                long result = mDb.insert("favorities_table",null, values);
                // Only ccid, preset, fingerprint and playable URL are kept per favourite; name and
                // logo data stay in parent_channel_table.
                if (result == -1)
                    TLog.e(LOG,"insertFavChData:Failed to insert ccid:"+chItem.getCcId()+",name:"+chItem.getName()+",preset:"+chItem.getPresetId());
                else
                    TLog.i(LOG,"insertFavChData:Success to insert ccid:"+chItem.getCcId()+",name:"+chItem.getName()+",preset:"+chItem.getPresetId());
            }
            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            TLog.e(LOG,"InsertFavTv:Error inserting FAV TV Data  details: "+e.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Returns FavChItem objects for one favourite list, sorted by numeric preset. The list is
     * empty when the id has no rows; null comes back only if the query returns no cursor.
     */
    public List<ChannelItem> getFavChList(String listId){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String TABLES = "favorities_table" ;
        queryBuilder.setTables(TABLES);
        Cursor cursor =  queryBuilder.query(mDb, null,
                CHANNEL_FAV_ID + "=?", new String[]{String.valueOf(listId)},
                null, null, SORT_ON_PRESET);
        if( cursor != null) {
            List<ChannelItem> chList = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String ccId = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_CCID));
                    String preset = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_PRESET));
                    String fingerPrint = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_FINGER_PRINT));
                    String playableURL = cursor.getString(cursor
                            .getColumnIndex(CHANNEL_PLAYABLE_URL));
                    FavChItem chItem = new FavChItem(ccId, preset);
                    chItem.setFingerprint(fingerPrint);
                    chItem.setPlayableURL(playableURL);
                    chList.add(chItem);
                } while (cursor.moveToNext());
            }
            TLog.d(LOG, "getFavChList:List Size =" + chList.size());
            // The cursor is closed only on this normal path; this method has no finally block.
            cursor.close();
            return chList;
        }
        return null;
    }



    /**
     * Clears the three channel tables with three separate statements outside any transaction;
     * channel_logo_table is left as it is.
     */
    public void deleteChannelTablesData(){
        mDb.delete("channel_master_table", null, null);
        mDb.delete("parent_channel_table", null, null);
        mDb.delete("favorities_table", null, null);
    }



    /**
     * Stores the ETag for a logo id in its own transaction; a -1 result from replace is logged and
     * the transaction is still marked successful.
     */
    public void insertChannelLogoDetail(String logoID, String etag){
        mDb.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put(CHANNEL_LOGO_ID, logoID);
            values.put(CHANNEL_ETAG, etag);

            // replace row
            long result = mDb.replace("channel_logo_table", null, values);
            if (result == -1)
                TLog.e(LOG,"insertChannelLogoDetail:Failed to insert logoID:"+logoID+",eTag:"+etag);
            mDb.setTransactionSuccessful();

        }
        catch (SQLException e) {
            TLog.e(LOG,"insertChannelLogoDetail:Error inserting logo details: "+e.getMessage());
        }
        finally {
            mDb.endTransaction();
        }
    }



    /**
     * Removes every logo-table row whose id equals logoID; an id that is not stored removes
     * nothing.
     */
    public void deleteChannelLogoDetail(String logoID){
        mDb.delete("channel_logo_table", CHANNEL_LOGO_ID + "=?", new String[]{String.valueOf(logoID)});
    }

    /**
     * Looks up the stored ETag for a logo id. It returns null when no row matches or the stored
     * ETag is NULL; otherwise the value comes from the first matching row.
     */
    public String getChannelLogoETag(String LogoId){
        TLog.d(LOG, "channelLogoETag: logoId =" +LogoId);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String TABLES = "channel_logo_table" ;
        queryBuilder.setTables(TABLES);
        // the logo table has no preset column, so no ordering is applied
        Cursor cursor =  queryBuilder.query(mDb, null, CHANNEL_LOGO_ID + "=?", new String[]{String.valueOf(LogoId)}, null, null, null);
        if( cursor != null) {
            String eTag = null;
            if (cursor.moveToFirst())
                eTag = cursor.getString(cursor.getColumnIndex(CHANNEL_ETAG));
            cursor.close();
            TLog.d(LOG, "channelLogoETag: eTag =" + eTag);
            return eTag;
        }
        return null;
    }

    /**
     * This and the four methods below forward straight to mDbOpQueue, the queue built with size
     * 256. Its running state and task handling belong to that object, not to this helper.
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
     * Passes the task to the queue unchanged; this method does not run the task and does not touch
     * mDb.
     */
    @Override
    public void submit(Runnable runnable) {
        mDbOpQueue.submit(runnable);
    }

    @Override
    public void purge() {
        mDbOpQueue.purge();
    }

    /**
     * The single writable handle that every query, insert and delete uses. It is assigned once in
     * each constructor and never reopened.
     */
    private final SQLiteDatabase mDb;

    /**
     * The caller chooses name, cursor factory and version. onUpgrade still compares against
     * DATABASE_VERSION, not against the version passed here.
     */
    public ChannelDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mDb = getWritableDatabase();
    }

    /**
     * Same as the constructor above, with an error handler passed to SQLiteOpenHelper for a
     * corrupt database. The handle is opened here as well.
     */
    public ChannelDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version,
                                 DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mDb = getWritableDatabase();
    }
}
