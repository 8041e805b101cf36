/*
 * Fetches a TV's system information for one address. It first obtains an encrypted serial number,
 * then calls the system API at a chosen JSON version. Results go to the wrapped callback. Errors
 * drive a retry policy that either re-runs the whole fetch with another version or switches to
 * HTTPS and retries without the serial. Each retry changes the tried version, port and certificate
 * settings before calling back in, so one instance serves one device's attempts in sequence.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TVSerialnumberEncrypted;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Timer;
import java.util.TimerTask;

public class SystemInfoService implements DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {
	private static final String LOG = "SystemInfoService";
	private final String mIpAddress;
	private final String mServiceName;
	private final DeviceFunctions.TvSystemInfo.TvSystemInfoCallback mCB;
	private String mPort;
	/**
	 * mJsonVersion is the version the caller supplied and decides whether other versions may be
	 * probed. mTriedJsonVersion is the version actually sent next, and it changes on each retry.
	 */
	private int mJsonVersion;
	private int mTriedJsonVersion;
	private static final int DEFAULT_JSON_VERSION = 0;
	private static final long  DELAYED_TIME_OUT = 5000;
	private Timer mTimer;
	private String mCertHostName;
	public enum REQUEST_TYPE {
		HTTP_JSON,
		HTTPS_JSON
	}
	private String mExpectedCertificate;
	private final IpDetails.IpServiceSource mIpServiceSource;
	private final boolean mFromDNS;

	public SystemInfoService(String ip, String port, String serviceName, IpDetails.IpServiceSource serviceSource,
	                         int jsonVersion, DeviceFunctions.TvSystemInfo.TvSystemInfoCallback cb ,REQUEST_TYPE request_type, boolean fromDNS)

	{
		mIpAddress = ip;
		mPort = port;
		mServiceName = serviceName;
		mIpServiceSource = serviceSource;
		mFromDNS = fromDNS;
		mCB = cb;
		mJsonVersion = jsonVersion;
		mTriedJsonVersion = jsonVersion;

		// HTTPS requests need the expected CA file name and certificate host name. For HTTP both
		// stay null and are passed on as null.
		if(request_type == REQUEST_TYPE.HTTPS_JSON) {
			mExpectedCertificate = "xtv_ca.crt";
			mCertHostName = "certhost.vendor.example";
		} else {
			mExpectedCertificate = null;
			mCertHostName = null;
		}
	}

	// Fetches the serial number before calling the System API
	public void getSerialNOAndSystemInfo() {

		// Both outcomes continue to getSystemInfo, so a missing serial only drops the serial from
		// the request rather than ending the attempt.
		TVSerialnumberEncrypted SerialDev = new TVSerialnumberEncrypted(mIpAddress,null,null,mCertHostName,new DeviceFunctions.IFetchTVSerialNo.FetchTVSerialNoCallback() {
			@Override
			public void onSuccess(String serialNo) {
				TLog.d(LOG, " service name :" + mServiceName);
				getSystemInfo(serialNo);
			}

			@Override
			public void onError() {
				TLog.d(LOG, " service name :" + mServiceName);
				getSystemInfo(null);
			}
		});

		// setAsync runs on a new thread, so the callbacks and any retries they trigger come from
		// that thread, not the caller's.
		new Thread(new Runnable() {
			public void run() {
				SerialDev.setAsync();
			}
		}).start();
	}

	public void getSystemInfo(String encryptedSerialNo) {
		TLog.i(LOG, "getSystemInfo()==> " + mIpAddress+" ServiceName:" +mServiceName+","+mTriedJsonVersion);
		// The factory picks the implementation from mTriedJsonVersion and the certificate
		// settings. When it returns null, no request is made and no callback fires.
		DeviceFunctions.TvSystemInfo service = DeviceDiversityFactory
				.getDeviceFunctionSystemInfo(mIpAddress, mPort, mServiceName, mIpServiceSource, this, mTriedJsonVersion,mExpectedCertificate,mCertHostName,mFromDNS);
		if (service != null) {
			service.getAsync(encryptedSerialNo);
		}
		TLog.i(LOG, "getSystemInfo()==> End");
	}

	@Override
	public void onSystemInfoReceived(TVDevice device) {
		TLog.d(LOG, "onSystemInfoReceived "+"Address:" + device.getAddress()+ " ServiceName:"+device.getServiceName()
				+",deviceid:"+device.getDeviceId() + ", source:" + device.getEpgSource());
		mCB.onSystemInfoReceived(device);
		// Success re-arms the one-time -18 retry for later calls on this instance.
		needTryAgain = true;
	}

	private boolean needTryAgain = true;
	@Override
	public void onSystemInfoError(int errorCode, String error, String ip) {
		TLog.w(LOG, "onSystemInfoError()==> " + errorCode + " >> " + error + " >> " + ip);
		TLog.w(LOG, "onSystemInfoError()==>mJsonVersion:" + mJsonVersion + " ,mTriedJsonVersion:" + mTriedJsonVersion);
		// Missing serial number (-18): retry once from the default version
		if(errorCode == -18 && needTryAgain) {
			//try again;
			TLog.e(LOG, "onSystemInfoError()==> try again");
			needTryAgain = false;
			mTriedJsonVersion = DEFAULT_JSON_VERSION;
			getSerialNOAndSystemInfo();

		} else {
			// Any error other than a first -18 also re-arms that retry.
			needTryAgain=true;
			if (errorCode == 404 || errorCode == 403) {
				// Versions are probed only when the caller gave version 0. For example, 0 gets a
				// 404, so 1 is tried; then 5, then 6; a 404 at 6 is reported. A tried version
				// outside 0, 1, 5 and 6 falls to the default branch, which makes no callback.
				if (mJsonVersion == DEFAULT_JSON_VERSION) {
					switch (mTriedJsonVersion) {
						case DEFAULT_JSON_VERSION:
							mTriedJsonVersion = 1;
							getSerialNOAndSystemInfo();
							break;
						case 1:
							mTriedJsonVersion = 5;
							getSerialNOAndSystemInfo();
							break;
						case 5:
							//try current version + 1
							mTriedJsonVersion = 6;
							getSerialNOAndSystemInfo();
							break;
						case 6:
							//MAX default json version. no  more version to try.
							mCB.onSystemInfoError(errorCode, error, ip);
							break;
						default:
							break;
					}
				} else {
					//The version in mDNS is available but not valid
					mCB.onSystemInfoError(errorCode, error, ip);
				}
			} else if (errorCode == AppConst.RET_SYSTEM_PORT_PROTOCOL_EXCEPTION ) {
				// HTTP not supported, retry over HTTPS
				TLog.d(LOG, "get error message from system API, try HTTPS with port 1926");
				mPort=String.valueOf(NsdConst.HTTPS_JSON_PORT);
				// mJsonVersion becomes the HTTPS_JSON ordinal, 1, so a later 403 or 404 skips
				// version probing and goes straight to the callback. The retry sends version 6 and
				// no serial.
				mJsonVersion = REQUEST_TYPE.HTTPS_JSON.ordinal();
				mTriedJsonVersion = 6;
				mExpectedCertificate = "xtv_ca.crt";
				mCertHostName = "certhost.vendor.example";
				getSystemInfo(null);
			} else {
				TLog.e(LOG, "onSystemInfoError()==> onSystemInfoError..");
				mCB.onSystemInfoError(errorCode, error, ip);
			}
		}
	}

	/**
	 * Reads a leading version number from a service name of the form number, underscore, rest.
	 * "6_TV" gives 6. A null name, a name with no '_', or one starting with '_' gives 0. "abc_TV"
	 * fails parsing, is logged, and gives 0.
	 */
	public static int getSystemJsonVersion(String serviceName)
	{
		String splitString = null;
		if (null != serviceName) {
			int index = serviceName.indexOf('_');
			if (index > 0) {
				splitString = serviceName.substring(0, index);
			}
		}

		int version = DEFAULT_JSON_VERSION;
		if(splitString != null) {
			try {
				version = Integer.parseInt(splitString);
			} catch (NumberFormatException e) {
				TLog.e(LOG, "NumberFormatException:" + e.getMessage() + ",for " + splitString + ",in serviceName:" + serviceName);
			}
		}

		return version;
	}

	private final TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			getSerialNOAndSystemInfo();
		}
	};
}
