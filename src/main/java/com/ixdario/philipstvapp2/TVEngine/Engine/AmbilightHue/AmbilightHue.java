/*
 * Plain settings holder for a Hue bridge setup: bridge, immersion level (10 by default), lamp list
 * and bridge credentials.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue;

import java.util.ArrayList;
import java.util.List;

public class AmbilightHue {

	private String mBridge = null;
	private int mImmersion = 10;
	private List<Lamp> mLamps = new ArrayList<Lamp>();
	private String mBridgeUserName = null;
	private String mBridgePassword = null;
	
	
	public AmbilightHue() {}

	/**
	 * Copies the lamp list deeply, making a new Lamp from each one's id, brightness, angle and
	 * distance, so editing the copy leaves the source unchanged. A null source list gives an empty
	 * list, and the strings are shared.
	 */
	public AmbilightHue(AmbilightHue amblight) {
		this.mBridge = amblight.getBridge();
		this.mImmersion = amblight.getImmersion();
		this.mLamps = new ArrayList<Lamp>();
		if(amblight.getLamps() != null){
			for(Lamp lamp: amblight.getLamps()) {
				Lamp newLamp = new Lamp();
				newLamp.setId(lamp.getId());
				newLamp.setBrightness(lamp.getBrightness());
				newLamp.setAngle(lamp.getAngle());
				newLamp.setDistance(lamp.getDistance());
				this.mLamps.add(newLamp);
			}
		}
		this.mBridgeUserName = amblight.getBridgeUserName();
		this.mBridgePassword = amblight.getBridgePassword();
	}

	public void setBridge(String bridge) {
		mBridge = bridge;
	}

	public void setImmersion(int immersion) {
		mImmersion = immersion;
	}

	/**
	 * Stores the caller's list as is, so later changes to that list show through here; null is
	 * accepted.
	 */
	public void setLamps(List<Lamp> lamps) {
		mLamps = lamps;
	}
	
	public void setBridgeUserName(String bridgeUserName) {
		this.mBridgeUserName = bridgeUserName;
	}
	
	public void setBridgePassword(String bridgePassword) {
		this.mBridgePassword = bridgePassword;
	}

	public String getBridge() {
		return mBridge;
	}

	public int getImmersion() {
		return mImmersion;
	}

	public List<Lamp> getLamps() {
		return mLamps;
	}
	
	public String getBridgeUserName() {
		return mBridgeUserName;
	}
	
	public String getBridgePassword() {
		return mBridgePassword;
	}

	/**
	 * The username and password are left out of the text.
	 */
	@Override
	public String toString() {
		return "Hue{" + "mBridge='" + mBridge + '\'' + ", mImmersion=" + mImmersion + ", mLamps=" + mLamps + '}';
	}
}
