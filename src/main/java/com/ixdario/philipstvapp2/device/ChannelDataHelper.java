package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelFavoriteTableItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.ChannelMasterTableItem;
import com.ixdario.philipstvapp2.dataclass.ChannelTableItem;
import com.ixdario.philipstvapp2.dataclass.RcidMap;
import com.ixdario.philipstvapp2.infra.LanguageManager;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.DatabaseManager;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.ImageLruCache;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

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
 * Keeps the channel lists of one device in two structures. mAllChannelTableMap holds every master
 * and favorite list keyed by id. mParentChannelTableList holds only the masters, each owning its
 * favorites. It receives the downloader callbacks and reconciles both structures with the list
 * database reported by the TV.
 */
public class ChannelDataHelper implements DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack {

    //==============================================================================================
    // CONSTANTS
    //==============================================================================================
    private static final String CHANNELLISTS = "channelLists";

    private static final String FAVLISTS = "favoriteLists";

    private static final String ID = "id";

    private static final String VERSION = "version";

    private static final String LOG = ChannelDataHelper.class.getSimpleName();

    private static final long ONE_MIN = 60L;

/*---------------------------------------------------------------------------------------------*
 *  Fields
 *---------------------------------------------------------------------------------------------*/

    // Reference to the to parent Device.
    private final AppDevice mDevice;

    private final TvDataManager mTVDataManager;

    // Map of All Channel List
    private final Map<String, ChannelTableItem> mAllChannelTableMap = new LinkedHashMap<String, ChannelTableItem>(16);

    // List to hold Main Channel Lists
    private final List<ChannelMasterTableItem> mParentChannelTableList = new ArrayList<ChannelMasterTableItem>();

    // Channel downloader of the device
    private final DeviceFunctions.IChannelDownloader mChannelDownloader;

    /**
     * Keyed by list id, this holds the last download state set for each list.
     */
    private Map<String, TVChannelsDownloadState> mChannelDownloadStateMap = new HashMap<String, ChannelDataHelper.TVChannelsDownloadState>();

    private final DatabaseManager mDataBaseManager;

    private final ImageLruCache mLogoCache;

    public ChannelDataHelper(final AppDevice device,
                             final DatabaseManager dataBaseManager,
                             TvDataManager tvDataManager) {

        TLog.v(LOG, "ChannelDataHelper()==> " + device.toString());
        mDevice = device;
        mTVDataManager = tvDataManager;
        mDataBaseManager = dataBaseManager;
        mLogoCache = AppEngine.getInstance().getCachedDownloadManager().getImageLruCache();
        // The downloader is created with this helper as its callback. The null checks elsewhere
        // cover a null result.
        mChannelDownloader = DeviceDiversityFactory.getDeviceFunctionChannelDownload(device, this);
    }

    private Collection<ChannelTableItem> getChannelTableItems(){
        // Returns the map's live values view, not a copy.
        return mAllChannelTableMap.values();
    }

    /**
     * Used to add UI channel list item to types and names if not present.
     *
     * @param types
     *            collected list ids
     * @param names
     *            collected display names
     * @param tableItem
     *            channel list to add
     */
    private synchronized void addToUIChannelList(Collection<String> types, Collection<String> names,
            final ChannelTableItem tableItem) {
        boolean isVirtual = tableItem.isVirtual();
        List<ChannelItem> list = tableItem.getList();
        // Virtual lists and lists with no channels are not offered in the UI.
        if (isVirtual || list == null || list.isEmpty()) {
            TLog.w(LOG, "addToUIChannelList()==> isVirtual ");
        } else {
            String type = tableItem.getId();
            String name = tableItem.getDisplayName();
            // The first list with a given id wins. Later lists with the same id are dropped
            // without adding a name.
            if (types.contains(type)) {
                TLog.i(LOG, "addToUIChannelList()==> Type: " + type + ", DisplayName: " + name
                        + ", Count: " + tableItem.getChannelCount() + "is filted due to duplacte");
                return;
            }
            TLog.i(LOG, "addToUIChannelList()==> Type: " + type + ", DisplayName: " + name
                    + ", Count: " + tableItem.getChannelCount());

            // A list with a null or empty id adds a name but no type, and it is not checked for
            // duplicates.
            if (type != null && !type.isEmpty()) {
                types.add(type);
            }

            if (type != null && type.equalsIgnoreCase("allanalog")) {
                name = "Analog Channels";
            }

            // This can also replace the "Analog Channels" label set just above, when
            // LanguageManager.isUpdateTvChannelsUi is set.
            if (name == null || name.isEmpty() || LanguageManager.isUpdateTvChannelsUi) {
                name = AppUtils.getDisplayNameByChannelId(type);
                TLog.d(LOG, "    ----reset displayName: " + name);
            }

            names.add(name);
        }
    }

    /**
     *To get list of all the available channel lists and corresponding UI names
     *
     * @param types
     *            Types of List to list of all available channel lists
     * @param names
     *            Names of List to list of all available channel names
     *
     */

    public synchronized void getUIChannelList(final Collection<String> types, final Collection<String> names) {

        // Both collections are filled from scratch. Within each master, the master comes first,
        // followed by its favorites.
        types.clear();
        names.clear();

        try {
            for (ChannelMasterTableItem masterTableItem : mParentChannelTableList) {
                addToUIChannelList(types, names, masterTableItem);
                for (ChannelFavoriteTableItem item : masterTableItem.getFavoriteChannelTableList()) {
                    addToUIChannelList(types, names, item);
                }
            }
        } catch (Exception e) {
            TLog.e(LOG, "Exception : " + e.getMessage());
        }
        TLog.d(LOG, "getUIChannelList()==>: ");
    }

