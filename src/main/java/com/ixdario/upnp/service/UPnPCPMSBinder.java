/*
 * Binds an Android service to a UPnP control point and a local media server. Events from the UPnP
 * stack and the media server arrive through the listener methods, are wrapped into Messages, and
 * are posted to mHandler; handleMessage then passes them to the registered callback lists on the
 * handler's Looper thread. initializeStack starts everything on a worker thread: it loads the
 * native library, initializes the control point and media server, may start the local server,
 * starts the control point, and on PUBLIC sharing also the network server. mControlpointStatus and
 * mIsControlPointRunning are shared across these threads, and most playback, browse and renderer
 * calls forward to mControlPoint only while the control point runs.
 */
package com.ixdario.upnp.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;

import com.ixdario.upnp.IUPnPControlPointEvents;
import com.ixdario.upnp.IUPnPMediaServerEvents;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPControlPoint;
import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPEventInfo;
import com.ixdario.upnp.UPnPInit;
import com.ixdario.upnp.UPnPPlaylist;
import com.ixdario.upnp.UPnPPlaylistManager;
import com.ixdario.upnp.UPnPTransform;
import com.ixdario.upnp.UPnPTransformSetting;
import com.ixdario.upnp.asset.AssetCopier;
import com.ixdario.upnp.log.Alog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own Handler.Callback, so every message posted to mHandler is handled by
 * handleMessage below.
 */
public class UPnPCPMSBinder extends Binder implements Handler.Callback, IUPnPControlPointEvents, IUPnPMediaServerEvents {

    /**
     * Log tag used by the storage and asset helpers. The other log calls use TAG.
     */
    private static final String CLASSNAME = "UPnPCPMSLocalService";
    private static final String TAG = UPnPCPMSBinder.class.getSimpleName();

    /**
     * Result codes that this binder returns in place of the control point's own result: a
     * streaming playlist already being sent, a bad argument, a renderer lacking the action, a
     * local server URL that could not be rewritten, and too many playlist objects.
     */
    private static final int JNI_E_PLAY_ONGOING = 300;
    private static final int JNI_E_PARAMETER_NULL = 302;
    private static final int JNI_E_FUNCTION_NOT_SUPPORTED = 303;
    private static final int SERVER_NOT_STARTED = 304;
    private static final int JNI_E_PLAYLISTSIZE_EXCEEDS = 735;

    /**
     * Message codes for mHandler. Codes up to NOTIFY_DEVICE_LISTING_COMPLETED go to the control
     * point callbacks; the NOTIFY_INTERNAL codes and NOTIFY_ILLEGAL go to the media server
     * callbacks.
     */
    private static final int NOTIFY_UPNP_ENABLED = 0;
    private static final int NOTIFY_UPNP_DISABLED = 1;
    private static final int NOTIFY_SERVER_ARRIVING = 2;
    private static final int NOTIFY_SERVER_LEAVING = 3;
    private static final int NOTIFY_RENDERER_ARRIVING = 4;
    private static final int NOTIFY_RENDERER_LEAVING = 5;
    private static final int NOTIFY_DEVICE_ARRIVING = 6;
    private static final int NOTIFY_DEVICE_LEAVING = 7;
    private static final int NOTIFY_AVT_DEVICE_UPDATE = 8;
    private static final int NOTIFY_RCS_DEVICE_UPDATE = 9;
    private static final int NOTIFY_CDS_SYSYTEM_UPDATE = 10;
    private static final int NOTIFY_CDS_CONTAINER_UPDATE = 11;
    private static final int NOTIFY_DEVICE_LISTING_COMPLETED = 12;
    private static final int NOTIFY_INTERNAL_SYS_UPDATE_ID = 13;
    private static final int NOTIFY_INTERNAL_FOLDER_SCAN_STARTED = 14;
    private static final int NOTIFY_INTERNAL_CONTAINER_UPDATE_ID = 15;
    private static final int NOTIFY_INTERNAL_FOLDER_SCAN_COMPLETED = 16;
    private static final int NOTIFY_ILLEGAL = 17;

    /**
     * setStreamingPlaylist refuses any total length below PLAYLIST_MAX_SIZE_PER_OBJECT.
     * savePlaylist refuses more than PLAYLIST_MAX_ALLOWED objects.
     */
    private static final int PLAYLIST_MAX_SIZE_PER_OBJECT = 1500;
    private static final int PLAYLIST_MAX_ALLOWED = 300;
    /**
     * isInPlaylist looks for these markers inside the renderer's current URI to tell that a
     * playlist is playing.
     */
    private static final String PLAYLIST_STREAMING = "File:///#StreamingPlaylist";
    private static final String PLAYLIST_STATIC = "File:///#StaticPlaylist";

    /**
     * Operators that search passes to the control point for each SearchCondition value. The spaces
     * around them are part of the value.
     */
    private static final String SEARCH_CONDITION_STR_CONTAINS = " contains ";
    private static final String SEARCH_CONDITION_STR_EXACTPHRASE = " = ";
    /**
     * Prefix that initializeStack puts in front of the caller's unique ID to build mDeviceUDN.
     */
    private static final String UDN_PREFIX = "uuid:5AFEF00D-BABE-DADA-FA5A-";

    /**
     * playGoingOn keeps a second setStreamingPlaylist from starting while one is sending chunks.
     * stopPlaylist is set by unSubscribe and ends that loop before its next chunk.
     */
    private boolean playGoingOn = false;
    private boolean stopPlaylist = false;
    private UPnPInit mUPnPInit = null;
    private String mIpAddress = null;
    private String mAppPath = null;
    /**
     * Set true only after startCP succeeds and false in deviceRemovalCompleted. Nearly every
     * forwarding method checks it before touching mControlPoint.
     */
    private boolean mIsControlPointRunning = false;
    private int mSearchAllDevicesCount = 0;
    /**
     * True while no search thread is running. The constructor sets it true so the first
     * searchAllDevicesAsync call can start a thread.
     */
    private boolean mSearchAllDevicesAsyncDone = false;

    /**
     * Filled by registerDLNACPAndDMSCallbacks and read only in handleMessage. Each register call
     * replaces the whole contents with a single entry.
     */
    private final List<IUPnPControlPointCallbacks> mCallbackList = new ArrayList<IUPnPControlPointCallbacks>();
    private final List<IUPnPMediaServerCallbacks> mServerCallbackList = new ArrayList<IUPnPMediaServerCallbacks>();
    /**
     * Handler(Callback) binds to the Looper of the thread that builds this binder, so all client
     * callbacks run on that thread, whichever thread posted the event.
     */
    private final Handler mHandler = new Handler(this);
    private final UPnPControlPoint mControlPoint;
    private final UPnPPlaylistManager mPlaylistManager;
    private Context mContext=null;
    private String mFriendlyName = null;
    private FileSharingState mfileShareState = FileSharingState.OFF;
    /**
     * Guarded by mLocalDMSLock in startLocalDMS and stopLocalDMS, so the local server is started
     * and stopped at most once per transition.
     */
    private Boolean mlocalDMSRunState = false;
    private final Object mLocalDMSLock = new Object();
    /**
     * Address and port of the local server, put into local server URLs by changeLocalServerIP. The
     * default port matches the one in LOCAL_SERVER_IP.
     */
    private String mLocalIPAddress = null;
    private int mLocalPort = 49153;
    /**
     * Null until initializeStack runs. getLocalServerUDN, isLocalDMS and the local-server checks
     * in browse, search and setUrl all compare against it.
     */
    private String mDeviceUDN = null;
    private boolean mWifiSate = true;
    /**
     * Bundle keys shared by the onInternal listener methods that write them and handleMessage that
     * reads them.
     */
    private static final String UDN = "UDN";
    private static final String UPDATE_ID = "UPDT_ID";

    // Host placeholder in local media server URLs, replaced by the current address and port
    private static final String LOCAL_SERVER_IP = "localHost:49153";
    /**
     * URL prefix used by changeLocalServerIP when a URL has no LOCAL_SERVER_IP placeholder.
     */
    private static final String HTTP = "http://";

    /**
     * OFF runs no server. LOCAL runs only the local media server. PUBLIC also starts the network
     * server while Wi-Fi is up and the control point is started.
     */
    public enum FileSharingState {
        OFF, LOCAL, PUBLIC
    }

    /**
     * Chooses between the two search operators defined above. Any other value, including null,
     * makes search return null.
     */
    public enum SearchCondition {
        AnyOfTheWord, ExactPhrase
    }

