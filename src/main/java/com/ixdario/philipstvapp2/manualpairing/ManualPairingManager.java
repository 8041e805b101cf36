/*
 * Checks whether manually added TVs are still reachable by asking each one for its system
 * information over JSON, and keeps retrying for the selected TV. Once start registers the handler
 * for Wi-Fi and network messages, enabling Wi-Fi triggers a rescan of the selected device and
 * disabling Wi-Fi reports it unreachable. A rescan is sent only when the JSON service is running
 * and the device's stored BSSID matches the current one. Errors reported back through the
 * discovery callback schedule the next rescan on the same handler, forming a retry loop that stop
 * ends by clearing pending messages.
 */
package com.ixdario.philipstvapp2.manualpairing;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.IDeviceService;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.manualpairing.ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.IAppService;
import com.ixdario.philipstvapp2.services.SystemInfoService;
import com.ixdario.philipstvapp2.services.SystemInfoService.REQUEST_TYPE;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

/**
 * This class provides access to functionalities implemented to add TV manually.
 *
 */
public class ManualPairingManager implements IAppService,Handler.Callback,ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback {

	private static final String LOG = "ManualPairingManager";
	/**
	 * Delay before the next rescan when the reported error type is negative.
	 */
	private final long MANUAL_PAIR_RESCAN_TIMEOUT = 10000;
	/**
	 * Delay used for non-negative error types, so these are retried sooner than negative ones.
	 */
	private final long MANUAL_PAIR_TMP_ERR_SCAN_TIMEOUT = 5000;
	/**
	 * Poll interval used while waiting for the JSON service to start.
	 */
	private final long MANUAL_PAIR_INIT_SCAN_TIMEOUT = 1000 ;
	/**
	 * Local message code; handleMessage treats any what of 1000 or more as local, so this value
	 * must stay at or above 1000.
	 */
	private final int RESCAN_MANUALY_PAIRED_DEVICE = 1000;
	
	private final AppEngine mEngine;
	
	/**
	 * Created with this as its callback, so both pump messages and the delayed rescans arrive in
	 * handleMessage, on the thread whose looper the Handler binds at construction.
	 */
	private final Handler mHandler = new Handler(this);
	private boolean mIsStarted = false;
	
	//Interested messages
	private MessageID[] mMessageIDs = new MessageID[] {
            MessageID.NM_WIFI_DISABLED,
            MessageID.NM_WIFI_ENABLED,
            MessageID.NM_NETWORK_CHANGED
    };
	
	public ManualPairingManager(AppEngine engine){
		mEngine = engine;
	}
	
	
	/**
	 * This functionality provide access to get system information. 
	 * 
	 * @param prodName
	 * @param ipAdress
	 * @param port
	 * @param isManuallyEntered - track if request initiated by user
	 * @param requestType
	 * @param callback
	 */
    public static void getSystemInfo(String prodName, String ipAdress, String port, boolean isManuallyEntered,REQUEST_TYPE requestType , IManualTVDiscoveryServiceCallback callback){
    	// A new service object is made for each request, carrying the callback that receives the
    	// result or the error.
    	ManualTVDiscoveryService service = new ManualTVDiscoveryService(prodName, ipAdress, port, isManuallyEntered ,requestType,  callback);
    	service.getSystemInfo();
    }
    
    public void rescanSelectedDevice(){
    	if(mEngine != null){
    		// Instead of giving up, the rescan is posted again after one second, so it keeps
    		// retrying until the JSON service runs or stop clears the queue.
    		if(mEngine.getJsonService().isRunning()==false){
    			TLog.e(LOG, "rescanSelectedDevice()==> JsonServie not running");
    			
    			Message msg = mHandler.obtainMessage(RESCAN_MANUALY_PAIRED_DEVICE);
		    	mHandler.sendMessageDelayed(msg,MANUAL_PAIR_INIT_SCAN_TIMEOUT);
    			return;
    		}
    	AppDevice device = mEngine.getSelectedDevice();
    	if(mEngine.getBaseContext()==null){
    		return;
    	}
    	String bssid = AppUtils.getBSSID(mEngine);
    	// Passing this as the callback routes an error into onSystemInfoError, which re-posts the
    	// rescan; a success ends the loop because onSystemInfoReceived does nothing.
    	rescanManualyPairedDevice(device,bssid ,this);
    	}
    }
    
