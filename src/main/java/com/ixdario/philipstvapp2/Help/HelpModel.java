/*
 * One help topic: a title plus the ordered list of rows shown for it, stored and returned as
 * given.
 */
package com.ixdario.philipstvapp2.Help;

import java.util.ArrayList;

public class HelpModel {
    private ArrayList<HelpItemModel> helpItemModel;
    private String title;

    public ArrayList<HelpItemModel> getHelpItemModel() {
        return helpItemModel;
    }

    public void setHelpItemModel(ArrayList<HelpItemModel> helpItemModel) {
        this.helpItemModel = helpItemModel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
