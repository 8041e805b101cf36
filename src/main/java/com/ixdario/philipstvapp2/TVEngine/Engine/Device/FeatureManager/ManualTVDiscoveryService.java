/*
 * Makes one system-info request to a TV at a given host and port and passes the outcome both to
 * the app message pump and to an optional caller callback. getSystemInfo builds a
 * SystemInfoService, which reports back through onSystemInfoReceived or onSystemInfoError on this
 * object. Each of those methods then forwards the outcome to mCallBack when it is set. Instances
 * are one-shot, since every field is final and set by the constructor.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ManualTVDiscoveryService implements DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {
    private final static String LOG = "ManualTVDiscoveryService";

    private final String mServiceName;
    private final String mHostIp;
    private final String mHostPort;
    private final boolean mIsManualyEnteredRequest;
    private final IManualTVDiscoveryServiceCallback mCallBack;
    private final SystemInfoService.REQUEST_TYPE mRequestType;

    /**
     * The constructor is protected, so code outside this package and its subclasses creates
     * instances through ManualPairingManager.getSystemInfo.
     */
    protected ManualTVDiscoveryService(String serviceName, String hostIp,String port, boolean isManualyEnteredRequest,
                                       SystemInfoService.REQUEST_TYPE requestType, IManualTVDiscoveryServiceCallback callback) {
        mServiceName = serviceName;
        mHostIp = hostIp;
        mHostPort = port;
        mIsManualyEnteredRequest = isManualyEnteredRequest;
        mCallBack = callback;
        mRequestType = requestType;

    }

    public void getSystemInfo() {
        TLog.d(LOG, "getSystemInfo:" + mHostIp +" mIsManualyEnteredRequest :"+mIsManualyEnteredRequest+" service name :"+mServiceName);
        // The JSON API version is looked up by service name and passed to the request together
        // with the chosen HTTP or HTTPS request type.
        int jsonVersion = SystemInfoService.getSystemJsonVersion(mServiceName);
            SystemInfoService service = new SystemInfoService(mHostIp, mHostPort,
                    mServiceName, IpDetails.IpServiceSource.PHILIPSTV, jsonVersion, this,mRequestType, false);
            // Results arrive asynchronously through this object's TvSystemInfoCallback methods.
            service.getSerialNOAndSystemInfo();//requests serial number and system info

    }

    @Override
    public void onSystemInfoReceived(TVDevice device) {
        TLog.d(LOG, "onSystemInfoReceived:" + device.getName() + " for TVAddress :" + device.getAddress() + " service name :" + mServiceName);
        // Only a TV that returns a serial number is broadcast as MANUALY_ADDED_DEVICE_DETECTED.
        // One without a serial number is logged and not broadcast, but the caller is still
        // notified below.
        if (device.getSerialNumber() != null) {
            TLog.i(LOG, "New deviceFound:" + device.getServiceName() + ":" + device.getName() + ":" + device.getAddress());
            // The flag follows the request. Rescans pass false, so the broadcast device carries
            // false here.
            device.setManualyAdded(mIsManualyEnteredRequest);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_DETECTED, device);
        } else {
            TLog.w(LOG, "Ignoring for TV(No SLNO) " + device.getAddress());
            //Ignore TV
        }
        //Notify Callee back
        if (mCallBack != null) {
            mCallBack.onSystemInfoReceived(device);
        }
    }

    @Override
    public void onSystemInfoError(int errorCode, String systemAssistantIp, String error) {
        TLog.e(LOG, "SystemSettings Error Received:" + error + " for TVAddress :" + systemAssistantIp + " service name :" + mServiceName);

        // Only a request for an address the user entered broadcasts the error. Rescans report
        // failures through the callback alone.
        if (mIsManualyEnteredRequest)
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_SYSTEM_ERROR, systemAssistantIp);

        //Notify Callee back
        if (mCallBack != null) {
            // ManualPairingManager uses this call to schedule its next retry, so skipping it would
            // end that loop.
            mCallBack.onSystemInfoError(errorCode, systemAssistantIp, error);
        }

    }

    /**
     * Base Callback interface
     */

    public interface IManualTVDiscoveryServiceCallback {
        void onSystemInfoReceived(TVDevice device);

        void onSystemInfoError(int errorCode, String systemAssistantIp, String error);
    }
}