    /**
     * startCP moves STOPPED to STARTING, then to STARTED or back to STOPPED. stopControlPoint sets
     * STOPPING, and deviceRemovalCompleted or shutdown sets STOPPED. Waiting callers poll while
     * the state is STARTING or STOPPING.
     */
    public enum ControlpointStatus{
        STARTING, STARTED, STOPPING, STOPPED
    }
    private ControlpointStatus  mControlpointStatus = ControlpointStatus.STOPPED;

    /*
     * Minimum free internal storage in MB needed for the media server database.
     */
    private static final int MINIMUM_SPACE_REQUIRED = 5;
    /**
     * Asset folder copied into internal storage at construction. The resulting path is handed to
     * the media server binder.
     */
    private static final String FILESYSTEM_WEBSITE_DIR = "web";
    private static final String ASSET_WEBSITE_DIR = "web";
    private final  UPnPMediaServerBinder mMSBinder;

    /**
     * The order matters: mAppPath must be set before the playlist manager and the media server
     * binder get it. mAppPath is null when internal storage has 5 MB or less free, and webDir is
     * null if the asset copy fails. Both are passed on unchanged.
     */
    public UPnPCPMSBinder(Context context) {
        this.mContext = context;
        mUPnPInit = new UPnPInit();
        mControlPoint = new UPnPControlPoint();
        mSearchAllDevicesAsyncDone = true;

        mAppPath = initDatabaseDirectory();
        final String webDir = copyAssetsToInternalStorage(ASSET_WEBSITE_DIR, FILESYSTEM_WEBSITE_DIR);
        mPlaylistManager = new UPnPPlaylistManager(mControlPoint, mAppPath);
        mMSBinder   = new UPnPMediaServerBinder(webDir,mAppPath, context.getContentResolver());
        Alog.i(TAG," mAppPath: "+mAppPath+ " webDir: "+ webDir );
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Both list sizes are read once before the switch, so each loop covers the callbacks
        // registered when the message is handled.
        final int len = mCallbackList.size();
        final int serverLen = mServerCallbackList.size();
        switch (msg.what) {

            case NOTIFY_UPNP_ENABLED:
                for (int i = 0; i < len; i++) {
                    Alog.d(TAG, "DLNA: startControlPoint" + " N= " + len);
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.serviceEnabled();
                }
                break;
            case NOTIFY_UPNP_DISABLED:
                for (int i = 0; i < len; i++) {
                    Alog.d(TAG, "DLNA: stopControlPoint" + " N= " + len);
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.serviceDisabled();
                }
                break;
            case NOTIFY_SERVER_ARRIVING:
                // Arrival and leaving messages carry the UPnPDeviceInfo in msg.obj, as set by the
                // listener methods and by sendArrivalLeavingMessage.
                final UPnPDeviceInfo arrivingInfo = (UPnPDeviceInfo) msg.obj;
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.mediaServerDeviceArriving(arrivingInfo);
                }
                break;
            case NOTIFY_SERVER_LEAVING:
                Alog.e(TAG + "--Rilo", "NOTIFY_SERVER_LEAVING");
                final UPnPDeviceInfo leavingInfo = (UPnPDeviceInfo) msg.obj;
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.mediaServerDeviceLeaving(leavingInfo);
                }
                break;
            case NOTIFY_RENDERER_ARRIVING:
                final UPnPDeviceInfo rendererArrivingInfo = (UPnPDeviceInfo) msg.obj;
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.mediaRendererDeviceArriving(rendererArrivingInfo);
                }
                break;
            case NOTIFY_RENDERER_LEAVING:
                final UPnPDeviceInfo rendererLeavingInfo = (UPnPDeviceInfo) msg.obj;
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.mediaRendererDeviceLeaving(rendererLeavingInfo);
                }
                break;
            case NOTIFY_DEVICE_ARRIVING:
                final UPnPDeviceInfo deviceArrivingInfo = (UPnPDeviceInfo) msg.obj;
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.deviceArriving(deviceArrivingInfo);
                }
                break;
            case NOTIFY_DEVICE_LEAVING:
                final UPnPDeviceInfo deviceLeavingInfo = (UPnPDeviceInfo) msg.obj;
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.deviceLeaving(deviceLeavingInfo);
                }
                break;
            // AVT, RCS and CDS messages carry the UPnPEventInfo in msg.obj. avtDeviceUpdate and
            // cdsDeviceUpdate choose which of these codes is used.
            case NOTIFY_AVT_DEVICE_UPDATE:
                Alog.d(TAG, "NOTIFY_AVT_DEVICE_UPDATE");
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.avtDeviceUpdate((UPnPEventInfo) msg.obj);
                }
                break;
            case NOTIFY_RCS_DEVICE_UPDATE:
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.rcsDeviceUpdate((UPnPEventInfo) msg.obj);
                }
                break;
            case NOTIFY_CDS_SYSYTEM_UPDATE:
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.cdsSystemUpdate((UPnPEventInfo) msg.obj);
                }
                break;
            case NOTIFY_CDS_CONTAINER_UPDATE:
                Alog.e(TAG + "--Rilo", "NOTIFY_CDS_CONTAINER_UPDATE");
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.cdsContainerUpdate((UPnPEventInfo) msg.obj);
                }
                break;
            case NOTIFY_DEVICE_LISTING_COMPLETED:
                for (int i = 0; i < len; i++) {
                    final IUPnPControlPointCallbacks client = mCallbackList.get(i);
                    client.deviceListingOver();
                }
                break;
            case NOTIFY_INTERNAL_SYS_UPDATE_ID:
                // Internal media server events carry their data in a Bundle instead of msg.obj.
                // The keys match those written by the onInternal listener methods.
                final String udn_src = msg.getData().getString(UDN);
                final long updateId = msg.getData().getLong(UPDATE_ID);
                for (int i = 0; i < serverLen; i++) {
                    final IUPnPMediaServerCallbacks client = mServerCallbackList.get(i);
                    client.internalSystemUpdateID(udn_src,updateId);
                }
                break;
            case NOTIFY_INTERNAL_FOLDER_SCAN_STARTED:
                final String sourceStarted = msg.getData().getString(UDN);
                // The "FOLDER_NAME" key holds the integer folder type passed to onStartFolderScan
                // and onFolderScanCompleted, not a name.
                final int typeStarted = msg.getData().getInt("FOLDER_NAME");
                for (int i = 0; i < serverLen; i++) {
                    final IUPnPMediaServerCallbacks client = mServerCallbackList.get(i);
                    client.folderScanStarted(sourceStarted,typeStarted);
                }
                break;
            case NOTIFY_INTERNAL_CONTAINER_UPDATE_ID:
                final String udn = msg.getData().getString(UDN);
                final String containerName = msg.getData().getString("CONTAINER_NAME");
                final long updateId_c = msg.getData().getLong(UPDATE_ID);
                for (int i = 0; i < serverLen; i++) {
                    final IUPnPMediaServerCallbacks client = mServerCallbackList.get(i);
                    client.internalContainerUpdateID(udn,containerName,updateId_c);
                }
                break;
            case NOTIFY_INTERNAL_FOLDER_SCAN_COMPLETED:
                final String sourceCompleted = msg.getData().getString(UDN);
                final int typeCompleted = msg.getData().getInt("FOLDER_NAME");
                for (int i = 0; i < serverLen; i++) {
                    final IUPnPMediaServerCallbacks client = mServerCallbackList.get(i);
                    client.folderScanCompleted(sourceCompleted, typeCompleted);
                }
                break;
            case NOTIFY_ILLEGAL:
                for (int i = 0; i < serverLen; i++) {
                    final IUPnPMediaServerCallbacks client = mServerCallbackList.get(i);
                    client.serverIllegalState();
                }
                break;
        }
        // Returning true marks every message as handled, including codes that no case matches.
        return true;
    }

    @Override
    public void mediaServerDeviceLeaving(UPnPDeviceInfo info) {

        Alog.w(TAG + "--Rilo", "mediaServerDeviceLeaving()==> info: " + info.getUdn());

        final String localUDN = getLocalServerUDN();
        Alog.d(TAG + "--Rilo", "mediaServerDeviceLeaving()==> localUDN: " + localUDN);

        // The null check comes first because mDeviceUDN stays null until initializeStack has run.
        if (localUDN != null && localUDN.compareTo(info.getUdn()) == 0) {
            mLocalIPAddress = info.getIpaddress();
            Alog.e(TAG + "--Rilo", "======Lost DMS: LocalNetworkDMS.========");
        } else { // External server leaving
            Alog.d(TAG + "--Rilo", "NOTIFY_SERVER_LEAVING");
            final Message msg = Message.obtain();
            msg.what = NOTIFY_SERVER_LEAVING;
            msg.obj = info;
            mHandler.sendMessage(msg);
            if(localUDN == null){
                Alog.e(TAG + "--Rilo", "localUDN is NULL");
            }
        }

    }

    @Override
    public void mediaServerDeviceArriving(UPnPDeviceInfo info) {

        final String localUDN = getLocalServerUDN();

        if (localUDN!= null && localUDN.compareTo(info.getUdn()) == 0) {
            mLocalIPAddress = info.getIpaddress();
            mLocalPort      = getPort();
            Alog.i(TAG, "New DMS: LocalNetworkDMS. IP: "+mLocalIPAddress+ " Port: "+mLocalPort );
        } else { // External server arriving
            final Message msg = Message.obtain();
            msg.what = NOTIFY_SERVER_ARRIVING;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void mediaRendererDeviceLeaving(UPnPDeviceInfo info) {

        final Message msg = Message.obtain();
        msg.what = NOTIFY_RENDERER_LEAVING;
        msg.obj = info;
        Alog.e(TAG+"--Rilo","mediaRendererDeviceLeaving（）: send NOTIFY_RENDERER_LEAVING");
        mHandler.sendMessage(msg);
    }

    @Override
    public void mediaRendererDeviceArriving(final UPnPDeviceInfo info) {
        Alog.i(TAG+"--Rilo","mediaRendererDeviceArriving(): "+info.getFriendlyName());
        new Thread(TAG+"_1") {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Alog.e(TAG, "InterruptedException: " + e.getMessage());
                }

                if (mIsControlPointRunning) {
                    //get protocol info
                    final String protocolInfo = mControlPoint.getProtocolInfo(info.getUdn());
                        if (protocolInfo != null)
                            Alog.w(TAG + "--Rilo", "mediaRendererDeviceArriving()==>" + info.getFriendlyName()
                                    + " protocolInfo>>>>> " + protocolInfo.length());

                    // The value is stored even when null, so clients may receive a renderer with
                    // no protocol info.
                    info.setProtocolInfo(protocolInfo);

                    //prepare notification message
                    final Message msg = Message.obtain();
                    msg.what = NOTIFY_RENDERER_ARRIVING;
                    msg.obj = info;
                    Alog.i(TAG+"--Rilo","mediaRendererDeviceArriving(): send NOTIFY_RENDERER_ARRIVING");
                    mHandler.sendMessage(msg);
                }else {
                    Alog.w(TAG + "--Rilo", "mediaRendererDeviceArriving()==> Control Point not Running");
                }
            }
        }.start();
    }

    @Override
    public void deviceLeaving(UPnPDeviceInfo info) {

        Alog.i(TAG, "deviceLeaving: " + info.getFriendlyName() + "  UDN: " + info.getUdn());
        final Message msg = Message.obtain();
        msg.what = NOTIFY_DEVICE_LEAVING;
        msg.obj = info;
        Alog.i(TAG+"--Rilo","deviceLeaving（）: send NOTIFY_DEVICE_LEAVING");
        mHandler.sendMessage(msg);
    }

    @Override
    public void deviceArriving(UPnPDeviceInfo info) {

        Alog.i(TAG, "deviceArriving: " + info.getFriendlyName() + "  UDN: " + info.getUdn());
        final Message msg = Message.obtain();
        msg.what = NOTIFY_DEVICE_ARRIVING;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    @Override
    public void avtDeviceUpdate(UPnPEventInfo info) {

        final Message msg = Message.obtain();
        Alog.d(TAG, "avtDeviceUpdate()==> info: " + info);
        if (info.getIntegerValue(1) == 0) {
            msg.what = NOTIFY_AVT_DEVICE_UPDATE;
            Alog.d(TAG, "avtDeviceUpdate()==> NOTIFY_ AVT _DEVICE_UPDATE ");
        } else if (info.getIntegerValue(1) == 1) {
            msg.what = NOTIFY_RCS_DEVICE_UPDATE;
            Alog.d(TAG, "avtDeviceUpdate()==> NOTIFY_ RCS _DEVICE_UPDATE ");
        } else {
            Alog.w(TAG, "avtDeviceUpdate()==> unKnow avtDeviceUpdate ");
            return;
        }

        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    @Override
    public void cdsDeviceUpdate(UPnPEventInfo info) {
        Alog.d(TAG+"--Rilo", "-----------cdsDeviceUpdate()---------- ");
        final Message msg = Message.obtain();
        if (info.getIntegerValue(1) == 0) {
            msg.what = NOTIFY_CDS_SYSYTEM_UPDATE;
            Alog.d(TAG+"--Rilo", "                 ==> NOTIFY_CDS_SYSYTEM_UPDATE ");
        } else if (info.getIntegerValue(1) == 1) {
            msg.what = NOTIFY_CDS_CONTAINER_UPDATE;
            Alog.d(TAG+"--Rilo", "                 ==> NOTIFY_CDS_CONTAINER_UPDATE ");
        } else {
            Alog.w(TAG, "cdsDeviceUpdate()==> unKnow cdsDeviceUpdate ");
            return;
        }
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    @Override
    public void deviceListingOver() {
        final Message msg = Message.obtain();
        msg.what = NOTIFY_DEVICE_LISTING_COMPLETED;
        mHandler.sendMessage(msg);
    }

    /**
     * Blocks the calling thread, polling every 500 ms, while the control point is STARTING or
     * STOPPING. When Wi-Fi comes up from STOPPED, it starts the control point, takes the local
     * address and port from the media server binder, and starts the network server if sharing is
     * PUBLIC. When Wi-Fi goes down from STARTED, it stops both. Any other state only logs.
     */
    public void networkChangeNotification(boolean wifiState) {

        Alog.i(TAG, "networkChangeNotification: "+wifiState);
        mWifiSate = wifiState;

        if(mWifiSate){
            int port;
            Alog.i(TAG, "networkChangeNotification: mControlpointStatus state: " + mControlpointStatus + "Wait, if STOPPING or STARTING");
            while ((mControlpointStatus == ControlpointStatus.STOPPING) || (mControlpointStatus == ControlpointStatus.STARTING))
            {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Alog.e(TAG, "InterruptedException in initializeStack: " + e.getMessage());
                }
            }
            if(mControlpointStatus == ControlpointStatus.STOPPED){
                Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus+"Invoke startCP.");
                port =   startControlPoint();
                mLocalIPAddress = mMSBinder.getIP();
                mLocalPort      = mMSBinder.getPort();
                Alog.i(TAG, "networkChangeNotification: mLocalIPAddress: " + mLocalIPAddress + " mLocalPort: "  + mLocalPort);
                // startControlPoint returns 0 on success, so the network server starts only on a
                // running control point.
                if (port == 0 && (mfileShareState == FileSharingState.PUBLIC)) {
                    Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus+"Invoke startNetworkDMS.");
                    startNetworkDMS(mFriendlyName, mDeviceUDN);
                }
            }
            else {
                Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus);
            }
        }
        else {
            Alog.i(TAG, "networkChangeNotification: mControlpointStatus state: " + mControlpointStatus + "Wait, if STOPPING or STARTING");
            while ((mControlpointStatus == ControlpointStatus.STOPPING) || (mControlpointStatus == ControlpointStatus.STARTING))
            {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Alog.e(TAG, "InterruptedException in initializeStack: " + e.getMessage());
                }
            }
            if(mControlpointStatus == ControlpointStatus.STARTED){
                Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus+"Invoke stopNetworkDMS.");
                // The network server is stopped before the control point. STOPPED is reached only
                // later, when deviceRemovalCompleted runs after the low-level stop.
                stopNetworkDMS();
                Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus+"Invoke stopControlPoint.");
                stopControlPoint();
            }
            else {
                Alog.i(TAG, "networkChangeNotification: mControlpointStatus: " + mControlpointStatus);
            }
        }
    }

    /**
     * Get available disk space of internal storage in MB.
     *
     * @return available space in MB
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static long getAvailableDiskSize() {
        // From API 18 the free byte count is read directly. Older releases multiply block size by
        // free block count, with both held as long. Dividing by 1048576 truncates to whole MiB, so
        // 5.9 MiB free becomes 5.
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long availableSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSize = stat.getAvailableBytes();
        } else {
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        }
        availableSize = availableSize / 1048576;
        return availableSize;
    }

    /**
     * Determines the folder for the media server database.
     *
     * @return application folder path if there is enough space, else null
     */
    private String initDatabaseDirectory() {
        boolean enoughSpace = false;
        String appFolderPath = null;

        final long availableSpace = getAvailableDiskSize();
        // The test is strictly greater, so exactly 5 MB free counts as too little, and the method
        // returns null.
        enoughSpace = (availableSpace > MINIMUM_SPACE_REQUIRED);
        Alog.i(CLASSNAME, "internal storage Megs :" + availableSpace);

        if (enoughSpace) { // 1. check if we have enough space
            appFolderPath = mContext.getFilesDir().getAbsolutePath();
        } else {
            Alog.e(CLASSNAME, "LocalServer, internal storage Not enough space: clean up needed!!!");
        }

        if (appFolderPath != null) {
            Alog.i("LocalServer", appFolderPath);
        }
        return appFolderPath;
    }

    /**
     * Returns the copied folder path, or null if AssetCopier throws. The failure log then shows
     * null because the assignment never happened.
     */
    private String copyAssetsToInternalStorage(String srcDirPath, String destDirPath) {
        String copiedAssetPath = null;
        try {
            copiedAssetPath = AssetCopier.copyToInternalStorage(mContext, srcDirPath, destDirPath);
            Alog.w(CLASSNAME, "copied asset files to " + copiedAssetPath);
        } catch (IOException e) {
            Alog.e(CLASSNAME, "Fatal error : Could not copy asset files to " + copiedAssetPath);
        }
        return copiedAssetPath;
    }

    /**
     * All work runs on a new thread, and the call returns at once. The native library is loaded
     * first because the following control point and media server calls rely on it. The local
     * server starts whenever sharing is not OFF, even without Wi-Fi. The control point starts only
     * when Wi-Fi is connected, after waiting out any STARTING or STOPPING state.
     */
    public void initializeStack(final String friendlyName, final FileSharingState fileShareState, final boolean isWifiConnected, final String uniqueID) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                int port;
                mFriendlyName = friendlyName;
                mfileShareState = fileShareState;
                mWifiSate = isWifiConnected;
                // Example: a uniqueID of "X" gives UDN_PREFIX followed by "X". isLocalDMS and the
                // local-server checks compare against this same string.
                mDeviceUDN = UDN_PREFIX+uniqueID;
                mUPnPInit.loadJNILib();

                Alog.i(TAG, " initializeStack: mfileShareState: "+mfileShareState+ " mWifiSate: "+mWifiSate+ " mFriendlyName: "+mFriendlyName );

                mControlPoint.initializeCP();
                mMSBinder.InitializeMediaServer(mDeviceUDN);
                // Start Device Either Local or Public based on settings
                if(mfileShareState != FileSharingState.OFF){
                    Alog.i(TAG, " initializeStack: startLocalDMS Triggered.");
                    startLocalDMS();
                }

                if (isWifiConnected) {
                    Alog.i(TAG, "initializeStack: mControlpointStatus state: " + mControlpointStatus + "Wait if STOPPING or STARTING");
                    while ((mControlpointStatus == ControlpointStatus.STOPPING) || (mControlpointStatus == ControlpointStatus.STARTING))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Alog.e(TAG, "initializeStack: InterruptedException: " + e.getMessage());
                        }
                    }
                    Alog.i(TAG, "initializeStack: After Release:  mControlpointStatus state: " + mControlpointStatus + ". So startControlPoint Triggered. ");
                    port =   startControlPoint();
                    mLocalIPAddress = mMSBinder.getIP();
                    mLocalPort      = mMSBinder.getPort();
                    Alog.i(TAG, "initializeStack: mLocalIPAddress: " + mLocalIPAddress + " mLocalPort: "  + mLocalPort);

                    // Enabling DLNA Logs.
                    SetEnableDLNALog(1);
                    int dlnaLogStatus = GetEnableDLNALog();

                    Alog.i(TAG, "initializeStack: DLNALog Enable Status: "+dlnaLogStatus);

                    // The network server also needs the local server running. startNetworkDMS
                    // checks this and logs otherwise.
                    if (port == 0 && (mfileShareState == FileSharingState.PUBLIC)) {
                        Alog.i(TAG, "initializeStack: startNetworkDMS Triggered.");
                        startNetworkDMS(mFriendlyName, mDeviceUDN);
                    }
                }
            }
        };

        final Thread t = new Thread(r);
        t.start();
    }

    /**
     * Triggers the low level stop of the control point if it is running.
     */
    private void stopControlPoint() {
        // Sets STOPPING before the native stop. Waiting callers keep polling until
        // deviceRemovalCompleted de-initializes the stack. Nothing happens if the control point
        // never started.
        if (mIsControlPointRunning) {
            Alog.i(TAG, "stopControlPoint: Triggering Low level Stop.");
            mControlpointStatus = ControlpointStatus.STOPPING;
            mControlPoint.stopCP();
            // deviceRemovalCompleted() then de-initializes the stack and sets the state to STOPPED.
        } else {
            Alog.e(TAG, "stopControlPoint: Not Triggering Low level Stop, due to CP Already Stopped.");
        }
    }

    /**
     * Called when the devices are removed after a stop; de-initializes the stack.
     */
    @Override
    public void deviceRemovalCompleted() {
        Alog.i(TAG, "deviceRemovalCompleted: shut down the stack");
        // After the de-init, send message for state changed.
        if (mIsControlPointRunning) {
            mUPnPInit.deinit();
            Alog.i(TAG, "deviceRemovalCompleted: deinit complete");
            mIsControlPointRunning = false;
            mControlpointStatus = ControlpointStatus.STOPPED;
            Alog.i(TAG, "deviceRemovalCompleted: state changed to stopped");
            mHandler.sendEmptyMessage(NOTIFY_UPNP_DISABLED);
        }
    }

    /**
     * Shut down async.
     */
    public void shutdownAsync() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                shutdown();
            }
        };

        final Thread t = new Thread(r, "ShutDown");
        t.start();
    }

    /**
     * Stops the media servers and the control point.
     */
    public void shutdown() {
        Alog.i(TAG, "DLNA: CP Binder shutdown 1.");
        stopNetworkDMS();
        stopLocalDMS();
        stopControlPoint();

        Alog.i(TAG, "DLNA: CP Binder shutdown 2.");

        if(mControlPoint != null){
            mControlPoint.clearReferernce();
        }
        mControlpointStatus = ControlpointStatus.STOPPED;
    }

    
    /**
     * Returns shutDown status.
     */
    public ControlpointStatus getShutDownStatus(){
        return mControlpointStatus;
    }
    /**
     * Sets the control point status.
     */
    public void setShutDownStatus(ControlpointStatus status){
        mControlpointStatus  = status;
    }

    /**
     * Initializes the UPnP stack if it is not initialized yet.
     *
     * @return true if the stack is initialized
     */
    private boolean initializeUPnP() {
        /*
         * make sure the ip address and app path are not null and already not started
         */
        boolean b = mUPnPInit.isInitialized();
        // Init runs only when the stack is not yet initialized and both the IP address and
        // mAppPath are non-empty. With no Wi-Fi address, or with too little storage, it returns
        // false and startCP falls back to STOPPED. Port 0 is passed to the stack.
        if (mIpAddress != null && !b && !mIpAddress.equals("") && mAppPath != null && !mAppPath.equals("")) {
            b = mUPnPInit.init(mIpAddress, 0, mAppPath);
        }
        return b;
    }

    /**
     * Low level Stop.
     */
    private void deInitializeUPnPAsync() {
        // De-initializes on a named worker thread, then posts NOTIFY_UPNP_DISABLED so clients hear
        // about it on the handler thread.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                mUPnPInit.deinit();
                mHandler.sendEmptyMessage(NOTIFY_UPNP_DISABLED);
            }
        };

        final Thread t = new Thread(r, TAG+"_2");
        t.start();
    }

    /**
     * Each call creates a Timer whose task runs once, 3000 ms later. The task starts
     * searchAllDevicesAsync and cancels its own timer, which ends that timer's thread.
     */
    public void discoverDevices() {
        Alog.i(TAG, "discoverDevices: ");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mSearchAllDevicesCount < 3) {
                    searchAllDevicesAsync();
                    mSearchAllDevicesCount++;
                    mSearchAllDevicesCount = 0;
                    timer.cancel();
                }
            }
        }, 3000);
    }

    /**
     * The synchronized test-and-clear of mSearchAllDevicesAsyncDone allows one search thread at a
     * time, and calls made meanwhile are dropped. The flag is set back when the thread ends, even
     * if the control point was not running.
     */
    private synchronized void searchAllDevicesAsync() {
        Alog.i(TAG, "searchAllDevicesAsync:  = "+mSearchAllDevicesAsyncDone);
        if (mSearchAllDevicesAsyncDone) {
            mSearchAllDevicesAsyncDone = false;
            final Runnable r = new Runnable() {
                @Override
                public void run() {

                    if (mIsControlPointRunning) {
                        mControlPoint.searchAllDevices();
                        listDevices();
                    }
                    mSearchAllDevicesAsyncDone = true;
                }
            };

            final Thread t = new Thread(r, TAG+"_3");
            t.start();
        }
    }

    /**
     * Returns 0 when the control point reports at least one device, and -1 when it is not running
     * or the list is null or empty.
     */
    private synchronized int listDevices() {
        int ret = -1;
        UPnPDeviceInfo devlist[] = null;
        Alog.i(TAG, "Checking for all available devices on the network");
        if (mIsControlPointRunning) {
            devlist = mControlPoint.getDeviceList();
        }

        if ((null == devlist) || (0 == devlist.length)) {
        } else {
            ret = 0;
        }
        return ret;
    }

    private int startControlPoint() {

        return startCP();
    }
    
    /**
     * Returns IP address selected by platform
     * 
     * @return Selected IP address
     */
    private String getPreferredIPaddress()
    {
        // Returns "" when there is no connection info or the address is 0. initializeUPnP treats
        // "" as no address and skips init.
        WifiManager mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        if(info!=null && info.getIpAddress()!=0)
        {
            return intToIp(info.getIpAddress());
        }
        else
        {
            return "";
        }
    }

    private static String intToIp(int i) {
        return ( i & 0xFF)+ "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Initializes the UPnP stack on the Wi-Fi IP address and starts the control point.
     *
     * @return 0 on success, -1 when failed
     */
    private int startCP() {
        // Takes the Wi-Fi address fresh on each start. The event listener is added and discovery
        // scheduled only after the native start succeeds. mIsControlPointRunning is set before
        // discovery's 3 s timer fires, so the search thread sees the control point running.
        int ret = -1;
        
        mIpAddress = getPreferredIPaddress();
        Alog.i(TAG, "startCP: mIpAddress: "+mIpAddress);
        
        mControlpointStatus = ControlpointStatus.STARTING;

        if (initializeUPnP()) {
            if (mControlPoint.startCP(null)) {
                mControlPoint.addUPnPEventListener(this);
                discoverDevices();
                ret = 0;
                mIsControlPointRunning = true;
                mControlpointStatus = ControlpointStatus.STARTED;
                Alog.i(TAG, "startCP: Success: mControlpointStatus: "+mControlpointStatus );
            }
            else
            {
                mControlpointStatus = ControlpointStatus.STOPPED;
                Alog.e(TAG, "startCP: Failed: mControlpointStatus: "+mControlpointStatus );
            }
        }
        else
        {
            mControlpointStatus = ControlpointStatus.STOPPED;
            Alog.e(TAG, "startCP: initializeUPnP Failed: mControlpointStatus: "+mControlpointStatus );
        }

        return ret;
    }

    /**
     * Like the other forwarding methods, returns -1 without contacting the renderer when the
     * control point is not running.
     */
    public int seekByTime(String udn, int seekTime) throws RemoteException {
        int ret = -1;
        if (mIsControlPointRunning) {
            ret = mControlPoint.seekByTime(udn, seekTime);
        }
        return ret;
    }

    /**
     * Duration in seconds, parsed from the H:MM:SS duration reported in the media info.
     */
    public long getDuration(String udn) throws RemoteException {
        int duration = -1;
        if (mIsControlPointRunning) {
            String values[] = mControlPoint.getMediaInfo(udn)[2].split(":");
            duration = (Integer.valueOf(values[0]) * 60 * 60) + (Integer.valueOf(values[1]) * 60)
                    + (Integer.valueOf(values[2]));
        }
        return duration;
    }

    public String[] getMediaInfo(String udn) throws RemoteException {
        if (mIsControlPointRunning) {
            return mControlPoint.getMediaInfo(udn);
        }
        return null;
    }

    /**
     * Element 1 of the media info is treated as the current URI. Either playlist marker inside it
     * means a playlist is playing.
     */
    public boolean isInPlaylist(String udn) throws RemoteException {
        boolean inPlaylist = false;
        if (mIsControlPointRunning) {
            String[] ret = mControlPoint.getMediaInfo(udn);
            if (ret != null && ret.length > 0) {
                Alog.w(TAG, "isInPlaylist: GetMediaInfo: current URI" + ret[1]);
                if (ret[1].contains(PLAYLIST_STREAMING) || ret[1].contains(PLAYLIST_STATIC)) {
                    inPlaylist = true;
                }
            }
        }
        return inPlaylist;
    }

    /**
     * @param udn        Udn of the Renderer.
     * @return AVObject of the media
     */
    public UPnPAVObject getAVObject(String udn) throws RemoteException {
        if (mIsControlPointRunning) {

            return mControlPoint.getAVObject(udn);
        }
        Alog.w(TAG, "getAVObject()==> ControlPoint not Running");
        return null;
    }

    public int play(String udn) throws RemoteException {
        int ret = -1;

        if (mIsControlPointRunning) {
            ret = mControlPoint.play(udn);
        }
        return ret;
    }

    /**
     * Not gated on mIsControlPointRunning, unlike its neighbours. It forwards even while stopped.
     */
    public String uriToFilename(String uri) throws RemoteException {
        return mControlPoint.uriToFilename(uri);
    }

    public int pause(String udn) throws RemoteException {
        int ret = -1;

        if (mIsControlPointRunning) {
            ret = mControlPoint.pause(udn);
        }
        return ret;
    }

    public int stop(String udn) throws RemoteException {
        int ret = -1;

        if (mIsControlPointRunning) {
            ret = mControlPoint.stop(udn);
        }
        return ret;
    }

    public boolean searchAllDevices() throws RemoteException {
        boolean ret = false;

        if (mIsControlPointRunning) {
            ret = mControlPoint.searchAllDevices();
        }
        return ret;
    }

    /**
     * True only when udn equals mDeviceUDN, so it is always false before initializeStack.
     */
    public boolean isLocalDMS(String udn) throws RemoteException {
        boolean result = false;

        if (mDeviceUDN != null && mDeviceUDN.equals(udn)) {
            result = true;
        }
        return result;
    }

    public int next(String udn) throws RemoteException {
        int ret = -1;

        if (mIsControlPointRunning) {
            ret = mControlPoint.next(udn);
        }
        return ret;
    }

    public int previous(String udn) throws RemoteException {
        int ret = -1;

        if (mIsControlPointRunning) {
            ret = mControlPoint.previous(udn);
        }
        return ret;
    }

    public int setVolume(String udn, int volume, boolean isAudioRenderer) throws RemoteException {
        int ret = -1;
        if (mIsControlPointRunning) {
            ret = mControlPoint.setVolume(udn, volume, isAudioRenderer);
        }
        return ret;
    }

    public int getVolume(String udn, boolean isAudioRenderer) throws RemoteException {
        int ret = -1;
        
        if (mIsControlPointRunning) {
            ret = mControlPoint.getVolume(udn, isAudioRenderer);
        }
        return ret;
    }

    public boolean getMute(String udn) throws RemoteException {
        boolean ret = false;
        
        if (mIsControlPointRunning) {
            ret = mControlPoint.getMute(udn);
        }
        return ret;
    }

    public int setMute(String udn, boolean isMuted) throws RemoteException {
        int ret = -1;

        if (mIsControlPointRunning) {
            ret = mControlPoint.setMute(udn, isMuted);
        }
        return ret;
    }

    public String[] getPositionInfo(String udn) throws RemoteException {
        String[] ret = null;
        if (mIsControlPointRunning) {
            ret = mControlPoint.getPositionInfo(udn);
        }
        return ret;
    }

    /**
     * Objects whose value 66 equals the local UDN get their first resource, second resource if
     * present, and album art (value 22) rewritten to the current local address. The media server
     * is then re-initialized and the URL set. If the rewritten first resource is null,
     * SERVER_NOT_STARTED is returned instead. Objects from other servers are passed through
     * unchanged. Returns -1 while stopped.
     */
    public int setUrl(String udn, UPnPAVObject avObject) throws RemoteException {
        int res = -1;
        if (mIsControlPointRunning) {
            String localUDN = getLocalServerUDN();
            // URL setting works for both local and non local media server
            if (localUDN != null && localUDN.compareTo(avObject.getStringValue(66)) == 0) {
                String newPath = changeLocalServerIP(avObject.getResourceValue(35, 0));
                String albumArt = changeLocalServerIP(avObject.getStringValue(22));
                avObject.setAlbumArt(albumArt);

                if (avObject.getNumOfRes() > 1) {
                    avObject.setResourceValue(35, 1, changeLocalServerIP(avObject.getResourceValue(
                            35, 1)));
                }
                if (newPath != null)
                {
                    mMSBinder.InitializeMediaServer(localUDN);
                    avObject.setResourceValue(35, 0, newPath);
                    res = mControlPoint.setUrl(udn, avObject);
                } else {
                    Alog.i(TAG, "setUrl: newPath is Null.");
                    res = SERVER_NOT_STARTED;
                }
            } else {
                res = mControlPoint.setUrl(udn, avObject);
            }
        }
        return res;
    }

    /*
     * Replaces the host of a local media server URL with the current local IP address and port.
     */
    private String changeLocalServerIP(String url) {
        if (url != null) {
            Alog.i(TAG, "changeLocalServerIP: original: "+url);
            Alog.i(TAG, "changeLocalServerIP: mLocalIPAddress: " + mLocalIPAddress + " mLocalPort: "
                    + mLocalPort);
            int fStartIndex = url.indexOf(LOCAL_SERVER_IP);
            String newServerIp = mLocalIPAddress + ":" + mLocalPort;

            if (mLocalIPAddress != null && mLocalPort != 0) {
                if (fStartIndex != -1) {
                    url = url.replace(LOCAL_SERVER_IP, newServerIp);
                } else {
                    if (url.contains(HTTP)) {
                        int fFirstIndex = HTTP.length();
                        int fLastIndex = url.indexOf("/", fFirstIndex);
                        if (fLastIndex != -1) {
                            String tempString = url.substring(fFirstIndex);
                            fLastIndex = tempString.indexOf("/");
                            tempString = tempString.substring(fLastIndex);
                            url = HTTP + newServerIp + tempString;
                        }
                    }
                }
            }
            Alog.i(TAG, "changeLocalServerIP: replaced: "+url);
        } else {
            url = null;
        }
        return url;
    }

    public int setTransform(String udn, UPnPTransformSetting[] transformList) throws RemoteException {
        int ret = -1;
        if (mIsControlPointRunning) {
            ret = mControlPoint.setZoomPanRotateTransform(udn, transformList);
        }
        return ret;
    }

    public UPnPTransformSetting[] getCurrentTransformsList(String udn) {
        UPnPTransformSetting[] transformInfoList = null;
        if (mIsControlPointRunning) {
            transformInfoList = mControlPoint.getCurrentTransformsList(udn);
        }
        return transformInfoList;
    }

    public UPnPTransform[] getAllowedTransforms(String udn) {
        UPnPTransform[] transformInfoList = null;
        if (mIsControlPointRunning) {
            transformInfoList = mControlPoint.getAllowedTransforms(udn);
        }
        return transformInfoList;
    }

    /**
     * While the control point is stopped, browsing still goes through for the device's own UDN, so
     * the local server stays browsable without a network. Other UDNs get null.
     */
    public UPnPAVObject[] browse(String deviceUDN, String objectID, int flag, String filter, int startingIndex,
                                 int requestedCount, String sortCapabilities) throws RemoteException {
        UPnPAVObject[] avObject = null;
        if (mIsControlPointRunning) {
            avObject = mControlPoint.browse(deviceUDN, objectID, flag, filter, startingIndex, requestedCount, sortCapabilities);
        } else {
            if (deviceUDN != null && deviceUDN.compareTo(mDeviceUDN) == 0) {
                avObject = mControlPoint.browse(deviceUDN, objectID, flag, filter, startingIndex, requestedCount,
                        sortCapabilities);
            }
        }

        return avObject;
    }

    /**
     * Maps the condition to its operator first and returns null on an unknown one. As in browse,
     * the own UDN may still be searched while the control point is stopped.
     */
    public UPnPAVObject[] search(String deviceUDN, String containerID, String searchCriteria,
                                 SearchCondition searchConditionStr, String filter, int startingIndex, int requestedCount)
            throws RemoteException {
        UPnPAVObject avObject[] = null;
        String searchCondition = null;
        if (searchConditionStr == SearchCondition.AnyOfTheWord) {
            searchCondition = SEARCH_CONDITION_STR_CONTAINS;
        } else if (searchConditionStr == SearchCondition.ExactPhrase) {
            searchCondition = SEARCH_CONDITION_STR_EXACTPHRASE;
        } else {
            return avObject;
        }

        if (mIsControlPointRunning) {
            avObject = mControlPoint.search(deviceUDN, containerID, searchCriteria, searchCondition, filter, startingIndex, requestedCount);
        }
        else
        {
            if (deviceUDN != null && deviceUDN.compareTo(mDeviceUDN) == 0) {
                avObject = mControlPoint.search(deviceUDN, containerID, searchCriteria, searchCondition, filter, startingIndex, requestedCount);
            }
        }
        return avObject;
    }

    public String getProtocolInfo(String udn) throws RemoteException {
        String protocolInfo = null;
        if (mIsControlPointRunning) {
            protocolInfo = mControlPoint.getProtocolInfo(udn);
        }
        return protocolInfo;
    }

    public String[] getTransportInfo(String udn, int instanceID) throws RemoteException {
        String[] transportInfo = null;
        if (mIsControlPointRunning) {
            transportInfo = mControlPoint.getTransportInfo(udn, instanceID);
        }
        return transportInfo;
    }

    /**
     * Replaces any earlier callbacks with exactly one of each. It then posts NOTIFY_UPNP_ENABLED,
     * so the new client receives serviceEnabled on the handler thread.
     */
    public void registerDLNACPAndDMSCallbacks(IUPnPControlPointCallbacks callback, IUPnPMediaServerCallbacks serverCallback) {
        Alog.i(TAG, "registerDLNACPAndDMSCallbacks: ");
        // Clear the register call back list.
        mCallbackList.clear();
        mCallbackList.add(callback);

        mServerCallbackList.clear();
        mServerCallbackList.add(serverCallback);

        mHandler.sendEmptyMessage(NOTIFY_UPNP_ENABLED);
    }

    /**
     * Removes only matching instances. Messages already queued are delivered to whatever the lists
     * hold when they are handled.
     */
    public void unRegisterDLNACPAndDMSCallbacks(IUPnPControlPointCallbacks callback, IUPnPMediaServerCallbacks serverCallback) {
        Alog.i(TAG, "unRegisterDLNACPAndDMSCallbacks: ");
        // Remove the registered callbacks.
        mCallbackList.remove(callback);

        mServerCallbackList.remove(serverCallback);
    }

    public int prepareToRemoveAndScan() throws RemoteException {
        int ret = -1;
        if (mIsControlPointRunning) {
            ret = mControlPoint.prepareToRemoveAndScan();
        }
        return ret;
    }

    public int searchDevice(final String udn) throws RemoteException {
        int ret = -1;
        if (mIsControlPointRunning) {
            ret = mControlPoint.searchDevice(udn);
        }
        return ret;
    }

    public boolean isSubscribed(String udn) {
        boolean ret = false;
        if (mIsControlPointRunning) {
            ret = mControlPoint.isSubscribed(udn);
        }
        return ret;
    }

    public void subscribe(String udn) {
        if (mIsControlPointRunning) {
            mControlPoint.subscribe(udn);
        }
        return;
    }

    /**
     * Setting stopPlaylist ends a running setStreamingPlaylist loop before its next chunk. It is
     * set only while the control point runs.
     */
    public void unSubscribe(String udn) {
        if (mIsControlPointRunning) {
            stopPlaylist = true;
            mControlPoint.unSubscribe(udn);
        }
        return;
    }

    /**
     * Returns -1 while stopped or when the total length is under PLAYLIST_MAX_SIZE_PER_OBJECT. It
     * returns JNI_E_PARAMETER_NULL for negative sizes or a null array,
     * JNI_E_FUNCTION_NOT_SUPPORTED when the renderer lacks the action, and JNI_E_PLAY_ONGOING when
     * another send is running. Otherwise it sends objects in chunks, first with action "Initial"
     * and then "Continue", while no stop is requested, the last chunk succeeded, objects remain
     * and the unsent budget exceeds the chunk size.
     */
    public int setStreamingPlaylist(String udn, final UPnPAVObject avObject[], final int playlistFirstChunkSize,
                                    final int playlistTotalLengthAvail) throws RemoteException {
        int retvalue = -1;
        int loopValue = 0;
        int index = 0;
        int totalSent = 0;
        int objectLength = 0;

        ArrayList<UPnPAVObject> objList = new ArrayList<UPnPAVObject>();

        if (mIsControlPointRunning) {
            stopPlaylist = false;
            // Re-initializes the media server with the local UDN before any local object URLs are
            // rewritten below.
            mMSBinder.InitializeMediaServer(getLocalServerUDN());
            if (playlistFirstChunkSize < 0 || playlistTotalLengthAvail < 0 || avObject == null)
                retvalue = JNI_E_PARAMETER_NULL;
            else {
                if (mControlPoint.checkIfActionExist(udn, "AVT", "SetStreamingPlaylist") == 1) {
                    objectLength = avObject.length;

                    if (playlistTotalLengthAvail < PLAYLIST_MAX_SIZE_PER_OBJECT) {
                        Alog.e(TAG, "playlist: playlistTotalLengthAvail is less than size of 1 item:\n");
                        retvalue = -1;
                    } else {
                        if (playGoingOn == false) {
                            playGoingOn = true;
                            retvalue = 0;
                            String action = "Initial";
                            while ((stopPlaylist != true) && (retvalue == 0) && (index < objectLength) &&
                                    ((playlistTotalLengthAvail - totalSent) > playlistFirstChunkSize)) {
                                objList.clear();

                                // Add objects while the accumulated size, including the next object, stays below the chunk size
                                for (loopValue = avObject[index].getIntegerValue(64); loopValue < playlistFirstChunkSize;
                                        loopValue += avObject[index].getIntegerValue(64)) {
                                    String localUDN = getLocalServerUDN();
                                    // Local-server objects get the same URL rewriting as setUrl,
                                    // done in place on the caller's array.
                                    if (localUDN != null && localUDN.compareTo(avObject[index].getStringValue(66)) == 0) {
                                        String newPath = changeLocalServerIP(avObject[index].getResourceValue(35, 0));
                                        String albumArt = changeLocalServerIP(avObject[index].getStringValue(22));
                                        avObject[index].setAlbumArt(albumArt);

                                        if (avObject[index].getNumOfRes() > 1) {
                                            avObject[index].setResourceValue(35, 1,
                                                    changeLocalServerIP(avObject[index].getResourceValue(35, 1)));
                                        }
                                        if (newPath != null) {
                                            avObject[index].setResourceValue(35, 0, newPath);
                                        }
                                    }
                                    objList.add(avObject[index]);
                                    index++;

                                    if (index >= objectLength)
                                        break;
                                }

                                retvalue = mControlPoint.setStreamingPlaylist(udn, objList.toArray(new UPnPAVObject[objList
                                        .size()]), playlistFirstChunkSize, playlistTotalLengthAvail, action);

                                Alog.i(TAG, "playlist: return value: " + retvalue);
                                // A result above 1000 means success, and the excess is added to
                                // totalSent. For example, 1012 adds 12. A failure on the first
                                // chunk gives -1. A later failure gives the number of objects sent
                                // in earlier chunks: a failing third chunk of 10 leaves index 30,
                                // so the result is 20.
                                if (retvalue > 1000) {
                                    retvalue = retvalue - 1000;
                                    totalSent += retvalue;
                                    Alog.i(TAG, "playlist: totally sent: " + index + "   recurringSize: " + totalSent
                                            + ",  playlistTotalLengthAvail: " + playlistTotalLengthAvail);
                                    retvalue = 0;
                                } else if (index == objList.size()) {
                                    Alog.d(TAG, "playlist: error in first chunk: " + retvalue);
                                    retvalue = -1;
                                } else {
                                    retvalue = index - objList.size();
                                    Alog.d(TAG, "playlist: error in later chunks, total sent: " + retvalue);
                                }

                                action = "Continue";
                            }
                            playGoingOn = false;
                            // A successful run that leaves more than one object unsent because the
                            // budget ran out reports JNI_E_PLAYLISTSIZE_EXCEEDS. One leftover
                            // object still counts as success.
                            final int finalcount = objectLength - index;
                            Alog.d(TAG, "playlist: final count:" + finalcount);
                            if ((retvalue == 0) && (finalcount > 1))
                                retvalue = JNI_E_PLAYLISTSIZE_EXCEEDS;
                        } else {
                            Alog.i(TAG, "playlist: previous playlist is going on\n");
                            retvalue = JNI_E_PLAY_ONGOING;
                        }
                    }
                } else {
                    retvalue = JNI_E_FUNCTION_NOT_SUPPORTED;
                }
            }
        }
        return retvalue;
    }

    public UPnPPlaylist getPlaylistInfo(String udn) throws RemoteException {
        UPnPPlaylist playList = null;

        if (mIsControlPointRunning) {
            playList = mControlPoint.getPlaylistInfo(udn);
        }
        return playList;
    }

    public int tadPause(String udn) {
        int pauseValue = -1;

        if (mIsControlPointRunning) {
            pauseValue = mControlPoint.tadPause(udn);
        }
        return pauseValue;
    }

    public int tadTimeSeek(String udn, String seekTime) {
        int seekBytimeValue = -1;

        if (mIsControlPointRunning) {
            seekBytimeValue = mControlPoint.tadTimeSeek(udn, seekTime);
        }
        return seekBytimeValue;
    }

    public String tadGetPlaybackPosition(String udn) {
        String playbackPosition = null;

        if (mIsControlPointRunning) {
            playbackPosition = mControlPoint.tadGetPlaybackPosition(udn);
        }
        return playbackPosition;
    }

    public int setSubtitleInfo(String udn, UPnPAVObject avObject) {
        int result = -1;

        if (mIsControlPointRunning) {
            result = mControlPoint.getRendererItemInfo(udn, avObject);
        }
        return result;
    }

    /**
     * Works without a running control point. Null arguments give -1, and more than 300 objects
     * give JNI_E_PLAYLISTSIZE_EXCEEDS without saving.
     */
    public int savePlaylist(String playlistName, String objectID, UPnPAVObject[] objects) throws RemoteException {
        int ret = -1;

        if ((objects != null) && (playlistName != null)) {
            Alog.d(TAG, "save playlist: " + playlistName + "   No of objects: " + objects.length);

            if (objects.length <= PLAYLIST_MAX_ALLOWED) {
                ret = mPlaylistManager.savePlaylist(playlistName, objectID, objects);
            } else {
                ret = JNI_E_PLAYLISTSIZE_EXCEEDS;
            }
        } else {
            Alog.e(TAG, "ERROR in savePlaylist");
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns null for a null name. Otherwise the playlist manager's result is returned unchanged.
     */
    public UPnPAVObject[] getSavedPlaylist(String playlistName, String objectID) {
        UPnPAVObject[] playlistObject = null;

        Alog.d(TAG, "getSaved playlist: " + playlistName);
        if (playlistName != null) {
            playlistObject = mPlaylistManager.getSavedPlaylist(playlistName, objectID);
        }
        return playlistObject;
    }

    public String[] getSavedPlaylistNames(String objectID) {
        return mPlaylistManager.getSavedPlaylistNames(objectID);
    }

    /**
     * Both names must be non-null, or false is returned without calling the manager.
     */
    public boolean renamePlaylist(String oldname, String newName, String objectID) {
        boolean result = false;

        Alog.d(TAG, "rename:  oldname: " + oldname + "   newName: " + newName);

        if (oldname != null && newName != null) {
            result = mPlaylistManager.renamePlaylist(oldname, newName, objectID);
        }
        return result;
    }

    public boolean deletePlaylist(String playlistName, String objectID) {
        boolean result = false;

        Alog.d(TAG, "delete playlist: " + playlistName);
        if (playlistName != null) {
            result = mPlaylistManager.deletePlaylist(playlistName, objectID);
        }
        return result;
    }

    /**
     * Negative track indexes are refused with -1 before reaching the renderer.
     */
    public int selectTrack(String udn, int trackIndex) throws RemoteException {
        int ret = -1;
        Alog.d(TAG, "Select track: " + trackIndex);
        if (mIsControlPointRunning && trackIndex >= 0) {
            ret = mControlPoint.selectTrack(udn, trackIndex);
        }
        return ret;
    }

    /**
     * Same fallback as browse: while the control point is stopped, only the device's own UDN is
     * accepted. All three arguments must be non-null in either case.
     */
    public int setLastPlaybackPosition(String udn, String objectId, String position) {
        int ret = -1;
        
        Alog.d(TAG, "set lastplayback position: " + position);

        if (mIsControlPointRunning && (udn != null && objectId != null && position != null)) {
            ret = mControlPoint.setLastPlaybackPosition(udn, objectId, position);
        } else {
            if (udn != null && udn.compareTo(mDeviceUDN) == 0 && objectId != null && position != null) {
                ret = mControlPoint.setLastPlaybackPosition(udn, objectId, position);
            }
        }

        return ret;
    }

    /**
     * Returns 0 while the control point is stopped. mediaServerDeviceArriving then stores port 0,
     * and changeLocalServerIP skips rewriting while the port is 0.
     */
    private int getPort() {
        int retval = 0;
        if (mIsControlPointRunning) {
            retval = mControlPoint.getPort();
        }
        return retval;
    }

    
    /**
     * Enables or disables DLNA logs.
     * 
     * @param value 0 for false and 1 for true
     */
    public void SetEnableDLNALog(int value){
        if (mIsControlPointRunning){
            mControlPoint.SetEnableDLNALog(value);
            Alog.i(TAG, " UPnPCPMSBinder: SetEnableDLNALog: Value: "+value );
        }
        else
        {
            Alog.e(TAG, " UPnPCPMSBinder: SetEnableDLNALog: ControlPoint is not started. \n");
        }
    }
    
    /**
     * Added to Get DLNA Log Status.
     * 
     * @return 0 for false and 1 for true
     */
    public int GetEnableDLNALog(){
        int retval = 0;
        if (mIsControlPointRunning){
            retval = mControlPoint.GetEnableDLNALog();
            Alog.i(TAG, " UPnPCPMSBinder: GetEnableDLNALog: Value: "+retval );
        } else {
            Alog.e(TAG, " UPnPCPMSBinder: GetEnableDLNALog: ControlPoint is not started. \n");
        }
        return retval;
    }

    /**
     * Under mLocalDMSLock, it marks the server running, initializes it with the device UDN, starts
     * it, starts a scan, and registers this binder for media server events. It then tells clients
     * that the local server has arrived. A second call while running only logs.
     */
    private void startLocalDMS() {
        synchronized (mLocalDMSLock) {
            if (mlocalDMSRunState == false) {
                Alog.i(TAG, "startLocalDMS");
                mlocalDMSRunState = true;
                mMSBinder.InitializeMediaServer(mDeviceUDN);
                mMSBinder.startLocalDMS();
                scanForUpdates();
                mMSBinder.addUPnPEventListener(this);
                sendArrivalLeavingMessage(mDeviceUDN, true);
            } else {
                Alog.i(TAG, "startLocalDMS: Already started.");
            }
        }
    }
    @Override
    public void onInternalSystemUpdate(String publisherName, long updateID) {
        Alog.i(TAG, "onInternalSystemUpdate: "+updateID);
        final Message msg = Message.obtain(mHandler, NOTIFY_INTERNAL_SYS_UPDATE_ID);
        final Bundle data = new Bundle();
        data.putString(UDN, publisherName);
        data.putLong(UPDATE_ID, updateID);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onStartFolderScan(String publisherName, int folderType) {
        Alog.i(TAG, "onStartFolderScan: "+folderType);
        final Message msg = Message.obtain(mHandler, NOTIFY_INTERNAL_FOLDER_SCAN_STARTED);
        final Bundle data = new Bundle();
        data.putString(UDN,publisherName);
        data.putInt("FOLDER_NAME", folderType);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onInternalContainerUpdate(String publisherName, String containerName, long updateID) {
        Alog.i(TAG, "onInternalContainerUpdate: "+containerName);
        final Message msg = Message.obtain(mHandler, NOTIFY_INTERNAL_CONTAINER_UPDATE_ID);
        final Bundle data = new Bundle();
        data.putString(UDN, publisherName);
        data.putString("CONTAINER_NAME", containerName);
        data.putLong(UPDATE_ID, updateID);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFolderScanCompleted(String publisherName, int folderType) {
        Alog.i(TAG, "onFolderScanCompleted: "+folderType);
        final Message msg = Message.obtain(mHandler, NOTIFY_INTERNAL_FOLDER_SCAN_COMPLETED);
        final Bundle data = new Bundle();
        data.putString(UDN,publisherName);
        data.putInt("FOLDER_NAME", folderType);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Stop local media server.
     */
    private void stopLocalDMS() {
        synchronized (mLocalDMSLock) {
            if (mlocalDMSRunState == true) {
                Alog.i(TAG, "stopLocalDMS");
                mlocalDMSRunState = false;
                mMSBinder.stopLocalDMS();
                sendArrivalLeavingMessage(mDeviceUDN, false);
                mMSBinder.stopDBInsert();
                mMSBinder.removeUPnPEventListener();
            } else {
                Alog.i(TAG, "stopLocalDMS: Already stopped.");
            }
        }
    }

    public void scanForUpdates() {
        mMSBinder.scanForUpdates();
    }

    /**
     * Needs the local server running and a non-null UDN. The low-priority thread checks PUBLIC
     * sharing and Wi-Fi again when it runs, so a change made between the call and the thread start
     * stops the network server from starting.
     */
    private void startNetworkDMS(final String friendlyName, final String udn) {
        if (mlocalDMSRunState == true) {
            if (udn != null) {
                Thread thread = new Thread(TAG+"_1") {
                    @Override
                    public void run() {
                        if (mfileShareState == FileSharingState.PUBLIC && mWifiSate == true) {
                            mMSBinder.InitializeMediaServer(mDeviceUDN);
                            mMSBinder.startNetworkDMS(friendlyName);
                        }
                        else {
                            Alog.e(TAG, "startNetworkDMS: Status: Failed due to either mfileShareState!=PUBLIC or mWifiSate==false");
                        }
                    }
                };
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            } else {
                Alog.e(TAG, "startNetworkDMS: Status: Failed due to either binder or deviceUDN is NULL");
            }
        } else {
            Alog.e(TAG, "Local DMS is not running, network DMS not started");
        }
    }

    /**
     * Builds a device description of the local server with fixed model fields and the current
     * friendly name, and posts it as a server arrival or departure. This is how clients learn of
     * the local server, because mediaServerDeviceArriving and mediaServerDeviceLeaving filter out
     * its UDN.
     */
    private void sendArrivalLeavingMessage(String udn, boolean isArriving) {
        final UPnPDeviceInfo serverInfo = new UPnPDeviceInfo();
        serverInfo.setUdn(udn);
        serverInfo.setModelDescription("Philips Micro Server");
        serverInfo.setModelName("Philips Micro Server");
        serverInfo.setModelNumber("2k14Android");
        serverInfo.setFriendlyName(mFriendlyName);
        serverInfo.setPlaybackPositionSupport(1);
        serverInfo.setSearchSupport(1);
        serverInfo.setSubtitleSupport(0);
        final Message msg = Message.obtain();

        if (isArriving) {
            msg.what = NOTIFY_SERVER_ARRIVING;
        } else {
            msg.what = NOTIFY_SERVER_LEAVING;
        }
        msg.obj = serverInfo;
        mHandler.sendMessage(msg);
    }

    private void stopNetworkDMS() {
        mMSBinder.stopNetworkDMS();
    }

    /**
     * Announces the server leaving, renames it, then announces it arriving again, so clients
     * refresh the shown name. It does nothing before initializeStack has set the UDN.
     */
    public void setName(String friendlyName) {
        String localUDN = getLocalServerUDN();
        if(localUDN!=null){
            sendArrivalLeavingMessage(localUDN, false);
            mFriendlyName = friendlyName;
            mMSBinder.setName(friendlyName);
            sendArrivalLeavingMessage(localUDN, true);
        }
    }
    
    /**
     * OFF stops both servers. LOCAL keeps only the local server. PUBLIC starts the local server,
     * and also the network server when Wi-Fi is up and the control point is STARTED. Otherwise
     * networkChangeNotification or initializeStack starts it later.
     */
    public void onFileSharingStatusChanged(FileSharingState state) {
        Alog.i(TAG, "file sharing status changed to : " + state+", WIFI state: "+mWifiSate);
        mfileShareState = state;

        if (mfileShareState == FileSharingState.OFF) {
            stopLocalDMS();
            stopNetworkDMS();
        } else if (mfileShareState == FileSharingState.LOCAL) {
            startLocalDMS();
            stopNetworkDMS();
        } else {
            startLocalDMS();

            if (mWifiSate)
            {
                if(mControlpointStatus == ControlpointStatus.STARTED)
                {
                    startNetworkDMS(mFriendlyName, mDeviceUDN);
                }
            }
        }
    }

    /**
     * Returns mDeviceUDN, which is null before initializeStack.
     */
    private String getLocalServerUDN() {
        return mDeviceUDN;
    }

    /**
     * Static delegate to the media server binder's thumbnail lookup. It needs no instance.
     */
    public static  String getThumbnailfilePath(String path, int tag)
    {
       return UPnPMediaServerBinder.getThumbnail(path, tag);

    }
}
