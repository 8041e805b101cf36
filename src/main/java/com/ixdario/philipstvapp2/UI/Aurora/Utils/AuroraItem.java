package com.ixdario.philipstvapp2.UI.Aurora.Utils;

/**
 * Named list entry with a selection flag. The name is fixed at construction; only the selection
 * can change afterwards.
 */
public class AuroraItem {
    private final String itemName;
    private boolean isSelected;
    private static final String TAG = AuroraItem.class.getName();

    public String getItemName() {
        return itemName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     *  Aurora Item contructor
     * @param itemName  item name (local name)
     * @param isDone    is selected
     */
    public AuroraItem(String itemName, boolean isDone) {
        // isDone is stored as the initial selection state.
        this.itemName = itemName;
        this.isSelected = isDone;
    }
}
