/*
 * Fetches the TV's installed applications with a GET on "/<json version>/applications" and returns
 * them through the callback given at construction. getAsync queues the request, or reports error
 * -1 at once if the queue refuses it. When the request finishes, sendResponse either reports error
 * -1 or lets sendSuccessResponse read the "applications" array into AppDetails items. The list is
 * sorted by label before delivery. AppDetails is the record each entry becomes, and all of its
 * fields are fixed except an image URL that can be set afterwards.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV Applications control happens here.
 * <p>
 * Retrieves installed applications on the TV, sorted by label.
 * <p>
 * The following callback functions are called:
 * onApplicationListReceived
 * onApplicationListError
 */
public class TvApplicationList extends JsonBaseCodec implements DeviceFunctions.TvAppControl {

    private static final String LOG = TvApplicationList.class.getSimpleName();
    private final DeviceFunctions.TvAppControl.TvAppsCallback mCb;
    /**
     * Labels are compared with String.compareTo, which is case-sensitive and goes by UTF-16 code
     * unit. For example, "Zebra" sorts before "apps" because 'Z' (90) is less than 'a' (97).
     */
    private static final Comparator<AppDetails> APPS_COMPARE = new Comparator<AppDetails>() {
        @Override
        public int compare(final AppDetails lhs, final AppDetails rhs) {
            return lhs.getLabel().compareTo(rhs.getLabel());
        }
    };

