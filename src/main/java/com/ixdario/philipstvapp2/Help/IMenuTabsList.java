/*
 * Contract for a source of menu tabs, giving their count, items, titles and fragments. A callback
 * lets listeners learn when the tab data changes.
 */
package com.ixdario.philipstvapp2.Help;

import androidx.fragment.app.Fragment;

public interface IMenuTabsList {
    int getTabsCount();

    TabsItem getTab(int index);

    Fragment getFragment(TabsItem item, int index);

    String getTitle();

    String getTitle(int index);

    void prepareTabsList();

    void setChangeListener(INotifyChange listener);

    interface INotifyChange{
        void notifyDataChanged();
    }
}
