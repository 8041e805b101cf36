/*
 * Keeps one generic reachability and power state per TV, keyed by serial number, and turns app
 * messages and user requests (Connect, ConnectOn, UserUpdate) into state changes reported to a
 * single subscriber. handleMessage updates the per-device TvStateInfo from MessagePumpEngine
 * messages, and may start a background reachability probe or queue a Notification event. Queued
 * events are ranked in a Runnable posted to mMessageHandler, then driven through doConnect,
 * checkDeviceConnectivity, doGetTvPowerState, putTvToStandbyKeep and putTvToOn, whose final
 * branches call doCallback and clear the device's events. mSync is held by the public entry points
 * and by the posted event runnable. getInstance builds the singleton and onStop discards it, so a
 * later getInstance starts from an empty map.
 */
package com.ixdario.philipstvapp2.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService.DevicePowerState;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions.TvPowerControl;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Wolan.WoLanPacketSender;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * This class can be used to determine TV state in Wol scenario and get a generic representation of  Tv state
 */
public class TvStateManager implements Handler.Callback, WoLanPacketSender.CompletionCallbak {
	private static final String LOG = "TvStateManager";

	/**
	 * Time budget in milliseconds for probes started by messages; it is also the per-attempt
	 * isReachable timeout, so one failed attempt can use the whole budget.
	 */
	private static final int NORMAL_LINK_CHECK_TIMEOUT = 8000;
	/**
	 * Budget for the Confirm probe after a not-reachable message; a Confirm probe stops after its
	 * first attempt whatever the WoWLan flag.
	 */
	private static final int CONFIRM_LINK_CHECK_TIMEOUT = 4000;
	/**
	 * Budget used by doConnect after sending wake packets, giving a woken TV up to about 20 s to
	 * answer.
	 */
	private static final int CONNECT_LINK_CHECK_TIMEOUT = 20000;
	/**
	 * Retries granted to UserUpdate and connect events when the power query fails with error -100;
	 * each retry waits 500 ms, so 60 retries add about 30 s plus request time.
	 */
	private static final int MAX_HTTP_ERROR_RETRY = 60;

	/**
	 * Shared map key for a null device or a device without a serial number, so all such callers
	 * read and write one TvStateInfo.
	 */
	private static final String NO_DEVICE_KEY = "";
	
    /**
     * Registered in getInstance and unregistered in onStop; every ID here has a case in
     * handleMessage.
     */
    private static final MessageID[] MESSAGES = new MessageID[]{
            MessageID.ADM_TV_CAPABILITY_ADDED,
            MessageID.POWER_STATE_CHANGED,
            MessageID.TV_NOT_REACHABLE_ERROR,
            MessageID.TV_IS_REACHABLE,
            MessageID.JN_TV_NOT_REACHABLE,
            MessageID.NM_NETWORK_CHANGED,
            MessageID.NM_WIFI_ENABLED,
            MessageID.NM_WIFI_DISABLED,
            MessageID.TV_PAIR_SUCCESSFUL
    };

	/**
	 * Created lazily by getInstance and set back to null by onStop.
	 */
	private static TvStateManager mInstance = null;
	/**
	 * Built in getInstance with the Looper of the calling thread, so event runnables, delayed
	 * power queries and posted callbacks run on that thread.
	 */
	private Handler mMessageHandler = null;
	private final Object mSync = new Object();

	/**
	 * Per-device state keyed by serial number; entries are created on demand by getCreateInfo and
	 * dropped by onStop.
	 */
	private ArrayMap<String, TvStateInfo> mTvMap = null;
	/**
	 * Single subscriber; subscribe replaces any earlier one, and doCallback does nothing while it
	 * is null.
	 */
	private ITvStateCallback mCb = null;
	/**
	 * Set when a not-reachable message starts a Confirm probe, so repeated messages do not start
	 * more probes; checkDeviceConnectivity clears it when it resolves a probe.
	 */
	private boolean confirmationInProgress = false;

	/**
	 * represents generic TV state
	 */
	public enum GenericTvState {
		/**
		 * Initial state for devices without WoWLan enabled; getCreateInfo starts WoWLan devices in
		 * NetworkStandby instead.
		 */
		Unknown,
		Available,		//installed, paired, found in network
		RePairNeeded,	//rquires re pairing
		LowPowerStandby,//network standby, not reachable
		NetworkStandby,	//network standby, reachable
		Standby,		//standby with /system/standby
		StandbyKeep,	//monitor off
		Active			//user interactable
	}

	/**
	 * user initiated operations on the TV
	 */
	public enum TvStateEvents {
        Connect,		//request to connect to TV 
        ConnectOn,		//request to turn on the TV
        UserUpdate,		//initial status check requested by the user
        Notification,	//update request when any other Notification arrives
        Confirm        //link check after WoW Tx
    }

    ;

	/**
	 * represents tv state table for device
	 *
	 */
	private class TvStateInfo {
		/**
		 * Stored when the entry is created and not replaced later, even if another AppDevice
		 * object with the same serial number is passed in.
		 */
		public AppDevice device = null;
		public GenericTvState tvState = GenericTvState.Unknown;
		/**
		 * At most one pending event per event type; removeEvent clears the whole map when a
		 * request finishes.
		 */
		public HashMap<TvStateEvents, TvEventInfo> evList = null;

		@Override
		public String toString() {
			return "TvStateInfo: device=" + device.getDeviceIPAddress() + " state=" + tvState + " ev=" + evList;
		}
	}

	/**
	 * Idle means queued but not yet picked, Busy means marked by the event runnable, and Cancelled
	 * entries are skipped by selection and by power-query callbacks.
	 */
	private enum TvEventExeState {
		Idle,
		Busy,
		Cancelled
	}

