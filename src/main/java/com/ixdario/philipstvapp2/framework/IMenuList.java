/*
 * Declares the contract for a navigable menu list: items are addressed by int position, any
 * position can yield a nested IMenuList, parent links lead back up the hierarchy, and a registered
 * INotifyChange is told when the list's data changes. Lists and positions also expose titles,
 * descriptions, icons and a content kind.
 */
package com.ixdario.philipstvapp2.framework;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp2.opensource.widgets.HybridImageView;

public interface IMenuList {
    /**
     * Kind of content a list holds, as reported by getType.
     */
    public static enum ITEM_TYPE {
        FOLDER,
        AUDIO,
        VIDEO,
        IMAGE,
        MIXED,
        CHANNEL_ITEM,
        EPG_ITEM,
        CUTV_ITEM,
        RECORDING_ITEM,
        APP_ITEM,
        VOD_ITEM,
        NOW_ON_TV
    }
    /**
     * Callback installed through setChangeListener; it receives the list that changed, so one
     * listener can serve several lists.
     */
    public static interface INotifyChange {
        public void notifyDataChanged(IMenuList list);
    }
    public abstract void prepareList(boolean show_loader);
    public abstract int getItemCount();
    public abstract Object getItem(int index);
    public abstract IMenuList getMenuList(int index);
    public abstract void setChangeListener(INotifyChange listener);
    public abstract Object getList();
    public abstract void setSelectedPosition(int pos);
    public abstract int getFolderCount();
    public abstract int getIconResource(int pos);
    public abstract int getIconResourceHighlighted(int pos);
    public abstract void setIcon(HybridImageView imageView,int position);
    public abstract int getSelectedPosition();
    public abstract String getTitle();
    public abstract String getTitle(int pos);
    public abstract String getDescription(int position);
    public abstract String getDescription();
    public abstract boolean isDataAvailableAtPosition(int position);
    public abstract boolean isAllItemsAvailable();
    public abstract void setParent(IMenuList parent);
    public abstract IMenuList getParent();
    public abstract ITEM_TYPE getType();
    public abstract Bitmap getIcon();
    public abstract void onItemClick(int position,boolean isFirstTime);
    public abstract void setParentObject(Object p);
    public abstract Object getParentObject();
    public abstract void reset();
}
