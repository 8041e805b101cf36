/*
 * Turns the JSON menu description of the Ambilight settings into a map of nodes keyed by node id,
 * fills those nodes with current values, and turns edited nodes back into JSON for sending.
 * parseMenuTree finds the subtree whose context is ambilight and walks it depth first, building an
 * AmbilightNode for each entry with its parent id and child ids; each node builds a type-specific
 * MenuObject from its data object. parseCurrentSettings must run after that map exists: it routes
 * each value entry to its node by Nodeid, and the node passes the data part to its MenuObject,
 * which stores it in a Current settings object. frameJsonRequestFromData reverses the flow by
 * asking each node to frame its current state. The active node id from the latest current-settings
 * parse is kept in one static field shared by all callers.
 */
package com.ixdario.philipstvapp2.utils;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.Topology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses layer data and the Ambilight tree, and frames the
 * related json requests.
 */
public final class AmbilightParsingUtility {
    private static final String LOG = "AmbilightParsingUtility";
    private static final String DATA = "data";
    private static final String DATE = "date";
    private static final String MINUTE = "minute";
    private static final String HOUR = "hour";
    private static final String SECOND = "second";
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String SLIDER_ID = "slider_id";
    private static final String MAX_VAL = "max";
    private static final String MIN_VAL = "min";
    private static final String STEP_SIZE = "step_size";
    private static final String NODE_ID = "node_id";
    private static final String VALUE = "value";
    private static final String TYPE = "type";
    private static final String CONTEXT = "context";
    private static final String STRING_ID = "string_id";
    private static final String SLIDER_DATA = "slider_data";
    private static final String SLIDERS = "sliders";
    private static final String VARIANT = "variant";
    private static final String COUNTRY = "country";
    private static final String LANGUAGE = "language";
    private static final String LOCALE = "locale";
    private static final String STRINGS = "strings";
    private final static String ENUM_VALUES = "enum_values";
    private final static String VALUES = "values";
    private final static String ICON = "icon";
    private final static String ENUM_ID = "enum_id";
    private final static String ENUMS = "enums";
    private static final String SELECTED_ITEM = "selected_item";
    /**
     * Node-level flags use these capitalized keys, while list entries read and write the lowercase
     * "controllable" and "available" literals; the two levels do not share keys.
     */
    private static final String CONTROLLABLE = "Controllable";
    private static final String AVAILABLE = "Available";
    private static final String NODES = "nodes";
    private static final String TOP = "top";
    private static final String BOTTOM = "bottom";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String LAYERS = "layers";
    private static final String CONTEXT_AMBILIGHT = "ambilight";
    private static final String GRIDSIZE = "gridsize";
    /**
     * Current-value entries and outgoing requests name the node with this "Nodeid" key, whereas
     * the static menu tree uses NODE_ID ("node_id"); both must carry the same number for
     * parseCurrentSettings to find the node.
     */
    private static final String NODEID = "Nodeid";
    private static final String NUM_VERTICAL_PIXELS = "numberofverticallines";
    private static final String NUM_HORIZONTAL_PIXELS = "numberofhorizontalpixels";
    private static final String ACTIVE_NODE_ID = "activenode_id";
    /**
     * Shared by every caller: each parseCurrentSettings call with a non-null array overwrites it,
     * and 0 means no entry in that batch carried an active node id.
     */
    private static int ActivenodeId;

    /**
     * Only static members and nested types are used, so no instance is made.
     */
    private AmbilightParsingUtility() {
    }

    /**
     * Returns null only for null input. The Topology object is created before the first read, so a
     * missing required key (read in order layers, left, top, right, bottom) stops parsing there,
     * and the partly filled object comes back with the later setters never called.
     */
    public static Topology parseTopology(JSONObject jobj) {
        Topology topology = null;
        if (jobj != null) {
            try {
                topology = new Topology();
                topology.setLayers(jobj.getInt(LAYERS));
                topology.setLeft(jobj.getInt(LEFT));
                topology.setTop(jobj.getInt(TOP));
                topology.setRight(jobj.getInt(RIGHT));
                topology.setBottom(jobj.getInt(BOTTOM));

                // gridsize is optional; when present, both pixel counts inside it are required,
                // and a missing one is caught by the same handler.
                JSONObject jgridSize = jobj.optJSONObject(GRIDSIZE);
                if (jgridSize != null) {
                    topology.setNumberOfHorizontalPixels(jgridSize
                            .getInt(NUM_HORIZONTAL_PIXELS));
                    topology.setNumberOfVerticalPixels(jgridSize
                            .getInt(NUM_VERTICAL_PIXELS));
                }
            } catch (JSONException e) {
                TLog.e(LOG, "ERROR while parsing topology");
            }
        }
        return topology;
    }

    /**
     * Returns null when the input has no "node" object, when no subtree with context ambilight
     * exists, or when the root parse returns null; otherwise the map holds every node parsed,
     * keyed by node_id, so a later duplicate id replaces the earlier entry.
     */
    public static HashMap<Integer, AmbilightNode> parseMenuTree(JSONObject node) {
        TLog.i(LOG, "parseMenuTree()==> " + node);
        HashMap<Integer, AmbilightNode> map = null;
        JSONObject nodeObj = node.optJSONObject("node");
        if (nodeObj != null) {
            JSONObject ambilightTree = findAmbilightTree(nodeObj);
            if (ambilightTree != null) {
                // This fresh map is filled in place by the recursion; the assignment below
                // replaces it with the returned reference, which is either this same map or null.
                map = new HashMap<>();
                // -1 represents for first parent node
                map = parseAmbilightTree(map, ambilightTree, -1);
                // Null here means the root was a parent whose data object or nodes array was
                // missing, or a child element failed to parse; nodes already added are then not
                // returned to the caller.
                if (map != null) {
                    TLog.i(LOG, "parseMenuTree()==> number of nodes: " + map.size());
                }
            } else {
                TLog.i(LOG, "parseMenuTree()==> ambilight object not found");
            }
        } else {
            TLog.i(LOG, "parseMenuTree()==> nodeobj is null in menu");
        }
        return map;
    }

    /**
     * Depth-first, pre-order search: the object itself is checked first, then each element of
     * data.nodes in array order, recursing into each one before moving to the next, so the first
     * match in document order wins and matches nested inside it are never reached.
     */
    private static JSONObject findAmbilightTree(JSONObject jobj) {
        JSONObject ambilightTree = null;

        // optString gives an empty string for a missing context, which never matches, so objects
        // without a context are searched through rather than returned.
        if (CONTEXT_AMBILIGHT.equals(jobj.optString(CONTEXT))) {
            return jobj;
        } else {
            JSONObject data = jobj.optJSONObject(DATA);
            if (data != null) {
                JSONArray jarr = data.optJSONArray(NODES);
                if (jarr != null) {
                    try {
                        int i = 0;
                        // The condition both calls the recursion and stores its result; i only
                        // advances when that child's subtree held no match, so the loop ends on
                        // the first hit or after the last element. Example: nodes [A, B] where
                        // only a child of B has context ambilight: A returns null, i becomes 1, B
                        // returns that child and the loop exits with it.
                        while (ambilightTree == null && i < jarr.length()
                                && (ambilightTree = findAmbilightTree(jarr
                                .getJSONObject(i))) == null) {
                            i++;
                        }
                    } catch (JSONException e) {
                        TLog.w(LOG, "JSON Exception while finding AMbilight tree");
                    }
                }
            }
        }

        return ambilightTree;
    }