	/**
	 * represents tv event information
	 *
	 */
	private class TvEventInfo {
		public TvStateEvents event = null;
		/**
		 * Remaining onError retries for the power query; zero until a UserUpdate or connect path
		 * sets it to MAX_HTTP_ERROR_RETRY.
		 */
		public int retry = 0;
		public TvEventExeState exeState = TvEventExeState.Idle;

		public TvEventInfo(TvStateEvents ev) {
			this.event = ev;
		}
	}

	/**
	 * onEventComplete answers user requests, onStateChange reports Notification and Confirm
	 * changes, and onUserUpdateStarted hands over the cached state when a UserUpdate is queued.
	 */
	public interface ITvStateCallback {
		void onEventComplete(GenericTvState state);

		void onStateChange(GenericTvState state);

		void onUserUpdateStarted(GenericTvState state);
	}
	
	
	private TvStateManager () {
	}

	/**
	 * singleton instance
	 */
	public static TvStateManager getInstance() {
		// The handler must exist before registration so that delivered messages reach
		// handleMessage; the map starts with room for five devices.
		if (mInstance == null) {
			mInstance = new TvStateManager();
			mInstance.mMessageHandler = new Handler(mInstance);
			MessagePumpEngine.addAppMessageHandler(mInstance.mMessageHandler, MESSAGES);
			mInstance.mTvMap = new ArrayMap<String, TvStateInfo>(5);
		}
		return mInstance;
	}
	
	/**
	 * should be called in activities onstop, releases singleton object if any
	 *
	 */
	public static void onStop() {
	    TLog.d(LOG, "onStop");
		if (mInstance != null) {
			// Clearing the subscriber first stops callbacks from work that is still running in the
			// background.
			mInstance.mCb = null;
	        MessagePumpEngine.removeAppMessageHandler(mInstance.mMessageHandler, MESSAGES);
	        if (mInstance.mMessageHandler != null) {
	            // Passing null removes every pending runnable, including queued event runs and
	            // delayed power queries.
	            mInstance.mMessageHandler.removeCallbacksAndMessages(null);
	            mInstance.mMessageHandler = null;
	        }
	        if (mInstance.mTvMap != null) {
	        	mInstance.mTvMap.clear();
	        	mInstance.mTvMap = null;
	        }
	        mInstance = null;
		}
	}
	
	/**
	 * subcribe for tv state callbacks
	 * 
	 * @param cb
	 */
	public void subscribe(ITvStateCallback cb) {
		TLog.i(LOG, "subscribe: " + cb);
		synchronized (mSync) {
			mCb = cb;
		}
	}
	
	/**
	 * used to unsubscribe from the async tv state updates, 
	 *   removes connect, connecton and userupdate events if any in the queue
	 *   
	 *   Notification and Confirmation events are not cancelled if in the queue
	 *   
	 */
	public void unsubscribe() {
		TLog.i(LOG, "unsubscribe: " + mCb);
		synchronized(mSync) {
			if (mCb != null) {
				// Only the selected device's entry is touched, and it is created if absent; events
				// queued for another device stay active.
				TvStateInfo info = getCreateInfo(selectTargetDevice(null));
				if (!info.evList.isEmpty()) {
					cancelEvent(info, TvStateEvents.Connect);
					cancelEvent(info, TvStateEvents.ConnectOn);
					cancelEvent(info, TvStateEvents.UserUpdate);
				}
				mCb = null;
			}
		}
	}

	/**
	 * Sets the tv state of the given device.
	 * 
	 * @param device
	 * @param state
	 */
	public void setState(AppDevice device, GenericTvState state) {
		// Creates the entry if needed but fires no callback and queues no event.
		synchronized(mSync) {
			TvStateInfo info = getCreateInfo(device);
			info.tvState = state;
			TLog.d(LOG, "setState: dev=" + device.getDeviceIPAddress() + " state=" + info.tvState);
		}
	}

	/**
	 * Returns the current state of the selected Tv. It is recommended to subscribe for ITvStateCallback
	 * to get asynchronous Tv state updates
	 * 
	 * @return GenericTvState
	 */
	public GenericTvState getTvState() {
		// With no selected device this returns the state of the shared no-device entry.
		synchronized(mSync) {
			TvStateInfo info = getCreateInfo(AppEngine.getInstance().getSelectedDevice());
			return info.tvState;
		}
	}
	
	/**
	 * can be called by external users with specific event type for example Connect, ConnectOn, UserUpdate.
	 * @param ev
	 */
	public boolean handleEvent(TvStateEvents ev) {
		return handleEvent(ev, null, false);
	}
	public boolean handleEvent(TvStateEvents ev, AppDevice device) {
		TLog.d(LOG, "handleEvent: " + ev + " " + device);
		return handleEvent(ev, device, false);
	}
	/**
	 * Returns true only when a non-Connect request names a device other than the selected one:
	 * onEventComplete(Unknown) is sent at once and nothing is queued. Other requests return false
	 * after queueing or cancelling.
	 */
	public boolean handleEvent(TvStateEvents ev, AppDevice device, boolean bCancel) {
		TLog.d(LOG, "handleEvent: event=" + ev + " dev=" + device);

		synchronized(mSync) {
			// A null target is tolerated; the request then works on the no-device entry.
			AppDevice targetDevice = selectTargetDevice(device);
			if (targetDevice == null) {
				TLog.d(LOG, "Updating TV state without a valid device");
			}

			TvStateInfo info = getCreateInfo(targetDevice);
			// Cancelling only marks an existing entry; it stays in the map until removeEvent, and
			// nothing new is queued.
			if (bCancel) {
				cancelEvent(info, ev);
			} else {
				// Devices are compared by reference, so for example handleEvent(UserUpdate,
				// otherDevice) with otherDevice not selected reports Unknown right away.
				if (device != null && device != AppEngine.getInstance().getSelectedDevice() && ev != TvStateEvents.Connect) {
					if (mCb != null) {
						mCb.onEventComplete(GenericTvState.Unknown);
					}
					return true;
				}

				// The subscriber gets the cached state at once, before the request is resolved.
				if (ev == TvStateEvents.UserUpdate) {
					if (mCb != null) {
						TLog.d(LOG, "handleEvent: on UserUpdate: " + info.toString());
						mCb.onUserUpdateStarted(info.tvState);
					}
				}
				TvEventInfo evInfo = info.evList.get(ev);
				// A live entry keeps its exeState and retry count, so repeating a request while it
				// is Busy posts a runnable that finds nothing Idle and does nothing.
				if (evInfo == null || evInfo.exeState == TvEventExeState.Cancelled) {
                    evInfo = new TvEventInfo(ev);
                    info.evList.put(ev, evInfo);
                } else {
                    TLog.d(LOG, "handleEvent: override " + ev);
                }
				handleEvent(info);
			}
		}
		return false;
	}

