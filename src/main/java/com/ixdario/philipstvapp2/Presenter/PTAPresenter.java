/*
 * Fronts the TV engine for the app layer. The constructor hands this presenter to AppEngine and
 * binds the AppEngine service when no engine instance exists yet. It then sets up one helper each
 * for devices, channels, Ambilight and Aurora, plus the remote control helper. Nearly every public
 * method passes its arguments unchanged to one of these helpers, most of which receive this
 * presenter in their constructors. The few methods that reach AppEngine directly read its
 * singleton instance, so they depend on the service having started.
 */
package com.ixdario.philipstvapp2.Presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.TVStateCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.Helper.PTAALHelper;
import com.ixdario.philipstvapp2.Presenter.Utils.Helper.PTAAuroraHelper;
import com.ixdario.philipstvapp2.Presenter.Utils.Helper.PTAChannelHelper;
import com.ixdario.philipstvapp2.Presenter.Utils.Helper.PTADeviceHelper;
import com.ixdario.philipstvapp2.Presenter.Utils.Helper.PTARemoteControlHelper;
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class PTAPresenter {
    private final static String TAG = PTAPresenter.class.getSimpleName();

    private PTADeviceHelper ptaDeviceHelper;
    private PTAChannelHelper ptaChannelHelper;
    private PTAALHelper ptaAlHelper;
    private PTARemoteControlHelper ptaRemoteControlHelper;
    private PTAAuroraHelper ptaAuroraHelper;

    /**
     * Field initializers run before the constructor body, so this already holds the presenter when
     * initAPPEngine and the helper constructors read it.
     */
    private PTAPresenter ptaPresenter = this;

    private boolean isBound = false;
    /**
     * The binding callbacks only set isBound: true once the AppEngine service is connected, and
     * false again when the system reports it disconnected.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppEngine.EngineBinder appEngineBinder = (AppEngine.EngineBinder)service;

            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;

        }
    };

    /**
     * initAPPEngine runs before the helpers are built, so AppEngine has already been given this
     * presenter by the time any helper is created with it.
     */
    public PTAPresenter(Context context) {
        TLog.d(TAG, "New presenter");

        initAPPEngine(context);

        ptaDeviceHelper = new PTADeviceHelper(ptaPresenter);
        ptaChannelHelper = new PTAChannelHelper(ptaPresenter);
        ptaAlHelper = new PTAALHelper(ptaPresenter);

        // Unlike the other helpers, this one is not constructed with the presenter; it comes from
        // the helper's static getInstance.
        ptaRemoteControlHelper = PTARemoteControlHelper.getInstance();

        ptaAuroraHelper = new PTAAuroraHelper(ptaPresenter);
    }

    private void initAPPEngine(Context context) {
        // This happens before the instance check, so the engine is told about this presenter
        // whether or not it is already running.
        AppEngine.setPtaPresenter(ptaPresenter);

        // Binds only when no engine instance exists, and BIND_AUTO_CREATE lets Android create the
        // service if needed. Binding is asynchronous, so AppEngine.getInstance() can still be null
        // right after the constructor returns. This path also needs a non-null context.
        if (AppEngine.getInstance() == null) {
            Intent intent = new Intent(context, AppEngine.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //Device
    public void SearchDeviceWithTimeout(int time, final ResultCallback cb) {

        ptaDeviceHelper.SearchDeviceWithTimeout(time, cb);
    }

    public void findTVByIpAddress(String devIP, final ResultCallback cb) {

        ptaDeviceHelper.findTVbyIPAddress(devIP, cb);
    }

    public void unRegisterFoundDeviceCallBack() {
        ptaDeviceHelper.unRegisterFoundDeviceCallBack();
    }

    public void wakeupTV(final String devId, final ResultCallback cb) {

        ptaDeviceHelper.wakeupTV(devId, cb);
    }

    public void connectToTV(final String devId, final ResultCallback cb) {

        ptaDeviceHelper.connectToTV(devId, cb);
    }

    public void registerTVStateChangeCallback(TVStateCallback tvStateCallback) {

        ptaDeviceHelper.registerTVStateChangeCallback(tvStateCallback);
    }

    public void unRegisterTVStateChangeCallback(TVStateCallback callback) {
        ptaDeviceHelper.unRegisterTVStateChangeCallback(callback);
    }

    /**
     * Returns null rather than an empty list while the engine has not started. Otherwise it
     * converts each AppDevice from the device manager with PresenterUtils.fillDataWithAPPDevice
     * into a fresh list, in the manager's iteration order. The list is empty if no devices are
     * known.
     */
    public List<com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel> getCurrentDevices() {
        if (AppEngine.getInstance() == null)
            return null;

        List<com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel> devices = new ArrayList<>();

        for (AppDevice device:
        AppEngine.getInstance().getDeviceManager().getAllDevice()) {
            devices.add(PresenterUtils.fillDataWithAPPDevice(device));
        }

        return devices;
    }

    public PTADeviceModel ptaCurrentDeviceInformation(String devId) {

        return ptaDeviceHelper.ptaCurrentDeviceInformation(devId);
    }

    public void requirePairTV(PTADeviceModel ptaDeviceModel, final ResultCallback cb) {

        ptaDeviceHelper.requirePairTV(ptaDeviceModel, cb);
    }

    public void pairTV(String devId, String pairCode, final ResultCallback cb) {

        ptaDeviceHelper.pairTV(devId, pairCode, cb);
    }

    public void pairWithPin(String devId, String pin, final ResultCallback cb) {

        ptaDeviceHelper.pairWithPin(devId, pin, cb);
    }

    public void deleteDevice(String devid) {

       ptaDeviceHelper.deleteDevice(devid);
    }

    //Channel Control
    public void switchChannel(String locId, String devId, ChannelItem channelItem, final ResultCallback cb) {

        ptaChannelHelper.switchChannel(locId, devId, channelItem, cb);
    }

    public void deleteChannelFromFavourite(String locId, String dvdId, ChannelItem channelItem, final ResultCallback cb) {

        ptaChannelHelper.deleteChannelFromFavourite(locId, dvdId, channelItem, cb);
    }

    public void addChannelToFavourite(String locId, String dvdId, ArrayList<ChannelItem> channelItems, final ResultCallback cb) {

        ptaChannelHelper.addChannelToFavourite(locId, dvdId, channelItems, cb);
    }

    public void addFavourites(final String locId, final String devId, final ResultCallback cb) {

        ptaChannelHelper.addFavourites(locId, devId, cb);
    }

    public void deleteFavourite(final String locId, final String devId, final ResultCallback cb) {

        ptaChannelHelper.deleteFavourite(locId, devId, cb);
    }

    public void renameFavourite(final String locId, final String devId, final String orignialName, final ResultCallback cb) {

        ptaChannelHelper.renameFavourite(locId, devId, orignialName, cb);
    }

    public void reorderChannels(final String locId, final String devId, List<ChannelItem> channels, final ResultCallback cb) {

        ptaChannelHelper.reorderChannels(locId, devId, channels, cb);
    }

    public void downloadAllChannels(final String devId, final ResultCallback cb) {

        ptaChannelHelper.downloadAllChannels(devId, cb);
    }

    public boolean downloadFinished(String devId) {

       return ptaChannelHelper.downloadFinished(devId);
    }

    //Ambilight Control
    public void getAmbilight(String locId, final ResultCallback cb) {

        ptaAlHelper.getAmbilight(locId, cb);
    }

    public void switchAmbilight (final String locId, final int mode, final int speed, final String styleName, boolean onoff, final ResultCallback cb) {
        ptaAlHelper.switchAmbilight(locId, mode, speed, styleName, onoff, cb);
    }

    public void setAmbilightOnOff(final String locId, final boolean onoff) {
        ptaAlHelper.setAmbilightOnOff(locId, onoff);
    }

    public void changeAmbilightSaturation(final String locId, final int saturation, final ResultCallback cb) {
        ptaAlHelper.changeAmbilightSaturation(locId, saturation, cb);
    }

    public void changeAmbilightBrightness(final String locId, final int brightness, final  ResultCallback cb) {
        ptaAlHelper.changeAmbilightBrightness(locId, brightness, cb);
    }

    public void sendAmbilightCustomColor(final String locId, final int color, final APIConst.AmbiLightPosition position) {
        ptaAlHelper.sendAmbilightCustomColor(locId, color, position);
    }

    public void saveAmbilightCustomColor(String locId, String name) {
        ptaAlHelper.saveAmbilightCustomColor(locId, name);
    }

    public void deleteAmbilightCustomColor(String locId, String name) {
        ptaAlHelper.deleteAmbilightCustomColor(locId, name);
    }

    /**
     * This calls isOpen on the Ambilight helper, not the Aurora helper, and gives nothing back to
     * the caller.
     */
    public void isAuroraOpen() {
        ptaAlHelper.isOpen();
    }

    /**
     * Returns the boxed Boolean from PresenterUtils as is, so callers that unbox it must handle
     * null.
     */
    public Boolean isWatchTv() {
        return PresenterUtils.isWatchTv();
    }

    public void downloadConfiguration(final String locId) {


        ptaAlHelper.downloadConfiguration(locId);
    }

    //Aurora Control
    public void getAurora(String locId) {
        ptaAuroraHelper.getAurora(locId);
    }

    public void switchAurora(int mode, int speed, final ResultCallback cb) {
        ptaAuroraHelper.switchAurora(mode, speed, cb);
    }


    /**
     * These getters expose the helpers themselves, so callers can reach helper operations that
     * this class does not forward.
     */
    public PTADeviceHelper getPtaDeviceHelper() {
        return ptaDeviceHelper;
    }

    public PTAChannelHelper getPtaChannelHelper() {
        return ptaChannelHelper;
    }

    /**
     * Reads the engine singleton without a null check, so it needs the AppEngine service to be
     * running; getAHBridgeManager below has the same requirement.
     */
    public AmbilightHueDataManager getHueDataManager() {
        return AppEngine.getInstance().getHueDataManager();
    }

    public AHBridgeManager getAHBridgeManager() {return AppEngine.getInstance().getAHBridgeManager();}

    public PTARemoteControlHelper getPtaRemoteControlHelper() {
        return ptaRemoteControlHelper;
    }

}
