/*
 * Talks to the TV about Aurora and exposes the saved Aurora settings as lists. getCurrent,
 * getGallery, getSettingsStructure and isOpen each start an asynchronous TV request. On success
 * they store node id, selected item or open state in fields and announce it through
 * MessagePumpEngine. Readers should therefore call getNodeID, getCurrentSelect or ismIsOpenAurora
 * after AURORA_UPDATE or UPDATE_IS_OPEN arrives. The list methods read the AuroraData saved in
 * preferences on every call, and updateTVData sends a selection to the TV.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Aurora;

import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.CurrentItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.Gallery;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.IsOpen;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.SettingsStructure;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.UpdateData;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * AuroraHelper
 * methods of Aurora .
 */
public class AuroraHelper {
    private static final String TAG = "AuroraHelper";
    /**
     * These three fields hold the last values received from the TV and keep their defaults (false,
     * 0, 0) until a request succeeds.
     */
    private boolean mIsOpenAurora;
    private int nodeID;
    private int currentSelect;

    /**
     * Update TV data when user has selected
     * @param nodeId
     * @param selectedItem
     * @param result
     */
    public void updateTVData(int nodeId,int selectedItem,final ResultCallback result){
        // Only the engine is null-checked; the selected device is passed on as returned.
        AppEngine appEngine = AppEngine.getInstance();
        if(appEngine!=null) {
            TLog.d(TAG,"  mNodeId = " + nodeId + " , selectedItem = " + selectedItem);
            UpdateData mUpdateData = new UpdateData(appEngine.getSelectedDevice(), new DeviceFunctions.TvUpdate.TvUpdateStateCallback() {


                @Override
                public void onSuccess() {
                    // Both outcomes pass null to the callback, so the caller learns only success
                    // or failure, not the error code.
                    result.onSuccess(null);
                }

                @Override
                public void onError(int errorCode) {
                    result.onError(null);
                }
            });
            mUpdateData.setAsync(nodeId,selectedItem);
        }
    }


    /**
     * Get the current node and selected item from the TV.
     * On error, sends whether no local Aurora data is saved yet.
     */
    public void getCurrent(){
        AppEngine appEngine = AppEngine.getInstance();
        if(appEngine!=null) {
            CurrentItem mCurrentItem = new CurrentItem(appEngine.getSelectedDevice(), new DeviceFunctions.TvCurrent.TvCurrentStateCallback() {


                @Override
                public void onSuccess(int nodeId,int selectedItem) {
                    AuroraHelper.this.nodeID = nodeId;
                    AuroraHelper.this.currentSelect = selectedItem;
                    // Success always sends true, whatever node was returned.
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_UPDATE, true);
                }

                @Override
                public void onError(int errorCode) {
                    // The flag sent is true when no Aurora data is saved locally and false when it
                    // is; e.g. an error with a saved structure sends false.
                    boolean isGetData = true;
                    if(getAuroraData()==null){
                        isGetData = true;
                    }else {
                        isGetData = false;
                    }
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_UPDATE, isGetData);
                    TLog.d(TAG," nodeId = 0 , selectedItem = 0");
                }
            });