	/**
	 * Does nothing when the device has no entry of that type.
	 */
	private void cancelEvent(TvStateInfo info, TvStateEvents ev) {
		if (info != null) {
			TvEventInfo evInfo = info.evList.get(ev);
			if (evInfo != null) {
				evInfo.exeState = TvEventExeState.Cancelled;
			}
		}
	}
	
	private AppDevice selectTargetDevice(AppDevice device) {
		// for now return just selected device
		return device == null ? AppEngine.getInstance().getSelectedDevice() : device;
	}

	/**
	 * handler for monitoring all device state events registered using MessagePumpEngine.addAppMessageHandler
	 */
	@Override
    public boolean handleMessage(Message msg) {
		AppDevice device = null;
		// Messages arriving before the engine exists are ignored.
		if (AppEngine.getInstance() == null) {
			return false;
		}
		MessageID id = MessageID.getID(msg.what);
		switch (id) {
		// Only states that treat the TV as unreachable move to Available; a Notification is queued
		// so the power query can resolve the real state, because doCallback does not report
		// Available itself.
		case TV_IS_REACHABLE:
			synchronized (mSync) {
				device = AppEngine.getInstance().getSelectedDevice();
				if (device != null) {
					TvStateInfo info = getCreateInfo(device);
					TLog.d(LOG, "TV_IS_REACHABLE dev=" + info.device.getDeviceIPAddress() + " state = " + info.tvState);
					switch(info.tvState) {
					case Unknown:
					case NetworkStandby:
					case LowPowerStandby:
						info.tvState = GenericTvState.Available;
						createNotificationEvent(info);
						handleEvent(info);
						break;
					case Available:
						break;
					default:
						break;
					}
				}
			}
			break;
		case TV_PAIR_SUCCESSFUL:
				// Promotes Unknown or RePairNeeded to Active and reports it; other states are left
				// as they are.
				if (AppEngine.getInstance().getSelectedDevice() != null) {
					TLog.d(LOG, "TV_PAIR_SUCCESSFUL dev = " + AppEngine.getInstance().getSelectedDevice().getDeviceIPAddress());
					TvStateInfo info = getCreateInfo(AppEngine.getInstance().getSelectedDevice());
					if (info.tvState == GenericTvState.Unknown ||
						info.tvState == GenericTvState.RePairNeeded) {
						info.tvState = GenericTvState.Active;
						TLog.d(LOG, "state change = " + info.tvState);
						doCallback(info, TvStateEvents.Notification);
					}
				} else {
					TLog.d(LOG, "TV_PAIR_SUCCESSFUL dev = " + AppEngine.getInstance().getSelectedDevice());
				}
				break;
		case TV_NOT_REACHABLE_ERROR:
		case JN_TV_NOT_REACHABLE:
		{
			// The device carried in msg.obj must match the selected device by
			// AppUtils.isSameObjectReference, otherwise the message is ignored.
			if (msg.obj instanceof AppDevice) {
				device = (AppDevice) msg.obj;
			}
			synchronized (mSync) {
				AppDevice selectedDevice = AppEngine.getInstance().getSelectedDevice();
				if (device != null && selectedDevice != null && AppUtils.isSameObjectReference(selectedDevice, device)) {
					TvStateInfo info = getCreateInfo(selectedDevice);
					TLog.d(LOG, "TV_NOT_REACHABLE_ERROR state=" + info.tvState + " " + AppEngine.getInstance().getSelectedDevice());
					// NetworkStandby and LowPowerStandby are absent because the TV is already
					// treated as unreachable there, so no Confirm probe starts.
					switch(info.tvState) {
					case Unknown:
					case Available:
					case RePairNeeded:
					case Standby:
					case StandbyKeep:
					case Active:
						if (!confirmationInProgress) {
							confirmationInProgress = true;
							checkDeviceConnectivity(selectedDevice, TvStateEvents.Confirm, CONFIRM_LINK_CHECK_TIMEOUT);
						}
						break;
					default:
						break;
					}
				}
			}
		}
			break;
		// Maps the power state already stored on the device to a generic state and reports it only
		// when it changes; for example Active plus STANDBY becomes Standby and calls
		// onStateChange(Standby), while Available plus STANDBY is left unchanged.
		case POWER_STATE_CHANGED:
			synchronized (mSync) {
				device = AppEngine.getInstance().getSelectedDevice();
				if (device != null) {	
					TvStateInfo info = getCreateInfo(device);
					DevicePowerState currState = device.getTvCurrentInfo().getPowerState();
					TLog.d(LOG, "POWER_STATE_CHANGED dev = " + device.getDeviceIPAddress() + " curr="+info.tvState+" change=" + currState);
					switch(currState) {
					case STANDBY:
						switch(info.tvState) {
						case Unknown:
						case NetworkStandby:
						case LowPowerStandby:
						case StandbyKeep:
						case Active:
							info.tvState = GenericTvState.Standby;
							doCallback(info, TvStateEvents.Notification);
							break;

						case Standby:
							break;
						default:
							break;
						}
						break;
		
					case STANDBYKEEP:
						switch(info.tvState) {
						case Unknown:
						case NetworkStandby:
						case LowPowerStandby:
						case Available:
						case RePairNeeded:
						case Standby:
						case Active:
							info.tvState = GenericTvState.StandbyKeep;
							doCallback(info, TvStateEvents.Notification);
							break;
		
						case StandbyKeep:
							break;
						default:
							break;
						}
						break;
		
					case ON:
						switch(info.tvState) {
						case Unknown:
						case NetworkStandby:
						case LowPowerStandby:
						case Available:
						case RePairNeeded:
						case Standby:
						case StandbyKeep:
							info.tvState = GenericTvState.Active;
							doCallback(info, TvStateEvents.Notification);
							break;
		
						case Active:
							break;
		
						default:
							break;
						}
						break;
		
					default:
						break;
					}
				}
			}
			break;
			
		// Known states are reset to Unknown and reported; Unknown and NetworkStandby instead get a
		// probe. With no selected device the no-device entry is used and the probe does nothing.
		case NM_NETWORK_CHANGED:
		{
			TLog.d(LOG, "NM_NETWORK_CHANGED ");
			synchronized (mSync) {
				device = AppEngine.getInstance().getSelectedDevice();
				TvStateInfo info = getCreateInfo(device);
				switch(info.tvState) {
				case Available:
				case LowPowerStandby:
				case RePairNeeded:
				case StandbyKeep:
				case Standby:
				case Active:
					info.tvState = GenericTvState.Unknown;
					doCallback(info, TvStateEvents.Notification);
					break;
				default:
					checkDeviceConnectivity(device, TvStateEvents.Notification, NORMAL_LINK_CHECK_TIMEOUT);
					break;
				}
			}
			break;
		}
			
		// Probes only when the selected device already has an entry; getting the entry here never
		// creates one.
		case NM_WIFI_ENABLED:
		{
			TLog.d(LOG, "NM_WIFI_ENABLED ");
			synchronized (mSync) {
				device = AppEngine.getInstance().getSelectedDevice();
				if (device != null) {
					TvStateInfo info = mTvMap.get(device.getDbDevice().getSerialNumber());
					if (info != null) {
						checkDeviceConnectivity(device, TvStateEvents.Notification, NORMAL_LINK_CHECK_TIMEOUT);
					}
				}
			}
			break;
		}
			
		// Same reset as a network change, but no probe follows.
		case NM_WIFI_DISABLED:
		{
			TLog.d(LOG, "NM_WIFI_DISABLED ");
			synchronized (mSync) {
				TvStateInfo info = getCreateInfo(AppEngine.getInstance().getSelectedDevice());
				switch(info.tvState) {
				case Available:
				case LowPowerStandby:
				case RePairNeeded:
				case StandbyKeep:
				case Standby:
				case Active:
					info.tvState = GenericTvState.Unknown;
					doCallback(info, TvStateEvents.Notification);
					break;
				default:
					break;
				}
			}
			break;
		}
		
		// Uses the device in the message, which need not be the selected one, and probes it only
		// while its state is Unknown.
		case ADM_TV_CAPABILITY_ADDED:
			Log.i(LOG, "ADM_TV_CAPABILITY_ADDED");
			if (msg.obj instanceof AppDevice) {
				device = (AppDevice) msg.obj;
				TvStateInfo info = getCreateInfo(device);
				switch (info.tvState) {
				case Unknown:
					checkDeviceConnectivity(device, TvStateEvents.Notification, NORMAL_LINK_CHECK_TIMEOUT);
					break;
				default:
					break;
				}
			}
			break;
			
		default:
			break;
		}
		
		// Every path returns false.
		return false;
	}

