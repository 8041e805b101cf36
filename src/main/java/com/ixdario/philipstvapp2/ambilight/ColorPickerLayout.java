/*
 * Lets the user pick edge-bar colors by dragging up to four picker views (left, top, right and
 * bottom) over a ColorWheelView, and turns each picker's position into a color. Touches go to a
 * ViewDragHelper whose DragHelp callback clamps each picker to the wheel, writes the picker's
 * selection point into the wheel and reports the resulting color to an IPositionChanged listener.
 * On release it also sends a single-color notification, pushes the color into AmbilightUtils and,
 * 500 ms later, reports all four points and colors. The wheel holds the picker points; this layout
 * moves the picker views and their text labels to match. Topology, the last saved coordinates and
 * the initial colors are read when the view attaches or when the wheel calls back, so they must be
 * set before then.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.utils.SavingCoordinate;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.AmbiLight.Widgets.ColorPickerView;
import com.ixdario.philipstvapp2.widgets.ColorWheelView;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Both interfaces are registered in onAttachedToWindow: the layout-change listener on each of the
 * four pickers, and the wheel callback through mColorWheel.setCallback(this).
 */
public class ColorPickerLayout extends RelativeLayout
        implements View.OnLayoutChangeListener, ColorWheelView.ColorWheelViewChangeListener {

    private static final String LOG = "ColorPickerLayout";

    /*Base value of the mapped brightness range*/
    private static final int COLOR_RANGE_INITIAL_VALUE = 25;

    /*Step size of the mapped brightness range*/
    private static final int COLOR_RANGE_STEP_SIZE = 23;
    /*Default color wheel brightness*/
    public static final int DEFAULT_COLOR_WHEEL_BRIGHTNESS = 10;

    /**
     * ViewDragHelper divides its touch slop by this sensitivity, so a drag starts after about a
     * third of the usual slop.
     */
    private static final float SENSITIVITY = 3.0f;

    /**
     * The left picker is the one every "primary" method and callback acts on. All four pickers are
     * null until onAttachedToWindow looks them up, so any method that touches them needs the view
     * to be attached.
     */
    private ColorPickerView mLeftColorPicker;

    private ColorPickerView mTopColorPicker;

    private ColorPickerView mRightColorPicker;

    private ColorPickerView mBottomColorPicker;

    private ImageView mSecondaryColorPicker;

    /**
     * The color wheel the pickers are placed on.
     */
    private ColorWheelView mColorWheel;


    /**
     * Created in onAttachedToWindow; dispatchTouchEvent and computeScroll use it without a null
     * check.
     */
    private ViewDragHelper mViewDragHelper;

    /**
     * Set to null in onDetachedFromWindow and rebuilt on the next attach. The delayed runnables
     * check it, so a replay posted before detach does nothing once it fires.
     */
    private DragHelp mDragCallback = new DragHelp();

    /**
     * Pending colors are applied by onColorWheelUpdated through the map*Picker methods and then
     * cleared. In SELECT_COLOR mode onPositionUpdated also applies the primary one but does not
     * clear it.
     */
    private AmbilightUtils.HsvColor mInitialPrimaryColor;

    private AmbilightUtils.HsvColor mInitialRightColor;
    private AmbilightUtils.HsvColor mInitialTopColor;
    private AmbilightUtils.HsvColor mInitialBottomColor;

    /**
     * Defaults to a dummy listener instead of null.
     */
    private IPositionChanged mPositionChangeListener = DUMMY_POSITION_CHANGE_LISTENER;

    /**
     * Fallback listener used in place of null: it logs the primary, secondary, single and
     * two-color callbacks and ignores the rest. It is assigned in the static block, which runs
     * before any instance field initializer reads it.
     */
    private static final IPositionChanged DUMMY_POSITION_CHANGE_LISTENER;

    static {
        DUMMY_POSITION_CHANGE_LISTENER = new IPositionChanged() {
            @Override
            public void onPrimaryColorChanged(int color) {
                TLog.d(LOG, "onPrimaryColorChanged : " + color);
            }

            @Override
            public void onSecondaryColorChanged(int color) {
                TLog.d(LOG, "onSecondaryColorChanged : " + color);
            }

            @Override
            public void onSingleColorSelected(int color, boolean isFromDataReply, AmbilightHelper.AMBILIGHT_BARS ambilight_bars) {
                TLog.d(LOG, "onSingleColorSelected : " + color);
            }

            @Override
            public void onTwoColorSelected(int color, int backupColor, boolean isFromDataReply) {
                TLog.d(LOG, "onTwoColorSelected : " + color);
            }

            @Override
            public void onTopColorChanged(int color) {
            }


            @Override
            public void onBottomColorChanged(int color) {
            }


            @Override
            public void onRightColorChanged(int color) {
            }

            @Override
            public void onlastCoordinateOfPicker(Point lLastCoord, Point rLastCoord, Point tLastCoord, Point bLastCoord, int primaryLastColor, int rightLastColor, int topLastColor, int bottomLastColor) {

            }
        };
    }

    /**
     * Each label belongs to the picker of the same edge. alignTextToImage positions it, and it is
     * shown or hidden together with its picker.
     */
    private TextView mLeftPickerText;

    private TextView mRightPickerText;

    private TextView mTopPickerText;

    private TextView mBottomPickerText;

    /**
     * Edge counts of the light bars. A count of zero hides that edge's picker and label, and the
     * set*PickerPoint methods show a picker only when its count is non-zero.
     */
    private com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology mTopo;

    /**
     * Read only in onPositionUpdated, where SELECT_COLOR makes the pending initial primary color
     * override the primary picker position.
     */
    private COLOR_WHEEL_TYPE mColorWheelType = COLOR_WHEEL_TYPE.FOLLOW_COLOR;
    /**
     * Only stored and returned by this class.
     */
    private RestoreClass mRestoreClass = null;
    /**
     * The two speed ranges used by mapSpeedValue and mapSpeed: 0..10 on the UI side and 0..255 on
     * the other.
     */
    private static final int MAPPED_SPEED_RANGE = 10;
    private static final int STANDARD_SPEED_RANGE = 255;
    /**
     * Gap in pixels between a label's bottom edge and its picker's content top when the label sits
     * above the picker.
     */
    private static final int TOP_PADDING = 3;
    /**
     * Read once by initializePickerAndPoint during attach and then cleared, so it must be set
     * before the view attaches.
     */
    private SavingCoordinate lastCoordinate = null;
    /**
     * When false, the DragHelp callbacks return at once, so dragging reports nothing and the
     * startup replay skips its steps.
     */
    private boolean toUpdateColorToTV = true;

    public void setLastCoordinate(SavingCoordinate lastCoordinate) {
        this.lastCoordinate = lastCoordinate;
    }

    public void setToUpdateColorToTV(boolean toUpdateColorToTV) {
        TLog.d(LOG, "setToUpdateColorToTV: " + toUpdateColorToTV);
    }

    /**
     * bringChildToFront moves a child to the end of the child list, where it is drawn last.
     * Calling it in left, top, right, bottom order leaves the visible picker latest in that order
     * on top, with all visible pickers above the wheel and labels.
     */
    private void updateColorPickerZOrder() {
        if (mLeftColorPicker.getVisibility() == VISIBLE) {
            bringChildToFront(mLeftColorPicker);
        }
        if (mTopColorPicker.getVisibility() == VISIBLE) {
            bringChildToFront(mTopColorPicker);
        }
        if (mRightColorPicker.getVisibility() == VISIBLE) {
            bringChildToFront(mRightColorPicker);
        }
        if (mBottomColorPicker.getVisibility() == VISIBLE) {
            bringChildToFront(mBottomColorPicker);
        }
    }

    /**
     * @return the toUpdateColorToTV
     */
    public boolean isUpdateColorToTV() {
        return toUpdateColorToTV;
    }

    /**
     * Selects whether onPositionUpdated re-maps the pending initial primary color (SELECT_COLOR)
     * or leaves the dragged positions (FOLLOW_COLOR).
     */
    enum COLOR_WHEEL_TYPE {FOLLOW_COLOR, SELECT_COLOR};

    public void setColorWheelType(COLOR_WHEEL_TYPE eColorWheelType) {
        mColorWheelType = eColorWheelType;
    }

    /**
     * Receives picker results. The four *ColorChanged methods fire while a picker moves,
     * onSingleColorSelected fires on release with the bar of that picker, and
     * onlastCoordinateOfPicker fires 500 ms after a release and once on detach.
     */
    public interface IPositionChanged {

        void onPrimaryColorChanged(int color);

        void onSecondaryColorChanged(int color);


        void onTopColorChanged(int color);


        void onBottomColorChanged(int color);


        void onRightColorChanged(int color);

        void onSingleColorSelected(int color, boolean isFromDataReply, AmbilightHelper.AMBILIGHT_BARS bars);

        void onTwoColorSelected(int color, int backupColor, boolean isFromDataReply);

        void onlastCoordinateOfPicker(Point lLastCoord, Point rLastCoord, Point tLastCoord, Point bLastCoord,
                      int primaryLastColor, int rightLastColor, int topLastColor, int bottomLastColor);
    }


     /**
      * Scales a 0..10 speed to 0..255 with integer division, e.g. 4 -> 4*255/10 = 102 and 10 ->
      * 255. A result of 0 is raised to 1, so input 0 gives 1.
      */
     public static int mapSpeedValue(int speedvalue) {
        int mappedSpeed = (speedvalue * STANDARD_SPEED_RANGE) / MAPPED_SPEED_RANGE;
        return mappedSpeed == 0 ? 1 : mappedSpeed;
    }

    /**
     * Inverse of mapSpeedValue with truncation, e.g. 102 -> 1020/255 = 4. Inputs below 26 give 0
     * (25*10 = 250, and 250/255 = 0).
     */
    public static int mapSpeed(int speedvalue) {
        return (speedvalue * MAPPED_SPEED_RANGE) / STANDARD_SPEED_RANGE;
    }

    /**
     * True only while the left picker is VISIBLE. The topology (GONE) or a null primary point
     * (INVISIBLE) makes this false.
     */
    public boolean isPrimaryColorSelected() {
        return (mLeftColorPicker.getVisibility() == VISIBLE);
    }

    /**
     * These getters return colors the wheel derives from the picker points it stores.
     */
    public int getPrimaryPickerColor() {
        return mColorWheel.getPrimaryPickerColor();
    }

    public int getRightPickerColor() {
        return mColorWheel.getRightPickerColor();
    }

    public int getTopPickerColor() {
        return mColorWheel.getTopPickerColor();
    }

    public int getBottomPickerColor() {
        return mColorWheel.getBottomPickerColor();
    }

    /**
     * Only stores the topology. updatePickers applies it to visibility during attach, and the
     * set*PickerPoint methods read it each time a point is set.
     */
    public void setTopology(Topology topology) {
        mTopo = topology;
    }

    /**
     * A zero count hides the picker and label with GONE; a non-zero count shows both and raises
     * the picker. A null topology hides all four pairs.
     */
    private void updatePickers() {
        TLog.i(LOG, "setTopology: " + mTopo);
        if (mTopo != null) {
            if (mTopo.getLeft() == 0) {
                mLeftColorPicker.setVisibility(GONE);
                mLeftPickerText.setVisibility(GONE);
            } else {
                mLeftColorPicker.setVisibility(VISIBLE);
                mLeftPickerText.setVisibility(VISIBLE);
                bringChildToFront(mLeftColorPicker);
            }
            if (mTopo.getTop() == 0) {
                mTopColorPicker.setVisibility(GONE);
                mTopPickerText.setVisibility(GONE);
            } else {
                mTopColorPicker.setVisibility(VISIBLE);
                mTopPickerText.setVisibility(VISIBLE);
                bringChildToFront(mTopColorPicker);

            }
            if (mTopo.getBottom() == 0) {
                mBottomColorPicker.setVisibility(GONE);
                mBottomPickerText.setVisibility(GONE);
            } else {
                mBottomColorPicker.setVisibility(VISIBLE);
                mBottomPickerText.setVisibility(VISIBLE);
                bringChildToFront(mBottomColorPicker);
            }

            if (mTopo.getRight() == 0) {
                mRightColorPicker.setVisibility(GONE);
                mRightPickerText.setVisibility(GONE);
            } else {
                mRightColorPicker.setVisibility(VISIBLE);
                mRightPickerText.setVisibility(VISIBLE);
                bringChildToFront(mRightColorPicker);

            }
            // The per-edge bringChildToFront calls above run in left, top, bottom, right order;
            // this call re-raises the visible pickers in left, top, right, bottom order.
            updateColorPickerZOrder();
        } else {
            mLeftColorPicker.setVisibility(GONE);
            mLeftPickerText.setVisibility(GONE);
            mTopColorPicker.setVisibility(GONE);
            mTopPickerText.setVisibility(GONE);
            mBottomColorPicker.setVisibility(GONE);
            mBottomPickerText.setVisibility(GONE);
            mRightColorPicker.setVisibility(GONE);
            mRightPickerText.setVisibility(GONE);
        }
    }

    /**
     * None of the constructors looks up children or creates the drag helper; that waits for
     * onAttachedToWindow.
     */
    public ColorPickerLayout(Context context) {
        super(context);
    }

    public ColorPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picker points are relative to the wheel, so the wheel's left and top offsets convert them to
     * this layout's coordinates.
     */
    private int colorWheelLeft() {
        return mColorWheel.getLeft();
    }

    private int colorWheelTop() {
        return mColorWheel.getTop();
    }

    /**
     * Happens to be center of the ImageView.
     *
     * @return The point of the picker where user selects based on his eye estimation. It can be
     * understood as the tip of a pen.
     */
    private Point getColorSelectionPoint(View imageView) {
        // The selection point is the center of the picker's content area in layout coordinates.
        // Example: left 100, width 60, padding 10 on each side gives a content width of 40, so x =
        // 100 + 20 + 10 = 130.
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        return new Point(imageView.getLeft() + width / 2 + imageView.getPaddingLeft(),
                imageView.getTop() + height / 2 + imageView.getPaddingTop());
    }

    /**
     * Returns the view's top-left corner as a new Point, so the caller can change it without
     * moving the view.
     */
    private Point getColorProbeCoord(View imageView) {
        return new Point(imageView.getLeft(), imageView.getTop());
    }

    private void updateToPickerPlacementPoint(View imageView, Point point) {
        point.x += colorWheelLeft() - imageView.getMeasuredWidth() / 2;
        point.y += colorWheelTop() - imageView.getMeasuredHeight();
    }

    /**
     * Moves the picker so its measured center lands on the wheel point shifted into layout
     * coordinates. Example: wheel left 40, point x 100, picker left 120, width 60 gives center 150
     * and offset 100 + 40 - 150 = -10, a 10 px move left. offsetLeftAndRight changes the bounds
     * without a layout pass, so the next layout would undo it; onLayoutChange reapplies it then. A
     * null point leaves the picker in place.
     */
    private void setPickerOffset(View picker, Point boundColorPt) {
        if (boundColorPt != null) {
            int statView = picker.getLeft() + picker.getMeasuredWidth() / 2;
            int LROffset = boundColorPt.x + colorWheelLeft() - statView;
            picker.offsetLeftAndRight(LROffset);

            statView = picker.getTop() + picker.getMeasuredHeight() / 2;
            int TBOffset = boundColorPt.y + colorWheelTop() - statView;
            picker.offsetTopAndBottom(TBOffset);
            TLog.i(LOG, "setPickerOffset: picker=" + picker + " LRoffset=" + LROffset + " TBoffset=" + TBOffset);
        }
    }

    /**
     * Used by onPositionUpdated. It moves the view, stores the point in the wheel with the current
     * picker width, and reports only the change callback; no release notification is sent.
     */
    private void setPrimaryPickerOffset(Point point) {
        TLog.d(LOG, "setPrimaryPickerOffset: " + point);
        setPickerOffset(mLeftColorPicker, point);

        mColorWheel.setPrimaryPickerPoint(point, getLooperWidth());
        mPositionChangeListener.onPrimaryColorChanged(mColorWheel.getPrimaryPickerColor());
    }

    /**
     * Same as setPrimaryPickerOffset for the right picker and its change callback.
     */
    private void setRightPickerOffset(Point point) {
        TLog.d(LOG, "setRightPickerOffset: " + point);
        setPickerOffset(mRightColorPicker, point);

        mColorWheel.setRightPickerPoint(point, getLooperWidth());
        mPositionChangeListener.onRightColorChanged(mColorWheel.getRightPickerColor());
    }

    /**
     * Same as setPrimaryPickerOffset for the top picker and its change callback.
     */
    private void setTopPickerOffset(Point point) {
        TLog.d(LOG, "setTopPickerOffset: " + point);
        setPickerOffset(mTopColorPicker, point);

        mColorWheel.setTopPickerPoint(point, getLooperWidth());
        mPositionChangeListener.onTopColorChanged(mColorWheel.getTopPickerColor());
    }

    /**
     * Same as setPrimaryPickerOffset for the bottom picker and its change callback.
     */
    private void setBottomPickerOffset(Point point) {
        TLog.d(LOG, "setBottomPointPickerOffset: " + point);
        setPickerOffset(mBottomColorPicker, point);

        mColorWheel.setBottomPickerPoint(point, getLooperWidth());
        mPositionChangeListener.onBottomColorChanged(mColorWheel.getBottomPickerColor());
    }

    /**
     * The wheel turns a radius and an angle in radians into a point; the result comes only from
     * mColorWheel.getPoint.
     */
    private Point placePicker(View imageView, int radius, double radian) {
        return mColorWheel.getPoint(radius, radian);
    }

    /**
     * The point is stored in the wheel, and visibility is updated, before the view is moved to it.
     */
    private void placePrimaryPicker(int radius, double radian) {
        TLog.i(LOG, "placePrimaryPicker: radius=" + radius + " angle=" + radian);
        Point coord = placePicker(mLeftColorPicker, radius, radian);
        setPrimaryPickerPoint(coord);
        //Color picker point(coord) is mapped to the picker position
        setPickerOffset(mLeftColorPicker, coord);
    }

    private void placeRightPicker(int radius, double radian) {
        TLog.i(LOG, "placeRightPicker: radius=" + radius + " angle=" + radian);
        Point coord = placePicker(mRightColorPicker, radius, radian);
        setRightPickerPoint(coord);
        //Color picker point(coord) is mapped to the picker position
        setPickerOffset(mRightColorPicker, coord);
    }

    private void placeTopPicker(int radius, double radian) {
        TLog.i(LOG, "placeTopPicker: radius=" + radius + " angle=" + radian);
        Point coord = placePicker(mTopColorPicker, radius, radian);
        setTopPickerPoint(coord);
        //Color picker point(coord) is mapped to the picker position
        setPickerOffset(mTopColorPicker, coord);
    }

    private void placeBottomPicker(int radius, double radian) {
        TLog.i(LOG, "placeTopPicker: radius=" + radius + " angle=" + radian);
        Point coord = placePicker(mBottomColorPicker, radius, radian);
        setBottomPickerPoint(coord);
        //Color picker point(coord) is mapped to the picker position
        setPickerOffset(mBottomColorPicker, coord);
    }

    /**
     * The wheel gets the point first. A null point hides only the picker with INVISIBLE, which
     * keeps its layout space, and leaves the label as it was. A non-null point shows picker and
     * label only when the topology has a non-zero left count; with no topology, visibility is not
     * changed.
     */
    private void setPrimaryPickerPoint(Point point) {
        TLog.i(LOG, "setPrimaryPickerPoint: point=" + point);
        mColorWheel.setPrimaryPickerPoint(point, getLooperWidth());
        if (point == null) {
            mLeftColorPicker.setVisibility(INVISIBLE);
        } else {
            if (mTopo != null && mTopo.getLeft() != 0) {
                mLeftColorPicker.setVisibility(VISIBLE);
                mLeftPickerText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Right-picker counterpart of setPrimaryPickerPoint, gated on the topology's right count.
     */
    private void setRightPickerPoint(Point point) {
        TLog.i(LOG, "setRightPickerPoint: point=" + point);
        mColorWheel.setRightPickerPoint(point, getLooperWidth());
        if (point == null) {
            mRightColorPicker.setVisibility(INVISIBLE);
        } else {
            if (mTopo != null && mTopo.getRight() != 0) {
                mRightColorPicker.setVisibility(VISIBLE);
                mRightPickerText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Top-picker counterpart of setPrimaryPickerPoint, gated on the topology's top count.
     */
    private void setTopPickerPoint(Point point) {
        TLog.i(LOG, "setTopPickerPoint: point=" + point);
        mColorWheel.setTopPickerPoint(point, getLooperWidth());
        if (point == null) {
            mTopColorPicker.setVisibility(INVISIBLE);
        } else {
            if (mTopo != null && mTopo.getTop() != 0) {
                mTopColorPicker.setVisibility(VISIBLE);
                mTopPickerText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Bottom-picker counterpart of setPrimaryPickerPoint, gated on the topology's bottom count.
     */
    private void setBottomPickerPoint(Point point) {
        TLog.i(LOG, "setTopPickerPoint: point=" + point);
        mColorWheel.setBottomPickerPoint(point, getLooperWidth());
        if (point == null) {
            mBottomColorPicker.setVisibility(INVISIBLE);
        } else {
            if (mTopo != null && mTopo.getBottom() != 0) {
                mBottomColorPicker.setVisibility(VISIBLE);
                mBottomPickerText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Resets all four pickers to default spots on a circle of wheel radius / 1.3, e.g. radius 260
     * -> (int)(260 / 1.3f) = 200. The angles are 180 degrees for left, 0 for right, 270 for top
     * and 90 for bottom. Pickers whose edge count is positive are made visible.
     */
    public void onPrimaryPickerTap() {
        TLog.i(LOG, "onPrimaryPickerTap:");

        if (mTopo != null && mTopo.getLeft() > 0) {
            mLeftColorPicker.setVisibility(VISIBLE);
            mLeftPickerText.setVisibility(VISIBLE);
        }
        placePrimaryPicker((int) (mColorWheel.getColorWheelRadius() / 1.3f), Math.toRadians(180));

        if (mTopo != null && mTopo.getRight() > 0) {
            mRightColorPicker.setVisibility(VISIBLE);
            mRightPickerText.setVisibility(VISIBLE);
        }
        placeRightPicker((int) (mColorWheel.getColorWheelRadius() / 1.3f), Math.toRadians(0.0));

        if (mTopo != null && mTopo.getTop() > 0) {
            mTopColorPicker.setVisibility(VISIBLE);
            mTopPickerText.setVisibility(VISIBLE);
        }
        placeTopPicker((int) (mColorWheel.getColorWheelRadius() / 1.3f), Math.toRadians(270));

        if (mTopo != null && mTopo.getBottom() > 0) {
            mBottomColorPicker.setVisibility(VISIBLE);
            mBottomPickerText.setVisibility(VISIBLE);
        }
        placeBottomPicker((int) (mColorWheel.getColorWheelRadius() / 1.3f), Math.toRadians(90));

        // Notify new Position
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDragCallback != null) {
                    mDragCallback.onViewPositionChanged(mTopColorPicker, mTopColorPicker.getLeft(), mTopColorPicker.getTop(), 0, 0);
                    mDragCallback.onViewPositionChanged(mLeftColorPicker, mLeftColorPicker.getLeft(), mLeftColorPicker.getTop(), 0, 0);
                    mDragCallback.onViewPositionChanged(mRightColorPicker, mRightColorPicker.getLeft(), mRightColorPicker.getTop(), 0, 0);
                    mDragCallback.onViewPositionChanged(mBottomColorPicker, mBottomColorPicker.getLeft(), mBottomColorPicker.getTop(), 0, 0);

                    // Release it
                        getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ((mDragCallback != null)) {
                                    mDragCallback.onViewReleased(mTopColorPicker, 0, 0);
                                    mDragCallback.onViewReleased(mLeftColorPicker, 0, 0);
                                    mDragCallback.onViewReleased(mRightColorPicker, 0, 0);
                                    mDragCallback.onViewReleased(mBottomColorPicker, 0, 0);
                                }
                            }
                        }, 200);
                }
            }
        }, 50);
    }

    /**
     * Runs after each layout pass (from onLayout) so that every label follows its picker's current
     * bounds.
     */
    private void alignAllTextToImages() {
        alignTextToImage(mLeftColorPicker, mLeftPickerText, mLeftColorPicker.getLeft(), mLeftColorPicker.getTop());
        alignTextToImage(mRightColorPicker, mRightPickerText, mRightColorPicker.getLeft(), mRightColorPicker.getTop());
        alignTextToImage(mTopColorPicker, mTopPickerText, mTopColorPicker.getLeft(), mTopColorPicker.getTop());
        alignTextToImage(mBottomColorPicker, mBottomPickerText, mBottomColorPicker.getLeft(), mBottomColorPicker.getTop());
    }

    /**
     * Centers the label over the picker's content horizontally, clamped to the wheel's horizontal
     * extent. Example: content left 200, width 40, label width 80 gives widthDiff 20 and label
     * left 180; if the wheel ends at 210, the label's right edge 200 + 20 + 40 = 260 overflows, so
     * the label left becomes 210 - 80 = 130.
     */
    private void alignTextToImage(View colorPicker, View textView, int pickerLeft, int pickerTop) {
        int top = pickerTop + colorPicker.getPaddingTop();
        int left = pickerLeft + colorPicker.getPaddingLeft();
        int height = colorPicker.getMeasuredHeight() - colorPicker.getPaddingTop() - colorPicker.getPaddingBottom();
        int width = colorPicker.getMeasuredWidth() - colorPicker.getPaddingLeft() - colorPicker.getPaddingRight();
        int widthDiff = textView.getMeasuredWidth() - width;
        widthDiff /= 2;

        if ((left + widthDiff + width) > mColorWheel.getLeft() + mColorWheel.getMeasuredWidth()) {
            textView.setLeft(mColorWheel.getLeft() + mColorWheel.getMeasuredWidth() - textView.getMeasuredWidth());
        } else if (left - widthDiff < mColorWheel.getLeft()) {
            textView.setLeft(mColorWheel.getLeft());
        } else {
            textView.setLeft(left - widthDiff);
        }
        // A label goes above the content with a TOP_PADDING gap, unless the content top is less
        // than the label height (no room above within this layout). In that case it goes just
        // below the content, at top + height.
        if (top < textView.getMeasuredHeight()) {
            textView.setTop(top + height);
        } else {
            textView.setTop(top - textView.getMeasuredHeight() - TOP_PADDING);
        }
    }

    /**
     * The left picker's measured width, passed to the wheel with every point for all four pickers.
     * It is 0 until the picker has been measured.
     */
    private int getLooperWidth() {
        return mLeftColorPicker.getMeasuredWidth();
    }

    /**
     * Every event goes to the drag helper before normal dispatch, so children still receive
     * touches and the return value comes from super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mViewDragHelper.processTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * ViewDragHelper callback that limits dragging to the pickers, keeps them inside the wheel and
     * turns moves and releases into color reports.
     */
    private class DragHelp extends ViewDragHelper.Callback {

        /**
         * Only the four picker ids can be captured; the wheel and the labels are never dragged.
         */
        @Override
        public boolean tryCaptureView(View view, int i) {
            switch (view.getId()) {
                case R.id.left_color_picker_view:
                case R.id.right_color_picker_view:
                case R.id.top_color_picker_view:
                case R.id.bottom_color_picker_view:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Both axes are clamped together; this returns the x part and passes a vertical delta of
         * 0.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final Point point = clampViewPosition(child, left, child.getTop(), dx, 0);
            return point.x;
        }

        /**
         * Vertical counterpart: returns the y part and passes a horizontal delta of 0.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final Point point = clampViewPosition(child, child.getLeft(), top, 0, dy);

            return point.y;
        }

        /**
         * Ignores the proposed left and top and starts from the picker's current corner, shifted
         * by padding and the delta. Example: left 100, right padding 8, dx 5 gives 113 for the
         * wheel and 105 after the padding is removed. isClampInsideColorArea's boolean result is
         * discarded, so the returned position differs from current + delta only if that call
         * changes newPoint.
         */
        private Point clampViewPosition(View child, int left, int top, int dx, int dy) {
            View colorPicker = child;
            Point newPoint = getColorProbeCoord(colorPicker);
            newPoint.x += colorPicker.getPaddingRight() + dx;
            newPoint.y += colorPicker.getPaddingTop() + dy;
            mColorWheel.isClampInsideColorArea(newPoint, dx, dy, child);

            newPoint.x -= colorPicker.getPaddingRight();
            newPoint.y -= colorPicker.getPaddingTop();
            return newPoint;
        }

        /**
         * Called by the drag helper on each move, and by the replay runnables with zero deltas.
         * Cancelling the pending save timer stops a coordinate report from firing in the middle of
         * a drag; the next release schedules a new one. Each case aligns the label, stores the
         * point in the wheel and reports the change.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            TLog.d(LOG, "onViewPositionChange: " + left + "," + top + " " + dx + "," + dy);
            if (!toUpdateColorToTV) {
                return;
            }
            View colorPicker = changedView;
            // No need to add colour picker width half to point. Color point is just tip of colour picker.
            Point point = getColorSelectionPoint(colorPicker);
            if (timerForSavingLatestCustomMode != null) {
                timerForSavingLatestCustomMode.cancel();
                timerForSavingLatestCustomMode = null;
            }
            switch (changedView.getId()) {
                case R.id.left_color_picker_view:
                    alignTextToImage(mLeftColorPicker, mLeftPickerText, mLeftColorPicker.getLeft(), mLeftColorPicker.getTop());
                    setPrimaryPickerPoint(point);
                    mPositionChangeListener.onPrimaryColorChanged(mColorWheel.getPrimaryPickerColor());
                    if (!mColorWheel.isPointInsideColorWheel(point))
                        TLog.w(LOG, "UNEXPECTED: Primary color picker cannot be dragged outside color wheel:" + point);
                    break;
                case R.id.right_color_picker_view:

                    alignTextToImage(mRightColorPicker, mRightPickerText, mRightColorPicker.getLeft(), mRightColorPicker.getTop());
                    setRightPickerPoint(point);

                    mPositionChangeListener.onRightColorChanged(mColorWheel.getRightPickerColor());
                    if (!mColorWheel.isPointInsideColorWheel(point))
                        TLog.w(LOG, "UNEXPECTED: Primary color picker cannot be dragged outside color wheel:" + point);
                    break;
                case R.id.top_color_picker_view:
                    alignTextToImage(mTopColorPicker, mTopPickerText, mTopColorPicker.getLeft(), mTopColorPicker.getTop());
                    setTopPickerPoint(point);

                    mPositionChangeListener.onTopColorChanged(mColorWheel.getTopPickerColor());
                    if (!mColorWheel.isPointInsideColorWheel(point))
                        TLog.w(LOG, "UNEXPECTED: Primary color picker cannot be dragged outside color wheel:" + point);
                    break;
                case R.id.bottom_color_picker_view:
                    alignTextToImage(mBottomColorPicker, mBottomPickerText, mBottomColorPicker.getLeft(), mBottomColorPicker.getTop());
                    setBottomPickerPoint(point);

                    mPositionChangeListener.onBottomColorChanged(mColorWheel.getBottomPickerColor());
                    if (!mColorWheel.isPointInsideColorWheel(point))
                        TLog.w(LOG, "UNEXPECTED: Primary color picker cannot be dragged outside color wheel:" + point);

                    break;
                default:
                    TLog.w(LOG, "Unhandled view for onViewPositionChanged");//Will never happen.
                    break;

            }
        }

        /**
         * Stores the final point, then sends the release notification, which also pushes the color
         * into AmbilightUtils.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (!toUpdateColorToTV) {
                return;
            }
            View colorPicker = releasedChild;
            // No need to add colour picker width half to point. Color point is just tip of colour picker.
            Point point = getColorSelectionPoint(colorPicker);

            switch (releasedChild.getId()) {
                case R.id.left_color_picker_view:
                    setPrimaryPickerPoint(point);
                    sendPrimaryNotification(false);
                    break;
                case R.id.right_color_picker_view:
                    setRightPickerPoint(point);
                    sendRightNotification(false);
                    break;
                case R.id.top_color_picker_view:
                    setTopPickerPoint(point);
                    sendTopNotification(false);
                    break;
                case R.id.bottom_color_picker_view:
                    setBottomPickerPoint(point);
                    sendBottomNotification(false);
                    break;
                default:
                    TLog.w(LOG, "Unhandled view for onViewReleased");
                    break;
            }

            // Save the latest picker coordinates shortly after release
            TimerTask doAsyncTask = new TimerTask() {
                @Override
                public void run() {
                    timeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPositionChangeListener != null) {
                                mPositionChangeListener.onlastCoordinateOfPicker(mColorWheel.getPrimaryPickerPoint()
                                        , mColorWheel.getRightPickerPoint(),mColorWheel.getTopPickerPoint() ,
                                        mColorWheel.getBottomPickerPoint(), mColorWheel.getPrimaryPickerColor(),
                                        mColorWheel.getRightPickerColor(), mColorWheel.getTopPickerColor(), mColorWheel.getBottomPickerColor());
                            }
                        }
                    });
                }
            };
            // A cancelled Timer cannot schedule again, hence a new Timer for every release.
            if (timerForSavingLatestCustomMode != null) {
                timerForSavingLatestCustomMode.cancel();
            }
            timerForSavingLatestCustomMode = new Timer();
            timerForSavingLatestCustomMode.schedule(doAsyncTask, 500);
        }
    }

    /**
     * Set to null on detach and during a drag, and recreated by each release.
     */
    private Timer timerForSavingLatestCustomMode = new Timer();


    /**
     * Handler() binds to the Looper of the thread that constructs the view, and it runs the
     * coordinate report there.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * The order matters: children are looked up first; initializePickerAndPoint needs the wheel
     * and lastCoordinate; the callbacks and drag helper follow; updatePickers runs last so
     * topology visibility overrides what the placement code set. Points set before the pickers are
     * measured get width 0; onLayoutChange stores them again once layout runs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mLeftColorPicker = (ColorPickerView) findViewById(R.id.left_color_picker_view);
        mRightColorPicker = (ColorPickerView) findViewById(R.id.right_color_picker_view);
        mTopColorPicker = (ColorPickerView) findViewById(R.id.top_color_picker_view);
        mBottomColorPicker = (ColorPickerView) findViewById(R.id.bottom_color_picker_view);

        mLeftPickerText = (TextView) findViewById(R.id.leftpickertext);
        mRightPickerText = (TextView) findViewById(R.id.righpickertext);
        mTopPickerText = (TextView) findViewById(R.id.toppickertext);
        mBottomPickerText = (TextView) findViewById(R.id.bottompickertext);

        mColorWheel = (ColorWheelView) findViewById(R.id.color_wheel_view);

        initializePickerAndPoint();

        mColorWheel.setCallback(this);
        mLeftColorPicker.addOnLayoutChangeListener(this);
        mRightColorPicker.addOnLayoutChangeListener(this);
        mTopColorPicker.addOnLayoutChangeListener(this);
        mBottomColorPicker.addOnLayoutChangeListener(this);
        if (mDragCallback == null) {
            mDragCallback = new DragHelp();
        }
        mViewDragHelper = ViewDragHelper.create(this, SENSITIVITY, mDragCallback);

        // The minimum fling velocity is the resource value in dp converted to pixels, e.g. density
        // 2.0 and value 100 give 200 px/s.
        float unit = getResources().getDisplayMetrics().density;
        int velocity = getResources().getInteger(R.integer.minimum_drag_velocity);
        float resultVel = unit * velocity;

        mViewDragHelper.setMinVelocity(resultVel);
        setBrightness(DEFAULT_COLOR_WHEEL_BRIGHTNESS, false);

        updatePickers();
    }

    /**
     * initialize & place Color picker points
     */
    private void initializePickerAndPoint() {

        // A non-null lastCoordinate counts as valid when the primary, right or top point has x >=
        // 0; the bottom point is not checked. The primary point is dereferenced whenever
        // lastCoordinate is non-null, the right point only if the primary x is negative, and the
        // top point only if both are negative.
        boolean isValidLastCoordinate;
        if (lastCoordinate != null && (((lastCoordinate.getprimaryPoint().x >= 0) && (lastCoordinate.getprimaryPoint().x >= 0))
                || ((lastCoordinate.getrightPoint().x >= 0) && (lastCoordinate.getrightPoint().x >= 0))
                || ((lastCoordinate.gettopPoint().x >= 0) && (lastCoordinate.gettopPoint().x >= 0)))) {
            isValidLastCoordinate = true;
        } else {
            isValidLastCoordinate = false;
        }
        TLog.i(LOG, "initializePickerAndPoint: isValidLastCoordinate=" + isValidLastCoordinate);
        // Each non-null saved point is stored and its picker moved; the bottom point is restored
        // too. The startup replay then re-sends the colors as drag moves and releases.
        if (isValidLastCoordinate) {
            Point pPoint = lastCoordinate.getprimaryPoint();
            Point rPoint = lastCoordinate.getrightPoint();
            Point tPoint = lastCoordinate.gettopPoint();
            Point bPoint = lastCoordinate.getbottomPoint();
            if (pPoint != null) {
                TLog.i(LOG, "onAttachedToWindow: pPoint=" + pPoint + " width=" + lastCoordinate.getprimaryWidth());
                setPrimaryPickerPoint(pPoint);
                setPickerOffset(mLeftColorPicker, pPoint);
            }
            if (rPoint != null) {
                TLog.i(LOG, "onAttachedToWindow: rPoint=" + rPoint + " width=" + lastCoordinate.getprimaryWidth());
                setRightPickerPoint(rPoint);
                setPickerOffset(mRightColorPicker, rPoint);
            }
            if (tPoint != null) {
                TLog.i(LOG, "onAttachedToWindow: tPoint=" + tPoint + " width=" + lastCoordinate.getprimaryWidth());
                setTopPickerPoint(tPoint);
                setPickerOffset(mTopColorPicker, tPoint);
            }
            if (bPoint != null) {
                TLog.i(LOG, "onAttachedToWindow: bPoint=" + bPoint + " width=" + lastCoordinate.getprimaryWidth());
                setBottomPickerPoint(bPoint);
                setPickerOffset(mBottomColorPicker, bPoint);
            }
            refreshAmbilightSystemAtStartUp();
        } else if (mColorWheel.getColorWheelRadius() > 0) {
            onPrimaryPickerTap();
        }
        // The saved coordinates are consumed by one attach; a later attach needs a new
        // setLastCoordinate.
        lastCoordinate = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout puts each picker back at its layout-param position, which fires the
        // picker's onLayoutChange and reapplies its wheel offset. The labels aligned after that
        // follow the moved pickers.
        super.onLayout(changed, l, t, r, b);
        alignAllTextToImages();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so that replay runnables still queued do nothing after detach.
        mDragCallback = null;

        // The pending delayed report is cancelled and replaced by the synchronous report below, so
        // the listener gets the final state once.
        if (timerForSavingLatestCustomMode != null) {
            timerForSavingLatestCustomMode.cancel();
            timerForSavingLatestCustomMode = null;
        }
        mPositionChangeListener.onlastCoordinateOfPicker(mColorWheel.getPrimaryPickerPoint()
                , mColorWheel.getRightPickerPoint(), mColorWheel.getTopPickerPoint() ,
                mColorWheel.getBottomPickerPoint(), mColorWheel.getPrimaryPickerColor(),
                mColorWheel.getRightPickerColor(), mColorWheel.getTopPickerColor(), mColorWheel.getBottomPickerColor());
        // From here on the listener is the logging fallback, so later calls reach no caller code.
        mPositionChangeListener = DUMMY_POSITION_CHANGE_LISTENER;
        // Releases the wheel's bitmap before the view detaches.
        mColorWheel.cleanUpBitMap();
        super.onDetachedFromWindow();

    }

    /**
     * Layout passes reset the picker views to their layout-param bounds. Each picker is moved back
     * onto the point the wheel stores, and the point is stored again with the now-measured picker
     * width. A picker without a stored point is left where layout put it.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
        TLog.i(LOG, "onLayoutChange: v=" + view);
        Point point;
        switch (view.getId()) {
            case R.id.left_color_picker_view:
                point = mColorWheel.getPrimaryPickerPoint();
                if (point != null) {
                    setPickerOffset(mLeftColorPicker, point);
                    mColorWheel.setPrimaryPickerPoint(point, getLooperWidth());
                }
                break;
            case R.id.top_color_picker_view:
                point = mColorWheel.getTopPickerPoint();
                if (point != null) {
                    setPickerOffset(mTopColorPicker, point);
                    mColorWheel.setTopPickerPoint(point, getLooperWidth());
                }
                break;
            case R.id.right_color_picker_view:
                point = mColorWheel.getRightPickerPoint();
                if (point != null) {
                    setPickerOffset(mRightColorPicker, point);
                    mColorWheel.setRightPickerPoint(point, getLooperWidth());
                }
                break;
            case R.id.bottom_color_picker_view:
                point = mColorWheel.getBottomPickerPoint();
                if (point != null) {
                    setPickerOffset(mBottomColorPicker, point);
                    mColorWheel.setBottomPickerPoint(point, getLooperWidth());
                }
                break;
        }
    }

    @Override
    public void computeScroll() {
        // While the drag helper reports that a view is still settling, another animation frame is
        // requested so the movement continues.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Wheel callback with all four points. The pickers move only if all four points are non-null
     * and inside the wheel, and then only change callbacks are sent. Otherwise onPrimaryPickerTap
     * resets to defaults, and its delayed replay also sends release notifications.
     */
    @Override
    public void onPositionUpdated(Point leftPoint, Point rightPoint, Point topPoint, Point bottomPoint) {

        TLog.d(LOG, "onPositionUpdated: Left:" + leftPoint +
                ", Right:" + rightPoint + " Top:" + topPoint + " bottom:" + bottomPoint);
        if ((leftPoint != null && rightPoint != null && topPoint != null && bottomPoint != null) &&
                (mColorWheel.isPointInsideColorWheel(leftPoint) && mColorWheel.isPointInsideColorWheel(rightPoint)
                        && mColorWheel.isPointInsideColorWheel(topPoint) && mColorWheel.isPointInsideColorWheel(bottomPoint))) {
            setPrimaryPickerOffset(leftPoint);
            setRightPickerOffset(rightPoint);
            setTopPickerOffset(topPoint);
            setBottomPickerOffset(bottomPoint);
        } else {
            TLog.e(LOG, "Invalid points hence setting to default");
            onPrimaryPickerTap();
        }

        // In SELECT_COLOR mode the pending initial primary color overrides the primary position
        // without a notification; it stays pending until onColorWheelUpdated clears it.
        if(mColorWheelType == COLOR_WHEEL_TYPE.SELECT_COLOR)
        {
            if(mInitialPrimaryColor!=null)
            {
                mapPrimaryPicker(mInitialPrimaryColor,false);
            }
        }
    }

    /**
     * If the wheel holds no picker point at all, the defaults are placed first. Each pending
     * initial color is then mapped without notification and cleared, so it applies once.
     */
    @Override
    public void onColorWheelUpdated() {
        getPrimaryPickerPoint();
        TLog.d(LOG, "onColorWheelUpdated lPt=" + getPrimaryPickerPoint() + " rPt=" + getRightPickerPoint()
                + " tPt=" + getTopPickerPoint() + " bPt=" + getBottomPickerPoint());
        if(getPrimaryPickerPoint() == null && getRightPickerPoint() == null && getTopPickerPoint() == null && getBottomPickerPoint() == null) {
            onPrimaryPickerTap();
        }
        if (mInitialPrimaryColor != null) {
            mapPrimaryPicker(mInitialPrimaryColor, false);
            mInitialPrimaryColor = null;
        }
        if (mInitialRightColor != null) {
            mapRightPicker(mInitialRightColor, false);
            mInitialRightColor = null;
        }
        if (mInitialTopColor != null) {
            mapTopPicker(mInitialTopColor, false);
            mInitialTopColor = null;
        }
        if (mInitialBottomColor != null) {
            mapBottomPicker(mInitialBottomColor, false);
            mInitialBottomColor = null;
        }
    }

    /**
     * Sends the four change callbacks, then the four release notifications, which also update
     * AmbilightUtils. The notifications run outside the null check and read mColorWheel, so call
     * this only after attach.
     */
    public void refreshAmbilightSystem() {
        TLog.d(LOG, "refreshAmbilightSystem");
        if (mPositionChangeListener != null && mColorWheel != null) {
            mPositionChangeListener.onPrimaryColorChanged(mColorWheel.getPrimaryPickerColor());
            mPositionChangeListener.onRightColorChanged(mColorWheel.getRightPickerColor());
            mPositionChangeListener.onTopColorChanged(mColorWheel.getTopPickerColor());
            mPositionChangeListener.onBottomColorChanged(mColorWheel.getBottomPickerColor());
        }
        sendPrimaryNotification(false);
        sendRightNotification(false);
        sendTopNotification(false);
        sendBottomNotification(false);
    }

    /**
     * Startup variant of the replay in onPrimaryPickerTap: drag moves after 50 ms and releases 10
     * ms later, in top, bottom, left, right order. Both steps are skipped while toUpdateColorToTV
     * is false.
     */
    public void refreshAmbilightSystemAtStartUp() {
        TLog.d(LOG, "refreshAmbilightSystem");
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDragCallback != null) {
                    if (toUpdateColorToTV) {
                        mDragCallback.onViewPositionChanged(mTopColorPicker, mTopColorPicker.getLeft(), mTopColorPicker.getTop(), 0, 0);
                        mDragCallback.onViewPositionChanged(mBottomColorPicker, mBottomColorPicker.getLeft(), mBottomColorPicker.getTop(), 0, 0);
                        mDragCallback.onViewPositionChanged(mLeftColorPicker, mLeftColorPicker.getLeft(), mLeftColorPicker.getTop(), 0, 0);
                        mDragCallback.onViewPositionChanged(mRightColorPicker, mRightColorPicker.getLeft(), mRightColorPicker.getTop(), 0, 0);
                    }

                    // Release it
                    getRootView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (toUpdateColorToTV && mDragCallback != null) {
                                mDragCallback.onViewReleased(mTopColorPicker, 0, 0);
                                mDragCallback.onViewReleased(mBottomColorPicker, 0, 0);
                                mDragCallback.onViewReleased(mLeftColorPicker, 0, 0);
                                mDragCallback.onViewReleased(mRightColorPicker, 0, 0);
                            }
                        }
                    }, 10);
                }
            }
        }, 50);
    }

    /**
     * Sends only the change callbacks, with no release notification or AmbilightUtils update.
     * Before attach mColorWheel is null and nothing is sent.
     */
    public void notifyPositionListeners() {
        if (mPositionChangeListener != null && mColorWheel != null) {
            mPositionChangeListener.onPrimaryColorChanged(mColorWheel.getPrimaryPickerColor());
            mPositionChangeListener.onRightColorChanged(mColorWheel.getRightPickerColor());
            mPositionChangeListener.onTopColorChanged(mColorWheel.getTopPickerColor());
            mPositionChangeListener.onBottomColorChanged(mColorWheel.getBottomPickerColor());
        }
    }

    /**
     * The listener gets the wheel's color unchanged with the LEFT bar, while
     * AmbilightUtils.setLeftColor gets that color passed through colorToHsb and hsbToColor.
     */
    private void sendPrimaryNotification(boolean isFromDataReply) {
        mPositionChangeListener.onSingleColorSelected(mColorWheel.getPrimaryPickerColor(), isFromDataReply, AmbilightHelper.AMBILIGHT_BARS.LEFT);
        AmbilightUtils.setLeftColor(AmbilightUtils.hsbToColor(AmbilightUtils.colorToHsb(mColorWheel.getPrimaryPickerColor())));
    }

    /**
     * Right-bar counterpart of sendPrimaryNotification.
     */
    private void sendRightNotification(boolean isFromDataReply) {
        mPositionChangeListener.onSingleColorSelected(mColorWheel.getRightPickerColor(), isFromDataReply, AmbilightHelper.AMBILIGHT_BARS.RIGHT);
        AmbilightUtils.setRightColor(AmbilightUtils.hsbToColor(AmbilightUtils.colorToHsb(mColorWheel.getRightPickerColor())));
    }

    /**
     * Top-bar counterpart of sendPrimaryNotification.
     */
    private void sendTopNotification(boolean isFromDataReply) {
        mPositionChangeListener.onSingleColorSelected(mColorWheel.getTopPickerColor(), isFromDataReply, AmbilightHelper.AMBILIGHT_BARS.TOP);
        AmbilightUtils.setTopColor(AmbilightUtils.hsbToColor(AmbilightUtils.colorToHsb(mColorWheel.getTopPickerColor())));
    }

    /**
     * Bottom-bar counterpart of sendPrimaryNotification.
     */
    private void sendBottomNotification(boolean isFromDataReply) {
        mPositionChangeListener.onSingleColorSelected(mColorWheel.getBottomPickerColor(), isFromDataReply, AmbilightHelper.AMBILIGHT_BARS.BOTTOM);
        AmbilightUtils.setBottomColor(AmbilightUtils.hsbToColor(AmbilightUtils.colorToHsb(mColorWheel.getBottomPickerColor())));
    }

    /**
     * A null argument installs the logging fallback, so callers never see a null listener. Detach
     * also resets it to the fallback, so the listener has to be set again after each reattach.
     */
    public void setPositionChangeListener(IPositionChanged listener) {
        if (listener == null) {
            mPositionChangeListener = DUMMY_POSITION_CHANGE_LISTENER;
        } else {
            mPositionChangeListener = listener;
        }
    }



    /**
     * The wheel converts the HSV color to a point. A null point returns false and changes nothing;
     * otherwise the point is stored, the picker moved and, if asked, the release notification
     * sent.
     */
    public boolean mapPrimaryPicker(AmbilightUtils.HsvColor primaryColor, boolean sendNotification) {
        TLog.d(LOG, "ColorPickerLayout - mapPrimaryPicker():");
        Point coord = mColorWheel.getPointFromColor(primaryColor);
        if (coord != null) {
            setPrimaryPickerPoint(coord);
            setPickerOffset(mLeftColorPicker, coord);
            if (sendNotification) {
                sendPrimaryNotification(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as mapPrimaryPicker for the right picker and the RIGHT bar.
     */
    public boolean mapRightPicker(AmbilightUtils.HsvColor secondaryColor, boolean sendNotification) {
        TLog.d(LOG, "ColorPickerLayout - mapRightPicker():");
        Point coord = mColorWheel.getPointFromColor(secondaryColor);
        if (coord != null) {
            setRightPickerPoint(coord);
            setPickerOffset(mRightColorPicker, coord);
            if (sendNotification) {
                sendRightNotification(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as mapPrimaryPicker for the top picker and the TOP bar.
     */
    public boolean mapTopPicker(AmbilightUtils.HsvColor topColor, boolean sendNotification) {
        TLog.d(LOG, "ColorPickerLayout - mapTopPicker():");
        Point coord = mColorWheel.getPointFromColor(topColor);
        if (coord != null) {
            setTopPickerPoint(coord);
            setPickerOffset(mTopColorPicker, coord);
            if (sendNotification) {
                sendTopNotification(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as mapPrimaryPicker for the bottom picker and the BOTTOM bar.
     */
    public boolean mapBottomPicker(AmbilightUtils.HsvColor bottomColor, boolean sendNotification) {
        TLog.d(LOG, "ColorPickerLayout - mapTopPicker():");
        Point coord = mColorWheel.getPointFromColor(bottomColor);
        if (coord != null) {
            setBottomPickerPoint(coord);
            setPickerOffset(mBottomColorPicker, coord);
            if (sendNotification) {
                sendBottomNotification(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Held until the wheel's next onColorWheelUpdated, which maps it and clears it.
     */
    public void setInitialPrimaryColor(AmbilightUtils.HsvColor initialPrimaryColor) {
        mInitialPrimaryColor = initialPrimaryColor;
    }

    public void setInitialRightColor(AmbilightUtils.HsvColor initialSecondaryColor) {
        mInitialRightColor = initialSecondaryColor;
    }

    public void setInitialTopColor(AmbilightUtils.HsvColor initialTopColor) {
        mInitialTopColor = initialTopColor;
    }

    public void setInitialBottomColor(AmbilightUtils.HsvColor initialBottomColor) {
        mInitialBottomColor = initialBottomColor;
    }

    /**
     * Return whatever point the wheel holds, which can be null before a picker has been placed.
     */
    public Point getPrimaryPickerPoint() {
        return mColorWheel.getPrimaryPickerPoint();
    }

    public Point getRightPickerPoint() {
        return mColorWheel.getRightPickerPoint();
    }

    public Point getTopPickerPoint()
    {
        return  mColorWheel.getTopPickerPoint();
    }

    public Point getBottomPickerPoint()
    {
        return mColorWheel.getBottomPickerPoint();
    }
    /**
     * The widths the wheel recorded along with each point.
     */
    public int getPrimaryPickerWidth() {
        return mColorWheel.getPrimaryPickerWidth();
    }

    public int getRightPickerWidth() {
        return mColorWheel.getRightPickerWidth();
    }

    public int getTopPickerWidth() {
        return mColorWheel.getTopPickerWidth();
    }

    public int getBottomPickerWidth() {
        return mColorWheel.getBottomPickerWidth();
    }


    public Point getSecondaryPickerPoint() {
        return mColorWheel.getPrimaryPickerPoint();
    }

    public int getSecondaryPickerWidth() {
        return mColorWheel.getPrimaryPickerWidth();
    }

    public RestoreClass getRestoreClass() {
        return mRestoreClass;
    }

    public void setRestoreClass(RestoreClass mRestoreClass) {
        this.mRestoreClass = mRestoreClass;
    }

    /**
     * Map the brightness range to a TV specific range
     *
     * @param progress : brightness level
     * @return mappedBrightnessRange : TV Supported brightness range
     */
    public static int mapBrightnessRange(int progress) {
        // Linear mapping progress * 23 + 25: 0 -> 25 and DEFAULT_COLOR_WHEEL_BRIGHTNESS 10 -> 255.
        return (progress * COLOR_RANGE_STEP_SIZE) + COLOR_RANGE_INITIAL_VALUE;

    }

    public void setBrightness(int brightness, boolean isFromDataReply) {
    }

    /**
     * Holds a point and a width for the primary, right and top pickers. The setters store the
     * given Point references as they are, without copying.
     */
    public static class RestoreClass {
        private int pWidth;
        private int rWidth;
        private int tWidth;

        private Point pPoint;
        private Point rPoint;
        private Point tPoint;

        private Point sPoint;
        private int sWidth;

        public int getprimaryWidth() {
            return pWidth;
        }

        public int getrWidth() {
            return rWidth;
        }

        public int gettWidth() {
            return tWidth;
        }

        public void setprimaryWidth(int prWidth) {
            pWidth = prWidth;
        }

        public void setrightWidth(int srWidth) {
            rWidth = srWidth;
        }

        public void settopWidth(int twidth) {
            tWidth = twidth;
        }


        public Point getprimaryPoint() {
            return pPoint;
        }

        public Point getrightPoint() {
            return rPoint;
        }

        public Point gettopPoint() {
            return tPoint;
        }

        public void setprimaryPoint(Point priPoint) {
            pPoint = priPoint;
        }

        public void setrightPoint(Point rsPoint) {
            rPoint = rsPoint;
        }

        public void settopPoint(Point tPoint) {
            this.tPoint = tPoint;
        }


    }
}
