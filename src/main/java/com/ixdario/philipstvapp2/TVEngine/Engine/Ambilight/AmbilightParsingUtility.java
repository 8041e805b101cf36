/*
 * Turns the menu and settings JSON that a TV reports for its ambilight into a flat map of menu
 * nodes, and turns edited nodes back into request JSON. parseMenuTree first searches the full menu
 * for the subtree whose context is ambilight. It then walks that subtree depth-first, creating one
 * AmbilightNode per JSON node, keyed by node_id and linked to its parent id and child ids.
 * parseCurrentSettings must run after that map exists: it looks each settings entry up by id and
 * hands it to the node, which passes the data part on to the type-specific MenuObject chosen when
 * the node was built. Leaf MenuObject types pair fixed menu structure with a CurrentSettingsObject
 * that holds the live values, while list and multi-slider types hold per-item objects that do the
 * same. frameJsonRequestFromData reads those live values back out with the same keys, and
 * parseCurrentSettings also records a class-wide active node id that getActivenodeId returns.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses ambilight menu and settings json objects and frames json requests from them
 */
public final class AmbilightParsingUtility {
    private static final String LOG = "AmbilightParsingUtility";

    /**
     * Node-level settings keys are capitalized, while list entries use lowercase controllable and
     * available keys in CurrentListMenuObject. AmbilightNode reads and writes with these same
     * constants, so the keys it sends match the keys it received.
     */
    private static final String AVAILABLE = "Available";
    private static final String CONTROLLABLE = "Controllable";

    /**
     * Types of ambilight menu nodes
     */
    public enum NODE_TYPE {
        /**
         * Each constant's text equals its own name, so valueOfKey and Enum.valueOf both accept the
         * same type strings from the TV, and toString returns that string.
         */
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

        private final String mName;

        NODE_TYPE(String text) {
            this.mName = text;
        }

        @Override
        public String toString() {
            return this.mName;
        }

        /**
         * Does a linear search over the constants, comparing the stored text. It returns null
         * rather than throwing when nothing matches, and TextUtils.equals lets a null key also
         * yield null.
         */
        public static NODE_TYPE valueOfKey(String key) {
            for (NODE_TYPE node_type : NODE_TYPE.values()) {
                if (TextUtils.equals(node_type.mName, key)) {
                    return node_type;
                }
            }
            return null;
        }
    }


    /**
     * Expects the menu response to wrap its root under the node key. Returns null when that key is
     * missing or when no ambilight context is found anywhere below it. Otherwise the ambilight
     * node becomes the root with parent id -1, which marks it as having no parent inside the map.
     */
    public static HashMap<Integer, AmbilightNode> parseMenuTree(JSONObject obj) {
        TLog.i(LOG, "parseMenuTree()==> " + obj);
        JSONObject nodeobj = obj.optJSONObject(NODE_TAGS.NODE);
        if (nodeobj != null) {
            JSONObject ambNode = findAmbilightTree(nodeobj);
            if (ambNode != null) {
                HashMap<Integer, AmbilightNode> idToNodesMap = new HashMap<>();
                // The same map instance is filled in place through the whole recursion. The
                // returned reference can still be null when the root is a parent node whose data
                // or nodes array is missing, or whose children fail to parse.
                idToNodesMap = parseAmbilightTree(idToNodesMap, ambNode, -1);
                TLog.i(LOG, "parseMenuTree()==> number of nodes: " + (idToNodesMap != null ? idToNodesMap.size() : 0));
                return idToNodesMap;
            } else {
                TLog.i(LOG, "parseMenuTree()==> ambilight object not found");
            }
        } else {
            TLog.i(LOG, "parseMenuTree()==> nodeobj is null in menu");
        }
        return null;
    }

    /**
     * Searches depth-first in pre-order: the current object is checked before its children, and
     * children are tried in array order until one subtree yields a match, so the first ambilight
     * context in document order wins. For example, with children A (no match, but with an
     * ambilight child) and B (ambilight), the node under A is returned and B is never visited.
     */
    private static JSONObject findAmbilightTree(JSONObject obj) {
        JSONObject ambilight = null;

        String context = obj.optString(NODE_TAGS.CONTEXT);
        if (CONTEXT_AMBILIGHT.equals(context)) {
            return obj;
        }
        JSONObject data = obj.optJSONObject(NODE_TAGS.DATA);
        if (data != null) {
            JSONArray children;
            children = data.optJSONArray(NODE_TAGS.NODES);
            if (children != null) {
                try {
                    int i = 0;
                    // The loop stops as soon as a match is found. A child that cannot be read as
                    // an object throws and ends the scan at this level with no match, but the
                    // caller's own loop still goes on to its next sibling.
                    while (ambilight == null && i < children.length()) {
                        JSONObject child = children.getJSONObject(i);
                        ambilight = findAmbilightTree(child);
                        i++;
                    }
                } catch (JSONException exp) {
                    TLog.w(LOG, "JSON Exception while finding AMbilight tree");
                }
            }
        }
        return ambilight;
    }


    /**
     * Builds the map top-down: a node is stored before its children, each child receives this
     * node's id as its parent, and children are recursed in array order. Any type other than
     * PARENT_NODE is stored as a leaf with null child ids, even if it has nested nodes. Keys are
     * node_id values, so a repeated id replaces the earlier entry. Example: parent 10 at the root
     * with children 11 and 12 yields 10 (children [11, 12], parent -1), 11 (parent 10) and 12
     * (parent 10).
     */
    private static HashMap<Integer, AmbilightNode> parseAmbilightTree(HashMap<Integer, AmbilightNode> idToNodesMap, JSONObject tree, int parentNodeId) {
        AmbilightNode NodeData;
        TLog.d(LOG, "parseAmbilightTree()");
        TLog.d(LOG, "parseAmbilightTree()==> Parsing context: " + tree.optString(NODE_TAGS.CONTEXT));
        // A missing type does not equal PARENT_NODE, so such a node is stored as a leaf.
        if (!tree.optString(NODE_TAGS.TYPE).equals(NODE_TYPE.PARENT_NODE.toString())) {
            // The node constructor reads node_id itself and falls back to 0 when it is absent, so
            // leaves lacking an id all land under key 0 and replace each other.
            NodeData = new AmbilightNode(tree, null, parentNodeId);
            idToNodesMap.put(NodeData.getNodeId(), NodeData);
            TLog.i(LOG, "parseAmbilightTree()==> added to hashmap");
            return idToNodesMap;
        } else {
            JSONObject data = tree.optJSONObject(NODE_TAGS.DATA);
            if (data != null) {
                JSONArray children = data.optJSONArray(NODE_TAGS.NODES);
                if (children != null) {
                    try {
                        // getChildIds handles its own JSON errors and may return a shorter list.
                        // Child ids are gathered from the raw array before any child is parsed,
                        // and that list is what the stored parent exposes through getChildIds.
                        List<Integer> childIds = getChildIds(children);
                        NodeData = new AmbilightNode(tree, childIds, parentNodeId);
                        idToNodesMap.put(NodeData.getNodeId(), NodeData);
                        TLog.i(LOG, "parseAmbilightTree()==> added AmbilightNode to idToNodesMap");
                        // Children are linked to the id read by the node constructor, which is the
                        // same key the parent was stored under.
                        int parentid = NodeData.getNodeId();
                        int length = children.length();
                        TLog.i(LOG, "parseAmbilightTree()==> length: " + length);
                        for (int i = 0; i < length; i++) {
                            // The recursive result is ignored, so a child subtree that returns
                            // null does not stop its later siblings from being added to the shared
                            // map.
                            parseAmbilightTree(idToNodesMap, children.getJSONObject(i), parentid);
                        }
                        TLog.i(LOG, "parseAmbilightTree()==> parsed all data: numberOfNodes: " + idToNodesMap.size());
                    } catch (JSONException exp) {
                        TLog.w(LOG, "exception while recursively parsing the treee " + exp.getMessage());
                        return null;
                    }

                } else {
                    NodeData = new AmbilightNode(tree, null, parentNodeId);
                    idToNodesMap.put(NodeData.getNodeId(), NodeData);
                    TLog.i(LOG, "added");
                    TLog.i(LOG, "data for this parent node is null");
                    return null;
                }
            } else {
                TLog.w(LOG, "data object is null");
                return null;
            }
        }
        return idToNodesMap;
    }

