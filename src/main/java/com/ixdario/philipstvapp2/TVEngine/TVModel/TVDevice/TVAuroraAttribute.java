/*
 * Stores aurora mode identifiers, display names, the items for each mode, and the chosen mode and
 * item indexes. The mode and name lists are copied in by their setters. Per-mode item lists are
 * stored by reference in a map and copied out on read.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TVAuroraAttribute {
    private final static String TAG = TVAuroraAttribute.class.getSimpleName();

    private List<String> auroraModes = new ArrayList<>();

    private List<String> auroraNames = new ArrayList<>();
    /*
     *  Map:
     *    Aurora Mode ->  Aurora Items
     */
    private HashMap<String, List<String>> auroraItemMap = new HashMap<>();

    private int currentMode;
    private int currentItem;

    private boolean isLocalAuroraSaved = false;

    public List<String> getAuroraModes() {
        return auroraModes;
    }

    public void setAuroraModes(List<String> auroraModes) {
        this.auroraModes.clear();
        this.auroraModes.addAll(auroraModes);
    }

    public List<String> getItemsByMode(String mode) {
        List<String> ret = new ArrayList<>();
        // Returns a copy, so the caller's edits don't reach the map. For a mode never passed to
        // setItems, get returns null and addAll then throws NullPointerException.
        ret.addAll(auroraItemMap.get(mode));
        return ret;
    }

    public void setItems(String mode, List<String> items) {
        // Keeps the caller's own list and replaces any earlier list for that mode.
        auroraItemMap.put(mode, items);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public boolean isLocalAuroraSaved() {
        return isLocalAuroraSaved;
    }

    public void setLocalAuroraSaved(boolean localAuroraSaved) {
        isLocalAuroraSaved = localAuroraSaved;
    }

    public List<String> getAuroraNames() {
        return auroraNames;
    }

    public void setAuroraNames(List<String> auroraNames) {
        this.auroraNames.clear();
        this.auroraNames.addAll(auroraNames);
    }
}
