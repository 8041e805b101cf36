/*
 * Bottom sheet that lets the user put a channel into one of the TV's favourite lists or start a
 * new one. The constructor taking a device model inflates the layout. onAttachedToWindow then
 * fills a grid with the favourite list names, adds a create entry when there is room, and wires
 * the clicks. Tapping a list passes that list's ID to the registered AddToFavListListener. The
 * create entry opens an InputDialog whose confirmed name goes to createNewFav. With no listener
 * registered, a tap just closes the sheet.
 */
package com.ixdario.philipstvapp2.UI.Channels.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Channels.Adapter.AddToListAdapter;
import com.ixdario.philipstvapp2.UI.Widget.BottomDialog;
import com.ixdario.philipstvapp2.UI.Widget.InputDialog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

import java.util.List;

public class AddToBottomDialog extends BottomDialog {
    private static final String TAG = AddToBottomDialog.class.getSimpleName();
    /**
     * Kept so the anonymous DialogOptionHandle below can reach this dialog, since a plain this
     * there would mean the handle.
     */
    private AddToBottomDialog addToBottomDialog = this;


    private GridView favList;

    private AddToFavListListener addToFavList;
    public interface AddToFavListListener{
        void addToFav(String channelID);

        void createNewFav(String newFavName);
    }


    private PTADeviceModel ptaDeviceModel;

    public AddToBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AddToBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The only constructor that sets both the layout and the ptaDeviceModel that
     * onAttachedToWindow reads.
     */
    public AddToBottomDialog(Context context, PTADeviceModel ptaDeviceModel) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.widget_channel_add_to, null);
        setContentView(view);
        this.ptaDeviceModel = ptaDeviceModel;
    }

    @Override
    public void onAttachedToWindow() {
        TLog.d(TAG, "onAttachedToWindow");

        favList = (GridView) findViewById(R.id.fav_list);

        List<String> nameList = ptaDeviceModel.getTvChannel().getFavChannelList();

        // The create entry is added only while the count is below the TV's maximum, so a full set
        // of lists shows names alone. The label is added to the very list that getFavChannelList
        // returned.
        if(nameList.size() < ptaDeviceModel.getTvChannel().getMaxFavChannelListCount()) {
            nameList.add(getContext().getString(R.string.pta_channel_create_favourites));
        }

        AddToListAdapter adapter = new AddToListAdapter(nameList,getContext(), ptaDeviceModel);
        favList.setAdapter(adapter);

        favList.setOnItemClickListener((parent, view, position, id) -> {
            // The create entry sits right after the names, so its index equals the number of
            // favourite IDs. With three lists, positions 0 to 2 add to a list and position 3
            // creates one. Once the maximum is reached there is no create entry, and this branch
            // never matches.
            if(position == ptaDeviceModel.getTvChannel().getFavChannelIDList().size()){
                // create new fav and add channels to new fav
                AnalyticsUtils.traceToGA("tv_chs_to_create_new_favourite", null, null, null);
                TLog.d(TAG, "create new fav and add channels to new fav");

                InputDialog inputDialog = new InputDialog(getContext());
                inputDialog.setInputTitle(getContext().getString(R.string.pta_channel_create_favourites));
                inputDialog.setupOptionHandle(new InputDialog.DialogOptionHandle() {
                    @Override
                    public void onOkClick(String value) {
                        if (addToFavList != null) {
                            addToFavList.createNewFav(value);
                        }
                        inputDialog.dismiss();
                        // A confirmed name closes both dialogs. Cancel below closes only the
                        // input, so the sheet stays open for another choice.
                        addToBottomDialog.dismiss();
                        AnalyticsUtils.traceToGA("tv_chs_create_favourite", null, null, null);
                    }

                    @Override
                    public void onCancelClick() {
                        inputDialog.dismiss();
                        AnalyticsUtils.traceToGA("tv_chs_create_favourite_cancel", null, null, null);
                    }
                });
                inputDialog.show();
            } else {
                // add channels to fav
                TLog.d(TAG, "add channels to fav");
                List<String> strings = ptaDeviceModel.getTvChannel().getFavChannelIDList();
                if (addToFavList != null) {
                    // Grid positions before the create entry line up with the ID list, so the
                    // tapped index picks that list's ID.
                    addToFavList.addToFav(strings.get(position));
                }
                addToBottomDialog.dismiss();

                AnalyticsUtils.traceToGA("tv_chs_add_ch_to_custom_favourite", null, null, null);
            }
        });
    }

    public void registerListener(AddToFavListListener addToFavList) {
        this.addToFavList = addToFavList;
    }

}
