/*
 * Holds one channel list together with its metadata record, plus a ccId-to-channel map that
 * setList rebuilds from the list. Most getters and setters pass straight through to the
 * ChannelDbItem, so changes land in that shared record. setList replaces the list, reindexes it
 * and posts a CHANNEL_LIST_RECEIVED message carrying this table's id. Two tables are equal when
 * their ids match ignoring case.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Assert;

public abstract class ChannelTableItem {
    private static final String LOG = ChannelTableItem.class.getSimpleName();
    /**
     * Metadata record shared with whoever supplied it, and written through by the setters below.
     */
    private final ChannelDbItem mDbItem;
    /**
     * Index by ccId, filled only in setList. When ccIds repeat, the later channel wins.
     */
    private final Map<String, ChannelItem> mChannelMap;
    /**
     * Null until setList runs, and set back to null by clear.
     */
    private List<ChannelItem> mList = null;

    public ChannelTableItem(ChannelDbItem dbItem) {
        // A null record fails with an AssertionError whose message is LOG.
        Assert.assertNotNull(LOG, dbItem);

        mDbItem = dbItem;
        mChannelMap = new HashMap<>();
    }

    public void clear() {
        // The ccId map is not cleared here, so lookups by id still return the old channels until
        // the next setList.
        mList = null;
        mDbItem.setVersion(null);
    }

    /**
     * @param chItem channel to look up in the list
     * @return its index, or -1 if not found
     */
    public int getIndexOf(ChannelItem chItem) {
        // A null item or a missing list both fall through to -1.
        if (chItem != null && mList != null) {
            int index = mList.indexOf(chItem);

            TLog.i(LOG, "getIndexOf()==>" + index + " chItem:" + chItem + " /" + mList.size());

            return index;
        }

        TLog.e(LOG, "getIndexOf()==> return default -1");
        return -1;
    }

    /**
     * @param id ccId of the channel
     * @return its index, or -1 if not found
     */
    public int getIndexOf(String id) {
        // An unknown id yields null from the map, which getIndexOf(ChannelItem) turns into -1.
        ChannelItem chItem = mChannelMap.get(id);
        return getIndexOf(chItem);
    }

    public int getChannelCount() {
        return (mList != null) ? mList.size() : 0;
    }

    public ChannelItem getChannelItem(int index) {
        // Returns null when no list is set or the index is at or past the count.
        if (mList != null && index < getChannelCount()) {
            if (index < mList.size())
                return mList.get(index);
        }

        return null;
    }

    /**
     * Gets the channel from the channel map.
     *
     * @param id ccId of the channel
     * @return the channel, or null if not found
     */
    public ChannelItem getChannelItem(String id) {
        if (mChannelMap != null)
            return mChannelMap.get(id);
        else
            return null;
    }

    /**
     * Gets the first channel in the list with the given scId.
     * @param scId scId to look for
     * @return the channel, or null if not found
     */
    public ChannelItem getChannelItemByScId(String scId) {

        // Channels with a null scId are skipped. The first match in list order is returned.
        if (mList != null) {
            for (ChannelItem rcItem : mList) {
                if ((rcItem.getScId() != null) && rcItem.getScId().equals(scId)) {
                    return rcItem;
                }
            }

        }

        return null;
    }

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

    public String getScidListVersion()
    {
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

        // The map is cleared before the null check, so setList(null) leaves both the map and the
        // list empty.
        mChannelMap.clear();

        mList = list;

        if (list != null) {

            TLog.v(LOG, "------list size: " + list.size());

            for (ChannelItem chItem : list) {

                TLog.v(LOG, "------Put(" + getId() + "): " + chItem);

                // Keyed by ccId, which is the key getChannelItem(String) and getIndexOf(String)
                // look up.
                mChannelMap.put(chItem.getCcId(), chItem);
            }
        }
        else {
            TLog.w(LOG, "setList:" + getId() + " list is NULL");
        }

        // Posted whether or not the list is null.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED,
                getId());
    }

    public void mergeData(ChannelDbItem src) {
        // The source must describe the same table, or an AssertionError is thrown.
        Assert.assertEquals(mDbItem.getID(), src.getID());

        // Only non-null fields are copied, so a partial source never blanks an existing value.
        if (src.getDisplayName() != null) {
            mDbItem.setDisplayName(src.getDisplayName());
        }

        if (src.getInstallationCountry() != null) {
            mDbItem.setInstallationCountry(src.getInstallationCountry());
        }

        if (src.getOperator() != null) {
            mDbItem.setOperator(src.getOperator());
        }
    }

    public void setVersion(String version)
    {
        mDbItem.setVersion(version);
    }
    
    public void setScidListVersion(String version)
    {
        mDbItem.setScidListVersion(version);
    }

    public void setDisplayName(String name)
    {
        mDbItem.setDisplayName(name);
    }

    public void setInstallationCountry(String country) {
        mDbItem.setInstallationCountry(country);
    }

    public void setOperator(String operator) {
        mDbItem.setOperator(operator);
    }

    public void setListType(String listType) {
        mDbItem.setListType(listType);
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
            // Channels stay in the list; only their playable URL is reset.
            for (ChannelItem channelItem : mList) {
                channelItem.setPlayableURL(null);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelTableItem))
            return false;

        ChannelTableItem rhs = (ChannelTableItem) o;

        // Ids are compared ignoring case, so "Ab" equals "aB".
        return getId().equalsIgnoreCase(rhs.getId());
    }

    @Override
    public int hashCode() {
        // Folding to upper case and then lower case in Locale.ROOT maps "Ab" and "aB" to "ab". Ids
        // that are equal ignoring case therefore share a hash code.
        return getId().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }
}
