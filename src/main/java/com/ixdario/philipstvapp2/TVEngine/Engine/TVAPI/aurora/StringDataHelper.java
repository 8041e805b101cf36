/*
 * Static helpers that gather translatable string ids from the settings structure, taken either
 * from raw structure JSON or from cached AuroraData. They also build a request body of the form
 * {"strings":[{"string_id":...}],"locale":{...}} using the JVM default locale. Both gather methods
 * return a HashSet, which is the input stringInterfaceData takes. Errors are logged or swallowed,
 * so every method returns an object, possibly incomplete, instead of throwing.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import android.content.Context;

import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.Data;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.Enums;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.NodesData;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringDataHelper {
    private static final String LOG = StringDataHelper.class.getSimpleName();

    /**
     * Collects the root id, every node id and every enum id from the raw structure JSON. A node
     * without data or enums adds only its own id; any other missing key ends the walk quietly and
     * returns only the ids gathered so far. Duplicates collapse in the set.
     */
    public static HashSet<String> getStringList(JSONObject jsonObject) {
        HashSet<String> hashSet = new HashSet<>();
        try {
            String string_id = jsonObject.getString("string_id");
            hashSet.add(string_id);

            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray nodes = data.getJSONArray("nodes");
            for (int i=0;i<nodes.length();i++){
                JSONObject node = nodes.getJSONObject(i);
                String node_string_id = node.getString("string_id");
                hashSet.add(node_string_id);

                JSONObject node2Data = node.optJSONObject("data");
                JSONArray enums = node2Data == null ? null : node2Data.optJSONArray("enums");
                for (int j=0;enums != null && j<enums.length();j++){
                    JSONObject enumOfJson = enums.getJSONObject(j);
                    String enumStringId = enumOfJson.getString("string_id");
                    hashSet.add(enumStringId);
                }
            }
        } catch (Exception e) {
        }

        return hashSet;
    }

    /**
     * Unlike getStringList, this adds no root id, only node ids and their enum ids. A null node
     * list yields an empty set, and nodes without data or enums contribute just their own id.
     * auroraData itself must be non-null.
     */
    public static HashSet<String> getAuroraAllString(AuroraData auroraData){
        HashSet<String> hashSet = new HashSet<>();

        List<NodesData> nodesDataList = auroraData.getNodes();
        if (nodesDataList!=null){
            for (NodesData nodesData:nodesDataList){
                hashSet.add(nodesData.getString_id());
                Data data = nodesData.getData();
                if (data!=null){
                    List<Enums> enums = data.getEnums();
                    if (enums!=null){
                        for (Enums nodeEnum:enums){
                            hashSet.add(nodeEnum.getString_id());
                        }
                    }
                }
            }
        }

        return hashSet;
    }

    /**
     * Element order follows the HashSet's iteration order, which is unspecified. For example, the
     * set {"x"} becomes {"strings":[{"string_id":"x"}],"locale":{...}}. If an exception occurs,
     * the object is returned with whatever keys were already put.
     */
    public static JSONObject stringInterfaceData(HashSet<String> stringList) {
        JSONObject reVal = new JSONObject();
        try {
            JSONArray stringArray = new JSONArray();
            Iterator<String> it = stringList.iterator();
            while (it.hasNext()) {
                JSONObject element = new JSONObject();
                element.put("string_id", it.next());
                stringArray.put(element);
            }
            reVal.put("strings", stringArray);
            JSONObject localeObj = getJsonObjectLanguage();
            reVal.put("locale", localeObj);
        } catch (Exception e) {
            TLog.d(LOG, " e " + e.toString());
        }
        return reVal;
    }

    /**
     * Language and country come from Locale.getDefault(). org.json removes a key that is put with
     * a null value, so the result has no "variant" entry.
     */
    private static JSONObject getJsonObjectLanguage() {
        JSONObject localeObj = new JSONObject();
        try {
            String country = Locale.getDefault().getCountry();
            localeObj.put("language", Locale.getDefault().getLanguage());
            localeObj.put("country", country);
            localeObj.put("variant", null);
        } catch (Exception e) {
            TLog.d(LOG, " e " + e.toString());
        }
        return localeObj;
    }

    /**
     * Reads the first locale of the context's configuration, which can differ from the
     * Locale.getDefault() value used for the request body.
     */
    public static String getLanguage(Context context){
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        TLog.d(LOG," getLanguage language = "+language);
        return language;
    }
}
