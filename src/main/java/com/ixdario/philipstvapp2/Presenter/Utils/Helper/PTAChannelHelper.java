/*
 * Carries out channel and favourite-list requests from the presenter against a TV device. These
 * cover downloading channels, creating, renaming and deleting favourite lists, adding, removing
 * and reordering their channels, and switching the TV to a channel. Most methods look up the
 * AppDevice by id and take its TvDataManager, doing nothing, or returning false in
 * downloadFinished, when that service is null. Replies from ChannelFavMarkReorderDataManager
 * listeners are mapped onto ResultCallback, with every failure routed through handleErrorCode.
 * switchChannel instead reads the engine's selected device, so that a request for the channel
 * already being watched is dropped.
 */
package com.ixdario.philipstvapp2.Presenter.Utils.Helper;

import com.ixdario.philipstvapp2.Presenter.PTAPresenter;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelFavMarkReorderDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle the Channels on TV and Help the Presenter perform these Operation with TV
 */
public class PTAChannelHelper {

    /**
     * Log tag used by every TLog call in this class.
     */
    private static final String TAG = "PTAChannelHelper";
    private PTAPresenter ptaPresenter;

    public PTAChannelHelper(PTAPresenter presenter) {
        ptaPresenter = presenter;
    }

    /**
     * Starts the channel download on the device's data manager; downloadFinished reads back that
     * manager's finished state.
     */
    public void downloadAllChannels(String deviceId, final ResultCallback callback) {
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (data != null){
            data.downloadTVChannel();
        }
    }

