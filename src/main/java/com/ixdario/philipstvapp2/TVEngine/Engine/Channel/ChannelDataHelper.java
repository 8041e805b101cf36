package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Helper class for managing common logic for setting up the channel table items for the channel
 * lists and the favorites lists.
 */
public class ChannelDataHelper implements DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack {

    private static final String LOG = "ChannelDataHelper";

    private static final long ONE_MIN = 60;
    /**
     * This is only the initial capacity of mAllChannelTableMap; the map grows past 16 tables.
     */
    private static final int MAX_CHANNEL_TABLES = 16;

    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String CHANNELLISTS = "channelLists";
    private static final String FAVLISTS = "favoriteLists";

    /**
     * Map for obtaining the ChannelTableItem by ID.
     */
    private final Map<String /*ChannelTableItem ID*/,
            ChannelTableItem/*ChannelTableItem*/> mAllChannelTableMap = new LinkedHashMap<>(MAX_CHANNEL_TABLES);
    /**
     * List for cycling through the ChannelTableItem that are parents.
     */
    private final List<ChannelMasterTableItem> mParentChannelTableList = new ArrayList<>();
    private final AppDevice mDevice;
    private final TvDataManager mTVDataManager;

    private final DatabaseManager mDataBaseManager;
    private final DeviceFunctions.IChannelDownloader mChannelDownloader;
    /**
     * Keyed by channel list ID. Entries survive clearTvData and table removal.
     */
    private Map<String/*Channel list id*/, TVChannelsDownloadState/*TVChannelsDownloadState*/> mChannelDownloadStateMap = new HashMap<>();

    /**
     * A list is set to DOWNLOADING when its fetch starts, then to DOWNLOAD_COMPLETE or
     * DOWNLOAD_ERROR when its callback arrives. INIT is never set here.
     */
    public enum TVChannelsDownloadState {
        INIT,
        DOWNLOADING,
        DOWNLOAD_ERROR,
        DOWNLOAD_COMPLETE
    }

    public ChannelDataHelper(AppDevice device, DatabaseManager databaseManager, TvDataManager tvDataManager) {
        TLog.v(LOG, "ChannelDataHelper()==> " + device.toString());
        mDevice = device;
        mTVDataManager = tvDataManager;
        mDataBaseManager = databaseManager;
        // The other fields are set before the factory receives this as its callback. Every use of
        // mChannelDownloader checks for null.
        mChannelDownloader = DeviceDiversityFactory.getDeviceFunctionChannelDownload(device, this);
    }

    private Collection<ChannelTableItem> getChannelTableItems() {
        return mAllChannelTableMap.values();
    }

    /**
     * Virtual tables and tables without channels are left out, and a duplicate ID is skipped. A
     * null or empty ID still adds its display name, so the two collections can then differ in
     * length.
     */
    private synchronized void addToUIChannelList(Collection<String> list,
                                                 Collection<String> channelName, ChannelTableItem channelTableItem) {

        if (channelTableItem.isVirtual()) {
            return;
        }
        if (channelTableItem.getList() == null || channelTableItem.getList().isEmpty()) {
            TLog.w(LOG, "addToUIChannelList()==> isVirtual ");
            return;
        }
        String id = channelTableItem.getId();
        String displayName = channelTableItem.getDisplayName();

        if (list.contains(id)) {
            TLog.i(LOG, "addToUIChannelList()==> Type: " + id + ", DisplayName: " + displayName
                    + ", Count: " + channelTableItem.getChannelCount() + "is filted due to duplacte");
            return;
        }
        TLog.i(LOG, "addToUIChannelList()==> Type: " + id + ", DisplayName: " + displayName
                + ", Count: " + channelTableItem.getChannelCount());



        if (id != null && !id.isEmpty()) {
            list.add(id);
        }

        // An empty name falls back to one derived from the ID.
        if(displayName == null || displayName.isEmpty()){
            displayName = AppUtils.getDisplayNameByChannelId(id);
            TLog.d(LOG,"    ----reset displayName: " + displayName);
        }

        channelName.add(displayName);
    }

    /**
     * Method for fetching the IDs and display names of the UI channel lists and favorite lists.
     *
     * @param list        collection for the list IDs.
     * @param channelName collection for the list display names.
     */
    public synchronized void getUIChannelList(Collection<String> list, Collection<String> channelName) {
        // list and channelName are cleared each time to avoid any dups
        list.clear();
        channelName.clear();
        try {
            // Output order is each parent followed by its own favorites, in parent-list order. The
            // catch stops the walk at the first failure and leaves the collections partly filled.
            for (ChannelMasterTableItem parentTableItem : mParentChannelTableList) {
                addToUIChannelList(list, channelName, parentTableItem);
                for (ChannelFavoriteTableItem child : parentTableItem.getFavoriteChannelTableList()) {
                    addToUIChannelList(list, channelName, child);
                }
            }
        } catch (Exception e) {
            TLog.e(LOG, "Exception : " + e.getMessage());
        }
        TLog.d(LOG, "getUIChannelList()==>: ");
    }

