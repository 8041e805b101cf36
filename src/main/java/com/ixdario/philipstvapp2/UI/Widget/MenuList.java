/*
 * Builds and shows a focusable popup menu: a list of icon-and-title rows described by PopupItem
 * objects, each usually created from one CC_POPUP_ITEM entry. getPopupWindowWithIcon creates the
 * PopupWindow and wires its ListView to PopUpListImageAdapter, and it must run first because every
 * show, height and dismiss method uses the window it stores. Row clicks are passed on as list
 * positions to the listener set with setOnItemClickListener, unless the row is grayed out. The
 * show methods place the window at different offsets, and handleAchorSelected keeps the anchor
 * view selected while the popup is open.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

import java.util.List;

/**
 * MenuList is a dropdown menu contains menu items
 */
public class MenuList {

    /**
     * Null until getPopupWindowWithIcon runs; each later call to that method replaces it with a
     * new window.
     */
    private PopupWindow mOptionPopupWindow = null;

    /**
     * Read when a row is clicked rather than when the window is built, so it can be set before or
     * after getPopupWindowWithIcon.
     */
    private IPopupWindowItemClickListener mCallback = null;

    /**
     * Each entry holds a title string resource, an icon resource, whether it is a header row, and
     * a trace event name that is null for some entries; -1 in a resource slot means there is none.
     */
    public enum CC_POPUP_ITEM {
        EDIT(R.string.remove_offline_TV_label, R.mipmap.edit, false, null),
        TEXT_SEARCH(R.string.pta_menu_search_text, R.mipmap.text_entry, false, "text_search"),
        AMIBILIGHT_HUE(R.string.pta_menu_toogle_al_hue, R.mipmap.al_toggle, false, null),
        REORDER_CHANNELS(R.string.pta_menu_channel_reorder, R.mipmap.reorder_channels, false, "reorder_channels"),
        RENAME_FAVOURITES(R.string.pta_menu_rename_favourites,R.mipmap.edit_favourites,false,"rename_favourites"),
        DELET_FAVOURITES(R.string.pta_channel_delete_favourites,R.mipmap.delete_favourites,false,"delete_favourites"),
        EDIT_FAVOURITES(R.string.add_to_favourites,R.mipmap.edit,false,"edit_favourites"),
        RANDOM_PRESET(R.string.pta_menu_random_preset, R.mipmap.random_preset, false, "random_preset"),
        LIGHT_CONTROL(R.string.pta_menu_light_control,R.mipmap.light_control,false,"light_control"),
        AMBILIGHT_ON(R.string.pta_menu_ambilight_on,R.mipmap.al_on,false,"ambilight_on"),
        AMBILIGHT_OFF(R.string.pta_menu_ambilight_off,R.mipmap.icon_73_watch_tv,false,"ambilight_off"),


        /**
         * Header row with a title and no icon (-1).
         */
        ADD_TO_DIVIDER(R.string.pta_menu_add_to, -1, true, null),
        /**
         * Has no title resource (-1), so it is built with the constructor that takes an explicit
         * title string.
         */
        FAV_ITEM(-1, R.mipmap.heart, false, null),
        DELETE(R.string.pta_button_delete, R.mipmap.trashcan, false, null),
        NEW_FAV_LIST(R.string.pta_channel_create_favourites, R.mipmap.plus, false, null),
        HUE_BRIDGE(R.string.pta_menu_select_bridge, R.mipmap.ic_hue_bridge, false, "select_bridge"),
        HUE_LAMP(R.string.pta_menu_select_lamps, R.mipmap.ic_hue_lamp, false, "select_lamps");

        private final String traceEvent;
        private final int titleRes;
        private final int res;

        private final boolean isHeaderView;
        CC_POPUP_ITEM(int titleRes, int res, boolean isHeaderView, String traceEvent) {
            this.titleRes = titleRes;
            this.res = res;
            this.traceEvent = traceEvent;
            this.isHeaderView = isHeaderView;
        }

        public int getDrawableRes() {
            return res;
        }

        public int getTitleRes(){
            return titleRes;
        }

        public String getTraceEvent() {
            return traceEvent;
        }

        public boolean isHeaderType(){
            return isHeaderView;
        }
    }

    /**
     * The popup menu item
     */
    public static class PopupItem {
        private  final int res;
        private  final boolean isHeaderView;

        private final String mTitle;

        private final CC_POPUP_ITEM mItemType;
        private boolean isEnabled = true;
        private boolean isGrayOut = false;

        /**
         * Uses the given title string instead of the entry's title resource, for rows whose text
         * is only known at runtime.
         */
        public PopupItem(CC_POPUP_ITEM iTEM, String title) {
            mTitle = title;
            res = iTEM.getDrawableRes();
            isHeaderView = iTEM.isHeaderView;
            mItemType = iTEM;
        }

