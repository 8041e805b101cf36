/*
 * Holds one help row: its HTML help text and the item id used as the drawable name for its image.
 */
package com.ixdario.philipstvapp2.Help;

public class HelpItemModel {

    private String helptext;
    private String itemid;

    public String getHelptext() {
        return helptext;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }
}
