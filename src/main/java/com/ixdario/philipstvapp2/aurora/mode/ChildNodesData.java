/*
 * Serializable bean pairing an int enum_id with a String string_id. Until their setters run, the
 * fields hold 0 and null.
 */
package com.ixdario.philipstvapp2.aurora.mode;

import java.io.Serializable;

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
