package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.JeevesNsdManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the device list and runs its own looper thread named "DeviceManager", where all registered
 * messages are handled. Every read and change of mDevices is done under its lock, because the
 * query APIs are called from other threads.
 */
public class AppDeviceManager implements IAppService, Handler.Callback, Runnable {

	private static final String LOG = "AppDeviceManager";
	private static final boolean TRETE_TAD_AS_DMS=false;

	//Message Specifics
	private static final int SERVICES_EVENT = 1000;
	private static final int PAUSE_MESSAGE = 1;
	private static final int RESUME_MESSAGE = 2;
	private static final int RESCAN_MESSAGE = 3;
	private static final int THREADSTART_MESSAGE = 4;
	private static final int THREADSTOP_MESSAGE = 5;

	// Delay before checking the selected device after a rescan
	private static final long ENUMARATE_DEVICES_DELAY = 30000;
	// Maximum device count
	private static final int MAX_DEVICE_COUNT = 20;
	// Maximum manualy added device count in the device list
	private static final int MAX_MANUALY_ADDED_DEVICE_COUNT = 20;

	//Messages being handled by this service
	private static final MessagePumpEngine.MessageID MESSAGES[] = {
			// Messages from Jeeves nsd manager
			MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV,
			MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV,

			MessagePumpEngine.MessageID.DLNA_DEVICE_DISCOVERED_SERVER,
			MessagePumpEngine.MessageID.DLNA_DEVICE_DISCOVERED_RENDERER,
			MessagePumpEngine.MessageID.DLNA_DEVICE_LOST_SERVER,
			MessagePumpEngine.MessageID.TV_PAIR_BY_QR_INVALID_PIN,
			MessagePumpEngine.MessageID.DLNA_DEVICE_LOST_RENDERER,
			MessagePumpEngine.MessageID.JN_TV_NOT_REACHABLE,
			MessagePumpEngine.MessageID.POLLING_TV_REACHABLE,
			MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL,
			MessagePumpEngine.MessageID.USAGE_LOGGING_EVENT_DISCOVERED_TV,
			// Manualy paired TV in same network
			MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_DETECTED,
			// Manualy Paired TV is offline
			MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_UNREACHABLE,
			MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
			MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE,
			MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
			MessagePumpEngine.MessageID.AS_TOPOLOGY_FETCHED,

	};
	//Network Plug type constants
	private final static String MODEL_PHILIPS_TV_SERVER = "Philips TV Server",
			MODEL_2K14_MTK = "2k14mtk",
			MODEL_2K14_MARVEL = "2k14marvel",
			MODEL_2K15_MTK = "2k15mtk",
			MODEL_2K15_MARVEL = "2k15marvel";
	private static final String MERGELOG = "    MERGELOG";

	private final List<AppDevice> mDevices;
	private final AppEngine mEngine;
	private final JeevesNsdManager mNsdManager;
	private boolean mIsPaused = false;
	// Handler for the DeviceScanner Thread
	private Handler mMessageHandler = null;
	// flag to check rescan is running
	private boolean isRescanRuning = false;
	// Wifi is disabled to enable action
	private int isWifiDisToEnable = -1;

	/**
	 * Instantiates a new app device manager.
	 *
	 * @param engine the engine
	 */
	public AppDeviceManager(final AppEngine engine) {

		// Initial capacity is 20 + 20 = 40 entries; the list can still grow beyond that.
		mDevices = new ArrayList<AppDevice>(20 + MAX_MANUALY_ADDED_DEVICE_COUNT); // expected
																					// device
																					// count
		mEngine = engine;
		// Create an NSD Manager
		mNsdManager = new JeevesNsdManager(mEngine);
	}