            mCurrentItem.getAsync();

        }
    }

    /**
     * Get/gallery: gets the current node and selected item from the gallery.
     * A node id of -1 is stored as 0.
     */
    public void getGallery(){
        AppEngine appEngine = AppEngine.getInstance();
        if(appEngine!=null) {
            Gallery mGallery = new Gallery(appEngine.getSelectedDevice(), new DeviceFunctions.TvGallery.TvGalleryStateCallback() {


                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(TAG," nodeId = "+nodeId+" , selectedItem = "+selectedItem);
                    TLog.d(TAG," gallery success ");
                    // After this success path nodeID is never -1, while currentSelect is stored as
                    // received, including -1.
                    if(nodeId==-1){
                        nodeId = 0;
                        AuroraHelper.this.nodeID = nodeId;
                    }else{
                        AuroraHelper.this.nodeID = nodeId;
                    }
                    AuroraHelper.this.currentSelect = selectedItem;
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_UPDATE, true);
                }

                @Override
                public void onError(int errorCode) {
                    // Errors only log; the fields keep their previous values and no AURORA_UPDATE
                    // is sent.
                    TLog.d(TAG," gallery nodeId = -1 , selectedItem = -1");
                }
            });

            mGallery.getAsync();

        }
    }

    /**
     * Get/settingstructure: gets the current node and selected item.
     */
    public void getSettingsStructure(){
        AppEngine appEngine = AppEngine.getInstance();
        if(appEngine!=null) {
            // Logs only the device id, or null when no device is selected.
            TLog.d(TAG," appDevice = "+(appEngine.getSelectedDevice()!=null ? appEngine.getSelectedDevice().getDeviceId() : null));
            SettingsStructure mSettingsStructure = new SettingsStructure(appEngine.getSelectedDevice(), new DeviceFunctions.TvSettingsStructure.TvSettingsStructureCallback() {


                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(TAG," SettingsStructure success ");
                    // Applies the same -1 to 0 rule for the node id as getGallery.
                    if(nodeId==-1){
                        nodeId = 0;
                        AuroraHelper.this.nodeID = nodeId;
                    }else{
                        AuroraHelper.this.nodeID = nodeId;
                    }
                    AuroraHelper.this.currentSelect = selectedItem;
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_UPDATE, true);
                }

                @Override
                public void onError(int errorCode) {
                    TLog.d(TAG," SettingsStructure errorCode = "+errorCode);

                    // Unlike getCurrent, an error here always sends false, whether or not local
                    // data is saved.
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_UPDATE, false);
                }
            });

            mSettingsStructure.getAsync();
        }
    }

    /**
     * get is open
     */
    public void isOpen(){
        AppEngine appEngine = AppEngine.getInstance();
        if(appEngine!=null) {
            IsOpen mIsOpen = new IsOpen(appEngine.getSelectedDevice(), new DeviceFunctions.TvIsOpen.TvIsOpenCallback() {
                @Override
                public void onSuccess(boolean isAuroraOpen) {
                    // The field is set before the device check, so it updates even with no
                    // selected device, while the device info and the UPDATE_IS_OPEN message need
                    // one.
                    mIsOpenAurora = isAuroraOpen;
                    AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
                    if(appDevice!=null){
                        appDevice.getTvCurrentInfo().setAuroraOpened(isAuroraOpen);
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_IS_OPEN, isAuroraOpen);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    TLog.d(TAG," getCurrentIsOpen errorCode = "+errorCode);
                }
            });

            mIsOpen.getAsync();

        }
    }

    public boolean ismIsOpenAurora() {
        return mIsOpenAurora;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public int getNodeID() {
        return nodeID;
    }


    /**
     * get local aurora data
     */
    public AuroraData getAuroraData(){
        // Reads the structure saved under AURORA_SETTING_STRUCTURE on each call; the methods here
        // compare the result with null to decide whether data is saved.
        return JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,AuroraData.class);
    }

    /**
     * get mode list
     */
    public List<String> getAuroraModeList(){
        // Collects each node's context in node order, so index i here matches index i of
        // getAuroraNameList; the list is empty when nothing is saved.
        List<String> mList = new ArrayList<>();
        if(getAuroraData()!=null){
            for (NodesData nodesData: getAuroraData().getNodes()) {
                mList.add(nodesData.getContext());
            }
        }

        return mList;
    }

    /**
     * get mode title list
     */
    public List<String> getAuroraNameList(){
        // Translated node names, in the same order as getAuroraModeList.
        List<String> mList = new ArrayList<>();

        if(getAuroraData()!=null){
            for (NodesData nodesData: getAuroraData().getNodes()) {
                mList.add(nodesData.getString_translate());
            }
        }

        return mList;
    }

    /**
     * get details list
     */
    public List<String> getAuroraItemList(String context){
        // Finds the first node whose context equals the given one and returns its enums'
        // translated strings in order, skipping null entries; with no match the list is empty.
        // Unlike the other list methods, it reads getAuroraData() without a null test, so saved
        // data must exist (see isAuroraLocalDataSaved).
        List<String> mList = new ArrayList<>();
        NodesData message =null;
        for (NodesData nodesData: getAuroraData().getNodes()) {
            if(nodesData.getContext().equals(context)){
                message = nodesData;
                break;
            }
        }
        if(message!=null){
            List<Enums> enumsList = message.getData().getEnums();
            for (Enums enums:enumsList) {
                if(enums==null){
                    continue;
                }
                mList.add(enums.getString_translate());
            }
        }


        return mList;
    }

    /**
     * is aurora data saved in the locale
     */
    public boolean isAuroraLocalDataSaved(){
        // Uses the same non-null test that getCurrent applies on error.
        return getAuroraData()!=null;
    }
}
