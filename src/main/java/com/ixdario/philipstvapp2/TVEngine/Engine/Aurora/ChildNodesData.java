/*
 * Serializable pair of an enum id and a string id for a child node of the Aurora settings
 * structure, with only getters and setters; the snake_case field names are kept as declared.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Aurora;

import java.io.Serializable;

/**
 * ChildNodesData
 * JSON data objects of Aurora .
 */
public class ChildNodesData implements Serializable {
    private int enum_id;
    private String string_id;

    public int getEnum_id() {
        return enum_id;
    }

    public void setEnum_id(int enum_id) {
        this.enum_id = enum_id;
    }

    public String getString_id() {
        return string_id;
    }

    public void setString_id(String string_id) {
        this.string_id = string_id;
    }
}
