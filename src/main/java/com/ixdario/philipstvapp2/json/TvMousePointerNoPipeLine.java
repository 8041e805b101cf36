/*
 * Keeps pointer traffic to the TV in order by sending moves and clicks as TvMousePointer commands
 * and holding back new work while earlier commands are unanswered. Moves that arrive while any
 * request is pending are summed and sent later as one move. A click sends the press at once, sends
 * its release after the press is answered, and sends held movement only after the release is
 * answered. Every completion callback decrements mPendingRequest and calls processPendingRequest,
 * which picks the next step from the shared flags.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class TvMousePointerNoPipeLine implements DeviceFunctions.TvMouseEvent{
	private final AppDevice mDevice;
	/**
	 * Number of queued commands whose callback has not yet run.
	 */
	private int  mPendingRequest = 0;
	/**
	 * Movement summed while requests are pending; moves of 3 and -1 leave 2 here.
	 */
	private int mPendingXDistance =0;
	private int mPendingYDistance =0;
	private boolean mIsPendingDown = false;
	/**
	 * Set when a press is queued and cleared when its release is answered, or when the press
	 * fails.
	 */
	private boolean mIsPendingUp = false;
	/**
	 * True once the release of the current click has been sent.
	 */
	private boolean mIsReleaseSent = false;
	private static final String LOG = TvMousePointerNoPipeLine.class.getSimpleName();
	/**
	 * The same one-element arrays are passed to every press and release command.
	 */
	private final TvMousePointer.MouseButtons []mClickPressed = { TvMousePointer.MouseButtons.LEFT_PRESSED};
	private final TvMousePointer.MouseButtons []mClickReleased = { TvMousePointer.MouseButtons.LEFT_REALEASED};
	
	public TvMousePointerNoPipeLine(AppDevice device){
		mDevice = device;
	}
	

	private synchronized void localSendMouseEvent(int xDistance, int yDistance) {
		TvMousePointer command = new TvMousePointer(mDevice, 
				new TvMousePointer.TvMousePointerCallback() {
					
					@Override
					public void onSuccess() {
						mPendingRequest--;
						TLog.i(LOG,"sendMouseEvent onSuccess:Pending request:"+mPendingRequest);
						processPendingRequest();						
					}
					
					@Override
					public void onError(int id) {
						mPendingRequest--;
						TLog.i(LOG,"sendMouseEvent onError:Pending request:"+mPendingRequest);
						processPendingRequest();						
					}
				});
		command.setAsync(xDistance, yDistance, null);
		mPendingRequest++;
		TLog.i(LOG,"sendMouseEvent:Pending request:"+mPendingRequest);
	}
	public synchronized void localSendClick() {
		TvMousePointer command = new TvMousePointer(mDevice,
				new TvMousePointer.TvMousePointerCallback() {

					@Override
					public void onSuccess() {
						mPendingRequest--;
						mIsPendingDown = false;
						TLog.i(LOG,"sendClick onSuccess:Pending request:"+mPendingRequest);
						processPendingRequest();
					}

					@Override
					public void onError(int id) {
						mPendingRequest--;
						// A failed press clears both flags, so no release is sent for it.
						mIsPendingDown = false;
						mIsPendingUp = false;
						TLog.i(LOG,"sendClick onError:Pending request:"+mPendingRequest);
						processPendingRequest();		
					}
				});
		
		command.setAsync(0,0, mClickPressed);
		// Cleared so that processPendingRequest sends exactly one release for this click.
		mIsReleaseSent = false;
		mIsPendingDown = true;
		mIsPendingUp = true;
		mPendingRequest++;
		TLog.i(LOG,"sendClick:Pending request:"+mPendingRequest);
	}

	public synchronized void localSendClickRelease() {
		TvMousePointer command = new TvMousePointer(mDevice,
				new TvMousePointer.TvMousePointerCallback() {

					@Override
					public void onSuccess() {
						mPendingRequest--;
						mIsPendingUp = false;
						TLog.i(LOG,"sendClick onSuccess:Pending request:"+mPendingRequest);
						processPendingRequest();
					}

					@Override
					public void onError(int id) {
						mPendingRequest--;
						mIsPendingUp = false;
						TLog.i(LOG,"sendClick onError:Pending request:"+mPendingRequest);
						processPendingRequest();		
					}
				});
		
		command.setAsync(0,0, mClickReleased);
		mIsReleaseSent = true;
		mPendingRequest++;
		TLog.i(LOG,"sendClick:Pending request:"+mPendingRequest);
	}
	
	private synchronized void processPendingRequest(){
		// While the press is unanswered nothing is sent, and held movement keeps growing.
		if(mIsPendingDown) return;
										
		if(mIsPendingUp){			
			// mIsReleaseSent stops a second release while the first is in flight, and returning
			// keeps movement held until the release is answered.
			if(!mIsReleaseSent) localSendClickRelease();
			return;
		}
		
		if((mPendingXDistance != 0) || (mPendingYDistance != 0) ){
			localSendMouseEvent(mPendingXDistance,mPendingYDistance);
			// Reset after sending so the same distance is not sent twice.
			mPendingXDistance=mPendingYDistance=0;
		}
	}

	@Override
	public synchronized void sendMouseEvent(int xDistance, int yDistance) {
		if((xDistance == 0) && (yDistance == 0) )return;
			// With nothing pending the move goes out at once; otherwise it is added to the held
			// distance.
			if(mPendingRequest == 0) {
				localSendMouseEvent(xDistance,yDistance);
			}
			else{
				mPendingXDistance += xDistance;
				mPendingYDistance += yDistance;
				
				TLog.i(LOG,"sendMouseEvent:Deffering request:"+mPendingXDistance+":"+mPendingYDistance);
			}
	}

	@Override
	public synchronized void sendClick(boolean bPressed) {				
		// Only presses are acted on; a false argument is ignored because the release is sent
		// automatically after the press is answered.
		if(bPressed){
			// A press during an unfinished click is dropped, not queued.
			if(mIsPendingDown || mIsPendingUp){
				TLog.i(LOG,"sendClick: not sending as previous request not completed:");
				return;
			}
			localSendClick();
		}
	}

	@Override
	public void shutdown() {	
	}

}