	/**
	 * Compares the string afer trimming the given strings
	 *
	 * @param toBeMatched
	 *            the tobe matched string
	 * @param target
	 *            the target string to matched with
	 * @return true, if is string trimmed equals
	 */
	private static boolean isStringTrimmedEquals(String toBeMatched, String target) {

		// Null or blank values never match after trimming, so two devices without a serial are
		// never treated as the same device.
		if (toBeMatched == null || target == null) {
			return false;
		}
		toBeMatched = toBeMatched.trim();
		target = target.trim();
		if (toBeMatched.isEmpty() || target.isEmpty()) {
			return false;
		}
		else if (toBeMatched.equals(target)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the service type.
	 *
	 * @return the service type {@link IAppService#getServiceType()}
	 */
	@Override
	public AppServiceType getServiceType() {

		return AppServiceType.DEVICE_MANAGER;
	}

	/**
	 * Checks if is running.
	 *
	 * @return the service running status {@link IAppService#isRunning()}
	 */
	@Override
	public boolean isRunning() {

		return mMessageHandler != null; // if the messag handler is empty then
										// it is not
										// running
	}

	/**
	 * Gets the nsd manager.
	 *
	 * @return the nsd manager
	 */
	public JeevesNsdManager getNsdManager() {
		return mNsdManager;
	}

	/**
	 * Starts the device manager thread. {@link IAppService#start()}
	 */
	@Override
	public void start() {
		// Start a new thread to scan and get the devices
		TLog.i(LOG, "start()==> new deviceManagerThread ");
		// mMessageHandler is set only inside run() on the new thread. Until then, isRunning() is
		// false and pause, resume, stop and rescan do nothing.
		final Thread deviceManagerThread = new Thread(this, "DeviceManager");
		deviceManagerThread.start();
		mIsPaused = false;

	}

	/**
	 * Stops this app service (Stopping message handler and other associated
	 * service) {@link IAppService#stop()}
	 */
	@Override
	public void stop() {
		TLog.w(LOG, "stop ");
		mIsPaused = false;
		if (null != mMessageHandler) {
			TLog.d(LOG, "stop...Send Stop Service");
			// Pending pause, resume and rescan requests are dropped, so only the newest
			// operational request is handled. A stop replaces anything still queued.
			mMessageHandler.removeMessages(SERVICES_EVENT);
			mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, THREADSTOP_MESSAGE, 0));
		}
	}

	/**
	 * Pause.
	 */
	@Override
	public void pause() {

		TLog.i(LOG, "pause ");
		// Send a message only if Handler is active
		if (null != mMessageHandler) {
			mMessageHandler.removeMessages(SERVICES_EVENT);
			mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, PAUSE_MESSAGE, 0));
		}

	}

	/**
	 * Resume.
	 */
	@Override
	public void resume() {

		TLog.i(LOG, "resume ");
		// Send a message only if Handler is active
		if (null != mMessageHandler) {
			mMessageHandler.removeMessages(SERVICES_EVENT);
			mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, RESUME_MESSAGE, 0));
		}
	}

	/**
	 * Force rescan.
	 */
	@Override
	public void forceRescan() {

		TLog.i(LOG, "forceRescan()");
		forceRescan(false);
	}

	/**
	 * Force rescan.
	 *
	 * @param forceStop
	 *            the force stop
	 */
	private void forceRescan(final boolean forceStop) {

		TLog.v(LOG, "forceRescan(" + forceStop + ")==>" + mMessageHandler);
		// Send a message only if Handler is active
		if (null != mMessageHandler) {
			mMessageHandler.removeMessages(SERVICES_EVENT);
			TLog.v(LOG, "forceRescan(" + forceStop + ")==>sendMessage RESCAN_MESSAGE");
			// arg2 carries forceStop as 1 or 0. The delayed check reads it back as arg2 == 1.
			mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, RESCAN_MESSAGE, forceStop ? 1
																													: 0));
		}
	}

	/**
	 * This is just add the TV state polling thread so that we can get the response fast if the TV is online or not
	 */
	private void startTVStatePollingThread() {
		Thread pingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// Polls every 5 s. Each check allows 500 ms and is tried twice before the
						// device is reported not reachable, so one cycle can take about 6 s.
						// Lookup errors and interrupts are logged and the loop goes on.
						Thread.sleep(5000);
						if(mEngine != null && mEngine.getSelectedDevice() != null && mEngine.getSelectedDevice().getDbDevice() != null) {
							String tvIp = mEngine.getSelectedDevice().getDbDevice().getIPAddress();
							if(tvIp != null) {
								byte[] ipAddr = AppUtils.buildIpBytes(tvIp);
								try {
									if (!InetAddress.getByAddress(ipAddr).isReachable(500)){
										if (InetAddress.getByAddress(ipAddr).isReachable(500)) {
											MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_REACHABLE, mEngine.getSelectedDevice());
											TLog.e(LOG, "pingTv: success");
										} else {
											MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE, mEngine.getSelectedDevice());
											TLog.e(LOG, "pingTv: fail");
										}
									} else {
										MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_REACHABLE, mEngine.getSelectedDevice());
										TLog.e(LOG, "pingTv: success");
									}
								} catch (Exception e) {
									TLog.e(LOG, "pingTv: failed " + e.getMessage());
								}
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		pingThread.start();
	}

	/**
	 * Thread operation
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		TLog.i(LOG, "run...");
		// Make this thread ready to receive messages
		Looper.prepare();

		// This thread is the message thread so lets create the handler on
		// the same thread to receive messages.
		final Handler handler = new Handler(this);
		mMessageHandler = handler;

		// Register Messages
		MessagePumpEngine.addAppMessageHandler(handler, MESSAGES);

		// Load all devices that are already dumped into database.
		getDeviceListFromDb();
		// Start the NSd manager and Trigger a device discovery
		mNsdManager.start();
		mNsdManager.startDiscovery();
		//Notify the engine about service starting
		mEngine.onServiceStarted(this);

		if (null != mMessageHandler) {
			mMessageHandler.removeMessages(SERVICES_EVENT);
			// onServiceStarted is called directly above and again when the looper handles
			// THREADSTART_MESSAGE.
			mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, THREADSTART_MESSAGE, 0));
		}

		// Make the current thread run in loop
		Looper.loop();

		// The field is already cleared on stop, so unregister with the local handler
		MessagePumpEngine.removeAppMessageHandler(handler, MESSAGES);

		TLog.w(LOG, "run...Out loop");

		// Lets stop any pending services around
		synchronized (mDevices) {
			for (final AppDevice device : mDevices) {

				// The selected device keeps its non-online services running; every other device
				// stops all of them.
				if (!device.isSelectedDevice()) {
					TLog.i(LOG, "Stopping service for Device:" + device);
					device.stopAllServices();
				}
				else {
					TLog.i(LOG, "Stopping Online service for Selected Device:" + device);
					device.stopOnlineServices();
				}
			}
			mDevices.clear();
		}

		// Stop the NSD manger listener
		TLog.i(LOG, "run...stop NSD...");
		mNsdManager.stop();
		TLog.i(LOG, "End");
	}

	/**
	 * Gets the device list from database.
	 */
	private void getDeviceListFromDb() {

		// Check for the list of devices in database

		synchronized (mDevices) {
			mDevices.clear();
		}
		// The database read runs outside the lock, so the list is briefly empty between the clear
		// and the refill.
		final List<DbDevice> devices = mEngine.getDataBaseManager().getAllDevicesSync();
		if (devices != null) {
			TLog.w(LOG, "getDeviceListFromDb()==>Devices in DB: " + devices.size());
			final AppDevice selectedAppDevice = mEngine.getSelectedDevice();
			if (selectedAppDevice != null) {
				// Selected device, make it as the first one in the list
				final String selectedSlno = selectedAppDevice.getDbDevice().getSerialNumber();
				synchronized (mDevices) {
					mDevices.add(selectedAppDevice);
					TLog.v(LOG, "getDeviceListFromDb(1)==>mDevices add: " + selectedAppDevice + " /" + mDevices.size());
					for (final DbDevice dev : devices) {
						if (null != dev.getSerialNumber()
								&& !dev.getSerialNumber().equals(selectedSlno)) {
							final AppDevice appDev = new AppDevice(dev);
							mDevices.add(appDev);
							TLog.v(LOG, "getDeviceListFromDb(1)==>mDevices add: " + appDev + " /" + mDevices.size());
						}
					}
				}
			}
			else {
				synchronized (mDevices) {
					for (final DbDevice dev : devices) {
						final AppDevice appDev = new AppDevice(dev);
						mDevices.add(appDev);
						TLog.v(LOG, "getDeviceListFromDb(2)==>mDevices add: " + appDev + " /" + mDevices.size());
					}
				}

			}
		}
	}

	/**
	 * Update device in database.
	 *
	 * @param device
	 *            the device
	 */
	private void updateDeviceInDatabase(final AppDevice device) {
		//Update in db only if device is NSD otherwise not
		if (device != null && device.getDbDevice() != null) {
			// The entry is written only when the engine and its database manager exist, though the
			// log line prints either way.
			if (mEngine != null && mEngine.getDataBaseManager() != null) {
				mEngine.updateDeviceEntry(device);
			}
			TLog.d(LOG, "Inserting Device to DB :" + device.getDeviceIPAddress());
		}
		else {
			TLog.d(LOG, "non-NSD device not Inserting to DB");
		}
	}

	/**
	 * Handles the nsd device discovered when a new Device discovered Messages
	 * send to the registered receivers
	 * (ADM_TV_CAPABILITY_ADDED).
	 *
	 * @param device
	 *            the discovered device info
	 */
	private void onNsdDeviceDiscovered(final TVDevice device) {
		final String serviceName = device.getAddress();
		final String slnumber = device.getSerialNumber();

		TLog.w(LOG, "onNsdDeviceDiscovered()==> -----Name&IP: " + device.getName() + "-" + device.getAddress());
		TLog.w(LOG, "                       ==> -------Model: " + device.getModel());
		TLog.w(LOG, "                       ==> --------Slno: " + device.getSerialNumber());
		TLog.w(LOG, "                       ==> Service Name: " + device.getServiceName());
		TLog.w(LOG, "                       ==> ----DeviceID: " + device.getDeviceId());
		TLog.w(LOG, "                       ==> -Net Version: " + device.getNetTvVersion());
		TLog.w(LOG, "                       ==> paired in TV: " + device.getDevicePair());

		// Eviction happens before the serial match. When 20 manually added devices already exist,
		// the earliest one in list order is dropped even if the incoming device matches an entry
		// already in the list.
		if(device.isManualyAdded()) {
			int manualyAddedDeviceCount = getManualyAddedDeviceCount();
			if(manualyAddedDeviceCount >= MAX_MANUALY_ADDED_DEVICE_COUNT) {
				removeFirstManualyAddedDevice();
			}
		}

		AppDevice equalDevice = null;
		synchronized (mDevices) {
			TLog.i(LOG, "onNsdDeviceDiscovered()==> Devices size: " + mDevices.size());

			// Lets match the device to check if the device already exists in the database.
			int count = 0;
			for (final AppDevice dev : mDevices) {
				count++;
				final String devSlNumber = dev.getSerialNumber();

				TLog.v(LOG, "onNsdDeviceDiscovered()==>Item " + count + " :==> " + dev);
				if (devSlNumber == null) {
					TLog.w(LOG, "Unknown device in the list: " + dev.getDeviceIPAddress());
					continue;
				}

				boolean removeCapability = false;
				// Only the first entry with a matching serial is updated here. Later entries with
				// the same serial are left for the IP merge below.
				if (equalDevice == null && isStringTrimmedEquals(slnumber, devSlNumber)) {
					//Found same device from NSD now,lets fill the db info accrodingly
					if(device.getDevicePair() != null && device.getDevicePair().equalsIgnoreCase("false")) {
						final AppDevice selectedDevice = mEngine.getSelectedDevice();
						if (selectedDevice != null) {
							if (isStringTrimmedEquals(devSlNumber, selectedDevice.getSerialNumber())) {
								if (dev.isPaired()) {
									mEngine.resetSelectedDevice();
									MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE);
									MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, dev);
								}

								TLog.d(LOG, "repaired needed due to user id is not found in TV");
								dev.clearPairing();
								dev.resetPairing();
								removeCapability = true;
							}

						}
					}
					else {
						final AppDevice selectedDevice = mEngine.getSelectedDevice();
						if (selectedDevice != null && isStringTrimmedEquals(devSlNumber, selectedDevice.getSerialNumber())) {
							// When the TV does not report "false", an unpaired selected device is
							// deselected unless it is a Linux TV v6.
							if (!selectedDevice.isPaired() && !selectedDevice.getDeviceFeatures().isLinuxTvV6()) {
								mEngine.resetSelectedDevice();
								MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE);
							}
						}
					}
					TLog.d(LOG + "--Neek", "---- 2.1 dev to ----");
					// Merge the services with the device.
					if (dev.checkAndMergeDevice(device) || removeCapability) {
						TLog.d(LOG + "--Neek", "onNsdDeviceDiscovered()==> 1 ADM_TV_CAPABILITY_ADDED");
						// Update or Insert the TV to the database after merging succeeded and send new capability message
						updateDeviceInDatabase(dev);
						MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, dev);
					}
					else if (dev.isManuallyAdded()) {
						// Device maybe already paired & displayed in view
						TLog.d(LOG, "onNsdDeviceDiscovered()==> MANUALY_ADDED_DEVICE_ALREADY_PAIRED");
						MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_ALREADY_PAIRED);
					}

					equalDevice = dev;
				}

			}
			TLog.i(LOG, "onNsdDeviceDiscovered()==> Devices End");
			// If not found equal device,create a new one in the list
			if (equalDevice == null) {
				TLog.d(LOG + "--Neek", "                         ==> Not found equal device,create a new AppDevice NSD TV");
				TLog.d(LOG + "--Neek","---- 1 AppDevice ----");
				equalDevice = new AppDevice(device);
				mDevices.add(equalDevice);
				TLog.v(LOG, "onNsdDeviceDiscovered()==>mDevices add: " + equalDevice + " /" + mDevices.size());
				TLog.i(LOG +"--Neek","onNsdDeviceDiscovered()==> 3 ADM_TV_CAPABILITY_ADDED");
				MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, equalDevice);
			}

			TLog.d(LOG + "--Neek","onNsdDeviceDiscovered()==> BSSID: " + AppUtils.getBSSID(mEngine));
			// The current BSSID is stamped on every discovery, so the stored entry records the
			// network it was last seen on.
			equalDevice.getDbDevice().setBssId(AppUtils.getBSSID(mEngine));

			// Create/merge to the mDevices list based on IP address
			if (serviceName == null) {
				TLog.e(LOG, "    MERGELOG can it be NULL!!?");
			}
			else {
				TLog.d(LOG + "--Neek","---- 4 IP ----");

				TLog.d(LOG + "--Neek","onNsdDeviceDiscovered()==> merge Multiple Devices by IP " + serviceName);
				// Runs after the serial match and insert, so entries for the same TV that arrived
				// under different serials are collapsed by IP.
				AppDevice appNsdDevice = mergeMultipleDevices(serviceName);
				if (device.isManualyAdded()) {
					// This condition is to get the client the IP of the manually added TV in the same network
					TLog.d(LOG,"onNsdDeviceDiscovered--- send MANUALY_ADDED_DEVICE_REQUESST ");
					MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_REQUESST, appNsdDevice);
				}
				// Notify the device helper once the device is discovered and merged
				AppEngine.getInstance().getPtaPresenter().getPtaDeviceHelper().onDeviceFound(appNsdDevice);
				if (appNsdDevice != null) {
					updateDeviceInDatabase(appNsdDevice);
				}
				else {
					TLog.e(LOG, "Device merge problem!!!");
					// When no entry holds this IP, the serial-matched or newly created entry is
					// stored instead.
					updateDeviceInDatabase(equalDevice);
				}
			}
		}
		TLog.d(LOG +"--Neek","\n");
	}

	/**
	 * Merge multiple devices which are all generated from the same TV with the
	 * same IP address
	 *
	 * @param deviceAddress
	 *            the device address
	 * @return the appDevice after the merge
	 */
	private AppDevice mergeMultipleDevices(final String deviceAddress) {

		AppDevice appNsdDevice = null;

		TLog.i(LOG + "--Neek","mergeMultipleDevices(" + deviceAddress + ")");

		synchronized (mDevices) {
			TLog.i(LOG, MERGELOG + " Init Devices Count " + mDevices.size());
			// List for appDeviceMergable that are found for the specific IP
			final List<AppDevice> appDeviceMergable = new ArrayList<AppDevice>(mDevices.size());

			for (final AppDevice appDev : mDevices) {

				// First lets check in the device list whether we got any service match for the given IP
				final IpDetails ipDetails = appDev.getIpDetailsForIp(deviceAddress);
				if (ipDetails != null) {
					// found mergeable devices
					if (appNsdDevice == null) {
						// First NSD service found, it will now act as NSD
						TLog.i(LOG, MERGELOG + " set appNsdDevice:" + appDev);
						appNsdDevice = appDev;
						TLog.v(LOG, MERGELOG + " Mergeing with:" + ipDetails.getServiceName());
					}
					else {
						// found one more NSD
						TLog.i(LOG, MERGELOG + " 1 Found mergable NSD device:" + ipDetails.getServiceName());
						// Keeps the selected device as the surviving entry. If it is found after
						// another match, the earlier survivor goes into the merge list and the
						// selected one takes over, so the engine's reference stays in mDevices.
						// Example: A, B (selected) and C all share the IP. A is taken first, then
						// B replaces it, and A and C are merged into B.
						if (!AppUtils.isSameObjectReference(mEngine.getSelectedDevice(), appDev)) {
							appDeviceMergable.add(appDev);
						}
						else {
							// Switching the merge servers to one another
							appDeviceMergable.add(appNsdDevice);
							appNsdDevice = appDev;
						}

					}
				}
			}
			// Now lets merge all the mergeable devices
			if (appNsdDevice != null && !appDeviceMergable.isEmpty()) {
				for (final AppDevice mAppDevice : appDeviceMergable) {
					TLog.i(LOG, MERGELOG + " checkAndMergeDevice---- " + mAppDevice.getDeviceIPAddress());
					// An entry is removed only when checkAndMergeDevice reports a merge. Entries
					// it refuses stay in the list beside the survivor.
					if (appNsdDevice.checkAndMergeDevice(mAppDevice)) {
						// Remove if merge was successful
						TLog.i(LOG, MERGELOG + " remove: " + mAppDevice);
						mDevices.remove(mAppDevice);
						TLog.v(LOG, "mergeMultipleDevices()==>mDevices remove: " + mAppDevice + " /" + mDevices.size());
					}
				}
			}

			TLog.i(LOG, MERGELOG + " End Devices Count " + mDevices.size());

		}
		return appNsdDevice;

	}

	/**
	 * Handle message post messages @see Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(final Message msg) {

		TLog.d(LOG, "handleMessage()==> " + msg.what + " " + msg.arg1);
		// *************************************************************
		// First priority is the operational messages
		// *************************************************************
		if (msg.what == SERVICES_EVENT) {
			// Service Event
			switch (msg.arg1) {
			case THREADSTART_MESSAGE:
				TLog.w(LOG, "handleMessage()==> THREADSTART_MESSAGE");
				mEngine.onServiceStarted(this);
				break;

			case THREADSTOP_MESSAGE:
				TLog.w(LOG, "handleMessage()==> THREADSTOP_MESSAGE");
				// Stop all the ongoing tasks then quit
				mMessageHandler.removeCallbacksAndMessages(null);
				mMessageHandler.getLooper().quit();
				mMessageHandler = null;
				mEngine.onServiceStopped(this);
				break;

			case PAUSE_MESSAGE:
				synchronized (mDevices) {
					// The flag makes repeated pauses, and resumes without a pause, do nothing.
					if (!mIsPaused) {
						mIsPaused = true;
						// Handle pause

						// Stop the discovery
						mNsdManager.stopDiscovery();

						// Pause all devices
						for (final AppDevice device : mDevices) {
							TLog.i(LOG, "Pausing service for Device:" + device);
							device.pauseAllServices();
						}
					}

				}
				break;
			case RESUME_MESSAGE:
				synchronized (mDevices) {
					if (mIsPaused) {
						mIsPaused = false;
						// Handle resume
						mNsdManager.startDiscovery();
						// Resume all devices
						for (final AppDevice device : mDevices) {
							TLog.i(LOG, "Resuming service for Device:" + device);
							device.resumeAllServices();
						}
					}
				}

				break;
			case RESCAN_MESSAGE:
				TLog.d(LOG, "handleMessage==>SERVICES_EVENT >> RESCAN_MESSAGE");
				// Stays true until the delayed check below finishes. During those 30 s,
				// JN_TV_NOT_REACHABLE and NM_WIFI_ENABLED skip their own rescan.
				isRescanRuning = true;
				mNsdManager.restartDiscovery();
				final boolean forceStop = msg.arg2 == 1;
				// Lets remove the device having JSON capability only
				final AppDevice selectedDevice = mEngine.getSelectedDevice();
				final String slNumber = selectedDevice != null ? selectedDevice.getSerialNumber() : null;
				TLog.v(LOG, "RESCAN_MESSAGE==> Force stop to Remove Device:" + forceStop + " : " + slNumber);
				// Kick off a delayed check
				if (null != slNumber) {
					TLog.v(LOG, "RESCAN_MESSAGE==> Delay 30sec to remove : " + selectedDevice.getFriendlyName());
				}

				// Posted on the NSD manager's handler rather than mMessageHandler, so the
				// removeCallbacksAndMessages in THREADSTOP_MESSAGE does not cancel this check. It
				// runs 30000 ms (30 s) after the rescan.
				mNsdManager.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						TLog.d(LOG, " --------------------Begin------------------------");

						// slNumber is null when no device was selected at the time of the rescan,
						// and both lookups receive it as is.
						final boolean isExist = mNsdManager.isDeviceExist(slNumber);
						final boolean isNsdDevice = mNsdManager.isNSDdeviceForOldList(slNumber);
						TLog.i(LOG, "RESCAN_MESSAGE Runnable>> ------isExist: " + isExist);
						TLog.v(LOG, "RESCAN_MESSAGE Runnable>> ----ForceStop: " + forceStop);
						TLog.v(LOG, "RESCAN_MESSAGE Runnable>> --isNsdDevice: " + isNsdDevice);

						mNsdManager.clearEnumeratedDevices();

						if (isExist) {
							TLog.v(LOG, "RESCAN_MESSAGE Runnable>> Device is Exist, do Nothing....");
						} else if(forceStop && !isNsdDevice && selectedDevice != null) {
								TLog.w(LOG, "RESCAN_MESSAGE Runnable>> Not found Device in old list,remove by second step");
							selectedDevice.clearIpList();

    						boolean result = selectedDevice.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
                            TLog.e(LOG, "RESCAN_MESSAGE Runnable>> removed JSON_NOTIFICATION: " + result);
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, selectedDevice );
						} else {
							TLog.v(LOG, "RESCAN_MESSAGE Runnable>> clear All Devices");
						}

						isRescanRuning = false;
						TLog.d(LOG, "RESCAN_MESSAGE Runnable>> restartDiscovery completed");
						TLog.d(LOG, " --------------------End---------------------------");
					}
				}, ENUMARATE_DEVICES_DELAY);

				mEngine.getManualPairingManager().rescanAllManualyPairedDevices();
				break;
			default:
				TLog.w(LOG, "Unhandled case!!!");
				break;
			}
			return true;
		}

		// *************************************************************
		// Second priority is the UI messages
		// *************************************************************
		final MessagePumpEngine.MessageID msgCode = MessagePumpEngine.MessageID.getID(msg.what);
		AppDevice appDevice = null;
		switch (msgCode) {
		case NSD_DEVICE_DISCOVERED_TV:
			// Device is available now! Lets get the information.
			final TVDevice discoveredDevice = (TVDevice) msg.obj;
			onNsdDeviceDiscovered(discoveredDevice);
			break;
		case MANUALY_ADDED_DEVICE_DETECTED:
			TLog.d(LOG + "--Neek", "handleMessage()==>MANUALY_ADDED_DEVICE_DETECTED==> onNsdDeviceDiscovered()");
			onNsdDeviceDiscovered((TVDevice) msg.obj);
			break;
		case MANUALY_ADDED_DEVICE_UNREACHABLE:
			TLog.w(LOG + "--Neek", "handleMessage()==>MANUALY_ADDED_DEVICE_UNREACHABLE==> handleManualyPairedDeviceOffline()");
			handleManualyPairedDeviceOffline((String) msg.obj);
			break;
			//----------------------------------------------POLLING_TV_REACHABLE ------------------------------------
		case POLLING_TV_REACHABLE:
			AppDevice selectedDevice = ((AppDevice)msg.obj);
			appDevice = selectedDevice;
			// A device that already has JSON_NOTIFICATION needs no refresh. Otherwise a system
			// info update is requested over the stored IP.
			if (selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
				break;

			selectedDevice.doSystemInfoUpdate(0, selectedDevice.getDbDevice().getIPAddress(), IpDetails.IpServiceSource.PHILIPSTV.name(), IpDetails.IpServiceSource.PHILIPSTV);
			break;
			//----------------------------------------------POLLING_TV_REACHABLE END------------------------------------

			//----------------------------------------------POLLING_TV_NOT_REACHABLE -------------------------------
		case POLLING_TV_NOT_REACHABLE:
			selectedDevice = ((AppDevice)msg.obj);
			appDevice = selectedDevice;
			boolean hasCapability = selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
			if (selectedDevice != null && hasCapability) {
				final boolean capRemoved = selectedDevice.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
				TLog.d(LOG + "--Neek", "handleMessage()==>  POLLING_TV_NOT_REACHABLE: " + capRemoved);
				// And then notify the message
				MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, selectedDevice);
			}
			break;
			//----------------------------------------------POLLING_TV_NOT_REACHABLE END --------------------------

		case NSD_DEVICE_LOST_TV:
			final TVDevice lostDiscoveredDevice = (TVDevice) msg.obj;
			final String serviceName = lostDiscoveredDevice.getAddress();
			TLog.e(LOG, "NSD TV: DEVICE_LOST_NSD_DEVICE = " + lostDiscoveredDevice.getServiceName() + "-" + serviceName + " Device ID " + lostDiscoveredDevice.getDeviceId());
			// check whether the given device is in the list
			final String deviceId = lostDiscoveredDevice.getSerialNumber();
			appDevice = getNsdWithId(deviceId);

			if (null != appDevice) {
				TLog.v(LOG, MERGELOG + " NSD Device" + appDevice.toString());

				if (appDevice.checkAndHandleNSDLost(lostDiscoveredDevice.getServiceName())) {

					final boolean capRemoved = appDevice.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);

					TLog.d(LOG +"--Neek", "handleMessage()==> removed JSON_NOTIFICATION: " + capRemoved);
					if (capRemoved) {
						MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, appDevice);
					}
				}
				else {
					TLog.i(LOG, MERGELOG + " ONE OF THE NSD LOST " + lostDiscoveredDevice.getServiceName() + " "
							+ appDevice);
				}

			}else{
				TLog.d(LOG +"--Neek"," NO existingDevice");
			}
			break;

		case TV_PAIR_BY_QR_SUCCESSFUL:
			AppEngine engine = AppEngine.getInstance();
			TLog.d(LOG,"TV_PAIR_BY_QR_SUCCESSFUL");
			AppDevice deviceDataBase = (AppDevice)msg.obj;
			if(engine != null && deviceDataBase != null) {
				// Locked on the engine so that selecting, storing and reloading the device list
				// happen as one step with respect to other code locking the engine.
				synchronized (engine) {
					engine.setSelectedDevice(deviceDataBase);

					TLog.d(LOG, "TV_PAIR_BY_QR_SUCCESSFUL");
					engine.updateDeviceEntrySync(deviceDataBase);
					// Reloads the list so the newly paired device, now selected, is first.
					getDeviceListFromDb();
					startNSDDiscovery();
					engine.setAutoPair(true);
					engine.getPtaPresenter().getPtaDeviceHelper().onPairRequireCallback(4);
				}
			}
			break;
		case TV_PAIR_BY_QR_INVALID_PIN:
			AppEngine.getInstance().getPtaPresenter().getPtaDeviceHelper().onPairRequireCallback(6);
			break;

		case NM_WIFI_ENABLED:
			TLog.e(LOG, "JN_TV_NOT_REACHABLE or NM_WIFI_ENABLED");
			// isWifiDisToEnable is -1 before any Wi-Fi event, 0 after NM_WIFI_DISABLED and 1 after
			// NM_WIFI_ENABLED. A rescan happens only on an enable that follows a disable. If a
			// rescan is already running, the transition is still consumed by setting 1.
			if (isWifiDisToEnable == 0) {
				if (isRescanRuning) {
					isWifiDisToEnable = 1;
					TLog.v(LOG, " is rescaning running ,ignore....");
					break;
				}
				mEngine.getManualPairingManager().rescanSelectedDevice();
				forceRescan(true);
			}
			isWifiDisToEnable = 1;
			break;

		case JN_TV_NOT_REACHABLE:
			TLog.e(LOG, "JN_TV_NOT_REACHABLE");
			if (isRescanRuning) {
				TLog.v(LOG, " is rescaning running ,ignore....");
				break;
			}
			mEngine.getManualPairingManager().rescanSelectedDevice();
			forceRescan(true);
			break;

		case NM_WIFI_DISABLED:
			isWifiDisToEnable = 0;
			break;

		case AS_TOPOLOGY_FETCHED:
			TLog.i(LOG,"topology fetched");
			selectedDevice = mEngine.getSelectedDevice();
			if(selectedDevice.getTopology() == null
					|| !selectedDevice.getTopology().equals(mEngine.getAmbilightHelper().getTopology())) {
				selectedDevice.setTopology(mEngine.getAmbilightHelper().getTopology());
				updateDeviceInDatabase(selectedDevice);
			}
			break;
		default:
			break;
		}
		// Any device taken by the polling or NSD-lost branches that is left with no capability is
		// dropped from the list. This also applies when POLLING_TV_REACHABLE breaks out early.
		if (null != appDevice && !appDevice.hasAnyCapability()) {
			// Lets remove this device from the list
			synchronized (mDevices) {
				mDevices.remove(appDevice);
				TLog.v(LOG, "handleMessage()==>mDevices remove: " + appDevice + " /" + mDevices.size());
			}
		}

		return false;
	}

	private void startNSDDiscovery() {
		AppEngine appEngine = AppEngine.getInstance();
		if (appEngine == null) {
			return;
		}

		appEngine.setAutoPair(true);
		AppDeviceManager deviceManager = appEngine.getDeviceManager();
		if (deviceManager == null) {
			return;
		}

		deviceManager.getNsdManager().start();
	}

	/**
	 * Remove the JSON SAPI from the Manualy Paired offline TV
	 * 
	 * @param deviceIP
	 *            : IP Address of the offline TV
	 */
	private void handleManualyPairedDeviceOffline(final String deviceIP) {
		TLog.e(LOG + "--Neek", "handleManualyPairedDeviceOffline()==> IP: " + deviceIP);
		synchronized (mDevices) {
			// An empty IP does nothing. Only the first device with that IP (case-insensitive) is
			// changed. The list-updated message is sent even if no capability was removed.
			if (!TextUtils.isEmpty(deviceIP)) {
				for (final AppDevice device : mDevices) {
					if (device.getDbDevice() != null && deviceIP.equalsIgnoreCase(device.getDbDevice().getIPAddress())) {
						final boolean removedSapi = device.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
						TLog.e(LOG + "--Neek", "handleManualyPairedDeviceOffline()==>removed JSON_NOTIFICATION: "
								+ removedSapi);
						/* Send message to update the view. */
						if (removedSapi) {
							TLog.e(LOG + "--Neek", "handleManualyPairedDeviceOffline()==>send ADM_TV_CAPABILITY_LOST");
							MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, device);
						}
						MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_LIST_UPDATED);
						break;
					}
				}
			}
		}
	}

	// ******************************************************************************
	// Query APIs
	// ******************************************************************************

	/**
	 * Gets the nsd device with slno.
	 *
	 * @param slNumber
	 *            the sl number of the required device
	 * @return the nsd with slno if found else null
	 */
	public AppDevice getNsdWithId(final String slNumber) {

		synchronized (mDevices) {
			for (final AppDevice device : mDevices) {
				// A null or blank serial never matches, so null is returned.
				if (isStringTrimmedEquals(slNumber, device.getSerialNumber())) {
					return device;
				}
			}
		}

		return null;
	}

	/**
	 * Gets the accessible devices with list of capabilities
	 *
	 * @param requiredCapability the required capability
	 * @return the accessible devices
	 */
	public List<AppDevice> getAccessibleDevices(final IDeviceService.DeviceServiceType requiredCapability) {

		// Returns a new list each call; an empty list means no device has the capability.
		final List<AppDevice> accessibleDevices = new ArrayList<AppDevice>();

		synchronized (mDevices) {
			for (final AppDevice device : mDevices) {
				if (device.hasCapability(requiredCapability)) {
					accessibleDevices.add(device);
				}
			}
		}

		return accessibleDevices;
	}

	/**
	 * Gets all the accessible devices which support both the TV data manager
	 * and the JSON notification services
	 *
	 * @return the accessible devices
	 */
	public List<AppDevice> getAccessibleDevices() {

		final List<AppDevice> accessibleDevices = new ArrayList<AppDevice>();
		synchronized (mDevices) {
			for (final AppDevice device : mDevices) {
				// services depend on tad and dms
				if (device.hasCapability(IDeviceService.DeviceServiceType.TV_DATA_MANAGER)
						&& device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
					accessibleDevices.add(device);
				}
			}
		}
		return accessibleDevices;
	}

	/**
	 * Gets the noaccessible devices.
	 *
	 * @return the noaccessible devices
	 */
	public List<AppDevice> getNoAccessibleDevices() {

		final List<AppDevice> accessibleDevices = new ArrayList<AppDevice>();

		synchronized (mDevices) {
			for (final AppDevice device : mDevices) {
				if (device.hasCapability(IDeviceService.DeviceServiceType.TV_DATA_MANAGER) && device
						.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
					continue;
				}
				accessibleDevices.add(device);
			}
		}

		return accessibleDevices;
	}

	/**
	 * Gets the accessible devices with list of capabilities
	 *
	 * @param requiredCapability the required capability
	 * @return the accessible devices
	 */
	public List<AppDevice> getAccessibleDevicesNoSync(final IDeviceService.DeviceServiceType requiredCapability) {

		final List<AppDevice> accessibleDevices = new ArrayList<AppDevice>();

		synchronized (mDevices) {
			for (final AppDevice device : mDevices) {
				if (device.hasCapability(requiredCapability)) {
					accessibleDevices.add(device);
				}
			}
		}

		return accessibleDevices;

	}

	/**
	 * @return a copy of all devices
	 */
	public List<AppDevice> getAllDevice() {

		// The list is a new snapshot; the AppDevice objects in it are the same instances held in
		// mDevices.
		final List<AppDevice> allDevices = new ArrayList<AppDevice>();
		synchronized (mDevices) {
			for (final AppDevice dev : mDevices) {
				allDevices.add(dev);
			}
		}

		return allDevices;
	}

	public List<AppDevice> getAllTVDevice() {

		final List<AppDevice> allDevices = new ArrayList<AppDevice>();
		synchronized (mDevices) {
			for (final AppDevice dev : mDevices) {
				// Entries without a database record or a device name are left out.
				if (dev.getDbDevice() == null || dev.getDbDevice().getDeviceName() == null) continue;
				allDevices.add(dev);
			}
		}

		return allDevices;
	}

	private boolean checkSameDevice(AppDevice device, List<AppDevice> allDevices) {
		boolean exists = false;
		for (AppDevice dev : allDevices) {
			// Serials are compared exactly. A device with an empty serial never counts as a
			// duplicate, so all of them are kept.
			if (device.getSerialNumber().length() > 0 && dev.getSerialNumber().equals(device.getSerialNumber())) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	/**
	 * get all device in same wifi
	 * 
	 * @return the devices in the same network, without duplicate serial numbers
	 */
	public List<AppDevice> getAllSameWifiDevice() {

		final List<AppDevice> allDevices = new ArrayList<AppDevice>();
		synchronized (mDevices) {
			if (mDevices != null) {
				for (final AppDevice dev : mDevices) {
					if (!AppUtils.isTvInSameNetwork(dev)) {
						continue;
					}
					// The first entry in list order wins, so when a selection existed at load
					// time, the selected device loaded first from the database is the one kept.
					if (!checkSameDevice(dev, allDevices)) {
						allDevices.add(dev);
					}
				}
			}
		}

		return allDevices;
	}

	/**
	 * Get the number of manualy added devices in the device list
	 * 
	 * @return number of manualy added device in the list
	 */
	private int getManualyAddedDeviceCount() {
		int manualAddedDevicesCount = 0;
		synchronized (mDevices) {
			for (final AppDevice dev : mDevices) {
				if (dev.isManuallyAdded()) {
					manualAddedDevicesCount++;
				}
			}
		}
		return manualAddedDevicesCount;
	}

	/**
	 * Remove the first manualy paired device from the device list
	 */
	private void removeFirstManualyAddedDevice() {
		synchronized (mDevices) {
			final int deviceCount = mDevices.size();
			for (int i = 0; i < deviceCount; i++) {
				final AppDevice removeDevice = mDevices.get(i);
				if (removeDevice.isManuallyAdded()) {
					// The break right after the remove keeps the index loop, bounded by the old
					// size, from running past the shortened list.
					mDevices.remove(i);
					TLog.v(LOG, "removeFirstManualyAddedDevice()==>mDevices remove: " + removeDevice + " /"
							+ mDevices.size());
					break;
				}
			}
		}
	}

	public void removeDevice(DbDevice device)
	{
		synchronized (mDevices) {
			final int deviceCount = mDevices.size();
			for (int i = 0; i < deviceCount; i++) {
				final AppDevice removeDevice = mDevices.get(i);
				// Serials are compared case-insensitively, and only the first match is removed.
				if (removeDevice.getDbDevice().getSerialNumber().equalsIgnoreCase(device.getSerialNumber())) {
					mDevices.remove(i);
					TLog.v(LOG, "remove device: " + device.getDeviceName());
					break;
				}
			}
		}
	}

	@Override
	public boolean isWifiDependent() {
		return false;
	}
}
