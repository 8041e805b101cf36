/*
 * Supports an Ambilight control screen and its link to a TV. It provides touch geometry for
 * color-wheel knobs, conversions between the platform's float HSV form and an integer 0–255
 * hue/saturation/brightness form, and configuration objects for the follow-video, follow-color and
 * follow-audio styles. Each configuration object frames itself into JSON and parses JSON back.
 * saveLastSentConfiguration writes the last sent configuration to JeevesPreferences, and
 * getAmbilightLastSentConfiguration reads the same keys back into a fresh configuration. Static
 * state holds four edge colors, lounge light colors and a one-shot startup flag, shared by every
 * caller, and setTVAmbilightMode forwards a follow mode to a device through TvAmbilightMode.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightMode;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public final class AmbilightUtils {
    private static final String LOG = AmbilightUtils.class.getSimpleName();

    /**
     * Brightness level used when a color or color delta is missing or empty. It is passed through
     * AppUtils.mapBrightnessRange before being written, so the JSON holds the mapped value, not 5
     * itself.
     */
    private static final int DEFAULT_BRIGHTNESS = 5;

    /**
     * Shared lounge light colors. The field is null until setLoungeLightColors is called, and
     * getLoungeLightColors returns it as it is.
     */
    static private LoungeLightColors mLoungeLightColors;

    /**
     * JSON keys used by the configuration classes below. BaseAmbilightConfiguration spells out
     * "styleName" and "isExpert" literally, so those literals must stay equal to STYLE_NAME and
     * IS_EXPERT for base and subclass JSON to agree.
     */
    static final private String STYLE_NAME = "styleName";
    static final private String IS_EXPERT = "isExpert";
    static final private String COLORSETTINGS = "colorSettings";
    static final private String AUDIOSETTINGS = "audioSettings";
    static final private String MENU_SETTINGS = "menuSetting";
    static final private String COLOR = "color";
    static final private String COLOR_DELTA = "colorDelta";
    static final private String BRIGHTNESS = "brightness";
    static final private String HUE = "hue";
    static final private String SATURATION = "saturation";
    static final private String SPEED = "speed";
    static final private String ALGORYTHM = "algorithm";

    /**
     * One-shot flag that is true from class load until checkIsAppStartupAndResetStatus first runs;
     * nothing in this class sets it back to true.
     */
    private static boolean appStartup = true;

    /**
     * Reads the flag without clearing it, so it can be called any number of times before the
     * resetting variant runs.
     */
    public static boolean checkIsAppStartup() {
        return appStartup;
    }

    /**
     * Test-and-clear: the first call returns true and clears the flag, and every later call
     * returns false. Example: three calls in a row give true, false, false.
     */
    public static boolean checkIsAppStartupAndResetStatus() {
        if (appStartup) {
            appStartup = false;
            return true;
        }

        return false;
    }

    /**
     * Each of the four getters returns the shared static instance itself, so a caller that changes
     * the returned object changes what every other caller sees. The setters replace the instance,
     * and a null passed in is stored and later returned as null.
     */
    public static HsvColor getLeftColor() {
        return leftColor;
    }

    public static void setLeftColor(HsvColor leftColor) {
        AmbilightUtils.leftColor = leftColor;
    }

    public static HsvColor getRightColor() {
        return rightColor;
    }

    public static void setRightColor(HsvColor rightColor) {
        AmbilightUtils.rightColor = rightColor;
    }

    public static HsvColor getTopColor() {
        return topColor;
    }

    public static void setTopColor(HsvColor topColor) {
        AmbilightUtils.topColor = topColor;
    }

    public static HsvColor getBottomColor() {
        return bottomColor;
    }

    public static void setBottomColor(HsvColor bottomColor) {
        AmbilightUtils.bottomColor = bottomColor;
    }

    /**
     * The edge colors start as HsvColor instances whose three components are all 0, and they live
     * for the whole process.
     */
    private static HsvColor leftColor = new HsvColor();
    private static HsvColor rightColor = new HsvColor();
    private static HsvColor topColor = new HsvColor();
    private static HsvColor bottomColor = new HsvColor();


    /**
     * Ambilight style names. toString returns the wire string, which equals the constant name only
     * for OFF, FOLLOW_VIDEO, FOLLOW_AUDIO and FOLLOW_COLOR; the other six map to shorter strings,
     * for example FOLLOW_LOUNGE to "LOUNGE". valueOf accepts only constant names, so code that
     * parses a toString value must match on toString, as
     * BaseAmbilightConfiguration.parseJSONObject does.
     */
    public enum AMBILIGHT_STYLES {
        OFF("OFF"), FOLLOW_VIDEO("FOLLOW_VIDEO"), FOLLOW_AUDIO("FOLLOW_AUDIO"), FOLLOW_COLOR(
                "FOLLOW_COLOR"), FOLLOW_LOUNGE("LOUNGE"), FOLLOW_MANUAL("MANUAL"), FOLLOW_EXPERT(
                "EXPERT"), FOLLOW_GRID("GRID"), FOLLOW_FLAG("FLAG"), FOLLOW_APP("APP");

        private final String mName;

        AMBILIGHT_STYLES(String name) {
            mName = name;
        }

        public String toString() {
            return mName;
        }
    }

    private AmbilightUtils() {
        // private constructor
    }

    /**
     * Returns the angle of the touched point relative to the center
     *
     * @param x , touched point horizontally
     * @param y , touched point vertically
     */
    static public float getAngle(int x, int y) {
        float position;

        // Math.atan2 receives x as its first argument and y as its second, so 0 degrees lies along
        // positive y, and the two branches below remap the result. Traced: (0,1) gives 270, (1,0)
        // gives 180, (0,-1) gives 90, (-1,0) gives 0 and (-1,-1) gives 45.
        position = (float) Math.toDegrees(Math.atan2(x, y));

        // Here atan2 returned a value from 0 to 180, which maps to 270 down to 90. The result is
        // then at least 90, so the next branch cannot also run.
        if (position >= 0) {
            position = (360 - (position + 90)) % 360;
        }

        // Here atan2 returned a value between -180 and 0, which maps to -(p + 90), a value between
        // -90 and 90. For x < 0 and y > 0 the result is negative; for example, (-1,1) gives -45.
        // Callers therefore get values from just above -90 up to 270.
        if (position < 0) {
            position = -(position + 90);
        }
        return position;
    }

    /**
     * Returns the distance between p1 and p2
     */
    public static int getDistance(int x1, int y1, int x2, int y2) {
        // The parameters are reused as the x and y offsets. The Euclidean length is truncated to
        // int, so (0,0) to (1,1), about 1.41, gives 1, and (0,0) to (3,4) gives 5.
        x1 -= x2;
        y1 -= y2;
        return (int) Math.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * Both Point overloads delegate to the four-int form and share its truncation. A null Point
     * throws NullPointerException when its fields are read.
     */
    public static int getDistance(int x1, int y1, Point p2) {
        return getDistance(x1, y1, p2.x, p2.y);
    }

    public static int getDistance(Point p1, Point p2) {
        return getDistance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Ensures that the left or right knob whichever is touched should not go
     * beyond the inner circular area of wheel
     *
     * @param c , Center of the wheel
     * @param r , Radius of the the disk
     * @param p , point of touch which is to be validated and corrected
     * @return fixed , true if point was corrected else false
     */
    public static boolean ensureInsideCircle(Point c, int r, Point p, int left,
            int right) {
        // left and right select how p is pulled back when it lies farther than r from c. With left
        // == 0, p.x is kept and only p.y moves; with right == 0, p.y is kept and only p.x moves;
        // otherwise p moves along the line to c. When both are 0 the left branch wins. p is
        // changed in place, and the result tells whether it moved.
        boolean fixed = false;
        int angle = 0;
        int adjacent, opposite;
        int dist;

        int dX = p.x - c.x;
        int dY = p.y - c.y;
        int da2 = dX * dX;
        int db2 = dY * dY;
        // The distance is truncated, so a point whose true distance is below r + 1 counts as
        // inside. Example: offset (3,5) with r = 5 has a true distance of about 5.83, truncated to
        // 5, so p is left alone.
        dist = (int) Math.sqrt(da2 + db2);

        if (dist > r) {
            if (left == 0) {
                // angle is the half height of the circle at this x offset, sqrt(r*r - dX*dX)
                // rounded up, and p.y ends at c.y plus that height on dY's side. Example: c =
                // (0,0), r = 5, p = (3,10) gives dY = 10, adjacent = 1 and angle = ceil(sqrt(16))
                // = 4, so p.y -= 10 - 4 and p becomes (3,4).
                opposite = dY;
                adjacent = dY > 0 ? 1 : -1;

                angle = (int) Math.ceil(Math.sqrt((r * r) - da2));

                p.y -= (opposite - (adjacent * angle));
            } else if (right == 0) {
                // Mirror of the branch above with x and y swapped: angle is the half width of the
                // circle at this y offset, and p.x lands that far from c.x on dX's side. Example:
                // c = (0,0), r = 5, p = (-9,4) gives angle = ceil(sqrt(9)) = 3, so p.x -= -9 -
                // (-3) and p becomes (-3,4).
                opposite = dX;
                adjacent = dX > 0 ? 1 : -1;

                angle = (int) Math.ceil(Math.sqrt((r * r) - db2));

                p.x -= (opposite - (adjacent * angle));
            } else {
                // dist > r means dist is nonzero for any r >= 0. The offset is scaled by r/dist in
                // integer arithmetic, truncating towards zero. Example: offset (6,8), r=5,
                // dist=10 gives (30/10, 40/10) = (3,4).
                p.x = c.x + (dX * r) / dist;
                p.y = c.y + (dY * r) / dist;
            }

            fixed = true;
        }
        return fixed;
    }

    /**
     * Limits p so that p plus the content size of v stays within c + (rX, rY) and p itself stays
     * at or beyond c. v must be an ImageView, or the cast throws ClassCastException. With left ==
     * 0 only y is clamped, and with right == 0 only x, with left checked first; otherwise p is
     * untouched. The method returns false on every path.
     */
    public static boolean ensureInsideColorArea(Point c, int rX, int rY,
            Point p, int left, int right, View v) {
        int X = p.x - c.x;
        int Y = p.y - c.y;
        ImageView im = (ImageView) v;

        // Content size is the measured size less padding. Measured sizes are 0 before v has been
        // measured, and in that case the upper bound is simply c + r.
        int imageViewHeight = im.getMeasuredHeight() - im.getPaddingBottom()
                - im.getPaddingTop();
        int imageViewWidth = im.getMeasuredWidth() - im.getPaddingLeft()
                - im.getPaddingRight();

        if (left == 0) {

            // Example: c.y = 100, rY = 300 and content height 50 let Y range from 0 to 250, so p.y
            // = 400 (Y = 300) becomes 350 and p.y = 90 (Y = -10) becomes 100. The upper check runs
            // first, so when rY is smaller than the content height, a negative Y is pulled to that
            // smaller bound instead of to c.y.
            if (Y > rY - imageViewHeight) {
                p.y = c.y + rY - imageViewHeight;

            } else if (Y < 0) {

                p.y = c.y;
            }
        } else if (right == 0) {

            // Same clamp along x, using rX and the content width.
            if (X > rX - imageViewWidth) {
                p.x = c.x + rX - imageViewWidth;

            } else if (X < 0) {
                p.x = c.x;
            }
        }
        return false;
    }

    /**
     * Ensures that the center knob should not go beyond the inner circular area
     * of wheel
     *
     * @param c , Center of the wheel
     * @param r , Radius of the the disk
     * @param p , point of touch which is to be validated and corrected
     * @return fixed , true if point was corrected else false
     */
    static public boolean ensureInsideCircle(Point c, int r, Point p) {
        // Radial projection for the center knob: when the truncated distance exceeds r, the offset
        // from c is scaled by r/d1 in integer arithmetic. Example: with c = (0,0) and r = 5, p =
        // (0,7) becomes (0,5), while p = (3,5) has d1 = 5 and is left alone.
        boolean fixed = false;
        int da = p.x - c.x;
        int db = p.y - c.y;

        int d1 = (int) Math.sqrt(da * da + db * db);
        if (d1 > r) {
            p.x = c.x + (da * r) / d1;
            p.y = c.y + (db * r) / d1;
            fixed = true;
        }
        return fixed;
    }

    /**
     * Pushes p out to the circle along the line from c when it lies closer than r. Example: c =
     * (0,0), r = 10, p = (3,0) becomes (10,0). The d1 == 0 substitution below also keeps the
     * division defined.
     */
    public static boolean ensureOutsideCircle(Point c, int r, Point p) {
        boolean fixed = false;
        int da = p.x - c.x;
        int db = p.y - c.y;

        int d1 = (int) Math.sqrt(da * da + db * db);
        // A p equal to c has no direction, so it is treated as lying to the right of c.
        if (d1 < r) {
            if (d1 == 0) {
                da = 1;
                d1 = 1;
            }
            p.x = c.x + (da * r) / d1;
            p.y = c.y + (db * r) / d1;
            fixed = true;
        }
        return fixed;
    }

    /**
     * Unlike the two ensure methods above, this one has no distance test and returns nothing. The
     * d1 == 0 substitution keeps the division defined.
     */
    public static void ensureOnCircle(Point c, int r, Point p) {
        int da = p.x - c.x;
        int db = p.y - c.y;

        int d1 = (int) Math.sqrt(da * da + db * db);
        // p is always moved. A p equal to c is treated as lying to the right of c.
        // Example: offset (3,4) with r=10 becomes (6,8).
        if (d1 == 0) {
            da = 1;
            d1 = 1;
        }
        p.x = c.x + (da * r) / d1;
        p.y = c.y + (db * r) / d1;
    }

    // Convert RGB color to HsbColor color
    public static HsbColor colorToHsb(int color) {

        // The int is taken as an Android ARGB color. Color.colorToHSV fills hue as 0–360 and
        // saturation and value as 0–1, and alpha is not carried over.
        HsvColor hsv = new HsvColor(color);
        return colorToHsb(hsv);
    }

    public static HsbColor colorToHsb(HsvColor color) {

        HsbColor result = new HsbColor();
        // Each float component is scaled to 0–255 and truncated, not rounded. Example: hue 180,
        // saturation 0.5 and brightness 1 give 127, 127 and 255. color must be non-null.
        int hue = (int) ((color.getHue() * 255) / 360); // 0-255
        int saturation = (int) (color.getSaturation() * 255); // 0-255
        int brightness = (int) (color.getBrightness() * 255); // 0-255

        result.setHue(hue);
        result.setSaturation(saturation);
        result.setBrightness(brightness);
        return result;
    }

    public static HsvColor hsbToColor(HsbColor color) {
        HsvColor result = new HsvColor();

        // Inverse scaling back to 0–360 and 0–1 as floats. Because colorToHsb truncates, a round
        // trip can drift: hue 180 goes to 127 and comes back as about 179.3.
        float hue = color.getHue() * 360 / 255.0f; // 0-360;
        float saturation = ((float) color.getSaturation()) / 255; // 0-1;
        float brightness = ((float) color.getBrightness()) / 255; // 0-1;

        result.setHue(hue);
        result.setSaturation(saturation);
        result.setBrightness(brightness);
        return result;
    }

    /**
     * Mutable HSV holder laid out as Android's float[3] of hue, saturation and value, so it can be
     * passed straight to the Color conversions. The setters store values unchecked, so the
     * documented ranges hold only if callers respect them.
     */
    public static class HsvColor {
        // 0 <= h < 360
        // 0 <= s <= 1
        // 0 <= v <= 1
        final private float[] mHsv = new float[3];

        public HsvColor() {
            // nothing to do
        }

        /**
         * Fills the array from an ARGB int; toHsv does the same on an existing instance.
         */
        public HsvColor(int color) {
            Color.colorToHSV(color, mHsv);
        }

        public float getHue() {
            return mHsv[0];
        }

        public void setHue(float h) {
            mHsv[0] = h;
        }

        public float getSaturation() {
            return mHsv[1];
        }

        public void setSaturation(float s) {
            mHsv[1] = s;
        }

        public float getBrightness() {
            return mHsv[2];
        }

        public void setBrightness(float b) {
            mHsv[2] = b;
        }

        /**
         * Builds an ARGB int from the current components; Color.HSVToColor makes the result fully
         * opaque.
         */
        public int toColor() {
            return Color.HSVToColor(mHsv);
        }

        public void toHsv(int color) {
            Color.colorToHSV(color, mHsv);
        }

        public String toString() {
            return "[HsvColor" + ":h:" + mHsv[0] + ",s:" + mHsv[1] + ",v:"
                    + mHsv[2] + "]";
        }
    }

    /**
     * Follow-video configuration. Besides the base style and expert flag, it carries only a menu
     * setting string, which parseJSONObject stores in the display form of FOLLOW_VIDEO_STYLES.
     */
    public static class FollowVideoAmbilightConfiguration extends
            BaseAmbilightConfiguration {

        private static final String LOG = FollowVideoAmbilightConfiguration.class
                .getSimpleName();

        private String mMenuSetting;

        /**
         * Display names for video styles. Each toString is the title-case form, such as "Natural"
         * for NATURAL, and that form is what mMenuSetting holds after parsing.
         */
        public enum FOLLOW_VIDEO_STYLES {
            STANDARD("Standard"), NATURAL("Natural"), IMMERSIVE("Immersive"), VIVID(
                    "Vivid"), GAME("Game"), COMFORT("Comfort"), RELAX("Relax"), CUSTOM(
                    "Custom");

            private final String mName;

            FOLLOW_VIDEO_STYLES(String name) {
                mName = name;
            }

            public String toString() {
                return mName;
            }
        }

        /**
         * Algorithm names whose toString equals the constant name, so valueOf on a toString result
         * gives back the same constant.
         */
        public enum FOLLOW_VIDEO_ALGORITHMS {
            STANDARD("STANDARD"), NATURAL("NATURAL"), IMMERSIVE("IMMERSIVE"), VIVID(
                    "VIVID"), GAME("GAME"), COMFORT("COMFORT"), RELAX("RELAX"), SHOP(
                    "SHOP"), MANUAL("MANUAL"),
            EXPERT("EXPERT"),
            ;

            private final String mName;

            FOLLOW_VIDEO_ALGORITHMS(String name) {
                mName = name;
            }

            public String toString() {
                return mName;
            }
        }

        public String getMenuSetting() {
            return mMenuSetting;
        }

        public void setMenuSetting(String mMenuSetting) {
            this.mMenuSetting = mMenuSetting;
        }

        /**
         * Writes styleName, isExpert and menuSetting. JSONObject.put drops a null mMenuSetting, so
         * the key is then absent. On JSONException the partly filled object is returned rather
         * than null, which differs from the color and audio classes. getStyleName must not be
         * null, because toString is called on it.
         */
        @Override
        public JSONObject frameJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(STYLE_NAME, getStyleName().toString());
                jsonObject.put(IS_EXPERT, isExpert());
                jsonObject.put(MENU_SETTINGS, mMenuSetting);
                return jsonObject;
            } catch (JSONException e) {
                TLog.i(LOG, "JSONException while parsing");
            }

            return jsonObject;
        }

        @Override
        public void parseJSONObject(JSONObject parsingObject) {

            if (parsingObject != null) {
                try {
                    // styleName and isExpert are required: if either is missing, getString or
                    // getBoolean throws JSONException and nothing on this object changes.
                    // styleName goes through valueOf, so it must be an AMBILIGHT_STYLES constant
                    // name; otherwise IllegalArgumentException propagates out after setExpert has
                    // already run. An unknown menuSetting likewise throws IllegalArgumentException
                    // after the style and flag are set.
                    String styleName = parsingObject.getString(STYLE_NAME);
                    boolean isExpert = parsingObject.getBoolean(IS_EXPERT);
                    String menuSetting = parsingObject
                            .optString(MENU_SETTINGS);
                    setExpert(isExpert);
                    setStyleName(AMBILIGHT_STYLES.valueOf(styleName));
                    if (!TextUtils.isEmpty(menuSetting)) {
                        // The incoming value may be a FOLLOW_VIDEO_STYLES constant name such as
                        // "NATURAL" or its display form, "Natural", and the display form is stored. An empty
                        // or missing menuSetting keeps the previous value.
                        mMenuSetting = FOLLOW_VIDEO_STYLES.valueOf(menuSetting.toUpperCase(Locale.US))
                                .toString();
                    }
                } catch (JSONException e) {
                    TLog.w(LOG, "Exception while parsing");
                }
            } else {
                TLog.w(LOG, "parsing object is null");
            }

        }
    }

    /**
     * Follow-color configuration. In expert mode it frames and parses a nested colorSettings
     * object holding color, color delta, speed and algorithm; otherwise it carries only a menu
     * settings string. mColorSettings starts as a fresh ColorSettings with the MANUAL_HUE
     * algorithm.
     */
    public static class FollowColorAmbilightConfiguartion extends
            BaseAmbilightConfiguration {

        private static final String LOG = FollowColorAmbilightConfiguartion.class
                .getSimpleName();

        private String mMenuSettings;

        /**
         * Color algorithms whose toString equals the constant name, so values written with
         * toString parse back with valueOf.
         */
        public enum FOLLOW_COLOR_ALGORITHMS {
            MANUAL_HUE("MANUAL_HUE"),
            AUTOMATIC_HUE("AUTOMATIC_HUE"),
            ;

            private final String mName;

            FOLLOW_COLOR_ALGORITHMS(String name) {
                mName = name;
            }

            public String toString() {
                return mName;
            }
        }

        public String getMenuSettings() {
            return mMenuSettings;
        }

        public void setMenuSettings(String mMenuSettings) {
            this.mMenuSettings = mMenuSettings;
        }

        /**
         * The isExpert flag decides the shape of the output. Expert output holds colorSettings and
         * no menuSetting, while non-expert output holds menuSetting and no colorSettings. On
         * JSONException the whole result becomes null, so callers must handle a null return.
         */
        @Override
        public JSONObject frameJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(STYLE_NAME, getStyleName().toString());
                boolean isExpert = isExpert();
                jsonObject.put(IS_EXPERT, isExpert);
                if (isExpert) {
                    JSONObject colorSettingsObject = new JSONObject();
                    JSONObject colorObject = new JSONObject();
                    HsbColor color = mColorSettings.getColor();
                    // A null or empty color is written as hue 0, saturation 0 and the mapped
                    // default brightness, so colorSettings always holds all three keys. The color
                    // delta below follows the same rule.
                    if (color != null && !color.isEmpty()) {
                        colorObject.put(HUE, color.getHue());
                        colorObject.put(SATURATION, color.getSaturation());
                        colorObject.put(BRIGHTNESS, color.getBrightness());
                    } else {
                        colorObject.put(HUE, 0);
                        colorObject.put(SATURATION, 0);
                        colorObject.put(BRIGHTNESS,
                                AppUtils.mapBrightnessRange(DEFAULT_BRIGHTNESS));
                    }
                    JSONObject colorDeltaObject = new JSONObject();
                    HsbColor colorDelta = mColorSettings.getColorDelta();
                    if (colorDelta != null && !colorDelta.isEmpty()) {
                        colorDeltaObject.put(HUE, colorDelta.getHue());
                        colorDeltaObject.put(SATURATION,
                                colorDelta.getSaturation());
                        colorDeltaObject.put(BRIGHTNESS,
                                colorDelta.getBrightness());
                    } else {
                        colorDeltaObject.put(HUE, 0);
                        colorDeltaObject.put(SATURATION, 0);
                        colorDeltaObject.put(BRIGHTNESS,
                                AppUtils.mapBrightnessRange(DEFAULT_BRIGHTNESS));
                    }
                    colorSettingsObject.put(COLOR, colorObject);
                    colorSettingsObject.put(COLOR_DELTA, colorDeltaObject);
                    // mColorSettings and its algorithm must both be non-null here because both are
                    // dereferenced. The field starts non-null, and the algorithm defaults to
                    // MANUAL_HUE.
                    colorSettingsObject.put(SPEED, mColorSettings.getSpeed());
                    colorSettingsObject.put(ALGORYTHM, mColorSettings
                            .getAlgorithm().toString());
                    jsonObject.put(COLORSETTINGS, colorSettingsObject);
                } else {
                    jsonObject.put(MENU_SETTINGS, mMenuSettings);
                }
            } catch (JSONException e) {
                TLog.w(LOG, "Exception while framing json object");
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        public void parseJSONObject(JSONObject parsingObject) {
            if (parsingObject != null) {
                try {
                    String styleName = parsingObject.getString(STYLE_NAME);
                    boolean isExpert = parsingObject.getBoolean(IS_EXPERT);
                    // The presence of colorSettings, not the isExpert value, picks the branch.
                    // Every key inside colorSettings is required, and reads go in order, so a
                    // missing color delta key throws after the new color has already been stored.
                    // setExpert and setStyleName run last, so any JSONException leaves the style
                    // and flag unchanged.
                    JSONObject colorSettingsObject = parsingObject
                            .optJSONObject(COLORSETTINGS);
                    if (colorSettingsObject != null) {
                        JSONObject colorObject = colorSettingsObject
                                .getJSONObject(COLOR);
                        JSONObject colorDeltaObject = colorSettingsObject
                                .getJSONObject(COLOR_DELTA);
                        int speed = colorSettingsObject.getInt(SPEED);
                        String algorithm = colorSettingsObject
                                .getString(ALGORYTHM);
                        // A new HsbColor is built on each parse and replaces the stored one, so
                        // objects handed out earlier by getColor are not changed.
                        HsbColor color = new HsbColor();
                        color.setHue(colorObject.getInt(HUE));
                        color.setSaturation(colorObject.getInt(SATURATION));
                        color.setBrightness(colorObject.getInt(BRIGHTNESS));
                        mColorSettings.setColor(color);
                        HsbColor colorDelta = new HsbColor();
                        colorDelta.setHue(colorDeltaObject.getInt(HUE));
                        colorDelta.setSaturation(colorDeltaObject
                                .getInt(SATURATION));
                        colorDelta.setBrightness(colorDeltaObject
                                .getInt(BRIGHTNESS));
                        mColorSettings.setColorDelta(colorDelta);
                        mColorSettings.setSpeed(speed);
                        // An algorithm string that is not a FOLLOW_COLOR_ALGORITHMS constant name
                        // throws IllegalArgumentException, which the JSONException handler does
                        // not catch.
                        mColorSettings.setAlgorithm(FOLLOW_COLOR_ALGORITHMS
                                .valueOf(algorithm));
                    } else {
                        // Without colorSettings, the menu setting is replaced; it becomes an empty
                        // string when the key is missing, because optString returns "" by default.
                        // The color settings keep their previous values.
                        String menuSettings = parsingObject
                                .optString(MENU_SETTINGS);
                        setMenuSettings(menuSettings);
                    }

                    // The expert flag is set before the style, so a style name that makes valueOf
                    // throw leaves the flag updated but the style unchanged.
                    setExpert(isExpert);
                    setStyleName(AMBILIGHT_STYLES.valueOf(styleName));

                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException while parsing JSON object");
                }
            } else {
                TLog.w(LOG, "parsing object is null");
            }
        }

        /**
         * @return the mColorSettings
         */
        public ColorSettings getColorSettings() {
            return mColorSettings;
        }

        /**
         * @param mColorSettings the mColorSettings to set
         */
        public void setColorSettings(ColorSettings mColorSettings) {
            this.mColorSettings = mColorSettings;
        }

        /**
         * Starts non-null; setColorSettings can replace it, and both frameJSONObject and equals
         * dereference it.
         */
        private ColorSettings mColorSettings = new ColorSettings();

        /**
         * Expert color parameters: color and color delta as HsbColor, an int speed, and a
         * FOLLOW_COLOR_ALGORITHMS value that defaults to MANUAL_HUE. Only color and color delta
         * take part in equals.
         */
        public static class ColorSettings {

            private static final int STATIC_HASH_CODE = 157697;

            /**
             * @return the mColor
             */
            public HsbColor getColor() {
                return mColor;
            }

            /**
             * @param mColor the mColor to set
             */
            public void setColor(HsbColor mColor) {
                this.mColor = mColor;
            }

            /**
             * @return the mColorDelta
             */
            public HsbColor getColorDelta() {
                return mColorDelta;
            }

            /**
             * @param mColorDelta the mColorDelta to set
             */
            public void setColorDelta(HsbColor mColorDelta) {
                this.mColorDelta = mColorDelta;
            }

            /**
             * @return the mSpeed
             */
            public int getSpeed() {
                return mSpeed;
            }

            /**
             * @param mSpeed the mSpeed to set
             */
            public void setSpeed(int mSpeed) {
                this.mSpeed = mSpeed;
            }

            /**
             * @return the mAlgorithm
             */
            public FOLLOW_COLOR_ALGORITHMS getAlgorithm() {
                return mAlgorithm;
            }

            /**
             * @param mAlgorithm the mAlgorithm to set
             */
            public void setAlgorithm(FOLLOW_COLOR_ALGORITHMS mAlgorithm) {
                this.mAlgorithm = mAlgorithm;
            }

            private HsbColor mColor;

            private HsbColor mColorDelta;

            private int mSpeed;

            /**
             * default to manual hue FOLLOW_COLOR_ALGORITHMS.MANUAL_HUE
             */
            private FOLLOW_COLOR_ALGORITHMS mAlgorithm = FOLLOW_COLOR_ALGORITHMS.MANUAL_HUE;

            /**
             * Two settings are equal only when this color is non-null and equals the other's, and
             * this color delta is non-null and equals the other's; speed and algorithm are not
             * compared. A null argument gives false, and an argument of another type fails the
             * cast with ClassCastException. Two instances whose colors are both null are not
             * equal.
             */
            @Override
            public boolean equals(Object object) {
                super.equals(object);
                ColorSettings setting = (ColorSettings) object;
                if (setting == null) {
                    TLog.i(LOG, "color null"
                            + "returnig false");
                    return false;
                }
                if (mColor != null && mColor.equals(setting.getColor())) {
                    TLog.i(LOG, "colors equal");
                    if (mColorDelta != null
                            && mColorDelta.equals(setting.getColorDelta())) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }

            /**
             * Every ColorSettings has the same hash, which keeps hashCode consistent with equals
             * whatever fields equals compares.
             */
            @Override
            public int hashCode() {
                return STATIC_HASH_CODE;
            }
        }

        /**
         * Equal when the other object is a FollowColorAmbilightConfiguartion, both style names are
         * non-null with the same toString, and the color settings are equal as
         * ColorSettings.equals defines it. The expert flag and menu settings are not compared.
         */
        @Override
        public boolean equals(Object object) {
            super.equals(object);
            FollowColorAmbilightConfiguartion config = null;

            config = object instanceof FollowColorAmbilightConfiguartion
                    ? (FollowColorAmbilightConfiguartion) object : null;
            if (config == null) {
                TLog.i(LOG, "color null returning false");
                return false;
            }

            if (config.getStyleName() == null || getStyleName() == null) {
                TLog.i(LOG,
                        "one of the style names null returning false");
                return false;
            }

            return (config.getStyleName().toString().equals(
                    getStyleName().toString()) == true)
                    && (config.getColorSettings().equals(mColorSettings) == true);
        }

        /**
         * A constant hash for the class, consistent with equals for the same reason as in
         * ColorSettings.
         */
        @Override
        public int hashCode() {
            return STATIC_HASH_CODE;
        }

        private static final int STATIC_HASH_CODE = 14445;
    }

    /**
     * Follow-audio configuration, shaped like the color one but with an AudioSettings object that
     * holds an int tuning instead of a speed and an algorithm that has no default.
     */
    public static class FollowAudioAmbilightConfiguration extends
            BaseAmbilightConfiguration {

        private static final String LOG = FollowAudioAmbilightConfiguration.class
                .getSimpleName();

        private String mMenuSettings;

        /**
         * @return the mAudioSettings
         */
        public AudioSettings getAudioSettings() {
            return mAudioSettings;
        }

        /**
         * @param mAudioSettings the mAudioSettings to set
         */
        public void setAudioSettings(AudioSettings mAudioSettings) {
            this.mAudioSettings = mAudioSettings;
        }

        private AudioSettings mAudioSettings = new AudioSettings();

        /**
         * Audio algorithms whose toString equals the constant name.
         */
        public enum FOLLOW_AUDIO_ALGORITHMS {
            ENERGY_ADAPTIVE_BRIGHTNESS("ENERGY_ADAPTIVE_BRIGHTNESS"), ENERGY_ADAPTIVE_COLORS(
                    "ENERGY_ADAPTIVE_COLORS"), VU_METER("VU_METER"), SPECTRUM_ANALYZER(
                    "SPECTRUM_ANALYZER"), KNIGHT_RIDER_CLOCKWISE(
                    "KNIGHT_RIDER_CLOCKWISE"), KNIGHT_RIDER_ALTERNATING(
                    "KNIGHT_RIDER_ALTERNATING"), RANDOM_PIXEL_FLASH(
                    "RANDOM_PIXEL_FLASH"), STROBO("STROBO"), PARTY("PARTY"),;

            private final String mName;

            FOLLOW_AUDIO_ALGORITHMS(String name) {
                mName = name;
            }

            public String toString() {
                return mName;
            }

            /**
             * Case-insensitive membership test: "vu_meter" and "VU_METER" both give true, and null
             * gives false because equalsIgnoreCase(null) is false. valueOf, by contrast, needs the
             * exact constant name.
             */
            public static boolean hasValue(String value) {
                for (FOLLOW_AUDIO_ALGORITHMS v : values()) {
                    if (v.toString().equalsIgnoreCase(value)) {
                        return true;
                    }
                }
                return false;
            }
        }

        public String getMenuSettings() {
            return mMenuSettings;
        }

        public void setMenuSettings(String mMenuSettings) {
            this.mMenuSettings = mMenuSettings;
        }

        /**
         * Follows the same layout rules as the color version. Expert output holds audioSettings
         * with color, color delta, tuning and algorithm, non-expert output holds menuSetting, and
         * a JSONException makes the result null.
         */
        @Override
        public JSONObject frameJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(STYLE_NAME, getStyleName().toString());
                boolean isExpert = isExpert();
                jsonObject.put(IS_EXPERT, isExpert);
                if (isExpert) {
                    JSONObject audioSettingsObject = new JSONObject();
                    JSONObject colorObject = new JSONObject();
                    HsbColor color = mAudioSettings.getColor();

                    if (color != null && !color.isEmpty()) {
                        colorObject.put(HUE, color.getHue());
                        colorObject.put(SATURATION, color.getSaturation());
                        colorObject.put(BRIGHTNESS, color.getBrightness());
                    } else {
                        colorObject.put(HUE, 0);
                        colorObject.put(SATURATION, 0);
                        colorObject.put(BRIGHTNESS,
                                AppUtils.mapBrightnessRange(DEFAULT_BRIGHTNESS));
                    }
                    JSONObject colorDeltaObject = new JSONObject();

                    HsbColor colorDelta = mAudioSettings.getColorDelta();
                    if (colorDelta != null && !colorDelta.isEmpty()) {
                        colorDeltaObject.put(HUE, colorDelta.getHue());
                        colorDeltaObject.put(SATURATION,
                                colorDelta.getSaturation());
                        colorDeltaObject.put(BRIGHTNESS,
                                colorDelta.getBrightness());
                    } else {
                        colorDeltaObject.put(HUE, 0);
                        colorDeltaObject.put(SATURATION, 0);
                        colorDeltaObject.put(BRIGHTNESS,
                                AppUtils.mapBrightnessRange(DEFAULT_BRIGHTNESS));
                    }

                    audioSettingsObject.put(COLOR, colorObject);
                    audioSettingsObject.put(COLOR_DELTA, colorDeltaObject);

                    // Tuning is written under the literal key "tuning", which parseJSONObject
                    // reads back with the same literal.
                    audioSettingsObject.put("tuning",
                            mAudioSettings.getTuning());
                    // AudioSettings has no default algorithm. Without one, the null value leaves
                    // the key out.
                    audioSettingsObject.put(ALGORYTHM, mAudioSettings.getAlgorithm() == null
                            ? null : mAudioSettings.getAlgorithm().toString());
                    jsonObject.put(AUDIOSETTINGS, audioSettingsObject);
                } else {
                    jsonObject.put(MENU_SETTINGS, mMenuSettings);
                }
            } catch (JSONException e) {
                TLog.w(LOG, "Exception while framing json object");
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        public void parseJSONObject(JSONObject parsingObject) {
            if (parsingObject != null) {
                try {
                    String styleName = parsingObject.getString(STYLE_NAME);
                    boolean isExpert = parsingObject.getBoolean(IS_EXPERT);
                    // As in the color class, the presence of audioSettings picks the branch, and
                    // all keys inside it are required, including algorithm. Reads and stores go in
                    // order, so a failure in the color delta keys leaves the new color already
                    // stored.
                    JSONObject audioSettingsObject = parsingObject
                            .optJSONObject(AUDIOSETTINGS);
                    if (audioSettingsObject != null) {
                        JSONObject colorObject = audioSettingsObject
                                .getJSONObject(COLOR);
                        JSONObject colorDeltaObject = audioSettingsObject
                                .getJSONObject(COLOR_DELTA);
                        int tuning = audioSettingsObject.getInt("tuning");
                        String algorithm = audioSettingsObject
                                .getString(ALGORYTHM);

                        HsbColor color = new HsbColor();
                        color.setHue(colorObject.getInt(HUE));
                        color.setSaturation(colorObject.getInt(SATURATION));
                        color.setBrightness(colorObject.getInt(BRIGHTNESS));
                        mAudioSettings.setColor(color);

                        HsbColor colorDelta = new HsbColor();
                        colorDelta.setHue(colorDeltaObject.getInt(HUE));
                        colorDelta.setSaturation(colorDeltaObject
                                .getInt(SATURATION));
                        colorDelta.setBrightness(colorDeltaObject
                                .getInt(BRIGHTNESS));
                        mAudioSettings.setColorDelta(colorDelta);
                        mAudioSettings.setTuning(tuning);

                        // valueOf needs an exact FOLLOW_AUDIO_ALGORITHMS constant name; anything
                        // else throws IllegalArgumentException, which is not caught here.
                        mAudioSettings.setAlgorithm(FOLLOW_AUDIO_ALGORITHMS
                                .valueOf(algorithm));

                    } else {

                        String menuSetting = parsingObject
                                .optString(MENU_SETTINGS);
                        setMenuSettings(menuSetting);
                    }

                    // Here the style is set before the expert flag, the reverse of the color
                    // class, so an unknown style name leaves both unchanged.
                    setStyleName(AMBILIGHT_STYLES.valueOf(styleName));
                    setExpert(isExpert);

                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException while parsing JSON object");
                }
            } else {
                TLog.w(LOG, "parsing object is null");
            }
        }

        /**
         * Expert audio parameters. equals compares color, color delta and tuning but not the
         * algorithm, and mAlgorithm stays null until it is set.
         */
        public static class AudioSettings {
            private static final int STATIC_HASH_CODE = 15397;

            /**
             * @return the mColor
             */
            public HsbColor getColor() {
                return mColor;
            }

            /**
             * @param mColor the mColor to set
             */
            public void setColor(HsbColor mColor) {
                this.mColor = mColor;
            }

            /**
             * @return the mColorDelta
             */
            public HsbColor getColorDelta() {
                return mColorDelta;
            }

            /**
             * @param mColorDelta the mColorDelta to set
             */
            public void setColorDelta(HsbColor mColorDelta) {
                this.mColorDelta = mColorDelta;
            }

            /**
             * @return the tuning
             */
            public int getTuning() {
                return tuning;
            }

            /**
             * @param tuning the tuning to set
             */
            public void setTuning(int tuning) {
                this.tuning = tuning;
            }

            /**
             * @return the mAlgorithm
             */
            public FOLLOW_AUDIO_ALGORITHMS getAlgorithm() {
                return mAlgorithm;
            }

            /**
             * @param mAlgorithm the mAlgorithm to set
             */
            public void setAlgorithm(FOLLOW_AUDIO_ALGORITHMS mAlgorithm) {
                this.mAlgorithm = mAlgorithm;
            }

            private HsbColor mColor;
            private HsbColor mColorDelta;
            private int tuning;
            private FOLLOW_AUDIO_ALGORITHMS mAlgorithm;

            @Override
            public boolean equals(Object object) {
                super.equals(object);
                AudioSettings setting = (AudioSettings) object;
                if (setting == null) {
                    return false;
                }

                // Equal only when this color and color delta are non-null and equal the other's
                // and the tunings match. A null argument gives false, and an argument of another
                // type fails the cast.
                if (mColor != null && mColor.equals(setting.getColor())) {
                    if (mColorDelta != null
                            && mColorDelta.equals(setting.getColorDelta())) {
                        if (tuning == setting.getTuning()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            }

            /**
             * A single hash for every AudioSettings keeps hashCode consistent with equals.
             */
            @Override
            public int hashCode() {
                return STATIC_HASH_CODE;
            }
        }

        /**
         * Uses the same rule as the color configuration's equals, with AudioSettings.equals in
         * place of ColorSettings.equals.
         */
        @Override
        public boolean equals(Object object) {
            super.equals(object);
            FollowAudioAmbilightConfiguration config = object instanceof FollowAudioAmbilightConfiguration
                    ? (FollowAudioAmbilightConfiguration) object : null;
            if (config == null) {
                return false;
            } else if (config.getStyleName() == null
                    || getStyleName() == null) {
                return false;
            }

            return (config.getStyleName().toString().equals(
                    getStyleName().toString()) == true)
                    && (config.getAudioSettings().equals(mAudioSettings) == true);

        }

        @Override
        public int hashCode() {
            return STATIC_HASH_CODE;
        }

        private static final int STATIC_HASH_CODE = 15445;
    }

    /**
     * Base configuration that holds only the style and the expert flag. Subclasses override both
     * JSON methods and reach these fields through the getters and setters.
     */
    public static class BaseAmbilightConfiguration {

        private static final String LOG = BaseAmbilightConfiguration.class
                .getSimpleName();

        /**
         * @return the mStyleName
         */
        public AMBILIGHT_STYLES getStyleName() {
            return mStyleName;
        }

        /**
         * @param mStyleName the mStyleName to set
         */
        public void setStyleName(AMBILIGHT_STYLES mStyleName) {
            this.mStyleName = mStyleName;
        }

        /**
         * @return the mExpert
         */
        public boolean isExpert() {
            return mExpert;
        }

        /**
         * @param mExpert the mExpert to set
         */
        public void setExpert(boolean mExpert) {
            this.mExpert = mExpert;
        }

        private AMBILIGHT_STYLES mStyleName;

        private boolean mExpert;

        public JSONObject frameJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                // The enum object itself is stored, not its toString. A null style is dropped by
                // put, so the key is then absent.
                jsonObject.put("styleName", mStyleName);
                jsonObject.put("isExpert", mExpert);
            } catch (JSONException e) {
                TLog.w(LOG, "Exception while framing json object");
            }
            return jsonObject;
        }

        public void parseJSONObject(JSONObject parsingObject) {
            if (parsingObject != null) {
                try {
                    String styleName = parsingObject.getString("styleName");
                    boolean isExpert = parsingObject.getBoolean("isExpert");

                    // Matching tries the wire string first and then the constant name, so both
                    // "LOUNGE" and "FOLLOW_LOUNGE" give FOLLOW_LOUNGE. The loop does not stop at a
                    // match, but since every toString differs, at most one constant matches. A
                    // string that matches neither makes valueOf throw IllegalArgumentException
                    // after mExpert has already been set.
                    AMBILIGHT_STYLES style = null;
                    for (AMBILIGHT_STYLES s : AMBILIGHT_STYLES.values()) {
                        if (s.toString().equals(styleName)) {
                            style = s;
                        }
                    }
                    mExpert = isExpert;
                    mStyleName = style != null ? style : AMBILIGHT_STYLES.valueOf(styleName);

                } catch (JSONException e) {
                    TLog.w(LOG, "Exception while parsing JSON object");
                }
            } else {
                TLog.w(LOG, "parsing object: null");
            }
        }

    }

    public static LoungeLightColors getLoungeLightColors() {
        return mLoungeLightColors;
    }

    public static void setLoungeLightColors(
            LoungeLightColors mLoungeLightColors) {
        AmbilightUtils.mLoungeLightColors = mLoungeLightColors;
    }

    /**
     * Lounge light parameters: color, color delta, speed and brightness. The constructor is
     * package-private and leaves brightness at 0 until setBrightness is called.
     */
    public static class LoungeLightColors {

        LoungeLightColors(HsbColor mColor, HsbColor mColorDelta, int mSpeed) {
            super();
            this.mColor = mColor;
            this.mColorDelta = mColorDelta;
            this.mSpeed = mSpeed;
        }

        /**
         * @return the mColor
         */
        public HsbColor getColor() {
            return mColor;
        }

        /**
         * @param mColor the mColor to set
         */
        public void setColor(HsbColor mColor) {
            this.mColor = mColor;
        }

        /**
         * @return the mColorDelta
         */
        public HsbColor getColorDelta() {
            return mColorDelta;
        }

        /**
         * @param mColorDelta the mColorDelta to set
         */
        public void setColorDelta(HsbColor mColorDelta) {
            this.mColorDelta = mColorDelta;
        }

        /**
         * @return the mSpeed
         */
        public int getSpeed() {
            return mSpeed;
        }

        /**
         * @param mSpeed the mSpeed to set
         */
        public void setSpeed(int mSpeed) {
            this.mSpeed = mSpeed;
        }

        /**
         * @return the brightness
         */
        public int getBrightness() {
            return brightness;
        }

        /**
         * @param brightness the brightness to set
         */
        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        private HsbColor mColor;
        private HsbColor mColorDelta;
        private int mSpeed;
        private int brightness;

    }

    /**
     * Plain holder for the values that getAmbilightLastSentConfiguration builds and
     * saveLastSentConfiguration stores: a configuration, a mode string, a custom flag and a preset
     * position.
     */
    public static class LastSentConfigurationValues {

        /**
         * @return the mConfiguration
         */
        public BaseAmbilightConfiguration getConfiguration() {
            return mConfiguration;
        }

        /**
         * @param mConfiguration the mConfiguration to set
         */
        public void setConfiguration(BaseAmbilightConfiguration mConfiguration) {
            this.mConfiguration = mConfiguration;
        }

        /**
         * @return the mMode
         */
        public String getMode() {
            return mMode;
        }

        /**
         * @param mMode the mMode to set
         */
        public void setMode(String mMode) {
            this.mMode = mMode;
        }

        /**
         * @return the mCustom
         */
        public boolean isCustom() {
            return mCustom;
        }

        /**
         * @param mCustom the mCustom to set
         */
        public void setCustom(boolean mCustom) {
            this.mCustom = mCustom;
        }

        private BaseAmbilightConfiguration mConfiguration;
        private String mMode;
        private boolean mCustom;

        /**
         * @return the mPresetPosition
         */
        public int getPresetPosition() {
            return mPresetPosition;
        }

        /**
         * @param mPresetPosition the mPresetPosition to set
         */
        public void setPresetPosition(int mPresetPosition) {
            this.mPresetPosition = mPresetPosition;
        }

        private int mPresetPosition;
    }

    /**
     * Rebuilds the last sent configuration from JeevesPreferences. Every value is read up front,
     * but only a stored style name equal to the toString of FOLLOW_AUDIO or FOLLOW_COLOR produces
     * a configuration; any other name leaves getConfiguration null. Mode, preset position and the
     * custom flag are filled in for every case.
     */
    public static LastSentConfigurationValues getAmbilightLastSentConfiguration() {
        BaseAmbilightConfiguration configuration = null;
        LastSentConfigurationValues value = new LastSentConfigurationValues();

        String styleName = JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_STYLE_NAME);
        TLog.i(LOG, "getting ambilight last sent configuration: " + styleName);

        // Audio and color share the same color and color delta keys. Tuning and speed have their
        // own keys, and only one of them is used, depending on the style.
        int hue = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_HUE);
        int saturation = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION);
        int brightness = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS);

        int hueDelta = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE);
        int saturationDelta = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION);
        int brightnessDelta = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS);

        int tuning = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_TUNING);

        int speed = JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_SPEED);

        String algorithm = JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_ALGORITHM);

        boolean custom = JeevesPreferences
                .getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_AMBILIGHT_IS_CUSTOM);

        TLog.i(LOG, "algorithm: " + algorithm);
        // The same hsb and delta objects go into whichever settings object is built.
        HsbColor hsb = new HsbColor();
        hsb.setHue(hue);
        hsb.setSaturation(saturation);
        hsb.setBrightness(brightness);
        HsbColor delta = new HsbColor();
        delta.setHue(hueDelta);
        delta.setSaturation(saturationDelta);
        delta.setBrightness(brightnessDelta);

        if (AMBILIGHT_STYLES.FOLLOW_AUDIO.toString().equals(styleName)) {
            FollowAudioAmbilightConfiguration audioConfiguration = new FollowAudioAmbilightConfiguration();
            configuration = audioConfiguration;
            TLog.i(LOG, "replacing last set configs to audio");
            configuration.setStyleName(AMBILIGHT_STYLES.FOLLOW_AUDIO);
            // The stored custom flag also serves as the expert flag of the rebuilt configuration.
            configuration.setExpert(custom);
            FollowAudioAmbilightConfiguration.AudioSettings settings = new FollowAudioAmbilightConfiguration.AudioSettings();

            settings.setColor(hsb);

            settings.setColorDelta(delta);

            settings.setTuning(tuning);

            // The audio algorithm is applied only when hasValue accepts it; otherwise it stays
            // null, and frameJSONObject then leaves it out.
            if ((algorithm != null)
                    && FollowAudioAmbilightConfiguration.FOLLOW_AUDIO_ALGORITHMS
                    .hasValue(algorithm)) {
                settings.setAlgorithm(FollowAudioAmbilightConfiguration.FOLLOW_AUDIO_ALGORITHMS
                        .valueOf(algorithm));
            }

            audioConfiguration.setAudioSettings(settings);
        } else if (AMBILIGHT_STYLES.FOLLOW_COLOR.toString().equals(styleName)) {
            FollowColorAmbilightConfiguartion colorConfiguration = new FollowColorAmbilightConfiguartion();
            configuration = colorConfiguration;
            TLog.i(LOG, "replacing last set configs to color");
            configuration.setStyleName(AMBILIGHT_STYLES.FOLLOW_COLOR);
            configuration.setExpert(custom);
            FollowColorAmbilightConfiguartion.ColorSettings settings = new FollowColorAmbilightConfiguartion.ColorSettings();

            settings.setColor(hsb);

            settings.setColorDelta(delta);

            settings.setSpeed(speed);

            // Any non-null stored algorithm goes straight to valueOf, which throws
            // IllegalArgumentException for a name outside FOLLOW_COLOR_ALGORITHMS. With no stored
            // value, the MANUAL_HUE default stays.
            if (algorithm != null) {
                settings.setAlgorithm(FollowColorAmbilightConfiguartion.FOLLOW_COLOR_ALGORITHMS
                        .valueOf(algorithm));
            }

            colorConfiguration.setColorSettings(settings);
        }

        value.setConfiguration(configuration);
        value.setMode(JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_MODE));
        value.setPresetPosition(JeevesPreferences
                .getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SET_PRESET_POSITION));
        value.setCustom(custom);
        return value;
    }

    /**
     * Writes the values that getAmbilightLastSentConfiguration reads, and lastSentConfiguration
     * must be non-null. For audio and color configurations the style name must be non-null, and
     * when the color is non-null the color delta must be too, since both are dereferenced
     * together. Other configuration types, or a null configuration, write no style or color keys,
     * so earlier values stay in preferences.
     */
    public static void saveLastSentConfiguration(
            LastSentConfigurationValues lastSentConfiguration) {

        TLog.i(LOG, "inisde saveLastSentConfiguration");
        BaseAmbilightConfiguration config = lastSentConfiguration
                .getConfiguration();
        if (config instanceof FollowAudioAmbilightConfiguration) {
            TLog.i(LOG, "saved last sent audio configs");

            FollowAudioAmbilightConfiguration audioConfiguration = (FollowAudioAmbilightConfiguration) config;
            FollowAudioAmbilightConfiguration.AudioSettings audio = audioConfiguration.getAudioSettings();

            JeevesPreferences
                    .setString(
                            JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_STYLE_NAME,
                            config.getStyleName().toString());

            // Color, delta and tuning are written together only when a color is set; with no
            // color, the values from an earlier save remain.
            if (audio.getColor() != null) {

                JeevesPreferences.setInteger(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_HUE,
                        audio.getColor().getHue());

                JeevesPreferences.setInteger(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION,
                        audio.getColor().getSaturation());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS,
                                audio.getColor().getBrightness());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE,
                                audio.getColorDelta().getHue());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION,
                                audio.getColorDelta().getSaturation());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS,
                                audio.getColorDelta().getBrightness());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_TUNING,
                                audio.getTuning());
            }

            // A null algorithm skips the write, so the shared algorithm key keeps whatever an
            // earlier save put there, possibly a value from the other style.
            if (audio.getAlgorithm() != null) {
                JeevesPreferences
                        .setString(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_ALGORITHM,
                                audio.getAlgorithm().toString());
            }
        } else if (config instanceof FollowColorAmbilightConfiguartion) {
            TLog.i(LOG, "saved last sent color configs");
            FollowColorAmbilightConfiguartion followColorConfiguration = (FollowColorAmbilightConfiguartion) config;
            FollowColorAmbilightConfiguartion.ColorSettings color = followColorConfiguration.getColorSettings();

            JeevesPreferences
                    .setString(
                            JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_STYLE_NAME,
                            config.getStyleName().toString());

            // Same pattern as the audio branch, with speed in place of tuning.
            if (color.getColor() != null) {

                JeevesPreferences.setInteger(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_HUE,
                        color.getColor().getHue());

                JeevesPreferences.setInteger(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION,
                        color.getColor().getSaturation());

                JeevesPreferences.setInteger(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS,
                        color.getColor().getBrightness());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE,
                                color.getColorDelta().getHue());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION,
                                color.getColorDelta().getSaturation());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS,
                                color.getColorDelta().getBrightness());

                JeevesPreferences
                        .setInteger(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SENT_SPEED,
                                color.getSpeed());
            }
            TLog.i(LOG, "algorithm: " + color.getAlgorithm());
            if (color.getAlgorithm() != null) {
                TLog.i(LOG, "algorithm: " + color.getAlgorithm().toString());
                JeevesPreferences
                        .setString(
                                JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_ALGORITHM,
                                color.getAlgorithm().toString());
            }
        }

        // Mode, preset position and custom flag are written on every call, whatever the
        // configuration type, and a null mode is passed to setString as it is.
        JeevesPreferences
                .setString(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_AMBILIGHT_MODE,
                        lastSentConfiguration.getMode());
        JeevesPreferences
                .setInteger(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.INT_AMBILIGHT_LAST_SET_PRESET_POSITION,
                        lastSentConfiguration.getPresetPosition());
        JeevesPreferences
                .setBoolean(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_AMBILIGHT_IS_CUSTOM,
                        lastSentConfiguration.isCustom());
    }

    /**
     * Does nothing for a null device. Otherwise it builds a TvAmbilightMode for the device with a
     * null second argument and asks it to apply mode.getMode() through setAsync; mode must be
     * non-null.
     */
    public static void setTVAmbilightMode(AppDevice device,
            AmbilightHelper.AMBILIGHT_FOLLOW_MODES mode) {
        if (device != null) {
            TvAmbilightMode ambilightMode = new TvAmbilightMode(device,
                    null);
            ambilightMode.setAsync(mode.getMode());
        }
    }

}
