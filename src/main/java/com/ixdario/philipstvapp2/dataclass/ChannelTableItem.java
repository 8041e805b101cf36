/*
 * Holds one channel table: a ChannelDbItem describing it, plus the loaded channel list and a map
 * from ccid to channel built from that list. setList replaces both the list and the map together
 * and posts CHANNEL_LIST_RECEIVED, and clear drops them and the stored version. Most getters and
 * setters pass straight through to the db item, which this object shares rather than copies. Two
 * tables are equal when their ids match ignoring case.
 */
package com.ixdario.philipstvapp2.dataclass;

import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public abstract class ChannelTableItem {
    private static final String LOG = "ChannelTableItem";

    private final ChannelDbItem mDbItem;

    /**
     * Lookup index over mList by ccid; it is rebuilt only in setList and emptied in clear.
     */
    private final Map<String, ChannelItem> mChannelMap = new HashMap<String, ChannelItem>();

    /**
     * Null until setList is called, and again after clear; the methods below treat null as an
     * empty table.
     */
    private List<ChannelItem> mList = null;

    public ChannelTableItem(ChannelDbItem dbItem) {
        // JUnit's assertion throws AssertionError when dbItem is null, so mDbItem is never null.
        Assert.assertNotNull(LOG, dbItem);
        mDbItem = dbItem;
    }

    public void clear() {
        mList = null;
        mChannelMap.clear();
        // The version lives in the shared db item, so clearing it is visible to every holder of
        // that item.
        mDbItem.setVersion(null);
    }

    public int getIndexOf(ChannelItem item) {
        int index = -1;
        if (item != null && mList != null) {
            // Uses ChannelItem equality, returning -1 when no entry matches.
            index = mList.indexOf(item);
            TLog.i(LOG, "getIndexOf()==>" + index + " chItem:" + item + " /" + mList.size());
        } else {
            TLog.e(LOG, "getIndexOf()==> return default " + String.valueOf(index));
        }
        return index;
    }

    public int getIndexOf(String ccid) {
        // An unknown ccid yields null, which the overload below turns into -1.
        ChannelItem chItem = mChannelMap.get(ccid);
        return getIndexOf(chItem);
    }

    public int getChannelCount() {
        int count = 0;
        if (mList != null) {
            count = mList.size();
        }
        return count;
    }

    public ChannelItem getChannelItem(int index) {
        ChannelItem item = null;
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        if (mList != null && index >= 0 && index < getChannelCount() && index < mList.size()) {
            item = mList.get(index);
        }

        return item;
    }

    public ChannelItem getChannelItem(String ccid) {
        if (mChannelMap != null) {
            return mChannelMap.get(ccid);
        } else {
            return null;
        }
    }

    /**
     * Linear scan returning the first channel with that SCID; channels with a null SCID never
     * match, so a null scid returns null.
     */
    public ChannelItem getChannelItemByScId(String scid) {
        if (mList != null) {
            for (ChannelItem item : mList) {
                if (item.getScId() != null && item.getScId().equals(scid)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Live map, so subclasses can find channels by ccid and change them in place.
     */
    protected Map<String, ChannelItem> getChMap() {
        return mChannelMap;
    }

    public List<ChannelItem> getList() {
        return mList;
    }

    public ChannelDbItem getDbItem() {
        return mDbItem;
    }

    public String getId() {
        return mDbItem.getID();
    }

    public boolean isFavorite() {
        return mDbItem.isFavorite();
    }

    public String getDisplayName() {
        return mDbItem.getDisplayName();
    }

    public String getVersion() {
        return mDbItem.getVersion();
    }

    public String getScidListVersion() {
        return mDbItem.getScidListVersion();
    }

    public String getParentID() {
        return mDbItem.getParentID();
    }

    public String getInstallationCountry() {
        return getDbItem().getInstallationCountry();
    }

    public String getOperator() {
        return getDbItem().getOperator();
    }

    public void setList(List<ChannelItem> list) {
        TLog.d(LOG, "setList:" + getId() + " parent:" + getParentID());

        // Cleared first so entries from an earlier list do not survive; a null list leaves the map
        // empty.
        mChannelMap.clear();

        // Stored by reference, so later changes to the caller's list show up here but not in the
        // map.
        mList = list;
        if (list != null) {
            TLog.v(LOG, "------list size: " + list.size());
            for (ChannelItem item : list) {
                TLog.v(LOG, "------Put(" + getId() + "): " + item);
                // If two channels share a ccid, the map keeps the later one while the list keeps
                // both.
                mChannelMap.put(item.getCcId(), item);
            }
        } else {
            TLog.w(LOG, "setList:" + getId() + " list is NULL");
        }

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED, mDbItem);
    }

    public void mergeData(ChannelDbItem item) {
        // Both ids must be equal, or AssertionError is thrown; only non-null name, country and
        // operator values overwrite the current ones.
        Assert.assertEquals(mDbItem.getID(), item.getID());

        if (item.getDisplayName() != null) {
            mDbItem.setDisplayName(item.getDisplayName());
        }

        if (item.getInstallationCountry() != null) {
            mDbItem.setInstallationCountry(item.getInstallationCountry());
        }

        if (item.getOperator() != null) {
            mDbItem.setOperator(item.getOperator());
        }
    }

    public void setVersion(String version) {
        mDbItem.setVersion(version);
    }

    public void setScidListVersion(String version) {
        mDbItem.setScidListVersion(version);
    }

    public void setDisplayName(String displayName) {
        mDbItem.setDisplayName(displayName);
    }

    public void setInstallationCountry(String installationCountry) {
        mDbItem.setInstallationCountry(installationCountry);
    }

    public void setOperator(String operator) {
        mDbItem.setOperator(operator);
    }

    public void setListType(String type) {
        mDbItem.setListType(type);
    }

    public void setListMedium(String medium) {
        mDbItem.setMedium(medium);
    }

    public String getListType() {
        return mDbItem.getListType();
    }

    public String getListMedium() {
        return mDbItem.getMedium();
    }

    public boolean isVirtual() {
        return mDbItem.isVirtual();
    }

    public boolean isEditable() {
        return mDbItem.isEditable();
    }

    public void clearAllPlayableUrls() {
        if (mList != null) {
            for(ChannelItem chItem : mList) {
                chItem.setPlayableURL(null);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelTableItem)) {
            return false;
        }

        ChannelTableItem other = (ChannelTableItem)o;
        return getId().equalsIgnoreCase(other.getId());
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Each character is folded the same way for every case variant, so ids that are equal
        // under equalsIgnoreCase hash alike, as equals needs.
        for (char c : getId().toCharArray()) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        }
        return hash;
    }

}
