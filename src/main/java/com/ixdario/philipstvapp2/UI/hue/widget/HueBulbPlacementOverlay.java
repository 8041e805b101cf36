/*
 * Hosts draggable HueBulb views on a RelativeLayout and turns where each bulb is dropped into a
 * pair of placement titles: a distance band, chosen by vertical position, and an angle region,
 * chosen by 2D position. On every size change, onLayout splits the area into 14 height units and
 * stores the resulting rects and regions on the enum constants, so that state is static and shared
 * by every overlay instance. Each HueBulb carries its own angle and distance coordinates, which
 * initBulbViewsPositionConfig seeds from region centres and onViewReleased overwrites with the
 * drop point. updateBulbViewsPosition then lays each child out from those coordinates. Regions are
 * null until the first layout, and drags call the listener, so it must be set before the user
 * touches a bulb.
 */
package com.ixdario.philipstvapp2.UI.hue.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Define invisible regions on the mobile that holds the hue bulb views . user can drag and drop one certain bulb view to configure the
 * bulb placement situations
 *
 * the left , top , right and bottom are defined by the bulb placement area
 *
 */
public class HueBulbPlacementOverlay extends RelativeLayout{

    private static final String LOG = HueBulbPlacementOverlay.class.getSimpleName();

    /**
     * Edges of the placement area in the overlay's own coordinates; left and top are never
     * reassigned and stay 0, while right and bottom become the width and height on each size
     * change.
     */
    private int mBolderTop = 0;
    private int mBolderLeft = 0;
    private int mBolderRight = 0;
    private int mBolderBottom = 0;

    /**
     * Receives drop results and selection changes and supplies Lamp data during drags; the drag
     * callbacks call it without a null check except in onViewReleased.
     */
    private IBulbOverlayCallback mListener = null;

    private ViewDragHelper mViewDragHelper;

    /**
     * Bulb view per id; adding an id again replaces the mapped view but leaves the earlier view
     * attached as a child.
     */
    private HashMap<String , HueBulb> mBulbViewList = new HashMap<>();
    /**
     * Insertion-ordered ids that drive every positioning loop; a re-added id appears twice, so its
     * newer view is processed twice.
     */
    private List<String> mBulbIdList = new ArrayList<>();
    
    /**
     * Last bulb captured for dragging, kept so its selected state can be cleared when another bulb
     * is captured or on resetSelect.
     */
    private View preView;


    /**
     * Depth bands stacked top to bottom across the full width; each title equals the constant's
     * name, and that title is what the listener receives.
     */
    public enum BULB_DISTANCE {

        SAME_PLANE_AS_SCREEN("SAME_PLANE_AS_SCREEN"),
        BETWEEN_VIEWER_AND_SCREEN("BETWEEN_VIEWER_AND_SCREEN"),
        SAME_PLANE_AS_VIEWER("SAME_PLANE_AS_VIEWER"),
        BEHIND_THE_VIEWER("BEHIND_THE_VIEWER");

        private final String mTitle;

        /**
         * Set by calculateDistanceBounds on layout and shared by all overlays; null before the
         * first layout.
         */
        private Rect mBoundRect;

        BULB_DISTANCE(String title){
            mTitle = title;
        }

        public String getTitle(){
            return mTitle;
        }

        public void setBoundRect(Rect rect){
            mBoundRect = rect;
        }

        public Rect getBoundRect(){
            return mBoundRect;
        }

        /**
         * Centre of the band, so it requires a layout to have set the rect first.
         */
        public int getDefaultPostionX(){
            return mBoundRect.centerX();
        }
        public int getDefaultPostionY(){
            return mBoundRect.centerY();
        }
    }

    /**
     * Placement areas for a bulb's direction; the top row is split in thirds and the lower rows in
     * left and right halves, see calculateAngleViewBounds.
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
         * Set by calculateAngleViewBounds on layout and shared by all overlays; null before the
         * first layout.
         */
        private Region mBoundRegion;