    /**
     * A missing data manager is reported as an unfinished download.
     */
    public boolean downloadFinished(String deviceId){
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager)device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if(data != null)
        {
            return data.downloadFinished();
        }
        else {
            return false;
        }
    }

    public void deleteFavourite(String deviceId, final String channelListId, ResultCallback callback) {

        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (data != null) {
            data.deleteFavoriteList(channelListId);
        }
    }

    /**
     * On success the callback gets a null message. On failure the TV's error code goes through
     * handleErrorCode.
     */
    public void renameFavourite(String deviceId, final String channelListId, String name, final ResultCallback callback) {
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (data == null) {
            return;
        }
        data.sendNewFavListNameOnTv(channelListId, name, new ChannelFavMarkReorderDataManager.IEditFavoriteListener() {
            @Override
            public void onRenameFavListSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onRenameFavListFailure(String s, int i) {
                handleErrorCode(callback, i);
            }
        });
    }

    /**
     * Turns each item's CcId string into an Integer, keeping list order, so the TV receives the
     * new order as ids. Example: items with CcIds "12", "5" and "7" become [12, 5, 7]. A CcId that
     * is not a decimal integer makes Integer.valueOf throw NumberFormatException before anything
     * is sent, and the conversion runs even when there is no data manager. On success the callback
     * receives channelListId.
     */
    public void reorderChannels(String deviceId, final String channelListId, List<ChannelItem> mReorderedChannelItemList, final ResultCallback callback) {

        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        final ArrayList<Integer> mReaderedChannelList = new ArrayList<Integer>();
        int i = 0;
        while (i < mReorderedChannelItemList.size()) {
            Integer channelId = Integer.valueOf(mReorderedChannelItemList.get(i).getCcId());
            mReaderedChannelList.add(channelId);
            i++;
        }
        TLog.d(TAG, "mReorderedChannelItemList " + mReaderedChannelList);
        if (data != null) {
            data.sendReorderedList(channelListId, mReaderedChannelList, new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener() {
                @Override
                public void onUpdateFavListSuccess() {
                    callback.onSuccess(channelListId);
                }

                @Override
                public void onUpdateFavListFailure(String s, int i) {
                    handleErrorCode(callback, i);
                }
            });
        }
    }

    /**
     * Runs two independent steps in order. If the data manager already has a list for name, its
     * pending add/remove changes are merged for that list type and pushed to the TV, reporting
     * name on success. Then, for any non-null, non-empty name, a name is also sent for an empty
     * favourite list id.
     */
    public void addFavourites(String deviceId, final String name, final ResultCallback callback) {
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (data == null) {
            return;
        }
        String chType = data.getChannelListByname(name);

        if (chType != null) {
            data.mergeAddRemoveFavListWithType(chType);
            data.updateTvWithFavouriteList(chType, new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener() {
                @Override
                public void onUpdateFavListSuccess() {
                    callback.onSuccess(name);
                }

                @Override
                public void onUpdateFavListFailure(String s, int i) {
                    handleErrorCode(callback, i);
                }
            });
        }
        if (name != null && !name.isEmpty()) {
            // Success reports this id from getEmptyFavoriteListID, not the name. This path, unlike
            // the earlier ones, checks callback for null before calling it.
            final String newchType = data.getEmptyFavoriteListID();
            data.sendNewFavListNameOnTv(newchType, name, new ChannelFavMarkReorderDataManager.IEditFavoriteListener() {
                @Override
                public void onRenameFavListSuccess() {
                    TLog.d(TAG, "add fav success:" + name);
                    if (callback != null) {
                        callback.onSuccess(newchType);
                    }
                }

                @Override
                public void onRenameFavListFailure(String s, int i) {
                    handleErrorCode(callback, i);
                }
            });
        }
    }

    /**
     * Clears the pending add/remove set before adding mSelectedChannels, so the update for chType
     * carries only this call's channels and none left from an earlier edit. An empty selection
     * still sends the update. On success the callback gets chType.
     */
    public void addChannelToFavourite(String deviceId, final String chType, ArrayList<ChannelItem> mSelectedChannels, final ResultCallback callback) {
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (data != null) {
            data.resetAddRemoveFavDataManager();
            for (ChannelItem item : mSelectedChannels) {
                data.addChannelsToFavList(item);
            }
            data.updateTvWithFavouriteList(chType, new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener() {
                @Override
                public void onUpdateFavListSuccess() {
                    callback.onSuccess(chType);
                }

                @Override
                public void onUpdateFavListFailure(String s, int i) {
                    handleErrorCode(callback, i);
                }
            });
        }
    }

    /**
     * Uses the same reset-then-update sequence as addChannelToFavourite, but with a single
     * removal.
     */
    public void deleteChannelFromFavourite(String deviceId, final String chType, ChannelItem channelItem, final ResultCallback callback) {
        AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        TvDataManager data = (TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (data != null) {
            data.resetAddRemoveFavDataManager();
            data.removeChannelsInFavList(channelItem);
            data.updateTvWithFavouriteList(chType, new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener() {
                @Override
                public void onUpdateFavListSuccess() {
                    callback.onSuccess(chType);
                }

                @Override
                public void onUpdateFavListFailure(String s, int i) {
                    handleErrorCode(callback, i);
                }
            });
        }
    }

    /**
     * Does nothing when the requested channel is already playing, when the device is null, or when
     * it lacks the JSON_NOTIFICATION capability. Otherwise it builds a channel control through
     * DeviceDiversityFactory and sends the switch asynchronously. The control's callbacks only log
     * the result.
     */
    public void switchChannel(String deviceId, final String channelListId, final ChannelItem channelItem, final ResultCallback callback) {
        TLog.d(TAG, "swithChannelOnTV()==> channelItem: " + channelItem);
        final AppDevice device = PresenterUtils.getAppDeviceByID(deviceId);
        // The check runs against the engine's selected device, not the device looked up from
        // deviceId.
        final Boolean isCurrentItem = CheckCurrentChannel(channelListId, channelItem);

        if (isCurrentItem) {
            // do nothing
        } else if (device != null && device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            if (channelListId != null && channelItem != null) {
                final DeviceFunctions.TvChannelControl TVchannel = DeviceDiversityFactory.getDeviceFunctionChannel(device, new DeviceFunctions.TvChannelControl.TvChannelCallback() {
                    @Override
                    public void onGetActivityReceived(String channleListid, String channelListName, ChannelItem item) {
                        TLog.d(TAG, "switch to Channel: " + item.getName() + " channelList : " + channleListid + "success");
                    }

                    @Override
                    public void onGetActivityError(int errorMessage) {
                        TLog.d(TAG, "switch to Channel: " + channelItem.getName() + " fail : " + errorMessage);
                    }
                });

                if (TVchannel != null) {
                    TVchannel.setAsync(channelListId, channelItem);
                }
            } else {
                TLog.w(TAG, "onChannelChange:channelListId=" + channelListId + ",channelItem=" + channelItem);
            }
        }
    }

    /**
     * Returns true only while the TV is in one of the WATCH_BC contexts and both the current
     * channel type and the current CcId match the request, ignoring case. Example: a current type
     * "1" with CcId "42" against a request for list "1" and item CcId "42" gives true, and any
     * other context gives false without comparing. The device is dereferenced only after
     * isWatchBCContext has shown it is non-null.
     */
    private Boolean CheckCurrentChannel(String channelListId, ChannelItem channelItem) {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        String chListId = null;
        String chId = null;
        Boolean currentChannel = false;

        if (isWatchBCContext()) {
            // With no current channel, nothing can match, so false is returned.
            if (device.getTvCurrentInfo().getCurrentChannel() == null) {
                return currentChannel;
            }
            chId = device.getTvCurrentInfo().getCurrentChannel().getCcId();
            chListId = device.getTvCurrentInfo().getCurrentChannelType();
            if (channelListId != null && channelListId.equalsIgnoreCase(chListId) && chId != null &&
                    channelItem != null && chId.equalsIgnoreCase(channelItem.getCcId())) {
                currentChannel = true;
            }
        }
        return currentChannel;
    }

    /**
     * Returns true for the five WATCH_BC context values and false for any other value, for a null
     * context, or when no device is selected.
     */
    private boolean isWatchBCContext() {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        AbsNotifyService.TvCurrentInfo.TvState mTVCurrentState;
        if (device != null) {
            mTVCurrentState = device.getTvCurrentInfo().getTVContext();
            TLog.d(TAG, "tvContext " + mTVCurrentState);

            if (mTVCurrentState != null) {
                switch (mTVCurrentState) {
                    case WATCH_BC_PLAYSTATE:
                    case WATCH_BC_AUTOSHARE:
                    case WATCH_BC_OPTIONS:
                    case WATCH_BC_SETTINGS:
                    case WATCH_BC:
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Maps error code 503 to CHANNEL_TV_CONTEXT_ERROR and every other code to a null message, then
     * reports it if a callback was given. Example: a rename failing with 503 reports that
     * constant, and one failing with 400 reports null.
     */
    private void handleErrorCode(ResultCallback callback, int errorCode) {
        String errorMessage = null;
        if (errorCode == 503) {
            errorMessage = APIConst.CHANNEL_TV_CONTEXT_ERROR;
        }
        if (callback != null) {
            callback.onError(errorMessage);
        }
    }
}