    /**
     * Parse all the current settings objects in Array and set them to the respective AmbilightNode values in the passed hashmap
     *
     * @param values         Subnode values array
     * @param idToAmbNodeMap Hashmap we created while parsing ambilight menu tree
     * @return The complete Hashmap containing current settings set to Ambilightnodes corresponding to their ids
     */
    public static Map<Integer, AmbilightNode> parseCurrentSettings(JSONArray values, Map<Integer, AmbilightNode> idToAmbNodeMap) {
        JSONObject entry;
        JSONObject value;
        if (values != null) {
            TLog.i(LOG, "inside parseCurrentSettings: " + values.length() + " values: " + values.toString());
            // Tracks whether any entry in this batch carried an active node id. When none did, the
            // class-wide value is reset to 0 instead of keeping an id from an earlier call.
            boolean isHasActiveNode = false;
            for (int i = 0; i < values.length(); i++) {
                entry = values.optJSONObject(i);
                if (entry != null) {
                    try {
                        // Each entry wraps its settings under value. An entry without it throws,
                        // is logged and skipped, and the loop goes on with the next entry.
                        value = entry.getJSONObject(VALUE);
                        if (value != null) {
                            TLog.i(LOG, "Value : " + value.toString());
                            // Settings use the Nodeid key, not the menu's node_id key. optInt
                            // yields 0 when the key is absent, so such an entry is looked up under
                            // id 0.
                            int id = value.optInt(NODEID);
                            TLog.i(LOG, "id: " + id);
                            if (value.has(DATA)) {
                                JSONObject data = value.getJSONObject(DATA);
                                // When several entries carry activenode_id, the last one in array
                                // order wins. The id is recorded even if the entry's node is not
                                // in the map.
                                if (data != null && data.has(ACTIVE_NODE_ID)) {
                                    ActivenodeId = data.getInt(ACTIVE_NODE_ID);
                                    isHasActiveNode = true;
                                    TLog.i(LOG, "ActivenodeId=" + ActivenodeId);
                                }
                            }
                            // Only nodes already created by parseMenuTree are updated; ids without
                            // a node are logged and dropped. The menu tree must therefore be
                            // parsed before settings are applied.
                            AmbilightNode node = idToAmbNodeMap.get(id);
                            if (node != null) {
                                TLog.i(LOG, "Setting current setting for: " + node.getContext());
                                node.setCurrentSettings(value);
                                idToAmbNodeMap.put(id, node);
                                TLog.i(LOG, "current settings updated for : " + node.getContext() + " full data: " + value.toString());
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
            if (!isHasActiveNode) {
                TLog.i(LOG, "isHasActiveNode=" + isHasActiveNode);
                ActivenodeId = 0;
            }
        } else {
            TLog.w(LOG, "values array cant be null");
        }
        // The passed map is modified in place and returned. A null values array leaves both the
        // map and the active node id untouched.
        return idToAmbNodeMap;
    }

    /**
     * Class-wide state written only by parseCurrentSettings and shared by every caller. It holds
     * the last activenode_id seen in the most recent call with a non-null values array, or 0 when
     * that array had none or before any call.
     */
    private static int ActivenodeId;

    public static int getActivenodeId() {
        return ActivenodeId;
    }

    /**
     * When the data json object contains "nodes" as an array, this function will give you the array of list of children ids in integer list format
     *
     * @param children The nodes array extracted from data json object
     * @return List of integer values of id of children of the provided nodes array coming under data json object
     */
    public static List<Integer> getChildIds(JSONArray children) {
        // The list is created before the loop, so when an entry is not an object or lacks node_id,
        // the ids read so far are returned. For [{node_id: 5}, {node_id: 6}, {}] the result is [5,
        // 6]. A null array yields null, while an empty array yields an empty list.
        List<Integer> childIds = null;
        if (children != null) {
            TLog.i(LOG, "getChildIds()==> " + children.length());
            try {
                childIds = new ArrayList<>();
                for (int i = 0; i < children.length(); i++) {
                    childIds.add(children.getJSONObject(i).getInt(NODE_ID));
                }
                TLog.i(LOG, "getChildIds()==> number of children : " + childIds.size());
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException while getchildids");
            }
        } else {
            TLog.w(LOG, "getChildIds()==> data doesn't have an array");
        }
        return childIds;
    }

    /**
     * If you want to prepare a request from the data values you have got, this function will take the data list and prepare it into a JsonArray object
     *
     * @param list List containing all the ambilight nodes you have updated/want to update
     * @return Json request object you can send to TV in the request format specified for ambilight stuff
     */
    public static JSONArray frameJsonRequestFromData(List<AmbilightNode> list) {
        // Wraps each node's request under the value key, matching the per-entry shape that
        // parseCurrentSettings unwraps, and keeps the list order. An object is appended for every
        // node, even when putting its request fails. A null list returns null, while an empty list
        // returns an empty array.
        JSONArray jsonArray;
        if (list != null) {
            TLog.i(LOG, "number of updates to be sent: " + list.size());
            jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                AmbilightNode node = list.get(i);
                JSONObject updateObject = new JSONObject();
                try {
                    updateObject.put(VALUE, node.frameJsonRequest());
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException while framing json request from Data");
                }
                jsonArray.put(updateObject);
            }
        } else {
            TLog.w(LOG, "passed object is null");
            return null;
        }
        return jsonArray;
    }


    /**
     * Builds {locale: {language, country, variant}, strings: [{string_id: id}, ...]}, with one
     * strings entry per id in array order; for ids [x, y] the strings array holds two objects.
     * Returns null if building any part throws a JSONException.
     */
    public static JSONObject frameStringTranslationRequest(String[] ids, String language, String countryName, String variant) {
        TLog.i(LOG, "inside frameStringTranslationRequest ids: " + ids.length + " language: " + language + " countryCode: " + countryName + " variant: " + variant);
        try {
            JSONArray stringIds = new JSONArray();
            for (int i = 0; i < ids.length; i++) {
                JSONObject id = new JSONObject();
                id.put(STRING_ID, ids[i]);
                stringIds.put(id);
            }
            JSONObject localeObject = new JSONObject();
            localeObject.put(LANGUAGE, language);
            localeObject.put(COUNTRY, countryName);
            localeObject.put(VARIANT, variant);
            TLog.d(LOG, "frameStringTranslationRequest()==> localeObject: " + localeObject);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(LOCALE, localeObject);
            jsonObject.put(STRINGS, stringIds);
            return jsonObject;
        } catch (JSONException e) {
            TLog.w(LOG, "JSON Exception while frameStringTranslationRequest");
        }
        return null;
    }

    /**
     * Context value that marks the root of the ambilight subtree inside the full menu;
     * findAmbilightTree compares against it exactly.
     */
    private final static String CONTEXT_AMBILIGHT = "ambilight";

    /**
     * Tags in the menu JsonObject received from the TV
     */
    private final static class NODE_TAGS {
        private static final String NODE = "node";
        private static final String DATA = "data";
        private static final String CONTEXT = "context";
        private static final String TYPE = "type";
        private static final String NODES = "nodes";
        private static final String COLORS = "colors";
    }

    private static final String ACTIVE_NODE_ID = "activenode_id";
    private static final String ENUM_VALUES = "enum_values";
    private static final String ENUM_ID = "enum_id";
    private static final String VALUES = "values";
    private static final String VALUE = "value";
    /**
     * Settings entries and outgoing requests identify nodes by this key, while the static menu
     * structure uses node_id.
     */
    private static final String NODEID = "Nodeid";
    private static final String RIGHT = "right";
    private static final String BOTTOM = "bottom";
    private static final String LEFT = "left";
    private static final String TOP = "top";

    private static final String LAYERS = "layers";
    private static final String NUM_VERTICAL_PIXELS = "numberofverticallines";
    private static final String NUM_HORIZONTAL_PIXELS = "numberofhorizontalpixels";

    /**
     * Optional object holding the grid dimensions; parseTopology skips it when it is absent.
     */
    private static final String GRIDSIZE = "gridsize";
    private static final String NODES = "nodes";
    private static final String TYPE = "type";
    private static final String DATA = "data";
    private static final String CONTEXT = "context";
    private static final String NODE_ID = "node_id";


    private AmbilightParsingUtility() {
    }

    /**
     * Array of list entries in the static data of a list node; each element must carry an enum_id.
     */
    private static final String ENUMS = "enums";

    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String STEP_SIZE = "step_size";

    /**
     * Static slider bounds sit in a nested object under this key, both for a single slider and for
     * each multiple-slider entry.
     */
    private static final String SLIDER_DATA = "slider_data";
    private static final String SLIDER_ID = "slider_id";

    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECOND = "second";

    private static final String DATE = "date";
    private static final String MONTH = "month";
    private static final String YEAR = "year";

    /**
     * Enum id of the chosen list entry. ListMenuObject treats 0, or an absent key, as no new
     * selection.
     */
    private static final String SELECTED_ITEM = "selected_item";

    private static final String LOCALE = "locale";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY = "country";
    private static final String VARIANT = "variant";
    private static final String STRINGS = "strings";
    private static final String STRING_ID = "string_id";
    private static final String ICON = "icon";
    private static final String SLIDERS = "sliders";

    /**
     * Returns null only for null capabilities. The five integers layers, left, top, right and
     * bottom are required and read in that order. The first missing one throws, the remaining
     * setters are skipped, and the partly filled Topology is still returned. The grid size is
     * optional, and within it the horizontal count is set before the vertical one.
     */
    public static Topology parseTopology(JSONObject capabilities) {
        Topology topology = null;
        if (capabilities != null) {
            topology = new Topology();
            try {
                topology.setLayers(capabilities.getInt(LAYERS));

                topology.setLeft(capabilities.getInt(LEFT));
                topology.setTop(capabilities.getInt(TOP));
                topology.setRight(capabilities.getInt(RIGHT));
                topology.setBottom(capabilities.getInt(BOTTOM));

                JSONObject gridSize = capabilities.optJSONObject(GRIDSIZE);
                if (gridSize != null) {
                    topology.setNumberOfHorizontalPixels(gridSize.getInt(NUM_HORIZONTAL_PIXELS));
                    topology.setNumberOfVerticalPixels(gridSize.getInt(NUM_VERTICAL_PIXELS));
                }
            } catch (JSONException e) {
                TLog.e(LOG, "ERROR while parsing topology");
            }
        }
        return topology;
    }

    /**
     * Adds the mutable per-node settings (controllable, available, current string id and icon) to
     * the fixed structure parsed from the menu. parseAmbilightTree uses the first constructor.
     * These fields hold only their defaults (false and null) until setCurrentSettings runs.
     */
    public static class AmbilightNode extends NodeStaticStructure {
        private boolean mControllable;
        private String mCurrentStringId;
        private String mCurrentIcon;
        private boolean mAvailable;

        public AmbilightNode(JSONObject rootTree, List<Integer> childIds, int parentNodeId) {
            super(rootTree, childIds, parentNodeId);
        }

        public AmbilightNode(int nodeId, String nodeType, String context, String stringId, String iconId, String data, List<Integer> childIds, int parentNodeId) {
            super(nodeId, nodeType, context, stringId, iconId, data, childIds, parentNodeId);
        }

        public boolean isAvailable() {
            return mAvailable;
        }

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
         * Controllable and Available are required booleans and are read first. If Controllable is
         * missing, nothing changes. If only Available is missing, the controllable flag is updated
         * while the string id, icon and menu values keep their old values. The data sub-object, or
         * null when it is absent, goes to the type-specific menu object, which keeps its values on
         * null.
         */
        public void setCurrentSettings(JSONObject currentSettings) {
            TLog.i(LOG, "inside set current settings: ");
            try {
                mControllable = currentSettings.getBoolean(CONTROLLABLE);
                mAvailable = currentSettings.getBoolean(AVAILABLE);
                mCurrentStringId = currentSettings.optString(STRING_ID);
                mCurrentIcon = currentSettings.optString(ICON);
                if (getMenuObject() != null)
                    getMenuObject().setCurrentSettings(currentSettings.optJSONObject(DATA));
                else
                    TLog.i(LOG, "getMenuobject is null");
                TLog.i(LOG, "currentSettings set to menuobject");
            } catch (JSONException e) {
                TLog.w(LOG, "JSONExcpetion while setCurrentSettings in AmbilightNode: " + e.getMessage());
            }
        }

        /**
         * Writes the same keys that setCurrentSettings reads, with the node id under Nodeid. The
         * string id comes from the current settings, while the icon comes from the static menu
         * structure. The data key is added only when a menu object exists, and its content is
         * whatever that object's getJsonObject builds. A JSON failure returns null.
         */
        public JSONObject frameJsonRequest() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(NODEID, getNodeId());
                jsonObject.put(CONTROLLABLE, mControllable);
                jsonObject.put(AVAILABLE, mAvailable);
                jsonObject.put(STRING_ID, mCurrentStringId);
                jsonObject.put(ICON, getIcon());
                if (getMenuObject() != null) {
                    JSONObject menuObject = getMenuObject().getJsonObject();
                    jsonObject.put(DATA, menuObject);
                }
            } catch (JSONException e) {
                TLog.w(LOG, "JSON Exception while getJsonObject");
                return null;
            }
            return jsonObject;
        }
    }

    /**
     * Holds the parts of a menu node that come from the menu response and are not reassigned
     * afterwards. Every field is final, and mutable values live inside the MenuObject selected by
     * node type.
     */
    public static class NodeStaticStructure {
        private final int mNodeId;

        private final String mNodeType;
        private final List<Integer> mChildIds;
        private final String mData;
        private final String mIcon;
        private final MenuObject mMenuObject;
        private final String mStringId;
        private final String mContext;
        private final int mParentNode;

        /**
         * Required keys are read in the order node_id, context, type and data, then the type is
         * mapped to a MenuObject. Results are gathered in locals and assigned after the try, so
         * every final field is set exactly once even when parsing stops early. Values read before
         * a failure are kept, and the rest stay 0 or null. For example, a node missing data keeps
         * its id, context, type, icon and string id, but has null data and no menu object.
         */
        NodeStaticStructure(JSONObject node, List<Integer> childIds, int parenNodeId) {
            MenuObject parsedMenuObject = null;
            String data = null;
            String nodeType = null;
            String context = null;
            int nodeId = 0;
            String icon = null;
            String stringId = null;
            if (node != null) {
                try {
                    nodeId = node.getInt(NODE_ID);
                    context = node.getString(NODE_TAGS.CONTEXT);
                    TLog.d(LOG, "NodeStaticStructure: " + context);
                    nodeType = node.getString(NODE_TAGS.TYPE);

                    icon = node.optString(ICON);
                    stringId = node.optString(STRING_ID);
                    // Data is stored as JSON text, which is the form the second constructor parses
                    // back into an object.
                    data = node.getJSONObject(DATA).toString();
                    TLog.v(LOG, "NodeStaticStructure data: " + data);
                    // The type must equal a constant name exactly. An unknown name makes
                    // Enum.valueOf throw IllegalArgumentException, which the catch below handles
                    // by leaving the menu object null.
                    NODE_TYPE nodeTypeValue = NODE_TYPE.valueOf(nodeType);
                    TLog.i(LOG, "NodeStaticStructure value: " + nodeTypeValue);
                    // Each type is built from the node's data object; a parent node needs no
                    // static data.
                    switch (nodeTypeValue) {

                        case LIST_NODE:
                            parsedMenuObject = new ListMenuObject(node.getJSONObject(DATA));
                            break;
                        case MULTIPLE_SLIDER:
                            parsedMenuObject = new MultipleSliderMenuObject(node.getJSONObject(DATA));
                            break;
                        case TIME_PICKER:
                            parsedMenuObject = new StaticTimePickerNode(node.getJSONObject(DATA));
                            break;
                        case DATE_PICKER:
                            parsedMenuObject = new StaticDatepickerNode(node.getJSONObject(DATA));
                            break;
                        case SLIDER_NODE:
                            parsedMenuObject = new StaticSliderNode(node.getJSONObject(DATA));
                            break;
                        case COLOR_PICKER_NODE:
                            parsedMenuObject = new StaticColorPickerNode(node.getJSONObject(DATA));
                            break;
                        case PARENT_NODE:
                            parsedMenuObject = new StaticParentNode();
                            break;
                        case TEXT_ENTRY:
                            parsedMenuObject = new StaticTextEntryNode(node.getJSONObject(DATA));
                            break;
                        case TOGGLE_NODE:
                            parsedMenuObject = new StaticToggleNode(node.getJSONObject(DATA));
                            break;
                        case WALL_COLOR_NODE:
                            parsedMenuObject = new StaticWallColorNode(node.getJSONObject(DATA));
                            break;
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    TLog.w(LOG, "JSONEXception while parsing NodeStaticStructure");
                }
            } else {
                TLog.w(LOG, "Object null NodeStaticStructure");
            }
            mNodeId = nodeId;
            mContext = context;
            mNodeType = nodeType;
            mParentNode = parenNodeId;

            mChildIds = childIds;
            mData = data;
            mIcon = icon;
            mStringId = stringId;
            mMenuObject = parsedMenuObject;
        }

        /**
         * Builds the same structure from values already split out, parsing the data text back into
         * an object. The type must be an exact NODE_TYPE constant name, and no exception from
         * Enum.valueOf is caught here. If the data text cannot be parsed, the menu object is built
         * from a null data object.
         */
        NodeStaticStructure(int nodeId, String nodeType, String context, String stringId, String iconId, String data, List<Integer> childIds, int parentNodeId) {
            mNodeId = nodeId;
            mContext = context;
            mNodeType = nodeType;
            mStringId = stringId;
            mParentNode = parentNodeId;
            mChildIds = childIds;
            mData = data;
            mIcon = iconId;
            MenuObject parsedMenuObject = null;
            JSONObject dataObject = null;
            try {
                dataObject = new JSONObject(mData);
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException constructor of Nodestatic structure");
            }
            NODE_TYPE nodeTypeValue = NODE_TYPE.valueOf(nodeType);
            switch (nodeTypeValue) {
                case PARENT_NODE:
                    parsedMenuObject = new StaticParentNode();
                    break;
                case LIST_NODE:
                    parsedMenuObject = new ListMenuObject(dataObject);
                    break;
                case SLIDER_NODE:
                    parsedMenuObject = new StaticSliderNode(dataObject);
                    break;
                case MULTIPLE_SLIDER:
                    parsedMenuObject = new MultipleSliderMenuObject(dataObject);
                    break;
                case DATE_PICKER:
                    parsedMenuObject = new StaticDatepickerNode(dataObject);
                    break;
                case TIME_PICKER:
                    parsedMenuObject = new StaticTimePickerNode(dataObject);
                    break;
                case TEXT_ENTRY:
                    parsedMenuObject = new StaticTextEntryNode(dataObject);
                    break;
                case TOGGLE_NODE:
                    parsedMenuObject = new StaticToggleNode(dataObject);
                    break;
                case WALL_COLOR_NODE:
                    parsedMenuObject = new StaticWallColorNode(dataObject);
                    break;
                case COLOR_PICKER_NODE:
                    parsedMenuObject = new StaticColorPickerNode(dataObject);
                    break;
            }
            mMenuObject = parsedMenuObject;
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

        /**
         * For nodes built by parseAmbilightTree this is null for leaves and for parents without a
         * nodes array; otherwise it holds the ids in menu order.
         */
        public List<Integer> getChildIds() {
            return mChildIds;
        }

        /**
         * Null when the type was unknown or when node parsing failed before the type switch;
         * AmbilightNode checks for this before using it.
         */
        public MenuObject getMenuObject() {
            return mMenuObject;
        }
    }

    /**
     * Keeps every enum entry of a list node in menu order, a filtered view of the entries
     * currently available, and the enum id of the selected entry. The filtered list is empty until
     * setCurrentSettings runs, and getCurrentSetListPosition indexes into that filtered list, not
     * into the full one.
     */
    public static class ListMenuObject extends MenuObject {
        private final List<StaticListMenuObject> mListMenuObjects = new ArrayList<>();
        private final List<StaticListMenuObject> mAvailableListMenuObjects = new ArrayList<>();
        /**
         * Stays -1 until settings report a nonzero selected_item or setCurrentSetValue is called.
         */
        private int mCurrentSetValue = -1;
        /**
         * Set only through setCustom, and cleared whenever the TV reports a different nonzero
         * selection.
         */
        private boolean mIsCustom = false;

        public List<StaticListMenuObject> getListMenuObjects() {
            return mListMenuObjects;
        }

        public int getCurrentSetValue() {
            return mCurrentSetValue;
        }

        ListMenuObject(JSONObject menuObject) {
            try {
                parseStaticStructure(menuObject.getJSONArray(ENUMS));
            } catch (JSONException e) {
                TLog.w(LOG, "JSOnexception ListMenuObject");
            }
        }

        /**
         * Any failure, including an entry that is not an object, stops the loop and keeps the
         * entries parsed so far.
         */
        private void parseStaticStructure(JSONArray enums) {
            if (enums != null) {
                try {
                    for (int i = 0; i < enums.length(); i++) {
                        StaticListMenuObject staticListMenuObject = new StaticListMenuObject(enums.getJSONObject(i));
                        mListMenuObjects.add(staticListMenuObject);
                    }
                } catch (Exception e) {
                    TLog.w(LOG, "JSONException while ListMenuObject parse");
                }
            } else {
                TLog.w(LOG, "JSONArray is null :parseStaticStructure,listmenuobject");
            }
        }

        /**
         * Rebuilt from scratch on each call. It preserves menu order and keeps only entries whose
         * current settings say available; with entries 1, 2 and 3 where only 2 is unavailable, the
         * result is 1 and 3.
         */
        private void frameAvailableListMenuObjects() {
            TLog.i(LOG, "framing available listMenuObjects");
            mAvailableListMenuObjects.clear();
            for (int i = 0; i < mListMenuObjects.size(); i++) {
                CurrentListMenuObject currentObject = mListMenuObjects.get(i).getCurrentSettings();
                if (currentObject != null && currentObject.isAvailable())
                    mAvailableListMenuObjects.add(mListMenuObjects.get(i));
            }
        }

        public List<StaticListMenuObject> getAvailableListMenuObjects() {
            return mAvailableListMenuObjects;
        }

        /**
         * Returns the static string ids of all entries, available or not, in menu order.
         */
        public List<String> getAllStringIds() {
            List<String> stringIds = new ArrayList<>();
            for (int i = 0; i < mListMenuObjects.size(); i++) {
                stringIds.add(i, mListMenuObjects.get(i).getStringId());
            }
            return stringIds;
        }

        /**
         * Gives the position of the selected enum id within the available entries, falling back to
         * 0 when it is not among them, which includes the time before any selection is known. With
         * available ids [3, 5, 7], a value of 5 gives 1 and a value of 4 gives 0.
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

        public void setCustom(boolean custom) {
            mIsCustom = custom;
        }

        /**
         * Values in enum_values are matched to entries by position, not by enum id, so the i-th
         * value updates the i-th entry parsed from the menu. A missing enum_values throws before
         * anything changes. A selected_item of 0, or an absent one, leaves the selection
         * unchanged. A different nonzero id replaces the selection and clears the custom flag,
         * while the same id leaves that flag alone: with current 2, selected 4 gives 4 and not
         * custom, and selected 2 or 0 changes nothing. The available view is rebuilt last so it
         * reflects the new flags.
         */
        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            TLog.i(LOG, "inside setCurrentSettings");
            if (currentSettingsObject != null) {
                try {
                    JSONArray values = currentSettingsObject.getJSONArray(ENUM_VALUES);
                    int numberOfValues = values.length();
                    for (int i = 0; i < numberOfValues; i++)
                        mListMenuObjects.get(i).setCurrentSettings(values.getJSONObject(i));
                    int selectedid = currentSettingsObject.optInt(SELECTED_ITEM);
                    TLog.i(LOG, "selected Id: " + selectedid + " current setValue: " + mCurrentSetValue);
                    if (selectedid != 0 && selectedid != mCurrentSetValue) {
                        TLog.i(LOG, "selected id and current set valu different: selected id: " + selectedid + " current val: " + mCurrentSetValue);
                        mIsCustom = false;
                        mCurrentSetValue = selectedid;
                    }
                    frameAvailableListMenuObjects();
                } catch (JSONException e) {
                    TLog.e(LOG, "setCurrentSettings JSONException : " + e.getMessage());
                }
            }
        }

        /**
         * Sends selected_item together with the current settings of every entry, in menu order,
         * under enum_values, so unchanged entries are echoed back along with the selection.
         */
        @Override
        public JSONObject getJsonObject() {
            try {
                JSONObject listMenuObject = new JSONObject();
                listMenuObject.put(SELECTED_ITEM, mCurrentSetValue);
                JSONArray listValues = new JSONArray();
                for (int i = 0; i < mListMenuObjects.size(); i++) {
                    listValues.put(mListMenuObjects.get(i).getJsonObject());
                }
                listMenuObject.put(ENUM_VALUES, listValues);
                return listMenuObject;
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException while ;getJsonObject of List menuobject");
                return null;
            }
        }

        /**
         * Changes only the local selection. It is sent on the next getJsonObject call and is
         * replaced when the TV next reports a different nonzero selected_item.
         */
        public void setCurrentSetValue(int currentSetValue) {
            mCurrentSetValue = currentSetValue;
        }
    }

    /**
     * One list entry. Its enum id, string id and icon come from the static menu and are fixed,
     * while its live state sits in a CurrentListMenuObject that is created along with it and never
     * replaced.
     */
    public static class StaticListMenuObject extends MenuObject {
        private final CurrentListMenuObject mCurrentSettings = new CurrentListMenuObject();

        private final int mEnumId;
        private final String mStringId;
        private final String mIcon;

        /**
         * enum_id is required and read first, so a failure leaves id 0 and null text. string_id
         * and icon are optional.
         */
        StaticListMenuObject(JSONObject entry) {
            int enumId = 0;
            String stringId = null;
            String icon = null;

            if (entry != null) {
                try {
                    enumId = entry.getInt(ENUM_ID);
                    stringId = entry.optString(STRING_ID);
                    icon = entry.optString(ICON);
                } catch (JSONException e) {
                    TLog.w(LOG, "StaticListMenuObject JSONException while parsing List item: " + entry);
                }
            } else {
                TLog.w(LOG, "object null while parsing List item");
            }
            mEnumId = enumId;
            mStringId = stringId;
            mIcon = icon;
        }

        public CurrentListMenuObject getCurrentSettings() {
            return mCurrentSettings;
        }

        public int getEnumId() {
            return mEnumId;
        }

        @Override
        public void setCurrentSettings(JSONObject currentSettings) {
            mCurrentSettings.setCurrentSettingsObject(currentSettings);
        }

        public String getIcon() {
            return mIcon;
        }

        public String getStringId() {
            return mStringId;
        }

        /**
         * Returns the live state rather than the static fields, so the request carries the enum id
         * last reported by the TV, which is 0 before any settings arrive.
         */
        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * Live state of one list entry as reported in enum_values. Its keys are lowercase controllable
     * and available, unlike the capitalized keys used at node level.
     */
    public static class CurrentListMenuObject extends CurrentSettingsObject {
        private int mEnumId;
        private boolean mControllable;
        private boolean mAvailable;
        private String mStringId;
        private String mIcon;

        CurrentListMenuObject() {

        }

        CurrentListMenuObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        /**
         * Reads enum_id, controllable and available in that order as required values, then the
         * optional string id and icon. A missing required key stops the update: values already
         * assigned in this call are kept, and later fields keep their earlier values.
         */
        private void parseCurrentSettings(JSONObject obj) {
            if (obj != null) {
                try {
                    TLog.i(LOG, "parseCurrentSettings()==> " + obj.toString());
                    mEnumId = obj.getInt(ENUM_ID);
                    mControllable = obj.getBoolean("controllable");
                    mAvailable = obj.getBoolean("available");
                    mStringId = obj.optString(STRING_ID);
                    mIcon = obj.optString(ICON);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONEXception  while parsecurrent settings of List node");
                }
            } else {
                TLog.w(LOG, "object null during parsecurrentsettingsof list node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        public int getEnumId() {
            return mEnumId;
        }

        public boolean isControllable() {
            return mControllable;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENUM_ID, mEnumId);
                jsonObject.put("controllable", mControllable);
                jsonObject.put("available", mAvailable);
                jsonObject.put(STRING_ID, mStringId);
                jsonObject.put(ICON, mIcon);
                return jsonObject;
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException while framejson request of CurrentListMenuObject");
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
     * Contract for the live, mutable half of a menu item. setCurrentSettingsObject reads the
     * values the TV reports, and frameJsonObjectFromData writes them back with the same keys.
     */
    public abstract static class CurrentSettingsObject {
        CurrentSettingsObject() {
        }

        public abstract void setCurrentSettingsObject(JSONObject currentSettingsObject);

        public abstract JSONObject frameJsonObjectFromData();
    }

    /**
     * Contract for the type-specific part of a node. setCurrentSettings receives the data part of
     * a settings entry, or, for list and slider items, one element of its array. getJsonObject
     * builds the matching part of an outgoing request from state kept between the two calls.
     */
    public abstract static class MenuObject {
        MenuObject() {
        }

        public abstract void setCurrentSettings(JSONObject currentSettingsObject);

        public abstract JSONObject getJsonObject();
    }

    /**
     * Holds one item per entry of the static sliders array, in menu order. Both current settings
     * and requests use a values array that is matched to those items by position.
     */
    public static class MultipleSliderMenuObject extends MenuObject {
        private final List<StaticMultipleSliderObject> mMultipleSliderMenuObjectsMenuObjects = new ArrayList<>();

        MultipleSliderMenuObject(JSONObject menuObject) {
            try {
                parseStaticStructure(menuObject.getJSONArray(SLIDERS));
            } catch (JSONException e) {
                TLog.w(LOG, "JSOnexception ListMenuObject");
            }
        }

        /**
         * A failing entry ends parsing and keeps the sliders read so far.
         */
        private void parseStaticStructure(JSONArray slidersArray) {
            if (slidersArray != null) {
                try {
                    for (int i = 0; i < slidersArray.length(); i++) {
                        StaticMultipleSliderObject staticMultipleSliderMenuObj = new StaticMultipleSliderObject(slidersArray.getJSONObject(i));
                        mMultipleSliderMenuObjectsMenuObjects.add(staticMultipleSliderMenuObj);
                    }
                } catch (Exception e) {
                    TLog.w(LOG, "JSONException while MultipleSliderMenuObject parse");
                }
            } else {
                TLog.w(LOG, "JSONArray is null :parseStaticStructure,MultipleSliderMenuObject");
            }
        }

        /**
         * Produces {values: [{slider_id, value}, ...]} in menu order from each slider's current
         * state.
         */
        @Override
        public JSONObject getJsonObject() {
            try {
                JSONObject multipleSliderObject = new JSONObject();
                JSONArray listValues = new JSONArray();
                for (int i = 0; i < mMultipleSliderMenuObjectsMenuObjects.size(); i++)
                    listValues.put(mMultipleSliderMenuObjectsMenuObjects.get(i).getJsonObject());
                multipleSliderObject.put(VALUES, listValues);
                return multipleSliderObject;
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException while ;getJsonObject of List menuobject");
                return null;
            }
        }

        /**
         * The i-th element of values updates the i-th slider from the menu, whatever slider_id it
         * carries. A missing values array leaves all sliders unchanged.
         */
        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            if (currentSettingsObject != null) {
                try {
                    JSONArray values = currentSettingsObject.getJSONArray(VALUES);
                    int numberOfValues = values.length();
                    for (int i = 0; i < numberOfValues; i++)
                        mMultipleSliderMenuObjectsMenuObjects.get(i).setCurrentSettings(values.getJSONObject(i));
                } catch (JSONException e) {
                    TLog.i(LOG, "JSONException while setCurrentSettings MultipleSliderMenuObject");
                }
            }
        }
    }

    /**
     * Menu structure Item for Slider node during Current Menu Oobject parsing
     */
    public static class StaticMultipleSliderObject extends MenuObject {
        private final int mSliderId;

        private final CurrentMultipleSliderObject mCurrentSettings = new CurrentMultipleSliderObject();

        private final int mMinVal;
        private final int mMaxVal;
        private final int mStepSize;


        /**
         * slider_id and the nested min and max are required, while step_size is optional and
         * defaults to 0. The first missing required key leaves that value and all later ones at 0.
         * For {slider_id: 2, slider_data: {min: 0, max: 100}} the result is id 2, range 0 to 100
         * and step 0.
         */
        StaticMultipleSliderObject(JSONObject multipleSliderStaticObj) {
            int sliderId = 0;
            int min = 0;
            int max = 0;
            int stepSize = 0;
            if (multipleSliderStaticObj != null) {
                try {
                    sliderId = multipleSliderStaticObj.getInt(SLIDER_ID);
                    JSONObject sliderDataObj = multipleSliderStaticObj.getJSONObject(SLIDER_DATA);
                    min = sliderDataObj.getInt(MIN);
                    max = sliderDataObj.getInt(MAX);
                    stepSize = sliderDataObj.optInt(STEP_SIZE);
                } catch (JSONException e) {
                    TLog.w(LOG, "StaticMultipleSliderObject JSONException while parsing List item: " + multipleSliderStaticObj);
                }
            } else {
                TLog.w(LOG, "object null while parsing List item");
            }
            mSliderId = sliderId;
            mMinVal = min;
            mMaxVal = max;
            mStepSize = stepSize;
        }

        public int getSliderId() {
            return mSliderId;
        }

        @Override
        public void setCurrentSettings(JSONObject currentSettings) {
            mCurrentSettings.setCurrentSettingsObject(currentSettings);
        }

        public int getMinVal() {
            return mMinVal;
        }

        /**
         * Both the slider id and the value come from the last current settings, so they are 0
         * until settings arrive.
         */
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

    public static class CurrentMultipleSliderObject extends CurrentSettingsObject {
        private int mSliderId;
        private int mValue;

        CurrentMultipleSliderObject() {

        }

        CurrentMultipleSliderObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        /**
         * slider_id is read before value, so when value is missing the id is still updated.
         */
        private void parseCurrentSettings(JSONObject multipleSliderItm) {
            if (multipleSliderItm != null) {
                TLog.i(LOG, "parse current setting of slider");
                try {
                    mSliderId = multipleSliderItm.getInt(SLIDER_ID);
                    mValue = multipleSliderItm.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONEXception  while parsecurrent settings of List node");
                }
            } else {
                TLog.w(LOG, "object null during parsecurrentsettingsof list node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        public int getSliderId() {
            return mSliderId;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject requestobj = new JSONObject();
                requestobj.put(SLIDER_ID, mSliderId);
                requestobj.put(VALUE, mValue);
                return requestobj;
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException while framejson request of CurrentListMenuObject");
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * A single slider: its bounds and step come from slider_data in the static menu, and its
     * position lives in CurrentSliderNode. Unlike a multiple-slider entry, step_size is required
     * here, so a missing step leaves the step at 0 but keeps the min and max already read.
     */
    public static class StaticSliderNode extends MenuObject {
        private final int mMinVal;
        private final int mMaxVal;
        private final int mStepSize;
        private final CurrentSliderNode mCurrentSettings = new CurrentSliderNode();

        StaticSliderNode(JSONObject sliderMenuData) {
            int min = 0;
            int max = 0;
            int stepSize = 0;
            if (sliderMenuData != null) {
                try {
                    JSONObject sliderDataObj = sliderMenuData.getJSONObject(SLIDER_DATA);
                    min = sliderDataObj.getInt(MIN);
                    max = sliderDataObj.getInt(MAX);
                    stepSize = sliderDataObj.getInt(STEP_SIZE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONexception:StaticSliderNode ");
                }
            } else {
                TLog.w(LOG, "passed object null:StaticSliderNode ");
            }
            mMinVal = min;
            mMaxVal = max;
            mStepSize = stepSize;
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
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }

        /**
         * Returns the live object itself, so a value set on it through setCurrentValue appears in
         * the next getJsonObject.
         */
        public CurrentSliderNode getCurrentSettings() {
            return mCurrentSettings;
        }
    }

    public static class CurrentSliderNode extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentSliderNode() {

        }

        /**
         * A missing value key keeps the previous value, which is 0 before any settings arrive.
         */
        private void parseCurrentSettings(JSONObject sliderData) {
            if (sliderData != null) {
                try {
                    TLog.i(LOG, "parse curren settings of slider node");
                    mCurrentValue = sliderData.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in Slider Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Slider node");
            }
        }

        public void setCurrentValue(int mCurrentValue) {
            this.mCurrentValue = mCurrentValue;
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(VALUE, mCurrentValue);
                return jsonObj;
            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * A parent has no static data; its only live value is the active node id read from its
     * settings data.
     */
    public static class StaticParentNode extends MenuObject {
        private CurrentParentNode mCurrentSettings = new CurrentParentNode();

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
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
     * Per-node active node id, separate from the class-wide id kept by parseCurrentSettings. Both
     * come from the same activenode_id key, but this one updates only when the entry's node is in
     * the map and its data reaches this object.
     */
    public static class CurrentParentNode extends CurrentSettingsObject {
        private int mActiveNodeId;

        public int getActiveNodeId() {
            return mActiveNodeId;
        }

        private void parseCurrentSettings(JSONObject currentSettingsObject) {
            TLog.i(LOG, "parsecurrentsettings of parent node");
            if (currentSettingsObject != null) {
                try {
                    mActiveNodeId = currentSettingsObject.getInt(ACTIVE_NODE_ID);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in Parent Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Parent node");
            }
        }

        public void setActiveNodeId(int mActiveNodeId) {
            this.mActiveNodeId = mActiveNodeId;
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(ACTIVE_NODE_ID, mActiveNodeId);
                return jsonObj;
            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Reads the static colors array as integers, and an entry that is not an integer stops the
     * reading while keeping the colors before it. The chosen color is the integer value held in
     * CurrentColorPickerNode.
     */
    public static class StaticColorPickerNode extends MenuObject {
        private final CurrentColorPickerNode mCurrentSettings = new CurrentColorPickerNode();
        private final List<Integer> mColors = new ArrayList<>();

        StaticColorPickerNode(JSONObject staticObject) {
            parseStaticStructure(staticObject);
        }

        private void parseStaticStructure(JSONObject staticObject) {
            if (staticObject != null) {
                try {
                    JSONArray colorsArray = staticObject.getJSONArray(NODE_TAGS.COLORS);
                    for (int i = 0; i < colorsArray.length(); i++) {
                        mColors.add(colorsArray.getInt(i));
                    }
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException StaticColorPickerNode");
                }
            } else {
                TLog.w(LOG, "obj null,StaticColorPickerNode ");
            }
        }

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * Holds the color as a single integer under the value key; a missing key keeps the previous
     * value.
     */
    public static class CurrentColorPickerNode extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentColorPickerNode() {

        }

        private void parseCurrentSettings(JSONObject currentSettingsObject) {
            TLog.i(LOG, "parse current settings of color picker node");
            if (currentSettingsObject != null) {
                try {
                    mCurrentValue = currentSettingsObject.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in Color Picker Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Color Picker node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(VALUE, mCurrentValue);
                return jsonObj;
            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : CurrentColorPickerNode" + e.getMessage());
                return null;
            }
        }


    }

    /**
     * Parsed exactly like a color picker, from an integer colors array. Its live state is a
     * CurrentColorPickerNode, so current settings and requests both use a single integer value.
     */
    public static class StaticWallColorNode extends MenuObject {
        private final CurrentColorPickerNode mCurrentSettings = new CurrentColorPickerNode();
        private final List<Integer> mColors = new ArrayList<>();

        StaticWallColorNode(JSONObject staticObject) {
            parseStaticStructure(staticObject);
        }

        private void parseStaticStructure(JSONObject staticObject) {
            if (staticObject != null) {
                try {
                    JSONArray colorsArray = staticObject.getJSONArray(NODE_TAGS.COLORS);
                    for (int i = 0; i < colorsArray.length(); i++) {
                        mColors.add(colorsArray.getInt(i));
                    }
                } catch (JSONException e) {
                    TLog.w(LOG, "JSONException StaticColorPickerNode");
                }
            } else {
                TLog.w(LOG, "obj null,StaticColorPickerNode ");
            }
        }

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    /**
     * Uses the same single-integer value layout as CurrentColorPickerNode; a missing key keeps the
     * previous value.
     */
    public static class CurrentWallColorNode extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentWallColorNode() {

        }

        private void parseCurrentSettings(JSONObject currentSettingsObject) {
            TLog.i(LOG, "parse current settings of current wall color node");
            if (currentSettingsObject != null) {
                try {
                    mCurrentValue = currentSettingsObject.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in CurrentWallColorNode Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in CurrentWallColorNode node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(VALUE, mCurrentValue);
                return jsonObj;
            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }


    }

    /**
     * Keeps no static structure; the date lives entirely in CurrentDatePicker and is 0 in every
     * field until settings arrive.
     */
    public static class StaticDatepickerNode extends MenuObject {
        private final CurrentDatePicker mCurrentSettings = new CurrentDatePicker();

        StaticDatepickerNode(JSONObject obj) {

        }

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    public static class CurrentDatePicker extends CurrentSettingsObject {
        private int mDate;
        private int mMonth;
        private int mYear;

        CurrentDatePicker() {
        }

        /**
         * date, month and year are required and read in that order. If year is missing, date and
         * month are updated and year keeps its previous value.
         */
        private void parseCurrentSettings(JSONObject currentSettingsObject) {
            if (currentSettingsObject != null) {
                TLog.i(LOG, "parsecureent settings of date picker node");
                try {
                    mDate = currentSettingsObject.getInt(DATE);
                    mMonth = currentSettingsObject.getInt(MONTH);
                    mYear = currentSettingsObject.getInt(YEAR);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in Date Picker Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Date Picker node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        public int getDate() {
            return mDate;
        }

        public int getMonth() {
            return mMonth;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(DATE, mDate);
                jsonObj.put(MONTH, mMonth);
                jsonObj.put(YEAR, mYear);
                return jsonObj;
            } catch (JSONException e) {
                TLog.d(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }

        public int getYear() {
            return mYear;
        }

    }

    /**
     * Keeps no static structure; the time lives entirely in CurrentTimePicker.
     */
    public static class StaticTimePickerNode extends MenuObject {
        private final CurrentTimePicker mCurrentSettings = new CurrentTimePicker();

        StaticTimePickerNode(JSONObject obj) {

        }

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    public static class CurrentTimePicker extends CurrentSettingsObject {
        private int mHour;
        private int mMinute;
        private int mSecond;

        /**
         * hour, minute and second are read in that order. The first missing key stops the update,
         * keeping the fields already set in this call and the earlier values of the rest.
         */
        private void parseCurrentSettings(JSONObject timePickerData) {
            TLog.i(LOG, "parse current settings of time picker node");
            if (timePickerData != null) {
                try {
                    mHour = timePickerData.getInt(HOUR);
                    mMinute = timePickerData.getInt(MINUTE);
                    mSecond = timePickerData.getInt(SECOND);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse Current settings in Time Picker Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Time Picker node");
            }
        }

        @Override
        public void setCurrentSettingsObject(JSONObject timePickerData) {
            parseCurrentSettings(timePickerData);
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            TLog.i(LOG, "insied frameTimePickereObject");
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(HOUR, mHour);
                jsonObj.put(MINUTE, mMinute);
                jsonObj.put(SECOND, mSecond);
                return jsonObj;
            } catch (JSONException e) {
                TLog.d(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }

        public int getSecond() {
            return mSecond;
        }
    }

    /**
     * Keeps no static structure; its live value is an integer under the value key.
     */
    public static class StaticTextEntryNode extends MenuObject {
        private final CurrentTextEntry mCurrentSettings = new CurrentTextEntry();

        StaticTextEntryNode(JSONObject staticObject) {

        }

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);
        }


        @Override
        public JSONObject getJsonObject() {
            if (mCurrentSettings != null)
                return mCurrentSettings.frameJsonObjectFromData();
            return null;
        }

    }

    public static class CurrentTextEntry extends CurrentSettingsObject {
        private int mCurrentValue;

        CurrentTextEntry() {

        }

        CurrentTextEntry(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        /**
         * A missing value key keeps the previous integer, which is 0 before any settings arrive.
         */
        private void parseCurrentSettings(JSONObject currentSettingsObject) {
            TLog.i(LOG, "patsecurrent settings of current text entry");
            if (currentSettingsObject != null) {
                try {
                    mCurrentValue = currentSettingsObject.getInt(VALUE);
                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse CurrentTextEntry in CurrentTextEntry Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in Text Entry node");
            }
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(VALUE, mCurrentValue);
                return jsonObj;
            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }
    }

    /**
     * Keeps no static structure. getCurrentSettings returns the live object, so a change made
     * through setCurrentValue is sent by the next getJsonObject.
     */
    public static class StaticToggleNode extends MenuObject {
        private final CurrentToggleNode mCurrentSettings = new CurrentToggleNode();

        StaticToggleNode(JSONObject data) {
        }

        @Override
        public void setCurrentSettings(JSONObject currentSettingsObject) {
            mCurrentSettings.setCurrentSettingsObject(currentSettingsObject);

        }

        public CurrentToggleNode getCurrentSettings() {
            return mCurrentSettings;
        }

        @Override
        public JSONObject getJsonObject() {
            return mCurrentSettings.frameJsonObjectFromData();
        }
    }

    public static class CurrentToggleNode extends CurrentSettingsObject {

        private boolean mCurrentValue;

        CurrentToggleNode() {
        }

        CurrentToggleNode(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);
        }

        @Override
        public void setCurrentSettingsObject(JSONObject currentSettingsObject) {
            parseCurrentSettings(currentSettingsObject);

        }

        /**
         * value must be a boolean. A missing key keeps the previous state, which is false before
         * any settings arrive.
         */
        private void parseCurrentSettings(JSONObject currentSettingsObject) {
            if (currentSettingsObject != null) {
                try {
                    TLog.i(LOG, "parse current settings of toggle node");
                    mCurrentValue = currentSettingsObject.getBoolean(VALUE);

                } catch (JSONException e) {
                    TLog.w(LOG, "JSON Exception while parse CurrentToggleNode in CurrentToggleNode Node");
                }
            } else {
                TLog.w(LOG, "parse current settings object is null in CurrentToggleNode node");
            }
        }

        @Override
        public JSONObject frameJsonObjectFromData() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(VALUE, mCurrentValue);
                return jsonObject;
            } catch (JSONException e) {
                TLog.e(LOG, "frameJsonObjectFromData JSONException : " + e.getMessage());
                return null;
            }
        }

        public boolean getCurrentValue() {
            return mCurrentValue;
        }

        public void setCurrentValue(boolean currentValue) {
            mCurrentValue = currentValue;
        }
    }

}
