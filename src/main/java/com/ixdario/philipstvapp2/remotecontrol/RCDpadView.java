package com.ixdario.philipstvapp2.remotecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixdario.philipstvapp2.R;

/**
 * Image-based D-pad with five touch regions. It highlights the region being pressed and reports
 * taps and long presses by region id.
 */
public class RCDpadView extends ImageView implements GestureDetector.OnGestureListener {
    private Region mRegions[] = null;
    /**
     * Regions are computed once, on the first draw. A later size change does not recompute them.
     */
    private boolean mCalculatedRects = false;
    private IOnDpadClickListener _dpadCallback = null;
    private static final int NUM_REGIONS = 5;
    private GestureDetector mGestureDetector = null;

    /**
     * RCDpadView Constructor
     *
     * @param context
     */
    public RCDpadView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * RCDpadView Constructor
     *
     * @param context
     * @param attrs
     */
    public RCDpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * RCDpadView Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RCDpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Set the call back for the RCDpadView. The caller will be notified of region clicks and long presses.
     *
     * @param callback
     */
    public void setOnDpadClickListener(IOnDpadClickListener callback) {
        _dpadCallback = callback;
    }

    /**
     * Interface definition
     */
    public interface IOnDpadClickListener {
        /**
         * Region ids passed to the callbacks
         */
        int LEFT = 0;
        /**
         * Each id is also the index into mRegions, because getRegion returns the index of the
         * region that was hit.
         */
        int UP = 1;
        int RIGHT = 2;
        int DOWN = 3;
        int CENTER = 4;

        void onDpadClicked(int regionId);

        void onDpadLongPress(int regionId);
    }

    /**
     * Calculate the rects. The DPad view has five region, up, down, left, right and center.
     * The layout is divided into 4 sections using two intersecting diagonals to make four quadrants.
     * The center circular region is cut out of the four quadrants.
     */
    private void calculateRects() {
        mCalculatedRects = true;
        mRegions = new Region[NUM_REGIONS];

        Rect parentRect = new Rect();
        this.getDrawingRect(parentRect);

        float scale = getContext().getResources().getDisplayMetrics().density;
        // The OK circle radius is 45 dp in pixels, rounded. At density 2.0 that is 90 px, so the
        // center square is 180 px wide and the circle's radius is 90 px.
        int OK_IMAGE_WIDTH_HEIGHT = (int) (45.0f * scale + 0.5f);

        Rect center = new Rect(parentRect.centerX() - OK_IMAGE_WIDTH_HEIGHT,
                parentRect.centerY() - OK_IMAGE_WIDTH_HEIGHT, parentRect.centerX() + OK_IMAGE_WIDTH_HEIGHT,
                parentRect.centerY() + OK_IMAGE_WIDTH_HEIGHT);

        RectF arcRect = new RectF();
        Path path = new Path();
        Path myPath2 = new Path();
        Region clip = new Region(parentRect);
        Region mRegionCenter = new Region();

        arcRect.set(center);
        myPath2.moveTo(center.centerX(), center.centerY());
        myPath2.addCircle(center.centerX(), center.centerY(), center.width()/2, Path.Direction.CW);
        mRegionCenter.setPath(myPath2, clip);

        arcRect.set(parentRect);

        // Arc angles run clockwise from 3 o'clock. 135–225 is left, 225–315 is up, 315–45 is right
        // and 45–135 is down, which matches the ids LEFT, UP, RIGHT and DOWN.
        for (int cnt = 0; cnt < NUM_REGIONS; cnt++) {
            path.reset();
            float startAngle = 0.0f;

            if (0 == cnt) {
                startAngle = 135.0f;
            } else if (1 == cnt) {
                startAngle = 225.0f;
            } else if (2 == cnt) {
                startAngle = 315.0f;
            } else if (3 == cnt) {
                startAngle = 45.0f;
            } else {
                mRegions[cnt] = new Region();
                mRegions[cnt].set(mRegionCenter);
                continue;
            }

            path.moveTo(parentRect.centerX(), parentRect.centerY());
            // The path goes from the center to the arc start, sweeps 90 degrees and closes back to
            // the center when filled, giving a pie wedge of the oval inside the view. Corners
            // outside that oval belong to no region.
            path.arcTo(arcRect, startAngle, 90.0f);
            mRegions[cnt] = new Region();
            mRegions[cnt].setPath(path, clip);

            if (4 > cnt) {
                // The OK circle is cut out of each wedge, so a point in the center matches only
                // region 4.
                mRegions[cnt].op(mRegionCenter, Region.Op.DIFFERENCE);
            }
        }
    }

    /**
     * Calculate the regions on the first draw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Touch handling relies on this having run, because mRegions is null until the first draw.
        if (false == mCalculatedRects) {
            calculateRects();
        }
    }

    /**
     * Overriding the default onTouchEvent method
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        /**
         * On ACTION_DOWN show the highlighted image of the touched region.
         * On ACTION_UP show the normal image.
         */
        if (MotionEvent.ACTION_DOWN == action) {
            setPressed(true);
            // A down outside every region leaves the image unchanged. An up always restores the
            // normal image, wherever it lands.
            setDpadImage((int) event.getX(), (int) event.getY(), true);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            setPressed(false);
            setDpadImage((int) event.getX(), (int) event.getY(), false);
        }

        // Every event also goes to the gesture detector, which raises the tap and long-press
        // callbacks. Returning true keeps the rest of the gesture coming to this view.
        mGestureDetector.onTouchEvent(event);

        return true;
    }

    private int setDpadImage(int aPosX,
                             int aPosY,
                             boolean aIsDown) {
        // -1 means no region was hit, and the image is left as it is.
        int resource = -1;

        if (aIsDown) {
            if (true == mRegions[0].contains(aPosX, aPosY)) {
                resource = R.mipmap.rc_5d_keys_l_hl;
            } else if (true == mRegions[1].contains(aPosX, aPosY)) {
                resource = R.mipmap.rc_5d_keys_up_hl;
            } else if (true == mRegions[2].contains(aPosX, aPosY)) {
                resource = R.mipmap.rc_5d_keys_r_hl;
            } else if (true == mRegions[3].contains(aPosX, aPosY)) {
                resource = R.mipmap.rc_5d_keys_d_hl;
            } else if (true == mRegions[4].contains(aPosX, aPosY)) {
                resource = R.mipmap.rc_5d_keys_ok_hl;
            }
        } else {
            resource = R.mipmap.rc_5d_keys_nor;
        }

        if (-1 != resource) {
            setImageResource(resource);
            invalidate();
        }

        return resource;
    }

    /**
     * Return the clicked region
     *
     * @param aPosX
     * @param aPosY
     * @return
     */
    private int getRegion(int aPosX, int aPosY) {
        // Regions are tested in id order and the first match wins. A point outside them all gives
        // -1, which is passed to the callback unchanged.
        int retVal = ((true == mRegions[0].contains(aPosX, aPosY)) ? 0 :
                ((true == mRegions[1].contains(aPosX, aPosY)) ? 1 :
                        ((true == mRegions[2].contains(aPosX, aPosY)) ? 2 :
                                ((true == mRegions[3].contains(aPosX, aPosY)) ? 3 :
                                        ((true == mRegions[4].contains(aPosX, aPosY)) ? 4 : -1)))));
        return retVal;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (_dpadCallback != null) {
            int regionId = getRegion((int) e.getX(), (int) e.getY());
            _dpadCallback.onDpadClicked(regionId);
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (_dpadCallback != null) {
            int regionId = getRegion((int) e.getX(), (int) e.getY());
            _dpadCallback.onDpadLongPress(regionId);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
