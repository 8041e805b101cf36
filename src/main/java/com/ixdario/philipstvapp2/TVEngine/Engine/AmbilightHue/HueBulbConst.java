/*
 * Two enums place a hue bulb on a layout: BULB_DISTANCE ties each distance to a Rect, and
 * BULB_ANGLE ties each angle to a Region. A constant's default position is the center of its
 * shape. Its bounds must therefore be set with setBoundRect or setBoundRegion before the default
 * getters run, or those getters dereference null. Enum constants are singletons, so bounds set
 * once are shared by every user of that constant.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue;

import android.graphics.Rect;
import android.graphics.Region;

public class HueBulbConst {
    /**
     *  Bulb distance positions, each with a bound rect
     */
    public enum BULB_DISTANCE {
        SAME_PLANE_AS_SCREEN("SAME_PLANE_AS_SCREEN"),
        BETWEEN_VIEWER_AND_SCREEN("BETWEEN_VIEWER_AND_SCREEN"),
        SAME_PLANE_AS_VIEWER("SAME_PLANE_AS_VIEWER"),
        BEHIND_THE_VIEWER("BEHIND_THE_VIEWER");

        /**
         * The title is the same text as the constant's name, as passed in the constructor.
         */
        private final String mTitle;
        /**
         * Mutable and null until setBoundRect is called.
         */
        private Rect mBoundRect;

        BULB_DISTANCE(String title) {
            this.mTitle = title;
        }

        public String getTitle() {
            return this.mTitle;
        }

        public void setBoundRect(Rect rect) {
            mBoundRect = rect;
        }

        public Rect getBoundRect() {
            return mBoundRect;
        }

        /**
         * Center of the bound rect; e.g. Rect(0,0,100,40) gives x 50, and getDefaultPostionY gives
         * 20.
         */
        public int getDefaultPostionX() {
            return mBoundRect.centerX();
        }

        public int getDefaultPostionY() {
            return mBoundRect.centerY();
        }
    }

    /**
     *  Bulb angle positions, each with a bound region;
     *  the default x, y position is the center of that region.
     */
    public enum BULB_ANGLE {
        TOP_SIDE_LEFT("TOP_SIDE_LEFT"),
        TOP_SIDE_MIDDLE("TOP_SIDE_MIDDLE"),
        TOP_SIDE_RIGHT("TOP_SIDE_RIGHT"),

        LEFT_SIDE_DOWN("LEFT_SIDE_DOWN"),
        LEFT_SIDE_UP("LEFT_SIDE_UP"),
        RIGHT_SIDE_UP("RIGHT_SIDE_UP"),
        RIGHT_SIDE_DOWN("RIGHT_SIDE_DOWN"),
        BOTTOM_SIDE_LEFT("BOTTOM_SIDE_LEFT"),
        BOTTOM_SIDE_RIGHT("BOTTOM_SIDE_RIGHT"),
        AREA_B_LEFT_SIDE("AREA_B_LEFT_SIDE"),
        AREA_B_RIGHT_SIDE("AREA_B_RIGHT_SIDE");

        private final String mTitle;
        /**
         * Null until setBoundRegion is called.
         */
        private Region mBoundRegion;

        BULB_ANGLE(String title) {
            this.mTitle = title;
        }

        public String getTitle() {
            return this.mTitle;
        }

        public void setBoundRegion(Region region) {
            mBoundRegion = region;
        }

        public Region getBoundRegion() {
            return mBoundRegion;
        }

        /**
         * Uses the region's bounding box, so for a non-rectangular region, such as an L shape, the
         * point is the box center and can lie outside the region itself.
         */
        public int getDefaultPostionX() {
            return mBoundRegion.getBounds().centerX();
        }

        public int getDefaultPostionY() {
            return mBoundRegion.getBounds().centerY();
        }
    }
}
