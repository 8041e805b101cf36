/*
 * Feeds an Android ExpandableListView with grouped search results: each map entry becomes one
 * group whose header shows the list's title and whose children are that list's rows. Group
 * positions come from a key array taken from an insertion-ordered copy of the map, and a
 * per-position mode map decides whether a group is collapsed to its first four rows plus a "more"
 * row or shows every row plus a trailing "less" row. getChildrenCount, getChildType and
 * getChildView all read that mode map, so they agree on which position is the extra row. Clicking
 * that row reports back through IOnEventListener, and the listener is expected to change the mode
 * and refresh the list. setInflater has to be called before any view is requested, because both
 * view builders use the stored inflater and activity.
 */
package com.ixdario.philipstvapp2.search;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Most derived counts below assume mSearchResults, mkeyList and mGroupCount were last set together
 * by setupModes or notifyDataSetChanged.
 */
public class SearchAdapter extends BaseExpandableListAdapter {
    /**
     * Number of result rows a collapsed group shows; the "more" row sits at exactly this child
     * position.
     */
    public static final int COLLAPSE_MODE_ITEM_COUNT = 4;

    public static final int ANIM_DURATION = 300;
    /**
     * Collapse state keyed by group position, where true means every row is shown; entries follow
     * positions, not keys, so they are rebuilt whenever setupModes runs.
     */
    private final Map<Integer, Boolean> mExandListMode = new HashMap<Integer, Boolean>();
    private IOnEventListener mIOnEventListener;

    /**
     * Callback for taps on the extra row; the second argument receives that row's child position.
     */
    public static interface IOnEventListener {
        void onMoreClick(int groupPosition, int childCount);

        void onLessClick(int groupPosition, int childCount);
    }

    /**
     * Cached number of groups, kept equal to mkeyList.length whenever the data is set.
     */
    private int mGroupCount = 0;
    /**
     * Map keys in iteration order; an index into this array is a group position.
     */
    private Object[] mkeyList;
    private Map<String, IMenuList> mSearchResults;
    private LayoutInflater minflater;
    private BaseFragmentActivity mActivity;

    /**
     * A null map gives an adapter with zero groups; otherwise the copy is taken so later changes
     * to the caller's map do not shift group positions.
     */
    public SearchAdapter(Map<String, IMenuList> searchResults) {
        if (searchResults != null) {
            // Use LinkedHashMap to keep the insert order.
            this.mSearchResults = new LinkedHashMap<String, IMenuList>(
                    searchResults);
        } else {
            this.mSearchResults = null;

        }
        // Builds the key array and the initial collapse modes right away, so the list can query
        // the adapter before any notify call.
        setupModes();

    }

    public Map<String, IMenuList> getData() {
        return mSearchResults;
    }

    /**
     * Replacing the data resets every group to its initial mode, whereas a plain
     * notifyDataSetChanged keeps modes chosen through setExpanded.
     */
    public void setData(Map<String, IMenuList> data) {
        if (data != null) {
            this.mSearchResults = new LinkedHashMap<String, IMenuList>(data);
            setupModes();
        } else {
            this.mSearchResults = null;
        }
        // Recomputes the key array and group count again, then redraws the list.
        notifyDataSetChanged();
    }