    /**
     *To get list of all available favorite lists and corresponding UI names
     *
     * @param types
     *            Types of List to list of all available channel lists
     * @param names
     *            Names of List to list of all available channel names
     *
     */
    public synchronized void getUIFavChannelList(final Collection<String> types, final Collection<String> names) {

        types.clear();
        names.clear();

        try {

            for (ChannelMasterTableItem masterTableItem : mParentChannelTableList) {

                for (ChannelFavoriteTableItem item : masterTableItem.getFavoriteChannelTableList()) {
                    // Only favorite lists that are also editable are offered.
                    if (item.isFavorite() && item.isEditable()) {
                        addToUIChannelList(types, names, item);
                    }
                }
            }
        } catch (Exception e) {
            TLog.e(LOG, "Exception : " + e.getMessage());
        }
    }

    /**
     * To get the channeltype for given Name of favorite list
     *
     * @param channelListName
     *            Name of List to get the favoriteListid
     * @return String
     *            Id of Favorite List
     *
     */
    public synchronized String getChannelListByname(String channelListName) {

        try {

            for (ChannelMasterTableItem masterTableItem : mParentChannelTableList) {

                for (ChannelFavoriteTableItem item : masterTableItem.getFavoriteChannelTableList()) {
                    if (item.isFavorite() && item.isEditable()) {
                        // The match is exact and case-sensitive, and the first match in master
                        // order wins.
                        if (item.getDisplayName().equals(channelListName)) {
                            return item.getId();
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
     * To get the first empty editable favorite list id
     *
     *
     * @return String
     *            Id of Favorite List
     *
     */
    public String getEmptyFavoriteListID() {

        for (ChannelMasterTableItem masterTableItem : mParentChannelTableList) {

            for (ChannelFavoriteTableItem item : masterTableItem.getFavoriteChannelTableList()) {

                // The first editable list with a null or empty channel list is returned. Its
                // favorite flag is not checked.
                if (item.isEditable() && (item.getList() == null || item.getList().isEmpty())) {
                    return item.getId();
                }
            }
        }
        return null;
    }

    /**
     * Get the ChannelTableItem for a ChannelTypeOrid. If the given parameter
     * is a regular list id the master list is returned, otherwise the
     * matching favorite channel list.
     *
     * @param channelTypeOrId Channel type Or Id based on the provided list.
     *
     * @return matching channel table item, or null
     */
    public synchronized ChannelTableItem getChannelTableItem(final String channelTypeOrId) {
        for (ChannelMasterTableItem tableItem : mParentChannelTableList) {
            // Each master's own id is checked before its favorites. The first match in parent-list
            // order is returned.
            if(tableItem.getId().equals(channelTypeOrId)) {
                return tableItem;
            } else {
                ChannelTableItem favItemList = tableItem.getFavChannelTable(channelTypeOrId);
                if(favItemList != null) {
                    return favItemList;
                }
            }
        }
        return null;
    }

    /**
     * Get channel list by list id.
     *
     * @param channelListID
     *            List id which is used as key of mAllChannelTableMap
     * @return corresponding ChannelTableItem
     */
    public synchronized ChannelTableItem getChannelTableItemFromMap(final String channelListID) {
        Assert.assertNotNull(channelListID);
        return mAllChannelTableMap.get(channelListID);
    }

    /**
     * Gets the favorite channel table item of the ChannelList Object.
     *
     * @param favChannelID
     *            id of the favorite list
     *
     * @return matching favorite table item, or null
     */
    private synchronized ChannelTableItem getFavoriteChannelTableItem(final String favChannelID) {
        for (ChannelMasterTableItem tableItem : mParentChannelTableList) {
            ChannelTableItem favTableItem = tableItem.getFavChannelTable(favChannelID);
            if (favTableItem != null) {
                return favTableItem;
            }
        }
        return null;
    }

    /**
     * Gets the Parent ChannelMasterTableItem of the ChannelFavoriteTableItem with provided ID
     *
     * @param favChannelID
     *            id of the favorite list
     *
     * @return parent master table item, or null
     */

    private synchronized ChannelMasterTableItem getParentMasterTableItemForFav(final String favChannelID) {
        // The cast relies on getFavChannelTable returning favorite tables.
        ChannelFavoriteTableItem favTableItem =
                (ChannelFavoriteTableItem) getFavoriteChannelTableItem(favChannelID);
        if (favTableItem != null) {
            return favTableItem.getParentChannelTableItem();
        }
        return null;
    }

    /**
     * Gets the ParentID of the datalist for the providedID for Leaf List.
     *
     * @param leafListID
     *            id of the favorite list
     *
     * @return ParentID of the List
     */
    public synchronized String getParentChannelListID(String leafListID) {
        ChannelMasterTableItem parentTableItem = getParentMasterTableItemForFav(leafListID);
        if (parentTableItem != null) {
            return parentTableItem.getId();
        }
        return null;
    }

    /**
     * Get the primary/root ChannelsTable List.
     *
     * @return List< ChannelMasterTableItem >
     */
    public synchronized List<ChannelMasterTableItem> getParentChannelList() {
        // The internal list itself is returned, so changes made by the caller change this helper's
        // state.
        return mParentChannelTableList;
    }

    /**
     * Gets the ChannelType (list id) for provided CCID if the provided ccid is present in
     * a ChannelList. returns null if the CCID is not present.
     *
     * @param ccId
     * @return channelItem type String null if ChannelType Not found.
     */
    public synchronized String getChannelType(final String ccId) {
        TLog.d(LOG, "getChannelType()==> ccid: " + ccId);

        Collection<ChannelTableItem> values = mAllChannelTableMap.values();

        if (values != null) {
            // Masters and favorites are both in the map, and they are searched in insertion order.
            // The first list holding the CCID gives the type.
            for (ChannelTableItem item : values) {

                if (item.getChannelItem(ccId) != null) {
                    // found the CCid then break and go to return, no need to
                    // check other channel list.
                    TLog.d(LOG, "getChannelType()==> getId: " + item.getId());
                    return item.getId();
                } else {
                    TLog.w(LOG, "  getChannelType()==> ChannelItem is NULL for Item: " + item);
                }
            }
        }
        TLog.w(LOG, "getChannelType()==> return NULL ");
        return null;
    }

    /**
     * Gets the ChannelItem of the Provide CCID If the CCID is present in the
     * Channel List, otherwise null.
     *
     * @param ccID
     *            channel id
     *
     * @return matching ChannelItem, or null
     */
    public synchronized ChannelItem getChannelItem(final String ccID) {
        // Search each list for ChannelItem with the given ccID.
        for (ChannelMasterTableItem masterTableItem : mParentChannelTableList) {
            ChannelItem item = masterTableItem.getChannelItem(ccID);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gets channel item based on the SCID.
     *
     * @param scid
     *            channel specification ID.
     *
     * @return channel item. Note: Can be null.
     */
    public synchronized ChannelItem getChannelItemByScid(String scid) {
        ChannelItem item = null;
        for (ChannelMasterTableItem mTable : mParentChannelTableList) {
            if (mTable == null) {
                continue;
            }
            item = mTable.getChannelItemByScId(scid);
            if (item != null) {
                break;
            }
        }
        return item;
    }

    /**
     * Gets the ChannelItem version for the Lid.
     *
     * @param lid
     *            Unique Id for ChannelList, Usually Type/ID
     *
     * @return version of the list, or null
     */
    public synchronized String getChannelListVerion(final String lid) {
        Assert.assertNotNull(LOG, lid);
        ChannelTableItem item = mAllChannelTableMap.get(lid);
        if (item != null) {
            return item.getVersion();
        }
        return null;
    }

    public synchronized String getScidListVersion(String type) {
        Assert.assertNotNull(LOG, type);
        ChannelTableItem item = mAllChannelTableMap.get(type);
        if (item != null) {
            return item.getScidListVersion();
        }
        return null;
    }

    /**
     * Gets the ChannelItem Count for the Provided Type(ChannelType) returns 0
     * if no channel item found.
     *
     * @param type
     *            list id
     *
     * @return channel count
     */
    public synchronized int getChannelItemCount(final String type) {
        Assert.assertNotNull(LOG, type);
        // The size is used only in the log line.
        int size = mAllChannelTableMap.size();

        int count = 0;

        ChannelTableItem item = mAllChannelTableMap.get(type);
        // check item is not null and contain channel List.
        if (item != null) {
            count = item.getChannelCount();
        }

        TLog.v(LOG, "getChannelItemCount(" + type + ")==> "
                + "From " + size + " Types " + "get: " + type + ", channel count: "
                + count);
        return count;
    }

    /**
     * Gets the Channel list for the Provided Type, null if no list found for
     * the provided type.
     *
     * @param type
     *            list id
     *
     * @return List<ChannelItem> channels of the list
     */
    public synchronized List<ChannelItem> getChannelList(String type) {
        Assert.assertNotNull(LOG, type);

        ChannelTableItem ti = mAllChannelTableMap.get(type);
        // Check whether mAllChannelTableMap contains an item for the given type.
        if (ti != null && ti.getList() != null) {
            // A table in the map whose list is still null gives null below.
            TLog.d(LOG, "TYPE is " + type + "size is " + ti.getList().size());
            return ti.getList();
        }
        return null;
    }

    /**
     * Gets the ChannelItem for the provided type and Channel List.
     *
     * @param listType
     *            List
     * @param ccId
     *            Channel Id corresponding to particular ChannelItem
     * @return null if no Item found or else return ChannelItem
     */
    public synchronized ChannelItem getChannelItem(String listType, final String ccId) {
        Assert.assertNotNull(LOG, listType);

        ChannelTableItem item = mAllChannelTableMap.get(listType);
        if (item != null && item.getList() != null) {
            return item.getChannelItem(ccId);
        }
        return null;
    }

    /**
     * Get the channel item index from the list matching its CCID.
     *
     * @param type
     *            list id
     * @param ccid
     *            channel id
     * @return index of the channel, or -1
     */
    public synchronized int getIndexOf(final String type, final String ccid) {
        TLog.i(LOG + "--Neek", "getIndexOf(" + type + " , " + ccid + ")");
        Assert.assertNotNull(LOG, type);

        ChannelTableItem item = mAllChannelTableMap.get(type);
        if (item != null) {
            return item.getIndexOf(ccid);
        }
        TLog.e(LOG + "--Neek", "getIndexOf() mAllChannelTableMap is NULL");
        return -1;
    }
    /**
     * Gets the ChannelItem of table for the position.
     *
     * @param tableType
     *            list id
     * @param position
     *            position of the channel in the list
     * @param validate
     *            when true, logs the list details and updates the playable URL
     *            through the take away display service
     *
     * @return ChannelItem at the position, or null
     */
    public synchronized ChannelItem getChannelItem(final String tableType, final int position,
            final boolean validate) {

        TLog.i(LOG, "getChannelItem() called, " + "type: " + tableType + " ," + "position:"
                + position + " , isForTad:" + validate);

        if (tableType != null) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(tableType);
            ChannelItem channelItem = null;
            if (tableItem != null) {
                // A negative position returns null without a lookup.
                if (-1 < position) {
                    channelItem = tableItem.getChannelItem(position);
                    // TAD channel item info
                    if (validate) {
                        TLog.d(LOG, "getChannelItem()==> DisplayName: "
                                + tableItem.getDisplayName());

                        TLog.d(LOG, "                ==>      DbItem: " + tableItem.getDbItem());
                        TLog.d(LOG, "                ==> ChannelItem: "
                                + tableItem.getChannelItem(position));

                        TLog.d(LOG, "                ==>     Version: "
                                + tableItem.getVersion());
                        TLog.d(LOG, "                ==>    ParentID: "
                                + tableItem.getParentID());
                        TLog.w(LOG, "                ==>         URL: "
                                + (tableItem.getChannelItem(position) != null ? tableItem
                                        .getChannelItem(position).getPlayableURL() : null));
                        TLog.d(LOG, "                ==>    ListType: "
                                + tableItem.getListType());

                        if (tableItem.getList() != null) {
                            TLog.d(LOG,
                                    "                ==>   List size: " + tableItem.getList().size());
                        } else {
                            TLog.w(LOG, "                ==>  tableItem.getList() is NULL");
                        }

                        // In validate mode, the channel's playable URL is refreshed through the
                        // take-away display service before it is returned.
                        if (channelItem != null) {
                            TLog.i(LOG, "getChannelItem()==> get TadService to Update URL");
                            ITadService tadService =
                                    (ITadService) mDevice
                                            .getService(IDeviceService.DeviceServiceType.TAKE_AWAY_DISPLAY);
                            if (tadService != null) {
                                TLog.w(LOG, "getChannelItem()==> updateChannelPlayableURL");
                                tadService.updateChannelPlayableURL(tableItem.getDbItem(), channelItem);
                            } else {
                                TLog.e(LOG, "getChannelItem()==> service is NULL");
                            }
                        } else {
                            TLog.e(LOG, "getChannelItem()==> ChannelItem is NULL");
                        }
                    }
                    return channelItem;
                }
            }
            TLog.e(LOG, "getChannelItem()==> tableItem: " + tableItem + " ,position: " + position);
        }

        return null;
    }

    /**
     * Clears the playable URLs of all channel lists.
     */
    public synchronized void clearAllPlayableUrls() {
        for (ChannelMasterTableItem masterTableItem : mParentChannelTableList) {
            masterTableItem.clearAllPlayableUrls();
        }
    }

    public synchronized void clearTvData() {
        // The download state map is not cleared here.
        mAllChannelTableMap.clear();
        mParentChannelTableList.clear();
    }

    // ======================================================================================================
    // Implements Interface To get Json data from response.
    // ======================================================================================================
    @Override
    public synchronized void onCurrentChannelListReceived(final String ccID,
            final String ccIDVersion) {
        TLog.d(LOG, "On Current Channel List ID Received :" + ccID);
    }

    @Override
    public synchronized void onCurrentChannelListError(final int errorCode) {
        TLog.w(LOG, "On Current Channel List ID  Error");
    }

    @Override
    public synchronized void onChannelDbResponse(List<ChannelDbItem> dbStoredChannelItem) {
        TLog.d(LOG + "--Neek", "onChannelDbResponse()==> ChannelDbItem size: "
                + dbStoredChannelItem.size());
        for (int i = 0; i < dbStoredChannelItem.size(); i++) {
            TLog.d(LOG, i+1 + ": " +dbStoredChannelItem.get(i) + "==> isFav: "
                    + dbStoredChannelItem.get(i).isFavorite());
        }

        boolean fullDownloadRequired = false;

        List<ChannelDbItem> updateList = new ArrayList<ChannelDbItem>();

        // An empty response still runs the full reconciliation below. No table then finds a match,
        // so every list is removed from memory.
        if (dbStoredChannelItem.isEmpty()) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NO_CHANNELS_DETECTED);
        }

        boolean itemFound;
        Collection<ChannelTableItem> values = mAllChannelTableMap.values();
        Collection<String> removedCCIDList = new ArrayList<String>(values.size());
        Collection<ChannelDbItem> existingDbItems = new ArrayList<ChannelDbItem>(values.size());
        for (ChannelTableItem item : values) {
            itemFound = false;
            String ccID = item.getId();
            for (ChannelDbItem dbItem : dbStoredChannelItem) {
                // A table matches only if the id and the favorite flag both agree. The matched
                // entry is taken out of the caller's list, so after this loop that list holds only
                // entries that have no table yet. The break right after the remove stops the
                // iteration over the list that was just changed.
                if (dbItem.getID().equals(ccID) && dbItem.isFavorite() == item.isFavorite()) {
                    itemFound = true;
                    dbStoredChannelItem.remove(dbItem);
                    existingDbItems.add(dbItem);
                    break;
                }
            }


            if (!itemFound) {
                removedCCIDList.add(ccID);
            }
        }
        // Remove the channel lists which are no longer present in dbStoredChannelItem
        for (String removedID : removedCCIDList) {
            ChannelTableItem item = mAllChannelTableMap.remove(removedID);
            if (item != null) {
                // Set version to NULL to mark it as needs update
                item.getDbItem().setVersion(null);
                updateList.add(item.getDbItem());

                //if the leaf item is deleted remove from the parent.
                if (item.isFavorite()) {
                    String parentID = item.getParentID();
                    ChannelTableItem parentItem = mAllChannelTableMap.get(parentID);
                    if (parentItem != null) {
                        TLog.i(LOG, "Channel list is removed for " + removedID);
                        ((ChannelMasterTableItem) parentItem).removeFavoriteChannelTableItem(removedID);
                    } else {
                        TLog.e(LOG, "Channel list remove ERROR for " + removedID);
                        continue;
                    }
                } else {
                    // Removing a master also drops all of its favorites from the map. If those
                    // favorite ids are also in removedCCIDList, their own turn ends in the
                    // "already removed" branch.
                    for (ChannelFavoriteTableItem fItem : ((ChannelMasterTableItem) item).getFavoriteChannelTableList()) {
                        TLog.i(LOG, "Channel list is removed for " + fItem.getId());
                        mAllChannelTableMap.remove(fItem.getId());
                        // Set version to NULL to mark it as needs update
                        fItem.getDbItem().setVersion(null);
                        updateList.add(fItem.getDbItem());
                    }
                    mParentChannelTableList.remove(item);
                }

            } else {
                TLog.i(LOG, "Channel list is already removed for " + removedID);
            }

        }
        // Iterate through mAllCHannelList map and update the change if dbStoredChannelItem has
        // different version
        for (ChannelDbItem dbItem : existingDbItems) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(dbItem.getID());
            if (tableItem != null) {

                // The stored entry's version is dereferenced, so entries reaching here need a
                // non-null version. A list with zero channels is refetched even when the versions
                // agree.
                if (!dbItem.getVersion().equals(tableItem.getVersion())
                        || tableItem.getChannelCount() == 0) {
                    TLog.d(LOG, "Version is Changed, update channel list:" + tableItem.getId());
                    // Clearing the SCID list version means it is not taken as current for a list
                    // whose channels are about to be replaced.
                    tableItem.setScidListVersion(null);
                    fetchChannelsForChannelList(tableItem.getDbItem(), null);
                    setTVChannelsDownloadState(tableItem.getId(), TVChannelsDownloadState.DOWNLOADING);
                }
                // Update DisplayName and other information
                if (dbItem.getDisplayName() != null) {
                    tableItem.setDisplayName(dbItem.getDisplayName());
                }
                if (dbItem.getInstallationCountry() != null) {
                    tableItem.setInstallationCountry(dbItem.getInstallationCountry());
                }
                if (dbItem.getOperator() != null) {
                    tableItem.setOperator(dbItem.getOperator());
                }
                if (dbItem.getListType() != null) {
                    tableItem.setListType(dbItem.getListType());
                }
                if (dbItem.getMedium() != null) {
                    tableItem.setListMedium(dbItem.getMedium());
                }
                updateList.add(tableItem.getDbItem());

            } else {
                TLog.e(LOG, "Channel list update ERROR for " + dbItem.getID());
            }

        }
        // Iterate through dbStoredChannelItem and add new channel list to Map if the ID is not present.
        for (ChannelDbItem dbItem : dbStoredChannelItem) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(dbItem.getID());
            if (tableItem == null) {
                if (!dbItem.isFavorite()) {
                    ChannelMasterTableItem masterTableItem = new ChannelMasterTableItem(dbItem);
                    TLog.w(LOG, "Mansterchannel mAllChannelTableMap add: " + masterTableItem.getId() + " ,version: " + masterTableItem.getVersion());
                    mAllChannelTableMap.put(dbItem.getID(), masterTableItem);

                    TLog.w(LOG, "Mansterchannel mParentChannelTableList add: " + masterTableItem.getId());
                    mParentChannelTableList.add(masterTableItem);

                    fetchChannelsForChannelList(masterTableItem.getDbItem(), null);
                    setTVChannelsDownloadState(masterTableItem.getId(),
                            TVChannelsDownloadState.DOWNLOADING);
                    updateList.add(masterTableItem.getDbItem());
                    if (dbItem.getDisplayName() == null) {
                        TLog.w(LOG, "isFullDowloadRequestRequired: " + true);
                        fullDownloadRequired = true;
                    }
                }
            } else {
                // Matched entries were already taken out of the list. An id found here is
                // therefore one that is in the map with the other favorite flag.
                TLog.e(LOG, "Channel list add ERROR for " + dbItem.getID());
            }
        }

        // Iterate through dbStoredChannelItem again and add the new children/favorites to the new parent
        for (ChannelDbItem dbItem : dbStoredChannelItem) {
            ChannelTableItem tableItem = mAllChannelTableMap.get(dbItem.getID());
            if (tableItem == null && dbItem.isFavorite()) {
                // A favorite without a parent id is not added, but it forces a full download at
                // the end.
                if (dbItem.getParentID() != null) {
                    ChannelTableItem parentItem = mAllChannelTableMap.get(dbItem.getParentID());
                    if (parentItem == null) {
                        // A favorite whose parent is unknown is skipped and not retried in this
                        // call.
                        TLog.w(LOG, "No parent channel for " + dbItem.getID());
                        continue;
                    }

                    ((ChannelMasterTableItem) parentItem).addFavoriteChannelTableItem(dbItem);
                    ChannelTableItem childItem = ((ChannelMasterTableItem) parentItem).getFavChannelTable(dbItem.getID());

                    TLog.w(LOG, "Favorite channel mAllChannelTableMap add: " + dbItem.getID() + " " + dbItem.getDisplayName());
                    mAllChannelTableMap.put(dbItem.getID(), childItem);
                    fetchChannelsForChannelList(childItem.getDbItem(), null);
                    setTVChannelsDownloadState(childItem.getId(),
                            TVChannelsDownloadState.DOWNLOADING);
                    updateList.add(childItem.getDbItem());
                    if (dbItem.getDisplayName() == null) {
                        fullDownloadRequired = true;
                    }
                } else {
                    fullDownloadRequired = true;
                }
            }
        }

        // The database is written and READY is announced when something changed, or when the state
        // is not READY yet, so the first response always completes initialisation even if nothing
        // changed.
        if (!updateList.isEmpty() ||
                mTVDataManager.getCurrentTVDataState() != TvDataManager.TvDataState.READY) {
            mDataBaseManager.insertChannelMasterTable(updateList);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED);
            mDevice.onChannelMasterTableUpdated();
            mTVDataManager.setCurrentTVDataState(TvDataManager.TvDataState.READY);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
        }

        // An empty updateList also sends CHANNEL_DB_ERROR. When the state was not READY, this
        // comes right after TV_DATA_MANAGER_READY.
        if (updateList.isEmpty()) {
            TLog.w(LOG, "update items is empty");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_DB_ERROR);
        }

        // A list that arrived without a display name triggers a new request for the current list
        // and the list database.
        if (fullDownloadRequired) {
            downloadAllTvData();
        }
    }

    public void sortFavLists() {
        for (ChannelMasterTableItem item : mParentChannelTableList) {
            item.sortFavoriteChannelTableItem();
        }
    }

    @Override
    public synchronized void onChannelDbError(final int errorCode) {
        TLog.w(LOG, "On Channel List DB Error:" + errorCode);
        // The state is set to READY even on error, so anything waiting for TV data can go on.
        mTVDataManager.setCurrentTVDataState(TvDataManager.TvDataState.READY);
        mDevice.onChannelMasterTableUpdated();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_DB_ERROR);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY);
    }

    @Override
    public synchronized void onChannelListResponse(final ChannelDbItem channelDbItem,
            List<ChannelItem> chList, String ccVersion, String country, String operator) {
        
        TLog.i(LOG, "Channel List Received from Json for type:" + channelDbItem.getID()
                + " Total channels: " + chList.size());

        setTVChannelsDownloadState(channelDbItem.getID(),
                TVChannelsDownloadState.DOWNLOAD_COMPLETE);
        // A response for a list that is no longer in the map is dropped.
        ChannelTableItem tableItem = mAllChannelTableMap.get(channelDbItem.getID());
        if (tableItem == null) {
            TLog.w(LOG, "onChannelListResponse()==> no channel list for " + channelDbItem.getID());
            return;
        }
        // Presets of the form "major.minor" are ordered by number, major first, then minor. For
        // example, "1.10" sorts after "1.9", while a plain string compare would put it first.
        Collections.sort(chList, new Comparator<ChannelItem>() {
            @Override
            public int compare(ChannelItem ch1, ChannelItem ch2) {
                // A plain preset counts as its number with a minor of 0. Presets that cannot be
                // read as numbers sort after the numeric ones, in string order, with null presets
                // last.
                double[] key1 = presetSortKey(ch1.getPresetId());
                double[] key2 = presetSortKey(ch2.getPresetId());
                if (key1 != null && key2 != null) {
                    int majorComparison = Double.compare(key1[0], key2[0]);
                    return majorComparison != 0 ? majorComparison : Double.compare(key1[1], key2[1]);
                } else if (key1 != null || key2 != null) {
                    return key1 != null ? -1 : 1;
                }
                String chp1 = ch1.getPresetId();
                String chp2 = ch2.getPresetId();
                if (chp1 == null || chp2 == null) {
                    return chp1 == null ? (chp2 == null ? 0 : 1) : -1;
                }
                return chp1.compareTo(chp2);
            }
        });

        TLog.d(LOG, "onChannelListResponse()==> set ChannelTableItem " + channelDbItem.getDisplayName());
        // This must run before setList and setDisplayName, because it compares the table's old
        // name and count with the new data.
        channelListChangedNotify(channelDbItem.getDisplayName(), tableItem, chList);

        tableItem.setList(chList);
        tableItem.setDisplayName(channelDbItem.getDisplayName());
        tableItem.setInstallationCountry(country);
        tableItem.setOperator(operator);

        // Update the Version in the DB After Successful completion of insertion.
        if (mDevice.getDbDevice() != null) {
            tableItem.setVersion(ccVersion);
            if (channelDbItem.isFavorite()) {
                TLog.i(LOG, "onChannelListResponse()==> insertFavChannelData size: " + chList.size());
                mDataBaseManager.insertFavChannelData(channelDbItem, chList);
            } else {
                TLog.i(LOG, "onChannelListResponse() called ," + "channelCountry"
                        + country + " ,channelOperator:" + operator);
                mDataBaseManager.insertAllChannelData(tableItem);
            }
        }

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED,channelDbItem);
    }

    private static double[] presetSortKey(String presetId) {
        try {
            if (presetId.contains(".")) {
                String[] parts = presetId.split("\\.");
                return new double[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
            }
            return new double[] {Double.parseDouble(presetId), 0};
        } catch (Exception e) {
            return null;
        }
    }

    public void channelListChangedNotify(String DisplayNamefromDb,
            ChannelTableItem tableItem, List<ChannelItem> chList) {

            // A null display name on tableItem counts as a change unless the new name is also
            // null. An update is announced when the name changes, or when the list goes from
            // empty to non-empty or the reverse.
            String oldName = tableItem.getDisplayName();
            if (oldName == null ? DisplayNamefromDb != null : !oldName.equalsIgnoreCase(DisplayNamefromDb)) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_UPDATE);
            } else if (tableItem.getChannelCount() == 0 && chList.size() > 0) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_UPDATE);
            } else if (tableItem.getChannelCount() > 0 && chList.size() == 0) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_UPDATE);
        }
    }

    @Override
    public synchronized void onChannelListError(final ChannelDbItem channelDbItem,
            final int errorCode) {
        TLog.w(LOG, "On Channels Request Error:" + channelDbItem.getID() + ",errorcode:"
                + errorCode);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_REQUEST_ERROR,
                channelDbItem.getID());
        setTVChannelsDownloadState(channelDbItem.getID(), TVChannelsDownloadState.DOWNLOAD_ERROR);
    }

    @Override
    public synchronized void onChannelListNotChanged(final ChannelDbItem channelDbItem) {
        // The download state is not updated here.
        TLog.d(LOG, "Database not changed for channel List:" + channelDbItem.getID());
        String ccID = channelDbItem.getID();
    }

    // Helper Function to Fetch the channels of the given channel or favorite list
    protected synchronized boolean fetchChannelsForChannelList(final ChannelDbItem channelDbItem,
            final String version) {
        // Nothing is requested without the JSON_NOTIFICATION capability. The return value is true
        // in every case.
        if (mDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            if (mChannelDownloader != null) {
                if (channelDbItem != null) {
                    TLog.i(LOG, "fetchChannelsForChannelList()==> " + channelDbItem.getID() + " ,isFav: " + channelDbItem.isFavorite());
                    if (channelDbItem.isFavorite()) {
                        mChannelDownloader.getChannelsForFavoriteList(channelDbItem,
                                version);
                    } else {
                        mChannelDownloader.getChannelsForChannelList(channelDbItem,
                                version);
                    }
                }
            }
        }
        return true;
    }

    private synchronized void setTVChannelsDownloadState(final String type,
            final TVChannelsDownloadState state) {
        TLog.i(LOG, "setTVChannelsDownloadState()==> "
                + "type:" + type + " ,TVChannelsDownloadState:" + state);

        mChannelDownloadStateMap.put(type, state);
    }

    // Fetch complete TvData from the TV.
    public synchronized void downloadAllTvData() {

        // The results arrive through onCurrentChannelListReceived and onChannelDbResponse.
        if (mDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            TLog.i(LOG, "No Data exists in DB, fetching from TV");

            if (mChannelDownloader != null) {
                mChannelDownloader.getCurrentChannelList();
                // Get all the channel List from DB; Full Channel List;
                mChannelDownloader.getChannelListsDb();
            }

            TLog.i(LOG, "getting Application list ");
        }
    }

    public synchronized TVChannelsDownloadState getChannelListDownloadState(
            final String channelType) {
        // Returns null for a list id that was never requested. INIT is never set by this class.
        return mChannelDownloadStateMap.get(channelType);
    }

    public synchronized int getTotalChannelCount() {

        int totalCount = 0;

        // Only master lists are summed. Favorite lists are not added to the total.
        for (ChannelMasterTableItem tableItem : mParentChannelTableList) {
            int count = tableItem.getChannelCount();
            totalCount += count;
            TLog.v(LOG, "getTotalChannelCount()==>----add Item: " + tableItem.getId() + ",count: " + count);
        }

        TLog.d(LOG, "getTotalChannelCount()==>" + "Total channel count: " + totalCount
                + " / ParentList Size: " + mParentChannelTableList.size());

        return totalCount;
    }

    /**
     * Add parent channel to list
     *
     * @param item
     *            parent item
     */
    public synchronized void addParentChannelTableListItem(ChannelMasterTableItem item) {
    	if(item != null) {
    		TLog.i(LOG, "addParentChannelTableListItem()==> ChannelMasterTableItem: " + item.getId() );
    	}
        // A null item is also added. getChannelItemByScid skips null entries.
        mParentChannelTableList.add(item);
    }

    /**
     * Add key and value to channel table items.
     *
     * @param key
     *            type
     * @param value
     *            channel table item
     */
    public synchronized void putChannelTableMapItem(String key, ChannelTableItem value) {
        TLog.i(LOG, "putChannelTableMapItem()==> ID: " + key + ", Item: " + value);
    	// Only the map is updated. A master put here has to be added with
    	// addParentChannelTableListItem as well to appear in the parent list.
    	mAllChannelTableMap.put(key, value);
    }

    public synchronized void updateRcidMapping(Map<String, RcidMap.RcidMapObject> mRCIDMap) {
        for (ChannelMasterTableItem item : mParentChannelTableList) {
            item.replaceRcidMappping(mRCIDMap);
        }
    }

    public synchronized void fillRecommendedList(final Map<String, ChannelItem> recommendChMap,
            List<ChannelItem> chList) {
        if (recommendChMap != null) {
            if (chList != null) {

                TLog.d(LOG, "fillRecommendedList()==> chList " + chList.size());
               for (ChannelItem chItem : chList) {
                   String scid = chItem.getScId();
                   // Support for Print if channel scid is not NULL
                   if(scid != null) {
                       TLog.v(LOG, "fillRecommendedList()==> scid: " + scid + " ,isRecommend: "+chItem.getRecommended());
                   }
                   // Recommended channels without an SCID are logged and left out of the map.
                   if (chItem.getRecommended()) {
                        if (scid != null) {
                            recommendChMap.put(chItem.getScId(), chItem);
                        } else {
                            TLog.w(LOG, "getRecommendedList No SCID for recommended channel:" +
                                    chItem);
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

    public synchronized List<ChannelItem> getUserActiveChannelList(String activeListBig,
            String activeListSmall) {
        for (ChannelTableItem item : mParentChannelTableList) {
            // Either id matches. The first master in list order whose id equals one of them is
            // returned.
            if (activeListBig.compareTo(item.getId()) == 0
                    || activeListSmall.compareTo(item.getId()) == 0) {
                return item.getList();
            }
        }
        return null;
    }

    public synchronized List<ChannelItem> getAllChannelList() {
        List<ChannelItem> allChannelList = new ArrayList<ChannelItem>();
        for (ChannelTableItem item : mParentChannelTableList) {
            List<ChannelItem> chlist = item.getList();
            if (chlist != null) {
                allChannelList.addAll(chlist);
            }
        }
        return allChannelList;
    }

    public synchronized void prepareScidMappings(Map<String, ChannelItem> scidMap) {
        if (scidMap != null) {
            for (ChannelTableItem item : mParentChannelTableList) {
                List<ChannelItem> chlist = item.getList();
                if (chlist != null) {
                    for (ChannelItem chItem : chlist) {
                        if (chItem.getScId() != null) {
                            scidMap.put(chItem.getScId(), chItem);
                        }
                    }
                }
            }
        }
    }

    public synchronized ChannelTableItem getChannelItemByType(String validRecommendTypes) {
        TLog.d(LOG + "--Neek", "getChannelItemByType( " + validRecommendTypes + " )");
        ChannelTableItem channelTableItem = null;
        int i=0;
        if(mParentChannelTableList.size() == 0) {
            TLog.e(LOG + "--Neek", "getChannelItemByType()==> " + "ParentChannelTableList: " + mParentChannelTableList.size());
        }

        for (ChannelTableItem item : mParentChannelTableList) {
            i++;
            String type = null;
            String medium = null;
            if (item != null) {
                if (item.getListType() != null)
                    type = item.getListType().toLowerCase(Locale.getDefault());
                if (item.getListMedium() != null)
                    medium = (item.getListMedium()).toLowerCase(Locale.getDefault());

            }
            TLog.d(LOG + "--Neek", "getChannelItemByType()==> "
                    + "ParentItem " + i + " : type:" + type + " ,medium:" + medium);

            // Both tests are substring checks on the lowercased values. For example, "abc xyz"
            // accepts type "abc" with medium "xyz", and also type "b".
            if (medium != null && type != null && validRecommendTypes.contains(type)
                    && validRecommendTypes.contains(medium)) {
                channelTableItem = item;
                TLog.d(LOG + "--Neek", "getChannelItemByType()==> "+ "set channelTableItem = "+channelTableItem);
                break;
            }
        }
        return channelTableItem;
    }

    public synchronized void prepareEPGChannelList(List<ChannelItem> eplList) {
        if (eplList != null) {
            for (ChannelTableItem item : mParentChannelTableList) {
                List<ChannelItem> chlist = item.getList();
                if (chlist != null) {
                    for (ChannelItem citem : chlist) {
                        if (citem != null && citem.getScId() != null && citem.getRcId() != null) {
                            // Only EPG-default channels whose downloaded update count differs from
                            // their update count are collected. These are channels whose RCID data
                            // is not current.
                            if (citem.getEpgDefault() &&
                                    citem.getRcIdDownloadedUpdateCount() != citem.getRcIdUpdateCount()) {
                                eplList.add(citem);
                            }
                        }
                    }
                }
            }
        }
    }

    public synchronized void getChannelListDB() {
        if(mChannelDownloader != null) {
            mChannelDownloader.getChannelListsDb();
        }
    }

    public void checkTVCurrentChannelItem(String currentFingerprint,
                                           TvDataManager.IOnTVCurrentChannelItemListener callback) {
        if (currentFingerprint != null && callback != null) {
            Collection<ChannelTableItem> values = getChannelTableItems();
            // This method is not synchronized and iterates the live values view of the map.
            for (ChannelTableItem item : values) {
                List<ChannelItem> channelList = item.getList();
                if (channelList != null) {
                    for (ChannelItem channelItem : channelList) {
                        String cFingerprint = channelItem.getFingerprint();
                        if (currentFingerprint.equals(cFingerprint)) {
                            callback.onTVCurrentChannelItem(item,channelItem);
                            // The break ends only the search within this list. The callback can
                            // fire once for each list holding the fingerprint, such as a master
                            // and its favorite.
                            break;
                        }
                    }
                }
            }
        }
    }

    public enum TVChannelsDownloadState {
        INIT,
        DOWNLOADING,
        DOWNLOAD_ERROR,
        DOWNLOAD_COMPLETE,
    }


    public synchronized JSONObject getJsonChannelListDB(AbsNotifyService.TvCurrentInfo tvCurrentInfo)
            throws org.json.JSONException {

            JSONObject json = new JSONObject();
            JSONArray channelArray = new JSONArray();
            JSONArray favArray = new JSONArray();

            Collection<ChannelTableItem> values = getChannelTableItems();
            // Lists are added in the map's insertion order.
            for (ChannelTableItem item : values) {
                if (!item.isFavorite()) {
                    addDataToArray(tvCurrentInfo,item.getId(), channelArray);
                } else {
                    addDataToArray(tvCurrentInfo,item.getId(), favArray);
                }
            }
            // JsonArray Named "channelLists" Consists of List of Channel Lists
            json.put(CHANNELLISTS, channelArray);
            // JsonArray Named "favoriteLists" Consists of List of Favorite Lists
            json.put(FAVLISTS, favArray);
            return json;

    }

    private static void addDataToArray(AbsNotifyService.TvCurrentInfo tvCurrentInfo,
                                       final String id, JSONArray array) {
        if (id != null) {
            JSONObject listItem = new JSONObject();
            try {
                String fav_version = tvCurrentInfo.getChannelVersion(id);
                // A list is left out of the JSON when tvCurrentInfo has no version for it.
                if (fav_version != null) {
                    listItem.put(ID, id);
                    listItem.put(VERSION, fav_version);
                    array.put(listItem);
                }
            } catch (JSONException e) {
                TLog.w(LOG, "Error adding channelList:" + e.getMessage());
            }
        }
    }

    public void updateTVContextChannelVersion(AbsNotifyService.TvCurrentInfo tvCurrentInfo) {

        if(tvCurrentInfo != null) {
            Collection<ChannelTableItem> values = getChannelTableItems();
            for (ChannelTableItem item : values) {
                // Every list's version is written, including a null one.
                tvCurrentInfo.setChannelVersion(item.getId(), item.getVersion());
            }
        }
    }

    public void refreshChannelListDBsForV1(){
        List<ChannelDbItem> dbItemList = new ArrayList<ChannelDbItem>();
        TLog.i(LOG, "refreshChannelListDBsForV1() getChannelTableItems "+getChannelTableItems());
        Collection<ChannelTableItem> values = getChannelTableItems();
            for (ChannelTableItem item : values) {
                  // Using the current time in milliseconds as the version makes it differ from
                  // every stored version. onChannelDbResponse then refetches every list. Since ids
                  // and favorite flags are copied, nothing is removed.
                  String timeStampdummy = String.valueOf(System.currentTimeMillis());
                  ChannelDbItem dummyItem = new ChannelDbItem(item.getId(),timeStampdummy,item.isFavorite(),item.getParentID());

                  dummyItem.setDisplayName(item.getDisplayName());
                  dummyItem.setListType(item.getListType());
                  dummyItem.setMedium(item.getListMedium());
                  dbItemList.add(dummyItem);
            }
            TLog.i(LOG, "refreshChannelListDBsForV1() "+dbItemList);
            // dbItemList is built fully before this call, because onChannelDbResponse changes the
            // map behind the values view.
            onChannelDbResponse(dbItemList);
    }
}
