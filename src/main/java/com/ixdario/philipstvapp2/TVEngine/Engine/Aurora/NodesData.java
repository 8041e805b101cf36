package com.ixdario.philipstvapp2.TVEngine.Engine.Aurora;

import java.io.Serializable;

/**
 * NodesData
 * One Aurora mode node of the TV's settings structure (Gson reads it from the "nodes" array and
 * from the gallery values); string_translate is the translated node name the app adds.
 */
public class NodesData implements Serializable {
    private String context;
    private int node_id;
    private String string_id;
    private String string_translate;
    private Data data;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getNode_id() {
        return node_id;
    }

    public String getString_id() {
        return string_id;
    }

    public String getString_translate() {
        return string_translate;
    }

    public void setString_translate(String string_translate) {
        this.string_translate = string_translate;
    }

    public Data getData() {
        return data;
    }
}
