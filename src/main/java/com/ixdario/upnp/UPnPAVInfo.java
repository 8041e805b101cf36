package com.ixdario.upnp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for keeping UPnP Item
 */
public class UPnPAVInfo {
    /**
     * Size of the array that determines number of items in it.
     */
    private int mItemSize;

    /**
     * Array caching child items.
     */
    private UPnPAVObject[] mChildren = null;

    /**
     * Time at which this object was last accessed
     */
    private long mAccessTime = 0;

    /**
     * Bitmap if available.
     */
    private Bitmap mBitmap = null;

    /**
     * Number of folders among the children
     */
    private int mFolderCount = 0;

    /**
     * True if all of the item has been fetched
     */
    private boolean mIsFetchComplete = false;

    /**
     * folder, item or any other category
     */
    private int mItemType = -1;

    /**
     * Parent item of this item
     */
    private UPnPAVObject mParentObject;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int mLastBrowsedIndex = 0;

    /**
     * @param itemSize
     * @param parent
     */
    public UPnPAVInfo(int itemSize, UPnPAVObject parent) {
        mItemSize = itemSize;
        mParentObject = parent;
    }

    /**
     * Function to create and initialise the array of children references
     *
     * @param childCount : Number of childs
     */
    public void createChildArray(int childCount) {
        //if new array is smaller or larger than previous, then set new
        if ((mChildren == null) || (mChildren.length != childCount)) {
            /* we dont have mCachedObject child to update, create an array for children */
            resetChildInfo();
            mChildren = new UPnPAVObject[childCount];
        }
    }

    /**
     * @return Object reference to the parent
     */
    public UPnPAVObject getParentObject() {
        return mParentObject;
    }

    /**
     * @return Number of children
     */
    public int getChildCount() {
        return (mChildren == null) ? 0 : mChildren.length;
    }

    /**
     * @return Size of the array that determines number of items in it.
     */
    public int getItemSize() {
        return mItemSize;
    }

    /**
     * @param accessTime : Time when this object was accessed
     */
    public void setAccessTime(long accessTime) {
        mAccessTime = accessTime;
    }

    /**
     * @return Time at which this object was last accessed
     */
    public long getAccessTime() {
        return mAccessTime;
    }

    /**
     * @return Icon for the item if available
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * @param bitmap : Icon for the item if available
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Set the child in the location offset
     *
     * @param objPtr : Child object reference to be cached
     * @param offset : Location of the child in the array
     */
    public void setChild(UPnPAVObject objPtr, int offset) {
        // A call before createChildArray, or with an offset at or past the end, is ignored.
        if ((mChildren != null) && (offset < mChildren.length)) {
            /* we have mCachedObject array */
            mChildren[offset] = objPtr;
        }
    }

    /**
     * @param index : Location of the object to be returned
     * @return Child object reference at the location offset
     */
    public UPnPAVObject getChild(int index) {
        // Returns null before createChildArray, for an index past the end, and for slots not
        // filled yet.
        if ((mChildren != null) && (index < mChildren.length)) {
            return mChildren[index];
        }
        return null;
    }

    /**
     * @param count : Number of folders in this item
     */
    public void setFolderCount(int count) {
        mFolderCount = count;
    }

    /**
     * @return Number of folders in this object
     */
    public int getFolderCount() {
        return mFolderCount;
    }

    /**
     * Function to find the composition of this object
     * It could have multiple folers, single folder or no folder at all.
     * Based on that mFolderCount is updated accordingly.
     * The composition is also used to determine whether item is video, image,
     * audio or any other type of object
     */
    public void determineTypeAndSetFolderCount() {
        //Traverse through the list and get information
        mFolderCount = 0;
        // Integer value 9 holds the object type
        mItemType = mChildren[0].getIntegerValue(9);
        for (UPnPAVObject avObject : mChildren) {
            int type = avObject.getIntegerValue(9);
            if (type == ObjectType.CONTAINER.getId()) {
                //Folder, so increment fodler count
                ++mFolderCount;
            }
            //Iteration result contains mixed list
            if (type != mItemType) {
                // Once mixed, the type stays -1, because no later child type can match it (unless
                // a child itself reports -1).
                mItemType = -1;
            }
        }
    }

