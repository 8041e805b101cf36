/*
 * Shows a dialog that renames, creates or deletes a favourite channel list, with the kind of
 * action chosen by a type set through setDialogType before the dialog is shown. newInstance puts
 * the list id into the arguments, and onCreate reads it back. onCreateView then fills the title,
 * the name field and the delete text from that id and the type. A click on close or on the
 * positive button logs an analytics event. The positive path then asks the data manager to act,
 * and results come back through listeners that post app messages or call the create callback.
 */
package com.ixdario.philipstvapp2.channels;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelFavMarkReorderDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;

public class ChannelFavouriteRenameDialog extends BaseDialogFragment implements View.OnClickListener
{

    private EditText mEditText = null;
    /**
     * Defaults to RENAME_FAV. onCreateView reads it to choose the layout, so setDialogType must be
     * called before the view is built; onClick reads it again to choose the analytics event and
     * the action.
     */
    private DIALOG_TYPE mDIALOGType = ChannelFavouriteRenameDialog.DIALOG_TYPE.RENAME_FAV;
    private  ICreateDialogCallBack mCreateDialogCallBack=null;
    private static final String CURRENT_LIST_ID = "current_list_id";
    /**
     * Comes from the arguments. When it is null, onCreateView leaves the name field and the delete
     * text unfilled.
     */
    private String mCurrentListId = null;

    enum DIALOG_TYPE
    {
        RENAME_FAV, CREATE_FAV, DELETE_FAV
    }