        /**
         * A title resource of -1 becomes an empty title, which the adapter uses to hide the title
         * view on header rows.
         */
        public PopupItem(Context context,CC_POPUP_ITEM iTEM){
            if(iTEM.getTitleRes()!=-1){
                mTitle = context.getString(iTEM.getTitleRes());
            }else{
                mTitle = "";
            }
            res = iTEM.getDrawableRes();
            isHeaderView = iTEM.isHeaderType();
            mItemType =  iTEM;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getDrawableRes() {
            return res;
        }

        public boolean isHeaderView(){
            return isHeaderView;
        }

        public CC_POPUP_ITEM getItemType() {return mItemType;}

        /**
         * Read by the adapter's isEnabled, which ListView checks before treating a row as
         * clickable.
         */
        public void setEnabled(boolean enable){
            this.isEnabled = enable;
        }

        public boolean isGrayOut() {
            return isGrayOut;
        }

        /**
         * A grayed-out row is drawn at reduced alpha and its clicks are not forwarded to the
         * callback.
         */
        public void setGrayOut(boolean grayOut) {
            isGrayOut = grayOut;
        }
    }

    /**
     * itemId is the row's position in the list given to getPopupWindowWithIcon, not an enum
     * ordinal or adapter id.
     */
    public interface IPopupWindowItemClickListener {
        public void onItemClick(int itemId);
    }

