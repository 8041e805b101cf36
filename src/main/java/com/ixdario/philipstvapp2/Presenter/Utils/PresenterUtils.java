package com.ixdario.philipstvapp2.Presenter.Utils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelTableItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.CustomModes;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.TVAmbilightAttribute;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.TVAuroraAttribute;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.TVChannel;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.TVCommonAttribute;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that copy engine-side AppDevice state into the presenter's PTADeviceModel. The
 * private constructor keeps the class from being instantiated.
 */
public class PresenterUtils {
    private static final String TAG = "PresenterUtils";
    /**
     * Transform AppDevice attributes to PTA model
     *<p/>
     * @param device
     *        AppDevice which is needed to transform
     */
    public static PTADeviceModel fillDataWithAPPDevice(AppDevice device){
        // The serial number is both the model key and the device ID; getAppDeviceByID later finds
        // the device by it, ignoring case.
        PTADeviceModel ptaDeviceModel = new PTADeviceModel(device.getSerialNumber());
        ptaDeviceModel.setDeviceName(device.getDbDevice().getDeviceName());
        ptaDeviceModel.setDeviceID(device.getSerialNumber());

        //fill the TVCommonAttribute
        updateTVCommonAttribute(ptaDeviceModel,device);

        //update the device feature
        updateDeviceFeature(ptaDeviceModel,device);

        //update the device Channel Attribute
        updateChannelAttribute(ptaDeviceModel,device);

        //update the device Ambilight Attribute
        updateAmbilightAttribute(ptaDeviceModel,device);

        //update the device Aurora Attribute
        updateAuroraAttribute(ptaDeviceModel);

        return ptaDeviceModel;
    }

