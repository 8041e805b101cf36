package com.ixdario.philipstvapp2.services;

import android.content.Context;
import android.os.Handler;

import com.ixdario.philipstvapp2.debug.AppDebugConfig;
import com.ixdario.philipstvapp2.debug.DummyNsdService;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.device.IpDetails;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks TVs found through NSD, keyed by service name, and reports each found or lost TV through
 * MessagePumpEngine. It also serves as the callback for both the NSD helper and the system info
 * requests.
 */
public class JeevesNsdManager implements INsdHelperCallback,
		DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {
	public static final int INIT_CAPACITY = 32;
	private static final String LOG = JeevesNsdManager.class.getSimpleName();

	/**
	 * Collection of devices that are detected via NSD(Network Service
	 * Discovery).
	 */
	private final Map<String, TVDevice> mDiscoveredDevices = new HashMap<String, TVDevice>(
			INIT_CAPACITY);
	/**
	 * A Handler built with no Looper argument binds to the constructing thread, which must have a
	 * Looper.
	 */
	private final Handler mHandler = new Handler();
	private final INsdService mNsdHelper;
	private static final long INITIALIZE_NSD_RETRY_DELAY = 5000;
	private Thread mInitThread = null;
	private Map<String, TVDevice> mOldDiscoveredDevices = null;
	private volatile boolean mIsStopped = false;
	private boolean mIsStartDiscoveryOnInit = false;

	public JeevesNsdManager(final Context context) {
		TLog.i(LOG, "JeevesNsdManager Constructor");

		// Discovery is replaced by a dummy service when the debug config turns NSD detection off.
		if (AppDebugConfig.isDisableTvDetectionViaNsd()) {
			mNsdHelper = new DummyNsdService();
		} else {
			mNsdHelper = new JmdnsHelper(context, this);
		}
	}

	/**
	 * Initializes the NSD helper and starts a pending discovery once the
	 * initialization succeeded.
	 */
	private synchronized void initializeNsd() {
		if (mIsStopped) {
			return;
		}
		final boolean initialized = mNsdHelper.initializeNsd();
		TLog.i(LOG, "initializeNsd()==> initializeNsd:" + initialized
				+ " ,mIsStartDiscoveryOnInit: " + mIsStartDiscoveryOnInit);
		if (!initialized) {
			TLog.w(LOG, "NSD initialization failed, retrying after some time");
		} else if (mIsStartDiscoveryOnInit == true) {
			startDiscovery();
			mIsStartDiscoveryOnInit = false;
			TLog.v(LOG, "initializeNsd()==> set mIsStartDiscoveryOnInit to false");
		}
	}

	public synchronized void start() {
		TLog.i(LOG, "start()");
		mIsStopped = false;

		if (mInitThread == null) {
			// Retries initialization every INITIALIZE_NSD_RETRY_DELAY ms until the helper reports
			// it is initialized or stop() sets mIsStopped. mIsStopped is checked only between
			// sleeps, so the thread can outlive stop() by up to 5 s.
			mInitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					TLog.v(LOG, "InitThread run: " + mIsStopped + " "
							+ mNsdHelper.isInitialized());
					while (mIsStopped != true
							&& mNsdHelper.isInitialized() != true) {
						TLog.v(LOG, "InitThread ==> initializeNsd");
						initializeNsd();
						try {
							Thread.sleep(INITIALIZE_NSD_RETRY_DELAY);
						} catch (final InterruptedException e) {
							TLog.w(LOG, "Interrupted Exception:" + e.getMessage());
						}
						TLog.v(LOG, "InitThread run: " + mIsStopped + " "
								+ mNsdHelper.isInitialized());
					}
					// Clearing this lets a later start() create a new thread, because a Thread
					// object cannot be started twice.
					synchronized (JeevesNsdManager.this) {
						mInitThread = null;
						// A start() that ran while this thread was leaving its loop is honoured here.
						if (mIsStopped != true && mNsdHelper.isInitialized() != true) {
							start();
						}
					}
					TLog.v(LOG, "InitThread  run----End");
				}
			}, LOG);

			try {
				mInitThread.start();
			} catch (final InternalError e) {
				TLog.e(LOG, "InternalError : " + e.toString());
				// This sleep runs while start() holds this object's monitor, so every other
				// synchronized call on this manager waits for up to 5 s.
				try {
					Thread.sleep(INITIALIZE_NSD_RETRY_DELAY);
					mInitThread.start();
				} catch (final InterruptedException ie) {
					TLog.e(LOG, "Interrupted Exception:" + ie.getMessage());
					mInitThread = null;
				} catch (final Error err) {
					TLog.e(LOG, "Error : " + err.toString());
					mInitThread = null;
				} catch (final Exception ex) {
					TLog.e(LOG, "Exception : " + ex.toString());
					mInitThread = null;
				}
			}
		} else {
			TLog.i(LOG, "start thread already started");
		}
	}

	public synchronized void startDiscovery() {
		if (mNsdHelper.isInitialized()) {
			TLog.i(LOG, "startDiscovery()==> call to discovery");
			mNsdHelper.startDiscovery();
		} else {
			// Deferred: initializeNsd() starts the discovery after the helper comes up.
			mIsStartDiscoveryOnInit = true;
			TLog.v(LOG, "startDiscovery()==> set mIsStartDiscoveryOnInit to true");
		}
	}

	public synchronized void stopDiscovery() {
		TLog.i(LOG, "stopDiscovery");
		mIsStartDiscoveryOnInit = false;
		TLog.i(LOG, "stopDiscovery()==> mIsStartDiscoveryOnInit set false");
		// Drops everything posted to the shared handler, not only this class's own posts.
		mHandler.removeCallbacksAndMessages(null);
		clearEnumeratedDevices();
		mNsdHelper.stopDiscovery();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Stops and restarts the discovery. The devices known so far are kept in
	 * an old list until they are detected again or reported as lost.
	 */
	public synchronized void restartDiscovery() {
		// A non-null old list marks a restart in progress. It stays set until
		// clearEnumeratedDevices() nulls it, so repeated restarts in between are ignored.
		if (mOldDiscoveredDevices == null) {
			TLog.i(LOG, "restartDiscovery initiated mDiscoveredDevices: "
					+ (mDiscoveredDevices == null ? "NULL" : mDiscoveredDevices.size()));

			TLog.v(LOG, "restartDiscovery()==> stopDiscovery");
			mNsdHelper.stopDiscovery();

			TLog.v(LOG, "restartDiscovery()==>  new HashMap");
			// The old list is keyed by serial number, while mDiscoveredDevices is keyed by service
			// name. Removals from the old list must therefore use the serial. Devices that share a
			// serial collapse into one entry.
			mOldDiscoveredDevices = new HashMap<String, TVDevice>(mDiscoveredDevices.size());

			for (final TVDevice device : mDiscoveredDevices.values()) {
				TLog.v(LOG,"restartDiscovery()==>mOldDiscoveredDevices PUT " + device.getSerialNumber()
						+ " - " + device.getName());
				mOldDiscoveredDevices.put(device.getSerialNumber(), device);
			}

			TLog.v(LOG, "restartDiscovery()==> clear mDiscoveredDevices");
			// With the map empty, each TV that answers again is reported as newly discovered in
			// onSystemInfoReceived().
			mDiscoveredDevices.clear();

			TLog.v(LOG, "restartDiscovery()==> startDiscovery");
			mNsdHelper.startDiscovery();
		} else {
			TLog.i(LOG, "restartDiscovery already in progress. this event is skipped");
		}
	}

	public synchronized void stop() {
		TLog.i(LOG, "stop");
		mHandler.removeCallbacksAndMessages(null);

		// stop discovery
		stopDiscovery();
		// shutdown the nsd helper
		mNsdHelper.tearDown();
		// report all devices detected via NSD as lost
		synchronized (mDiscoveredDevices) {
			for (final TVDevice device : mDiscoveredDevices.values()) {
				MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV, device);
			}
			mDiscoveredDevices.clear();
		}
		// Set last. The init thread's loop ends at its next check.
		mIsStopped = true;
	}

	@Override
	public synchronized void onTVDeviceDiscovered(final String serviceType,
			final String serviceName, final String serviceIp, final int servicePort,
			SystemInfoService.REQUEST_TYPE requestType) {

		// Add to the collection only if this device previously hasn't been
		// discovered
		if (mDiscoveredDevices.get(serviceName) == null) {
			TLog.d(LOG, "onTVDeviceDiscovered()==> " + serviceName + " : " + serviceIp);

			//The IP Resolved via NSD-$IP/ Sometimes getting extra character '/' in the address so
			//Replacing that with blank here
			String serviceAddress = serviceIp.replace("/", "");

			final int systemJsonVersion = SystemInfoService.getSystemJsonVersion(serviceName);
			// Only the anymote type maps to ANYMOTE; both philipstv RPC types map to PHILIPSTV.
			final IpDetails.IpServiceSource source = "_anymote._tcp.local.".equals(serviceType)
					? IpDetails.IpServiceSource.ANYMOTE : IpDetails.IpServiceSource.PHILIPSTV;
			SystemInfoService sysInfoProvider = new SystemInfoService(serviceAddress, String.valueOf(servicePort),
				serviceName, source, systemJsonVersion, this, requestType);
			/* now we can ask the system info service to do its work */
			TLog.d(LOG, "onTVDeviceDiscovered()==> getSystemInfo...");
			sysInfoProvider.getSerialNOAndSystemInfo();
		} else {
			TLog.i(LOG, "repeate Detectection ignored:" + serviceName + ":" + serviceIp);
		}
	}

	@Override
	public synchronized void onTVDeviceLost(final String serviceName) {
		TLog.e(LOG, "On TV Device Lost Callback Received:" + serviceName);
		deviceLost(serviceName);
	}

	@Override
	public synchronized void onSystemInfoReceived(final TVDevice tvDevice) {
		// Add TV details to the collection only if device's serial number
		// is available, and it was not detected before.
		if (tvDevice.getSerialNumber() != null) {

			synchronized (mDiscoveredDevices) {
				final TVDevice oldDevice = mDiscoveredDevices.get(tvDevice.getServiceName());
				if (null == oldDevice) {
					TLog.v(LOG,"onSystemInfoReceived()==> PUT "+ tvDevice.getServiceName()+" : "+tvDevice.getName()+" : "+tvDevice.getAddress());
					mDiscoveredDevices.put(tvDevice.getServiceName(), tvDevice);
					MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV, tvDevice);
				}else {
					TLog.i(LOG,"onSystemInfoReceived()==> repeat Detection" +tvDevice.getServiceName()+":"+tvDevice.getName()+":"+tvDevice.getAddress());
					oldDevice.onTVResponse();
				}
				//If the old list is not null then the serial number needs to be removed from the list as well
				if(mOldDiscoveredDevices != null) {
					mOldDiscoveredDevices.remove(tvDevice.getSerialNumber());
					TLog.w(LOG,"onSystemInfoReceived()==> remove from Old Device list "+tvDevice.getSerialNumber());
				}
			}
		} else {
			TLog.w(LOG, "Ignoring for TV(No SLNO) " + tvDevice.getAddress());
		}
	}

	@Override
	public synchronized void onSystemInfoError(final int errorCode, final String tvAddress,	final String errorMessage) {
		TLog.e(LOG, "SystemSettings Error Received:" + errorMessage + " for TVAddress :" + tvAddress);
	}

	private void deviceLost(final String serviceName) {
		TLog.i(LOG, "deviceLost:" + serviceName);

		// Removes the device from both lists, so its loss is reported only once. An unknown name
		// is only logged.
		synchronized (mDiscoveredDevices) {
			final TVDevice device = mDiscoveredDevices.get(serviceName);
			if (null != device) {
				mDiscoveredDevices.remove(serviceName);
				if(mOldDiscoveredDevices != null) {
					mOldDiscoveredDevices.remove(device.getSerialNumber());
					TLog.v(LOG,"deviceLost()==> remove from Old Device list "+device.getSerialNumber());
				}
				TLog.i(LOG, "deviceLost service:" + serviceName + 
					", name:" + device.getName() + ",ip:" + device.getAddress());
				MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV, device);
			} else {
				TLog.w(LOG, "deviceLost for already lost TV:" + serviceName);
			}
		}
	}

	/**
	 * Reports all devices still in the old list as lost and drops the list.
	 */
	public synchronized void clearEnumeratedDevices() {
		TLog.i(LOG, "clearEnumeratedDevices()==> "+
				(mOldDiscoveredDevices != null ? mOldDiscoveredDevices.size() : "Empty"));

		if(mOldDiscoveredDevices != null) {
			for (final TVDevice device : mOldDiscoveredDevices.values()) {
				TLog.w(LOG,"    send Lost Item "+
						device.getServiceName()+", name:"+device.getName()+",ip:"+device.getAddress());
				MessagePumpEngine.sendAppMessage(
					MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV, device);
			}
			// Remove all TVDevice objects from the collection
			mOldDiscoveredDevices.clear();
			// Nulling ends the restart, so the next restartDiscovery() runs again.
			mOldDiscoveredDevices = null;
		}
	}

	/**
	 * Checks whether a device with the given serial number is in the list of
	 * devices known before the last discovery restart.
	 * 
	 * @param serial
	 *            the serial number of the device
	 * @return true if the device is in the old list
	 */
	public synchronized boolean isNSDdeviceForOldList(String serial) {

		// Returns false for a null serial or when no restart is in progress.
		boolean ret = false;
		if(mOldDiscoveredDevices != null) {
			for (final TVDevice device : mOldDiscoveredDevices.values()) {
				String deviceSerial = device.getSerialNumber();
				if (serial != null && deviceSerial != null
						&& serial.equals(deviceSerial)) {
					ret = true;
				}
			}
		} else {
			TLog.v(LOG, "isNSDdevice()==> mDiscoveredDevices is NULL");
		}
		return ret;
	}

	/**
	 * To check whether the device is existing in the NSD disovered list.
	 * @param serial
	 *            the serial number of the device
	 * @return true if the device is in the discovered list
	 */
	public synchronized boolean isDeviceExist(String serial) {

		// A linear scan is needed because the map is keyed by service name, not serial. A null
		// serial always gives false.
		boolean ret = false;
		if(mDiscoveredDevices != null) {
			for (final TVDevice device : mDiscoveredDevices.values()) {
				String deviceSerial = device.getSerialNumber();
				TLog.v(LOG, "isDeviceExist()==> TVDevice: " + deviceSerial);
				if (serial != null && deviceSerial != null
						&& serial.equals(deviceSerial)) {
					ret = true;
				}
			}
		} else {
			TLog.v(LOG, "isDeviceExist()==> mDiscoveredDevices is NULL");
		}
		return ret;
	}
}