    /**
     * Function to re-order items in the array for this object
     * It moves folders to the start of the array, keeping their order
     * Also sets the folder count for this object
     */
    public void reorderItems() {
        // Moves the folders to the front in a single backward pass. Non-folders are shifted to the
        // tail in their original order. Example: [I1,F1,I2,F2] becomes [F1,F2,I1,I2] with folder
        // count 2.
        List<UPnPAVObject> folders = new ArrayList<>(mFolderCount);
        int last = mChildren.length - 1;
        int fodlderIndex = last;
        // fodlderIndex never falls below top, so every write lands on a slot that has already been
        // read.
        for (int top = last; top >= 0; --top) {
            if (isFolder(mChildren[top])) { //Still Folder
                //Do not change the order
                folders.add(mChildren[top]);
            } else {  //New Item
                if (fodlderIndex != top) { //if fodlderIndex and top do not match due to Folders
                    //move the element down
                    mChildren[fodlderIndex] = mChildren[top];
                }
                //Move the fodlderIndex to point to the next free slot
                --fodlderIndex;
            }
        }
        // The folders were collected last-to-first and are written downward from fodlderIndex, so
        // the first folder ends up at index 0.
        if (!folders.isEmpty()) {
            //Put the folders in front of the items
            for (UPnPAVObject folder : folders) {
                mChildren[fodlderIndex] = folder;
                --fodlderIndex;
            }
        }
        //Set the folder count
        setFolderCount(folders.size());
    }

    /**
     * @param avObject Check whether the object is a folder or not
     * @return True if the avObject is a folder
     */
    private static boolean isFolder(UPnPAVObject avObject) {
        return avObject.getIntegerValue(9) == ObjectType.CONTAINER.mId;
    }

    /**
     * Returns last browsed index
     *
     * @return : Last browsed index
     */
    public int getLastBrowsedIndex() {
        return mLastBrowsedIndex;
    }

    /**
     * @param index Set Last browsed index
     */
    public void setLastBrowsedIndex(int index) {
        mLastBrowsedIndex = index;
    }

    /**
     * Function to determine whether the order of the objects needs to be changed
     *
     * @param a Object to compare
     * @param b Object to compare
     * @return True if a and b needs to be swapped
     */
    private static boolean isSwapRequired(UPnPAVObject a, UPnPAVObject b) {
        return ((b.getIntegerValue(9) == ObjectType.CONTAINER.ordinal()) &&
                (a.getIntegerValue(9) != ObjectType.CONTAINER.ordinal()));
    }

    /**
     * @return True if all of the item has been fetched
     */
    public boolean isFetchCompleted() {
        return mIsFetchComplete;
    }

    /**
     * @param complete : True if all of the item has been fetched
     */
    public void setFetchComplete(boolean complete) {
        mIsFetchComplete = complete;
    }

    /**
     * @return folder, item or any other category
     */
    public ObjectType getItemType() {
        // An unknown or mixed raw value maps to MIXED.
        return ObjectType.getType(mItemType);
    }

    /**
     * Function to get the child list. This is an array of av objects
     *
     * @return Array of the child objects
     */
    public UPnPAVObject[] getChildList() {
        return mChildren;
    }

    /**
     * Function to reset the child information.
     */
    public void resetChildInfo() {
        // Keeps the access time, bitmap, size and parent; clearBrowseCache and reset clear
        // progressively more.
        mChildren = null;
        mFolderCount = 0;
        mIsFetchComplete = false;
        mItemType = -1;
    }

    /**
     * Function to clear the browse cache.
     */
    public void clearBrowseCache() {
        resetChildInfo();
        mAccessTime = 0;
        mBitmap = null;
    }

    /**
     * Function to reset this object
     */
    public void reset() {
        clearBrowseCache();
        mItemSize = 0;
        mParentObject = null;
    }

    /**
     * Different types of objects/items
     */
    public enum ObjectType {
        MIXED(-1),
        CONTAINER(0),
        ITEM(1),
        AUDIOITEM(2),
        VIDEOITEM(3),
        IMAGEITEM(4),
        APPLITEM(5),
        EPGITEM(6),
        TEXTITEM(7);

        private final int mId;

        ObjectType(int id) {
            mId = id;
        }

        /**
         * @param type raw integer type of the item
         * @return ObjectType converted from raw integer
         */
        public static ObjectType getType(int type) {
            // Ids with no matching constant fall back to MIXED.
            ObjectType itemtype = MIXED;
            for (ObjectType vspml : ObjectType.values()) {
                if (vspml.getId() == type) {
                    itemtype = vspml;
                    break;
                }
            }
            return itemtype;
        }

        /**
         * @return the integral type of this item
         */
        public int getId() {
            return mId;
        }
    }

}
