/*
 * Gives the app one entry point to the TV engine: a lazily created singleton holding a static
 * Android context and one PTAPresenter. The caller sets the context with setPTAContext, then calls
 * PTASdkInit, which builds the presenter from that context. After that, the device, pairing,
 * channel, Ambilight, Aurora and Hue methods pass their arguments to the presenter. Most of them
 * dereference the presenter without checking it, so they depend on PTASdkInit having run first.
 * ptaStopSearch is the exception: it goes straight to the engine's device manager.
 */
package com.ixdario.philipstvapp2.Presenter;

import android.content.Context;

import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.TVStateCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.Helper.PTARemoteControlHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class PTASdk {

    /**
     * Static, so it is shared across the process and can be read through getPTAContext without the
     * instance. It stays null until setPTAContext is called.
     */
    private static Context pTAContext;
    private PTAPresenter ptaPresenter;

    final private static String TAG = PTASdk.class.getSimpleName();

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the single PTASdk, only
     * on the first getInstance call. Class initialization is thread-safe, so no locking is needed.
     */
    private static class PTASdkHolder {
        private static final PTASdk instance = new PTASdk();
    }

    /**
     * Reads pTAContext, so setPTAContext must come first; when the engine is not running, the
     * presenter binds the service through this context. Each call builds a new presenter with new
     * device, channel, Ambilight and Aurora helpers and replaces the previous presenter.
     */
    public void PTASdkInit() {
        TLog.d(TAG, "init PTA SDK");

        ptaPresenter = new PTAPresenter(pTAContext);
    }

    public void ptaSearchWithTimeout(String searchType, int time, final ResultCallback cb) {
        ptaPresenter.SearchDeviceWithTimeout(time, cb);
    }

    /**
     * Bypasses the presenter and checks each link of the engine, device manager and NSD manager
     * chain for null before stopping discovery. It logs the outcome either way and works even
     * before PTASdkInit.
     */
    public void ptaStopSearch(String searchType, int time, final ResultCallback cb) {
        if (AppEngine.getInstance() != null &&
                AppEngine.getInstance().getDeviceManager() != null &&
                AppEngine.getInstance().getDeviceManager().getNsdManager() != null) {
            AppEngine.getInstance().getDeviceManager().getNsdManager().stopDiscovery();
            TLog.d(TAG, "stop search done.");
        }else {
            TLog.d(TAG, "stop search error.");
        }
    }

    public void findTVByIpAddress(String devIP, final ResultCallback cb) {
        ptaPresenter.findTVByIpAddress(devIP, cb);
    }

    public void unRegisterFoundDeviceCallBack() {
        ptaPresenter.unRegisterFoundDeviceCallBack();
    }

    public void wakeupTV(final String devId, final ResultCallback cb) {
        ptaPresenter.wakeupTV(devId, cb);
    }

    public void connectToTV(final String devId, final ResultCallback cb) {
        ptaPresenter.connectToTV(devId, cb);
    }

    public void requirePairTV(PTADeviceModel ptaDeviceModel, final ResultCallback cb) {
        ptaPresenter.requirePairTV(ptaDeviceModel, cb);
    }

    public void pairTV(String devId, String pairCode, final ResultCallback cb) {

        ptaPresenter.pairTV(devId, pairCode, cb);
    }

    public void pairTVWithPin(String devId, String pin, final ResultCallback cb) {

        ptaPresenter.pairWithPin(devId, pin, cb);
    }

    /**
     * Passes on the presenter's result, which is null while the engine has not started and
     * otherwise a new list built on each call.
     */
    public List<com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel> getCurrentDevices() {

         return ptaPresenter.getCurrentDevices();
    }

    public void deleteDevice (String devId) {

        ptaPresenter.deleteDevice(devId);
    }

    public PTADeviceModel ptaCurrentDeviceInformation(String devId) {

        return ptaPresenter.ptaCurrentDeviceInformation(devId);
    }

    /**
     * This method and unRegisterTVStateChangeCallback are the only ones that guard against a
     * missing presenter. Before PTASdkInit they log and drop the callback instead of throwing.
     */
    public void ptaRegisterDeviceInformationChange(String devId, TVStateCallback tvStateCallback) {

        if (ptaPresenter != null)
            ptaPresenter.registerTVStateChangeCallback(tvStateCallback);
        else
            TLog.d(TAG, "ptaPresenter is not inited");
    }

    public void unRegisterTVStateChangeCallback(TVStateCallback callback) {
        if (ptaPresenter != null)
            ptaPresenter.unRegisterTVStateChangeCallback(callback);
        else
            TLog.d(TAG, "ptaPresenter is not inited");
    }

    public void switchChannel(String locId, String devId, ChannelItem channelItem, final ResultCallback cb) {

        ptaPresenter.switchChannel(locId, devId, channelItem, cb);
    }

    public void deleteChannelFromFavourite(String locId, String dvdId, ChannelItem channelItem, final ResultCallback cb) {

        ptaPresenter.deleteChannelFromFavourite(locId, dvdId, channelItem, cb);
    }

    public void addChannelToFavourite(String locId, String dvdId, ArrayList<ChannelItem> channelItems, final ResultCallback cb) {
        ptaPresenter.addChannelToFavourite(locId, dvdId, channelItems, cb);
    }

    public void addFavourites(final String locId, final String devId, final ResultCallback cb) {
        ptaPresenter.addFavourites(locId, devId, cb);
    }

    public void deleteFavourite(final String locId, final String devId, final ResultCallback cb) {
        ptaPresenter.deleteFavourite(locId, devId, cb);
    }

    public void renameFavourite(final String locId, final String devId, final String orignialName, final ResultCallback cb) {
        ptaPresenter.renameFavourite(locId, devId, orignialName, cb);
    }

    public void reorderChannels(final String locId, final String devId, List<ChannelItem> channels, final ResultCallback cb) {
        ptaPresenter.reorderChannels(locId, devId, channels, cb);
    }

    public void downloadAllChannels(final String devId, final ResultCallback cb) {
        ptaPresenter.downloadAllChannels(devId, cb);
    }

    public boolean downloadFinished(String devId) {

        return ptaPresenter.downloadFinished(devId);
    }

    /**
     * Returns the remote control helper that the presenter obtained when it was constructed.
     */
    public  PTARemoteControlHelper getRemoteControl() {

        return ptaPresenter.getPtaRemoteControlHelper();
    }

    public static Context getPTAContext() {
        return pTAContext;
    }

    public void getAmbilight(String locId, final ResultCallback cb) {
        ptaPresenter.getAmbilight(locId, cb);
    }

    public void switchAmbilight (final String locId, final int mode, final int speed, final String styleName, final boolean onoff, final ResultCallback cb) {
        ptaPresenter.switchAmbilight(locId, mode, speed, styleName, onoff, cb);
    }

    public void setAmbilightOnOff(final String locId, final boolean onoff) {
        ptaPresenter.setAmbilightOnOff(locId, onoff);
    }

    public void changeAmbilightSaturation(final String locId, final int saturation, final ResultCallback cb) {
        ptaPresenter.changeAmbilightSaturation(locId, saturation, cb);
    }

    public void changeAmbilightBrightness(final String locId, final int brightness, final ResultCallback cb) {
        ptaPresenter.changeAmbilightBrightness(locId, brightness, cb);
    }

    public void sendAmbilightCustomColor(final String locId, final int color, final APIConst.AmbiLightPosition position) {
        ptaPresenter.sendAmbilightCustomColor(locId, color, position);
    }

    public void saveAmbilightCustomColor(String locId, String name) {
        ptaPresenter.saveAmbilightCustomColor(locId, name);
    }

    public void deleteAmbilightCustomColor(String locId, String name) {
        ptaPresenter.deleteAmbilightCustomColor(locId, name);
    }

    public void isAuroraOpen() {
        ptaPresenter.isAuroraOpen();
    }

    /**
     * The presenter returns a boxed Boolean; unboxing it here throws NullPointerException if it is
     * ever null.
     */
    public boolean isWatchTv() {
        return ptaPresenter.isWatchTv();
    }

    public void downloadConfiguration(final String locId) {
        ptaPresenter.downloadConfiguration(locId);
    }

    //Aurora Control
    public void getAurora(String locId) {
        ptaPresenter.getAurora(locId);
    }

    public void switchAurora(int mode, int speed, final ResultCallback cb) {
        ptaPresenter.switchAurora(mode, speed, cb);
    }

    /**
     * Goes through the presenter to the engine singleton, so both PTASdkInit and a running
     * AppEngine service are needed; getAHBridgeManager below depends on the same two.
     */
    public AmbilightHueDataManager getHueDataManager() {
        return ptaPresenter.getHueDataManager();
    }

    public AHBridgeManager getAHBridgeManager() {return ptaPresenter.getAHBridgeManager();}

    /**
     * Private, so getInstance is the only way to obtain the SDK.
     */
    private PTASdk() {}

    public static PTASdk getInstance() {
        return PTASdkHolder.instance;
    }

    public void ptaGoToPanel() {

    }


    /**
     * Stores the context statically. Call this before PTASdkInit, since the presenter is built
     * from whatever value is held at that moment.
     */
    public void setPTAContext(Context context) {
        pTAContext = context;
    }

}
