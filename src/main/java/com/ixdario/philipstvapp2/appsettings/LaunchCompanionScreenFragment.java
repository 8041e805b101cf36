/*
 * Lists three launch choices (never allow, always allow, ask) and marks the one stored in
 * preferences. Tapping a row saves the matching CSLaunchOption ordinal and rebinds the list so the
 * mark moves. The top bar gets the launch-option title, with the left button, remote and more-menu
 * icons hidden. onDestroyView shows the more-menu icon again, using the top bar saved in
 * handleTopBar.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

import java.util.ArrayList;
import java.util.List;

public class LaunchCompanionScreenFragment extends BaseMainFragment {

    /**
     * Set in onAttach and used as the context for the list's layout manager.
     */
    private JeevesLauncherActivity mActvity;
    private static final String TAG = "LaunchCompanionScreenFragment";

    private EditText mEditText;

    /**
     * Saved by handleTopBar so onDestroyView can show the more-menu icon again. onDestroyView
     * assumes handleTopBar ran with the launcher activity as host.
     */
    private TopBar mTopBar;
    private RecyclerView mLaunchOptionlistView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActvity = (JeevesLauncherActivity) context;
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();

        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            TopBar tb = ((JeevesLauncherActivity) activity).getTopBar();
            mTopBar = tb;
            tb.setTitle(R.string.settings_launch_option);
            tb.setupLeftButton(false);
            tb.hideRemoteIcon();
            tb.hideMoreMenuIcon();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.launch_companion_screen_fragment, container, false);
        // Only looked up here; the adapter is attached in onActivityCreated.
        mLaunchOptionlistView = rootView.findViewById(R.id.launch_companion_screen_list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check mark goes on the row whose index equals the stored ordinal. This order
        // therefore has to follow the order of CSLaunchOption for the saved choice to be marked.
        List<LauchOptionData> mLauchoptionList = new ArrayList<LauchOptionData>();
        mLauchoptionList.add(new LauchOptionData(getResources().getString(R.string.settings_never_allow), R.mipmap.as_ic_check_mark_right));
        mLauchoptionList.add(new LauchOptionData(getResources().getString(R.string.settings_always_allow), R.mipmap.as_ic_check_mark_right));
        mLauchoptionList.add(new LauchOptionData(getResources().getString(R.string.settings_ask), R.mipmap.as_ic_check_mark_right));
        LinearLayoutManager manager = new LinearLayoutManager(mActvity);
        mLaunchOptionlistView.setLayoutManager(manager);
        LauchOptionAdapter mAdapter = new LauchOptionAdapter(mLauchoptionList);
        mLaunchOptionlistView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Undoes the hideMoreMenuIcon call from handleTopBar before the view goes away.
        mTopBar.showMoreMenuIcon();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleTopBarChanges(TopBar tb) {
    }

    public void onSuccess(boolean value) {
    }

    public void onError(int errorcode) {
    }

    @Override
    public boolean isToolbarRequired() {
        return false;
    }

    /**
     * Pairs a row label with an image resource id.
     */
    public class LauchOptionData {

        private String name;
        private int imageId;
        public LauchOptionData(String name, int imageId) {
            this.name = name;
            this.imageId = imageId;
        }

        public String getName(){
            return name;
        }

        public int getImageId(){
            return imageId;
        }
    }

    public class LauchOptionAdapter extends RecyclerView.Adapter<LauchOptionAdapter.ViewHolder> {

        private List<LauchOptionData> mLauchOptionList;
        /**
         * Read once when the adapter is built. Afterwards it follows taps and is never reread from
         * preferences.
         */
        int mposition = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_SETTINGS_LAUNCH_OPTION);

        public LauchOptionAdapter(List<LauchOptionData> mLauchOptionList) {
            this.mLauchOptionList = mLauchOptionList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.launch_companion_screen_list, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.mLauchOptionListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the row has no settled
                    // position, in which case no row shows the mark after the rebind.
                    mposition = holder.getAdapterPosition();
                    // The choice is taken from the label text, not the position. Text equal to
                    // neither the never-allow nor the always-allow string saves ASK.
                    String name = (String) holder.mLauchOptionListNameText.getText();
                    if(name.equals(getResources().getString(R.string.settings_never_allow))){
                        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_SETTINGS_LAUNCH_OPTION, AppConst.CSLaunchOption.NEVER_ALLOW.ordinal());
                    } else if (name.equals(getResources().getString(R.string.settings_always_allow))) {
                        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_SETTINGS_LAUNCH_OPTION, AppConst.CSLaunchOption.ALWAYS_ALLOW.ordinal());
                    } else {
                        JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_SETTINGS_LAUNCH_OPTION, AppConst.CSLaunchOption.ASK.ordinal());
                    }
                    holder.mLauchOptionListSelect.setVisibility(View.VISIBLE);
                    // Rebinding every row clears the old mark. For example, with 0 stored, a tap
                    // on row 2 sets mposition to 2, and the bind shows the mark on row 2 and hides
                    // it on row 0.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LauchOptionData mlauchOption = mLauchOptionList.get(position);
            holder.mLauchOptionListNameText.setText(mlauchOption.getName());
            if(position == mposition){
                holder.mLauchOptionListSelect.setVisibility(View.VISIBLE);
            }
            else{
                // INVISIBLE rather than GONE keeps the mark's space, so rows keep the same layout
                // whether marked or not.
                holder.mLauchOptionListSelect.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mLauchOptionList.size();
        }

        /**
         * Holds the label, the mark and the clickable row layout, found once per inflated row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView mLauchOptionListNameText;
            ImageView mLauchOptionListSelect;
            RelativeLayout mLauchOptionListLayout;

            public ViewHolder(View view) {
                super(view);
                mLauchOptionListNameText = (TextView)view.findViewById(R.id.launch_companion_screen_fragment_text);
                mLauchOptionListLayout = (RelativeLayout)view.findViewById(R.id.launch_companion_screen_fragment);
                mLauchOptionListSelect = (ImageView)view.findViewById(R.id.launch_companion_screen_fragment_mark);
            }
        }
    }

}
