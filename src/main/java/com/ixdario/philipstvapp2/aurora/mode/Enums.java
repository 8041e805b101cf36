/*
 * Serializable bean carrying an int enum_id, a String string_id and a string_translate text, each
 * read and written through a plain getter and setter.
 */
package com.ixdario.philipstvapp2.aurora.mode;

import java.io.Serializable;

public class Enums implements Serializable {
    private int enum_id;
    private String string_id;
    /**
     * A third field that ChildNodesData does not have; it stays null until setString_translate is
     * called.
     */
    private String string_translate;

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

    public String getString_translate() {
        return string_translate;
    }

    public void setString_translate(String string_translate) {
        this.string_translate = string_translate;
    }
}
