/*
 * Supplies the channel tabs: list ids and their display names are filled by the selected device's
 * TvDataManager into two parallel lists. prepareTabsList fills them first, and getTitle and
 * getFragment then index them by tab position. While a change listener is set, three channel-list
 * messages are received; each schedules a refresh 300 ms later, and a newer message replaces the
 * pending one. The refresh reloads the lists and tells the listener when there is at least one
 * list.
 */
package com.ixdario.philipstvapp2.channels;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.ITabsList;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.UI.Channels.Fragment.ChannelListFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelsTabsList implements ITabsList, Handler.Callback {

    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED,
            MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED,
            MessagePumpEngine.MessageID.CHANNEL_LIST_UPDATE};
    /**
     * List ids, in the same order as the names in mChannelListStr.
     */
    private final List<String> mChannelList = new ArrayList<>();
    private final List<String> mChannelListStr = new ArrayList<>();
    private final Handler mHandler = new Handler(this);

    private INotifyChange mCallback = null;

    /**
     * A null callback unsubscribes and drops any pending refresh, so the old listener is not
     * called afterwards; any other callback subscribes.
     */
    @Override
    public void setChangeListener(INotifyChange callback) {

        if (callback == null) {
            MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
            mHandler.removeCallbacksAndMessages(null);
        } else {
            MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
        }
        mCallback = callback;
    }

    @Override
    public int GetSavedIndex() {
        String currentListId = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_CHANNEL_FAV_ID);
        int savedIndex = 0;
        if (mChannelList != null && !currentListId.equalsIgnoreCase("")) {
            int i = 0;
            for (String listId : mChannelList) {
                if (listId.equalsIgnoreCase(currentListId)) {
                    savedIndex = i;
                    continue;
                }
                i++;
            }
        }
        return savedIndex;
    }

    @Override
    public void prepareTabsList() {
        initTabsData();
    }

    /**
     * Fills both lists from the TV data manager; with no engine, device or manager the lists are
     * left as they are.
     */
    private void initTabsData() {
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            AppDevice device = engine.getSelectedDevice();
            if (device != null) {
                TvDataManager tvDataManager = (TvDataManager) device
                        .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                if (tvDataManager != null) {
                    tvDataManager.getUIChannelList(mChannelList, mChannelListStr);
                }
            }
        }
    }

    public int getChannelListSize() {
        return mChannelList.size();
    }

    @Override
    public int getTabsCount() {
        // Counts the display names, while getChannelListSize counts the ids.
        return mChannelListStr.size();
    }

    @Override
    public int getTitle() {
        return JeevesLauncherActivity.SCREEN.CHANNELS.getTitle();
    }

    @Override
    public TAB_TYPE getTabsType() {
        return TAB_TYPE.CHANNELS;
    }

    @Override
    public String getTitle(int position) {
        return mChannelListStr.get(position);
    }

    @Override
    public Fragment getFragment(int position) {

        // Each tab gets a new fragment built from its position alone.
        return new ChannelListFragment(position);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);

        switch (id) {
            case CHANNEL_LIST_RECEIVED:
            case CHANNEL_MASTER_TABLE_UPDATED:
            case CHANNEL_LIST_UPDATE:
                handleUpdate();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Refresh run from the handler after the delay; it notifies only when ids exist and a listener
     * is still set.
     */
    Runnable updateTabUI = new Runnable() {
        @Override
        public void run() {
            initTabsData();
            if (mChannelList.size() != 0 && mCallback != null) {
                mCallback.notifyDataChanged();
            }

        }
    };

    /**
     * Debounce: the pending refresh is removed before a new one is posted, so several messages
     * within 300 ms lead to a single refresh.
     */
    private void handleUpdate() {
        mHandler.removeCallbacks(updateTabUI);
        mHandler.postDelayed(updateTabUI, 300);

    }
}