    /**
     * Refreshes the key array and group count from the current map but leaves the mode map alone
     * when data exists, so a setExpanded call followed by this method changes only the one group.
     */
    public void notifyDataSetChanged() {
        if (mSearchResults != null) {
            mkeyList = mSearchResults.keySet().toArray();
            mGroupCount = mSearchResults.keySet().size();
        } else {
            mkeyList = null;
            mGroupCount = 0;
            mExandListMode.clear();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Type 1 marks the more/less row and type 0 a result row, so the list only recycles a view
     * into a row of the same kind. Example with 7 items: collapsed, position 4 is type 1;
     * expanded, there are 8 children and position 7 is type 1.
     */
    public int getChildType(int groupPosition, int childPosition) {
        if (false == isExpanded(groupPosition)) {
            if (childPosition == COLLAPSE_MODE_ITEM_COUNT)
                return 1;
            else
                return 0;
        } else {
            // An expanded group has a "less" row only if it has more than four items, which makes
            // its child count larger than 5.
            if ((getChildrenCount(groupPosition) > COLLAPSE_MODE_ITEM_COUNT + 1)
                    && (childPosition == getChildrenCount(groupPosition) - 1))
                return 1;
            else
                return 0;
        }

    }

    /**
     * Two kinds of row: results and more/less, matching the values returned by getChildType.
     */
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Clears the old modes before writing new ones, so no stale position from an earlier, larger
     * data set stays in the map.
     */
    private void setupModes() {
        if (mSearchResults != null) {
            mkeyList = mSearchResults.keySet().toArray();
            mGroupCount = mkeyList.length;
            mExandListMode.clear();

            int groupCount = getGroupCount();
            for (int position = 0; position < groupCount; position++) {
                // A group starts expanded only if it already fits in the collapsed size: 3 items
                // start expanded, and 6 items start collapsed.
                mExandListMode.put(position, isInitExpand(position));

            }

        } else {
            mkeyList = null;
            mGroupCount = 0;
            mExandListMode.clear();
        }
    }

    /**
     * Expects a non-null list for every key; the answer depends only on the item count compared
     * with four.
     */
    private boolean isInitExpand(int groupPosition) {
        String key = mkeyList[groupPosition].toString();
        IMenuList mlist = mSearchResults.get(key);
        return (mlist.getItemCount() <= COLLAPSE_MODE_ITEM_COUNT);
    }

    /**
     * Falls back to the item-count rule for positions that have no mode entry yet.
     */
    private boolean isExpanded(int groupPosition) {
        boolean bexp;
        if (!mExandListMode.containsKey(groupPosition))
            bexp = (getChildrenCount(groupPosition) <= COLLAPSE_MODE_ITEM_COUNT);
        else
            bexp = mExandListMode.get(groupPosition);
        return bexp;
    }

    /**
     * Only records the mode; the list shows it after the next notifyDataSetChanged.
     */
    public void setExpanded(int groupPosition, boolean expanded) {
        mExandListMode.put(groupPosition, expanded);
    }

    /**
     * Requires an activity that is a BaseFragmentActivity, because the cast throws otherwise; the
     * activity is used for resources in getGroupView.
     */
    public void setInflater(LayoutInflater mInflater, Activity activity) {
        this.minflater = mInflater;
        this.mActivity = (BaseFragmentActivity) activity;
    }

    /**
     * Builds or rebinds a result row from the childrow layout and returns it, since a recycled
     * view that does not contain the title text is swapped for a fresh one.
     */
    private View handleNormalView(View view, IMenuList mMenuList,
            int childPosition, ViewGroup parent) {
        if (view == null) {
            view = minflater.inflate(R.layout.childrow, parent, false);
        }
        // Clears any animation and click handling left on a recycled view, so the row click goes
        // through the list rather than the view.
        view.setAnimation(null);
        view.setClickable(false);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Reinflate if the recycled view is not a child row layout.
        if (title == null) {
            view = minflater.inflate(R.layout.childrow, parent, false);
        }
        title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.subtitle);
        TextView subtext = (TextView) view.findViewById(R.id.subtext);
        HybridImageView imageThumbnail = (HybridImageView) view
                .findViewById(R.id.search_data_icon);
        // Clears the old bitmap before rebinding so a recycled row never briefly shows another
        // item's image.
        imageThumbnail.setImageBitmap(null);
        handleItemLayoutByType(mMenuList, childPosition, title,
                description, subtext);

        imageThumbnail
                .setDefaultImageResId(R.mipmap.cd_placeholder);
        imageThumbnail
                .setErrorImageResId(R.mipmap.cd_placeholder);

        // The program's result lists carry no picture per row: the row shows the placeholder.
        imageThumbnail.resetToDefaultImage();
        return view;
    }

    // if the item is more/less,then draw the more/less layout
    private View handleMoreLessView(ViewGroup pParent, View convertView,
            final boolean isMore, final int groupPosition, final int childCount) {
        // Builds the extra row below a group; isMore picks the "more" label and icon, otherwise it
        // shows "less".
        if (convertView == null) {
            convertView = minflater
                    .inflate(R.layout.more_item, pParent, false);
        }
        final TextView text = (TextView) convertView
                .findViewById(R.id.more_details);
        final ProgressBar loadingProgressBar = (ProgressBar) convertView
                .findViewById(R.id.loading_progress_bar);
        final ImageView icon = (ImageView) convertView
                .findViewById(R.id.more_less_icon);
        // The row is only bound when the icon view exists in the inflated layout; each bind makes
        // the icon visible and hides the progress bar again, undoing a loading state left on a
        // recycled row.
        if (icon != null) {
            icon.setImageBitmap(null);
            icon.setVisibility(View.VISIBLE);
            if (loadingProgressBar != null)
                loadingProgressBar.setVisibility(View.GONE);
            // A new listener is set on every bind so the captured group position and mode always
            // match the row being shown.
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMoreLessEvent(isMore, text, loadingProgressBar,
                            icon, groupPosition, childCount);
                }
            });
            String format = "";
            // The "more" label counts the hidden rows: with 7 items it reads "3" followed by the
            // more string.
            int size = mSearchResults.get(mkeyList[groupPosition])
                    .getItemCount();
            if (isMore) {
                size -= COLLAPSE_MODE_ITEM_COUNT;
                format = size + " "
                        + convertView.getResources().getString(
                                R.string.search_list_more);
            } else {
                format = convertView.getResources().getString(
                        R.string.search_list_less);
            }
            text.setText(format);
            // The icon is chosen to match the label set just above.
            int resId = isMore ? R.mipmap.mn_search_more_bt
                    : R.mipmap.mn_search_less_bt;
            icon.setImageResource(resId);
        }
        return convertView;
    }

    // handle click "more" or "less" item
    private void handleMoreLessEvent(boolean isMore, TextView text,
            ProgressBar loadingProgressBar, ImageView icon,
            int groupPosition, int childCount) {
        // Without a registered listener the tap does nothing. A "more" tap first switches the row
        // to a loading text with a visible progress bar and hidden icon, and then notifies the
        // listener; a "less" tap notifies it right away.
        if (mIOnEventListener != null) {
            if (isMore) {
                text.setText(R.string.search_loading);
                loadingProgressBar.setVisibility(View.VISIBLE);
                if (icon != null)
                    icon.setVisibility(View.GONE);
                mIOnEventListener.onMoreClick(groupPosition, childCount);
            } else {
                mIOnEventListener.onLessClick(groupPosition, childCount);
            }

        }
    }

    /**
     * Reads the cached count rather than the map, so it only changes after setData, setupModes or
     * notifyDataSetChanged.
     */
    @Override
    public final int getGroupCount() {
        return mGroupCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Adds one extra row to any group with more than four items. Example: 7 items give 5 children
     * when collapsed (4 rows plus "more") and 8 when expanded (7 rows plus "less"); 3 items give 3
     * in either mode.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        boolean bexpanded = mExandListMode.get(groupPosition);
        IMenuList mlist = mSearchResults.get(mkeyList[groupPosition]);
        int nCount = mlist.getItemCount();
        if (bexpanded) {
            if (nCount <= COLLAPSE_MODE_ITEM_COUNT)
                return nCount;
            else
                return nCount + 1; // more &less icon
        } else {
            if (nCount <= COLLAPSE_MODE_ITEM_COUNT)
                return nCount;
            else
                return COLLAPSE_MODE_ITEM_COUNT + 1; // more item
        }

    }

    /**
     * Looks up the list by the key stored at this position.
     */
    @Override
    public IMenuList getGroup(int groupPosition) {
        return mSearchResults.get(mkeyList[groupPosition]);
    }

    /**
     * The child position is passed straight through as the item index, so the more/less position
     * does not stand for an item.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSearchResults.get(mkeyList[groupPosition]).getItem(
                childPosition);
    }

    /**
     * With all ids zero and hasStableIds false, the list cannot track rows by id across data
     * changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Group header showing the result list's title over a translucent white background, with a
     * fixed height taken from a dimension resource.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        TLog.d("SearchAdapter", "groupPosition:" + groupPosition
                + ", isExpanded:" + isExpanded);
        View view = null;

        IMenuList mgroupMenuList = getGroup(groupPosition);

        // Layout params are set only when inflating; a recycled header keeps the ones it already
        // has.
        if (convertView == null) {
            view = minflater.inflate(R.layout.grouprow, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mActivity.getResources()
                            .getDimensionPixelSize(R.dimen.search_group_height)));
        } else {
            view = convertView;
        }
        view.setAnimation(null);
        TextView tvGroup = (TextView) view.findViewById(R.id.search_groupname);
        // A recycled view without the group name view is replaced by a freshly inflated header.
        if (tvGroup == null) {
            view = minflater.inflate(R.layout.grouprow, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mActivity.getResources()
                            .getDimensionPixelSize(R.dimen.search_group_height)));
        }
        tvGroup = (TextView) view.findViewById(R.id.search_groupname);
        // Each header that is drawn also asks the list to expand its group, so results stay
        // visible, and the adapter's own mode map decides how many rows appear.
        tvGroup.setText(mgroupMenuList.getTitle());
        ((ExpandableListView) parent).expandGroup(groupPosition);
        view.setBackgroundColor(AppUtils.getColor(mActivity.getResources(),
                R.color.white_with_ten_opecity, null));
        return view;
    }

    /**
     * Picks the row kind with the same rules as getChildType and getChildrenCount, so recycled
     * views of type 1 always reach handleMoreLessView.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        View view = null;
        IMenuList mMenuList = getGroup(groupPosition);
        boolean bisexpand = isExpanded(groupPosition);
        // Expanded groups with more than four items end in a "less" row; smaller expanded groups
        // have only result rows.
        if (bisexpand) {
            if (getChildrenCount(groupPosition) > COLLAPSE_MODE_ITEM_COUNT + 1) {
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    view = handleMoreLessView(parent, convertView, false,
                            groupPosition, childPosition);
                } else {
                    view = handleNormalView(convertView, mMenuList,
                            childPosition, parent);
                }
            } else {
                view = handleNormalView(convertView, mMenuList, childPosition,
                        parent);
            }
        } else {
            // A collapsed group can only reach position four when it has more items than that, so
            // that position is the "more" row.
            if (childPosition == COLLAPSE_MODE_ITEM_COUNT) {
                view = handleMoreLessView(parent, convertView, true,
                        groupPosition, childPosition);
            } else {
                view = handleNormalView(convertView, mMenuList, childPosition,
                        parent);
            }

        }
        // set divider according the contrition judgment
        View divider = view.findViewById(R.id.search_result_divider);
        // The divider is hidden under the fourth row and under the group's last item, which keeps
        // the line off the bottom edge of a group. Example with 3 items: position 2 has 3 == 2 +
        // 1, so its divider is hidden.
        if (divider != null) {
            boolean visibility = childPosition != COLLAPSE_MODE_ITEM_COUNT - 1
                    && mMenuList.getItemCount() != childPosition + 1;
            divider.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            // An expanded group with over four items gets its fourth-row divider back, since real
            // rows continue below it. Example: 7 items expanded give 8 children, so position 3
            // shows a divider.
            if (getChildrenCount(groupPosition) > COLLAPSE_MODE_ITEM_COUNT + 1
                    && childPosition == COLLAPSE_MODE_ITEM_COUNT - 1) {
                divider.setVisibility(View.VISIBLE);
            }
        }
        // Child rows clear any background a recycled view carried, unlike the tinted group header.
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Set the type of item, and set their layout according their item type
    private void handleItemLayoutByType(IMenuList mMenuList,
            int childPosoition, TextView title, TextView description,
            TextView subText) {
        // Fills the three text lines of a result row according to the list's item type; a negative
        // position or a null list leaves the row as it is.
        if (childPosoition < 0 || mMenuList == null)
            return;
        // A recycled row may have had these lines hidden by a channel or untitled audio row.
        if (description != null) {
            // Visibility is restored first so that each branch below only has to hide lines.
            description.setVisibility(View.VISIBLE);
        }
        if (subText != null) {
            subText.setVisibility(View.VISIBLE);
        }
        IMenuList.ITEM_TYPE type = mMenuList.getType();
        // Channel rows put the description, two spaces and the title together on one line and hide
        // the other two lines.
        if (type == IMenuList.ITEM_TYPE.CHANNEL_ITEM) {
            // Real TV channel
            if (title != null) {
                String channelData = mMenuList
                        .getDescription(childPosoition)
                        + "  "
                        + mMenuList.getTitle(childPosoition);
                title.setText(channelData);
            }

            if (description != null) {
                description.setVisibility(View.GONE);
            }

            if (subText != null) {
                subText.setVisibility(View.GONE);
            }
            return;

        } else if (type == IMenuList.ITEM_TYPE.FOLDER) {
            // Only UPnPAVObject items get the audio layout; any other folder item falls through to
            // the default layout at the end.
            Object obj = mMenuList.getItem(childPosoition);
            if (obj != null && obj instanceof UPnPAVObject) {
                UPnPAVObject object = (UPnPAVObject) obj;
                // The integer read with key 9 is mapped through UPnPAVInfo.ObjectType, and only
                // the AUDIOITEM result takes the audio branch.
                int objectClass = object
                        .getIntegerValue(9);

                if (UPnPAVInfo.ObjectType.getType(objectClass) == UPnPAVInfo.ObjectType.AUDIOITEM) {
                    String trackTitle = object
                            .getStringValue(2);

                    // An empty track string or the literal "Music" is treated as having no usable
                    // track title, so the menu title is shown instead.
                    if (TextUtils.isEmpty(trackTitle)
                            || trackTitle.equals("Music")) {
                        if (title != null) {
                            title.setText(mMenuList.getTitle(childPosoition));
                        }
                        // A resource value above zero is formatted by AppUtils and shown as the
                        // second line; zero, which is also the default, falls back to the menu
                        // description.
                        long durationSec = object.getResourceValueLong(
                                45, 0);
                        String firstLine;
                        if (durationSec > 0) {
                            String duration = AppUtils
                                    .convertSecondsToHMSFormat(durationSec);
                            firstLine = duration;
                        } else {
                            firstLine = mMenuList.getDescription(childPosoition);
                        }

                        if (description != null) {
                            description.setText(firstLine);
                        }

                        if (subText != null) {
                            subText.setVisibility(View.GONE);
                        }
                        return;
                    }

                    // Track title
                    if (title != null) {
                        title.setText(trackTitle);
                    }

                    // Empty album or artist strings are shown as "<unknown>" rather than blank, so
                    // audio rows keep all three lines filled.
                    String album = object
                            .getStringValue(1);
                    String artist = object
                            .getStringValue(0);

                    if (!TextUtils.isEmpty(album)) {
                        if (description != null) {
                            description.setText(album);
                        }
                    } else {
                        if (description != null) {
                            description.setText("<unknown>");
                        }
                    }

                    if (!TextUtils.isEmpty(artist)) {
                        if (subText != null) {
                            subText.setText(artist);
                        }
                    } else {
                        if (subText != null) {
                            subText.setText("<unknown>");
                        }
                    }
                    return;
                }
            }
        }

        // Default layout for every other type: menu title and description, with the third line
        // hidden.
        if (title != null) {
            title.setText(mMenuList.getTitle(childPosoition));
        }

        if (description != null) {
            description.setText(mMenuList.getDescription(childPosoition));
        }

        if (subText != null) {
            subText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the listener that handleMoreLessEvent notifies, or null if none has been set.
     */
    public IOnEventListener getmIOnEventListener() {
        return mIOnEventListener;
    }

    /**
     * Replacing or clearing the listener affects taps made after this call, because rows read the
     * field when clicked.
     */
    public void setmIOnEventListener(IOnEventListener mIOnEventListener) {
        this.mIOnEventListener = mIOnEventListener;
    }

}