    /**
     * Adds the given object and, for parents, its whole subtree to idToNodesMap, recording each
     * node's parentId. A parent's child ids are collected from data.nodes before the parent is
     * built, then each child is parsed with the parent's node_id as its parentId. Any type other
     * than PARENT_NODE, including a missing type read as an empty string, is stored as a leaf with
     * no child list.
     */
    private static HashMap<Integer, AmbilightNode> parseAmbilightTree(
            HashMap<Integer, AmbilightNode> idToNodesMap, JSONObject ambilightTree, int parentId) {

        TLog.d(LOG, "parseAmbilightTree()");
        TLog.d(LOG, "parseAmbilightTree()==> Parsing context: "
                + ambilightTree.optString(CONTEXT));

        String type = ambilightTree.optString(TYPE);

        // Compares against the enum's string value, which is spelled the same as the constant
        // name.
        if (type.equals(NODE_TYPE.PARENT_NODE.toString())) {
            JSONObject jdata = ambilightTree.optJSONObject(DATA);
            if (jdata != null) {
                JSONArray jarr = jdata.optJSONArray(NODES);
                if (jarr != null) {
                    try {
                        // create node, put in map and recurse its children
                        List<Integer> children = getChildIds(jarr);
                        AmbilightNode node = new AmbilightNode(ambilightTree,
                                children, parentId);

                        // The parent is put before its children are parsed, so ancestors enter the
                        // map ahead of descendants; a node_id reused lower in the tree replaces
                        // this entry.
                        idToNodesMap.put(node.getNodeId(), node);
                        TLog.i(LOG,
                                "parseAmbilightTree()==> added AmbilightNode to idToNodesMap");

                        // Reassigning the parameter passes this node's id to every child call
                        // without affecting the caller's own parentId.
                        parentId = node.getNodeId();
                        //parse every child node and then it`s child nodes as well
                        int length = jarr.length();
                        TLog.i(LOG, "parseAmbilightTree()==> length: " + length);
                        // Return values of the child calls are ignored; each child writes into the
                        // shared map directly, so a child that ends early still leaves earlier
                        // siblings and their descendants in place.
                        for (int i = 0; i < length; i++) {
                            parseAmbilightTree(idToNodesMap, jarr.getJSONObject(i),
                                    parentId);
                        }

                        TLog.i(LOG,
                                "parseAmbilightTree()==> parsed all data: numberOfNodes: "
                                        + idToNodesMap.size());

                        return idToNodesMap;
                    } catch (JSONException e) {
                        TLog.w(LOG, "exception while recursively parsing the treee "
                                + e.getMessage());
                    }
                } else {
                    // A PARENT_NODE without child nodes is not added yet,
                    // hence adding it to idToNodesMap
                    AmbilightNode node = new AmbilightNode(ambilightTree, null,
                            parentId);
                    idToNodesMap.put(node.getNodeId(), node);
                    TLog.i(LOG, "added");

                    TLog.i(LOG, "data for this parent node is null");
                }
            } else {
                TLog.w(LOG, "data object is null");
            }
        } else {
            // Leaf nodes of every non-parent type get a null child list; their type-specific
            // MenuObject is built inside the AmbilightNode constructor.
            AmbilightNode node = new AmbilightNode(ambilightTree, null, parentId);
            idToNodesMap.put(node.getNodeId(), node);
            TLog.i(LOG, "parseAmbilightTree()==> added to hashmap");
            return idToNodesMap;
        }

        // Reached for a parent with no data object, a parent with no nodes array, or a failure
        // while parsing children; only the top-level call from parseMenuTree uses this result.
        return null;
    }

    /**
     * Applies a batch of current values to nodes already in ambilightNodes and returns the same
     * map, changed in place. Each element should be an object holding a "value" object; its Nodeid
     * picks the node, and the whole value object goes to that node's setCurrentSettings. Ids not
     * in the map are logged and skipped. A null array leaves both the map and the static active id
     * untouched.
     */
    public static Map<Integer, AmbilightNode> parseCurrentSettings(
            JSONArray parentValues, Map<Integer, AmbilightNode> ambilightNodes) {

        if (parentValues != null) {
            TLog.i(LOG, "inside parseCurrentSettings: " + parentValues.length()
                    + " values: " + parentValues.toString());
            JSONObject JObjForValue = null;
            JSONObject valueObject = null;
            boolean isHasActiveNode = false;
            for (int i = 0; i < parentValues.length(); i++) {
                // Elements that are not objects give null here and are skipped without a log
                // entry.
                JObjForValue = parentValues.optJSONObject(i);
                if (JObjForValue != null) {
                    try {
                        // getJSONObject throws when value is missing or not an object, so such an
                        // entry is skipped by the catch below and the loop goes on with the next
                        // one.
                        valueObject = JObjForValue.getJSONObject(VALUE);
                        if (valueObject != null) {
                            TLog.i(LOG, "Value : " + valueObject.toString());
                            // optInt gives 0 when Nodeid is absent, so such an entry is looked up
                            // under key 0.
                            int currentNodeId = valueObject.optInt(NODEID);
                            TLog.i(LOG, "id: " + currentNodeId);

                            // The static active id comes from whichever entry carries
                            // data.activenode_id; when several do, the last one in array order
                            // wins. Example: entries with active ids 4 and then 9 leave
                            // ActivenodeId at 9.
                            if (valueObject.has(DATA)) {
                                JSONObject dataObjForID = valueObject.getJSONObject(DATA);
                                if ((dataObjForID != null)
                                        && (dataObjForID.has(ACTIVE_NODE_ID))) {
                                    ActivenodeId = dataObjForID.getInt(ACTIVE_NODE_ID);
                                    isHasActiveNode = true;
                                    TLog.i(LOG, "ActivenodeId=" + ActivenodeId);
                                    isHasActiveNode = true;
                                }
                            }
                            AmbilightNode node = ambilightNodes.get(currentNodeId);
                            if (node != null) {
                                TLog.i(LOG, "Setting current setting for: " + node.getContext());
                                node.setCurrentSettings(valueObject);
                                // put the updated node in the doctionary
                                ambilightNodes.put(currentNodeId, node);
                                TLog.i(LOG, "current settings updated for : " + node.getContext() + " full data: " + valueObject.toString());
                            } else {
                                TLog.w(LOG, "Node entry not found in Hashmap");
                            }
                        } else {
                            TLog.i(LOG, "value is null");
                        }
                    } catch (JSONException e) {
                        TLog.i(LOG, "excep while parse current settings");
                    }
                }
            }

            // Resetting only after the loop lets any one entry set the id, while a batch with none
            // reports 0 instead of keeping the value from an earlier call.
            if (!isHasActiveNode) {
                TLog.i(LOG, "isHasActiveNode=" + isHasActiveNode);
                ActivenodeId = 0;
            }

        } else {
            TLog.w(LOG, "values array cant be null");
        }
        return ambilightNodes;
    }

    /**
     * Reads the shared static value set by the latest parseCurrentSettings call with a non-null
     * array; 0 before any such call or when that batch held no active node id.
     */
    public static int getActivenodeId() {
        return ActivenodeId;
    }

