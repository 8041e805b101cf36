package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Wolan;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.junit.Assert;

/**
 * Sends bursts of WoL magic packets for a given TV mac address on a worker thread
 */
public class WoLanPacketSender {

    private static final String LOG = WoLanPacketSender.class.getSimpleName();

    /**
     * Number of raw Wake on LAN packets to send per burst
     */
    private static final int MAGIC_PACKET_COUNT_IN_BURST = 3;
    /**
     * Number of packet burst to send in
     */
    private static final int MAGIC_PACKET_BURST_COUNT = 5;

    /**
     * Time interval between burst in msec
     */
    private static final int MAGIC_PACKET_BURST_INTERVAL = 100;

    /**
     * Callback interface for completion
     */
    public static interface CompletionCallbak {
        /**
         * Notifies that all wake up packet burst are completed
         */
        void onWoLanPacketSendCompleted();
    }

    /**
     * Dumy call back for null case
     */
    private static final CompletionCallbak DUMMYCB = new CompletionCallbak() {

        @Override
        public void onWoLanPacketSendCompleted() {

        }
    };
    private final Thread mWOWThread;
    // mac address to send
    private final String mMacAddress;
    private final CompletionCallbak mCb;

    /**
     * Creates a new waker
     *
     * @param comCb ,cb for reporting completion can be null
     * @param appDevice, AppDevice on which wake up to be sent
     */
    public WoLanPacketSender(CompletionCallbak comCb, AppDevice appDevice) {

        // 5 bursts of 3 packets gives 15 packets. A 100 ms sleep follows each burst, so the run
        // takes about 500 ms plus send time.
        mWOWThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int burstCount = 0;
                while (burstCount < MAGIC_PACKET_BURST_COUNT) {
                    TLog.i(LOG, "Wake up call in Progress ,burst count:" + burstCount + ",mMacAddress:" + mMacAddress);
                    for (int i = 0; i < MAGIC_PACKET_COUNT_IN_BURST; i++) {
                        AppUtils.wakeUp(mMacAddress);
                    }

                    try {
                        Thread.sleep(MAGIC_PACKET_BURST_INTERVAL);
                    } catch (InterruptedException e) {
                        TLog.w(LOG, "InterruptedException:" + e.getMessage());
                        // An interrupt stops the remaining bursts, but the completion callback
                        // below still runs.
                        break;
                    }
                    burstCount++;
                }

                // Called on the worker thread, not on the thread that called startWakeUpOnTV().
                mCb.onWoLanPacketSendCompleted();
            }
        }, LOG);
        TLog.d(LOG, "WoLanPacketSender()");
        // The thread is only created here. It reads mMacAddress and mCb after start, when both are
        // already set.
        Assert.assertNotNull(LOG, appDevice);
        mMacAddress = appDevice.getDbDevice().getMacAddress();
        if (comCb != null) {
            mCb = comCb;
        } else {
            // The no-op callback lets the worker call mCb without a null check.
            mCb = DUMMYCB;
        }
    }

    /**
     * Starts non blocking tries to send magical packets to tv.The retry happens on the worker thread
     *
     * @see {@link WoLanPacketSender#MAGIC_PACKET_BURST_COUNT} {@link WoLanPacketSender#MAGIC_PACKET_BURST_INTERVAL}
     */
    public void startWakeUpOnTV() {
        TLog.d(LOG, "startWakeUpOnTV()");
        // A Thread can be started only once, so each sender sends a single sequence. A second call
        // throws IllegalThreadStateException.
        mWOWThread.start();
    }

}