    /**
     * Method for fetching the IDs and display names of the editable favorite lists.
     *
     * @param list        collection for the favorite list IDs.
     * @param channelName collection for the favorite list display names.
     */
    public synchronized void getUIFavChannelList(Collection<String> list, Collection<String> channelName) {
        // list and channelName are cleared each time to avoid any dups
        list.clear();
        channelName.clear();
        try {
            // Lists must be both favorite and editable to appear.
            for (ChannelMasterTableItem parent : mParentChannelTableList) {
                List<ChannelFavoriteTableItem> favList = parent.getFavoriteChannelTableList();
                for (ChannelFavoriteTableItem favoriteListTableItem : favList) {
                    if (favoriteListTableItem.isFavorite() && favoriteListTableItem.isEditable()) {
                        addToUIChannelList(list, channelName, favoriteListTableItem);
                    }
                }
            }
        } catch (Exception e) {
            TLog.e(LOG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Only editable favorite lists are matched, by exact display name, and the first match in
     * parent order wins. Any exception ends the search and yields null.
     */
    public synchronized String getChannelListByname(String channelName) {
        try {
            for (ChannelMasterTableItem parent : mParentChannelTableList) {
                List<ChannelFavoriteTableItem> favList = parent.getFavoriteChannelTableList();
                for (ChannelFavoriteTableItem favoriteListTableItem : favList) {
                    if (favoriteListTableItem.isFavorite() && favoriteListTableItem.isEditable()) {
                        if ((favoriteListTableItem.getDisplayName()).equals(channelName)) {
                            return favoriteListTableItem.getId();
                        }
                    }
                }
            }
        } catch (Exception e) {
            TLog.e(LOG, "Exception : " + e.getMessage());
        }

        return null;
    }
    /**
     * This checks isEditable only, not isFavorite. It returns the first editable list with no
     * channels, or null when every one has channels.
     */
    public String getEmptyFavoriteListID(){
        for (ChannelMasterTableItem parent : mParentChannelTableList) {
            List<ChannelFavoriteTableItem> favList = parent.getFavoriteChannelTableList();
            for (ChannelFavoriteTableItem favoriteListTableItem : favList) {
                if (favoriteListTableItem.isEditable() && (favoriteListTableItem.getList()==null || favoriteListTableItem.getList().isEmpty())){
                    return favoriteListTableItem.getId();
                }
            }
        }
        return null;
    }

    /**
     * Counts editable lists across all parents.
     */
    public int getFavListCount(){
        int favListCount = 0;
        for (ChannelMasterTableItem parent : mParentChannelTableList) {
            List<ChannelFavoriteTableItem> favList = parent.getFavoriteChannelTableList();
            for (ChannelFavoriteTableItem favoriteListTableItem : favList) {
                if (favoriteListTableItem.isEditable()){
                    favListCount ++;
                }
            }
        }
        return favListCount;
    }

    /**
     * Each parent's own ID is tested before its favorites, then the next parent is tried. Parent
     * IDs must be non-null.
     */
    public synchronized ChannelTableItem getChannelTableItem(String id) {
        for (ChannelMasterTableItem item : mParentChannelTableList) {
            if (item.getId().equals(id)) {
                return item;
            }
            ChannelTableItem favChannelTableItem = item.getFavChannelTable(id);
            if (favChannelTableItem != null) {
                return favChannelTableItem;
            }
        }
        return null;
    }

    /**
     * Method for obtaining the ChannelTableItem by the ID associated to it.
     *
     * @param id ID String linked to ChannelTableItem.
     * @return the ChannelTableItem linked to the unique ID.
     */
    public synchronized ChannelTableItem getChannelTableItemFromMap(String id) {
        // A null ID fails the JUnit assertion with an AssertionError; it does not return null.
        Assert.assertNotNull(id);
        return mAllChannelTableMap.get(id);
    }

    /**
     * Method for obtaining the ChannelTableItem child from all the parents.
     *
     * @param id ID to find the ChannelTableItem child.
     * @return the ChannelTableItem child linked to the ID.
     */
    private synchronized ChannelTableItem getFavoriteChannelTableItem(String id) {
        for (ChannelMasterTableItem parent : mParentChannelTableList) {
            ChannelTableItem favoriteChannelTableItem = parent.getFavChannelTable(id);
            if (favoriteChannelTableItem != null) {
                return favoriteChannelTableItem;
            }
        }
        return null;
    }

    /**
     * Method to find the ChannelMasterTableItem parent associated to the ChannelFavoriteTableItem.
     *
     * @param channelTableItem ChannelFavoriteTableItem child.
     * @return the ChannelMasterTableItem parent associated with the ChannelFavoriteTableItem.
     */
    private synchronized ChannelMasterTableItem getParentMasterTableItemForFav(String channelTableItem) {
        // The cast assumes getFavChannelTable only returns ChannelFavoriteTableItem objects.
        ChannelFavoriteTableItem favoriteTableItem = (ChannelFavoriteTableItem) getFavoriteChannelTableItem(channelTableItem);
        if (favoriteTableItem != null) {
            return favoriteTableItem.getParentChannelTableItem();
        }
        return null;
    }

    /**
     * Method for obtaining the String of a ChannelMasterTableItem parent.
     *
     * @param channelTableItem child String.
     * @return the ChannelMasterTableItem String parent. Null if it can't find a ChannelMasterTableItem
     * parent.
     */
    public synchronized String getParentChannelListID(String channelTableItem) {
        ChannelMasterTableItem channelMasterTableItem = getParentMasterTableItemForFav(channelTableItem);
        if (channelMasterTableItem != null) {
            return channelMasterTableItem.getId();
        }
        return null;
    }

    /**
     * Method for obtaining the parent items list.
     *
     * @return list for the ChannelMasterTableItems.
     */
    public synchronized List<ChannelMasterTableItem> getParentChannelList() {
        // The caller gets the internal list itself. Additions or removals made through it change
        // this helper's state without taking its lock.
        return mParentChannelTableList;
    }


    /**
     * Method for obtaining the ChannelItem's type.
     *
     * @param ccid associated with a ChannelItem.
     * @return the ChannelItem's type, null if no table contains the channel.
     */
    public synchronized String getChannelType(String ccid) {
        TLog.d(LOG, "getChannelType()==> ccid: " + ccid);
        // The map is walked in insertion order and the first table holding the ccid is returned. A
        // channel held by both a parent and one of its favorites yields whichever table was
        // inserted first.
        Collection<ChannelTableItem> channelTableItems = mAllChannelTableMap.values();
        if (channelTableItems != null) {
            for (ChannelTableItem channelTableItem : channelTableItems) {
                if (channelTableItem.getChannelItem(ccid) != null) {
                    TLog.d(LOG, "getChannelType()==> getId: " + channelTableItem.getId());
                    return channelTableItem.getId();
                }
                TLog.w(LOG, "  getChannelType()==> ChannelItem is NULL for Item: " + channelTableItem);
            }
        }
        TLog.w(LOG, "getChannelType()==> return NULL ");
        return null;
    }

    /**
     * Method to obtain the ChannelItem associated to the ChannelItem's CCID.
     *
     * @param ccid assoicated to the ChannelItem.
     * @return the ChannelItem associated with the unique CCID.
     */
    public synchronized ChannelItem getChannelItem(String ccid) {
        // Only parent tables are searched.
        for (ChannelMasterTableItem channelTableItem : mParentChannelTableList) {
            ChannelItem channelItem = channelTableItem.getChannelItem(ccid);
            if (channelItem != null) {
                return channelItem;
            }
        }
        return null;
    }

    /**
     * Method for obtaining the ChannelItem associated with the ChannelItem's SCID.
     *
     * @param scid ChannelItem's SCID.
     * @return the ChannelItem associated with SCID.
     */
    public synchronized ChannelItem getChannelItemByScid(String scid) {
        ChannelItem channelTableItem = null;
        for (ChannelMasterTableItem parent : mParentChannelTableList) {
            if (parent == null) {
                continue;
            }
            channelTableItem = parent.getChannelItemByScId(scid);
            if (channelTableItem != null) {
                break;
            }
        }
        return channelTableItem;
    }

    /**
     * Method for obtaining the version of a ChannelItem from the Map.
     *
     * @param id ID associated to the ChannelItem.
     * @return the ChannelItem's version from the ID.
     */
    public synchronized String getChannelListVerion(String id) {
        Assert.assertNotNull(LOG, id);
        ChannelTableItem channelTableItem = mAllChannelTableMap.get(id);
        if (channelTableItem != null) {
            return channelTableItem.getVersion();
        }
        return null;
    }

    /**
     * Method for obtaining the SCID version of a ChannelItem from the Map.
     *
     * @param id ID associated to a SCID.
     * @return the ChannelItem SCID version.
     */
    public synchronized String getScidListVersion(String id) {
        Assert.assertNotNull(LOG, id);
        ChannelTableItem channelTableItem = mAllChannelTableMap.get(id);
        if (channelTableItem != null) {
            return channelTableItem.getScidListVersion();
        }
        return null;
    }

    /**
     * Method for obtaining the total count of a type of ChannelItems.
     *
     * @param type String of type associated to the channels.
     * @return the total count of the type number of ChannelItems.
     */
    public synchronized int getChannelItemCount(String type) {
        Assert.assertNotNull(LOG, type);
        int size = mAllChannelTableMap.size();
        // An unknown type and an empty table both give 0.
        ChannelTableItem tbl = mAllChannelTableMap.get(type);
        int channelCount = 0;
        if (tbl != null) {
            channelCount = tbl.getChannelCount();
        }
        TLog.v(LOG, "getChannelItemCount(" + type + ")==> From " + size +
                " Types get: " + type + ", channel count: " + channelCount);
        return channelCount;
    }

    /**
     * Method for obtaining the List<ChannelItem> for a particular type.
     *
     * @param type type of ChannelItems.
     * @return the channels of that type, null if there is no such table.
     */
    public synchronized List<ChannelItem> getChannelList(String type) {
        Assert.assertNotNull(LOG, type);
        ChannelTableItem tableItem = mAllChannelTableMap.get(type);
        if (tableItem != null) {
            TLog.d(LOG, "TYPE is " + type + "size is: " + tableItem.getList());
            return tableItem.getList();
        }
        return null;
    }

    /**
     * Method for getting a channel item by type and ID.
     *
     * @param type type of channel.
     * @param id   unique ID for each channel.
     * @return the ChannelItem associated to the unique ID.
     */
    public synchronized ChannelItem getChannelItem (String type, String id) {
        Assert.assertNotNull(LOG, type);
        ChannelTableItem tableItem = mAllChannelTableMap.get(type);
        if (tableItem != null && tableItem.getList() != null) {
            return tableItem.getChannelItem(id);
        }
        return null;
    }

    /**
     * Method for obtaining the index position by type and ID.
     *
     * @param type type of channel
     * @param id   unique ID for each channel.
     * @return an integer for the index position.
     */
    public synchronized int getIndexOf(String type, String id) {
        TLog.i(LOG + "--Neek", "getIndexOf(" + type + " , " + id + ")");
        Assert.assertNotNull(LOG, type);
        ChannelTableItem tableItem = mAllChannelTableMap.get(type);
        if (tableItem != null) {
            // The loop below only logs every CCID, walking the whole table on each call. -1 is
            // returned only when the table is missing; otherwise the result is whatever the
            // table's own getIndexOf gives.
            int indexOf = tableItem.getIndexOf(id);
            TLog.d(LOG, "getIndexOf() Channel Count: " + tableItem.getChannelCount());
            for (int idx = 0; idx < tableItem.getChannelCount(); idx++) {
                String ccid = tableItem.getChannelItem(idx).getCcId();
                TLog.d(LOG + "--Neek", "      Channel Item CCID: " + ccid);
            }
            return indexOf;
        } else {
            TLog.e(LOG + "--Neek", "getIndexOf() mAllChannelTableMap is NULL");
        }
        return -1;
    }

    /**
     * Method for getting the ChannelItem by type, position index number and a TAD flag.
     *
     * @param type type of channel.
     * @param position index number.
     * @param isForTad TAD flag for debugging.
     * @return the ChannelItem associated to the index number and type.
     */
    public synchronized ChannelItem getChannelItem(String type, int position, boolean isForTad) {
        TLog.i(LOG, "getChannelItem() called, type: " + type + " ,position:" + position + " , isForTad:" + isForTad);

        if (type != null) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(type);
            // Negative positions give null; the upper bound is left to the table item.
            if (tableItem != null && -1 < position) {
                ChannelItem channelItem = tableItem.getChannelItem(position);
                if (isForTad){
                    TLog.d(LOG, "getChannelItem()==> DisplayName: " + tableItem.getDisplayName());
                    TLog.d(LOG, "                ==>      DbItem: " + tableItem.getDbItem());
                    TLog.d(LOG, "                ==> ChannelItem: " + tableItem.getChannelItem(position));
                    TLog.d(LOG, "                ==>     Version: " + tableItem.getVersion());
                    TLog.d(LOG, "                ==>    ParentID: " + tableItem.getParentID());
                    TLog.w(LOG, "                ==>         URL: " + ((tableItem.getChannelItem(position) != null)?tableItem.getChannelItem(position).getPlayableURL():null));
                    TLog.d(LOG, "                ==>    ListType: " + tableItem.getListType());
                    if (tableItem.getList() != null){
                        TLog.d(LOG, "                ==>   List size: " + tableItem.getList().size());
                    }else {
                        TLog.w(LOG, "                ==>  tableItem.getList() is NULL");
                    }
                }
                return channelItem;
            } else {
                TLog.e(LOG, "getChannelItem()==> tableItem: " + tableItem + " ,position: " + position);
            }
        }
        return null;
    }


    /**
     * Method for clearing all the playable URLs.
     */
    public synchronized void clearAllPlayableUrls() {
        for (ChannelMasterTableItem item : mParentChannelTableList) {
            item.clearAllPlayableUrls();
        }
    }

    /**
     * Method to clear the TV data of the TableItem and its parents.
     */
    public synchronized void clearTvData() {
        // The download state map is not cleared. isTvChannelDownloadFinish and
        // getChannelListDownloadState still see entries for lists that are gone.
        mAllChannelTableMap.clear();
        mParentChannelTableList.clear();
    }

    /**
     * Method for logging the received current Channel list ID.
     *
     * @param channelListID      unique ID for the channel.
     * @param channelListVersion version number of the channel list.
     */
    @Override
    public synchronized void onCurrentChannelListReceived(String channelListID, String channelListVersion) {
        TLog.d(LOG,"On Current Channel List ID Received :" + channelListID);

    }

    /**
     * Method to log a warning message when the ID for the Channel list has an error.
     *
     * @param error code associated with the Channel.
     */
    @Override
    public synchronized void onCurrentChannelListError(int error) {
        TLog.w(LOG,"On Current Channel List ID  Error");
    }

    /**
     * Method to handle the server response when within the ChannelItem DB.
     *
     * @param dbItems holds the TV's ChannelItems within the DB.
     */
    @Override
    public synchronized void onChannelDbResponse(List<ChannelDbItem> dbItems) {
        // Log the received database information and list its favorite lists
        TLog.d(LOG + "--Neek", "onChannelDbResponse()==> ChannelDbItem size: " + dbItems.size());
        for (int idx = 0; idx < dbItems.size(); idx++) {
            TLog.d(LOG, (idx + 1) + ": " + dbItems.get(idx) + "==> isFav: " + dbItems.get(idx).isFavorite());
        }

        // Mansterchannel update, remove and add table item from database
        boolean isFullDowloadRequestRequired = false;
        List<ChannelDbItem> updateItems = new ArrayList<>();
        // An empty response still runs the steps below, so every existing table is removed.
        if (dbItems.isEmpty()) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NO_CHANNELS_DETECTED);
        }
        // Find removed items(need to clean data from table) and update items(only reset version)
        Collection<ChannelTableItem> tableItems = mAllChannelTableMap.values();
        Collection<String> removedId = new ArrayList<>(tableItems.size());
        Collection<ChannelDbItem> toBeUpdateItems = new ArrayList<>(tableItems.size());
        for (ChannelTableItem tableItem : tableItems) {
            String ttableItemId = tableItem.getId();
            int count = dbItems.size();
            boolean found = false;
            for (int idx = 0; idx < count; idx++) {
                ChannelDbItem dbItem = dbItems.get(idx);
                String dbItemId = dbItem.getID();
                // A DB item matches a table only when both the ID and the favorite flag agree. If
                // the flag differs, the table is dropped below and re-created from the DB item as
                // a new list. Matched items are taken out of the caller's dbItems list, so
                // afterwards it holds exactly the new lists. With a duplicate ID only the first
                // copy is consumed; the second stays and is later logged as an add error.
                if (dbItemId.equals(ttableItemId) && dbItem.isFavorite() == tableItem.isFavorite()) {
                    dbItems.remove(dbItem);
                    toBeUpdateItems.add(dbItem);
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }
            removedId.add(ttableItemId);
        }
        // Remove table and table data from map
        for (String itemID : removedId) {
            ChannelTableItem tableItem = mAllChannelTableMap.remove(itemID);
            if (tableItem != null) {
                // Removed tables have their version cleared, and their DB items go to
                // insertChannelMasterTable with the other updates.
                tableItem.getDbItem().setVersion(null);
                updateItems.add(tableItem.getDbItem());

                if (tableItem.isFavorite()) {
                    String parentId = tableItem.getParentID();
                    ChannelMasterTableItem parentTable =
                            (ChannelMasterTableItem) mAllChannelTableMap.get(parentId);
                    if (parentTable != null) {
                        TLog.i(LOG, "Channel list is removed for " + itemID);
                        parentTable.removeFavoriteChannelTableItem(itemID);
                    } else {
                        TLog.e(LOG, "Channel list remove ERROR for " + itemID);
                    }
                } else {
                    // Mansterchannel - remove table item from parent list and remove its favorite items from map
                    List<ChannelFavoriteTableItem> favList =
                            ((ChannelMasterTableItem) tableItem).getFavoriteChannelTableList();
                    for (ChannelFavoriteTableItem favItem : favList) {
                        TLog.i(LOG, "Channel list is removed for " + favItem.getId());
                        // Favorites of a removed parent leave the map here. If they are also in
                        // removedId, their own turn finds nothing and logs "already removed".
                        mAllChannelTableMap.remove(favItem.getId());
                        favItem.getDbItem().setVersion(null);
                        updateItems.add(favItem.getDbItem());
                    }
                    mParentChannelTableList.remove(tableItem);
                }
            } else {
                TLog.i(LOG, "Channel list is already removed for " + itemID);
            }
        }
        // Set new version and display name
        for (ChannelDbItem updatedItem : toBeUpdateItems) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(updatedItem.getID());
            if (tableItem != null) {
                // Download if version is changed
                if (!updatedItem.getVersion().equals(tableItem.getVersion())) {
                    TLog.d(LOG, "Version is Changed, update channel list:" + tableItem.getId());
                    // The SCID list version is cleared together with the re-download.
                    tableItem.setScidListVersion(null);
                    fetchChannelsForChannelList(tableItem.getDbItem(), null);
                    if (canFetchChannels()) {
                        setTVChannelsDownloadState(tableItem.getId(),
                                TVChannelsDownloadState.DOWNLOADING);
                    }
                }
                // Update displayName
                if (updatedItem.getDisplayName() != null) {
                    tableItem.setDisplayName(updatedItem.getDisplayName());
                }
                if (updatedItem.getInstallationCountry() != null) {
                    tableItem.setInstallationCountry(updatedItem.getInstallationCountry());
                }
                if (updatedItem.getOperator() != null) {
                    tableItem.setOperator(updatedItem.getOperator());
                }
                if (updatedItem.getListType() != null) {
                    tableItem.setListType(updatedItem.getListType());
                }
                if (updatedItem.getMedium() != null) {
                    tableItem.setListMedium(updatedItem.getMedium());
                }
                updateItems.add(tableItem.getDbItem());
            } else {
                TLog.e(LOG, "Channel list update ERROR for " + updatedItem.getID());
            }
        }

        // Add new parent(Mansterchannel) table and table data to map
        for (ChannelDbItem newItem : dbItems) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(newItem.getID());
            if (tableItem == null) {
                if (!newItem.isFavorite()) {
                    ChannelMasterTableItem parentTableItem = new ChannelMasterTableItem(newItem);
                    TLog.w(LOG, "Mansterchannel mAllChannelTableMap add: " + parentTableItem.getId() + " ,version: " + parentTableItem.getVersion());
                    mAllChannelTableMap.put(newItem.getID(), parentTableItem);
                    TLog.w(LOG, "Mansterchannel mParentChannelTableList add: " + parentTableItem.getId());
                    mParentChannelTableList.add(parentTableItem);

                    fetchChannelsForChannelList(parentTableItem.getDbItem(), null);
                    if (canFetchChannels()) {
                        setTVChannelsDownloadState(parentTableItem.getId(), TVChannelsDownloadState.DOWNLOADING);
                    }

                    updateItems.add(parentTableItem.getDbItem());
                    // A new list with no display name triggers downloadAllTvData once this
                    // response is done.
                    if (newItem.getDisplayName() == null) {
                        isFullDowloadRequestRequired = true;
                        TLog.w(LOG, "isFullDowloadRequestRequired: " + isFullDowloadRequestRequired);
                    }
                }
            } else {
                TLog.e(LOG, "Channel list add ERROR for " + newItem.getID());
            }
        }
        // Add new child(favorite) table and table data to map and related parent table list
        for (ChannelDbItem newItem : dbItems) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(newItem.getID());
            if (tableItem == null && newItem.isFavorite()) {
                // A favorite without a parent ID cannot be attached and requests a full reload
                // instead. A favorite whose parent ID is unknown is skipped without a reload.
                if (newItem.getParentID() != null) {
                    ChannelMasterTableItem parentTableItem = (ChannelMasterTableItem) mAllChannelTableMap.get(newItem.getParentID());
                    if (parentTableItem == null) {
                        TLog.w(LOG, "No parent channel for " + newItem.getID());
                        continue;
                    }
                    // The table is created by the parent and then fetched back, so the map entry
                    // is the object the parent holds.
                    parentTableItem.addFavoriteChannelTableItem(newItem);
                    ChannelTableItem favoriteChannelTableItem = parentTableItem.getFavChannelTable(newItem.getID());
                    TLog.w(LOG, "Favorite channel mAllChannelTableMap add: " + newItem.getID() + " " + newItem.getDisplayName());
                    mAllChannelTableMap.put(newItem.getID(), favoriteChannelTableItem);

                    fetchChannelsForChannelList(favoriteChannelTableItem.getDbItem(), null);
                    if (canFetchChannels()) {
                        setTVChannelsDownloadState(favoriteChannelTableItem.getId(), TVChannelsDownloadState.DOWNLOADING);
                    }

                    updateItems.add(favoriteChannelTableItem.getDbItem());
                    if (newItem.getDisplayName() == null) {
                        isFullDowloadRequestRequired = true;
                    }
                } else {
                    isFullDowloadRequestRequired = true;
                }
            }
        }

        // The second condition makes the first response after start-up always write to the
        // database and announce READY, even when nothing changed.
        if (!updateItems.isEmpty()
                ||
                mTVDataManager.getCurrentTVDataState() != TvDataManager.TvDataState.READY) {
            mDataBaseManager.insertChannelMasterTable(updateItems);
            MessagePumpEngine.sendAppMessage(
                    MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED);
            mDevice.onChannelMasterTableUpdated();
            mTVDataManager.setCurrentTVDataState(TvDataManager.TvDataState.READY);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
        }
        // An empty update list still sends CHANNEL_DB_ERROR, even right after the block above has
        // announced READY.
        if (updateItems.isEmpty()) {
            TLog.w(LOG, "update items is empty");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_DB_ERROR);
        }
        if (isFullDowloadRequestRequired) {
            downloadAllTvData();
        }
    }

    public void sortFavLists() {
        for (ChannelMasterTableItem item : mParentChannelTableList) {
            item.sortFavoriteChannelTableItem();
        }
    }

    /**
     * Method to set the channel DB state and notify the callback that there an error.
     *
     * @param error error code for when there is a channel DB error.
     */
    @Override
    public synchronized void onChannelDbError(int error) {
        TLog.w(LOG,"On Channel List DB Error:" + error);
        // An error still sets READY and notifies the device, so anything waiting on the master
        // table carries on with the tables that exist.
        mTVDataManager.setCurrentTVDataState(TvDataManager.TvDataState.READY);
        mDevice.onChannelMasterTableUpdated();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_DB_ERROR);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
    }

    /**
     * Method for setting the ChannelItem download state and DB list after it is downloaded from TV.
     *
     * @param channelDbItem the JSON data returned with the ChannelItem info.
     * @param channelList the list of the channel list data.
     * @param channelListVersion obtain the version from the channel list version.
     * @param country String input to obtain the installation country.
     * @param operator the operator string of the list.
     */
    @Override
    public synchronized void onChannelListResponse(ChannelDbItem channelDbItem, List<ChannelItem> channelList, String channelListVersion,String country,String operator) {

        TLog.i(LOG,"Channel List Received from Json for type:" + channelDbItem.getID() +
                " Total channels: " +channelList.size());
        setTVChannelsDownloadState(channelDbItem.getID(), TVChannelsDownloadState.DOWNLOAD_COMPLETE);
        ChannelTableItem channelTableItem = mAllChannelTableMap.get(channelDbItem.getID());
        if (channelTableItem == null) {
            TLog.w(LOG, "onChannelListResponse()==> no table for " + channelDbItem.getID());
            return;
        }

        // sort channels as per preset id
        Collections.sort(channelList, new Comparator<ChannelItem>() {
            @Override
            public int compare(ChannelItem channelItemLhs, ChannelItem channelItemRhs) {
                int result = -1;
                // Preset IDs that both contain a dot compare numerically by the part before and
                // the part after the first dot. For example, "2.9" sorts before "2.10" because 9 <
                // 10. If a part is not an integer or is missing, as in "3.", the full strings
                // compare lexically.
                if ((channelItemLhs.getPresetId().contains(".")) && (channelItemRhs.getPresetId().contains("."))) {
                    String[] values = channelItemLhs.getPresetId().split("\\.");
                    String[] rhsValues = channelItemRhs.getPresetId().split("\\.");
                    int firstItemValueA, firstItemValueB, secondItemValueA, secondItemValueB;
                    try {
                        firstItemValueA = Integer.parseInt(values[0]);
                        secondItemValueA = Integer.parseInt(values[1]);
                        firstItemValueB = Integer.parseInt(rhsValues[0]);
                        secondItemValueB = Integer.parseInt(rhsValues[1]);
                    } catch (Exception e) {
                        TLog.d(LOG, "Error while parsing Int preset values: " + e.toString());
                        String value1 = channelItemLhs.getPresetId();
                        String value2 = channelItemRhs.getPresetId();
                        if (value1 != null && value2 != null) {
                            result = value1.compareTo(value2);
                        }
                        return result;
                    }
                    if(firstItemValueA > firstItemValueB){
                        return 1;
                    }else if (firstItemValueA < firstItemValueB){
                        return -1;
                    }else{
                        if(secondItemValueA > secondItemValueB){
                            return 1;
                        }else if(secondItemValueA < secondItemValueB){
                            return -1;
                        }else {
                            return 0;
                        }
                    }
                } else {
                    // This branch also handles a dotted ID against a plain one. Both IDs parse as
                    // doubles and compare numerically. For example, "7" sorts before "12", and
                    // "5" sorts before "5.5".
                    try {
                        result = Double.compare(Double.parseDouble(channelItemLhs.getPresetId()),
                                Double.parseDouble(channelItemRhs.getPresetId()));
                    } catch (NumberFormatException e) {
                        TLog.d(LOG, "Error while parsing Double preset values: " + e.toString());
                        String value1 = channelItemLhs.getPresetId();
                        String value2 = channelItemRhs.getPresetId();
                        if (value1 != null && value2 != null) {
                            result = value1.compareTo(value2);
                        }
                    }
                    return result;
                }
            }
        });

        TLog.d(LOG, "onChannelListResponse()==> set ChannelTableItem " + channelDbItem.getDisplayName());
        // This must run before setList and setDisplayName, because it compares the table's current
        // name and count with the incoming ones.
        channelListChangedNotify(channelDbItem.getDisplayName(), channelTableItem, channelList);
        channelTableItem.setList(channelList);
        channelTableItem.setDisplayName(channelDbItem.getDisplayName());
        channelTableItem.setInstallationCountry(country);
        channelTableItem.setOperator(operator);

        // Without a DB device, the channels and name are updated in memory only. The version is
        // left as it was and nothing is written to the database.
        if (mDevice.getDbDevice() != null) {
            channelTableItem.setVersion(channelListVersion);
            if (channelDbItem.isFavorite()) {
                TLog.i(LOG, "onChannelListResponse()==> insertFavChannelData size: " + channelList.size());
                mDataBaseManager.insertFavChannelData(channelDbItem, channelList);
            } else {
                TLog.i(LOG, "onChannelListResponse() called ," +
                        "channelCountry" + country
                        + " ,channelOperator:" + operator);
                mDataBaseManager.insertAllChannelData(channelTableItem);
            }
        }
    }

    /**
     * Sends CHANNEL_LIST_UPDATE only when the name differs ignoring case, or when the list goes
     * between empty and non-empty. A count change from 10 to 12 sends nothing. The table's current
     * display name must be non-null.
     */
    public void channelListChangedNotify(String displayName, ChannelTableItem channelTableItem, List<ChannelItem> channelList) {
        boolean isChangeOccured = false;
        if (!channelTableItem.getDisplayName().equalsIgnoreCase(displayName)){
            isChangeOccured = true;
        }
        else if (channelTableItem.getChannelCount() ==0 && channelList.size()>0){
            isChangeOccured = true;
        }
        else if (channelTableItem.getChannelCount() > 0 && channelList.size()==0){
            isChangeOccured = true;
        }
        if (isChangeOccured) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_UPDATE);
        }
    }

    /**
     * Method for setting the download state when there is an error in the channel list.
     *
     * @param channelDbItem holds the error.
     * @param error         error code returned from channel list.
     */
    @Override
    public synchronized void onChannelListError(ChannelDbItem channelDbItem, int error) {
        TLog.w(LOG, "On Channels Request Error:" + channelDbItem.getID() + ",errorcode:" + error);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_REQUEST_ERROR, channelDbItem.getID());
        setTVChannelsDownloadState(channelDbItem.getID(), TVChannelsDownloadState.DOWNLOAD_ERROR);
    }

    /**
     * Method for logging that the channel list has not been changed.
     *
     * @param channelDbItem holds the data of the channel list.
     */
    @Override
    public synchronized void onChannelListNotChanged(ChannelDbItem channelDbItem) {
        TLog.d(LOG,"Database not changed for channel List:" + channelDbItem.getID());

        channelDbItem.getID();
    }

    /**
     * Method for downloading the channel data based on the channel list type and version.
     *
     * @param channelDbItem holds the data of the channel list.
     * @param channelListVersion version number of the channel list.
     * @return always true.
     */
    public synchronized boolean fetchChannelsForChannelList(ChannelDbItem channelDbItem, String channelListVersion) {
        // Nothing is requested without JSON_NOTIFICATION support or a downloader. Callers set
        // DOWNLOADING only when a request can be sent.
        if (mDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION) && mChannelDownloader != null) {
            if (channelDbItem != null) {
                TLog.i(LOG, "fetchChannelsForChannelList()==> " + channelDbItem.getID() +
                        " ,isFav: " + channelDbItem.isFavorite());
                if (channelDbItem.isFavorite()) {
                    mChannelDownloader.getChannelsForFavoriteList(channelDbItem, channelListVersion);
                } else {
                    mChannelDownloader.getChannelsForChannelList(channelDbItem, channelListVersion);
                }
            }
        }
        return true;
    }

    private boolean canFetchChannels() {
        return mDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION) && mChannelDownloader != null;
    }

    /**
     * Method to set the download state of a channel list.
     *
     * @param key channel list ID.
     * @param state download state of the channel list.
     */
    private synchronized void setTVChannelsDownloadState(String key, TVChannelsDownloadState state) {
        TLog.i(LOG, "setTVChannelsDownloadState()==> type:" + key + " ,TVChannelsDownloadState:" + state);
        mChannelDownloadStateMap.put(key, state);
    }

    /**
     * Method to check whether no channel list is still downloading.
     *
     * @return true for when the download is finished.
     */
    public synchronized boolean isTvChannelDownloadFinish() {
        // An empty map counts as finished, and so does DOWNLOAD_ERROR. Only DOWNLOADING blocks.
        Collection<TVChannelsDownloadState> states = mChannelDownloadStateMap.values();
        for (TVChannelsDownloadState downloadState : states) {
            if (downloadState == TVChannelsDownloadState.DOWNLOADING) {
                return false;
            }
        }
        return true;
    }

    /**
     * Method to download the current channel list and the channel list DB from the TV.
     */
    public synchronized void downloadAllTvData() {
        if (mDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            TLog.i(LOG, "No Data exists in DB, fetching from TV");
            if (mChannelDownloader != null) {
                // The current list is requested before the list DB.
                mChannelDownloader.getCurrentChannelList();
                mChannelDownloader.getChannelListsDb();
            }
            TLog.i(LOG, "getting Application list ");
        }
    }

    /**
     * Method to obtain the state of the ChannelItems stored in mChannelDownloadStateMap.
     *
     * @param type String identifier to find the ChannelItem's state.
     * @return the state of the ChannelItem. Null if none of the ChannelItem has been flagged as being
     * downloaded.
     */
    public synchronized TVChannelsDownloadState getChannelListDownloadState(String type) {
        return mChannelDownloadStateMap.get(type);
    }

    /**
     * Method for determining the total channel count of all the parent ChannelItems.
     *
     * @return the sum count of all the ChannelItems.
     */
    public synchronized int getTotalChannelCount() {
        int totalChannelCount = 0;
        for (ChannelMasterTableItem tableItem : mParentChannelTableList) {
            totalChannelCount += tableItem.getChannelCount();
            TLog.v(LOG, "getTotalChannelCount()==>----add Item: " + tableItem.getId() +
                    ",count: " + tableItem.getChannelCount());
        }
        TLog.d(LOG, "getTotalChannelCount()==>Total channel count: " + totalChannelCount +
                " / ParentList Size: " + mParentChannelTableList.size());
        return totalChannelCount;
    }

    /**
     * Method to add a ChannelMasterTableItem to the parent's list.
     *
     * @param channelTableItem ChannelMasterTableItem to be added to the parent list.
     */
    public synchronized void addParentChannelTableListItem(ChannelMasterTableItem channelTableItem) {
        if (channelTableItem != null) {
            TLog.i(LOG, "addParentChannelTableListItem()==> ChannelMasterTableItem: " +
                    channelTableItem.getId());
        }
        // A null item is still appended; only the logging is skipped.
        mParentChannelTableList.add(channelTableItem);
    }

    /**
     * Method to add a ChannelTableItem and it's ID to the map.
     *
     * @param id unique ID assocated to the ChannelTableItem.
     * @param channelTableItem the ChannelTableItem to be stored in the map.
     */
    public synchronized void putChannelTableMapItem(String id, ChannelTableItem channelTableItem) {
        TLog.i(LOG, "putChannelTableMapItem()==> ID: " + id + ", Item: " + channelTableItem);
        mAllChannelTableMap.put(id, channelTableItem);
    }

    /**
     * Method to get the recommended ChannelItems from recommendChMap and chList.
     *
     * @param recommendChMap holds the collection of the recommended ChannelItems.
     * @param chList List holding the different types of ChannelItems.
     */
    public synchronized void fillRecommendedList(Map<String, ChannelItem> recommendChMap, List<ChannelItem> chList) {
        if (recommendChMap != null) {
            if (chList != null) {
                TLog.d(LOG, "fillRecommendedList()==> chList " + chList.size());
                for (ChannelItem ch : chList) {
                    String scid = ch.getScId();
                    if (scid != null) {
                        TLog.v(LOG, "fillRecommendedList()==> scid: " + scid +
                                " ,isRecommend: " + ch.getRecommended());
                    }
                    // A later channel with the same SCID replaces an earlier one in the map.
                    if (ch.getRecommended()) {
                        //We found a recommenedd channel
                        if (scid != null) {
                            recommendChMap.put(ch.getScId(), ch);
                        } else {
                            TLog.w(LOG, "getRecommendedList No SCID for recommended channel:" + ch);
                        }
                    }
                }
            } else {
                TLog.w(LOG, "fillRecommendedList()==> chList is NULL");
            }
        } else {
            TLog.w(LOG, "fillRecommendedList()==> recommendChMap is NULL");
        }
    }

    /**
     * Method for obtaining the list of ChannelItems by user input.
     *
     * @param key1 first ChannelItem identifier.
     * @param key2 second ChannelItem identifier.
     * @return the channels of the first parent table matching either key, null if none matches.
     */
    public synchronized List<ChannelItem> getUserActiveChannelList(String key1, String key2) {
        // Only parent tables are checked, each against key1 and then key2, and the first parent
        // matching either key wins. Null keys throw.
        for (ChannelTableItem tableItem : mParentChannelTableList) {
            if ((key1.compareTo(tableItem.getId()) == 0) ||
                    (key2.compareTo(tableItem.getId()) == 0)) {
                return tableItem.getList();
            }
        }
        return null;
    }

    /**
     * Method to obtain a collection of all ChannelItems from the vearious different types of
     * ChannelItems stored in the mParentChannelTableList.
     *
     * @return mAllChannels which is a collection of all the ChannelItems stored in this class.
     */
    public synchronized List<ChannelItem> getAllChannelList() {
        List<ChannelItem> mAllChannels = new ArrayList<>();
        // Only parents are gathered; favorite tables are not added. A channel present in two
        // parents appears twice.
        for (ChannelTableItem channelTableItem : mParentChannelTableList) {
            List<ChannelItem> list = channelTableItem.getList();
            if (list != null) {
                mAllChannels.addAll(list);
            }
        }
        return mAllChannels;
    }

    /**
     * Method for adding the ChannelItems with SCID's to the map.
     *
     * @param mapChannelItems The HashMap containing the ChannelItems and SCID's to be stored
     */
    public synchronized void prepareScidMappings(Map<String, ChannelItem> mapChannelItems) {
        if (mapChannelItems != null) {
            for (ChannelTableItem tableItem : mParentChannelTableList) {
                List<ChannelItem> list = tableItem.getList();
                if (list != null) {
                    for (ChannelItem item : list) {
                        if (item.getScId() != null) {
                            // A later parent overwrites an earlier entry with the same SCID.
                            mapChannelItems.put(item.getScId(), item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method that searches through the parent channel lists for the one whose list type and medium
     * are both contained in the argument.
     *
     * @param type input variation for a ChannelItem
     * @return the ChannelTableItem that matches the type argument, null is none is found
     */
    public synchronized ChannelTableItem getChannelItemByType(String type) {
        TLog.d(LOG+"--Neek", "getChannelItemByType( " + type + " )");
        ChannelTableItem channelTableItem = null;
        if(mParentChannelTableList.size() == 0){
            TLog.e(LOG+"--Neek", "getChannelItemByType()==> ParentChannelTableList: " + mParentChannelTableList.size());
        }
        int idx = 0;
        for (ChannelMasterTableItem parent : mParentChannelTableList) {
            channelTableItem = parent;
            ++idx;
            String parentType = null;
            String parentMedium = null;
            if (channelTableItem != null) {
                if (channelTableItem.getListType() != null) {
                    parentType = channelTableItem.getListType().toLowerCase(Locale.getDefault());
                }
                if (channelTableItem.getListMedium() != null) {
                    parentMedium = channelTableItem.getListMedium().toLowerCase(Locale.getDefault());
                }
            }
            TLog.d(LOG+"--Neek", "getChannelItemByType()==> ParentItem " + idx + " : type:" + parentType +" ,medium:" + parentMedium);
            // Both the parent's type and medium must be non-null and appear as substrings of type.
            // They are lowercased with the default locale but type is not, so type must already be
            // lowercase to match.
            if (parentMedium != null && parentType != null) {
                if (type.contains(parentType) && type.contains(parentMedium)) {
                    TLog.d(LOG+"--Neek", "getChannelItemByType()==> set channelTableItem = " + channelTableItem);
                    return channelTableItem;
                }
            }
        }
        return null;
    }

    /**
     * Method that collects the parent channels with SCID, RCID and EPG default set whose EPG data
     * is not yet up to date.
     *
     * @param recommendChList list the matching channels are added to
     */
    public synchronized void prepareEPGChannelList(List<ChannelItem> recommendChList) {
        if (recommendChList != null) {
            for (ChannelTableItem tableItem : mParentChannelTableList) {
                List<ChannelItem> list = tableItem.getList();
                if (list != null) {
                    for (ChannelItem item : list) {
                        if (item != null && item.getScId() != null && item.getRcId() != null && item.getEpgDefault() &&
                                item.getRcIdDownloadedUpdateCount() != item.getRcIdUpdateCount()) {
                            recommendChList.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to request the channel list DB from the TV if a channel downloader is available.
     */
    public synchronized void getChannelListDB() {
        if (mChannelDownloader != null) {
            mChannelDownloader.getChannelListsDb();
        }
    }

    /**
     * Method for finding the channel's TV source given the current fingerprint of the channel viewed.
     *
     * @param fingerprint the unique string to allow the program to identify channel/source.
     * @param listener the callback that allows to set the ChannelItem and the channel property values.
     */
    public void checkTVCurrentChannelItem(String fingerprint, final TvDataManager.IOnTVCurrentChannelItemListener listener) {

        if (fingerprint != null && listener != null) {
            for (ChannelTableItem tableItem : getChannelTableItems()) {
                List<ChannelItem> channelsItems = tableItem.getList();
                if (channelsItems != null) {
                    // The break leaves only the inner loop, so the listener is called once for
                    // each table containing the fingerprint.
                    for (ChannelItem channelList : channelsItems) {
                        if (fingerprint.equals(channelList.getFingerprint())) {
                            listener.onTVCurrentChannelItem(tableItem, channelList);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Method for creating a JSONObject which is used for sending requests to the TV.
     *
     * @param tvCurrentInfo TvCurrentInfo that holds the channel name and version number.
     * @return JSONObject with the information for the requested operation.
     * @throws JSONException when the creation of the bundle has failed.
     */
    public synchronized JSONObject getJsonChannelListDB(AbsNotifyService.TvCurrentInfo tvCurrentInfo) throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray channelList = new JSONArray();
        JSONArray favList = new JSONArray();
        Collection<ChannelTableItem> channelTblItem = getChannelTableItems();
        // Versions come from tvCurrentInfo, not from the tables, and IDs with no version there are
        // omitted. The result has the shape
        // {"channelLists":[{"id":…,"version":…}],"favoriteLists":[…]}.
        for (ChannelTableItem item : channelTblItem) {
            if (!item.isFavorite()) {
                addDataToArray(tvCurrentInfo, item.getId(), channelList);
            } else {
                addDataToArray(tvCurrentInfo, item.getId(), favList);
            }
        }

        root.put(CHANNELLISTS, channelList);
        root.put(FAVLISTS, favList);

        return root;
    }

    /**
     * Method for setting the Channel's unique ID and it's version number in preparation for the TV
     * channel checker.
     *
     * @param tvCurrentInfo the TvCurrentInfo that holds the channel name and version number.
     * @param id String ID value to be associated to the appended data.
     * @param array the JSONArray containing the edited ID and version values.
     */
    private static void addDataToArray(AbsNotifyService.TvCurrentInfo tvCurrentInfo, String id, JSONArray array) {
        if (id == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String version = tvCurrentInfo.getChannelVersion(id);
            if (version != null) {
                jsonObject.put(ID, id);
                jsonObject.put(VERSION, version);
                array.put(jsonObject);
            }
        } catch (JSONException e) {
            TLog.w(LOG, "Error adding channelList:" + e.getMessage());
        }
    }

    /**
     * Method for updating the version number for all the Channels in tvCurrentInfo.
     *
     * @param tvCurrentInfo contains the information to be updated.
     */
    public void updateTVContextChannelVersion(AbsNotifyService.TvCurrentInfo tvCurrentInfo) {
        if (tvCurrentInfo != null) {
            for (ChannelTableItem item : getChannelTableItems()) {
                // Null table versions are copied as well.
                tvCurrentInfo.setChannelVersion(item.getId(), item.getVersion());
            }
        }
    }

    /**
     * Method for refreshing the channel lists: builds DB items with a timestamp version from the
     * current tables and processes them as a channel DB response.
     */
    public void refreshChannelListDBsForV1() {
        List<ChannelDbItem> channelDbItems = new ArrayList<>();
        TLog.i(LOG,"refreshChannelListDBsForV1() getChannelTableItems " + getChannelTableItems());
        for (ChannelTableItem item : getChannelTableItems()) {
            // Each item gets the current millisecond time as its version, so each list normally
            // takes the version-changed path in onChannelDbResponse and is downloaded again. IDs
            // and flags come from the tables themselves, so nothing is removed.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            ChannelDbItem channelDbItem = new ChannelDbItem(item.getId(), timeStamp, item.isFavorite(), item.getParentID());
            channelDbItem.setDisplayName(item.getDisplayName());
            channelDbItem.setListType(item.getListType());
            channelDbItem.setMedium(item.getListMedium());
            channelDbItems.add(channelDbItem);
        }
        TLog.i(LOG,"refreshChannelListDBsForV1() " + channelDbItems);
        // A fresh list is passed because onChannelDbResponse removes matched items from it.
        onChannelDbResponse(channelDbItems);
    }
}
