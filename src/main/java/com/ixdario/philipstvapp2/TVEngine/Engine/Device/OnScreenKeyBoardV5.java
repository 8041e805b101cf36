/*
 * Provides the on-screen keyboard functions of a TV by passing each request to a new TV API object
 * built from the stored device and callback. Visibility queries and changes go through
 * TvOskbVisibility, and text changes go through TvInputTextentryV5, which receives both the
 * previous and the new text. No typing state is kept between calls.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvInputTextentryV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvOskbVisibility;

/**
 * Implementation of {@code TvOnScreenKeyBoard}
 */
public class OnScreenKeyBoardV5 implements DeviceFunctions.TvOnScreenKeyBoard {

    private final AppDevice mDevice;
    private final TvOnScreenKeyboardCallback mCb;

	/**
	 * The device is not checked, but a null callback makes construction fail with
	 * IllegalArgumentException after both fields are assigned.
	 */
	public OnScreenKeyBoardV5(AppDevice device,
            TvOnScreenKeyboardCallback cb) {
        mDevice = device;
        mCb = cb;
        if (null == cb) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

	@Override
	public void getAsyncVisiblity() {
		final TvOskbVisibility getVisibility = new TvOskbVisibility(mDevice, mCb);
        getVisibility.getAsyncVisiblity();
	}

	@Override
	public void setAsyncVisibility(boolean isOnScreenKeyboardActive) {
		final TvOskbVisibility setVisibility = new TvOskbVisibility(mDevice, mCb);
        setVisibility.setAsyncVisibility(isOnScreenKeyboardActive);
	}

	@Override
	public void setAsync(String previousText, String newText) {
		// Both texts are handed over unchanged, and the result is reported through the same
		// callback that the visibility calls use.
		final TvInputTextentryV5 tvInputTextEntry = new TvInputTextentryV5(mDevice, mCb);
		tvInputTextEntry.setAsync(previousText, newText);
	}

}