        BULB_ANGLE(String title){
            mTitle = title;
        }

        public String getTitle(){
            return mTitle;
        }

        public void setBoundRegion(Region region){
            mBoundRegion = region;
        }

        public Region getBoundRegion(){
            return mBoundRegion;
        }

        /**
         * Uses the bounding box centre of the region, so it needs a prior layout.
         */
        public int getDefaultPostionX(){
            return mBoundRegion.getBounds().centerX();
        }
        public int getDefaultPostionY(){
            return mBoundRegion.getBounds().centerY();
        }
    }

    public HueBulbPlacementOverlay(Context context) {
        super(context);
        // Edge sensitivity 0.5, and a minimum fling velocity of 400 dp per second converted to
        // pixels through the display density.
        mViewDragHelper = ViewDragHelper.create(this, 0.5f, new ViewDraggerCallBack());
        mViewDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);

    }

    public HueBulbPlacementOverlay(Context context, AttributeSet attributeSet){
        super(context , attributeSet);
        // Same drag setup as the single-argument constructor.
        mViewDragHelper = ViewDragHelper.create(this, 0.5f, new ViewDraggerCallBack());
        mViewDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public HueBulbPlacementOverlay(Context context , AttributeSet attributeSet , int defStyle){
        super(context , attributeSet , defStyle);
        mViewDragHelper = ViewDragHelper.create(this ,0.5f , new ViewDraggerCallBack());
        mViewDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public void setBulbConfigChangeListener(IBulbOverlayCallback listener){
        mListener = listener;
    }

    /**
     * Attaches the view, registers it under id and then re-seeds the coordinates of every
     * registered bulb, not only the new one, from the current region centres.
     */
    public void addBulbView(String id , HueBulb view){
        addView(view);
        mBulbViewList.put(id, view);
        mBulbIdList.add(id);
        initBulbViewsPositionConfig();

        // Only bulbs off the screen plane can be enlarged; screen-plane bulbs keep whatever scale
        // they already have.
        if(view.getDistanceConfig() != BULB_DISTANCE.SAME_PLANE_AS_SCREEN){
            setHubHight(view.getIsHight(), view);
        }
    }

    /**
     * Enlarges a view to 120% when isHight is true and restores 100% otherwise; a null view is
     * ignored.
     */
    public void setHubHight(Boolean isHight , View view){
        if(view == null){return;}
        if (isHight){
            view.setScaleX(1.2f);
            view.setScaleY(1.2f);
        }else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }
    
    /**
     * Clears only the last captured bulb's selection; preView is kept, so a later capture
     * deselects it again.
     */
    public void resetSelect(){
        if(preView != null){
            preView.setSelected(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds are rebuilt only when the size or position changed, and always from origin 0,0,
        // so they are in the overlay's local coordinates.
        if(changed){
            mBolderRight = right - left;
            mBolderBottom = bottom - top;

            calculateDistanceBounds(mBolderLeft , mBolderTop , mBolderRight , mBolderBottom);
            calculateAngleViewBounds(mBolderLeft, mBolderTop, mBolderRight, mBolderBottom);
        }
        // Runs on every layout, after RelativeLayout has placed the children by its own rules, so
        // the stored bulb coordinates override that placement.
        updateBulbViewsPosition();
    }

    /**
     * Gives each bulb its default coordinates: angle coordinates at an angle region's centre and
     * distance coordinates at its band's centre, skipping any that is still null.
     */
    private void initBulbViewsPositionConfig(){

        for(String id : mBulbIdList){
            HueBulb view = mBulbViewList.get(id);
            BULB_DISTANCE distanceConfig = view.getDistanceConfig();
            BULB_ANGLE angleConfig = view.getAngleConfig();

            // Screen-plane bulbs sit in the top five height units, so they use their own angle
            // region directly.
            if(BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle().equalsIgnoreCase(distanceConfig.getTitle())){
                Region region = view.getAngleConfig().getBoundRegion();
                if(region != null){
                    Rect rect = region.getBounds();
                    view.setAngleX( rect.centerX() );
                    view.setAngleY( rect.centerY());
                }
            }else {
                // Off the screen plane, the side angles are mapped to the area-B half below row
                // five. Example with a 900×1400 overlay: AREA_B_LEFT_SIDE spans
                // (0,500)-(450,1400), so a LEFT_SIDE_UP bulb gets angle coordinates (225,950).
                if(BULB_ANGLE.LEFT_SIDE_UP.getTitle().equalsIgnoreCase(angleConfig.getTitle())
                        || BULB_ANGLE.LEFT_SIDE_DOWN.getTitle().equalsIgnoreCase(angleConfig.getTitle())){
                    Region region = BULB_ANGLE.AREA_B_LEFT_SIDE.getBoundRegion();
                    if(region != null){
                        Rect rect = region.getBounds();
                        view.setAngleX( rect.centerX() );
                        view.setAngleY( rect.centerY());
                    }
                } else if (BULB_ANGLE.RIGHT_SIDE_UP.getTitle().equalsIgnoreCase(angleConfig.getTitle())
                        || BULB_ANGLE.RIGHT_SIDE_DOWN.getTitle().equalsIgnoreCase(angleConfig.getTitle())){

                    Region region = BULB_ANGLE.AREA_B_RIGHT_SIDE.getBoundRegion();
                    if(region != null){
                        Rect rect = region.getBounds();
                        view.setAngleX( rect.centerX() );
                        view.setAngleY( rect.centerY());
                    }
                }else {
                    Region region = view.getAngleConfig().getBoundRegion();
                    if(region != null){
                        Rect rect = region.getBounds();
                        view.setAngleX( rect.centerX() );
                        view.setAngleY( rect.centerY());
                    }
                }
            }

            // Continuing the example, BETWEEN_VIEWER_AND_SCREEN spans y 500-800, so distance
            // coordinates become (450,650), and updateBulbViewsPosition centres the bulb at
            // (225,650).
            Rect rect = view.getDistanceConfig().getBoundRect();
            if(rect != null){
                view.setDistanceX( rect.centerX() );
                view.setDistanceY( rect.centerY());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is fed to the helper first, so capture, drag and release callbacks fire from
        // here.
        mViewDragHelper.processTouchEvent(ev);

        boolean isHit = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        
        // isViewUnder tests the child's unscaled layout bounds, so the enlarged margin of a 1.2×
        // bulb does not count as a hit.
        for (int i = 0; i < getChildCount(); i++){
            View childView = getChildAt(i);
            isHit = mViewDragHelper.isViewUnder(childView, x, y);
            if(isHit){
                break;
            }
        }

        // Returning false for a down event outside all bulbs means the overlay receives no further
        // events for that gesture.
        return isHit;
    }

    @Override
    public void computeScroll() {
        // Keeps requesting animation frames while the helper reports that a settle is still
        // running.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
    
    /**
     * Static, so the regions are written onto the enum constants and shared by every overlay.
     */
    private static void calculateAngleViewBounds(int left , int top , int right , int bottom){
        Region regionTSL = new Region(); // region on top side : left
        Region regionTSM = new Region(); // region on top side : middle
        Region regionTSR = new Region(); // region on top side : right
        Region regionLSU = new Region(); // region on left side : up
        Region regionRSU = new Region(); // region on right side : up
        Region regionLSD = new Region(); // region on left side : down
        Region regionRSD = new Region(); // region on right side : down

        Region regionBSL = new Region(); // region on bottom side : left
        Region regionBSR = new Region(); // region on bottom side : right

        Region regionBLS = new Region(); // region on bottom : left side
        Region regionBRS = new Region(); // region on bottom : right side

        // Width is split into thirds for the top row and halves for lower rows, and height into 14
        // units; integer division leaves the remainder in the last column and the bottom row.
        // Example: 900×1400 gives widthUnit 300, halfWidth 450 and heightUnit 100.
        int width = right - left;
        int widthUnit = Math.abs(width)/3;
        int halfWidth = Math.abs(width)/2;
        
        int height = bottom - top;
        int heightUnit = Math.abs(height)/14;
        
        TLog.d(LOG, "width:"+Math.abs(width) + " height:"+Math.abs(height));
        // Top row, units 0-2, in thirds; with the example that is x 0-300, 300-600 and 600-900.
        regionTSL.set(new Rect(left , top , left + widthUnit , top + 2*heightUnit));
        regionTSM.set(new Rect(left + widthUnit , top , left + 2*widthUnit , top + 2*heightUnit));
        regionTSR.set(new Rect(left + 2*widthUnit , top , right , top + 2*heightUnit));

        // Rows 2-3 (up) and 3-4 (down), split into halves at x 450 in the example.
        regionLSU.set(new Rect(left , top + 2*heightUnit ,left + halfWidth , top + 3*heightUnit));
        regionRSU.set(new Rect(left + halfWidth , top + 2*heightUnit , right , top + 3*heightUnit));
        regionLSD.set(new Rect(left , top + 3*heightUnit ,left + halfWidth , top + 4*heightUnit));
        regionRSD.set(new Rect(left + halfWidth , top + 3*heightUnit , right , top + 4*heightUnit));

        // Bottom-side row, units 4-5, split into halves.
        regionBSL.set(new Rect(left , top + 4*heightUnit , left + halfWidth , top + 5*heightUnit));
        regionBSR.set(new Rect(left + halfWidth , top + 4*heightUnit , right , top + 5*heightUnit));

        // From unit 5 to the bottom edge, overlapping every distance band except the screen plane.
        regionBLS.set(new Rect(left , top + 5*heightUnit , left + halfWidth , bottom));
        regionBRS.set(new Rect(left + halfWidth , top + 5*heightUnit , right , bottom));

        BULB_ANGLE.TOP_SIDE_LEFT.setBoundRegion(regionTSL);
        BULB_ANGLE.TOP_SIDE_MIDDLE.setBoundRegion(regionTSM);
        BULB_ANGLE.TOP_SIDE_RIGHT.setBoundRegion(regionTSR);

        BULB_ANGLE.LEFT_SIDE_UP.setBoundRegion(regionLSU);
        BULB_ANGLE.LEFT_SIDE_DOWN.setBoundRegion(regionLSD);
        BULB_ANGLE.RIGHT_SIDE_UP.setBoundRegion(regionRSU);
        BULB_ANGLE.RIGHT_SIDE_DOWN.setBoundRegion(regionRSD);

        BULB_ANGLE.BOTTOM_SIDE_LEFT.setBoundRegion(regionBSL);
        BULB_ANGLE.BOTTOM_SIDE_RIGHT.setBoundRegion(regionBSR);

        BULB_ANGLE.AREA_B_LEFT_SIDE.setBoundRegion(regionBLS);
        BULB_ANGLE.AREA_B_RIGHT_SIDE.setBoundRegion(regionBRS);

    }

    /**
     * Height-only bands spanning the full width: 5, 3 and 3 units, and the rest. Example: a height
     * of 1410 gives unit 100 and bands 0-500, 500-800, 800-1100 and 1100-1410.
     */
    private void calculateDistanceBounds(int left , int top , int right , int bottom){
        Rect boundRectSP = new Rect(); // rect to define the region same plane as screen
        Rect boundRectBS = new Rect(); // rect to define the region between viewer and screen
        Rect boundRectSV = new Rect(); // rect to define the region same plane as viewer
        Rect boundRectBV = new Rect(); // rect to define the region behind the viewer

        int height = Math.abs(bottom - top);
        int heightUnit = height/14;

        boundRectSP.set(left , top , right , top + heightUnit * 5);
        boundRectBS.set(left , top + heightUnit * 5 , right , top + heightUnit * 8);
        boundRectSV.set(left , top + heightUnit * 8 , right , top + heightUnit * 11);
        boundRectBV.set(left , top + heightUnit * 11 , right, bottom);

        BULB_DISTANCE.SAME_PLANE_AS_SCREEN.setBoundRect(boundRectSP);
        BULB_DISTANCE.BETWEEN_VIEWER_AND_SCREEN.setBoundRect(boundRectBS);
        BULB_DISTANCE.SAME_PLANE_AS_VIEWER.setBoundRect(boundRectSV);
        BULB_DISTANCE.BEHIND_THE_VIEWER.setBoundRect(boundRectBV);

    }

    /**
     * Reapplies the stored bulb coordinates whenever the overlay has children; the arguments are
     * ignored.
     */
    public void onCardSelected(ViewGroup parent , View view , int position , long id){
        if(getChildCount() > 0){
            updateBulbViewsPosition();
        }
    }

    private void updateBulbViewsPosition(){

        for(String key : mBulbIdList){
            HueBulb view = mBulbViewList.get(key);
            int x,y;
            // Screen-plane bulbs are placed wholly by their angle point; the other bands take x
            // from the angle point and y from the distance band.
            switch (view.getDistanceConfig()){
                case SAME_PLANE_AS_SCREEN:
                    x = view.getAngleX();
                    y = view.getAngleY();
                    break;
                case BETWEEN_VIEWER_AND_SCREEN:
                case SAME_PLANE_AS_VIEWER:
                case BEHIND_THE_VIEWER:
                    x = view.getAngleX();
                    y = view.getDistanceY();
                    break;
                default:
                    x = 0;
                    y = 0;
                    break;
            }

            // Converts the centre point to a top-left corner from the unscaled size.
            int nl = x - view.getWidth()/2;
            int nt = y - view.getHeight()/2;

            // Shifts right and down by the scaled extra size. Example: width 100 at scale 1.2
            // gives an offset of 20; at scale 1.0 the offset is 0.
            int offsetH = (int) (view.getWidth() * (view.getScaleX() - 1.0f));
            int offsetV = (int) (view.getHeight() * (view.getScaleY() -1.0f));

            nl = nl + offsetH;
            nt = nt + offsetV;

            // Keeps the scaled bulb inside the overlay. Example: overlay width 900, bulb 100 at
            // 1.2 gives left within 0-780.
            nl = Math.max(0 , nl);
            nl = (int) Math.min(nl , getWidth() - view.getWidth() * view.getScaleX());

            nt = Math.max(nt , 0);
            nt = (int) Math.min(nt , getHeight() - view.getHeight() * view.getScaleY());
            // Lays out at the unscaled size; scaling is applied only when drawing.
            view.layout(nl , nt , nl + view.getWidth() , nt + view.getHeight());

        }
    }

    /**
     * Callbacks the overlay relies on; besides receiving events, it must return a Lamp for any
     * bulb tag that is dragged off the screen plane.
     */
    public interface IBulbOverlayCallback{

        /**
         * Either title may be null when the bulb's centre falls outside every band or region.
         */
        void onBulbConfigChange(String id , String distanceTitle , String angleTitle);

        void onBulbSelectionChanged(View view);
        /**
         * Looked up by the dragged view's String tag during movement to read its height flag.
         */
        Lamp getLamp(String id);
    }

    /**
     * Drag policy for the bulbs: capture selects a bulb, clamps keep it inside the overlay,
     * movement updates its scale and release records and reports the placement.
     */
    class ViewDraggerCallBack extends ViewDragHelper.Callback {

        /**
         * Re-evaluates the band under the bulb's centre on every move so the bulb grows or shrinks
         * while it is dragged.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            String tag = (String) changedView.getTag();
            Pair<String , String > configPair = calculatePlacedConfiguration(changedView, changedView.getLeft(), changedView.getTop());
            // The Lamp lookup runs only when the centre is off the screen plane, because &&
            // short-circuits.
            Boolean isHight = !configPair.first.equals(BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle()) && mListener.getLamp(tag).getIsHigh();

            setHubHight(isHight, changedView);
        }


        /**
         * Commits the drop: the centre is stored in all four coordinate fields, so the next
         * updateBulbViewsPosition leaves the bulb where it was released whatever its band.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            
            HueBulb child = (HueBulb)releasedChild;
            
            // Centre of the unscaled layout box; with the offset applied during positioning, this
            // differs from the visually drawn centre when the bulb is scaled.
            int x = releasedChild.getLeft() + releasedChild.getWidth()/2;
            int y = releasedChild.getTop() + releasedChild.getHeight()/2;

            child.setAngleX(x);
            child.setAngleY(y);
            child.setDistanceX(x);
            child.setDistanceY(y);
            

            Pair<String , String> configPair = calculatePlacedConfiguration(child, child.getLeft(), child.getTop());

            // The view's tag is passed on as the bulb id.
            if(mListener != null){
                mListener.onBulbConfigChange((String) releasedChild.getTag(), configPair.first , configPair.second);
            }
        }

        /**
         * Maps a view's centre to the first distance band and the first angle region containing
         * it, in declaration order; a null title means no match.
         */
        private Pair<String , String>  calculatePlacedConfiguration(View child, int left , int top){
            String distanceConfig = null;
            String angleConfig = null;

            // Uses the unscaled size, matching onViewReleased.
            int x = left + child.getWidth() / 2;
            int y = top + child.getHeight() / 2;

            BULB_DISTANCE[] distances = BULB_DISTANCE.values();

            // Rect.contains is half-open, so a centre exactly on a shared boundary belongs to the
            // lower band.
            for(int i = 0 ; i< distances.length ; i++){
                if(distances[i].getBoundRect().contains(x , y)){
                    distanceConfig = distances[i].getTitle();
                    break;
                }
            }

            BULB_ANGLE[] angles = BULB_ANGLE.values();
            // Null regions, from before the first layout, are skipped instead of matched.
            for(int i = 0 ; i< angles.length; i++){
                Region region = angles[i].getBoundRegion();
                if(region != null && region.contains(x , y)){
                    angleConfig = angles[i].getTitle();
                    break;
                }
            }
            return new Pair<>(distanceConfig , angleConfig);
        }

        /**
         * Only enabled children can be dragged; capturing moves the selected state from the
         * previous bulb to this one.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean isValid = child.isEnabled();

            if(!isValid){
                return false;
            }
            
            if (preView != null){
                preView.setSelected(false);
            }
            child.setSelected(true);
            preView = child;
            return true;
        }

        /**
         * Limits top to between 0 and the overlay height minus the scaled height. Example: height
         * 1400, bulb 100 at 1.2 gives 0-1280.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int y = top;

            if(top < 0){
                y =  0;
            }else if(top > getHeight() - child.getHeight() * child.getScaleY()){
                y = (int) (getHeight() - child.getHeight() * child.getScaleY());
            }
            return y;
        }

        /**
         * The left limit is the scaled extra width rather than 0, matching the offset added in
         * updateBulbViewsPosition; the right limit is the width minus the scaled width.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int x = left;
            // For a bulb 100 wide at 1.2, any left of 20 or less snaps to 20; at scale 1.0 the
            // limit is 0.
            if ((int)(left - child.getWidth()* (child.getScaleX()-1.0f)) <= 0){
                x = (int) (child.getWidth() * (child.getScaleX() - 1.0f));
            }else if (left > getWidth() - (child.getWidth() * child.getScaleX())){
                x = (int) (getWidth() - child.getWidth() * child.getScaleX());
            }
            return x;
        }
        
        /**
         * Reports the grabbed bulb to the listener before any movement.
         */
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            mListener.onBulbSelectionChanged(capturedChild);
        }
    }


}