	/**
	 * Looks up the entry by serial number, falling back to the shared no-device key. A new entry
	 * gets an empty event map and starts in NetworkStandby when WoWLan is enabled, otherwise
	 * Unknown.
	 */
	private TvStateInfo getCreateInfo(AppDevice device) {
		TvStateInfo info = null;
		String key = NO_DEVICE_KEY;
		if (device != null && device.getDbDevice().getSerialNumber() != null) {
			key = device.getDbDevice().getSerialNumber();
		}
		info = mTvMap.get(key);
		if (info == null) {
			TLog.d(LOG, "getCreateInfo: key="+key);
			info = new TvStateInfo();
			info.device = device;
			info.evList = new HashMap<TvStateEvents, TvEventInfo>();
			if (device != null) {
				if (device.getDbDevice().getWowLanEnabled()) {
					info.tvState = GenericTvState.NetworkStandby;
				}
			}
			mTvMap.put(key, info);
		}
		return info;
	}
	
	/**
	 * Returns an existing Notification entry as it is, even if it is Busy or Cancelled; only a new
	 * entry starts Idle.
	 */
	private TvEventInfo createNotificationEvent(TvStateInfo info) {
		TvEventInfo evInfo = info.evList.get(TvStateEvents.Notification);
        if (evInfo == null) {
            evInfo = new TvEventInfo(TvStateEvents.Notification);
            info.evList.put(TvStateEvents.Notification, evInfo);
        }
        return evInfo;
	}
	/**
	 * Notification and Confirm go to onStateChange, except Available, which is withheld. Other
	 * events go to onEventComplete after a stored Available is rewritten to Standby; for example a
	 * Connect ending in Available stores and reports Standby. With no subscriber nothing is
	 * changed.
	 */
	private void doCallback(TvStateInfo info, TvStateEvents ev) {
		if (mCb != null) {
			if (ev == TvStateEvents.Notification || ev == TvStateEvents.Confirm) {
				if (info.tvState != GenericTvState.Available) {
					mCb.onStateChange(info.tvState);
				}
			} else {
				if (info.tvState == GenericTvState.Available) {		//we are standby
					info.tvState = GenericTvState.Standby;
				}
				mCb.onEventComplete(info.tvState);
			}
		}
	}

