/*
 * Keeps a channel table that owns the favorite tables built on top of it and notifies each of them
 * through onAllChItemUpdated whenever its own channel list is set or cleared. Favorites are
 * appended in arrival order by addFavoriteChannelTableItem and can later be ordered by id, looked
 * up or removed by id. A favorite added after the master list already exists is notified at once.
 * A favorite added earlier is notified on the next setList.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelMasterTableItem extends ChannelTableItem {
    private static final String LOG = ChannelMasterTableItem.class.getSimpleName();
    /**
     * Favorite tables whose parent is this master. Order is insertion order until
     * sortFavoriteChannelTableItem runs.
     */
    private final List<ChannelFavoriteTableItem> mFavoriteChannelTableList;

    public ChannelMasterTableItem(ChannelDbItem dbItem) {
        super(dbItem);

        mFavoriteChannelTableList = new ArrayList<>();
    }

    @Override
    public void clear() {
        TLog.i(LOG, "clear:" + getId());

        // The base list and version are reset first, so favorites see an already empty master when
        // notified.
        super.clear();

        for (ChannelFavoriteTableItem fav : mFavoriteChannelTableList) {
            fav.onAllChItemUpdated();
        }
    }

    public void addFavoriteChannelTableItem(ChannelDbItem dbItem) {
        TLog.i(LOG, "addFavoriteChannelTableItem:" + getId() + " favId:" + dbItem.getID());

        ChannelFavoriteTableItem fav = new ChannelFavoriteTableItem(dbItem, this);
        // With no list yet there is nothing to sync. The later setList call will notify this
        // favorite along with the rest.
        if (getList() != null) {
            fav.onAllChItemUpdated();
        }
        mFavoriteChannelTableList.add(fav);
    }

    public void sortFavoriteChannelTableItem() {
        // Non-numeric ids sort before numeric ones, and numeric ids sort ascending by value. For
        // example, "3" vs "10" gives 3-10=-7, and "abc" vs "5" gives -1. Two non-numeric ids
        // compare as 0, and Collections.sort is stable, so they keep their insertion order.
        Collections.sort(mFavoriteChannelTableList,
                new Comparator<ChannelFavoriteTableItem>() {
                    @Override
                    public int compare(ChannelFavoriteTableItem item1,
                                       ChannelFavoriteTableItem item2) {

                        String item1ID = item1.getId();
                        if ( ! isNumeric(item1ID))
                            return isNumeric(item2.getId()) ? -1 : 0;

                        String item2ID = item2.getId();
                        if (isNumeric(item2ID))
                            return Integer.parseInt(item1ID) - Integer.parseInt(item2ID);
                        else
                            return 1;
                    }
                });
    }

    /**
     * True only when every character passes Character.isDigit.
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

    public void removeFavoriteChannelTableItem(String favId) {
        // Only the first favorite with a matching id is removed. An unknown id leaves the list
        // unchanged.
        for (int i = 0; i < mFavoriteChannelTableList.size(); i++) {
            String fav = mFavoriteChannelTableList.get(i).getId();
            if (fav.equals(favId)) {
                mFavoriteChannelTableList.remove(i);
                break;
            }
        }
    }

    public ChannelTableItem getFavChannelTable(String id) {
        for (ChannelFavoriteTableItem fav : mFavoriteChannelTableList) {
            if (fav.getId().equals(id)) {
                return fav;
            }
        }

        // No favorite has this id, with the match being case-sensitive.
        return null;
    }

    public List<ChannelFavoriteTableItem> getFavoriteChannelTableList() {
        // Returns the live list, not a copy, so callers that modify it change this table's
        // favorites.
        return mFavoriteChannelTableList;
    }

    @Override
    public void setList(List<ChannelItem> list) {
        // The base call runs first, so the map and list are rebuilt and CHANNEL_LIST_RECEIVED is
        // sent before favorites are notified.
        super.setList(list);

        for (ChannelFavoriteTableItem fav : mFavoriteChannelTableList) {
            fav.onAllChItemUpdated();
        }
    }

    private void clearScidRcidMapping() {
        TLog.i(LOG, "clearScidRcidMapping");
        List<ChannelItem> list = getList();
        if (list != null) {
            for (ChannelItem ch : list) {
                // Only AllChItem entries carry these fields. Other channel types in the list are
                // skipped.
                if (ch instanceof AllChItem) {
                    AllChItem allch = (AllChItem) ch;
                    allch.setEpgdefault(false);
                    allch.setRecommended(false);
                    allch.setScId(null);
                    allch.setRcId(null);
                    allch.setLogoId(null);

                    allch.setRcIdUpdateCount(0);
                    // Update count and downloaded count are reset to different values, 0 and -1.
                    allch.setRcIdDownloadedUpdateCount(-1);
                }
            }
        }
        else {
            TLog.w(LOG, "mList is null");
        }
    }
}
