/*
 * Contract for a tree of menu lists addressed by integer position. Each list can point to a parent
 * list and a parent object, and exposes per-position titles, descriptions, icons, items and child
 * lists. It tracks one selected position and reports data changes through a single registered
 * INotifyChange callback, which receives the list that changed.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import android.graphics.Bitmap;

public interface IMenuList
{

    public static enum ITEM_TYPE
    {
        FOLDER, AUDIO, VIDEO, IMAGE, MIXED, CHANNEL_ITEM, EPG_ITEM, CUTV_ITEM, RECORDING_ITEM, APP_ITEM, VOD_ITEM, NOW_ON_TV
    }

    public void prepareList(boolean clearCache);
    public ITEM_TYPE getType();
    public void setParent(IMenuList parent);
    public IMenuList getParent();
    public void setParentObject(Object parent);
    public Object getParentObject();
    public String getTitle();
    public String getTitle(int position);
    public String getDescription();
    public String getDescription(int position);
    public Bitmap getIcon();
    /**
     * Returns the child list at a position, which is how callers descend the tree; getParent walks
     * back up.
     */
    public IMenuList getMenuList(int position);
    public int getSelectedPosition();
    public void setSelectedPosition(int position);
    public void onItemClick(int position, boolean longClick);
    public boolean isAllItemsAvailable();
    public Object getItem(int position);
    public Object getList();
    public void reset();
    public void setChangeListener(INotifyChange listener);
    public int getFolderCount();
    public int getItemCount();
    public int getIconResource(int position);
    public int getIconResourceHighlighted(int position);
    public boolean isDataAvailableAtPosition(int position);

    // Callback interface users of menu list have responsive to changes
    public static interface INotifyChange
    {
        /**
         * The changed list is passed in, so one listener can serve several lists and tell them
         * apart.
         */
        public void notifyDataChanged(IMenuList list);
    }


}