	/*
	 * picks the event with the highest priority from the queue and executes it on the message handler
	 */
	private void handleEvent(final TvStateInfo info) {
		TLog.d(LOG, "handleEvent: info " + info);
		if (info != null) {
			mMessageHandler.post(new Runnable() {
				@Override
				public void run() {

					synchronized (mSync) {
						boolean idle = false;
						TvEventInfo ev = null;
						for (Map.Entry<TvStateEvents, TvEventInfo> entry : info.evList.entrySet()) {
							if (ev == null && entry.getValue().exeState != TvEventExeState.Cancelled) {
								ev = entry.getValue();
							} else if (ev != null){
								switch (ev.event) {
								case Connect:
									if (entry.getValue().exeState != TvEventExeState.Cancelled &&
										entry.getKey() == TvStateEvents.ConnectOn) {
										ev = entry.getValue();
									}
									break;
								case UserUpdate:
									if (entry.getValue().exeState != TvEventExeState.Cancelled &&
										(entry.getKey() == TvStateEvents.Connect ||
										 entry.getKey() == TvStateEvents.ConnectOn)) {
										ev = entry.getValue();
									}
									break;
								case Notification:
									if (entry.getValue().exeState != TvEventExeState.Cancelled &&
										(entry.getKey() == TvStateEvents.Connect ||
										 entry.getKey() == TvStateEvents.ConnectOn ||
										 entry.getKey() == TvStateEvents.UserUpdate)) {
										ev = entry.getValue();
									}
									break;
								default:
									break;
								}
							}
							// Every Idle entry is marked Busy in this pass, not just the chosen
							// one. The chosen event runs only if some entry was Idle; for example,
							// Notification Busy plus a new Connect Idle runs Connect.
							if (entry.getValue().exeState == TvEventExeState.Idle) {
								entry.getValue().exeState = TvEventExeState.Busy;
								idle = true;
							}
						}

						if (ev != null) {
							TLog.i(LOG, "handleEvent: handleEvent = " + ev.event + " idle=" + idle);
						}

						if (idle && ev != null) {
							switch (ev.event) {
							// States that need no network check are reported at once;
							// NetworkStandby may need waking, and Available or Standby are checked
							// by a power query with the full retry budget after a 2 ms delay.
							case UserUpdate:
								switch(info.tvState) {
								case Unknown:
								case LowPowerStandby:
								case Active:
								case StandbyKeep:
								case RePairNeeded:
									//do call back
									doCallback(info, ev.event);
									//remove all events
									removeEvent(info);
									break;
		
								case NetworkStandby: //check and/or wake
									doConnect(info, ev.event);
									break;
		
								case Available:
								case Standby:
									ev.exeState = TvEventExeState.Busy;
									ev.retry = MAX_HTTP_ERROR_RETRY;
									doGetTvPowerState(info, ev.event, 2);
									break;
		
								default:
									break;
								}
								break;
		
							case Connect:
							case ConnectOn:
							{
								// Uses the power state already cached on the device; no request is
								// made here.
								DevicePowerState currPwr = info.device.getTvCurrentInfo().getPowerState();
								TLog.i(LOG, "handleEvent: powerstate = " + currPwr);
		
								switch(currPwr) {
								case ON:
									info.tvState = GenericTvState.Active;
									info.device.setIsOnline(true);
									doCallback(info, ev.event);
									removeEvent(info);
									break;
		
								// ConnectOn checks the power before turning the TV on, while
								// Connect asks the TV for StandbyKeep, and that request's
								// onSuccess re-queries the power.
								case STANDBY:
									info.tvState = GenericTvState.Standby;
									if (ev.event == TvStateEvents.ConnectOn) {
										//query xTV
										doGetTvPowerState(info, ev.event, 2);
									} else {
										//put tv to StandbyKeep
										putTvToStandbyKeep(info, ev.event);
									}
									break;
		
								case STANDBYKEEP:
									info.tvState = GenericTvState.StandbyKeep;
									if (ev.event == TvStateEvents.ConnectOn) {
										//query xTV
										doGetTvPowerState(info, ev.event, 2);
									} else {
										doCallback(info, ev.event);
										info.device.setIsOnline(true);
										removeEvent(info);
									}
									break;
		
								// Without WoWLan the TV cannot be woken, so Unknown becomes
								// LowPowerStandby and the request ends offline.
								case NETWORK_STANDBY:
									//Connect tv and send wake pkt
									if(info.device.getDbDevice().getWowLanEnabled()) {
										//wake and confirm connectivity
										doConnect(info, ev.event);
									} else {
										//show WoL feature not enabled
										if (info.tvState == GenericTvState.Unknown) {
											info.tvState = GenericTvState.LowPowerStandby;
										}
										info.device.setIsOnline(false);
										doCallback(info, ev.event);
										removeEvent(info);
									}
		
									break;
		
								case NOT_AVAILABLE:
									//ping tv
									doConnect(info, ev.event);
									break;
		
								default:
									break;
		
								}
							}
								break;
		
							// Notification events keep retry at zero, so the first query error
							// ends them.
							case Notification:
							{
								ev.exeState = TvEventExeState.Busy;
								doGetTvPowerState(info, ev.event, 2);
							}
								break;
		
							default:
								break;
							}
						} else if (ev == null) {
							removeEvent(info);
						}
					}
				}
			});
		}
	}

