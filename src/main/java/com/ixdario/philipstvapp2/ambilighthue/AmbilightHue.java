/*
 * Holds one Ambilight+Hue setup: a bridge value, an immersion level that defaults to 10, a lamp
 * list and the bridge credentials.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import java.util.ArrayList;
import java.util.List;

public class AmbilightHue {

    private String mBridge = null;
    private int mImmersion = 10;
    private List<Lamp> mLamps = new ArrayList<Lamp>();

    private String mBridgeUserName = null;
    private String mBridgePassword = null;

    public AmbilightHue() {
    }

    /**
     * Builds new Lamp objects copying id, brightness, angle and distance, so edits to this copy's
     * lamps leave the source's lamps untouched. A null source lamp list gives an empty list.
     */
    public AmbilightHue(AmbilightHue ambilightHue) {
        this.mBridge = ambilightHue.getBridge();
        this.mImmersion = ambilightHue.getImmersion();
        this.mLamps = new ArrayList<>();
        if(ambilightHue.getLamps() != null) {
            for (Lamp lamp : ambilightHue.getLamps()) {
                Lamp l = new Lamp();
                l.setId(lamp.getId());
                l.setBrightness(lamp.getBrightness());
                l.setAngle(lamp.getAngle());
                l.setDistance(lamp.getDistance());

                this.mLamps.add(l);
            }
        }
        this.mBridgeUserName = ambilightHue.getBridgeUserName();
        this.mBridgePassword = ambilightHue.getBridgePassword();
    }

    public void setBridge(String mBridge) {
        this.mBridge = mBridge;
    }
    public void setImmersion(int mImmersion) {
        this.mImmersion = mImmersion;
    }
    /**
     * Keeps the caller's list itself, unlike the copy constructor, so later changes to that list
     * show here.
     */
    public void setLamps(List<Lamp> mLamps) {
        this.mLamps = mLamps;
    }
    public void setBridgeUserName(String bridgeUserName) {
        this.mBridgeUserName = bridgeUserName;
    }
    public void setBridgePassword(String bridgePassword) {
        this.mBridgePassword = bridgePassword;
    }
    public String getBridge() {
        return this.mBridge;
    }
    public int getImmersion() {
        return this.mImmersion;
    }
    public List<Lamp> getLamps() {
        return this.mLamps;
    }
    public String getBridgeUserName(){
        return this.mBridgeUserName;
    }
    public String getBridgePassword(){
        return this.mBridgePassword;
    }

    /**
     * Leaves out the bridge username and password.
     */
    @Override
    public String toString() {
        return "Hue{" +
                "mBridge='" + mBridge + '\'' +
                ", mImmersion=" + mImmersion +
                ", mLamps=" + mLamps +
                '}';
    }
}
