package com.ixdario.upnp;

public class UPnPCGIServer {
	private static final boolean started = false;

	/**
	 * Calls native code, which needs its library loaded first, or else an UnsatisfiedLinkError is
	 * thrown.
	 */
	public boolean start(String model) {
		return Start(model);
	}

	/**
	 * Method to get the url of the CGi server. http://ip:port/index.html
	 * 
     * @param init UPnP init param
	 * @return url of the CGi server
	 */
	public static String getCGIServerURL(UPnPInit init) {
		// Returns an empty string until UPnP is initialized.
		if (init.isInitialized()) {
			return "http://" + init.getHostIPaddress() + ":"
					+ init.getHostPort() + "/index.html";
		} else {
			return "";
		}
	}

	/**
	 * Starts the native CGI server
	 * 
	 * @return the server status
	 */
	private native boolean Start(String model);

	/**
	 * @return true if UPnP is started
	 */
	public static boolean isStarted() {
		return started;
	}
}
