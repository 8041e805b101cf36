/*
 * Shows the ambilight presets of one follow mode, which a subclass picks through getModeType(), in
 * a RecyclerView, highlights the preset the TV currently runs, and sends a tapped or randomly
 * chosen preset to the TV. onViewCreated takes the AmbilightHelper from the engine, attaches a
 * PresetAdapter and fills mMode from getModeData(). A tap first checks Wi-Fi and the network,
 * saves the tab and row in preferences, then calls handleItemSelected. That method applies the
 * choice at once when the TV is Active or StandbyKeep; otherwise it stores the choice in the
 * static newSelectedView/newSelectedPos fields for onHandlePowerStateComplete and raises a
 * UserUpdate event. The highlighted row is kept in the static lastSelectedView, which every
 * instance shares.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvStateManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AlPresetFragment extends BaseFragment implements Handler.Callback {

    private static final String TAG = AlPresetFragment.class.getName();
    /**
     * The pending selection written by handleItemSelected and read by onHandlePowerStateComplete.
     * Being static, it is shared by every subclass instance.
     */
    public static int newSelectedPos = -1;
    public static View newSelectedView;
    /**
     * The row currently styled bold. updateSelection returns it to normal before bolding a new
     * row, so across all instances at most one row is highlighted through this field.
     */
    static View lastSelectedView;
    protected List<AmbilightMode> mMode = null;
    protected AmbilightHelper mAmbilightHelper = null;
    /**
     * Index passed to the previous scrollToPosition call, starting at 4. The next call compares
     * against it to decide whether the list is moving down or up.
     */
    private int prePosition = 4;
    /**
     * Local message handler.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Each list item has the item name text which will be having normal
     * typeface.
     */
    private Typeface normalTypeface;
    /**
     * Stays null when no engine was available in onViewCreated; onCustomModeDataChange checks for
     * this.
     */
    private PresetAdapter presetAdapter;

    public abstract int getImageResource();

    /**
     * List View which contains all preset.
     */
    private RecyclerView rv;

    /**
     * Static context set in onCreateView and used by onActive to look up the selection color.
     */
    private static Context currentContext;

    /**
     * Immutable pair of a display name and a custom flag. Only custom rows react to long-click,
     * and they log under a different analytics category.
     */
    public static class AmbilightMode {
        private final String mModeName;
        private final boolean mIsCustomMode;

        public boolean isCustomMode() {
            return mIsCustomMode;
        }

        public String getModeName() {
            return mModeName;
        }

        public AmbilightMode(String name, boolean isCustomMode) {
            this.mModeName = name;
            this.mIsCustomMode = isCustomMode;
        }
    }

    /**
     * Reads the outer fragment's mMode list at every call. mode decides the analytics action and
     * is compared, by ordinal, with the TV's active node when choosing which row to highlight.
     */
    public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {
        private final String TAG = PresetAdapter.class.getName();
        Context mContext;
        AmbilightHelper alHelper;
        AmbilightHelper.AMBILIGHT_FOLLOW_MODES mode;

        /**
         * Leaves mContext, alHelper and mode null.
         */
        public PresetAdapter() {
        }

        public PresetAdapter(Context context, AmbilightHelper alHelper, AmbilightHelper.AMBILIGHT_FOLLOW_MODES mode) {
            TLog.i(TAG, "PresetAdapter: mode = " + mode);
            this.mContext = context;
            this.alHelper = alHelper;
            this.mode = mode;
        }

        @Override
        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.al_list_item, parent, false);
            /*
             * Storing the original typeface of the ambilight item. So that we
			 * can use this later
			 */
            if (normalTypeface == null) {
                // Taken once from the first inflated row and used by every restyling method as the
                // base typeface, so bold and normal are both derived from the layout's own font.
                TextView colorPresetName = (TextView) v.findViewById(R.id.al_preset_name);
                normalTypeface = colorPresetName.getTypeface();
            }

            return new PresetViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PresetViewHolder holder, int position) {
            // A position outside mMode binds a blank, non-custom item instead of throwing.
            if (position < mMode.size()) {
                holder.setItem(mMode.get(position), position);
            } else {
                holder.setItem(new AmbilightMode("", false), position);
            }

            TLog.i(TAG, "onBindViewHolder: position = " + position + " item = " + holder.myitem.getModeName());
        }

        @Override
        public int getItemCount() {
            // mMode is null until onViewCreated runs with an engine; after that an empty list also
            // yields zero rows.
            if (mMode == null)
                return 0;
            return mMode.size();
        }

        public class PresetViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            int pos;
            AmbilightMode myitem;

            public PresetViewHolder(View v) {
                super(v);
                name = (TextView) v.findViewById(R.id.al_preset_name);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A tap runs two preconditions in order, Wi-Fi then the same network as
                        // the TV. Each failure shows a dialog and drops the tap before anything is
                        // saved or sent.
                        if (!SingletonProxy.isWifiEnabled()) {
                            AppUtils.showAlertDialog(mContext,
                                    getString(R.string.connection_wifi_connection),
                                    getString(R.string.connection_wifi_connection_body));
                            return;
                        }


                        if (!AppUtils.isTvInSameNetwork()) {

                            String msg;
                            // The dialog names the stored BSSID of the selected TV when it has
                            // one, and otherwise shows a generic connect message.
                            if (!TextUtils.isEmpty(getSelectedDevice().getDbDevice().getBssId())) {
                                msg = String.format(getString(R.string.connection_connect_to_tv),
                                        getSelectedDevice().getDbDevice().getBssId());
                            } else {
                                msg = mContext.getResources().getString(R.string.connection_notify_fav_connect_device);
                            }
                            AppUtils.showAlertDialog(mContext, getString(R.string.connection_to_fail_title), msg);
                            return;
                        }

                        // Saves the tab ordinal and row index. setItem reads these same keys and
                        // treats the value -2 in both as a separate case that uses the helper's
                        // live state.
                        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX,
                                getModeType().ordinal());
                        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE,
                                pos);

                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AL_CHECKING_TV_REACHABLE);

                        handleItemSelected(v, pos);

                        // The analytics label is the row's visible text.
                        logClickEvent(((TextView) v).getText().toString());
                    }
                });
                name.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only custom rows pass the long press on. Returning true consumes it
                        // either way, so no click follows a long press.
                        if (myitem.isCustomMode()) {
                            handleItemLongClick(v, pos);
                        }
                        return  true;
                    }
                });
            }

            /**
             * Video and audio map to their own action. For colour, a preset row gets
             * "ambilight_color_mode", while a custom row switches the category and clears both
             * label and action. Any other mode is logged with category "ambilight", a null action
             * and the row text.
             */
            private void logClickEvent(String value) {
                String label = value;
                String category = "ambilight";
                String action = null;

                /**
                 * In case of preset changes, updating action name
                 * for all fragment type
                 */
                if (mode == AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_VIDEO)
                    action = "ambilight_video_mode";
                else if (mode == AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_AUDIO)
                    action = "ambilight_audio_mode";
                else if (mode == AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR) {
                    if (myitem.isCustomMode()) {
                        category = "ambilight_user_custom_color_mode";
                        label = null;
                    } else {
                        action = "ambilight_color_mode";
                    }
                }

                AnalyticsUtils.traceToGA(category, action, label, null);
            }

            /**
             * Called on the TextView itself, findViewById returns that same view because the id
             * matches. The row gets the normal face and the selector color.
             */
            private void resetTextStyle() {
                TextView textView = (TextView) name.findViewById(R.id.al_preset_name);
                textView.setTypeface(normalTypeface, Typeface.NORMAL);
                textView.setTextColor(getResources().getColorStateList(R.color.ambilight_list_item_text_selector));
            }

            /**
             * Rows are recycled, so every bind must set the style explicitly, either bold or
             * normal. Otherwise a reused view would keep a previous row's highlight. When
             * mAmbilightHelper is null the style is left as it is.
             */
            public void setItem(AmbilightMode item, int index) {

                myitem = item;
                name.setText(myitem.getModeName());

                pos = index;

                JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_CURRENTTAB_PRESET_CUSTOM);
                if (mAmbilightHelper != null) {

                    // When the TV is unreachable, no row is highlighted.
                    if (!mAmbilightHelper.isTvUnReachable()) {

                        // This branch runs when both saved keys hold -2; the highlight then
                        // follows only the helper's current TV state.
                        if (-2 == JeevesPreferences.
                                getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX) &&
                                -2 == JeevesPreferences.
                                        getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE)) {
                            // In follow-flag mode, or with ambilight off, no preset of this list
                            // is active.
                            if (mAmbilightHelper.isCurrentModeFollowFlag() ||
                                    mAmbilightHelper.isCurrentAmbilightOff()) {

                                resetTextStyle();

                            } else if (mAmbilightHelper.isCurrentModeFollowApp()) {

                                // In follow-app state, the highlighted row is the one whose index
                                // equals the number of FOLLOW_COLOR entries. With 5 colour
                                // presets, row 5 is bold.
                                if (pos == mAmbilightHelper.getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR).size()) {
                                    updateSelection(name);
                                } else {
                                    resetTextStyle();
                                }
                            } else {
                                // A row is bold only when the TV's active node is this list's mode
                                // and the row index matches either the current custom preset index
                                // or the mode's current preset value.
                                if (mAmbilightHelper.getCurrentActiveNode() == mode.ordinal() &&
                                        (mAmbilightHelper.getCurrentCustomPresetIndex() == pos ||
                                                mAmbilightHelper.getCurrentPresetValue(mode.ordinal()) == pos))
                                    updateSelection(name);
                                else
                                    resetTextStyle();
                            }
                        } else {
                            // Here saved preferences exist. In follow-app state a stored custom
                            // preset name wins and is matched by name; otherwise the same index
                            // rule as above applies.
                            if (mAmbilightHelper.isCurrentModeFollowApp()) {

                                String custom_mode_name = JeevesPreferences.
                                        getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM);
                                if (custom_mode_name != null) {

                                    if (myitem.getModeName().equals(custom_mode_name)) {
                                        updateSelection(name);
                                    } else {
                                        resetTextStyle();
                                    }

                                } else {

                                    if (pos == mAmbilightHelper.getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR).size()) {
                                        updateSelection(name);
                                    } else {
                                        resetTextStyle();
                                    }
                                }
                            } else {


                                // Same rule as the -2 branch, except the row index is compared
                                // only with the mode's current preset value, not with the custom
                                // preset index.
                                if (mAmbilightHelper.isCurrentModeFollowFlag() ||
                                        mAmbilightHelper.isCurrentAmbilightOff()) {

                                    resetTextStyle();

                                } else {
                                    if (mAmbilightHelper.getCurrentActiveNode() == mode.ordinal() &&
                                            mAmbilightHelper.getCurrentPresetValue(mode.ordinal()) == pos) {
                                        updateSelection(name);
                                    } else {
                                        resetTextStyle();
                                    }

                                }
                            }
                        }
                    } else {

                        resetTextStyle();
                    }
                }
            }
        }
    }

    /**
     * The ordinal of the returned mode is saved as the tab index, compared with the active node
     * and sent through postMode.
     */
    protected abstract AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getItemCount and onBindViewHolder read mMode on every call, so the list assigned just
        // after setAdapter is what the first layout pass shows.
        rv = (RecyclerView) view.findViewById(R.id.al_list1);
        if (getEngine() != null) {
            mAmbilightHelper = getEngine().getAmbilightHelper();
            TLog.i(TAG, "onViewCreated: rv.setadapter");
            presetAdapter = new PresetAdapter(getActivity(), mAmbilightHelper, getModeType());
            rv.setAdapter(presetAdapter);
            mMode = getModeData();
        }

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Once the last row becomes visible, the list's layout params are replaced with
        // match-parent and zero margins.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePos + 1 == presetAdapter.getItemCount()) {
                    updateLayoutParam(rv);
                }
            }
        });
        rv.invalidate();

    }

    /**
     * Media bar height in pixels, truncated by the cast; 53 when there is no activity.
     */
    private static int getNowPlayingBarHeight(FragmentActivity activity) {
        if (activity != null) {
            return (int) activity.getResources().getDimension(R.dimen.media_bar_layout_height);
        } else
            return 53;
    }

    private void updateLayoutParam(RecyclerView rv){
        JeevesLauncherActivity activity = (JeevesLauncherActivity) getActivity();
        // Returns early while the fragment is detached.
        if (activity==null)return;
        if (rv != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin= 0;
            layoutParams.bottomMargin = 0;
            rv.setLayoutParams(layoutParams);
        }
    }

    /**
     * True once onViewCreated has found the list.
     */
    public boolean isViewBoolean() {
        return rv != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TLog.i(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* View to be returned. */
        View view = inflater.inflate(R.layout.al_list, container, false);
        currentContext = container.getContext();
        return view;
    }

    /**
     * Standby clears the selected row's background; onActive restores the selection color, but
     * only on API 23 and up.
     */
    public void onStandby() {
        if (lastSelectedView != null)
            lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
    }


    public void onActive() {
        if (lastSelectedView != null && Build.VERSION.SDK_INT >= 23) {
            lastSelectedView.setBackgroundColor(currentContext.getResources().
                    getColor(R.color.ambilight_list_selection));
        }
    }

    /**
     * Acts only in the Active and StandbyKeep states. It highlights the pending row, switches the
     * TV to this mode when settings are not yet updated or another node is active, clears the
     * custom preset index to -1 and posts the pending preset index. Other states do nothing.
     */
    public void onHandlePowerStateComplete() {
        TvStateManager.GenericTvState state = TvStateManager.getInstance().getTvState();
        TLog.d(TAG, "onHandlePowerStateComplete: state= " + state + " pos=" + newSelectedPos);
        switch (state) {
        case Active:
        case StandbyKeep:
            updateSelection(newSelectedView);
            if (mAmbilightHelper != null) {
                if (!mAmbilightHelper.isSettingUpdated() ||
                        mAmbilightHelper.getCurrentActiveNode() != getModeType().ordinal()) {
                    mAmbilightHelper.postMode(getModeType().ordinal());
                }
                mAmbilightHelper.setCurrentCustomPresetIndex(-1);
                mAmbilightHelper.postFollowColorPreset(newSelectedPos, null);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns the model of the list view containing the different presets
     */
    protected List<AmbilightMode> getModeData() {
        // Builds only non-custom items from the helper's names for this mode. A null helper or
        // null name list gives an empty list. An exception is printed, and the items added before
        // it are still returned.
        List<AmbilightMode> list = new ArrayList<AmbilightMode>();
        try {
            if (mAmbilightHelper != null) {
                List<String> followModeApp = mAmbilightHelper.getModeData(getModeType());
                if (followModeApp != null) {
                    for (String name : followModeApp) {
                        list.add(new AmbilightMode(name, false));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Handle the content click of the list.
     *
     * @param view the clicked item view.
     * @param index the index of the clicked item.
     */
    protected void handleItemSelected(View view, int index) {
        // Active and StandbyKeep apply the selection immediately. Standby, NetworkStandby and
        // Available store it and raise a UserUpdate event. Any other state drops the tap.
        TvStateManager.GenericTvState state = TvStateManager.getInstance().getTvState();
        TLog.i(TAG, "PresetViewHolder.onClick state=" + state + " " + (view != null ? view.toString() : ""));
        switch (state) {
        case Active:
        case StandbyKeep:
            newSelectedView = view;
            newSelectedPos = index;
            onHandlePowerStateComplete();
            break;
        case Standby:
        case NetworkStandby:
        case Available:
            newSelectedView = view;
            newSelectedPos = index;
            TvStateManager.getInstance().handleEvent(TvStateManager.TvStateEvents.UserUpdate);
            break;
        default:
            break;
        }
    }

    /**
     * Returns false in this class.
     */
    protected boolean isCurrModeFollowAppMode() {
        boolean curModeIsFollowApp = false;

        return curModeIsFollowApp;
    }

    /**
     * Does nothing here, so long-pressing a custom row has no effect unless a subclass overrides
     * this.
     */
    protected void handleItemLongClick(View view, int index) {

    }

    /**
     * Pick a random position in [0, mode size - 1] and select it.
     */
    public void onRandomPreset() {
        // A result of -1 means the mode has no presets, and nothing is selected. false marks the
        // call as not coming from the custom-mode dialog.
        int position = getRandomPosition();

        TLog.d(TAG, " onRandomPreset position = " + position);

        if (position >= 0) {
            handleListItemSelection(position, false);
        }
    }

    /**
     * Handle the content click of the list.
     *
     * @param index the index of the clicked item.
     */
    protected void handleListItemSelection(int index, boolean isCustomModeDilaog) {

        // Outside the custom dialog, the TV is switched to this list's mode only when another node
        // is active; the preset index is posted in both cases. If the row is laid out, it then
        // goes through the same selection path as a tap, which also highlights it.
        if (mAmbilightHelper != null) {
            if(!isCustomModeDilaog) {
                TLog.d(TAG, " handleListItemSelection  position " + index + " , isCustomModeDilaog = " + isCustomModeDilaog);
                TLog.d(TAG, " handleListItemSelection  mAmbilightHelper.getCurrentActiveNode() " + mAmbilightHelper.getCurrentActiveNode() +
                        " , getModeType().ordinal() = " + getModeType().ordinal());
                if (mAmbilightHelper.getCurrentActiveNode() != getModeType().ordinal()) {
                    mAmbilightHelper.postMode(getModeType().ordinal());
                }
            }
            mAmbilightHelper.postFollowColorPreset(index, null);

        }
        TLog.d(TAG, " handleListItemSelection  rv " + rv);

        if (rv != null) {
            TLog.d(TAG, " handleListItemSelection  rv.findViewHolderForLayoutPosition(position) " + rv.findViewHolderForLayoutPosition(index));
            RecyclerView.ViewHolder holder = rv.findViewHolderForLayoutPosition(index);

            // A null holder means the row is not laid out. In that case the list is only
            // scrolled to the requested row.
            if (holder != null) {
                scrollToPosition(index);
                handleItemSelected(holder.itemView, index);
            } else {

                scrollToPosition(index);
            }
        }
    }

    /**
     * Scrolls a little past the target in the direction of movement. When moving down, the last
     * call decides: index+2 if it is within getTotalPosition(), else index+1, else index. For
     * example, prePosition 4, index 5 and size 10 end at 7. Moving up, or staying at the same
     * index, ends at index-2, index-1 or index.
     */
    private void scrollToPosition(int index) {
        if (prePosition < index) {

            // Without a helper, the size is -1, so every bounded check below fails and the list
            // lands on index itself.
            if (getTotalPosition() == -1)
                rv.scrollToPosition(index);

            if ((index + 3) <= getTotalPosition())
                rv.scrollToPosition(index + 3);

            if ((index + 2) <= getTotalPosition())
                rv.scrollToPosition(index + 2);
            else if ((index + 1) <= getTotalPosition())
                rv.scrollToPosition(index + 1);
            else
                rv.scrollToPosition(index);

        } else {

            if ((index - 3) >= 0)
                rv.scrollToPosition(index - 3);

            if ((index - 2) >= 0)
                rv.scrollToPosition(index - 2);
            else if ((index - 1) >= 0)
                rv.scrollToPosition(index - 1);
            else
                rv.scrollToPosition(index);

        }

        // Stored so the next call can tell the direction.
        prePosition = index;
    }

    /**
     * Fetches the helper lazily in case onViewCreated ran without an engine; returns -1 when there
     * is still none.
     */
    private int getTotalPosition() {
        if (mAmbilightHelper == null && getEngine() != null) {
            mAmbilightHelper = getEngine().getAmbilightHelper();
        }

        if (mAmbilightHelper != null)
            return mAmbilightHelper.getModeSize();
        else
            return -1;
    }

    /**
     * Returns -1 for no modes and 0 for one. Otherwise it draws from 0..size-1 but avoids
     * custompos, which is size minus the custom count. With size 8 and 2 custom modes, index 6 is
     * rerolled up to 10 times and then replaced by 0.
     */
    protected int getRandomPosition() {
        if (mAmbilightHelper == null && getEngine() != null) {
            mAmbilightHelper = getEngine().getAmbilightHelper();
        }

        if (mAmbilightHelper != null) {
            int modeSize = mAmbilightHelper.getModeSize();
            TLog.i(TAG, "modeSize=" + modeSize);
            if (modeSize <= 0) {
                return -1;
            }
            if (modeSize <= 1) {
                return 0;
            }

            int toPos = modeSize - 1;

            int pos = AppUtils.getRandomNumberInRange(0, toPos);
            int custompos = mAmbilightHelper.getModeSize() - mAmbilightHelper.getCustomModoSize();
            if (pos == custompos) {
                int tryCount = 0;
                do {
                    pos = AppUtils.getRandomNumberInRange(0, toPos);
                    if (custompos != pos) {
                        break;
                    }
                    ++tryCount;
                } while (tryCount != 10);
                if (custompos == pos) {
                    pos = 0;
                }
            }

            return pos;
        }
        return -1;
    }

    /**
     * Unbolds the previous row using the selector color, bolds the given row and records it as the
     * new lastSelectedView.
     */
    protected void updateSelection(final View view) {
        if (lastSelectedView != null) {
            TextView prevSelectedTextView = (TextView) lastSelectedView.
                    findViewById(R.id.al_preset_name);

            prevSelectedTextView.setTypeface(normalTypeface, Typeface.NORMAL);

            prevSelectedTextView.setTextColor(getResources().
                    getColorStateList(R.color.ambilight_list_item_text_selector));
        }

        TextView selectedTextView = (TextView) view.findViewById(R.id.al_preset_name);
        selectedTextView.setTypeface(normalTypeface, Typeface.BOLD);
        selectedTextView.setTextColor(getResources().getColor(R.color.ambilight_list_selected_text_color));
        lastSelectedView = view;
    }

    /**
     * Unlike updateSelection, this sets the plain default color instead of the selector and keeps
     * lastSelectedView recorded, so resetSelectViewStyle can bold it again.
     */
    protected void revertSelectViewStyle() {
        if (lastSelectedView != null) {
            TextView prevSelectedTextView = (TextView) lastSelectedView.
                    findViewById(R.id.al_preset_name);

            prevSelectedTextView.setTypeface(normalTypeface, Typeface.NORMAL);

            prevSelectedTextView.setTextColor(getResources().
                    getColor(R.color.ambilight_list_default_text_color));
        }
    }

    protected void resetSelectViewStyle() {
        if (lastSelectedView != null) {
            TextView selectedTextView = (TextView) lastSelectedView.findViewById(R.id.al_preset_name);
            selectedTextView.setTypeface(normalTypeface, Typeface.BOLD);
            selectedTextView.setTextColor(getResources().getColor(R.color.ambilight_list_selected_text_color));
        }

    }

    /**
     * Rebuilds the list from the helper and redraws every row. It does nothing before the adapter
     * exists.
     */
    public void onCustomModeDataChange() {
        if (presetAdapter != null) {
            mMode = getModeData();
            presetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * No message id is handled, and false is always returned, so no message is consumed here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        /* Message ID */
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);

        switch (id) {
            default:
                break;
        }
        return false;
    }
}