    /**
     * The list id is stored in the fragment's arguments bundle, which the framework keeps when it
     * recreates the fragment; the type and the callback are kept only in fields.
     */
    public static ChannelFavouriteRenameDialog newInstance(String currentListId)
    {

        Bundle args = new Bundle();
        args.putString(CURRENT_LIST_ID, currentListId);
        ChannelFavouriteRenameDialog channelFavRenameDialog = new ChannelFavouriteRenameDialog();
        channelFavRenameDialog.setArguments(args);
        return channelFavRenameDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be built through
        // newInstance.
        mCurrentListId = getArguments().getString(CURRENT_LIST_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = View.inflate(getActivity(), R.layout.rename_channel_dialog_layout, null);
        mEditText = (EditText) rootView.findViewById(R.id.channel_fav_list_new_name);
        Button close = (Button) rootView.findViewById(R.id.chfav_close);
        Button positiveBtn = (Button) rootView.findViewById(R.id.chfav_positivebtn);

        TextView title = (TextView) rootView.findViewById(R.id.chfav_title);
        TextView deletetextView = (TextView) rootView.findViewById(R.id.channel_fav_list_delete_text);
        // The current name is prefilled into the field only for rename, and it is always copied
        // into the delete text. An empty display name falls back to the id, so for id "5" the
        // delete text reads "List Item : 5".
        if(mCurrentListId != null)
        {
            String currentName = getDataManager().getChannelTableItem(mCurrentListId).getDisplayName();
            if(!TextUtils.isEmpty(currentName)){
                if(mDIALOGType != DIALOG_TYPE.CREATE_FAV && mDIALOGType != DIALOG_TYPE.DELETE_FAV) {
                    mEditText.setText(currentName);
                }
                deletetextView.setText(currentName);
            }else{
                deletetextView.setText("List Item : " + mCurrentListId);
            }
        }
        // Each type chooses whether the field or the delete text is visible and which title is
        // shown. Create and rename show the field and open the keyboard.
        if(mDIALOGType == DIALOG_TYPE.CREATE_FAV)
        {
            mEditText.setVisibility(View.VISIBLE);
            showSoftKeyBoard();

            deletetextView.setVisibility(View.GONE);
            title.setText(R.string.channel_create_favourites);
        }
        else if(mDIALOGType == DIALOG_TYPE.DELETE_FAV)
        {
            mEditText.setVisibility(View.GONE);
            deletetextView.setVisibility(View.VISIBLE);
            title.setText(R.string.channel_delete_favourites);
        }
        else
        {
            mEditText.setVisibility(View.VISIBLE);
            showSoftKeyBoard();
            deletetextView.setVisibility(View.GONE);
            title.setText(R.string.menu_rename_favourites);
        }


        close.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
        return rootView;
    }



    public void showSoftKeyBoard()
    {
        // Focus is requested now, but the keyboard is asked for 200 ms later. The runnable checks
        // the activity and the field again because the fragment may be detached during the delay.
        if (mEditText != null)
        {
            mEditText.requestFocus();
            mEditText.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() != null && mEditText != null)
                    {
                        FragmentActivity activity = getActivity();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditText, 0);
                    }
                }
            }, 200);
        }
    }

    public void setDialogType(DIALOG_TYPE dialogType)
    {
        mDIALOGType = dialogType;
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons log an event that depends on the type. Only the positive button goes on to
        // act; close just dismisses.
        int id = v.getId();
        if (id == R.id.chfav_close)
        {
            if(mDIALOGType == DIALOG_TYPE.CREATE_FAV){
                AnalyticsUtils.traceToGA("tv_chs_create_favourite_cancel", null, null, null);
            }else if(mDIALOGType == DIALOG_TYPE.DELETE_FAV){
                AnalyticsUtils.traceToGA("tv_chs_deleted_favourites_cancel", null, null, null);
            }else if(mDIALOGType == DIALOG_TYPE.RENAME_FAV){
                AnalyticsUtils.traceToGA("tv_chs_renamed_favourites_cancel", null, null, null);
            }
            dismiss();
        }
        else if (id == R.id.chfav_positivebtn)
        {
            if(mDIALOGType == DIALOG_TYPE.CREATE_FAV){
                AnalyticsUtils.traceToGA("tv_chs_create_favourite", null, null, null);
            }else if(mDIALOGType == DIALOG_TYPE.DELETE_FAV){
                AnalyticsUtils.traceToGA("tv_chs_deleted_favourites", null, null, null);
            }else if(mDIALOGType == DIALOG_TYPE.RENAME_FAV){
                AnalyticsUtils.traceToGA("tv_chs_renamed_favourites", null, null, null);
            }
            handlePositiveButtonClick();
        }
    }

    private void handlePositiveButtonClick()
    {
        // Read for every type, including delete where the field is hidden, but only rename and
        // create use it.
        String deviceFavChannelName = mEditText.getText().toString();
        final TvDataManager dataManager = getDataManager();
        // When getDataManager returns null, nothing happens and the dialog stays open.
        if (dataManager != null)
        {
            switch (mDIALOGType)
            {
                case RENAME_FAV:
                {
                    // An empty name skips the request but still dismisses the dialog. A failed
                    // rename is reported as CHANNEL_FAV_RENAME_FAILED with the list id, and
                    // success needs no action here.
                    if (deviceFavChannelName != null && !deviceFavChannelName.isEmpty())
                    {
                        dataManager.sendNewFavListNameOnTv(mCurrentListId, deviceFavChannelName, new ChannelFavMarkReorderDataManager.IEditFavoriteListener()
                        {
                            @Override
                            public void onRenameFavListSuccess()
                            {

                            }

                            @Override
                            public void onRenameFavListFailure(String listId,int code)
                            {
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_RENAME_FAILED,listId);
                            }
                        });

                    }
                    dismiss();
                    break;
                }
                case CREATE_FAV:
                {
                    // A list with this name already exists: sync it with the TV
                    String listIDParameterServerName = dataManager.getChannelListByname(deviceFavChannelName);
                    if(listIDParameterServerName != null){
                        // The existing list is merged locally and then pushed to the TV, with the
                        // outcome reported through favouriteSyncListener. The break skips the
                        // create path, so CREATE_FAV_EVENT is not posted for a name that already
                        // exists.
                        dataManager.mergeAddRemoveFavListWithType(listIDParameterServerName);
                        dataManager.updateTvWithFavouriteList(listIDParameterServerName, favouriteSyncListener(dataManager));
                        dismiss();
                        break;
                    }
                    // This is posted before the empty check. With an empty name the event is still
                    // sent, but nothing is created and the dialog stays open.
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CREATE_FAV_EVENT,deviceFavChannelName);
                    if (deviceFavChannelName != null && !deviceFavChannelName.isEmpty())
                    {
                        // The new list takes the id of an empty favourite slot from the data
                        // manager and is then named on the TV under that id.
                        String newchType = dataManager.getEmptyFavoriteListID();

                        dataManager.sendNewFavListNameOnTv(newchType, deviceFavChannelName, new ChannelFavMarkReorderDataManager.IEditFavoriteListener()
                        {

                            @Override
                            public void onRenameFavListSuccess()
                            {
                                // A callback set through setFavCreateListener takes over the
                                // follow-up with the new id and name. Without one, the dialog
                                // merges and syncs the list itself, as it does for an existing
                                // name. The callback can run after dismiss, because dismiss is
                                // called right after the request is sent.
                                if(mCreateDialogCallBack != null)
                                {
                                    mCreateDialogCallBack.onFavCreated(newchType,deviceFavChannelName);
                                }
                                else
                                {
                                    dataManager.mergeAddRemoveFavListWithType(newchType);
                                    dataManager.updateTvWithFavouriteList(newchType, favouriteSyncListener(dataManager));
                                }
                            }

                            @Override
                            public void onRenameFavListFailure(String listId,int code)
                            {
                                // A failed create carries the error code, whereas a failed rename
                                // carries the list id.
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_CREATE_FAILED, code);
                            }
                        });
                        dismiss();
                    }
                    break;
                }
                case DELETE_FAV:
                {
                    // Deletes by the id from the arguments. No result listener is passed, so this
                    // dialog posts no outcome message for a delete.
                    dataManager.deleteFavoriteList(mCurrentListId);
                    dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Must be called before the positive click for the callback to be used on a successful create.
     */
    public void setFavCreateListener(ICreateDialogCallBack listener)
    {
        mCreateDialogCallBack = listener;
    }

    /**
     * Implemented by the caller to receive the slot id and name of a newly created list after the
     * TV accepts the name.
     */
    interface ICreateDialogCallBack
    {
        void onFavCreated(String listId,String listName);
    }

    /**
     * The data manager reports the TV's answer here; it is passed on as the app messages this
     * screen waits for.
     */
    private ChannelFavMarkReorderDataManager.IUpdateFavoriteListener favouriteSyncListener(final TvDataManager dataManager)
    {
        // Each call builds a new listener bound to the given data manager. Success posts
        // CHANNEL_FAV_MARK_SUCCESS.
        return new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener()
        {
            @Override
            public void onUpdateFavListSuccess()
            {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_MARK_SUCCESS);
            }

            @Override
            public void onUpdateFavListFailure(String listId, int code)
            {
                // The failed list is looked up by the reported id so that the message carries its
                // display name rather than the id.
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED,
                        dataManager.getChannelTableItem(listId).getDisplayName());
            }
        };
    }
}
