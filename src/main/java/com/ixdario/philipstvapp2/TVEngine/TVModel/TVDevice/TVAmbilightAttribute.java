/*
 * Stores a TV's ambilight state: the option lists for the follow-video, follow-audio, follow-color
 * and custom modes, the on/off state, brightness and saturation with their support flags and
 * limits, the chosen mode and preset, and the topology. The list setters copy incoming elements
 * into final lists owned by the object. The list getters return those same lists, so a caller
 * holding a getter result sees later setter calls. Brightness limits default to 0..10, while
 * saturation limits and the current values stay zero until set.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;

import java.util.ArrayList;
import java.util.List;

public class TVAmbilightAttribute {

    private final static String TAG = TVAmbilightAttribute.class.getSimpleName();

    private final List<String> followVideoItems = new ArrayList<>();
    private final List<String> followAudioItems = new ArrayList<>();
    private final List<String> followColorItems = new ArrayList<>();

    /**
     * The current values get no range check here. The min and max fields below are stored
     * separately, and nothing in this class clamps against them.
     */
    private int brightness;
    private int saturation;
    private boolean isAmbilightOn;
    private int presetPosition;

    private int currentMode;
    /**
     * Null until setTopology is called.
     */
    private Topology topology;

    private final List<String> customItems = new ArrayList<>();

    private boolean isAuroraOpen = false;

    private boolean isLocalAmbiSaved = false;

    /**
     * Both support flags start false, so until they are set the object reports brightness and
     * saturation as unsupported.
     */
    private boolean isBrightnessSupport = false;
    private boolean isSaturationSupport = false;
    private int maxBrightness = 10;
    private int minBrightness = 0;

    /**
     * Unlike the brightness limits these get no initial value, so both stay 0 until set.
     */
    private int maxSaturation;
    private int minSaturation;

    public List<String> getFollowVideoItems() {
        return followVideoItems;
    }

    /**
     * The list is cleared before copying, so the previous items are dropped even when the new list
     * is empty. Passing the list returned by getFollowVideoItems itself empties it, because clear
     * runs before addAll.
     */
    public void setFollowVideoItems(List<String> followVideoItems) {
        this.followVideoItems.clear();
        this.followVideoItems.addAll(followVideoItems);
    }

    public List<String> getFollowAudioItems() {
        return followAudioItems;
    }

    public void setFollowAudioItems(List<String> followAudioItems) {
        this.followAudioItems.clear();
        this.followAudioItems.addAll(followAudioItems);
    }

    public List<String> getFollowColorItems() {
        return followColorItems;
    }

    public void setFollowColorItems(List<String> followColorItems) {
        this.followColorItems.clear();
        this.followColorItems.addAll(followColorItems);
    }

    public int getPresetPosition() {
        return presetPosition;
    }

    public void setPresetPosition(int presetPosition) {
        this.presetPosition = presetPosition;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }
    public boolean isAmbilightOn() {
        return isAmbilightOn;
    }

    public void setAmbilightOn(boolean ambilightOn) {
        isAmbilightOn = ambilightOn;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public Topology getTopology() {
        return topology;
    }

    public void setTopology(Topology topology) {
        this.topology = topology;
    }

    public List<String> getCustomItems() {
        return customItems;
    }

    /**
     * Same clear-then-copy rule as the follow lists.
     */
    public void setCustomItems(List<String> customItems) {
        this.customItems.clear();
        this.customItems.addAll(customItems);
    }

    public boolean isAuroraOpen() {
        return isAuroraOpen;
    }

    public void setAuroraOpen(boolean auroraOpen) {
        isAuroraOpen = auroraOpen;
    }

    public boolean isLocalAmbiSaved() {
        return isLocalAmbiSaved;
    }

    public void setLocalAmbiSaved(boolean localAmbiSaved) {
        isLocalAmbiSaved = localAmbiSaved;
    }

    public boolean isBrightnessSupport() {
        return isBrightnessSupport;
    }

    public void setBrightnessSupport(boolean brightnessSupport) {
        isBrightnessSupport = brightnessSupport;
    }

    public boolean isSaturationSupport() {
        return isSaturationSupport;
    }

    public void setSaturationSupport(boolean saturationSupport) {
        isSaturationSupport = saturationSupport;
    }

    public int getMaxBrightness() {
        return maxBrightness;
    }

    public void setMaxBrightness(int maxBrightness) {
        this.maxBrightness = maxBrightness;
    }

    public int getMinBrightness() {
        return minBrightness;
    }

    public void setMinBrightness(int minBrightness) {
        this.minBrightness = minBrightness;
    }

    public int getMaxSaturation() {
        return maxSaturation;
    }

    public void setMaxSaturation(int maxSaturation) {
        this.maxSaturation = maxSaturation;
    }

    public int getMinSaturation() {
        return minSaturation;
    }

    public void setMinSaturation(int minSaturation) {
        this.minSaturation = minSaturation;
    }
}
