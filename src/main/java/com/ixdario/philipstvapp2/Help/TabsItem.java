/*
 * Immutable description of one menu tab: its type, title, enabled flag, and normal and highlighted
 * icon resource ids. The enum names the kinds of content a tab can show.
 */
package com.ixdario.philipstvapp2.Help;

public class TabsItem {

    private final int mResID;
    private final String mTitle;
    private final boolean mIsEnable;
    private final TAB_TYPE mTabType;
    private final int mResIDHighlighted;

    /**
     * The argument order differs from the field order: the normal icon id comes second and the
     * highlighted id comes last.
     */
    public TabsItem(TAB_TYPE type, int resID, String tabTitle, boolean isEnable, int highLightedId) {
        mResID = resID;
        mTitle = tabTitle;
        mIsEnable = isEnable;
        mResIDHighlighted = highLightedId;
        mTabType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconId() {
        return mResID;
    }

    public int getIconIdHighlighted() {
        return mResIDHighlighted;
    }

    public boolean isEnabled() {
        return mIsEnable;
    }

    public TAB_TYPE getTabType() {
        return mTabType;
    }

    public enum TAB_TYPE {
        CHANNELS, REMINDERS, TV_GUIDE, NOW_ON_TV, RECORDINGS, VOD, DLNA_VIDEO, DLNA_MUSIC, DLNA_PHOTO
    }
}
