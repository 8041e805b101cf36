package com.ixdario.philipstvapp2.manualpairing;

import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.device.IpDetails;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.device.TVDiscoveryHelper;
import com.ixdario.philipstvapp2.services.SystemInfoService;
import com.ixdario.philipstvapp2.utils.AnalyticsUtils;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.utils.TLog;

/**
 * This is the class provide access to retrieve TV information using ip and port. 
 *
 */
public class ManualTVDiscoveryService implements DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {
	
	private final static String LOG = "ManualTVDiscoveryService";
	private final IManualTVDiscoveryServiceCallback mCallBack;
	private final String mServiceName;
	private final boolean mIsManualyEnteredRequest;
	private final String mHostPort;
	private final String mHostIp;
	private final SystemInfoService.REQUEST_TYPE  mRequestType;

	
	/**
	 * Built through ManualPairingManager.getSystemInfo. Each instance serves one request and one
	 * callback.
	 */
	protected ManualTVDiscoveryService(String prodName, String ipAdress, String port, boolean isManuallyEntered, 
			SystemInfoService.REQUEST_TYPE requestType , IManualTVDiscoveryServiceCallback callback) {
		this.mServiceName = prodName;
		this.mHostIp = ipAdress;
		this.mHostPort = port;
		this.mIsManualyEnteredRequest = isManuallyEntered;
		this.mCallBack = callback;
		this.mRequestType = requestType;
	}
	
	/**
	 * This is the method responsible for sending system information request to TV(via json/jointspace)
	 */
	public void getSystemInfo() {
		TLog.d(LOG, "getSystemInfo:" + mHostIp +" mIsManualyEnteredRequest :"+
								mIsManualyEnteredRequest+" service name :"+mServiceName);

		int jVersion = com.ixdario.philipstvapp2.services.SystemInfoService
				.getSystemJsonVersion(mServiceName);
		SystemInfoService service = new SystemInfoService(mHostIp,
				mHostPort, mServiceName, IpDetails.IpServiceSource.PHILIPSTV,
				jVersion, this, mRequestType);
		service.getSerialNOAndSystemInfo();
	}

	@Override
	public void onSystemInfoReceived(TVDevice tvDevice) {
		TLog.d(LOG, "onSystemInfoReceived:" + tvDevice.getName()
				+" for TVAddress :"+tvDevice.getAddress() + " service name :" + mServiceName);
		// A TV without a serial number is not announced as detected, but the callback still
		// receives it.
		if(tvDevice.getSerialNumber() != null){
			TLog.i(LOG,"New deviceFound:"+ tvDevice.getServiceName() + ":" + tvDevice.getName() + ":" + tvDevice.getAddress());
			tvDevice.setManualyAdded(mIsManualyEnteredRequest);
			//Post message to change manually added device to reachable state
			MessagePumpEngine.sendAppMessage(MessageID.MANUALY_ADDED_DEVICE_DETECTED, tvDevice);
		}else{
			//Do not handle if TV does not have Serial Number
			TLog.w(LOG,"Ignoring for TV(No SLNO) " + tvDevice.getAddress());
		}
		
		if(mCallBack != null){
			mCallBack.onSystemInfoReceived(tvDevice);
		}
		
	}
	
	@Override
	public void onSystemInfoError(int errType, String TVAddress,
			String errorMsg) {
		TLog.e(LOG, "SystemSettings Error Received:" + errorMsg
				+" for TVAddress :"+TVAddress + " service name :" + mServiceName);
		
		/*
		
		 TVDiscoveryHelper.checkOneTv is an additional check, after an error
		from Json, to make sure TV is not reachable.
		
		This should only be done if pairing is not an explicit user request
		*/
		
		if(mIsManualyEnteredRequest){
			MessagePumpEngine.sendAppMessage(MessageID.MANUALY_ADDED_DEVICE_SYSTEM_ERROR, TVAddress);
		}else if(!TVDiscoveryHelper.checkOneTv(TVAddress, 1925, 100)){
			MessagePumpEngine.sendAppMessage(MessageID.MANUALY_ADDED_DEVICE_UNREACHABLE, TVAddress);
		}
		
		// The callback runs after the message in every branch, so the caller's retry logic sees
		// every error.
		if(mCallBack!=null){
			mCallBack.onSystemInfoError(errType, TVAddress, errorMsg);
		}
		
		// Traced on every error, whatever branch ran above.
		AnalyticsUtils.traceToGA("connection_retry_for_no_tv_found", null, null,
				"connetion_error_4"); 
	}
	
	public interface IManualTVDiscoveryServiceCallback {
		void onSystemInfoReceived(TVDevice tvDevice);
		void onSystemInfoError(int errType, String TVAddress, String errorMsg);
	}
}
