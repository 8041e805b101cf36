/*
 * A button that opens a drop-down list in a PopupWindow and reports the chosen row to a registered
 * IlistPickerEvents listener. Every touch goes through dispatchTouchEvent to a GestureDetector,
 * and a single tap shows the popup anchored to the button. popupWindowInit fills the popup's
 * ListView from mItemsList through CustomArrayAdapter, which styles row 0 as a bold header and the
 * other rows as middle or end rows. A row click closes the popup. For rows past the header, it
 * also updates mSelectedPosition, the button text and the listener. The selection and the
 * visibility flag are kept across instance-state save and restore.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

public class ListPicker extends Button implements OnGestureListener, OnClickListener, OnDismissListener,
        OnItemClickListener {

    /**
     * Callbacks to the owner; onLpItemSelectionChanged receives the adapter row minus one, because
     * row 0 is the header, so the first real item arrives as index 0.
     */
    public interface IlistPickerEvents {
        /**
         * To get list item selection update
         *
         * @param index result Index
         */
        public void onLpItemSelectionChanged(int index);

        public void onPopupWindowDismiss();
    }

    private static final String LOG = "ListPicker";

    /**
     * Extra pixels added to the computed popup height when the item count is at or below
     * MAX_ITEMS_PER_SCROLL.
     */
    private static final int SCROLL_DISABLER_PADDING = 10;
    /**
     * Above this many items the popup takes the fixed sort_picker_height; at or below it the
     * height is computed from the item count.
     */
    private static final int MAX_ITEMS_PER_SCROLL = 6;
    private List<String> mItemsList;
    /**
     * Field initializers run after the Button constructor returns, so getContext() is already set
     * here, before initView reads this field.
     */
    private final Context mCurrentActivity = getContext();
    private GestureDetector mGdetector;
    private PopupWindow mPopupWindow;
    private ListView mItemListView;
    private ArrayAdapter<String> mListAdapter;
    private boolean mIsOptionsVisible;
    /**
     * Adapter row of the current choice; -1 means none, and since row 0 is the header an accepted
     * click always leaves it at 1 or more.
     */
    private int mSelectedPosition = -1;
    private IlistPickerEvents mCb;

    public ListPicker(final Context context) {
        super(context);
        initView();
    }

    public ListPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ListPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setLpEventListener(final IlistPickerEvents cb) {
        mCb = cb;
    }

    /**
     * Called from every constructor; it creates the popup and list once, and popupWindowInit fills
     * and sizes them.
     */
    private void initView() {
        mGdetector = new GestureDetector(getContext(), this);
        mPopupWindow = new PopupWindow(mCurrentActivity);
        mItemListView = new ListView(mCurrentActivity);
    }

    /**
     * Binds mItemListView to the items and configures the popup; while mItemsList is null it only
     * logs a warning.
     */
    private void popupWindowInit() {

        if (mItemsList != null) {
            Resources res = getResources();

            mItemListView.setAdapter(itemsAdapter(mItemsList));
            // A zero cache hint, a transparent selector and a transparent background leave the row
            // backgrounds from CustomArrayAdapter as the only visible styling.
            mItemListView.setCacheColorHint(0);
            mItemListView.setScrollingCacheEnabled(false);
            mItemListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mItemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mItemListView.setDivider(new ColorDrawable(AppUtils.getColor(getResources(), R.color.sf_list_item_divider,
                    null)));
            mItemListView.setDividerHeight(2);
            mItemListView.setOnItemClickListener(this);
            mItemListView.setSelector(new ColorDrawable(0));
            mItemListView.setBackgroundColor(0);

            // Copies the saved selection's text to the button only when the index lies inside the
            // adapter's range, so a restored position beyond a shorter list is ignored.
            if ((mSelectedPosition > -1) && (mItemListView.getAdapter().getCount() > 0) && (mSelectedPosition < mItemListView
                    .getAdapter().getCount())) {
                setText(mItemListView.getItemAtPosition(mSelectedPosition).toString());
            }

            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setWidth(res.getDimensionPixelSize(R.dimen.sort_button_max_width));

            if (mItemsList.size() > MAX_ITEMS_PER_SCROLL) {
                mPopupWindow.setHeight(res.getDimensionPixelSize(R.dimen.sort_picker_height));
            } else {
                // Height is n rows plus n dividers, minus one divider because only n-1 sit between
                // rows, plus the padding; with 4 rows of 40 px and 2 px dividers this gives 42*4 +
                // 10 - 2 = 176 px.
                mPopupWindow.setHeight(((res.getDimensionPixelSize(R.dimen.sort_item_height) + res
                        .getDimensionPixelSize(R.dimen.lp_list_item__dividerheight)) * mItemsList.size())
                        + SCROLL_DISABLER_PADDING - res.getDimensionPixelSize(R.dimen.lp_list_item__dividerheight));
            }

            mPopupWindow.setContentView(mItemListView);
            // Any close of the popup, including a tap outside it, then calls onDismiss, which
            // clears mIsOptionsVisible.
            mPopupWindow.setOnDismissListener(this);
        } else {
            TLog.w(LOG, "Item list can not be null");
        }
    }

    /**
     * Left empty; taps reach onSingleTapUp through the gesture detector instead.
     */
    @Override
    public void onClick(final View v) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set again on each attach so the options icon sits at the right of the button text.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sf_ic_options, 0);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent state is nested under its own key so onRestoreInstanceState can unwrap it;
        // the three key strings must match those read there.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("SELECTED_ITEM_POS", mSelectedPosition);
        bundle.putBoolean("IS_OPTIONS_VISIBLE", mIsOptionsVisible);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {

        Parcelable pcb = state;

        // A state that is not a Bundle goes to the parent unchanged and leaves these fields as
        // they were.
        if (pcb instanceof Bundle) {
            Bundle bundle = (Bundle) pcb;
            pcb = bundle.getParcelable("instanceState");
            mSelectedPosition = bundle.getInt("SELECTED_ITEM_POS");
            mIsOptionsVisible = bundle.getBoolean("IS_OPTIONS_VISIBLE");
        }
        super.onRestoreInstanceState(pcb);
    }

    private ArrayAdapter<String> itemsAdapter(final List<String> values) {
        // Kept in mListAdapter as well as returned for setAdapter.
        mListAdapter = new CustomArrayAdapter(mCurrentActivity, android.R.layout.simple_list_item_1, values);
        return mListAdapter;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {

        // Opens only while the button is shown; the negative y offset of one button height lifts
        // the drop-down so it starts over the button rather than below it.
        if ((mPopupWindow != null) && isShown()) {
            mPopupWindow.showAsDropDown(this, 0, -getResources().getDimensionPixelOffset(R.dimen.sort_button_height));
            mIsOptionsVisible = true;
        }
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Returning true marks the down as handled, though dispatchTouchEvent ignores the
        // detector's result.
        return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                           final float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Touches go only to the gesture detector and are always reported consumed, so the
        // Button's own press and click handling never runs.
        mGdetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDismiss() {
        // Runs whenever the popup closes, so this is the one place the visibility flag is cleared.
        mPopupWindow.dismiss();
        mIsOptionsVisible = false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        //Notify only when a different item below the header row is selected
        mPopupWindow.dismiss();

        // Picking the already selected row only closes the popup, and so does the header row 0 or
        // a missing listener. For example, from -1 a click on row 3 stores 3, reports index 2 and
        // copies row 3's text to the button.
        if (mSelectedPosition != position) {
            if ((mCb != null) && (position > 0)) {
                mSelectedPosition = position;
                mCb.onLpItemSelectionChanged(position - 1);
                setText(((TextView) view).getText().toString());
            }
        }
    }

    /**
     * Builds each row as a plain TextView in code, ignoring the layout id given to the parent, and
     * picks its background by row position and by whether it is mSelectedPosition.
     */
    private class CustomArrayAdapter extends ArrayAdapter<String> {

        private static final float DROPDOWN_TEXT_SIZE = 16;

        public CustomArrayAdapter(final Context context, final int textViewResourceId, final List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // Row classes use mItemsList's size, which matches the adapter because itemsAdapter
            // receives that same list.
            int size = mItemsList.size();
            View v = convertView;
            TextView tv;
            // A recycled view is reused as it is; every property below is set again on each call,
            // so no style from its previous row carries over.
            if (v == null) {
                tv = new TextView(mCurrentActivity);
            } else {
                tv = (TextView) v;
            }

            tv.setHeight(getResources().getDimensionPixelSize(R.dimen.sort_item_height));
            tv.setText(getItem(position));
            tv.setEllipsize(TruncateAt.END);
            tv.setTextSize(DROPDOWN_TEXT_SIZE);
            tv.setTextColor(AppUtils.getColor(getResources(), R.color.lp_text_color, null));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv.setPadding(0, 0, 0, 0);
            tv.setTypeface(null, Typeface.NORMAL);

            // Row 0 is the header whether or not it is the only row: bold text, an up-arrow
            // drawable on the right, a negative left padding and the top background, selected or
            // not.
            if ((position == 0) && (size == 1)) {
                if (mSelectedPosition == position) {
                    tv.setBackgroundResource(R.drawable.sf_list_top_select_state);
                } else {
                    tv.setBackgroundResource(R.drawable.listpicker_top_item);
                }
                tv.setPadding(-getResources().getDimensionPixelSize(R.dimen.sort_drawable_padding), 0, 0, 0);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sf_ic_up, 0);
            } else if (position == 0) {
                if (mSelectedPosition == position) {
                    tv.setBackgroundResource(R.drawable.sf_list_top_select_state);
                } else {
                    tv.setBackgroundResource(R.drawable.listpicker_top_item);
                }
                tv.setPadding(-getResources().getDimensionPixelSize(R.dimen.sort_drawable_padding), 0, 0, 0);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sf_ic_up, 0);
            } else if ((position > 0) && (position < (size - 1))) {
                if (mSelectedPosition == position) {
                    tv.setBackgroundColor(AppUtils.getColor(getResources(), R.color.sf_list_bg_s, null));
                } else {
                    tv.setBackgroundResource(R.drawable.listpicker_mid_item);
                }
            } else if ((position > 0) && (position == (size - 1))) {
                if (mSelectedPosition == position) {
                    tv.setBackgroundResource(R.drawable.sf_list_bottom_select_state);
                } else {
                    tv.setBackgroundResource(R.drawable.listpicker_end_item);
                }
            }

            // Fixed to the popup width so every row spans the whole popup.
            tv.setWidth(getResources().getDimensionPixelSize(R.dimen.sort_button_max_width));
            tv.setGravity(Gravity.CENTER);
            return tv;
        }
    }
}