    /**
     * Collects node_id from each element in array order. Returns null for a null array; a
     * non-object element or one without node_id ends the loop, and the ids read before it are
     * returned. Example: [{node_id: 3}, {node_id: 7}] gives [3, 7].
     */
    public static List<Integer> getChildIds(JSONArray data) {
        List<Integer> children = null;

        if (data != null) {
            TLog.i(LOG, "getChildIds()==> " + data.length());
            try {
                children = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    children.add(data.getJSONObject(i).getInt(NODE_ID));
                }
                TLog.i(LOG, "getChildIds()==> number of children : "
                        + children.size());
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException while getchildids");
            }

        } else {
            TLog.w(LOG, "getChildIds()==> data doesn't have an array");
        }

        return children;
    }

    //frame json request from data.
    public static JSONArray frameJsonRequestFromData(List<AmbilightNode> dataToFrame) {
        // Wraps each node as {"value": framed node}, one array element per list entry in list
        // order even when framing fails for that node; this is the shape parseCurrentSettings
        // reads. A null list gives null.
        if (dataToFrame != null) {
            TLog.i(LOG, "number of updates to be sent: " + dataToFrame.size());
            JSONArray netRequest = new JSONArray();
            for (int i = 0; i < dataToFrame.size(); i++) {
                AmbilightNode node = dataToFrame.get(i);
                JSONObject data = new JSONObject();
                try {
                    // frameJsonRequest can return null, and a failed put is caught here, so the
                    // wrapper object is still appended below.
                    data.put(VALUE, node.frameJsonRequest());
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException while framing json request from Data");
                }
                netRequest.put(data);
            }
            return netRequest;
        }
        TLog.w(LOG, "passed object is null");
        return null;
    }

    /**
     * For frame the request for getting text values based on language and
     * country code.
     *
     * @param stringIds   list of string id to get translated value.
     * @param language    input language eg:en
     * @param countryCode input country code eg:CHE
     * @param variant     input locale variant
     * @return json request object
     */
    public static JSONObject frameStringTranslationRequest(String[] stringIds,
                                                           String language, String countryCode, String variant) {
        TLog.i(LOG, "inside frameStringTranslationRequest ids: " + stringIds.length
                + " language: " + language + " countryCode: " + countryCode
                + " variant: " + variant);
        try {
            // Builds one {"string_id": id} object per id in array order, so an empty array gives
            // an empty strings list. Example: ids "a" and "b" give a strings array of two objects,
            // in that order, next to the locale object.
            JSONArray strings = new JSONArray();
            for (int i = 0; i < stringIds.length; i++) {
                JSONObject jobj = new JSONObject();
                jobj.put(STRING_ID, stringIds[i]);
                strings.put(jobj);
            }

            JSONObject locale = new JSONObject();
            locale.put(LANGUAGE, language);
            locale.put(COUNTRY, countryCode);
            locale.put(VARIANT, variant);

            TLog.d(LOG, "frameStringTranslationRequest()==> localeObject: " + locale);
            JSONObject request = new JSONObject();
            request.put(LOCALE, locale);
            request.put(STRINGS, strings);

            return request;
        } catch (JSONException e) {
            TLog.w(LOG, "JSON Exception while frameStringTranslationRequest");
            return null;
        }
    }

    /**
     * Each constant's string value is spelled exactly like its name, so the built-in valueOf and
     * valueOfKey accept the same text; the tree's type field must match one of them.
     */
    public enum NODE_TYPE {
        PARENT_NODE("PARENT_NODE"),
        LIST_NODE("LIST_NODE"),
        SLIDER_NODE("SLIDER_NODE"),
        COLOR_PICKER_NODE("COLOR_PICKER_NODE"),
        MULTIPLE_SLIDER("MULTIPLE_SLIDER"),
        TIME_PICKER("TIME_PICKER"),
        DATE_PICKER("DATE_PICKER"),
        TEXT_ENTRY("TEXT_ENTRY"),
        TOGGLE_NODE("TOGGLE_NODE"),
        WALL_COLOR_NODE("WALL_COLOR_NODE");

        private final String strVal;

        NODE_TYPE(String s) {
            strVal = s;
        }

        @Override
        public String toString() {
            return strVal;
        }

        /**
         * Linear search over the constants; unlike valueOf it returns null for an unknown or null
         * key instead of throwing.
         */
        public static NODE_TYPE valueOfKey(String value) {
            NODE_TYPE[] list = NODE_TYPE.values();
            for (int i = 0; i < list.length; i++) {
                if (TextUtils.equals(list[i].strVal, value)) {
                    return list[i];
                }
            }
            return null;
        }
    }

    /**
     * Base for the type-specific part of a node: setCurrentSettings takes the node's current data
     * object, and getJsonObject frames the stored values back in the shape that was read, for a
     * request.
     */
    public static abstract class MenuObject {

        MenuObject() {
        }

        public abstract void setCurrentSettings(JSONObject data);

        public abstract JSONObject getJsonObject();

    }

    /**
     * Holds what a node gets from the menu tree, including its raw data object as a string and the
     * MenuObject chosen by its type. Every field is final, so changing values live only in the
     * MenuObject and in AmbilightNode.
     */
    public static class NodeStaticStructure {
        private final int mNodeId;
        private final String mStringId;
        private final String mContext;
        private final String mNodeType;
        private final int mParentNode;
        private final List<Integer> mChildIds;
        private final String mData;
        private final String mIcon;

        private final MenuObject mMenuObject;

        /**
         * Reads the required keys in order node_id, context, type, then data; a missing one stops
         * parsing there, leaving it and every later field, the MenuObject included, at 0 or null.
         * string_id and icon are optional and become empty strings when absent. The type must also
         * match a NODE_TYPE name, since valueOf throws IllegalArgumentException for unknown text
         * and only JSONException is caught here.
         */
        NodeStaticStructure(JSONObject obj, List<Integer> childIds, int parentId) {
            int iNodeId = 0;
            String context = null;
            String type = null;
            String data = null;
            String sStringId = null;
            String icon = null;
            MenuObject menuObject = null;

            if (obj != null) {
                try {
                    iNodeId = obj.getInt(NODE_ID);
                    context = obj.getString(CONTEXT);
                    TLog.d(LOG, "NodeStaticStructure: " + context);
                    type = obj.getString(TYPE);
                    icon = obj.optString(ICON);
                    sStringId = obj.optString(STRING_ID);
                    // Keeping data as text lets the second constructor rebuild the same MenuObject
                    // from getData.
                    data = obj.getJSONObject(DATA).toString();
                    TLog.v(LOG, "NodeStaticStructure data: " + data);

                    NODE_TYPE value = NODE_TYPE.valueOf(type);
                    TLog.i(LOG, "NodeStaticStructure value: " + value);
                    // Each type gets its own MenuObject; parent nodes take no data object, and
                    // toggle, text entry, date and time nodes receive it but do not read it.
                    switch (value) {
                        case PARENT_NODE:
                            menuObject = new StaticParentNode();
                            break;
                        case LIST_NODE:
                            menuObject = new ListMenuObject(obj.getJSONObject(DATA));
                            break;
                        case SLIDER_NODE:
                            menuObject = new StaticSliderNode(obj.getJSONObject(DATA));
                            break;
                        case COLOR_PICKER_NODE:
                            menuObject = new StaticColorPickerNode(obj
                                    .getJSONObject(DATA));
                            break;
                        case MULTIPLE_SLIDER:
                            menuObject = new MultipleSliderMenuObject(obj
                                    .getJSONObject(DATA));
                            break;
                        case TIME_PICKER:
                            menuObject = new StaticTimePickerNode(obj.getJSONObject(DATA));
                            break;
                        case DATE_PICKER:
                            menuObject = new StaticDatepickerNode(obj.getJSONObject(DATA));
                            break;
                        case TEXT_ENTRY:
                            menuObject = new StaticTextEntryNode(obj.getJSONObject(DATA));
                            break;
                        case TOGGLE_NODE:
                            menuObject = new StaticToggleNode(obj.getJSONObject(DATA));
                            break;
                        case WALL_COLOR_NODE:
                            menuObject = new StaticWallColorNode(obj.getJSONObject(DATA));
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    TLog.w(LOG, "JSONEXception while parsing NodeStaticStructure");
                }
            } else {
                TLog.w(LOG, "Object null NodeStaticStructure");
            }

            mNodeId = iNodeId;
            mStringId = sStringId;
            mContext = context;
            mNodeType = type;
            mParentNode = parentId;
            mChildIds = childIds;
            mData = data;
            mIcon = icon;
            mMenuObject = menuObject;
        }

        /**
         * Builds a node from stored parts rather than a JSON tree, where data is the JSON text
         * that getData returns. If that text does not parse, obj stays null and is passed to the
         * MenuObject constructor as is; type must be a NODE_TYPE name or valueOf throws.
         */
        NodeStaticStructure(int iNodeId, String type, String sContext,
                            String stringId, String icon, String data, List<Integer> childIds,
                            int parentId) {
            mNodeId = iNodeId;
            mStringId = stringId;
            mContext = sContext;
            mNodeType = type;
            mParentNode = parentId;
            mChildIds = childIds;
            mData = data;
            mIcon = icon;

            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException constructor of Nodestatic structure");
            }

            MenuObject menuObject = null;
            NODE_TYPE value = NODE_TYPE.valueOf(type);
            switch (value) {
                case PARENT_NODE:
                    menuObject = new StaticParentNode();
                    break;
                case LIST_NODE:
                    menuObject = new ListMenuObject(obj);
                    break;
                case SLIDER_NODE:
                    menuObject = new StaticSliderNode(obj);
                    break;
                case COLOR_PICKER_NODE:
                    menuObject = new StaticColorPickerNode(obj);
                    break;
                case MULTIPLE_SLIDER:
                    menuObject = new MultipleSliderMenuObject(obj);
                    break;
                case TIME_PICKER:
                    menuObject = new StaticTimePickerNode(obj);
                    break;
                case DATE_PICKER:
                    menuObject = new StaticDatepickerNode(obj);
                    break;
                case TEXT_ENTRY:
                    menuObject = new StaticTextEntryNode(obj);
                    break;
                case TOGGLE_NODE:
                    menuObject = new StaticToggleNode(obj);
                    break;
                case WALL_COLOR_NODE:
                    menuObject = new StaticWallColorNode(obj);
                    break;
                default:
                    break;
            }

            mMenuObject = menuObject;
        }

        public int getNodeId() {
            return mNodeId;
        }

        public String getContext() {
            return mContext;
        }

        public String getNodeType() {
            return mNodeType;
        }

        public String getIcon() {
            return mIcon;
        }

        public int getParentNode() {
            return mParentNode;
        }

        public String getStringId() {
            return mStringId;
        }

        public String getData() {
            return mData;
        }

        public List<Integer> getChildIds() {
            return mChildIds;
        }

        public MenuObject getMenuObject() {
            return mMenuObject;
        }
    }

    /**
     * Holds the values a node has now, apart from its menu-tree structure;
     * setCurrentSettingsObject reads them from a data object and frameJsonObjectFromData writes
     * them back under the same keys.
     */
    public static abstract class CurrentSettingsObject {

        CurrentSettingsObject() {
        }

        public abstract void setCurrentSettingsObject(JSONObject data);

        public abstract JSONObject frameJsonObjectFromData();
    }

    /**
     * Current state of a parent node: a single int read from and written as activenode_id.
     */
    public static class CurrentParentNode extends CurrentSettingsObject {
        private int mActiveNodeId;

        public int getActiveNodeId() {
            return mActiveNodeId;
        }

        /**
         * A null object or one without the key leaves the previous id, 0 at first, in place.
         */
        private void parseCurrentSettings(JSONObject data) {
            TLog.i(LOG, "parsecurrentsettings of parent node");
            if (data != null) {
                try {
                    mActiveNodeId = data.getInt(ACTIVE_NODE_ID);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in Parent Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Parent node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public void setActiveNodeId(int id) {
            mActiveNodeId = id;
        }

        /**
         * Frames just {"activenode_id": id}; this does not touch the static id kept by
         * parseCurrentSettings.
         */
        @Override
        public JSONObject frameJsonObjectFromData() {
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(ACTIVE_NODE_ID, mActiveNodeId);
                return jobj;

            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Current state of one list entry, kept per entry by StaticListMenuObject.
     */
    public static class CurrentListMenuObject extends CurrentSettingsObject {
        private int mEnumId;
        private String mStringId;
        private String mIcon;
        private boolean mControllable;
        private boolean mAvailable;

        /**
         * Keys are read in order enum_id, controllable, available, each required; a missing one
         * stops there, so it and later fields keep their previous values. string_id and icon are
         * optional and become empty strings when absent. Example: an object with enum_id 2 but no
         * controllable changes only mEnumId, to 2.
         */
        private void parseCurrentSettings(JSONObject data) {
            if (data != null) {
                try {
                    TLog.i(LOG, "parseCurrentSettings()==> " + data.toString());
                    mEnumId = data.getInt(ENUM_ID);
                    mControllable = data.getBoolean("controllable");
                    mAvailable = data.getBoolean("available");
                    mStringId = data.optString(STRING_ID);
                    mIcon = data.optString(ICON);

                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSONEXception  while parsecurrent settings of List node");
                }
            } else {
                TLog.w(LOG,
                        "object null during parsecurrentsettingsof list node");
            }
        }

        CurrentListMenuObject(JSONObject data) {
            super();
            parseCurrentSettings(data);
        }

        /**
         * Used when an entry is built from the static tree; all fields stay at false, 0 or null
         * until setCurrentSettingsObject runs.
         */
        CurrentListMenuObject() {

        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public int getEnumId() {
            return mEnumId;
        }

        public boolean isControllable() {
            return mControllable;
        }

        /**
         * For framing the current values of this list item.
         *
         * @return current values in json object.
         */
        @Override
        public JSONObject frameJsonObjectFromData() {
            // Writes the same lowercase keys parseCurrentSettings reads, so a parsed entry frames
            // back to the values it was given.
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(ENUM_ID, mEnumId);
                jobj.put("controllable", mControllable);
                jobj.put("available", mAvailable);
                jobj.put(STRING_ID, mStringId);
                jobj.put(ICON, mIcon);
                return jobj;
            } catch (JSONException e) {
                TLog.w(LOG,
                        "JSONException while framejson request of CurrentListMenuObject");

            }
            return null;
        }

        public boolean isAvailable() {
            return mAvailable;
        }

        public String getStringId() {
            return mStringId;
        }

        public String getIcon() {
            return mIcon;
        }
    }

    /**
     * Menu object of a LIST_NODE: the entries come once from the static enums array, and each
     * later setCurrentSettings fills the entries' current state, updates the selected value and
     * rebuilds the subset marked available.
     */
    public static class ListMenuObject extends MenuObject {
        private final List<StaticListMenuObject> mListMenuObjects = new ArrayList<>();
        private final List<StaticListMenuObject> mAvailableListMenuObjects = new ArrayList<>();
        /**
         * Stays -1 until a current-settings object carries a non-zero selected_item;
         * getCurrentSetListPosition then falls back to 0.
         */
        private int mCurrentSetValue = -1;
        /**
         * Set by callers through setCustom and cleared whenever the selection from current
         * settings changes.
         */
        private boolean mIsCustom = false;

        public List<StaticListMenuObject> getListMenuObjects() {
            return mListMenuObjects;
        }

        public int getCurrentSetValue() {
            return mCurrentSetValue;
        }

        /**
         * Frames selected_item with the current value and enum_values with each entry's current
         * state in static order, the same two keys setCurrentSettings reads.
         */
        @Override
        public JSONObject getJsonObject() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(SELECTED_ITEM, mCurrentSetValue);
                JSONArray jsonArr = new JSONArray();
                for (int i = 0; i < mListMenuObjects.size(); i++) {
                    JSONObject obj = mListMenuObjects.get(i).getJsonObject();
                    jsonArr.put(obj);
                }
                jobj.put(ENUM_VALUES, jsonArr);

                return jobj;
            } catch (JSONException e) {
                TLog.w(LOG,
                        "JSONException while ;getJsonObject of List menuobject");
            }

            return null;
        }

        /**
         * A missing enums array is caught here and leaves the entry list empty, so later current
         * values have no entries to land on.
         */
        ListMenuObject(JSONObject menuObject) {
            JSONArray array;
            try {
                array = menuObject.getJSONArray(ENUMS);
                parseStaticStructure(array);
            } catch (JSONException e) {
                TLog.w(LOG, "JSOnexception ListMenuObject");
            }

        }

        /**
         * The catch takes any Exception, so an element that is not an object stops the loop while
         * the entries added before it are kept.
         */
        private void parseStaticStructure(JSONArray enumArr) {
            if (enumArr != null) {
                try {
                    for (int i = 0; i < enumArr.length(); i++) {
                        mListMenuObjects.add(new StaticListMenuObject(enumArr.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    TLog.w(LOG, "JSONException while ListMenuObject parse");
                }
            } else {
                TLog.w(LOG,
                        "JSONArray is null :parseStaticStructure,listmenuobject");
            }
        }

        /**
         * Keeps entries whose current state says available, in the order of the full list; entries
         * whose state was never set keep available false and are left out.
         */
        private void frameAvailableListMenuObjects() {
            TLog.i(LOG,"framing available listMenuObjects");
            mAvailableListMenuObjects.clear();
            for (int i = 0; i < mListMenuObjects.size(); i++) {
                CurrentListMenuObject currentListMenuObject = mListMenuObjects.get(i).getCurrentSettings();
                if (currentListMenuObject != null && currentListMenuObject.isAvailable()) {
                    mAvailableListMenuObjects.add(mListMenuObjects.get(i));
                }
            }
        }
        public List<StaticListMenuObject> getAvailableListMenuObjects() {
            return mAvailableListMenuObjects;
        }

        /**
         * To get all the string ids for this list menu object.
         *
         * @return list of string ids.
         */
        public List<String> getAllStringIds() {
            // Adding at index i appends, since the list already holds i items, so ids line up with
            // the full entry list and not with the available subset.
            List<String> stringIds = new ArrayList<>();
            for (int i = 0; i < mListMenuObjects.size(); i++) {
                stringIds.add(i, mListMenuObjects.get(i).getStringId());
            }
            return stringIds;
        }

        /**
         * Returns a position in the available subset, not in the full list, and 0 when the current
         * value is not in it. Example: available enum ids 2, 5, 7 with current value 5 give 1;
         * current value 4 gives 0.
         */
        public int getCurrentSetListPosition() {
            for (int i = 0; i < mAvailableListMenuObjects.size(); i++) {
                if (mCurrentSetValue == mAvailableListMenuObjects.get(i).getEnumId()) {
                    return i;
                }

            }
            return 0;
        }

        public boolean isCustom() {
            return mIsCustom;
        }

        public void setCustom(boolean isCustom) {
            mIsCustom = isCustom;
        }

        /**
         * Changes only the local selection; it is sent when getJsonObject next frames
         * selected_item.
         */
        public void setCurrentSetValue(int currentsetValue) {
            mCurrentSetValue = currentsetValue;
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            TLog.i(LOG,"inside setCurrentSettings");
            JSONObject enumvalue;

            if (data != null) {
                try {
                    // enum_values is required; when it is missing the catch skips the selection
                    // update and the available list is not rebuilt.
                    JSONArray valuesArr = data.getJSONArray(ENUM_VALUES);

                    int numberOfEnumValues = valuesArr.length();
                    // Values are matched to entries by position, not by enum_id, so the array must
                    // list entries in the static order and be no longer than the static list,
                    // since get(i) throws for a position past its end.
                    for (int i = 0; i < numberOfEnumValues; i++) {
                        enumvalue = valuesArr.getJSONObject(i);
                        mListMenuObjects.get(i).setCurrentSettings(enumvalue);
                    }
                    int selectedId = data.optInt(SELECTED_ITEM);
                    TLog.i(LOG,"selected Id: " + selectedId + " current setValue: " + mCurrentSetValue);
                    // a missing selected item reads as zero and is ignored
                    if (selectedId != 0 && selectedId != mCurrentSetValue) {
                        TLog.i(LOG,"selected id and current set valu different: selected id: " + selectedId + " current val: " + mCurrentSetValue);
                        // Example: current value -1 and selected_item 3 set the value to 3 and
                        // clear the custom flag; a second update with 3 changes nothing and leaves
                        // a custom flag set by a caller in place.
                        mIsCustom = false;
                        mCurrentSetValue = selectedId;
                    }
                    // Rebuilt only after all entries have their new state, since availability is
                    // read from that state.
                    frameAvailableListMenuObjects();

                } catch (JSONException e) {
                    TLog.e(LOG, "setCurrentSettings JSONException : " + e.getMessage());
                }
            }
        }

    }

    /**
     * One entry of a list node: enum_id, string_id and icon come from the static tree, and its
     * CurrentListMenuObject holds the values the list's current settings assign to this position.
     */
    public static class StaticListMenuObject extends MenuObject {
        private final int mEnumId;
        private final String mStringId;
        private final String mIcon;
        private final CurrentListMenuObject mCurrentSettings = new CurrentListMenuObject();

        public CurrentListMenuObject getCurrentSettings() {
            return mCurrentSettings;
        }

        /**
         * Frames the current state rather than the static fields, so the enum_id sent is the one
         * last parsed from current settings.
         */
        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }

        public int getEnumId() {
            return mEnumId;
        }

        public String getStringId() {
            return mStringId;
        }

        public String getIcon() {
            return mIcon;
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        /**
         * enum_id is required and becomes 0 when missing; string_id and icon are only read when it
         * is present, as empty strings if absent, and otherwise stay null.
         */
        StaticListMenuObject(JSONObject menuObject) {
            int iEnumId = 0;
            String stringId = null;
            String icon = null;
            if (menuObject != null) {
                try {
                    iEnumId = menuObject.getInt(ENUM_ID);
                    stringId = menuObject.optString(STRING_ID);
                    icon = menuObject.optString(ICON);
                } catch (JSONException e) {
                    TLog.w(LOG, "StaticListMenuObject JSONException while parsing List item: " + menuObject);
                }
            } else {
                TLog.w(LOG, "object null while parsing List item");

            }
            mEnumId = iEnumId;
            mStringId = stringId;
            mIcon = icon;

        }
    }

    /**
     * Current state of a toggle: one boolean under value, read and written with the same key.
     */
    public static class CurrentToggleNode extends CurrentSettingsObject {
        private boolean mCurrentValue;

        CurrentToggleNode() {

        }

        CurrentToggleNode(JSONObject data) {
            parseCurrentSettings(data);
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        /**
         * A null object, or a value that cannot be read as a boolean, leaves the previous state,
         * false at first.
         */
        private void parseCurrentSettings(JSONObject data) {
            if (data == null) {
                TLog.w(LOG, "parse current settings object is null in CurrentToggleNode node");

            } else {
                try {
                    TLog.i(LOG,"parse current settings of toggle node");
                    mCurrentValue = data.getBoolean(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse CurrentToggleNode in CurrentToggleNode Node");
                }
            }

        }

        public boolean getCurrentValue() {
            return mCurrentValue;
        }

        /**
         * Local edit only; it is sent when the owning node is framed again.
         */
        public void setCurrentValue(boolean value) {
            mCurrentValue = value;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(VALUE, mCurrentValue);
                return jobj;

            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Toggle node menu object; the static data object is ignored and all state sits in the
     * CurrentToggleNode returned by getCurrentSettings.
     */
    public static class StaticToggleNode extends MenuObject {
        private final CurrentToggleNode mCurrentSettings = new CurrentToggleNode();

        StaticToggleNode(JSONObject obj) {
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }

        public CurrentToggleNode getCurrentSettings() {
            return mCurrentSettings;
        }
    }

    /**
     * Current state of a text entry node, held as an int under value rather than as a string.
     */
    public static class CurrentTextEntry extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentTextEntry() {

        }

        CurrentTextEntry(JSONObject data) {
            parseCurrentSettings(data);
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        /**
         * A null object, or a value that cannot be read as an int, leaves the previous value, 0 at
         * first.
         */
        private void parseCurrentSettings(JSONObject data) {
            TLog.i(LOG,"patsecurrent settings of current text entry");

            if (data != null) {
                try {
                    mCurrentValue = data.getInt(VALUE);

                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse CurrentTextEntry in CurrentTextEntry Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Text Entry node");

            }

        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(VALUE, mCurrentValue);
                return jobj;

            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
            }
            return null;
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

    }

    /**
     * Text entry menu object; the static data is not read, and the current value is reachable at
     * this level only through framing.
     */
    public static class StaticTextEntryNode extends MenuObject {
        private final CurrentTextEntry mCurrentSettings = new CurrentTextEntry();

        StaticTextEntryNode(JSONObject obj) {
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            if (mCurrentSettings != null){
                return mCurrentSettings.frameJsonObjectFromData();
            } else {
                return null;
            }
        }
    }

    /**
     * Current state of a date picker as three ints under date, month and year.
     */
    public static class CurrentDatePicker extends CurrentSettingsObject {
        private int mDate;
        private int mMonth;
        private int mYear;

        CurrentDatePicker() {

        }

        /**
         * The keys are required and read in order date, month, year; the first missing one stops
         * parsing, so earlier fields take new values and later ones keep old ones. Example: an
         * object with date 5 and no month sets only mDate, to 5.
         */
        private void parseCurrentSettings(JSONObject data) {
            if (data != null) {
                TLog.i(LOG,"parsecureent settings of date picker node");
                try {
                    mDate = data.getInt(DATE);
                    mMonth = data.getInt(MONTH);
                    mYear = data.getInt(YEAR);

                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSON Exception while parse Current settings in Date Picker Node");
                }
            } else {
                TLog.w(LOG,
                        "parse current settings object is null in Date Picker node");

            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public int getDate() {
            return mDate;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getYear() {
            return mYear;
        }

        /**
         * Writes the three fields back under the keys parseCurrentSettings reads.
         */
        @Override
        public JSONObject frameJsonObjectFromData() {
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(DATE, mDate);
                jobj.put(MONTH, mMonth);
                jobj.put(YEAR, mYear);
                return jobj;

            } catch (JSONException e) {
                TLog.d(LOG,
                        "frameJsonObjectFromData JSONException : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Date picker menu object; it ignores the static data and keeps its current values private to
     * its CurrentDatePicker.
     */
    public static class StaticDatepickerNode extends MenuObject {
        private final CurrentDatePicker mCurrentSettings = new CurrentDatePicker();

        StaticDatepickerNode(JSONObject obj) {
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * Current state of a time picker as hour, minute and second ints.
     */
    public static class CurrentTimePicker extends CurrentSettingsObject {
        private int mHour;
        private int mMinute;
        private int mSecond;

        /**
         * Required keys are read in order hour, minute, second, so an object without minute still
         * updates the hour while minute and second keep their old values.
         */
        private void parseCurrentSettings(JSONObject data) {
            TLog.i(LOG,"parse current settings of time picker node");
            if (data != null) {
                try {
                    mHour = data.getInt(HOUR);
                    mMinute = data.getInt(MINUTE);
                    mSecond = data.getInt(SECOND);
                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSON Exception while parse Current settings in Time Picker Node");
                }
            } else {
                TLog.w(LOG,
                        "parse current settings object is null in Time Picker node");

            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        public int getSecond() {
            return mSecond;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            TLog.i(LOG,"insied frameTimePickereObject");
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(HOUR, mHour);
                jobj.put(MINUTE, mMinute);
                jobj.put(SECOND, mSecond);
                return jobj;

            } catch (JSONException e) {
                TLog.d(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
            }
            return null;

        }

    }

    /**
     * Time picker menu object; like the date picker it reads nothing from the static data.
     */
    public static class StaticTimePickerNode extends MenuObject {
        private final CurrentTimePicker mCurrentSettings = new CurrentTimePicker();

        StaticTimePickerNode(JSONObject obj) {
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * Current state of one slider inside a MULTIPLE_SLIDER node: the slider's id and its value.
     */
    public static class CurrentMultipleSliderObject extends CurrentSettingsObject {
        private int mSliderId;
        private int mValue;

        CurrentMultipleSliderObject() {

        }

        CurrentMultipleSliderObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        /**
         * slider_id is read before value; if slider_id is missing neither field changes, and if
         * only value is missing the id still updates.
         */
        private void parseCurrentSettings(JSONObject data) {
            if (data != null) {
                TLog.i(LOG,"parse current setting of slider");
                try {
                    mSliderId = data.getInt(SLIDER_ID);
                    mValue = data.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSONEXception  while parsecurrent settings of List node");
                }
            } else {
                TLog.w(LOG,
                        "object null during parsecurrentsettingsof list node");
            }

        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public int getSliderId() {
            return mSliderId;
        }

        public int getValue() {
            return mValue;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(SLIDER_ID, mSliderId);
                jobj.put(VALUE, mValue);
                return jobj;
            } catch (JSONException e) {
                TLog.w(LOG,
                        "JSONException while framejson request of CurrentListMenuObject");

            }
            return null;
        }
    }

    /**
     * Current state of a color picker, a single int under value; the wall color node keeps its
     * state in this class too.
     */
    public static class CurrentColorPickerNode extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentColorPickerNode() {
        }

        /**
         * A null object or a value that cannot be read as an int keeps the previous value, 0 at
         * first.
         */
        private void parseCurrentSettings(JSONObject data) {
            TLog.i(LOG,"parse current settings of color picker node");

            if (data != null) {
                try {
                    mCurrentValue = data.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSON Exception while parse Current settings in Color Picker Node");
                }
            } else {
                TLog.w(LOG,
                        "parse current settings object is null in Color Picker node");

            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(VALUE, mCurrentValue);
                return jobj;

            } catch (JSONException e) {
                TLog.e(LOG,
                        "frameJsonObjectFromData JSONException : CurrentColorPickerNode"
                                + e.getMessage());

            }
            return null;
        }
    }

    /**
     * Current state of a single slider, an int under value; setCurrentValue changes it locally for
     * the next framing.
     */
    public static class CurrentSliderNode extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentSliderNode() {

        }

        /**
         * The value is not checked against a range here; min, max and step size are held by
         * StaticSliderNode.
         */
        private void parseCurrentSettings(JSONObject data) {

            if (data != null) {
                try {
                    TLog.i(LOG,"parse curren settings of slider node");
                    mCurrentValue = data.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSON Exception while parse Current settings in Slider Node");
                }
            } else {
                TLog.w(LOG,
                        "parse current settings object is null in Slider node");

            }
        }

        public void setCurrentValue(int value) {
            mCurrentValue = value;
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(VALUE, mCurrentValue);
                return jobj;
            } catch (JSONException e) {
                TLog.e(LOG,
                        "frameJsonObjectFromData JSONException : " + e.getMessage());

            }
            return null;
        }

    }

    /**
     * Same value-only shape as CurrentColorPickerNode, one int under value.
     */
    public static class CurrentWallColorNode extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentWallColorNode() {
        }

        private void parseCurrentSettings(JSONObject data) {
            TLog.i(LOG,"parse current settings of current wall color node");
            if (data != null) {
                try {
                    mCurrentValue = data.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in CurrentWallColorNode Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in CurrentWallColorNode node");

            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject data) {
            parseCurrentSettings(data);
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            JSONObject jobj;
            try {
                jobj = new JSONObject();
                jobj.put(VALUE, mCurrentValue);
                return jobj;

            } catch (JSONException e) {
                TLog.e(LOG,
                        "frameJsonObjectFromData JSONException : " + e.getMessage());

            }
            return null;
        }
    }

    /**
     * Menu object of a MULTIPLE_SLIDER node: the static sliders array builds one entry per slider,
     * and the current values array is applied to those entries by position.
     */
    public static class MultipleSliderMenuObject extends MenuObject {
        private final List<StaticMultipleSliderObject> mMultipleSliderMenuObjectsMenuObjects = new ArrayList<>();

        @Override
        public void setCurrentSettings(JSONObject data) {
            // The values array is matched by index, not by slider_id, and must be no longer than
            // the sliders list, since get(i) throws past its end.
            if (data != null) {
                JSONArray valuesArr;
                try {
                    valuesArr = data.getJSONArray(VALUES);
                    for (int i = 0; i < valuesArr.length(); i++) {
                        mMultipleSliderMenuObjectsMenuObjects.get(i).setCurrentSettings(valuesArr.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    TLog.i(LOG,
                            "JSONException while setCurrentSettings MultipleSliderMenuObject");
                }
            }
        }

        /**
         * Frames {"values": [...]} with each slider's current id and value in static order, the
         * shape setCurrentSettings reads.
         */
        @Override
        public JSONObject getJsonObject() {
            try {
                JSONObject jobj = new JSONObject();
                JSONArray jsonArr = new JSONArray();
                for (int i = 0; i < mMultipleSliderMenuObjectsMenuObjects.size(); i++) {
                    JSONObject obj = mMultipleSliderMenuObjectsMenuObjects.get(i).getJsonObject();
                    jsonArr.put(obj);
                }
                jobj.put(VALUES, jsonArr);
                return jobj;
            } catch (JSONException e) {
                TLog.w(LOG,
                        "JSONException while ;getJsonObject of List menuobject");
            }

            return null;
        }

        /**
         * A missing sliders array is caught here and leaves the list empty.
         */
        MultipleSliderMenuObject(JSONObject data) {
            try {
                JSONArray jarr = data.getJSONArray(SLIDERS);
                parseStaticStructure(jarr);

            } catch (JSONException e) {
                TLog.w(LOG, "JSOnexception ListMenuObject");
            }
        }

        /**
         * Catching any Exception keeps the sliders parsed before a bad element and drops that
         * element and the rest.
         */
        private void parseStaticStructure(JSONArray array) {
            if (array != null) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        mMultipleSliderMenuObjectsMenuObjects.add(new StaticMultipleSliderObject(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    TLog.w(LOG,
                            "JSONException while MultipleSliderMenuObject parse");
                }
            } else {
                TLog.w(LOG,
                        "JSONArray is null :parseStaticStructure,MultipleSliderMenuObject");
            }
        }
    }

    /**
     * Menu object of a SLIDER_NODE: range limits come from data.slider_data, and the current value
     * sits in a CurrentSliderNode.
     */
    public static class StaticSliderNode extends MenuObject {
        private final int mMinVal;
        private final int mMaxVal;
        private final int mStepSize;
        private final CurrentSliderNode mCurrentSettings = new CurrentSliderNode();

        /**
         * min, max and step_size are all required and read in that order; a missing one leaves it
         * and the later ones at 0. Example: slider_data with min 0 and max 100 but no step_size
         * yields 0, 100 and a step of 0.
         */
        StaticSliderNode(JSONObject obj) {
            int iMinVal = 0;
            int iMaxVal = 0;
            int iStepSize = 0;
            if (obj != null) {
                try {
                    JSONObject sliderDataObj = obj.getJSONObject(SLIDER_DATA);
                    iMinVal = sliderDataObj.getInt(MIN_VAL);
                    iMaxVal = sliderDataObj.getInt(MAX_VAL);
                    iStepSize = sliderDataObj.getInt(STEP_SIZE);
                } catch (JSONException e) {
                    TLog.w(LOG,
                            "JSONexception:StaticSliderNode ");
                }

            } else {
                TLog.w(LOG,
                        "passed object null:StaticSliderNode ");
            }
            mMinVal = iMinVal;
            mMaxVal = iMaxVal;
            mStepSize = iStepSize;
        }

        public int getMaxVal() {
            return mMaxVal;
        }

        public int getStepSize() {
            return mStepSize;
        }

        public int getMinVal() {
            return mMinVal;
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }

        public CurrentSliderNode getCurrentSettings() {
            return mCurrentSettings;
        }
    }

    /**
     * Parent node menu object; it has no static data, and its state is the activenode_id held in
     * CurrentParentNode.
     */
    public static class StaticParentNode extends MenuObject {
        private CurrentParentNode mCurrentSettings = new CurrentParentNode();

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }

        public CurrentParentNode getCurrentSettings() {
            return mCurrentSettings;
        }
    }

    /**
     * Color picker menu object; the static colors array is kept as ints, and the current value
     * lives in CurrentColorPickerNode.
     */
    public static class StaticColorPickerNode extends MenuObject {
        private final List<Integer> mColors = new ArrayList<>();
        private final CurrentColorPickerNode mCurrentSettings = new CurrentColorPickerNode();

        StaticColorPickerNode(JSONObject obj) {
            parseStaticStructure(obj);

        }

        /**
         * A missing colors array or an element that cannot be read as an int is caught, keeping
         * the colors read before it.
         */
        private void parseStaticStructure(JSONObject obj) {
            JSONArray colorsArr;
            if (obj != null) {
                try {
                    colorsArr = obj.getJSONArray("colors");
                    for (int j = 0; j < colorsArr.length(); j++) {
                        mColors.add(colorsArr.getInt(j));
                    }
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException StaticColorPickerNode");
                }
            } else {
                TLog.w(LOG, "obj null,StaticColorPickerNode ");

            }
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * Wall color menu object, built and updated like the color picker node, with the same
     * value-only current state.
     */
    public static class StaticWallColorNode extends MenuObject {
        private final List<Integer> mColors = new ArrayList<>();
        private final CurrentColorPickerNode mCurrentSettings = new CurrentColorPickerNode();

        StaticWallColorNode(JSONObject obj) {
            parseStaticStructure(obj);

        }

        private void parseStaticStructure(JSONObject obj) {
            JSONArray colorsArr;
            if (obj != null) {
                try {
                    colorsArr = obj.getJSONArray("colors");
                    for (int j = 0; j < colorsArr.length(); j++) {
                        mColors.add(colorsArr.getInt(j));
                    }
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException StaticColorPickerNode");
                }
            } else {
                TLog.w(LOG, "obj null,StaticColorPickerNode ");

            }
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * One slider of a MULTIPLE_SLIDER node, with its own id and range from the static sliders
     * array and its current value in CurrentMultipleSliderObject.
     */
    public static class StaticMultipleSliderObject extends MenuObject {
        private final int mSliderId;
        private final int mMinVal;
        private final int mMaxVal;
        private final int mStepSize;
        private final CurrentMultipleSliderObject mCurrentSettings = new CurrentMultipleSliderObject();


        /**
         * slider_id, slider_data, min and max are required in that order; step_size is optional
         * here and becomes 0 when absent, unlike StaticSliderNode where it is required.
         */
        StaticMultipleSliderObject(JSONObject obj) {
            int iSliderId = 0;
            int iMinVal = 0;
            int iMaxVal = 0;
            int iStepSize = 0;
            if (obj != null) {
                try {
                    iSliderId = obj.getInt(SLIDER_ID);
                    JSONObject sliderDataObj = obj.getJSONObject(SLIDER_DATA);
                    iMinVal = sliderDataObj.getInt(MIN_VAL);
                    iMaxVal = sliderDataObj.getInt(MAX_VAL);
                    iStepSize = sliderDataObj.optInt(STEP_SIZE);

                } catch (JSONException e) {
                    TLog.w(LOG,
                            "StaticMultipleSliderObject JSONException while parsing List item: " + obj);
                }
            } else {
                TLog.w(LOG, "object null while parsing List item");

            }
            mSliderId = iSliderId;
            mMinVal = iMinVal;
            mMaxVal = iMaxVal;
            mStepSize = iStepSize;
        }

        public int getSliderId() {
            return mSliderId;
        }

        @Override
        public void setCurrentSettings(JSONObject data) {
            mCurrentSettings.setCurrentSettingsObject(data);
        }

        public int getMinVal() {
            return mMinVal;
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }

        public int getMaxVal() {
            return mMaxVal;
        }

        public int getStepSize() {
            return mStepSize;

        }
    }

    /**
     * Node stored in the map built by parseMenuTree; it adds the node-level current flags and
     * texts to the static structure and forwards the data part of current values to its
     * MenuObject.
     */
    public static class AmbilightNode extends NodeStaticStructure {
        private boolean mAvailable;
        private boolean mControllable;

        private String mCurrentStringId;
        private String mCurrentIcon;

        public AmbilightNode(JSONObject obj, List<Integer> childIds, int parentId) {
            super(obj, childIds, parentId);
        }

        public AmbilightNode(int iNodeId, String type, String sContext,
                             String stringId, String icon, String data, List<Integer> childIds,
                             int parentId) {
            super(iNodeId, type, sContext, stringId, icon, data, childIds, parentId);
        }

        public boolean isAvailable() {
            return mAvailable;
        }

        /**
         * Changes the flag locally; it is sent by the next frameJsonRequest.
         */
        public void setAvailable(boolean available) {
            mAvailable = available;
        }

        public boolean isControllable() {
            return mControllable;
        }

        public String getCurrentStringId() {
            return mCurrentStringId;
        }

        public String getCurrentIcon() {
            return mCurrentIcon;
        }


        /**
         * Reads Controllable and Available, both required, before the optional string_id and icon,
         * then hands data to the MenuObject; a missing flag stops before the MenuObject is
         * updated. A missing data object is passed on as null, which every MenuObject type created
         * in NodeStaticStructure ignores.
         */
        public void setCurrentSettings(JSONObject data) {
            TLog.i(LOG,"inside set current settings: ");

            try {
                mControllable = data.getBoolean(CONTROLLABLE);
                mAvailable = data.getBoolean(AVAILABLE);
                mCurrentStringId = data.optString(STRING_ID);
                mCurrentIcon = data.optString(ICON);
                if (getMenuObject() != null) {
                    getMenuObject().setCurrentSettings(data.optJSONObject(DATA));
                } else {
                    TLog.i(LOG, "getMenuobject is null");
                }
                TLog.i(LOG,"currentSettings set to menuobject");
            } catch (JSONException e) {
                TLog.w(LOG,
                        "JSONExcpetion while setCurrentSettings in AmbilightNode: " + e.getMessage());
            }

        }
        /**
         * Builds the value object for one node under the keys parseCurrentSettings and
         * setCurrentSettings read; the icon comes from the static tree, while string_id is the
         * current one. data is added only when a MenuObject exists, so a node whose static parse
         * failed is framed without it.
         */
        public JSONObject frameJsonRequest() {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put(NODEID, getNodeId());
                jobj.put(CONTROLLABLE, mControllable);
                jobj.put(AVAILABLE, mAvailable);
                jobj.put(STRING_ID, mCurrentStringId);
                jobj.put(ICON, getIcon());
                if (getMenuObject() != null) {
                    jobj.put(DATA, getMenuObject().getJsonObject());
                    return jobj;
                } else {
                    return jobj;
                }
            } catch (JSONException e) {
                TLog.w(LOG, "JSON Exception while getJsonObject");
            }
            return null;
        }
    }
}