	/**
	 * Runs on the AsyncTask thread pool, so its updates to the shared entry happen off the handler
	 * thread; callbacks are posted back to mMessageHandler.
	 */
	private void checkDeviceConnectivity(final AppDevice dev, final TvStateEvents ev, final int timeout) {
		final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (dev != null && dev.getDeviceIPAddress() != null) {
					long start = 0;
					String hostName = dev.getDeviceIPAddress();
					boolean bReachable = false;
					// Building raw address bytes means getByAddress does no name lookup.
					byte[] nodeIP = AppUtils.buildIpBytes(hostName);
					try {
						// Elapsed time is summed across attempts; only WoWLan devices on
						// non-Confirm probes loop, so attempts that fail quickly repeat until the
						// budget is spent, while slow failures end after one attempt.
						while (start < timeout) {
							long begin = System.currentTimeMillis();
							bReachable = InetAddress.getByAddress(nodeIP).isReachable(timeout);
							start += (System.currentTimeMillis() - begin);
							if (bReachable || !dev.getDbDevice().getWowLanEnabled() || ev == TvStateEvents.Confirm) {
								break;
							}
						}

						// An unreachable device becomes NetworkStandby or LowPowerStandby and
						// offline; if a Confirm probe is outstanding, the stored power state is
						// also overwritten so later connect handling sees NETWORK_STANDBY or
						// NOT_AVAILABLE.
						if (!bReachable) {
							TLog.w(LOG, "checkDeviceConnectivity: not reachable "+hostName + " ev=" + ev);
							// Looked up without creating, so a device with no entry gets no state
							// change and no callback.
							final TvStateInfo info = mTvMap.get(dev.getDbDevice().getSerialNumber());

							if (info != null) {
								if (dev.getDbDevice().getWowLanEnabled()) {
									info.tvState = GenericTvState.NetworkStandby;
								} else {
									info.tvState = GenericTvState.LowPowerStandby;
								}
								info.device.setIsOnline(false);

								if(confirmationInProgress) {
									confirmationInProgress = false;
									if (dev.getDbDevice().getWowLanEnabled()) {
										dev.getTvCurrentInfo().setPowerState(DevicePowerState.NETWORK_STANDBY);
									} else {
										dev.getTvCurrentInfo().setPowerState(DevicePowerState.NOT_AVAILABLE);
									}
								}

								mMessageHandler.post(new Runnable() {
									@Override
									public void run() {
										doCallback(info, ev);
									}
								});
								// User requests end here, while Notification and Confirm leave the
								// queued events in place.
								if (ev != TvStateEvents.Notification && ev != TvStateEvents.Confirm) {
									removeEvent(info);
								}
							}
						} else {
							GenericTvState lastState = null;
							TLog.w(LOG, "checkDeviceConnectivity: reachable " + hostName + " ev=" + ev);
							String macAddr = AppUtils.getMacFromArpCache(hostName);
							// The ARP cache MAC must match the stored MAC, so another host
							// answering at the same IP changes nothing and reports nothing.
							if (macAddr != null && macAddr.equalsIgnoreCase(dev.getDbDevice().getMacAddress())) {
								synchronized (mSync) {
									final TvStateInfo info = mTvMap.get(dev.getDbDevice().getSerialNumber());
									if (info != null) {
										lastState = info.tvState;
										// Only unreachable-style states are promoted; known power
										// states such as Standby survive a successful ping.
										if (info.tvState == GenericTvState.Unknown ||
											info.tvState == GenericTvState.NetworkStandby ||
											info.tvState == GenericTvState.LowPowerStandby) {
											info.tvState = GenericTvState.Available;
										}
										info.device.setIsOnline(true);
										if (ev == TvStateEvents.Notification) {
											createNotificationEvent(info);
											handleEvent(info);
										} else if (ev == TvStateEvents.Confirm) {
                                            confirmationInProgress = false;
											if (lastState != info.tvState) {
												mMessageHandler.post(new Runnable() {
													@Override
													public void run() {
														doCallback(info, TvStateEvents.Notification);
													}
												});
											}
										} else {
											// User requests get the full retry budget if none was
											// set, then query the power after 1 ms.
											if (info.evList.get(ev).retry == 0) {
												info.evList.get(ev).retry = MAX_HTTP_ERROR_RETRY;
											}
											doGetTvPowerState(info, ev, 1);
										}
									}
								}
							} else {
								TLog.w(LOG, "checkDeviceConnectivity: mac = " + macAddr + " dev mac = " + dev.getDbDevice().getMacAddress());
							}
						}
					} catch (Exception e) {
						// Any exception ends the probe with no state change and no callback.
						Log.e(LOG, "pingTv: failed " + e.getMessage());
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
			}
		};

		//Stuff async task object into the thread pool..
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void doConnect(final TvStateInfo info, final TvStateEvents ev) {
		if (info.device != null) {
			boolean keepPoint = false;
			// ON, STANDBY and STANDBYKEEP count as reachable even if the device is flagged
			// offline, so no wake packets are sent for them.
			final DevicePowerState currPwr = info.device.getTvCurrentInfo().getPowerState();
			TLog.i(LOG, "doConnect: powerstate = " + currPwr);
			switch(currPwr) {
			case ON:
			case STANDBY:
			case STANDBYKEEP:
				keepPoint = true;
				break;
		
			default:
				break;
			}
			// An offline TV, or an unrecognised power state in the default branch, gets wake
			// packets followed by a 20 s probe, which finishes the request through
			// checkDeviceConnectivity.
			if (!info.device.isOnline() && !keepPoint) {
				sendWOWPackets(info.device);
				checkDeviceConnectivity(info.device, ev, CONNECT_LINK_CHECK_TIMEOUT);
			} else {
				switch(currPwr) {
				case ON:
					info.tvState = GenericTvState.Active;
					doCallback(info, ev);
					break;
		
				case STANDBY:
					info.tvState = GenericTvState.Standby;
					putTvToStandbyKeep(info, ev);
					break;
		
				case STANDBYKEEP:
					info.tvState = GenericTvState.StandbyKeep;
					doCallback(info, ev);
					break;
		
				default:
					sendWOWPackets(info.device);
					checkDeviceConnectivity(info.device, ev, CONNECT_LINK_CHECK_TIMEOUT);
					break;
				}
			}
		} else {
			// Without a device, the request completes with whatever state the no-device entry
			// holds.
			doCallback(getCreateInfo(null), ev);
		}
	}

	/**
	 * Runs after interval milliseconds on the handler and is skipped if the event has since been
	 * removed or cancelled; the query answers through the callback.
	 */
	private void doGetTvPowerState(final TvStateInfo info, final TvStateEvents ev, int interval) {

		TLog.d(LOG, "doGetTvPowerState: tvState = " + info.tvState +" ev = " + ev);
		//sleep for a bit before querying xTV
		mMessageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			synchronized(mSync) {
				if(info.evList.get(ev) != null && info.evList.get(ev).exeState != TvEventExeState.Cancelled) {
					DeviceDiversityFactory.getDeviceFunctionPower(info.device, new TvPowerControl.TvPowerStateCallback() {

                    @Override
                    public void onTVPowerStateReceived(boolean bIsOn) {
						TLog.d(LOG, "onTVPowerStateReceived: bIsOn = " + bIsOn);
                    }

                    @Override
                    public void onTVPowerStateReceived(TvPowerControl.PowerState tvPwrState) {
						TLog.d(LOG, "onTVPowerStateReceived: state = " + tvPwrState);
						synchronized(mSync) {
							GenericTvState lastState = null;
							TvEventInfo evInfo = info.evList.get(ev);
							// The previous state lets the handling below tell a real change from a
							// repeat, and tell whether Standby was reached from an unreachable
							// state.
							lastState = info.tvState;
							if (evInfo.exeState != TvEventExeState.Cancelled) {
                            	// Power states outside these three leave tvState unchanged.
                            	switch(tvPwrState) {
                                case Standby:
                                	info.tvState = GenericTvState.Standby;
                                	break;
                                	
                                case StandbyKeep:
                                	info.tvState = GenericTvState.StandbyKeep;
                                	break;
                                	
                                case On:
                                	info.tvState = GenericTvState.Active;
                                	break;
                                	
                                default:
                                	break;
                            }
                            	
                            //common part for all TvStateEvents
                            if (ev == TvStateEvents.Notification) {
                            	if (lastState != info.tvState) {
                            		doCallback(info, TvStateEvents.Notification);
                            		removeEvent(info);
                            	}
                            } else {
                            	switch(info.tvState) {
                            	case Standby:
                            		// Standby after an unreachable state means the TV just woke,
                            		// so it is moved to StandbyKeep and re-queried; otherwise
                            		// UserUpdate and ConnectOn turn it on, for example UserUpdate
                            		// with cached Standby answering Standby calls putTvToOn, while
                            		// Connect ends offline in Standby.
                            		if (lastState == GenericTvState.Unknown ||
                            			lastState == GenericTvState.NetworkStandby ||
                            			lastState ==  GenericTvState.LowPowerStandby) {
                            			putTvToStandbyKeep(info, ev);
                            		} else {
                            			if (ev == TvStateEvents.UserUpdate) {
                            				putTvToOn(info, ev);
                            			} else if (ev == TvStateEvents.ConnectOn) {
                            				putTvToOn(info, ev);
                            			} else {
                            				info.device.setIsOnline(false);
                                			doCallback(info, evInfo.event);
                                			removeEvent(info);
                            			}
                            		}
                            		break;
                            		
                            	// ConnectOn still turns the TV on; other events finish online in
                            	// StandbyKeep.
                            	case StandbyKeep:
                            		if (ev == TvStateEvents.ConnectOn) {
                            			putTvToOn(info, ev);
                            		} else {
                            			info.device.setIsOnline(true);
                            			doCallback(info, evInfo.event);
                            			removeEvent(info);
                            		}
                            		break;
                            		
                            	default:
                            		info.device.setIsOnline(true);
                            		doCallback(info, evInfo.event);
                            		removeEvent(info);
                            		break;
                            	}
                            }
                           
						} else {
							removeEvent(info);
						}
						}
                    }

                    @Override
                    public void onSuccess() {
						TLog.d(LOG, "doGetTvPowerState: onSuccess");
                    }

                    @Override
                    public void onError(int errorCode) {
						TvEventInfo evInfo = info.evList.get(ev);
						TLog.d(LOG, "doGetTvPowerState: onError = " + errorCode + " retry=" + evInfo.retry + " ev=" + ev);
						if (evInfo.exeState != TvEventExeState.Cancelled) {
                            // Retries are spent: for example retry 60 allows 60 re-queries after
                            // error -100, and the next error lands here. If the device is still
                            // selected, compared by IP, it ends offline in NetworkStandby or
                            // LowPowerStandby; otherwise its events are dropped silently.
                            if (evInfo.retry <= 0) {
                                if (info.device.getDeviceIPAddress().equalsIgnoreCase(AppEngine.getInstance().getSelectedDevice().getDeviceIPAddress())) {
                                    TLog.d(LOG, "maxCount exceeded: xtv not responding, tv reachable = " + info.device.isOnline());
                                    if (info.device.getDbDevice().getWowLanEnabled()) {
                                        info.tvState = GenericTvState.NetworkStandby;
                                    } else {
                                        info.tvState = GenericTvState.LowPowerStandby;
                                    }
                                    info.device.setIsOnline(false);
                                    doCallback(info, ev);
                                    removeEvent(info);
                                } else {
                                    //device switched remove event from current device
                                    removeEvent(info);
                                }
                            } else {
                                // Error -100 uses one retry and queries again after 500 ms.
                                if (errorCode == -100) {
                                    evInfo.retry--;
                                    doGetTvPowerState(info, ev, 500);    //xtv is not enabled or responnding
                                } else if (errorCode == -401) {         //xtv reachable
                                    // Error -401 on a connect request resets the stored
                                    // authenticator and reports RePairNeeded; other events report
                                    // their current state as online.
                                    if (ev == TvStateEvents.Connect || ev == TvStateEvents.ConnectOn) {
                                        info.device.getDbDevice().resetAuthenticator();
                                        info.tvState = GenericTvState.RePairNeeded;
                                        info.device.setIsOnline(true);
                                        doCallback(info, ev);
                                    } else {
                                        info.device.setIsOnline(true);
                                        doCallback(info, ev);
                                    }
                                    removeEvent(info);
                                }
                            }
                        } else {
                            removeEvent(info);
                        }
                    }
                }).getAsync();
				}
			}
			}
		}, interval);
	}

	/**
	 * Clears every event type for the device, not only the one that finished, so lower-priority
	 * events still queued are dropped.
	 */
	private void removeEvent(TvStateInfo info) {
		info.evList.clear();
	}

	/**
	 * Asks the TV for StandbyKeep; on success the power is queried again after 1 ms, and that
	 * query finishes the request. An error is only logged.
	 */
	private void putTvToStandbyKeep(final TvStateInfo info, final TvStateEvents ev) {
		TLog.d(LOG, "putTvToStandbyKeep");
		DeviceDiversityFactory.getDeviceFunctionPower(info.device, new TvPowerControl.TvPowerStateCallback() {
			
			@Override
			public void onTVPowerStateReceived(boolean bIsOn) {
				TLog.d(LOG, "onTVPowerStateReceived: bIsOn = " + bIsOn);
			}
			
			@Override
			public void onTVPowerStateReceived(TvPowerControl.PowerState tvPwrState) {
				TLog.d(LOG, "onTVPowerStateReceived: state = " + tvPwrState);
			}
			
			@Override
			public void onSuccess() {
				TLog.d(LOG, "TvPowerControl: onSuccess");
				doGetTvPowerState(info, ev, 1);
			}
			
			@Override
			public void onError(int errorCode) {
				TLog.d(LOG, "TvPowerControl: onError = " + errorCode);
			}
		}).setAsync(TvPowerControl.PowerState.StandbyKeep);
	}
	
	/**
	 * On success the state becomes Active; on error the stored state is reported unchanged. Both
	 * outcomes clear the device's events.
	 */
	private void putTvToOn(final TvStateInfo info, final TvStateEvents ev) {
		TLog.d(LOG, "putTvToOn");
		DeviceDiversityFactory.getDeviceFunctionPower(info.device, new TvPowerControl.TvPowerStateCallback() {
			
			@Override
			public void onTVPowerStateReceived(boolean bIsOn) {
				TLog.d(LOG, "onTVPowerStateReceived3: bIsOn = " + bIsOn);
			}
			
			@Override
			public void onTVPowerStateReceived(TvPowerControl.PowerState tvPwrState) {
				TLog.d(LOG, "onTVPowerStateReceived3: state = " + tvPwrState);
			}
			
			@Override
			public void onSuccess() {
				TLog.d(LOG, "TvPowerControl3: onSuccess");
				info.tvState = GenericTvState.Active;
				doCallback(info, ev);
				removeEvent(info);
			}
			
			@Override
			public void onError(int errorCode) {
				TLog.d(LOG, "TvPowerControl3: onError = " + errorCode);
				doCallback(info, ev);
				removeEvent(info);
			}
		}).setAsync(TvPowerControl.PowerState.On);
	}
	
	private void retrySendingWOWPacketsLocal(AppDevice dev) {
		TLog.i(LOG, "retrySendingWOWPackets() called, TV is offline, User clicked right button to wake up.");
		// Each call makes its own sender, with this class as the completion callback.
		WoLanPacketSender wol = new WoLanPacketSender(this, dev);
		wol.startWakeUpOnTV();
	}
	
    /*
     *  Sends WoW packets to the device if WoWLan is enabled and its MAC address is known
     * */
    public void sendWOWPackets(AppDevice dev) {
    	if(dev == null)
    	  return;

		String macAddr = dev.getDbDevice().getMacAddress();
		TLog.i(LOG, "sendWOWPackets: dbDeviceMacAddress = " + macAddr);
		// Packets go out only when WoWLan is enabled and a non-empty MAC address is stored.
		if (dev.getDbDevice().getWowLanEnabled()  && macAddr != null && !macAddr.isEmpty()) {
			retrySendingWOWPacketsLocal(dev);
		} else {
			TLog.w(LOG, "sendWOWPackets: WoWLan not allowed : enabled = "+ dev.getDbDevice().getWowLanEnabled());
		}
	}

	/**
	 * Completion triggers nothing; the probe started alongside the packets in doConnect decides
	 * the outcome.
	 */
	@Override
	public void onWoLanPacketSendCompleted() {
	}
}
