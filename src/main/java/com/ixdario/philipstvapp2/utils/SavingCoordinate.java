/*
 * Stores four screen points, three widths and a checksum that ties the points to four per-side
 * colors. calCheckSumWithColor records the sum, and verifyCheckSum recomputes it from a
 * CustomModes object, so a stored coordinate can be checked against the mode it was saved with.
 * Widths are not part of the checksum.
 */
package com.ixdario.philipstvapp2.utils;

import android.graphics.Point;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.CustomModes;

/**
 * SavingCoordinate.
 * <p/>
 * Holds the primary, right, top and bottom points and widths together with a checksum.
 */
public class SavingCoordinate {
    private Point pPoint, rPoint, tPoint, bPoint;
    private int pWidth, rWidth, tWidth;
    private int checkSum;
    @SuppressWarnings("unused")
    private int sWidth;
    @SuppressWarnings("unused")
    private Point sPoint;

    /**
     * Leaves every point null and the checksum 0, so verifyCheckSum on such an object returns
     * true.
     */
    public SavingCoordinate() {
    }

    public SavingCoordinate(Point pPoint, Point rPoint, Point tPoint, Point bPoint) {
        this.pPoint = pPoint;
        this.rPoint = rPoint;
        this.tPoint = tPoint;

        // A null top point is replaced by (-1,-1), so it still adds -2 plus the top color to the
        // checksum instead of being skipped.
        if (tPoint == null) {
            this.tPoint = new Point();
            this.tPoint.y = -1;
            this.tPoint.x = -1;
        }
        this.bPoint = bPoint;
    }

    @Override
    public String toString() {
        String out = "SavingCoordinate:";
        if (pPoint != null)
            out += " pPoint=" + pPoint.x + "," + pPoint.y;
        if (rPoint != null)
            out += " rPoint=" + rPoint.x + "," + rPoint.y;
        if (tPoint != null)
            out += " tPoint=" + tPoint.x + "," + tPoint.y;
        if (bPoint != null)
            out += " bPoint=" + bPoint.x + "," + bPoint.y;
        return out;
    }

    public int getprimaryWidth() {
        return pWidth;
    }

    public int getrWidth() {
        return rWidth;
    }

    public int gettWidth() {
        return tWidth;
    }

    public void setprimaryWidth(int pWidth) {
        this.pWidth = pWidth;
    }

    public void setrightWidth(int rWidth) {
        this.rWidth = rWidth;
    }

    public void settopWidth(int tWidth) {
        this.tWidth = tWidth;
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

    public Point getbottomPoint() {
        return bPoint;
    }

    public void setprimaryPoint(Point pPoint) {
        this.pPoint = pPoint;
    }

    public void setrightPoint(Point rPoint) {
        this.rPoint = rPoint;
    }

    public void settopPoint(Point tPoint) {
        this.tPoint = tPoint;
    }

    public void setbottomPoint(Point pbPoint) {
        this.bPoint = pbPoint;
    }

    public int getCheckSum() {
        return checkSum;
    }

    //Computes the checksum from the point coordinates and the given per-side colors
    public void calCheckSumWithColor(int l, int r, int t, int b) {
        // Example: pPoint (10,20) with l = 3 and the other three points null gives 10 + 20 + 3 =
        // 33. Integer additions wrap on overflow the same way in both methods, so the two results
        // still match.
        checkSum = 0;
        if (pPoint != null) checkSum += pPoint.x + pPoint.y + l;
        if (rPoint != null) checkSum += rPoint.x + rPoint.y + r;
        if (tPoint != null) checkSum += tPoint.x + tPoint.y + t;
        if (bPoint != null) checkSum += bPoint.x + bPoint.y + b;
    }

    //Verifies that the stored CheckSum equals the one computed from the colors of the given modes
    public boolean verifyCheckSum(CustomModes cm) {
        // Must mirror calCheckSumWithColor: the left, right, top and bottom colors pair with the
        // primary, right, top and bottom points. If a point changes after the sum was computed,
        // this returns false unless the new coordinates add up to the same total.
        int chk = 0;
        if (pPoint != null) chk += pPoint.x + pPoint.y + cm.get_left_color();
        if (rPoint != null) chk += rPoint.x + rPoint.y + cm.get_right_color();
        if (tPoint != null) chk += tPoint.x + tPoint.y + cm.get_top_color();
        if (bPoint != null) chk += bPoint.x + bPoint.y + cm.get_bottom_color();
        return checkSum == chk;

    }
}