    /**
     * The path embeds the device's JSON API version, so a version of 6 gives "/6/applications". A
     * null callback is rejected with IllegalArgumentException, but only after the base constructor
     * and the path have already run.
     */
    public TvApplicationList(AppDevice dev,
            final DeviceFunctions.TvAppControl.TvAppsCallback cb) {
        super(dev);
        setURLPath("/" + dev.getDbDevice().getJsonVersion() + "/applications");
        mCb = cb;
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {
        // Each call sets up the request from getRequest() as a GET with no body that expects a
        // response, and then queues it.
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        // A request the queue refuses (the TV is offline) is reported as a failed fetch.
        if (!addToRequestQueue()) {
            mCb.onApplicationListError(-1);
        }
    }

    @Override
    protected void sendResponse() {
        TLog.i(LOG, "Sending Response");
        // Both a success flag and a parsed JSON body are required. A success without a body is
        // also reported as -1, the same code used for every failure in this class.
        if (getResponse().isBIsSuccess() && getResponse().getJson() != null) {
            sendSuccessResponse();
        } else {
            TLog.i(LOG, "on application list error");
            mCb.onApplicationListError(-1);
        }
    }

    private void sendSuccessResponse() {
        TLog.i(LOG, "TODO: example provided is not a proper JSON object.");
        // Only the top-level keys are scanned. "appListversion" is just logged, and "applications"
        // is the only key whose value is parsed.
        final Iterator<?> jt = getResponse().getJson().keys();

        final List<AppDetails> tempData = new ArrayList<AppDetails>();

        // key keeps its value after the loop and is passed to the callback. The callback therefore
        // gets the last key visited, or null when the object has no keys.
        String key = null;
        String label = null;
        String desc;
        String pname = null;
        String cname = null;
        String action = null;
        int order = 0;
        String id = null;
        String type = null;
        JSONObject app;
        JSONArray array;

        while (jt.hasNext()) {
            // The try covers a whole key. A JSONException from any required field (label, order,
            // id, or a component's packageName or className) abandons the rest of that array.
            // Entries added before it are kept and still delivered.
            try {
                key = jt.next().toString();
                if (key.equals("appListversion")) {
                    TLog.w(LOG, "appListversion" + key);
                }
                if (key.equals("applications")) {
                    array = getResponse().getJson().getJSONArray(key);
                    TLog.w(LOG, "array " + array.toString());
                    for (int i = 0; i < array.length(); i++) {
                        app = array.getJSONObject(i);
                        label = app.getString("label");
                        try {
                            // A missing description only clears that one field, because this inner
                            // catch keeps the entry.
                            desc = app.getString("description");
                        } catch (final Exception e) {
                            desc = null;
                            TLog.v(LOG, label + ": " + e);
                        }
                        if (label != null) {
                            // intent holds the "action" and an optional component with package and class names
                            final JSONObject intent = app.optJSONObject("intent");

                            // pname, cname and action are declared outside the loop. Every branch
                            // below reassigns all three so that one app's values never carry over
                            // into the next.
                            if (intent != null) {
                                // optString gives an empty string, not null, when the intent has
                                // no action. Only a missing intent leaves action null.
                                action = intent.optString("action");

                                final JSONObject component = intent.optJSONObject("component");
                                if (component != null) {

                                    pname = component.getString("packageName");
                                    cname = component.getString("className");
                                } else {
                                    TLog.i(LOG, "component object is null");
                                    pname = null;
                                    cname = null;
                                }
                            } else {
                                TLog.i(LOG, "intent object is null");
                                pname = null;
                                cname = null;
                                action = null;
                            }

                            order = app.getInt("order");
                            id = app.getString("id");
                            // optString returns "" for a missing type, which then falls back to
                            // "app".
                            type = app.optString("type");
                            if (type == null || type.isEmpty()) {
                                type = "app";
                            }
                            TLog.d(LOG, "label: " + label + " ,description: " + desc);
                            TLog.i(LOG, "pname: " + pname);
                            TLog.i(LOG, "cname: " + cname);
                            TLog.i(LOG, "action: " + action );
                            TLog.i(LOG, "order: " + order);
                            TLog.i(LOG, "id : " + id);
                            TLog.i(LOG, "type: " + type);

                            // The query string and the image URL start out null. The image URL can
                            // be filled in later through setImageURL.
                            tempData.add(new AppDetails(label, desc, pname, cname, action, order, id, null, type));
                        } else {
                            TLog.i(LOG, "Filteed app : label is null");
                        }
                    }
                }
            } catch (final org.json.JSONException e) {
                TLog.w(LOG, "JSONException" + e.getMessage());
            }

        }
        // Sorting ignores the parsed order value. That value stays on each item for callers to
        // use.
        Collections.sort(tempData, APPS_COMPARE);
        TLog.i(LOG, "sending TVApplication List : " + tempData.size());
        mCb.onApplicationListReceived(tempData, key);

    }

    /**
     * Holds one application entry. Every field except the image URL is fixed at construction.
     */
    public static class AppDetails {
        private final String mDescription;
        private final String mLabel;
        private final String mPackageName;
        private final String mClassName;
        private String mImageURL;
        private final String mAction;
        private final int mOrder;
        private final String mId;
        private final String mQueryString;
        private final String mType;
        private final static int STATIC_HASH_CODE = 15394;

        public AppDetails(final String label, final String description, final String packageName,
                final String className, final String action, final int order, final String id,
                final String queryString, final String type) {
            mLabel = label;
            mDescription = description;
            mPackageName = packageName;
            mClassName = className;
            mAction = action;
            mOrder = order;
            mId = id;
            mQueryString = queryString;
            mType = type;
        }

        /**
         * Works like the full constructor without a description, so getDescription returns null.
         */
        public AppDetails(final String label, final String packageName, final String className,
                final String action, final int order, final String id,
                final String queryString, final String type) {
            mLabel = label;
            mDescription = null;
            mPackageName = packageName;
            mClassName = className;
            mAction = action;
            mOrder = order;
            mId = id;
            mQueryString = queryString;
            mType = type;
        }

        /**
         * @return Description, or null if none was given
         */
        public String getDescription() {
            return mDescription;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getPackage() {
            return mPackageName;
        }

        public String getClassName() {
            return mClassName;
        }

        public String getId() {
            return mId;
        }

        public String getAction() {
            return mAction;
        }

        public int getOrder() {
            return mOrder;
        }

        public String getType() {
            return mType;
        }

        public String getQueryValue() {
            return mQueryString;
        }

        @Override
        public boolean equals(final Object o) {
            super.equals(o);
            final AppDetails other = (AppDetails) o;

            if (other == null) {
                return false;
            }

            // Equality looks only at class and package names, with null counting as equal to null.
            // Label, id and the other fields are ignored, so two entries that name the same
            // component are equal.
            return (mClassName == null ? other.mClassName == null : mClassName.equals(other.mClassName))
                    && (mPackageName == null ? other.mPackageName == null : mPackageName.equals(other.mPackageName));
        }

        @Override
        public String toString() {
            return "[Label:" + mLabel + ",ImageURL:" + mImageURL + ",PackageName:" + mPackageName + ",,ClassName:" + mClassName +
                    "]";
        }

        public String getImageURL() {
            return mImageURL;
        }

        public void setImageURL(final String imageURL) {
            mImageURL = imageURL;
        }

        @Override
        public int hashCode() {
            // Every instance returns the same constant, which keeps hashCode consistent with
            // equals. As a result, all instances fall in one bucket of a hash-based collection.
            return STATIC_HASH_CODE;
        }
    }
}
