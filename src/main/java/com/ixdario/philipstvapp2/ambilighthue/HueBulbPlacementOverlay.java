/*
 * Places draggable bulb views over a rectangle given by border positions. It divides that
 * rectangle into horizontal distance bands and a grid of angle areas, and reports the areas a
 * dragged bulb lands in. addBulbView registers a bulb and recomputes starting coordinates for
 * every bulb. onLayout recomputes the area bounds when the layout changed, then lays every bulb at
 * its stored center. The bounds are stored on the BULB_ANGLE and BULB_DISTANCE enum constants, so
 * every instance of this overlay shares them. A ViewDragHelper handles touches; its callback keeps
 * bulbs inside the overlay and sends the matching distance and angle titles to the listener.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HueBulbPlacementOverlay extends RelativeLayout {

    private static final String LOG = HueBulbPlacementOverlay.class.getSimpleName();
    /**
     * Drives the dragging of child bulbs. Each constructor creates it with a sensitivity of 0.5,
     * which doubles the touch slop a finger must cross before a drag starts.
     */
    private final ViewDragHelper mViewDragHelper;

    /**
     * Border of the placement rectangle in overlay pixels, set by setBolderPositions. The values
     * stay zero until then, which makes every area bound empty.
     */
    private int mBolderTop = 0, mBolderLeft = 0, mBolderRight = 0, mBolderBottom = 0;
    private IBulbOverlayCallback mListener = null;

    /**
     * Bulb views keyed by id. Loops read them through mBulbIdList, whose order fixes how bulbs are
     * spread sideways.
     */
    private HashMap<String, HueBulb> mBulbViewList = new HashMap<String, HueBulb>();
    private List<String> mBulbIdList = new ArrayList<String>();

    public HueBulbPlacementOverlay(Context context) {
        super(context);
        // 400 dp per second converted to pixels, for example 1200 px/s at density 3.
        final float minVel = 400 * getResources().getDisplayMetrics().density;
        mViewDragHelper = ViewDragHelper.create(this, 0.5f, new ViewDraggerCallBack());
        mViewDragHelper.setMinVelocity(minVel);
    }

    public HueBulbPlacementOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float minVel = 400 * getResources().getDisplayMetrics().density;
        mViewDragHelper = ViewDragHelper.create(this, 0.5f, new ViewDraggerCallBack());
        mViewDragHelper.setMinVelocity(minVel);
    }

    public HueBulbPlacementOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float minVel = 400 * getResources().getDisplayMetrics().density;
        mViewDragHelper = ViewDragHelper.create(this, 0.5f, new ViewDraggerCallBack());
        mViewDragHelper.setMinVelocity(minVel);
    }

    public void setBulbConfigChangeListener(IBulbOverlayCallback listener) {
        mListener = listener;
    }

    /**
     * Adds the view as a child, then recomputes starting coordinates for all bulbs, not only the
     * new one. A repeated id replaces its map entry but is appended to the id list again, so later
     * loops visit that bulb twice.
     */
    public void addBulbView(String id, HueBulb v) {
        addView(v);
        mBulbViewList.put(id, v);
        mBulbIdList.add(id);
        initBulbViewsPositionConfig();
    }

    /**
     * On a layout change, recalculates the distance and angle areas from the
     * border positions, then positions the bulb views.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The parent layout runs first, and updateBulbViewsPosition below then overrides the
        // positions RelativeLayout gave the bulbs.
        super.onLayout(changed, left, top, right, bottom);
        
        // Bounds are recomputed from the border values only when the layout changed, so
        // setBolderPositions has to be called before that pass for the areas to match.
        if (changed) {
            mListener.onOverlayInitialized();

            //Here the distance and angle areas are calculated from the border positions
            calculateDistanceBounds(mBolderLeft, mBolderTop, mBolderRight, mBolderBottom);
            calculateAngleViewBounds(mBolderLeft, mBolderTop, mBolderRight, mBolderBottom);
        }
        // Runs on every layout pass, so bulbs are laid at their stored centers even when the
        // bounds were unchanged.
        updateBulbViewsPosition();
    }

    /**
     * Returns the horizontal span of the bulb row. Each bulb adds half its measured width plus the
     * offset, and one offset is removed at the end. For two bulbs 60 px wide and an offset of 10:
     * (30+10)*2-10 = 70. Ids with no view are skipped, and an empty list gives 0.
     */
    private int calcHoleCenterLength() {
        final int offset = getResources().getInteger(R.integer.hue_blul_offset);
        int length = 0;
        
        if (mBulbIdList.size() <= 0)
            return length;
        
        for (String id : mBulbIdList) {
            HueBulb bulb = mBulbViewList.get(id);
            if (bulb != null) {
                length += (bulb.getMeasuredWidth() / 2) + offset; 
            }
        }
        
        return (length - offset);
    }

    /**
     * Gives each bulb starting angle and distance coordinates, spread horizontally around the
     * center of its area. centerOfHole starts at half the row span and drops by half a bulb width
     * plus the offset for each bulb, so later bulbs move right. With a span of 70, an area center
     * of 450 and 60 px bulbs, the first bulb gets x = 450-35 = 415. centerOfHole then becomes -5,
     * and the second bulb gets 455.
     */
    private void initBulbViewsPositionConfig() {

        int centerOfHole = calcHoleCenterLength() / 2;

        for (String id : mBulbIdList) {
            HueBulb bulb = mBulbViewList.get(id);

            BULB_DISTANCE distanceConfig = bulb.getDistanceConfig();
            BULB_ANGLE angleConfig = bulb.getAngleConfig();

            // A bulb on the screen plane starts centered in its own angle region.
            if (BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle().equals(distanceConfig.getTitle())) {
                Region boundRegion = bulb.getAngleConfig().getBoundRegion();

                // Regions are null until calculateAngleViewBounds has run; until then the bulb
                // keeps its previous angle coordinates.
                if (boundRegion != null) {
                    Rect rect = boundRegion.getBounds();
                    int left = rect.centerX();
                    // While centerOfHole is not negative, x stays at least half a bulb from the
                    // area's left edge. Once it is negative, x stays at most half a bulb from the
                    // right edge.
                    if (centerOfHole >= 0)
                        bulb.setAngleX(Math.max(left - centerOfHole, rect.left + bulb.getWidth() / 2));
                    else
                        bulb.setAngleX(Math.min(left - centerOfHole, rect.right - bulb.getWidth() / 2));
                    bulb.setAngleY(rect.centerY());
                }

            } else if (BULB_ANGLE.LEFT_SIDE_UP.getTitle().equals(angleConfig.getTitle())
                    || BULB_ANGLE.LEFT_SIDE_DOWN.getTitle().equals(angleConfig.getTitle())) {
                // Bulbs with an up or down left-side angle all start in AREA_B_LEFT_SIDE rather
                // than in their own area.
                Region boundRegion = BULB_ANGLE.AREA_B_LEFT_SIDE.getBoundRegion();
                if (boundRegion != null) {
                    Rect rect = boundRegion.getBounds();
                    int left = rect.centerX();
                    if (centerOfHole >= 0)
                        bulb.setAngleX(Math.max(left - centerOfHole, rect.left + bulb.getWidth() / 2));
                    else
                        bulb.setAngleX(Math.min(left - centerOfHole, rect.right - bulb.getWidth() / 2));
                    bulb.setAngleY(rect.centerY());
                }
            } else if (BULB_ANGLE.RIGHT_SIDE_UP.getTitle().equals(angleConfig.getTitle())
                    || BULB_ANGLE.RIGHT_SIDE_DOWN.getTitle().equals(angleConfig.getTitle())) {
                // Bulbs with an up or down right-side angle all start in AREA_B_RIGHT_SIDE.
                Region boundRegion = BULB_ANGLE.AREA_B_RIGHT_SIDE.getBoundRegion();
                if (boundRegion != null) {
                    Rect rect = boundRegion.getBounds();
                    int left = rect.centerX();
                    if (centerOfHole >= 0)
                        bulb.setAngleX(Math.max(left - centerOfHole, rect.left + bulb.getWidth() / 2));
                    else
                        bulb.setAngleX(Math.min(left - centerOfHole, rect.right - bulb.getWidth() / 2));
                    bulb.setAngleY(rect.centerY());
                }
            } else {
                // Top, bottom and AREA_B angles start in their own region.
                Region boundRegion = bulb.getAngleConfig().getBoundRegion();
                if (boundRegion != null) {
                    Rect rect = boundRegion.getBounds();
                    if (centerOfHole >= 0)
                        bulb.setAngleX(Math.max(rect.centerX() - centerOfHole, rect.left + bulb.getWidth() / 2));
                    else
                        bulb.setAngleX(Math.min(rect.centerX() - centerOfHole, rect.right - bulb.getWidth() / 2));
                    bulb.setAngleY(rect.centerY());
                }
            }

            //set initial distance postion
            Rect rect = bulb.getDistanceConfig().getBoundRect();
            // The band is null until calculateDistanceBounds has run. Once set, the distance
            // coordinates become the center of the bulb's band.
            if (rect != null) {
                bulb.setDistanceX(rect.centerX());
                bulb.setDistanceY(rect.centerY());
            }
            
            //set next bulb center drawing point
            centerOfHole -= (bulb.getWidth() / 2) + getResources().getInteger(R.integer.hue_blul_offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ViewDragHelper decide if it wants to intercept our touch events.
        mViewDragHelper.processTouchEvent(ev);

        final float x = (ev.getX());
        final float y = (ev.getY());
        boolean isUnderSelection = false;

        for (int i = 0; i < getChildCount(); ++i) {
            final View viewBehind = this.getChildAt(i);
            isUnderSelection = mViewDragHelper.isViewUnder(viewBehind, (int) x, (int) y);
            if (isUnderSelection)
                break;
        }
        // Returns true only when the touch is over a child. Returning false for a down event means
        // the rest of that gesture is not delivered here.
        return isUnderSelection;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while a settle animation is still moving, so another frame
        // is requested until it ends.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Stores the placement rectangle, which takes effect at the next layout pass that reports a
     * change.
     */
    public void setBolderPositions(int left, int top, int right, int bottom) {
        mBolderLeft = left;
        mBolderTop = top;
        mBolderRight = right;
        mBolderBottom = bottom;
    }
    
    /**
     * Splits the rectangle into angle areas on the BULB_ANGLE constants. A top band a tenth of the
     * height is split into three columns. Below it come three bands of two thirds that height,
     * each split into halves, and the two AREA_B halves fill the rest. For 0,0,900,1000: top
     * 0-100, side up 100-166, side down 166-232, bottom 232-298, AREA_B 298-1000. Remainders go to
     * the areas ending at right or bottom.
     */
    private static void calculateAngleViewBounds(int left, int top, int right, int bottom) {
        int angleWidth = Math.abs(right - left) / 3;
        int areaAWidth = Math.abs(right - left) / 2;
        int areaBWidth = Math.abs(right - left) / 2;
        int areaAHeight = Math.abs(bottom - top) / 10;
        int areaBHeight = (areaAHeight * 2) / 3;

        TLog.d(LOG, "width:" + Math.abs((right - left)) + " height:" + Math.abs(bottom - top));

        BULB_ANGLE.TOP_SIDE_LEFT.setBoundRegion(new Region(new Rect(left, top, (left) + angleWidth, top
                + areaAHeight)));
        BULB_ANGLE.TOP_SIDE_MIDDLE.setBoundRegion(new Region(new Rect((left) + angleWidth, top, (left) + angleWidth * 2,
                top + areaAHeight)));
        BULB_ANGLE.TOP_SIDE_RIGHT
                .setBoundRegion(new Region(new Rect((left) + angleWidth * 2, top, right, top + areaAHeight)));

        BULB_ANGLE.LEFT_SIDE_UP.setBoundRegion(new Region(new Rect(left, top + areaAHeight, (left) + areaAWidth, top
                + areaAHeight + areaBHeight)));
        BULB_ANGLE.RIGHT_SIDE_UP.setBoundRegion(new Region(new Rect(left + areaBWidth, top + areaAHeight, right,
                top + areaAHeight + areaBHeight)));

        BULB_ANGLE.LEFT_SIDE_DOWN.setBoundRegion(new Region(new Rect(left, top + areaAHeight + areaBHeight, (left)
                + areaAWidth, top + areaAHeight + areaBHeight * 2)));
        BULB_ANGLE.RIGHT_SIDE_DOWN.setBoundRegion(new Region(new Rect(left + areaBWidth, top + areaAHeight + areaBHeight,
                right, top + areaAHeight + areaBHeight * 2)));

        BULB_ANGLE.BOTTOM_SIDE_LEFT
                .setBoundRegion(new Region(new Rect(left, top + areaAHeight + areaBHeight * 2, left + areaAWidth, top
                        + areaAHeight + areaBHeight * 3)));
        BULB_ANGLE.BOTTOM_SIDE_RIGHT.setBoundRegion(new Region(new Rect(left + areaBWidth, top + areaAHeight + areaBHeight
                * 2, right, top + areaAHeight + areaBHeight * 3)));

        BULB_ANGLE.AREA_B_LEFT_SIDE.setBoundRegion(new Region(new Rect(left, top + areaAHeight + areaBHeight * 3, left
                + areaBWidth, bottom)));
        BULB_ANGLE.AREA_B_RIGHT_SIDE.setBoundRegion(new Region(new Rect(left + areaBWidth, top + areaAHeight + areaBHeight
                * 3, right, bottom)));
    }

    /**
     * Splits the rectangle into four full-width bands at 3, 6 and 8 tenths of its height. For a
     * top of 0 and a height of 1000 they are 0-300, 300-600, 600-800 and 800-1000; the last ends
     * at bottom and takes any remainder.
     */
    private void calculateDistanceBounds(int left, int top, int right, int bottom) {
        int areaHeight = Math.abs(bottom - top) / 10;
        BULB_DISTANCE.SAME_PLANE_AS_SCREEN.setBoundRect(new Rect(left, top, right, top + areaHeight * 3));
        BULB_DISTANCE.BETWEEN_VIEWER_AND_SCREEN.setBoundRect(new Rect(left, top + areaHeight * 3, right, top
                + areaHeight * 6));
        BULB_DISTANCE.SAME_PLANE_AS_VIEWER.setBoundRect(new Rect(left, top + areaHeight * 6, right, top
                + areaHeight * 8));
        BULB_DISTANCE.BEHIND_THE_VIEWER.setBoundRect(new Rect(left, top + areaHeight * 8, right, bottom));
    }

    /**
     * The arguments are ignored, and bulbs are relaid only when the overlay has children.
     */
    public void onCardSelected(ViewGroup parent, View v, int position, long id) {
        if (getChildCount() > 0) {
            updateBulbViewsPosition();
        }
    }

    /**
     * Lays each bulb at its stored center. x is always the angle x. y is the angle y for a bulb on
     * the screen plane and the distance y for every other distance.
     */
    private void updateBulbViewsPosition() {
        for (String id : mBulbIdList) {
            HueBulb bulb = mBulbViewList.get(id);

            int left = 0, top = 0;

            int x = 0, y = 0;
            switch (bulb.getDistanceConfig()) {
                case SAME_PLANE_AS_SCREEN:
                    x = bulb.getAngleX();
                    y = bulb.getAngleY();
                    break;
                case BETWEEN_VIEWER_AND_SCREEN:
                case SAME_PLANE_AS_VIEWER:
                case BEHIND_THE_VIEWER:
                    x = bulb.getAngleX();
                    y = bulb.getDistanceY();
                    break;

            }

            //Here, subtract with bulb width and height to sync circle view and square view center
            left = x - (bulb.getWidth() / 2);
            top = y - (bulb.getHeight() / 2);
            // Clamps the top-left corner so the bulb stays inside the overlay. For example, x=20
            // with a 60 px bulb gives a left of -10, clamped to 0.
            left = Math.min(Math.max(0, left), getWidth() - bulb.getWidth());
            top = Math.min(Math.max(0, top), getHeight() - bulb.getHeight());
            bulb.layout(left, top, left + bulb.getWidth(), top + bulb.getHeight());
        }
    }

    /**
     * onOverlayInitialized fires on each changed layout, and onBulbSelectionChanged when a drag
     * captures a bulb. onBulbConfigChange receives the bulb's tag and area titles after each move.
     */
    public interface IBulbOverlayCallback {
        public void onOverlayInitialized();
        public void onBulbSelectionChanged(View bulb);
        public void onBulbConfigChange(String tag, String distance, String angle);
    }

    /**
     * Each constant holds a region set by calculateAngleViewBounds. Declaration order decides
     * which area matches first in sendPlacedConfiguration.
     */
    public enum BULB_ANGLE {
        TOP_SIDE_LEFT("TOP_SIDE_LEFT"), TOP_SIDE_MIDDLE("TOP_SIDE_MIDDLE"), TOP_SIDE_RIGHT("TOP_SIDE_RIGHT"), LEFT_SIDE_DOWN(
                "LEFT_SIDE_DOWN"), LEFT_SIDE_UP("LEFT_SIDE_UP"), RIGHT_SIDE_UP("RIGHT_SIDE_UP"), RIGHT_SIDE_DOWN(
                "RIGHT_SIDE_DOWN"), BOTTOM_SIDE_LEFT("BOTTOM_SIDE_LEFT"), BOTTOM_SIDE_RIGHT("BOTTOM_SIDE_RIGHT"), AREA_B_LEFT_SIDE(
                "AREA_B_LEFT_SIDE"), AREA_B_RIGHT_SIDE("AREA_B_RIGHT_SIDE");

        private final String mTitle;
        private Region mBoundRegion;

        private BULB_ANGLE(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setBoundRegion(Region region) {
            mBoundRegion = region;
        }

        public Region getBoundRegion() {
            return mBoundRegion;
        }

        /**
         * Requires a region to have been set.
         */
        public int getDefaultPostionX() {
            return mBoundRegion.getBounds().centerX();
        }

        public int getDefaultPostionY() {
            return mBoundRegion.getBounds().centerY();
        }
    }

    /**
     * Each constant holds a rectangle set by calculateDistanceBounds, shared by all overlays and
     * checked in declaration order.
     */
    public enum BULB_DISTANCE {
        SAME_PLANE_AS_SCREEN("SAME_PLANE_AS_SCREEN"), BETWEEN_VIEWER_AND_SCREEN("BETWEEN_VIEWER_AND_SCREEN"), SAME_PLANE_AS_VIEWER(
                "SAME_PLANE_AS_VIEWER"), BEHIND_THE_VIEWER("BEHIND_THE_VIEWER");

        private final String mTitle;
        private Rect mBoundRect;

        private BULB_DISTANCE(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setBoundRect(Rect rect) {
            mBoundRect = rect;
        }

        public Rect getBoundRect() {
            return mBoundRect;
        }

        public int getDefaultPostionX() {
            return mBoundRect.centerX();
        }

        public int getDefaultPostionY() {
            return mBoundRect.centerY();
        }
    }

    /**
     * Drag callback for the bulb views: any enabled child can be captured,
     * its position is clamped to the bounds of the overlay, and every move
     * updates the bulb's coordinates and reports the distance and angle
     * areas it was placed in.
     */
    class ViewDraggerCallBack extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any enabled child can be dragged, while a disabled bulb stays fixed.
            return child.isEnabled();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between 0 and the overlay height minus the bulb height.
            if (top < 0) {
                top = 0;
            } else if (top > (getHeight() - child.getHeight()))
                top = (getHeight() - child.getHeight());
            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the left between 0 and the overlay width minus the bulb width.
            if (left < 0) {
                left = 0;
            } else if (left > (getWidth() - child.getWidth()))
                left = (getWidth() - child.getWidth());
            return left;
        }
        
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // Reported as soon as a drag captures a bulb, before it moves.
            mListener.onBulbSelectionChanged(capturedChild);
        }

        /**
         * Stores the new center of the moved bulb as both its angle and
         * distance position and reports the placed configuration.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Every dragged child is cast to HueBulb.
            HueBulb bulb = (HueBulb) changedView;
            int x = left + changedView.getWidth() / 2;
            int y = top + changedView.getHeight() / 2;
            // Both the angle and distance coordinates get the new center. The next
            // updateBulbViewsPosition therefore lays the bulb where it was dropped, whatever its
            // distance setting.
            bulb.setAngleX(x);
            bulb.setAngleY(y);
            bulb.setDistanceX(x);
            bulb.setDistanceY(y);
            sendPlacedConfiguration(changedView, left, top);
        }

        /**
         * Finds the first distance band and the first angle region that contain the bulb center. A
         * center outside every area leaves that title null.
         */
        private void sendPlacedConfiguration(View view, int left, int top) {

        	if (mListener != null) {
	            int x = left + view.getWidth() / 2;
	            int y = top + view.getHeight() / 2;
	
	            BULB_DISTANCE[] distance_areas = BULB_DISTANCE.values();
	            String distanceConfig = null;
	            for (int i = 0; i < distance_areas.length; i++) {
	                Rect rect = distance_areas[i].getBoundRect();
	                if (rect.contains(x, y)) {
	                    distanceConfig = distance_areas[i].getTitle();
	                    break;
	                }
	            }
	
	            BULB_ANGLE[] angle_areas = BULB_ANGLE.values();
	            String angleConfig = null;
	            for (int i = 0; i < angle_areas.length; i++) {
	                Region region = angle_areas[i].getBoundRegion();
	                if (region != null && region.contains(x, y)) {
	                    angleConfig = angle_areas[i].getTitle();
	                    break;
	                }
	            }
	
	            // The view's tag is passed as the bulb's identifier and must be a String.
	            mListener.onBulbConfigChange((String) view.getTag(), distanceConfig, angleConfig);
        	}
        }
    }

}
