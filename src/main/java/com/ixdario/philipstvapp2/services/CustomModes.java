/*
 * Data holder for a named custom mode: a color and a screen point for each of left, right, top and
 * bottom, tied to a device id taken from the device's MAC address. Static helpers build one for
 * the engine's selected device or load the stored mode for that device from the database manager.
 * A point of (-1, -1) and the NO_DEVICE id serve as the unset values.
 */
package com.ixdario.philipstvapp2.services;

import android.graphics.Point;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.TLog;

public class CustomModes {
    String _mode;
    String _device_id;
    int _left_color;
    int _right_color;
    int _top_color;
    int _bottom_color;

    Point _left_point;
    Point _right_point;
    Point _top_point;
    Point _bottom_point;

    /**
     * Sentinel id used when no device is given; getCustomModeByDevice treats it as having no
     * device.
     */
    private static final String NO_DEVICE = "no_device";

    public CustomModes() {
    }

    /**
     * Returns the MAC address from the device's database record, or NO_DEVICE when the device is
     * null.
     */
    private static String getDeviceId(AppDevice device) {
        String deviceId = NO_DEVICE;
        if (device != null) {
            deviceId = device.getDbDevice().getMacAddress();
        }
        return deviceId;
    }

    /**
     * Takes colors and points for left, right and top only. Null points become (-1, -1); the
     * bottom color and point are left at 0 and (-1, -1) by the private constructor. The device id
     * comes from the engine's selected device at call time.
     */
    public static CustomModes create(String type, int l, int r, int t, Point lp, Point rp, Point tp) {
        String deviceId = getDeviceId(AppEngine.getInstance().getSelectedDevice());
        if (lp == null) lp = new Point(-1, -1);
        if (rp == null) rp = new Point(-1, -1);
        if (tp == null) tp = new Point(-1, -1);

        return new CustomModes(type, deviceId, l, r, t, lp, rp, tp);
    }

    /**
     * Returns null when no device is selected or its id is null or NO_DEVICE; otherwise the result
     * comes directly from the database manager's lookup by that id.
     */
    public static CustomModes getCustomModeByDevice() {
        AppDevice device = AppEngine.getInstance().getSelectedDevice();
        if (device != null) {
            String deviceId = getDeviceId(device);
            if (deviceId != null && !NO_DEVICE.equals(deviceId)) {
                return AppEngine.getInstance().getDataBaseManager().getCustomModeByDevice(deviceId);
            }
        }
        return null;
    }

    /**
     * Always stores NO_DEVICE as the id, because getDeviceId(null) returns it; all four points
     * start at (-1, -1).
     */
    public CustomModes(String mode, int l, int r, int t, int b) {
        this._mode = mode;
        this._device_id = getDeviceId( null );
        this._left_color = l;
        this._right_color = r;
        this._top_color = t;
        this._bottom_color = b;

        this._left_point = new Point( -1, -1 );
        this._right_point = new Point( -1, -1 );
        this._top_point = new Point( -1, -1 );
        this._bottom_point = new Point( -1, -1 );
    }

    /**
     * Stores the given points by reference without copying; _bottom_color is not assigned and
     * keeps the int default 0.
     */
    private CustomModes(String mode, String device_id, int l, int r, int t, Point lp, Point rp, Point tp) {
        this._mode = mode;
        this._device_id = device_id;
        this._left_color = l;
        this._right_color = r;
        this._top_color = t;

        this._left_point = lp;
        this._right_point = rp;
        this._top_point = tp;
        this._bottom_point = new Point( -1, -1 );
    }

    public String getMode() {
        return this._mode;
    }

    public void setMode( String mode ) {
        this._mode = mode;
    }

    public String get_device_id() {
        return this._device_id;
    }

    public void set_device_id( String id ) {
        this._device_id = id;
    }
    /**
     * A null device or missing database record logs an error and stores an empty string, which
     * differs from the NO_DEVICE sentinel used elsewhere in this class.
     */
    public void set_device_id( AppDevice device) {
        if (device != null && device.getDbDevice() != null) {
        	this._device_id = device.getDbDevice().getMacAddress();
        } else {
        	TLog.e(CustomModes.class.getSimpleName(), "set_device_id: dbDevice = null");
        	this._device_id = "";
        }
    }

    public int get_left_color() {
        return this._left_color;
    }

    public void set_left_color( int color ) {
        this._left_color = color;
    }

    public int get_right_color() {
        return this._right_color;
    }

    public void set_right_color( int color ) {
        this._right_color = color;
    }

    public int get_top_color() {
        return this._top_color;
    }

    public void set_top_color( int color ) {
        this._top_color = color;
    }

    public Point get_left_point() {
        return this._left_point;
    }

    public int get_bottom_color() {
        return _bottom_color;
    }

    public void set_bottom_color(int _bottom_color) {
        this._bottom_color = _bottom_color;
    }

    public Point get_bottom_point() {
        return _bottom_point;
    }

    /**
     * A non-null point is stored by reference. Null resets the held point in place to (-1, -1),
     * which also changes it for any caller still holding that Point; a new Point is created only
     * when none is held. The right, top and bottom setters follow the same rule.
     */
    public void set_left_point( Point point ) {
        if( point != null ) {
            this._left_point = point;
        } else if( this._left_point != null ) {
            this._left_point.y = -1;
            this._left_point.x = -1;
        } else if( this._left_point == null ) {
            this._left_point = new Point( -1, -1 );
        }
    }

    public Point get_right_point() {
        return this._right_point;
    }

    public void set_right_point( Point point ) {
        if( point != null ) {
            this._right_point = point;
        } else if( this._right_point != null ) {
            this._right_point.y = -1;
            this._right_point.x = -1;
        } else if( this._right_point == null ) {
            this._right_point = new Point( -1, -1 );
        }
    }

    public Point get_top_point() {
        return this._top_point;
    }

    public void set_top_point( Point point ) {
        if( point != null ) {
            this._top_point = point;
        } else if( this._top_point != null ) {
            this._top_point.y = -1;
            this._top_point.x = -1;
        } else if( this._top_point == null ) {
            this._top_point = new Point( -1, -1 );
        }
    }

    public void set_bottom_point( Point point ) {
        if( point != null ) {
            this._bottom_point = point;
        } else if( this._bottom_point != null ) {
            this._bottom_point.y = -1;
            this._bottom_point.x = -1;
        } else if( this._bottom_point == null ) {
            this._bottom_point = new Point( -1, -1 );
        }
    }

    @Override
    public String toString() {
        // Colors print as eight uppercase hex digits, so negative ints show in two's complement:
        // -16711936 prints as 0xFF00FF00.
        String out = "CustomModes: name=" + this._mode + ", id=" + this._device_id;
        out += ", [" + this._left_point.x + "," + this._left_point.y  + "](0x" + String.format("%08X", this._left_color) + ")";
        out += " [" + this._right_point.x + "," + this._right_point.y  + "](0x" + String.format("%08X", this._right_color) + ")";
        out += " [" + this._top_point.x + "," + this._top_point.y  + "](0x" + String.format("%08X", this._top_color) + ")";
        out += " [" + this._bottom_point.x + "," + this._bottom_point.y  + "](0x" + String.format("%08X", this._bottom_color) + ")";
        return out;
    }
}
