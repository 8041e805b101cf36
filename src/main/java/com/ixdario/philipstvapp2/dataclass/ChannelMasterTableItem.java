/*
 * Keeps the master channel table, whose channel list drives a set of favourite tables, and fills
 * in each master channel's SCID/RCID mapping data. Favourite tables are built from this master via
 * addFavoriteChannelTableItem and refreshed through onAllChItemUpdated whenever the master list is
 * set or cleared. The three mapping methods rewrite fields on the AllChItem entries found through
 * the inherited ccid map. Each mapping method ends by posting CHANNEL_LIST_RECEIVED with this
 * table's db item so listeners reload.
 */
package com.ixdario.philipstvapp2.dataclass;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChannelMasterTableItem extends ChannelTableItem {
    private static final String LOG = "ChannelMasterTableItem";

    /**
     * Favourite tables derived from this master, in insertion order until
     * sortFavoriteChannelTableItem runs.
     */
    private final List<ChannelFavoriteTableItem> mFavoriteChannelTableList = new ArrayList<ChannelFavoriteTableItem>();

    public ChannelMasterTableItem(ChannelDbItem dbItem) {
        super(dbItem);
    }

    @Override
    public void clear() {
        TLog.i(LOG, "clear:" + getId());
        // The base state is reset first so each favourite refreshes against an already-empty
        // master.
        super.clear();
        for (ChannelFavoriteTableItem item : mFavoriteChannelTableList) {
            item.onAllChItemUpdated();
        }
    }

    public void addFavoriteChannelTableItem(ChannelDbItem dbItem) {
        TLog.i(LOG, "addFavoriteChannelTableItem:" + getId() + " favId:" + dbItem.getID());
        // The favourite gets this master as its parent, so its contents come from this table's
        // channels.
        ChannelFavoriteTableItem item = new ChannelFavoriteTableItem(dbItem, this);
        // A favourite added before any master list is loaded is not refreshed here; it refreshes
        // later when setList runs.
        if (getList() != null) {
            item.onAllChItemUpdated();
        }

        mFavoriteChannelTableList.add(item);
    }

    public void sortFavoriteChannelTableItem() {
        // Non-numeric ids sort ahead of numeric ones and tie with each other; numeric ids sort by
        // integer value, e.g. "10", "abc", "3" becomes "abc", "3", "10". Collections.sort is
        // stable, so non-numeric ids keep their relative order.
        Collections.sort(mFavoriteChannelTableList, new Comparator<ChannelFavoriteTableItem>() {

            @Override
            public int compare(
                ChannelFavoriteTableItem channelFavoriteTableItem,
                ChannelFavoriteTableItem channelFavoriteTableItem1) {
                String id = channelFavoriteTableItem.getId();
                if (!isNumeric(id)) {
                    return isNumeric(channelFavoriteTableItem1.getId()) ? -1 : 0;
                }

                String id1 = channelFavoriteTableItem1.getId();
                if (!isNumeric(id1)) {

                    return 1;
                }

                int favID = Integer.parseInt(id);
                int favID1 = Integer.parseInt(id1);
                return favID - favID1;
            }
        });
    }

    /**
     * True only when every character is a digit.
     */
    private static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Removes only the first favourite whose id matches exactly; an unknown id changes nothing.
     */
    public void removeFavoriteChannelTableItem(String id) {
        for (int i = 0; i < mFavoriteChannelTableList.size(); i++) {
            if (mFavoriteChannelTableList.get(i).getId().equals(id)) {
                mFavoriteChannelTableList.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this table's favourites.
     */
    public List<ChannelFavoriteTableItem> getFavoriteChannelTableList() {
        return mFavoriteChannelTableList;
    }

    @Override
    public void setList(List<ChannelItem> list) {
        // The base list and ccid map are replaced before the favourites refresh, so they see the
        // new channels; the base call has already posted CHANNEL_LIST_RECEIVED by then.
        super.setList(list);
        for (ChannelFavoriteTableItem item : mFavoriteChannelTableList) {
            item.onAllChItemUpdated();
        }

    }

    /**
     * Resets the mapping fields on every AllChItem in the current list to their unmapped state: no
     * SCID, RCID or logo id, update count 0, downloaded count -1, and not EPG default or
     * recommended.
     */
    private void clearScidRcidMapping() {
        TLog.i(LOG, "clearScidRcidMapping");
        String scid = null;
        List<ChannelItem> list = getList();
        if (list != null) {
            for (ChannelItem item : list) {
                if (item instanceof AllChItem) {
                    AllChItem chItem = (AllChItem)item;
                    chItem.setEpgdefault(false);
                    chItem.setRecommended(false);
                    chItem.setScId(scid);
                    chItem.setRcId(scid);
                    chItem.setLogoId(scid);
                    chItem.setRcIdUpdateCount(0);
                    chItem.setRcIdDownloadedUpdateCount(-1);
                }
            }
        } else {
            TLog.w(LOG, "mList is null");
        }
    }

    /**
     * Called to mark SCID mapping
     * @param srcList : List of ChannelMap to be mapped
     * @param newList : Map of SCID to RcidMapObject to be mapped
     */
    public void markScidMapping(List<ChannelMap> srcList, Map<String, RcidMap.RcidMapObject> newList) {
        TLog.i(LOG, "markScidMapping()");
        // Old mappings are wiped only when a non-empty RCID map is supplied; with a null or empty
        // map, channels missing from srcList keep their earlier SCID data.
        if (newList != null && !newList.isEmpty()) {
            TLog.v(LOG, "markScidMapping()==> clear original SCID");
            clearScidRcidMapping();
        }

        int cnt = 0;
        Map<String, ChannelItem> chMap = getChMap();
        TLog.d(LOG, "markScidMapping()==> Source List Size : " + chMap.size() + ", Mapping List Size :" + srcList.size());
        for (ChannelMap map : srcList) {
            String ccid = String.valueOf(map.getCcid());
            // Assumes each channel in the ccid map is an AllChItem; a ccid that is not in this
            // table is logged and skipped.
            AllChItem item = (AllChItem)chMap.get(ccid);
            if (item == null) {
                TLog.w(LOG, "markScidMapping()==>Item " + ccid + " Mapping to NULL");
            } else {
                TLog.v(LOG, "markScidMapping()==>Item " + ccid + " Mapping to " + map.getScid());
            }
            if (item != null) {
                item.setMappingDetails(map);
                String scid = map.getScid();
                // An RCID is looked up only for a non-empty SCID; with no matching RcidMapObject
                // the RCID stays at whatever the clear step left.
                if ((scid != null) && (!TextUtils.isEmpty(scid))) {
                    if (newList != null) {
                        RcidMap.RcidMapObject rcidObj = newList.get(scid);
                        if (rcidObj != null) {
                            item.setRcId(rcidObj.getRcid());
                            item.setRcIdUpdateCount(rcidObj.getIncrimentalUpdateCount());
                            item.setRcIdDownloadedUpdateCount(rcidObj.getDownloadedUpdateCount());
                        } else {
                            TLog.w(LOG, "RCID map obj not found");
                        }
                    }
                }
                TLog.v(LOG, "setMappingDetails for CCID: " + item.getCcId() + ":" + item.getScId() + ":" + item.getRcId());
                // Counts mapped channels for the log only, whether or not an RCID was found.
                cnt++;
            }
        }
        TLog.d(LOG, "markScidMapping()==> Mapped ccid/scid Items: " + cnt);

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED, getDbItem());
    }

    /**
     * Walks every channel rather than the given map: a channel whose SCID is in the map takes its
     * RCID and both update counts, and any other channel is reset to no RCID, count 0, downloaded
     * count -1.
     */
    public void replaceRcidMappping(Map<String, RcidMap.RcidMapObject> map) {
        int cnt = 0;
        Map<String, ChannelItem> chMap = getChMap();
        TLog.d(LOG, "replaceRcidMappping()==> Source List Size :" + chMap.size() + ",Mapping List Size :" + map.size());
        for (Map.Entry<String, ChannelItem> entry : chMap.entrySet()) {
            AllChItem item = (AllChItem)entry.getValue();
            RcidMap.RcidMapObject obj = map.get(item.getScId());
            if (obj != null) {
                item.setRcId(obj.getRcid());
                item.setRcIdUpdateCount(obj.getIncrimentalUpdateCount());
                item.setRcIdDownloadedUpdateCount(obj.getDownloadedUpdateCount());
                cnt++;
            } else {
                item.setRcId(null);
                item.setRcIdUpdateCount(0);
                item.setRcIdDownloadedUpdateCount(-1);
            }
        }
        TLog.d(LOG, "replaceRcidMappping()==> Mapped scid/rcid Items:" + cnt);

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED, getDbItem());
    }

    /**
     * Same walk as replaceRcidMappping, except that on a match the downloaded update count is left
     * unchanged, so only the RCID and the incremental count move.
     */
    public void updateRcidMappping(Map<String, RcidMap.RcidMapObject> map) {
        int cnt = 0;
        Map<String, ChannelItem> chMap = getChMap();
        TLog.d(LOG, "Source List Size :" + chMap.size() + "Mapping List Size :" + map.size());
        for(Map.Entry<String, ChannelItem> entry : chMap.entrySet()){
            AllChItem item = (AllChItem)entry.getValue();
            RcidMap.RcidMapObject obj = map.get(item.getScId());
            if(obj != null ) {
                item.setRcId(obj.getRcid());
                item.setRcIdUpdateCount(obj.getIncrimentalUpdateCount());
                cnt++;
            } else {
                // A warning is logged only for channels that have an SCID but no RCID entry;
                // channels without an SCID are reset without a log line.
                if (!TextUtils.isEmpty(item.getScId())) {
                    TLog.w(LOG, "No RCID for:" + item);
                }
                item.setRcId(null);
                item.setRcIdUpdateCount(0);
                item.setRcIdDownloadedUpdateCount(-1);
            }
        }
        TLog.d(LOG, "Mapped scid/rcid Items:" + cnt);

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED, getDbItem());
    }

    /**
     * Returns the first favourite whose id matches exactly, case-sensitive, or null when none
     * does.
     */
    public ChannelTableItem getFavChannelTable(String fav) {
        ChannelTableItem tabitem = null;
        for (ChannelFavoriteTableItem item : mFavoriteChannelTableList) {
            if (item.getId().equals(fav)) {
                tabitem = item;
                break;
            }
        }
        return tabitem;
    }
}
