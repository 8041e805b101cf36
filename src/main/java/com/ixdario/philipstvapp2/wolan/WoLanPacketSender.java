package com.ixdario.philipstvapp2.wolan;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.TLog;

import org.junit.Assert;

/**
 * This class is used to send magic Packet(Containing TVs mac address) to the
 * TV(Through broadcast) for wakup
 */
public class WoLanPacketSender {

	private static final String LOG = "WoLanPacketSender";
	// Number of times packet has to be send
	private static final int MAGIC_PACKET_BURST_COUNT = 5;
	// Number of magic packet to send in one burst
	private static final int MAGIC_PACKET_COUNT_IN_BURST = 3;
	// Sleep time Interval
	private static final int MAGIC_PACKET_BURST_INTERVAL = 100;

	/**
	 * callback used to inform that magic packet is send successfully to the TV
	 */
	public static interface CompletionCallbak {
		/**
		 * called to inform that magic packet is send successfully to the TV
		 */
		void onWoLanPacketSendCompleted();

	}

	/**
	 * Dummy callback
	 */
	private static final CompletionCallbak DUMMYCB = new CompletionCallbak() {

		@Override
		public void onWoLanPacketSendCompleted() {
		}
	};

	private final Thread mWOWThread;
	private final String mMacAddress;
	private final CompletionCallbak mCb;

	/**
	 * The thread is created here, but it reads mMacAddress and mCb only when run, and that happens
	 * after the constructor has assigned them.
	 */
	public WoLanPacketSender(CompletionCallbak callBack, AppDevice appDevice) {
		TLog.d(LOG, "WoLanPacketSender()");
		// The JUnit assertion throws an AssertionError on a null device.
		Assert.assertNotNull(LOG, appDevice);
		mWOWThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Burst send process
				for (int i = 0; i < MAGIC_PACKET_BURST_COUNT; ++i) {
					TLog.i(LOG,
							"Wake up call in Progress ,burst count:" + i
									+ ",mMacAddress:" + mMacAddress);
					for (int j = 0; j < MAGIC_PACKET_COUNT_IN_BURST; ++j) {
						AppUtils.wakeUp(mMacAddress);
					}
					try {
						Thread.sleep(MAGIC_PACKET_BURST_INTERVAL);
					} catch (InterruptedException e) {
						TLog.w(LOG, "InterruptedException:" + e.getMessage());
						// An interrupt skips the remaining bursts, but the callback below still
						// runs.
						break;
					}
				}
				// Runs on the worker thread, not the caller's.
				mCb.onWoLanPacketSendCompleted();
			}
		}, LOG);

		mMacAddress = appDevice.getDbDevice().getMacAddress();

		if (callBack != null) {
			mCb = callBack;
		} else {
			mCb = DUMMYCB;
		}
	}

	/**
	 * Starts the thread, so it can be called only once per instance; a second call throws
	 * IllegalThreadStateException.
	 */
	public void startWakeUpOnTV() {
		TLog.d(LOG, "startWakeUpOnTV()");
		mWOWThread.start();
	}
}