    /**
     * Creates the dropdown popup with icons
     *
     * @param context
     * @param popupListItem popup menu items
     * @return popup window
     */
    public PopupWindow getPopupWindowWithIcon(final Context context,
                                              final List<PopupItem> popupListItem) {
        // The list is used as is by both the adapter and the click handler, so changes to it after
        // this call show up in both.
        mOptionPopupWindow = new PopupWindow(context);
        View layout = View.inflate(context, R.layout.widget_option_menu, null);

        // drop down popup has a predefined width
        mOptionPopupWindow.setWidth(convertDpToPixels(context,176));
        mOptionPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the window takes input focus while it is shown.
        mOptionPopupWindow.setFocusable(true);
        mOptionPopupWindow.setContentView(layout);

        ListView mListView = (ListView) layout.findViewById(R.id.popup_list);
        mListView.setAdapter(new PopUpListImageAdapter(context, popupListItem));
        mListView.setDivider(null);
        mOptionPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks up the item by position in the same list the adapter draws, so positions
                // line up with the caller's list.
                if (mCallback != null && !popupListItem.get(position).isGrayOut()) {
                    mCallback.onItemClick(position);
                }
            }
        });

        return mOptionPopupWindow;
    }

    public void setOnItemClickListener(IPopupWindowItemClickListener cb)
    {
        mCallback = cb;
    }

    /**
     * handleAchorSelected must run before showing so that the dismiss listener is already in place
     * when the popup closes.
     */
    public void showAsDropDown(View achor){
        handleAchorSelected(achor);
        mOptionPopupWindow.setElevation(12);
        mOptionPopupWindow.showAsDropDown(achor);
    }

    public void showAsDropUp(View anchor){
        handleAchorSelected(anchor);
        View parent = (View) anchor.getParent();
        int x = convertDpToPixels(anchor.getContext(), 20);
        // Only the 20 dp right margin is converted; the vertical offset from the bottom is raw
        // pixels plus the parent view's current height.
        int y = 118+20+parent.getHeight();
        mOptionPopupWindow.setElevation(12);
        mOptionPopupWindow.showAtLocation(anchor,Gravity.BOTTOM|Gravity.RIGHT,x,y);
    }

    public void showAsDropDownWithOffset(View anchor){
        handleAchorSelected(anchor);
        // Shifts the popup 153 dp left and 5 dp up from the anchor's lower-left corner.
        int x = convertDpToPixels(anchor.getContext(),-153);
        int y = convertDpToPixels(anchor.getContext(),-5);
        mOptionPopupWindow.setElevation(12);
        mOptionPopupWindow.showAsDropDown(anchor, x, y);
    }

    public void showAsLongPressDropDown(View achor){
        handleAchorSelected(achor);
        // Shifts the popup 99 dp right and 5 dp up from the anchor's lower-left corner.
        int x = convertDpToPixels(achor.getContext(),99);
        int y = convertDpToPixels(achor.getContext(),-5);
        mOptionPopupWindow.setElevation(12);
        mOptionPopupWindow.showAsDropDown(achor, x, y);
    }

    public void showAsDropDownMenu(View anchor){
        handleAchorSelected(anchor);
        int x = convertDpToPixels(anchor.getContext(), 95);
        mOptionPopupWindow.setElevation(12);
        mOptionPopupWindow.showAsDropDown(anchor, x, 0);
    }

    /**
     * Allows 56 dp per row plus 20 extra pixels; with density 2.0 and size 3 this is 112 * 3 + 20
     * = 356 px.
     */
    public void setPopupWindowHigh(Context context, int size){
        int max_hight = convertDpToPixels(context,56);
        mOptionPopupWindow.setHeight((max_hight*size + 20));

    }

    /**
     * Converts dp into its equivalent px
     *
     * @param context
     * @param px      value in dp
     * @return int px
     */
    private int convertDpToPixels(Context context, int px) {
        // Multiplies by the screen density and truncates toward zero; density 2.625 gives 176 dp
        // as 462 px and 20 dp as 52 px (52.5 truncated).
        DisplayMetrics metrics =
                context.getResources().getDisplayMetrics();
        float fpixels = metrics.density * px;
        return (int) (fpixels);
    }

    /**
     * Dismissing fires the listener set by handleAchorSelected, which clears the anchor's selected
     * state.
     */
    public void dismiss(){
        mOptionPopupWindow.dismiss();
    }


    /**
     * Adapter class providing the menu list item views
     */
    private static class PopUpListImageAdapter extends BaseAdapter {
        private Context mContext;
        private List<PopupItem> mMenuList;

        private static final int HEADER_VIEW = 0;
        private static final int REGULAR_VIEW = 1;
        private static final int VIEW_TYPE_COUNT = 2;

        public static class ViewHolder {
            public TextView title;
            public ImageView image;

            public View headDivder;
        }

        public PopUpListImageAdapter(Context context, List<PopupItem> items) {
            this.mMenuList = items;
            mContext = context;
        }

        /**
         * Header rows and regular rows are separate view types, so ListView only passes a recycled
         * view back to a row of the same kind.
         */
        public int getItemViewType(int position) {
            return (mMenuList.get(position).isHeaderView()) ? HEADER_VIEW
                    : REGULAR_VIEW;
        }

        /**
         * Items marked disabled through PopupItem.setEnabled are not clickable in the ListView.
         */
        @Override
        public boolean isEnabled(int position) {
            return mMenuList.get(position).isEnabled;
        }

        public int getCount() {
            return mMenuList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder holder;

            // Both view types inflate the same row layout; they differ only in which child views
            // are shown.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.widget_menu_regular_item, parent,
                                false);
                holder.title = (TextView) convertView.findViewById(R.id.text1);
                holder.image = (ImageView) convertView.findViewById(R.id.img_voice_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            /* Setting the List item value */
            PopupItem mPopupItem = mMenuList.get(position);

            // Regular rows are refilled on every call because ListView reuses row views; an icon
            // of -1 leaves the image view's current drawable as it is.
            if (viewType == REGULAR_VIEW) {
                holder.title.setText(mPopupItem.getTitle());

                if(mPopupItem.getDrawableRes()!=-1) {
                    holder.image.setImageResource(mPopupItem.getDrawableRes());
                }

                holder.title.setTextColor(mContext.getResources().getColor(R.color.menu_color));

                // Both branches set alpha and enabled state, so a recycled row never keeps the
                // gray state of the item it last showed.
                if(mPopupItem.isGrayOut()) {
                    holder.title.setAlpha(0.32F);
                    convertView.setEnabled(false);
                    holder.title.setEnabled(false);
                    holder.image.setAlpha(0.32F);
                }else {
                    convertView.setEnabled(true);
                    holder.title.setEnabled(true);
                    holder.title.setAlpha(1.0F);
                    holder.image.setAlpha(1.0F);
                }
                holder.image.setVisibility(View.VISIBLE);
            } else {

                // Header rows show only their title, and hide the title view as well when the
                // title is empty.
                String info = mPopupItem.getTitle();
                if (!TextUtils.isEmpty(info)) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(info);
                } else{
                    holder.title.setVisibility(View.GONE);
                }

                holder.image.setVisibility(View.GONE);

                holder.headDivder = convertView.findViewById(R.id.head_divider);
                holder.headDivder.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Must match the two values getItemViewType can return.
         */
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
    }

    /**
     * Only one dismiss listener is kept per window, so each show call replaces the previous one
     * and only the latest anchor is deselected on dismiss.
     */
    public void handleAchorSelected(final View achor){
        achor.setSelected(true);
        mOptionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                achor.setSelected(false);
            }
        });
    }

    /**
     * @param context
     * @param listitems number of list items
     */
    public void setPopupWindowHeigh(Context context, int listitems) {
        // Sets the height to 56 dp per row with no extra padding, unlike setPopupWindowHigh.
        mOptionPopupWindow.setHeight(AppUtils.dip2px(context, listitems * 56));
    }

    public PopupWindow getPopupWindow(){
        return mOptionPopupWindow;
    }

}
