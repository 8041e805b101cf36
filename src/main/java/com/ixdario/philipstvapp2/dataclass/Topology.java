/*
 * Records how a screen is arranged: horizontal and vertical pixel counts, a layer count, and four
 * side values where -1 means unset. The four sides can be packed into one int, one byte per side,
 * and unpacked again. Equality and hashing cover the layer count and the four sides, not the pixel
 * counts.
 */
package com.ixdario.philipstvapp2.dataclass;

import com.ixdario.philipstvapp2.utils.TLog;

import java.io.Serializable;

public class Topology implements Serializable {
	public static final long serialVersionUID = 101L;
	/**
	 * Pixel counts default to 0 and take no part in equals, hashCode or the packed layout.
	 */
	private int mNumberOfHorizontalPixels = 0;
	private int mNumberOfVerticalPixels = 0;

	/**
	 * -1 marks a side, or the layer count, as unset by default. The layer count is never packed
	 * into or unpacked from the layout int.
	 */
	private int mBottom = -1;
	private int mRight = -1;
	private int mTop = -1;
	private int mLeft = -1;
	private int mLayers = -1;

	public int getLayers() {
		return mLayers;
	}

	public void setLayers(int mLayers) {
		this.mLayers = mLayers;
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

	public void setRight(int mRight) {
		this.mRight = mRight;
	}

	public int getBottom() {
		return mBottom;
	}

	public void setBottom(int mBottom) {
		this.mBottom = mBottom;
	}

	public int getNumberOfHorizontalPixels() {
		return mNumberOfHorizontalPixels;
	}

	public void setNumberOfHorizontalPixels(int numberOfHorizontalPixels) {
		mNumberOfHorizontalPixels = numberOfHorizontalPixels;
	}

	public int getNumberOfVerticalPixels() {
		return mNumberOfVerticalPixels;
	}

	public void setNumberOfVerticalPixels(int numberOfVerticalPixels) {
		mNumberOfVerticalPixels = numberOfVerticalPixels;
	}

	// Packs the sides into one int: bottom, top, right, left from high to low byte
	public int getTopologyLayout() {

		// Example: bottom 1, top 0, right 2, left 3 pack to 0x01000203. Each side is kept to its
		// own byte, so an unset side (-1) packs as 0xFF.
		int topologyLayout = (((mBottom & 0xFF) << 24) | ((mTop & 0xFF) << 16) | ((mRight & 0xFF) << 8) | (mLeft & 0xFF));

		return topologyLayout;
	}

	public boolean isTopologyValid() {
		// Valid as soon as any one side is set. For example, with only top set to 0 the result is
		// true, and with all four sides at -1 it is false.
		if (mLeft == -1 && mRight == -1 && mTop == -1 && mBottom == -1)
			return false;
		else
			return true;
	}

	// Unpacks the sides; a byte value of 0xFF means the side is not set
	public void setTopologyLayout(int topologyData) {

		// Only the four sides are unpacked; mLayers and the pixel counts keep their values. For
		// example, 0x01000203 gives top 0, bottom 1, left 3 and right 2, while 0xFFFFFFFF resets
		// every side to -1. A side value above 254, or a negative other than -1, does not survive
		// a pack and unpack, because only its low byte is kept.
		mTop = (topologyData >> 16) & 0xFF;
		if (mTop == 0xFF)
			mTop = -1;

		mBottom = (topologyData >> 24) & 0xFF;
		if (mBottom == 0xFF)
			mBottom = -1;

		mLeft = (topologyData) & 0xFF;
		if (mLeft == 0xFF)
			mLeft = -1;

		mRight = (topologyData >> 8) & 0xFF;
		if (mRight == 0xFF)
			mRight = -1;

	}

	@Override
	public boolean equals(Object obj) {
		if( obj.getClass().equals(Topology.class)) {
			Topology temp = (Topology)obj;
			TLog.i("Topology", "equals: true"+" this="+this.toString()+" obj="+temp.toString());
			if(temp.getLayers() == mLayers && temp.getLeft() == mLeft && temp.getRight() == mRight 
					&& temp.getTop() == mTop && temp.getBottom() == mBottom)
				return true;
			else
				return false;
		} else { 
			TLog.i("Topology", "equals: false "+obj);
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines the same five fields that equals compares, using the usual 31 multiplier, so
		// equal topologies hash alike.
		int result = mLayers;
		result = 31 * result + mLeft;
		result = 31 * result + mRight;
		result = 31 * result + mTop;
		result = 31 * result + mBottom;
		return result;
	}

	@Override
	public String toString() {
		// Lists the sides as left, right, top, bottom; the layer count and pixel counts are left
		// out.
		return "Topology: "+mLeft+","+mRight+","+mTop+","+mBottom;
	} 
}
