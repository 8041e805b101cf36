/*
 * Tracks a TV's channel lists: an ordered list of ID/name pairs, the channels loaded for each list
 * ID, and per-list editable flags that also mark favourite lists. Lists are added with
 * addChannelList, can be ordered with sortChannelList, and are read back as name and ID lists in
 * that order. Favourite lists are the IDs whose editable flag is TRUE, taken in HashMap key order,
 * so their order is unspecified. Edit state, rename and reorder capabilities, the favourite-list
 * limit and install state are plain flags.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TVChannel {
    private final static String TAG = TVChannel.class.getSimpleName();
    private final ArrayList<ChannelIDNameMap> channelIDNameMaps = new ArrayList<>();
    private final HashMap<String, ArrayList<ChannelItem>> Channels = new HashMap<>();
    private final HashMap<String, Boolean> ChannelsEditable = new HashMap<>();
    private boolean inEditStatus = false;
    private int maxFavChannelListCount;

    private boolean hasReNameCapability;
    private boolean hasReOrderCapability;

    /**
     * Starts true, unlike the other flags.
     */
    private boolean isChannelInstalled = true;

    /**
     * Duplicates are not checked, so adding the same ID twice gives two entries in every derived
     * list.
     */
    public void addChannelList(String id, String name)
    {
        ChannelIDNameMap map =  new ChannelIDNameMap(id, name);
        channelIDNameMaps.add(map);
    }

    public List<String> getChannelLists()
    {
        List<String> list = new ArrayList<>();
        for (ChannelIDNameMap item: channelIDNameMaps) {
            list.add(item.channelName);
        }
        return list;
    }

    /**
     * Index-aligned with getChannelLists, since both walk the same list in the same order.
     */
    public List<String> getChanelIDList()
    {
        List<String> list = new ArrayList<>();
        for (ChannelIDNameMap item: channelIDNameMaps) {
            list.add(item.channelID);
        }
        return list;
    }

    public void setChannelListChannels(String id, ArrayList<ChannelItem> channels)
    {
        // Stores the given list by reference under the ID; the ID does not have to be registered
        // through addChannelList.
        Channels.put(id, channels);
    }

    public ArrayList<ChannelItem> getChannels(String id)
    {
        // Returns null for an ID with no stored channels.
        return Channels.get(id);
    }

    public boolean isChannelsEditable(String id)
    {
        // A missing ID or a null flag counts as not editable.
        if(Boolean.TRUE.equals(ChannelsEditable.get(id)))
        {
            return true;
        }else {
            return false;
        }
    }

    public void setChannelsEditable(String id, Boolean editable)
    {
        ChannelsEditable.put(id, editable);
    }

    public List<String> getFavChannelList()
    {
        List<String> list = new ArrayList<>();
        // An ID flagged TRUE but never added through addChannelList contributes no name, so this
        // list can be shorter than getFavChannelIDList.
        for(String id : ChannelsEditable.keySet()) {
            if(Boolean.TRUE.equals(ChannelsEditable.get(id))) {
                for (ChannelIDNameMap item: channelIDNameMaps) {
                    if (item.channelID.equals(id)) {
                        list.add(item.channelName);
                    }
                }
            }
        }
        return list;
    }

    public List<String> getFavChannelIDList()
    {
        List<String> list = new ArrayList<>();
        for(String id : ChannelsEditable.keySet()) {
            if(Boolean.TRUE.equals(ChannelsEditable.get(id))) {
                list.add(id);
            }
        }
        return list;
    }

    public boolean isChannelAvailable()
    {
        // True once any list has been added, whether or not its channels were loaded.
        return !channelIDNameMaps.isEmpty();
    }

    // Sort channelList according to the following rules.
    // 1. Different type order: IDs starting with a letter come before IDs starting with a digit
    // 2. Same type: ordered by ID.
    // for example: ["2", "a", "1", "b"] will be ordered as ["a", "b", "1", "2"]
    public void sortChannelList() {
        // IDs must be non-empty, because charAt(0) throws on an empty ID.
        channelIDNameMaps.sort((o1, o2) -> {
            boolean isO1IDStartWithDigit = Character.isDigit(o1.channelID.charAt(0));
            boolean isO2IDStartWithDigit = Character.isDigit(o2.channelID.charAt(0));

            if (isO1IDStartWithDigit && !isO2IDStartWithDigit) {
                return 1;
            } else if (!isO1IDStartWithDigit && isO2IDStartWithDigit) {
                return -1;
            } else {
                // IDs of the same type are ordered by String.compareTo, which compares character
                // codes, so "10" sorts before "2" and "B" before "a".
                return o1.channelID.compareTo(o2.channelID);
            }
        });
    }

    public boolean isInEditStatus() {
        return inEditStatus;
    }

    public void setInEditStatus(boolean inEditStatus) {
        this.inEditStatus = inEditStatus;
    }

    public boolean isChannelInstalled() {
        return isChannelInstalled;
    }

    public void setChannelInstalled(boolean channelInstalled) {
        isChannelInstalled = channelInstalled;
    }

    public int getMaxFavChannelListCount() {
        return maxFavChannelListCount;
    }

    public void setMaxFavChannelListCount(int maxFavChannelListCount) {
        this.maxFavChannelListCount = maxFavChannelListCount;
    }

    public boolean isHasReNameCapability() {
        return hasReNameCapability;
    }

    public void setHasReNameCapability(boolean hasReNameCapability) {
        this.hasReNameCapability = hasReNameCapability;
    }

    public boolean isHasReOrderCapability() {
        return hasReOrderCapability;
    }

    public void setHasReOrderCapability(boolean hasReOrderCapability) {
        this.hasReOrderCapability = hasReOrderCapability;
    }

    static class ChannelIDNameMap {
        public ChannelIDNameMap(String id, String name)
        {
            channelID = id;
            channelName = name;
        }

        public String channelID;
        public String channelName;
    }
}
