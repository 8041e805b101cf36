/*
 * Holds a favorite channel table that takes its installation country and operator from a parent
 * master table. It keeps only the favorites the parent's full channel map knows about. setList
 * stores the raw list it was given, then builds a filtered copy for the base class, linking each
 * kept entry to its full-list counterpart. onAllChItemUpdated reruns that filtering on the stored
 * raw list after the parent's channels change.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelFavoriteTableItem extends ChannelTableItem {
    private static final String LOG = ChannelFavoriteTableItem.class.getSimpleName();

    private final ChannelMasterTableItem mParentChannelTableItem;
    /**
     * Kept unfiltered so that a later refilter can bring back favorites whose CCID was missing
     * from the parent map earlier.
     */
    private List<ChannelItem> mOrigFavChList = null;    //Fav Ch list as last passed to setList

    public ChannelFavoriteTableItem(ChannelDbItem dbItem, ChannelMasterTableItem parentChannelTableItem) {
        super(dbItem);
        mParentChannelTableItem = parentChannelTableItem;
    }

    public ChannelMasterTableItem getParentChannelTableItem() {
        return mParentChannelTableItem;
    }

    @Override
    public String getInstallationCountry() {
        return mParentChannelTableItem.getInstallationCountry();
    }

    @Override
    public String getOperator() {
        return mParentChannelTableItem.getOperator();
    }

    @Override
    public void setInstallationCountry(String installationCountry) {
        // A null value is ignored, so the parent keeps its current country.
        if(installationCountry!=null){
            mParentChannelTableItem.setInstallationCountry(installationCountry);
        }

    }

    @Override
    public void setOperator(String operator) {
        if(operator!=null){
            mParentChannelTableItem.setOperator(operator);
        }
    }

    /**
     * Example: favorites with CCIDs 1, 2 and 3, and a parent map holding 1 and 3, pass [1, 3] to
     * the base class while mOrigFavChList keeps all three. A null list or a null parent map passes
     * an empty list.
     */
    @Override
    public void setList(List<ChannelItem> list) {
        mOrigFavChList = list;
        List<ChannelItem> favChList = new ArrayList<ChannelItem>();

        if (list != null) {
            Map<?, ?> allChMap = mParentChannelTableItem.getChMap();
            if (allChMap != null) {
                TLog.d(LOG, "setList()==> allChMap size: " + allChMap.size());
                for (ChannelItem favChItem : list) {
                    Object allChItemObj = allChMap.get(favChItem.getCcId());
                    if (allChItemObj != null) {
                        ((FavChItem) favChItem).setAllChItem((AllChItem) allChItemObj);
                        favChList.add(favChItem);
                    } else {
                        TLog.w(LOG, "setList()==> Not include channel Item for CCID: " + favChItem.getCcId());
                    }
                }
            } else {
                TLog.e(LOG, "setList()==> allChMap is NULL");
            }

            TLog.i(LOG, "orig fav List size:" + list.size() + ", updated fav List size:" + favChList.size());
        } else {
            TLog.i(LOG, "setList with null list");
        }
        super.setList(favChList);
    }


    /**
     * Refilters against the parent's current channel map, reusing the last raw list.
     */
    public void onAllChItemUpdated() {
        setList(mOrigFavChList);
    }
}
