/*
 * Builds a horizontal bar of tappable icon-and-title entries from a list of TOOLBAR_ITEMS
 * constants and reports taps to one registered listener. setChildList copies the caller's list
 * into mChildList, and addChildrensToUI turns each entry into an inflated child view. Each entry's
 * enum constant supplies its icon and title. Confirm and save-config titles appear as text only,
 * and the two disabled variants are greyed out. Setting a new list always rebuilds the whole bar.
 */
package com.ixdario.philipstvapp2.nextgen.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CCToolBar extends LinearLayout {

    private static final String LOG = CCToolBar.class.getSimpleName();

    /**
     * Items currently shown, in display order. setChildList replaces them all at once, and the
     * child views are rebuilt from them each time.
     */
    private final List<TOOLBAR_ITEMS> mChildList = new ArrayList<>();

    /**
     * Read when a tap happens, not when views are built, so a listener set after setChildList
     * still receives taps. While it is null, taps are ignored.
     */
    private ICCToolBarItemClick mToolBarItemCallback = null;

    public CCToolBar(Context context) {
        super(context);
    }

    public CCToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each constant pairs a title string resource with an icon resource, and addChildrensToUI
     * reads both when it builds that item's view.
     */
    public enum TOOLBAR_ITEMS {
        SELECT(R.string.button_select, R.drawable.toolbar_select_selector),
        SELECT_ALL(R.string.button_select_all, R.mipmap.pta_selectall),
        DESELECT_ALL(R.string.button_deselect_all, R.mipmap.pta_deselectall),
        PLAY_ON_TV(R.string.menu_play_on_tv, R.drawable.toolbar_play_on_tv_selector),
        PLAY_ON_TV_DISABLE(R.string.menu_play_on_tv, R.mipmap.pta_playontv_dis),
        STORE(R.string.tab_item_store, R.mipmap.pta_store),
        LIST(R.string.tab_item_list, R.drawable.toolbar_list_selector),
        ADD(R.string.button_add, R.mipmap.pta_addto),
        CONFIRM(R.string.button_confirm, R.mipmap.icon_confirm_bt),
        ADD_TO(R.string.menu_add_to, R.mipmap.pta_addto),
        ADD_TO_DISABLE(R.string.menu_add_to, R.mipmap.pta_addto_disable),
        DEVICE(R.string.button_device, R.mipmap.icon_device),
        ON_TV(R.string.button_on_tv, R.mipmap.icon_ontv),
        LANGUAGE(R.string.language, R.mipmap.icon_language),
        EDIT(R.string.button_edit, R.drawable.toolbar_edit_selector),
        SHARE(R.string.button_share, R.drawable.toolbar_share_selector),
        CANCEL(R.string.button_cancel, R.mipmap.close_top_white),
        DMS_DEVICE(R.string.button_device, R.mipmap.icon_speak_small),
        RENT(R.string.button_rent, R.mipmap.pta_rent),
        CLOSE(R.string.button_close, R.mipmap.pta_close),
        PLAY_SINGLE(R.string.dlna_play_single, R.mipmap.pta_playsingle),
        PLAY_ALL(R.string.dlna_play_all, R.mipmap.pta_playall),
        RAMDOM_PLAY(R.string.random_play, R.mipmap.pta_randomplay);


        /**
         * Not final because setTitle can change it. Enum constants are single shared instances, so
         * a new title affects every toolbar that later builds that item.
         */
        private int mTitle;

        private final int mRes;

        TOOLBAR_ITEMS(int mTitle, int mRes) {
            this.mTitle = mTitle;
            this.mRes = mRes;
        }

        public void setTitle(int title) {
            this.mTitle = title;
        }
    }

    public void setToolbarItemListener(ICCToolBarItemClick listener) {
        mToolBarItemCallback = listener;
    }

    /**
     * A null list is ignored and the current items stay on screen, while an empty list clears the
     * bar. The entries are copied, so later changes to the caller's list are not seen until this
     * is called again.
     */
    public void setChildList(List<TOOLBAR_ITEMS> list) {

        if (list != null) {
            mChildList.clear();
            mChildList.addAll(list);
            addChildrensToUI();
        }
    }

    private void addChildrensToUI() {
        // Clearing first makes each rebuild replace the previous children instead of appending to
        // them.
        removeAllViews();
        if (mChildList.size() > 0) {
            for (final TOOLBAR_ITEMS child : mChildList) {
                // Inflated against this layout to get fitting layout params but not attached, so
                // it can be filled in before the single addView at the end of the loop.
                LinearLayout toolBarChildView = (LinearLayout) LayoutInflater.from(getContext()).
                        inflate(R.layout.toolbar_child_view, this, false);
                ImageView toolBarChildImg = (ImageView) toolBarChildView.findViewById(R.id.toolbar_image);
                toolBarChildImg.setImageResource(child.mRes);
                TextView toolBarChildTitle = (TextView) toolBarChildView.findViewById(R.id.toolbar_text);

                // Titles are matched by their resolved text, not by enum constant. For example,
                // CONFIRM shows text only at 16sp, while SELECT keeps its icon with a 12sp title.
                // Any item retitled to the save-config string also becomes text only.
                String confirmStr = getResources().getString(R.string.button_confirm);
                String save_config = getResources().getString(R.string.button_save_config);
                String titleStr = getResources().getString(child.mTitle);
                // Text-only items (confirm / save config) hide the icon and use a larger title
                if (TextUtils.equals(confirmStr, titleStr) || TextUtils.equals(save_config, titleStr)) {
                    toolBarChildImg.setVisibility(GONE);
                    toolBarChildTitle.setTextSize(16);
                } else {
                    toolBarChildImg.setVisibility(VISIBLE);
                    toolBarChildTitle.setTextSize(12);
                }

                toolBarChildTitle.setText(titleStr);

                // The two disabled variants are still listed, but each is marked disabled and its
                // title is drawn in the offline colour.
                if (child.name().equals(TOOLBAR_ITEMS.ADD_TO_DISABLE.name())) {
                    toolBarChildView.setEnabled(false);
                    toolBarChildTitle.setTextColor(AppUtils.getColor(getResources(), R.color.tv_offline, null));
                }
                if (child.name().equals(TOOLBAR_ITEMS.PLAY_ON_TV_DISABLE.name())) {
                    toolBarChildView.setEnabled(false);
                    toolBarChildTitle.setTextColor(AppUtils.getColor(getResources(), R.color.tv_offline, null));
                }


                // Each listener captures its own constant, so the callback learns which item was
                // tapped without looking up the view's position.
                toolBarChildView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mToolBarItemCallback != null) {
                            mToolBarItemCallback.onToolBarItemClick(v, child);
                        }
                    }
                });
                addView(toolBarChildView);
            }

        }
    }

    public interface ICCToolBarItemClick {
        void onToolBarItemClick(View view, TOOLBAR_ITEMS item);
    }
}
