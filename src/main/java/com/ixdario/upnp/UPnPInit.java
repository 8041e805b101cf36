package com.ixdario.upnp;

import com.ixdario.upnp.log.Alog;

/**
 * This is the main UPnPLIB Entry point class. Application will invoke a call on
 * this class's "init" function. On calling this it creates a basic wrapper
 * on top of the native UPnP stack. Invoking this init is must to get any
 * sensible response back.
 */
public class UPnPInit {
	private static final String TAG = UPnPInit.class.getSimpleName();

	private boolean initialized = false;

	private boolean libraryLoaded = false;

	public UPnPInit() {
		
	}
	
	/**
	 * This is the only access point to start the UPnP Stack. It loads the
	 * native library first if it is not loaded yet.
	 * Please provide the valid args for this function.
	 * 
	 * @param anIPAddress
	 * @param aPort
	 * @param aHostname
	 * @return true - if success, false - if failure.
	 */
	public synchronized boolean init(String anIPAddress, int aPort,
			String aHostname) {
		// After a successful init, later calls return true without calling Init_UPnP again. A
		// failed attempt leaves initialized false, so the next call tries again.
		if (!initialized) {
			// Catching Error covers an UnsatisfiedLinkError from loading the library or binding
			// Init_UPnP. Either way init returns false instead of throwing.
			try {
				// libraryLoaded is set only after loadLibrary returns, so a failed load is
				// repeated on the next call.
				if (!libraryLoaded) {
					Alog.i(TAG, "Loading IxdaRioDLNAStack from init().");
					System.loadLibrary("IxdaRioDLNAStack");
					libraryLoaded = true;
				}

				initialized = Init_UPnP(anIPAddress, aPort, aHostname);
				Alog.i(TAG, "Init_UPnP ret:" + initialized);

			} catch (Error e) {
				Alog.e(TAG, "Error while loading JNIUPnP");
				initialized = false;
			}
		}
		return initialized;
	}
	
	/**
	 * loadJNILib should be used to load the IxdaRioDLNAStack library without the UPnP Init
	 * In most cases using the init method is sufficient. 
	 * @return true if the library is loaded
	 */
	public boolean loadJNILib() {
	    if (!libraryLoaded) {
			Alog.i(TAG, "Loading IxdaRioDLNAStack from loadJNILib()");
			System.loadLibrary("IxdaRioDLNAStack");
			libraryLoaded = true;
		}
	    return libraryLoaded;
	}

	/**
	 * 
	 * @return true - if UPnP is initialized, else false
	 */
	public synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * This function stops the UPnP Service.
	 */
	public synchronized void deinit() {
		// Deinit_UPnP runs only after a successful init, so a repeated deinit does nothing.
		if (initialized) {
			Deinit_UPnP();
			initialized = false;
		}
	}

	/**
	 * 
	 * @return HostIP
	 */
	public String getHostIPaddress() {
		return GetHostIPaddress();
	}

	/**
	 * @return HostPort
	 */
	public int getHostPort() {
		return GetHostPort();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

	private native boolean Init_UPnP(String anIPAddress, int aPort,
			String aHostname);

	private native void Deinit_UPnP();

	private native String GetHostIPaddress();

	private native int GetHostPort();

}
