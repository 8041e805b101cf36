package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.Serializable;

/**
 * Represents the topology of a Tv: number of layers and pixels per side.
 */
public class Topology implements Serializable{

    /**
     * Changing this value makes previously serialized Topology instances fail to deserialize.
     */
    public static final long serialVersionUID = 101L;
    private int mNumberOfHorizontalPixels = 0;
    private int mNumberOfVerticalPixels = 0;
    /**
     * -1 marks the layer count and each side as not set.
     */
    private int mLayers = -1;

    public int getLayers() {
        return mLayers;
    }

    public void setLayers(int NumberOfLayers) {
        this.mLayers = NumberOfLayers;
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int mLeft) {
        this.mLeft = mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int mTop) {
        this.mTop = mTop;
    }

    public int getRight() {
        return mRight;
    }

    public void setRight(int mRigth) {
        this.mRight = mRigth;
    }

    public int getBottom() {
        return mBottom;
    }

    public void setBottom(int mBottom) {
        this.mBottom = mBottom;
    }

    private int mLeft = -1;
    private int mTop = -1;
    private int mRight = -1;
    private int mBottom = -1;

    public int getNumberOfHorizontalPixels() {
        return mNumberOfHorizontalPixels;
    }

    public void setNumberOfHorizontalPixels(int mNumberOfHorizontalPixels) {
        this.mNumberOfHorizontalPixels = mNumberOfHorizontalPixels;
    }

    public int getNumberOfVerticalPixels() {
        return mNumberOfVerticalPixels;
    }

    public void setNumberOfVerticalPixels(int mNumberOfVerticalPixels) {
        this.mNumberOfVerticalPixels = mNumberOfVerticalPixels;
    }

    /**
     * Gets the overall ambilight topology of the active Tv.
     *
     * @return ambilight topology
     */
    public int getTopologyLayout() {

        // Packs one byte per side, with bottom in the high byte and left in the low byte. Example:
        // left 10, right 12, top 20, bottom 0 gives 0x00140C0A = 1313802. Each side must be 0..255
        // to stay in its byte. A -1 in any side is packed as 255 in its own byte.
        return (mBottom << 24) | ((mTop & 255) << 16) | ((mRight & 255) << 8) | (mLeft & 255);
    }

    /**
     * Validates the topology of the active Tv
     */
    public boolean isTopologyValid() {

        // The topology is valid when at least one side is set.
        return mLeft == -1 && mRight == -1 && mTop == -1 && mBottom == -1 ? false : true;
    }

    /**
     * Sets mLeft, mRight, mTop and mBottom from a packed layout value
     * (one byte per side); a byte value of 255 is stored as -1.
     */
    public void setTopologyLayout(int topologyLayout) {

        // Inverse of getTopologyLayout. Example: 0xFF140C0A gives bottom -1, top 20, right 12,
        // left 10. The layer count is left unchanged.
        mTop = (topologyLayout >> 16) & 255;
        if (mTop == 255) {
            mTop = -1;
        }

        mBottom = (topologyLayout >> 24) & 255;
        if (mBottom == 255) {
            mBottom = -1;
        }

        mLeft = (topologyLayout) & 255;
        if (mLeft == 255) {
            mLeft = -1;
        }

        mRight = (topologyLayout >>8) & 255;
        if (mRight == 255) {
            mRight = -1;
        }
    }

    @Override
    public boolean equals(Object object) {

        final String LOG = "Topology";
        boolean sameSame = false;

        // A null argument is never equal. Only an exact Topology class matches,
        // so subclasses never compare equal.
        if (object != null && object.getClass().equals(Topology.class)) {
            Topology obj = (Topology)object;
            TLog.i(LOG, "equals: true this="+toString()+" obj="+obj.toString());
            // The pixel counts are not compared; only the layer count and the four sides decide
            // equality.
            sameSame = (obj.getLayers() == mLayers) && (obj.getLeft() == mLeft) &&
                    (obj.getRight() == mRight) && (obj.getTop() == mTop) && (obj.getBottom() == mBottom);
        }else
            TLog.i(LOG, "equals: false "+object);
        return sameSame;
    }

    @Override
    public int hashCode() {

        int result = mLayers;
        result = 31 * result + mLeft;
        result = 31 * result + mRight;
        result = 31 * result + mTop;
        result = 31 * result + mBottom;
        return result;
    }

    @Override
    public String toString() {

        // Order is left, right, top, bottom. The layer count is not included.
        return "Topology: "+mLeft+","+mRight+","+mTop+","+mBottom;
    }
}
