/*
 * Tab source consumed by TabsFrameworkFragment: prepareTabsList runs before paging starts,
 * getTabsCount, getFragment and getTitle(int) feed its pager adapter, getTitle() titles the top
 * bar, GetSavedIndex picks the first tab, and INotifyChange triggers a refresh.
 */
package com.ixdario.philipstvapp2.framework;

import androidx.fragment.app.Fragment;

public interface ITabsList {
    public static enum TAB_TYPE {
        CHANNELS,
        VIDEO_ON_DEMAND,
        TV_GUIDE,
        DLNA_MUSIC,
        DLNA_VIDEO
    }

    public static interface INotifyChange {
        public void notifyDataChanged();
    }

    public abstract void prepareTabsList();
    public abstract int getTabsCount();
    public abstract Fragment getFragment(int index);
    public abstract void setChangeListener(INotifyChange listener);
    public abstract TAB_TYPE getTabsType();
    public abstract int getTitle();
    public abstract String getTitle(int index);
    public abstract int GetSavedIndex();
}