    /**
     *Update TVCommonAttribute attributes of model
     *
     * @param model
     *        PTADeviceModel which is needed to fill data
     * @param device
     *         device which is needed to transform
     */
    public static void updateTVCommonAttribute(PTADeviceModel model, AppDevice device){
        // Writes into the attribute object the model already holds; nothing new is created or
        // returned.
        TVCommonAttribute commonAttribute = model.getTvCommonAttribute();
        commonAttribute.setDisplayName(device.getDbDevice().getDisplayName());
        commonAttribute.setModelName(device.getDbDevice().getModelNumber());
        commonAttribute.setIpAddress(device.getDbDevice().getIPAddress());
        commonAttribute.setMacAddress(device.getDbDevice().getMacAddress());
        commonAttribute.setPort(device.getDbDevice().getPort());
        commonAttribute.setSelected(device.isSelectedDevice());
        commonAttribute.setbPair(device.isPaired());
        commonAttribute.setPairNeeded(device.isPairingRequired());
        // Online means the device exposes the JSON notification service, not that a network check
        // passed.
        commonAttribute.setOnline(device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION));
        commonAttribute.setLinuxTV(device.getDeviceFeatures().isLinuxTvV6());
        commonAttribute.setJsonVersion(device.getDbDevice().getJsonVersion());
        commonAttribute.setJsonMinorVersion(device.getDbDevice().getJsonMinorVersion());
        commonAttribute.setSSID(device.getDbDevice().getBssId());
    }

    /**
     *Update TVChannel Attribute attributes of model
     *
     * @param model
     *        PTADeviceModel which is needed to fill data
     * @param device
     *        device which is needed to transform
     */
    private static synchronized void updateChannelAttribute(PTADeviceModel model, AppDevice device){
        // Runs under the PresenterUtils class lock, so only one model is filled with channel data
        // at a time. The result is used without a null check, so the device must expose
        // TV_DATA_MANAGER as a TvDataManager.
        TvDataManager dataManager = (TvDataManager)device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        // getUIChannelList fills these lists in parallel. Index i of machineName pairs with index
        // i of displayName, so displayName must be at least as long.
        List<String> machineName = new ArrayList<String>();
        List<String> displayName = new ArrayList<String>();

        dataManager.getUIChannelList(machineName, displayName);
        TVChannel tvChannel = model.getTvChannel();

        for(int i = 0; i < machineName.size();i++){
            tvChannel.addChannelList(machineName.get(i),displayName.get(i));
        }
        int totalCount = dataManager.getTotalChannelCount();
        int allListCount = dataManager.getAllChannelList().size();
        // The flag is only ever cleared here, and only when both counts are zero. Otherwise the
        // model's own value stays.
        if(0 == totalCount && 0 == allListCount){
            tvChannel.setChannelInstalled(false);
        }

        tvChannel.setMaxFavChannelListCount(dataManager.getFavListCount());

        for (String item: machineName){
            // Lists with no channels get neither a channel set nor an editable flag. The channels
            // are copied so the model holds its own list, not the manager's.
            if(null != dataManager.getChannelList(item)){
                tvChannel.setChannelListChannels(item,new ArrayList<>(dataManager.getChannelList(item)));
                //update the channel editable state
                tvChannel.setChannelsEditable(item,isCurrentItemIsFavoriteEditable(device,dataManager,item));
            }
        }
        //sort channel list
        tvChannel.sortChannelList();
        // Edit status follows the context of the currently selected device, which need not be the
        // device passed in.
        tvChannel.setInEditStatus(isWatchBCContext());
        tvChannel.setHasReNameCapability(device.getDeviceFeatures().isFavCapability(DeviceFeatures.FavCapability.RENAME));
        tvChannel.setHasReOrderCapability(device.getDeviceFeatures().isFavCapability(DeviceFeatures.FavCapability.REORDER));
    }

    /**
     *Update DeviceFeature attributes of model
     *
     * @param model
     *        PTADeviceModel which is needed to fill data
     * @param device
     *        device which is needed to transform
     */
    private static void updateDeviceFeature(PTADeviceModel model, AppDevice device){
        // Feature flags come from the stored DB device and are written into the model's own
        // DeviceFeatures.
        DeviceFeatures features = model.getDeviceFeatures();
        features.setmAmbilight(device.getDbDevice().getDeviceFeatures()
                .isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT));
        features.setmAmbilightHue(device.getDbDevice().getDeviceFeatures()
                .isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.HUE));
        features.setAurora(device.getDbDevice().getDeviceFeatures().isAurora());
        features.setAlexa(device.getDbDevice().getDeviceFeatures().isAlexa());
        features.setmIsQuickMenu(device.getDbDevice().getDeviceFeatures().ismIsQuickMenu());
    }

    /**
     *Update AmbilightHelper attributes of model
     *
     * @param model
     *        PTADeviceModel which is needed to fill data
     * @param device
     *        device which is needed to transform
     */
    private static void updateAmbilightAttribute(PTADeviceModel model, AppDevice device){
        // With no helper, the ambilight attribute keeps the model's defaults. Apart from
        // isLocalAmbilightSaved, every value comes from the shared helper rather than from the
        // device argument.
        AmbilightHelper ambilightHelper = AppEngine.getInstance().getAmbilightHelper();
        TVAmbilightAttribute tvAmbilightAttribute = model.getTvAmbilightAttribute();
        if(null != ambilightHelper) {
            tvAmbilightAttribute.setLocalAmbiSaved(ambilightHelper.isLocalAmbilightSaved(device));
            tvAmbilightAttribute.setFollowVideoItems(ambilightHelper.getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_VIDEO));
            tvAmbilightAttribute.setFollowAudioItems(ambilightHelper.getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_AUDIO));
            tvAmbilightAttribute.setFollowColorItems(ambilightHelper.getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR));
            tvAmbilightAttribute.setCustomItems(getCustomModes());
            tvAmbilightAttribute.setCurrentMode(ambilightHelper.getCurrentActiveNode());

            String customPresetName = JeevesPreferences
                    .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM);
            // mode 3: custom presets follow the follow-color items in the preset list
            if(3 == tvAmbilightAttribute.getCurrentMode()){
                // The position is the follow-color count plus the custom mode index. With 4
                // follow-color items and a match at j = 2, it is 6. If several names match
                // ignoring case, the last one wins; if none match, it is -1.
                boolean isExist = false;
                for(int j = 0; j < getCustomModes().size();j++){
                    if(getCustomModes().get(j).equalsIgnoreCase(customPresetName)){
                        tvAmbilightAttribute.setPresetPosition(tvAmbilightAttribute.getFollowColorItems().size() + j);
                        isExist = true;
                    }
                }
                if(!isExist){
                    tvAmbilightAttribute.setPresetPosition(-1);
                }
            }else{
                // Every other mode uses the preset value the helper keeps for that mode.
                tvAmbilightAttribute.setPresetPosition(ambilightHelper
                        .getCurrentPresetValue(tvAmbilightAttribute.getCurrentMode()));
            }
            tvAmbilightAttribute.setAmbilightOn(ambilightHelper.isAmbilightOn());
            tvAmbilightAttribute.setBrightness(ambilightHelper.getCurrentBrightness());
            tvAmbilightAttribute.setSaturation(ambilightHelper.getCurrentSaturation());
            tvAmbilightAttribute.setTopology(ambilightHelper.getTopology());
            tvAmbilightAttribute.setAuroraOpen(isAuroraOpen());
            tvAmbilightAttribute.setBrightnessSupport(ambilightHelper.isBrightnessSupport());
            tvAmbilightAttribute.setSaturationSupport(ambilightHelper.isSaturationSupport());

            tvAmbilightAttribute.setMaxBrightness(ambilightHelper.getMaxBrightness());
            tvAmbilightAttribute.setMinBrightness(ambilightHelper.getMinBrightness());
            tvAmbilightAttribute.setMaxSaturation(ambilightHelper.getMaxSaturation());
            tvAmbilightAttribute.setMinSaturation(ambilightHelper.getMinSaturation());
        }
    }
    /**
     * Update AuroraHelper attributes of model
     *
     * @param model
     *       PTADeviceModel which is needed to fill data
     */
    private static void updateAuroraAttribute(PTADeviceModel model){
        // With no helper, the aurora attribute keeps the model's defaults.
        AuroraHelper auroraHelper = AppEngine.getInstance().getmAuroraHelper();
        TVAuroraAttribute ptaAuroraAttribute = model.getTvAuroraAttribute();
        if (null != auroraHelper) {
            ptaAuroraAttribute.setLocalAuroraSaved(auroraHelper.isAuroraLocalDataSaved());
            ptaAuroraAttribute.setAuroraModes(auroraHelper.getAuroraModeList());
            ptaAuroraAttribute.setAuroraNames(auroraHelper.getAuroraNameList());
            // Each mode's item list is stored under the mode string itself.
            for(int i = 0; i < auroraHelper.getAuroraModeList().size();i ++){
                String mode = auroraHelper.getAuroraModeList().get(i);
                ptaAuroraAttribute.setItems(mode,auroraHelper.getAuroraItemList(mode));
            }
            ptaAuroraAttribute.setCurrentItem(auroraHelper.getCurrentSelect());
            ptaAuroraAttribute.setCurrentMode(auroraHelper.getNodeID());
        }
    }

    /**
     * check whether the given channel list is an editable favorite list
     *
     * @param device
     *        device which is needed
     * @param dataManager
     *        dataManager to manage channel
     * @param name
     *       name of current selected channel
     *@return TRUE if editable , otherwise FALSE
     */
    private static boolean isCurrentItemIsFavoriteEditable(AppDevice device, TvDataManager dataManager
            , String name) {

        // On Linux TV v6 any favorite list can be edited. Older TVs also need the list's own
        // editable flag. A null manager or an unknown list gives false.
        if(null != dataManager){
            ChannelTableItem channelTableItem = dataManager.getChannelTableItem(name);
            if( null != channelTableItem){
                if (device.getDeviceFeatures().isLinuxTvV6()){
                    return channelTableItem.isFavorite();
                }else{
                    return (channelTableItem.isFavorite() && channelTableItem.isEditable());
                }
            }
        }
        return false;
    }

    /**
     * check current item is exist in favorite
     *
     * @param dataManager
     *        dataManager to manage channel
     * @param name
     *       name of current selected channel
     *       @return TRUE if exist , otherwise FALSE
     */
    private static boolean isCurrentItemFav(TvDataManager dataManager,String name){
        if(null != dataManager){
            ChannelTableItem channelTableItem = dataManager.getChannelTableItem(name);
            if( null != channelTableItem){
                return channelTableItem.isFavorite();
            }
        }
        return false;
    }

    /**
     * get AppDevice from UI deviceID
     *
     * @param deviceID
     *        deviceID which get from UI devicelist
     */
    public static AppDevice getAppDeviceByID(String deviceID){
        // Returns the first device whose serial matches ignoring case. It returns null when the
        // engine or device manager is missing or nothing matches.
        if (AppEngine.getInstance() != null) {
            if (AppEngine.getInstance().getDeviceManager() != null) {
                List<AppDevice> devices = AppEngine.getInstance().getDeviceManager().getAllDevice();
                for (AppDevice appDevice : devices) {
                    if (appDevice.getSerialNumber().equalsIgnoreCase(deviceID)) {
                        return appDevice;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Aurora is open or not
     */
    public static boolean isAuroraOpen(){
        // Unlike isWatchTv, this assumes AppEngine.getInstance() is not null.
        AppDevice aMyTVDevice = AppEngine.getInstance().getSelectedDevice();
        if(null != aMyTVDevice){
            return aMyTVDevice.getTvCurrentInfo().isAuroraOpened();
        }
        return false;
    }

    /**
     * to check the TV is in Watch BC mode or not
     *
     * @return boolean
     *         TRUE  - if the TV is in WATCH_BC mode
     *         FALSE - in other mode
     */
    public static boolean isWatchBCContext() {
        AppDevice selectedDevice = AppEngine.getInstance().getSelectedDevice();
        if(null != selectedDevice){
            // A null context counts as not watching broadcast.
            AbsNotifyService.TvCurrentInfo.TvState tvContext = selectedDevice.getTvCurrentInfo().getTVContext();
            TLog.d(TAG, "tvContext " + tvContext);
            if(null != tvContext){
                // The base WATCH_BC state and all four of its sub-states count as broadcast
                // context.
                switch (tvContext) {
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
     * to check the TV is in Watch TV mode or not
     *
     * @return boolean
     *         TRUE  - if the TV is in WatchTV mode
     *         FALSE - in other mode
     */
    public static boolean isWatchTv() {
        if (AppEngine.getInstance() == null) {
            return false;
        }
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice != null) {
            return appDevice.getTvCurrentInfo().isWatchTv();
        }
        return false;
    }

    /**
     * store the color for the given ambilight side and map the side to its bar
     *
     * @return AMBILIGHT_BARS
     *         the bar matching the given position
     */
    public static AmbilightHelper.AMBILIGHT_BARS getAmbilightBars(APIConst.AmbiLightPosition position,int color) {
        // Besides mapping the side to a bar, this stores the color for that side in AmbilightUtils
        // after converting it to HSB and back. A null position throws at the switch. The default
        // branch only applies to values outside the four listed.
        switch (position) {
            case TOP:
                AmbilightHelper.AMBILIGHT_BARS top = AmbilightHelper.AMBILIGHT_BARS.TOP;
                AmbilightUtils.setTopColor(AmbilightUtils.hsbToColor(AmbilightUtils
                        .colorToHsb(color)));
                return top;
            case BOTTOM:
                AmbilightHelper.AMBILIGHT_BARS bottom = AmbilightHelper.AMBILIGHT_BARS.BOTTOM;
                AmbilightUtils.setBottomColor(AmbilightUtils.hsbToColor(AmbilightUtils
                        .colorToHsb(color)));
                return bottom;
            case LEFT:
                AmbilightHelper.AMBILIGHT_BARS left = AmbilightHelper.AMBILIGHT_BARS.LEFT;
                AmbilightUtils.setLeftColor(AmbilightUtils.hsbToColor(AmbilightUtils
                        .colorToHsb(color)));
                return left;
            case RIGHT:
                AmbilightHelper.AMBILIGHT_BARS right = AmbilightHelper.AMBILIGHT_BARS.RIGHT;
                AmbilightUtils.setRightColor(AmbilightUtils.hsbToColor(AmbilightUtils
                        .colorToHsb(color)));
                return right;
            default:
                return AmbilightHelper.AMBILIGHT_BARS.TOP;
        }
    }

    /**
     *To get custom modes from DB
     *
     *@return List<String> custom mode list
     */
    private static List<String> getCustomModes() {
        // Builds a new list from the database on every call, in the order the database returns it.
        TLog.d(TAG, "getCustomModes()");
        List<String> customModes = new ArrayList<String>();
        for (CustomModes item : AppEngine.getInstance().getDataBaseManager().getAllCustomModes()) {
            customModes.add(item.getMode());
        }
        return customModes;
    }

    private PresenterUtils(){

    }

}
