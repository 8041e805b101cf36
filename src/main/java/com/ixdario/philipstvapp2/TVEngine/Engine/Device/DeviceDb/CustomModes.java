/*
 * Holds one saved colour mode for a TV: a mode name, the device key it belongs to, and a colour
 * plus a screen point for each of the left, right, top and bottom sides. The device key is the
 * selected device's MAC address. create reads it from AppEngine when a mode is built, and
 * getCustomModeByDevice uses the same key to look a mode up through the database manager. Points
 * use (-1,-1) as their unset value, and the point setters fall back to it when given null.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.graphics.Point;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class CustomModes {
    /**
     * Key stored when no device is given; getCustomModeByDevice never queries the database with
     * it.
     */
    private static final String NO_DEVICE = "no_device";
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

    public CustomModes() {
    }

    /**
     * Returns the device's stored MAC address as the key, or NO_DEVICE for a null device; the
     * result can still be null when that stored MAC is unset.
     */
    private static String getDeviceId(AppDevice appDevice) {
        String deviceId = NO_DEVICE; // current default
        if (appDevice != null) {
            deviceId = appDevice.getDbDevice().getMacAddress();
        }

        return deviceId;
    }

    /**
     * Builds a mode for the currently selected device. Null points become (-1,-1), so the left,
     * right and top points are never null. Bottom colour is not set here; bottom point is (-1,-1).
     */
    public static CustomModes create(String mode, int left, int right, int top, Point left_point, Point right_point, Point top_point) {
        // The device key is read once here, so the mode stays tied to the device selected at
        // creation time even if the selection changes afterwards.
        String deviceId = getDeviceId(AppEngine.getInstance().getSelectedDevice());
        if (left_point == null) {
            left_point = new Point(-1, -1);
        }
        if (right_point == null) {
            right_point = new Point(-1, -1);
        }
        if (top_point == null) {
            top_point = new Point(-1, -1);
        }
        return new CustomModes(mode, deviceId, left, right, top, left_point, right_point, top_point);
    }

    /**
     * Returns null when no device is selected or its MAC address is null; otherwise returns
     * whatever the database manager gives back for that MAC key.
     */
    public static CustomModes getCustomModeByDevice() {
        String deviceId;
        CustomModes ret_val = null;

        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice != null) {
            deviceId = getDeviceId(appDevice);
            if (deviceId != null && !deviceId.equals(NO_DEVICE)) {
                ret_val = AppEngine.getInstance().getDataBaseManager().getCustomModeByDevice(deviceId);
            }
        }

        return ret_val;
    }

    /**
     * Builds a mode not tied to a device: the key is NO_DEVICE because getDeviceId is given null,
     * and all four points start at (-1,-1).
     */
    public CustomModes(String mode, int left, int right, int top, int bottom) {
        this._mode = mode;
        this._device_id = getDeviceId(null);
        this._left_color = left;
        this._right_color = right;
        this._top_color = top;
        this._bottom_color = bottom;
        this._left_point = new Point(-1, -1);
        this._right_point = new Point(-1, -1);
        this._top_point = new Point(-1, -1);
        this._bottom_point = new Point(-1, -1);
    }

    /**
     * Called only by create, which has already replaced null points; the bottom colour keeps the
     * int default of 0.
     */
    private CustomModes(String mode, String deviceId, int left, int right, int top, Point left_point, Point right_point, Point top_point) {
        this._mode = mode;
        this._device_id = deviceId;
        this._left_color = left;
        this._right_color = right;
        this._top_color = top;
        this._left_point = left_point;
        this._right_point = right_point;
        this._top_point = top_point;
        this._bottom_point = new Point(-1, -1);
    }

    public String getMode() {
        return this._mode;
    }

    public void setMode(String mode) {
        this._mode = mode;
    }

    public String get_device_id() {
        return this._device_id;
    }

    public void set_device_id(String _device_id) {
        this._device_id = _device_id;
    }

    /**
     * Takes the key from the device's stored MAC address. A null device or null stored device
     * leaves an empty string and logs an error, which differs from the NO_DEVICE key the public
     * constructor uses.
     */
    public void set_device_id(AppDevice appDevice) {
        if (appDevice != null && appDevice.getDbDevice() != null) {
            this._device_id = appDevice.getDbDevice().getMacAddress();
        } else {
            this._device_id = "";

            TLog.e("CustomModes", "set_device_id: dbDevice = null");
        }
    }

    public int get_left_color() {
        return this._left_color;
    }

    public void set_left_color(int _left_color) {
        this._left_color = _left_color;
    }

    public int get_right_color() {
        return this._right_color;
    }

    public void set_right_color(int _right_color) {
        this._right_color = _right_color;
    }

    public int get_top_color() {
        return this._top_color;
    }

    public void set_top_color(int _top_color) {
        this._top_color = _top_color;
    }

    public Point get_left_point() {
        return this._left_point;
    }

    public int get_bottom_color() {
        return this._bottom_color;
    }

    public void set_bottom_color(int _bottom_color) {
        this._bottom_color = _bottom_color;
    }

    public Point get_bottom_point() {
        return this._bottom_point;
    }

    /**
     * A non-null point is stored by reference. A null argument resets the current point to (-1,-1)
     * in place, so any caller still holding that Point object sees the change. A new (-1,-1) point
     * is created only when none exists. The right, top and bottom setters follow the same three
     * cases.
     */
    public void set_left_point(Point _left_point) {

        if (_left_point != null) {
            this._left_point = _left_point;
        } else if (this._left_point != null) {
            this._left_point.y = -1;
            this._left_point.x = -1;
        } else if (this._left_point == null) {
            this._left_point = new Point(-1, -1);
        }
    }

    public Point get_right_point() {

        return this._right_point;
    }

    public void set_right_point(Point _right_point) {

        if (_right_point != null) {
            this._right_point = _right_point;
        } else if (this._right_point != null) {
            this._right_point.y = -1;
            this._right_point.x = -1;
        } else if (this._right_point == null) {
            this._right_point = new Point(-1, -1);
        }
    }

    public Point get_top_point() {
        return this._top_point;
    }

    public void set_top_point(Point _top_point) {

        if (_top_point != null) {
           this._top_point = _top_point;
        } else if (this._top_point != null) {
            this._top_point.y = -1;
            this._top_point.x = -1;
        } else if (this._top_point == null) {
            this._top_point = new Point(-1, -1);
        }
    }

    public void set_bottom_point(Point _bottom_point) {

        if (_bottom_point != null) {
            this._bottom_point = _bottom_point;
        } else if (this._bottom_point != null) {
            this._bottom_point.y = -1;
            this._bottom_point.x = -1;
        } else if (this._bottom_point == null) {
            this._bottom_point = new Point(-1, -1);
        }
    }

    @Override
    public String toString() {

        // Colours are printed as eight unsigned hex digits, so an opaque green stored as -16711936
        // shows as 0xFF00FF00.
        String ret = "CustomModes: name=" + this._mode + ", id=" + this._device_id;
        ret += ", [" + this._left_point.x + "," + this._left_point.y + "](0x" + String.format("%08X", this._left_color) + ")";
        ret += " [" + this._right_point.x + "," + this._right_point.y + "](0x" + String.format("%08X", this._right_color) + ")";
        ret += " [" + this._top_point.x + "," + this._top_point.y + "](0x" + String.format("%08X", this._top_color) + ")";
        ret += " [" + this._bottom_point.x + "," + this._bottom_point.y + "](0x" + String.format("%08X", this._bottom_color) + ")";
        return ret;
    }
}
