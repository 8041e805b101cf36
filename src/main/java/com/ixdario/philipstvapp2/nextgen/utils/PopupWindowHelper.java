/*
 * Builds a focusable popup menu backed by a ListView, either of plain strings or of icon rows with
 * optional header rows, and shows it beside an anchor view. One of the two get methods must run
 * first: each creates a new PopupWindow and stores it in the field that the show, height and
 * dismiss methods act on, so calling those earlier throws a NullPointerException. A row click
 * passes its list position, header rows included, to whichever listener is set at click time. Each
 * show method marks the anchor selected until the window is dismissed.
 */
package com.ixdario.philipstvapp2.nextgen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

import java.util.List;

public class PopupWindowHelper {

    public interface IPopupWindowItemClickListener {
        public void onItemClick(int clickedIndex);
    }

    /**
     * Replaced by every call to a get method, so the helper only controls the most recently built
     * window.
     */
    private PopupWindow mHomePopupWindow = null;
    /**
     * Read at click time rather than captured when the list is built, so the listener may be set
     * before or after the window is created.
     */
    private IPopupWindowItemClickListener mCallback = null;

    public PopupWindow getSimplePopupWindow(Context context, List<String> menuList) {

        mHomePopupWindow = new PopupWindow(context);

        View view = View.inflate(context, R.layout.home_popup_layout, null);

        mHomePopupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.home_popup_width));
        mHomePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mHomePopupWindow.setFocusable(true);

        mHomePopupWindow.setContentView(view);

        // The layout home_popup_layout must contain a ListView with id popup_list, or setAdapter
        // below fails.
        ListView listView = view.findViewById(R.id.popup_list);
        ListAdapter mAdapter = new PopUpListAdapter(context, menuList);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Clicks that arrive while no listener is set are dropped.
                if (mCallback != null)
                    mCallback.onItemClick(pos);
            }
        });

        return mHomePopupWindow;
    }

    /**
     * Same window setup as the plain version, but rows come from PopupItem objects so they can
     * show icons, alert markers and non-clickable header rows.
     */
    public PopupWindow getPopupWindowWithIcon(Context context, List<PopupItem> menuList) {

        mHomePopupWindow = new PopupWindow(context);

        View view = View.inflate(context, R.layout.home_popup_layout, null);

        mHomePopupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.home_popup_width));
        mHomePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mHomePopupWindow.setFocusable(true);

        mHomePopupWindow.setContentView(view);

        ListView listView = view.findViewById(R.id.popup_list);
        ListAdapter mAdapter = new PopUpListImageAdapter(context, menuList);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // pos counts header rows too: with items DIVIDER then SEARCH_TYPE_TEXT, a tap on
                // the text row reports 1, not 0.
                if (mCallback != null)
                    mCallback.onItemClick(pos);
            }
        });

        return mHomePopupWindow;
    }

    public void setOnItemClickListener(IPopupWindowItemClickListener itemClickListener) {
        mCallback = itemClickListener;
    }

    /**
     * Make PopupWindow drop to anchor view.
     */
    public void showAsDropDown(final View anchor) {
        handleAchorSelected(anchor);
        mHomePopupWindow.showAsDropDown(anchor);
    }

    public void showAsDropUp(final View anchor) {
        handleAchorSelected(anchor);
        // showAtLocation measures offsets from the bottom-right of the anchor's window, not from
        // the anchor: x is the placeholder_right dimension, y the parent's height plus a fixed 138
        // pixels; before layout getHeight is 0, leaving only the 138.
        View vg = (View) anchor.getParent();
        int popupwidth = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.placeholder_right);
        int popupheight = vg.getHeight() + 138;
        // The elevation stays set on the window, so it also applies to later shows of the same
        // window.
        mHomePopupWindow.setElevation(32);
        mHomePopupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, popupwidth, popupheight);
    }

    public void showAsDropDownWithOffset(View anchor) {
        handleAchorSelected(anchor);
        int xVal = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.popup_offset_fav);
        int yVal = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.popup_offset);
        mHomePopupWindow.setElevation(32);
        // Only the horizontal popup_offset_fav offset is applied; the popup sits directly below
        // the anchor with no vertical shift.
        mHomePopupWindow.showAsDropDown(anchor, xVal, 0);
    }

    public void setPopupWindowHeigh(Context context, int itemCount) {
        // Height is itemCount times the value AppUtils.dip2px returns for 48, so four rows give
        // four times that value; itemCount 0 gives height 0.
        mHomePopupWindow.setHeight(itemCount * AppUtils.dip2px(context, 48));
    }

    /**
     * Dismiss PopupWindow.
     */
    public void dismiss() {
        // Dismissing fires the listener set in handleAchorSelected, which clears the anchor's
        // selected state.
        mHomePopupWindow.dismiss();
    }

    /**
     * Renders PopupItem rows in two layouts: icon rows with title, image and alert icon, and
     * header rows with just a title.
     */
    private static class PopUpListImageAdapter extends BaseAdapter {

        private static final int HEADER_VIEW = 0;
        private static final int REGULAR_VIEW = 1;
        private static final int VIEW_TYPE_COUNT = 2;
        private List<PopupItem> mMenuList;
        private Context mContext;

        public PopUpListImageAdapter(Context context, List<PopupItem> menuList) {
            mMenuList = menuList;
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            // With two view types ListView recycles header and regular rows separately, so a
            // convertView passed to getView always carries a holder of its own type.
            return !mMenuList.get(position).isHeaderView() ? REGULAR_VIEW : HEADER_VIEW;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows report disabled, so ListView neither highlights them nor delivers clicks
            // for them.
            return !mMenuList.get(position).isHeaderView();
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is offered; only positions identify rows.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int type = getItemViewType(position);

            // New rows are inflated per type and keep their ViewHolder in the tag; recycled rows
            // reuse it, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                if (type == REGULAR_VIEW) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_item_with_image, parent, false);
                    holder.title = convertView.findViewById(R.id.text1);
                    holder.image = convertView.findViewById(R.id.img_voice_icon);
                    holder.alertImage = convertView.findViewById(R.id.alert_icon);
                } else {
                    // The header layout has only a title; image and alertImage stay null and are
                    // never used for this type.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.cc_list_separator, parent, false);
                    holder.title = convertView.findViewById(R.id.header_text);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PopupItem item = mMenuList.get(position);
            if (type == REGULAR_VIEW) {
                holder.title.setText(item.getTitle());
                holder.image.setImageResource(item.getDrawableRes());
                // EDIT_FAVOURITES_DISABLE has the same title and icon as EDIT_FAVOURITES and
                // differs only in this greyed rendering.
                if (mMenuList.get(position).mItemType == CC_POPUP_ITEM.EDIT_FAVOURITES_DISABLE) {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.disable_gray));
                    holder.title.setEnabled(false);
                    holder.image.setAlpha(0.3f);
                } else {
                    // Colour and alpha are reset because a recycled view may still carry greyed
                    // styling from an earlier row.
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.label_text_color));
                    holder.image.setAlpha(1f);
                }
                // isEnabled false does not block clicks; it only reveals the alert icon.
                if (item.isEnabled) {
                    holder.alertImage.setVisibility(View.GONE);
                } else {
                    holder.alertImage.setVisibility(View.VISIBLE);
                }
                // Checked last, so grey-out overrides the colour and alpha chosen above, whatever
                // the item type.
                if (item.isGrayOut) {

                    holder.title.setTextColor(mContext.getResources().getColor(R.color.disable_gray));
                    holder.title.setEnabled(false);
                    holder.image.setAlpha(0.3f);
                }
            } else {
                String title = item.getTitle();
                // A DIVIDER item has no title resource, so its title is empty and the text is
                // hidden, leaving a bare separator; ADD_TO_DIVIDER keeps its label.
                if (!TextUtils.isEmpty(title)) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(title);

                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public static class ViewHolder {
            TextView title;
            ImageView image;
            ImageView alertImage;
        }
    }

    /**
     * Selecting the anchor and clearing it on dismiss keeps the anchor highlighted exactly while
     * its popup is open.
     */
    public void handleAchorSelected(final View anchor) {
        anchor.setSelected(true);

        // PopupWindow holds one dismiss listener, so each show call replaces the previous one and
        // only the latest anchor is cleared.
        mHomePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });
    }


    /**
     * Plain adapter that shows one string per row.
     */
    private static class PopUpListAdapter extends BaseAdapter {
        private List<String> mMenuList;
        private Context mContext;

        public PopUpListAdapter(Context context, List<String> menuList) {
            mMenuList = menuList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // The cast below requires the root of popup_list_item to be a TextView.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_item, parent, false);
            }
            ((TextView) convertView).setText(mMenuList.get(position));

            return convertView;
        }
    }

    /**
     * Each entry pairs a title string resource with an icon resource and a header flag that
     * PopupItem copies.
     */
    public enum CC_POPUP_ITEM {
        SEARCH_TYPE_TEXT(R.string.menu_search_text, R.mipmap.keyboard_pop),
        SEARCH_TYPE_VOICE(R.string.menu_search_voice, R.mipmap.speak_pop),
        CHANNELS(R.string.channel_list_title, R.mipmap.guide_pop),
        EDIT_FAVOURITES(R.string.menu_edit_favourites, R.mipmap.select_pop),
        EDIT_FAVOURITES_DISABLE(R.string.menu_edit_favourites, R.mipmap.select_pop),
        SELECT(R.string.button_select, R.mipmap.select_pop),
        REORDER_CHANNELS(R.string.menu_channel_reorder, R.mipmap.reorder_pop),
        RENAME_FAV(R.string.menu_rename_favourites, R.mipmap.rename_favourites),
        DELETE_FAV(R.string.channel_delete_favourites, R.mipmap.delete_favourites),
        PLAY_ALL(R.string.dlna_play_all, R.mipmap.pta_play),
        PLAY_ON_TV(R.string.menu_play_on_tv, R.mipmap.pontv_pop),
        DELETE(R.string.button_delete, R.mipmap.delete_pop),
        NEW_FAV_LIST(R.string.menu_new, R.mipmap.pta_new),
        FAV_ITEM(-1, R.mipmap.favourites_pop),
        PLAY_LIST(-1, R.mipmap.pta_playlist),
        /**
         * -1 marks a missing title or icon; only the header entries use -1 for the icon, and the
         * adapter never sets an image on header rows.
         */
        DIVIDER(-1, -1, true),
        ADD_TO_DIVIDER(R.string.menu_add_to, -1, true),
        STORES(R.string.tab_item_store, R.mipmap.pta_store),
        RANDOM_PRESET(R.string.menu_random_preset,R.mipmap.pta_randompreset),
        LIGHT_CONTROL(R.string.menu_light_control,R.mipmap.pta_lightcontrol),
        AMBILIGHT_ON(R.string.menu_ambilight_on,R.mipmap.pta_ambilighton),
        AMBILIGHT_OFF(R.string.menu_ambilight_off,R.mipmap.pta_ambilightoff),
        AURORA_ON(R.string.aurora_On,R.mipmap.pta_ambilighton),
        AURORA_OFF(R.string.aurora_Off,R.mipmap.pta_ambilightoff),
        SELECT_LAMP(R.string.menu_select_lamps,R.mipmap.select_lamps),
        ALL_VIDEO(R.string.video_title,R.mipmap.pta_videoondemand),
        VIDEO_ON_DEMAND(R.string.menu_video_on_demand,R.mipmap.pta_videoondemand),
        SELECT_BRIDGE(R.string.menu_select_bridge,R.mipmap.select_bridge),
        TOOGLE_AL_HUE(R.string.menu_toogle_al_hue,R.mipmap.pta_toogle);

        private final int titleRes;
        private final int res;
        private final boolean isHeaderView;

        CC_POPUP_ITEM(int titleRes, int resId) {
            this(titleRes, resId, false);
        }

        CC_POPUP_ITEM(int titleRes, int resId, boolean isHeader) {
            res = resId;
            this.titleRes = titleRes;
            isHeaderView = isHeader;
        }

        public int getDrawableRes() {
            return res;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public boolean isHeaderType() {
            return isHeaderView;
        }
    }

    public static class PopupItem {
        private final String mTitle;
        private final int res;
        private final boolean isHeaderView;
        private final CC_POPUP_ITEM mItemType;
        /**
         * Starts true, so the alert icon stays hidden unless setEnabled(false) is called.
         */
        private boolean isEnabled =true;
        private boolean isGrayOut;

        /**
         * Resolves the title string immediately; a title resource of -1 yields an empty title
         * instead of a lookup.
         */
        public PopupItem(Context context, CC_POPUP_ITEM item) {
            if (item.getTitleRes() != -1)
                this.mTitle = context.getString(item.getTitleRes());
            else
                this.mTitle = "";
            this.res = item.getDrawableRes();
            this.isHeaderView = item.isHeaderType();
            isGrayOut = false;
            this.mItemType = item;
        }

        /**
         * Uses the given title regardless of the type's title resource, keeping the type's icon
         * and header flag.
         */
        public PopupItem(CC_POPUP_ITEM item, String title) {
            this.mTitle = title;
            this.res = item.getDrawableRes();
            this.isHeaderView = item.isHeaderView;
            isGrayOut = false;
            this.mItemType = item;
        }

        public String getTitle() {
            return this.mTitle;
        }

        public int getDrawableRes() {
            return this.res;
        }

        public boolean isHeaderView() {
            return isHeaderView;
        }

        public CC_POPUP_ITEM getItemType() {
            return this.mItemType;
        }
        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }
        public boolean isGrayOut() {
            return isGrayOut;

        }

        public void setGrayOut(boolean grayOut) {
            this.isGrayOut = grayOut;
        }
    }

}