    /**
     * Check if device is available on local network
     */
    private void rescanManualyPairedDevice(AppDevice device, String bssid, IManualTVDiscoveryServiceCallback callBack){

		if (mEngine == null || mEngine.getJsonService().isRunning() == false) 
			return;
		
		// Only manually added devices whose stored BSSID matches the current one are probed; the
		// comparison ignores case, so a BSSID stored in lower case still matches the same BSSID in
		// upper case.
		if(device != null && device.getDbDevice() != null && device.isManuallyAdded() && 
				device.getDbDevice().getBssId() != null && device.getDbDevice().getBssId().equalsIgnoreCase(bssid)){
			// A stored expected certificate selects the HTTPS JSON request; without one, the plain
			// HTTP JSON request is used.
			REQUEST_TYPE reqType = device.getDbDevice().getExpectedCertificate() != null ? SystemInfoService.REQUEST_TYPE.HTTPS_JSON :
				SystemInfoService.REQUEST_TYPE.HTTP_JSON;
			//If device is available, system information shall be received
			getSystemInfo(LOG, device.getDbDevice().getIPAddress(),device.getDbDevice().getPort(), false, reqType , callBack);
		}
    }
	
    public void rescanAllManualyPairedDevices(){
    	if(mEngine != null){
        	List<AppDevice> devices = mEngine.getDeviceManager().getAccessibleDevices(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        	if(devices != null){
        		String bssid = AppUtils.getBSSID(mEngine);
        		for(AppDevice device : devices){
        			// A null callback means failures from this bulk scan are not retried, unlike
        			// failures on the selected-device path.
        			rescanManualyPairedDevice(device,bssid ,null);
        		}
        	}
    	}
    }
    
    /**
     * Handle message posted through message pump engine
     */
	@Override
	public boolean handleMessage(Message msg) {

		// Message codes from 1000 on are local to this manager
		if (msg.what >= 1000) {

			switch (msg.what) {

			case RESCAN_MANUALY_PAIRED_DEVICE:
				rescanSelectedDevice();
				break;
			}

		} else {
			// Codes below 1000 come from the message pump and are mapped back to a MessageID.
			MessageID messageType = MessageID.getID(msg.what);
			TLog.d(LOG, "messageType:" + messageType.name());
			switch (messageType) {

			case NM_WIFI_DISABLED:
				// Send message to notify that manuely paired device is not reachable
				AppDevice selectedDevice = mEngine.getSelectedDevice();
				if (selectedDevice != null) {
					MessagePumpEngine.sendAppMessage(MessageID.MANUALY_ADDED_DEVICE_UNREACHABLE,
							selectedDevice.getDeviceIPAddress());
				}
				break;
			case NM_WIFI_ENABLED:
				//Send request to rescan device
				rescanSelectedDevice();
				break;

			default:
				break;
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * Handles callback from ManualTVDiscoveryService.
	 * After error from service, rescan timeout shall be added.
	 */
	@Override
	public void onSystemInfoError(int errType, String ipAddress,String errorMsg) {
		TLog.e(LOG, "onSystemInfoError()==> " + errType + " , " + ipAddress
				+ " ," + errorMsg);
		
		Message msg = mHandler.obtainMessage(RESCAN_MANUALY_PAIRED_DEVICE);
		// Example: errType -1 waits 10000 ms before the next rescan, while errType 2 waits 5000
		// ms.
		if(errType < 0){
			mHandler.sendMessageDelayed(msg,MANUAL_PAIR_RESCAN_TIMEOUT);
		}else{
			mHandler.sendMessageDelayed(msg,MANUAL_PAIR_TMP_ERR_SCAN_TIMEOUT);
		}
	}
	
	/**
	 * Not to be used
	 */
	@Override
	public void onSystemInfoReceived(TVDevice tvDevice) {

	}
	
	// ----------------------------------------------------------------------
    // interface IAppService
    // ----------------------------------------------------------------------
	@Override
	public AppServiceType getServiceType() {
		return IAppService.AppServiceType.MANUAL_PAIRING_MANAGER;
	}

	@Override
	public boolean isWifiDependent() {
		return false;
	}

	@Override
	public boolean isRunning() {
		return mIsStarted;
	}

	@Override
	public void start() {
		// Subscribes to the messages in mMessageIDs; stop passes the same array to unsubscribe.
		MessagePumpEngine.addAppMessageHandler(mHandler, mMessageIDs);
		mIsStarted = true;
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void stop() {
		MessagePumpEngine.removeAppMessageHandler(mHandler, mMessageIDs);
		// A null token removes every pending rescan message, which ends the retry loop.
		mHandler.removeCallbacksAndMessages(null);
		mIsStarted = false;
		
	}

	@Override
	public void forceRescan() {

	}
}
