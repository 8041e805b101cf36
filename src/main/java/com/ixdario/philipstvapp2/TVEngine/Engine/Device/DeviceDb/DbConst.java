/*
 * Collects the SQL fragments and table names that the database code joins into statements, plus
 * two helpers that run create and drop statements and log failures rather than throw them. Column
 * fragments named QM_ end in a comma for a column in the middle of a list, while QE_ fragments
 * close the list with a parenthesis. A create statement is therefore built as QS_CREATE_TABLE_NE +
 * name + QM_OB + columns + one QE_ fragment. For example, CUSTOM_MODES_TABLE + QM_OB + "mode" +
 * QM_CHAR32 + "x" + QE_INT gives CREATE TABLE IF NOT EXISTS custom_color_modes(mode CHAR(32),x
 * INTEGER).
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Class representing database constants
 */
public final class DbConst {
    private static final String LOG = "DbConst";

    /**
     * IF NOT EXISTS makes a repeated create a no-op instead of an SQLException, and the trailing
     * space lets the table name be appended directly.
     */
    public static final String QS_CREATE_TABLE_NE = "CREATE TABLE IF NOT EXISTS ";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * Opens a composite key clause; the column list and a closing parenthesis such as QM_CB must
     * be appended after it.
     */
    public static final String PRIMARY_KEY_ST = "PRIMARY KEY (";

    public static final String QM_CHAR128 = " CHAR(128),";
    public static final String QM_CHAR128_PK = " CHAR(128) PRIMARY KEY,";
    public static final String QM_CHAR32 = " CHAR(32),";
    public static final String QM_CHAR32_NN = " CHAR(32) NOT NULL,";
    public static final String QM_CHAR32_PK = " CHAR(32) PRIMARY KEY,";
    public static final String QM_TEXT = " TEXT,";
    public static final String QM_LONG = " LONG,";
    public static final String QM_INT = " INTEGER,";
    public static final String QM_BOOLEAN = " BOOLEAN,";
    public static final String QM_VCHAR = " VARCHAR,";
    public static final String QE_CHAR32 = " CHAR(32))";
    public static final String QE_INT = " INTEGER)";
    public static final String QE_LONG = " LONG)";
    public static final String QE_TEXT = " TEXT)";
    public static final String QM_CB = ")";
    public static final String QM_OB = "(";

    public static final int DB_ERROR = -1;

    /**
     * The surrounding spaces let these be concatenated with column and table names without adding
     * separators by hand.
     */
    public static final String DB_SELECT = "SELECT ";
    public static final String DB_FROM = " FROM ";
    public static final String DB_WHERE = " WHERE ";

    /**
     * The table names below are the names stored on disk. Changing a value makes queries use a
     * different table, and rows already written stay in the table with the old name.
     */
    public static final String COMPANION_SCREEN_REGISTRATION_TABLE = "companion_screen_registration_table";

    // OIL table
    public static final String OIL_TABLE = "oil_table";
    
    //VOD tables
    public static final String VOD_STORE_TABLE = "vod_store_table";
    public static final String VOD_PERSON_TABLE = "vod_person_table";
    public static final String VOD_PROGRAMS_TABLE = "vod_programs_table";
    public static final String VOD_GENRE_TABLE = "vod_genre_table";

    // Now on TV table
    public static final String NOW_ON_TV_TABLE = "now_on_tv_table";

    // Favorites table
    public static final String FAV_TABLE = "favorities_table";

    // Watch later list table
    public static final String WATCH_LATER_TABLE = "watch_later_table";

    // Program table
    public static final String PROGRAM_TABLE = "program_table";

    // Recordings table
    public static final String RECORDINGS_TABLE = "recording_table";

    // Jeeves table
    public static final String JEEVES_DEVICE_TABLE = "jeeves_device_table";

    // Persons table
    public static final String PERSONS_TABLE = "persons_table";

    // Reminder table
    public static final String REMINDER_PROGRAM_TABLE = "reminder_program_table";

    //CUTV tables
    public static final String CUTV_BROADCASTERS_TABLE = "cutv_broadcasters_table";
    public static final String CUTV_PROGRAMS_TABLE = "cutv_programs_table";

    //Channel Tables
    public static final String CHANNEL_MASTER_TABLE = "channel_master_table";
    public static final String CHANNEL_ALL_REC_TABLE = "channel_all_rec";
    public static final String CHANNEL_FAV_REC_TABLE = "channel_fav_rec";
    public static final String CHANNEL_LOGO_TABLE = "channel_logo_table";
    public static final String PARENT_CHANNEL_LIST_TABLE = "parent_channel_table";
    public static final String PARENT_CHANNEL_LIST_ID_TABLE = "parent_channel_id_table";
    public static final String SERVER_CHANNEL_MAPPINGS_TABLE = "server_channel_mappings";

    //Custom Modes
    public static final String CUSTOM_MODES_TABLE = "custom_color_modes";

    //Menu Structure
    public static final String MENU_STRUCTURE_MASTER_TABLE = "menu_structure_master_table";
    public static final String MENU_CURRENT_SETTINGS_TABLE = "menu_current_settings_table";
    public static final String MENU_ENGLISH_STRINGS_TABLE = "menu_english_strings_table";
    public static final String MENU_CURRENT_SELECTED_LANGUAGE_STRINGS_TABLE = "menu_strings_table";

    /**
     * Runs the statement exactly as given. An SQLException is logged and swallowed, so the caller
     * gets no signal that the table was not created.
     */
    public static void createTable(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
            TLog.i(LOG, "Table created with query:" + query);
        } catch (SQLException e) {
            TLog.e(LOG, "table creation failed:" + e.getMessage() + ", Query:" + query);
        }
    }

    /**
     * The argument is a table name, since DROP TABLE IF EXISTS is prepended. For example,
     * dropTable(db, OIL_TABLE) runs DROP TABLE IF EXISTS oil_table, and a failure is logged, not
     * thrown.
     */
    public static void dropTable(SQLiteDatabase db, String query) {
        try {
            db.execSQL(DROP_TABLE + query);
            TLog.i(LOG, "Table deleted with query:" + query);
        } catch (SQLException e) {
            TLog.e(LOG, "table deletion failed:" + e.getMessage() + ", Query:" + query);
        }
    }
}
