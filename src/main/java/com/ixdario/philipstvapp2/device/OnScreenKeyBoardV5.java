/*
 * Drives the TV's on-screen keyboard with one text-entry request per change, passing the new value
 * and the initial value together instead of sending single keys.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.json.TvInputTextentryV5;
import com.ixdario.philipstvapp2.json.TvOskbVisibility;

public class OnScreenKeyBoardV5 implements DeviceFunctions.TvOnScreenKeyBoard{
	private final TvOnScreenKeyboardCallback mCb;
	private final AppDevice mDevice;

	public OnScreenKeyBoardV5(AppDevice device, TvOnScreenKeyboardCallback cb)
	{
		mDevice = device;
		mCb=cb;

		if(cb==null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");

	}

	@Override
	public void getAsyncVisiblity()
	{
		new TvOskbVisibility(mDevice,mCb).getAsyncVisiblity();
	}
	@Override
	public void setAsyncVisibility(boolean visible)
	{
		new TvOskbVisibility(mDevice,mCb).setAsyncVisibility(visible);
	}

	@Override
	public void setAsync(String value, String initialValue) {
		// No local text is kept; each call creates a fresh request bound to the keyboard callback.
		new TvInputTextentryV5(mDevice,mCb).setAsync(value,initialValue);

	}

}
