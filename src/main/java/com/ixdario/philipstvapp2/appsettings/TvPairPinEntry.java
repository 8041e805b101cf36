package com.ixdario.philipstvapp2.appsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVPair.TvPairHelper.TvPairStatus;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.AppDeviceManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Application's Tv pairing PIN entry dialog.
 */
public class TvPairPinEntry extends BaseDialogFragment implements Handler.Callback, TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    // log tag for the class
    private static final String LOG = TvPairPinEntry.class.getSimpleName();

    // argument key to await the TV's id
    private static final String TV_ID = "tv_id";

    // length of a Philips TV Pin
    private static final int TV_PIN_LEN = 4;

    // interface to notify event to caller
    public interface TvPairCallback {
        void onDeviceSelectionConfirmed(AppDevice device);
    }

    // IDs of messages to be handled by this handler
    private static final MessageID[] MESSAGES = { MessageID.TV_PAIR_PIN_REQUIRED, MessageID.TV_PAIR_REQUEST_FAILED,
            MessageID.TV_PAIR_INVALID_PIN, MessageID.TV_PAIR_SUCCESSFUL };

    // message dispatcher
    private final Handler mMessageHandler = new Handler(this);

    // TV to pair with
    private AppDevice mDevice = null;

    // input PIN
    private EditText mPinText = null;

    private ImageView mClearText = null;

    // intermediary activity indicator
    private ProgressBar mWaitingIndicator = null;

    // title displayed by the fragment
    private TextView mTaskTitle = null;

    // layout containing the pin input editText and waiting indicator
    private View mPinLayout;

    // retry button for pairing.
    private View mRetryButton;

    // retry text
    private View mRetryText;

    /**
     * Creates and displays the dialog to PIN code for a TV to pair
     *
     * @param activity
     *            activity invoking this dialog to pair with the TV
     *
     * @param device
     *            TV to pair with
     *
     */
    public static BaseDialogFragment newInstance(final FragmentActivity activity, final AppDevice device) {

        // The class name doubles as the fragment tag, so at most one PIN dialog is looked up and
        // reused per fragment manager.
        final FragmentManager manager = activity.getSupportFragmentManager();
        final Fragment fragment = manager.findFragmentByTag(TvPairPinEntry.LOG);

        // check if dialog already exists
        if (fragment instanceof TvPairPinEntry) {
            // An existing dialog is reused when it holds the same device object or the new device
            // is already paired; otherwise it is dismissed, which also stops its own pairing
            // unless that pairing is COMPLETED.
            final TvPairPinEntry dialog = (TvPairPinEntry) fragment;

            // check if it is same device OR device is paired
            if (AppUtils.isSameObjectReference(dialog.getDevice(), device) || device.isPaired()) {
                // no conflict, return the dialog
                return dialog;
            }

            // conflict in requirement, kill previous one and create a new one
            dialog.dismiss();
        }

        return TvPairPinEntry.createNewInstance(manager, device);
    }

    /**
     * Creates and shows a new dialog. The device is kept both as a field and as an ID argument, so
     * it can be found again if the field is lost.
     */
    private static BaseDialogFragment createNewInstance(final FragmentManager manager, final AppDevice device) {

        final TvPairPinEntry dialog = new TvPairPinEntry();

        // create argument for the task
        final Bundle args = new Bundle();
        // onAttach reads this ID to look the TV up again whenever mDevice is null.
        args.putString(TvPairPinEntry.TV_ID, device.getDeviceId());

        // save the arguments and tv (and to be paired)
        dialog.setArguments(args);
        dialog.setDevice(device);
        // Retaining the instance keeps mDevice across configuration changes, so the ID lookup in
        // onAttach runs only when the field is empty.
        dialog.setRetainInstance(true);

        // display the dialog
        dialog.show(manager, TvPairPinEntry.LOG);

        return dialog;
    }

    private void setDevice(@Nullable final AppDevice device) {
        mDevice = device;
    }

    private AppDevice getDevice() {
        return mDevice;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.pin_entry, container, false);

        // set cancel listener
        final Button cancel = view.findViewById(R.id.pin_entry_cancel);
        cancel.setOnClickListener(this);

        mTaskTitle = view.findViewById(R.id.pin_entry_task_title);
        // pin entry layout
        mPinLayout = view.findViewById(R.id.pin_entry_text_area);
        mPinText = view.findViewById(R.id.pin_entry_lock_pin);

        mWaitingIndicator = view.findViewById(R.id.pin_entry_waiting_indicator);
        mClearText = view.findViewById(R.id.pin_entry_search_clear);
        mClearText.setOnClickListener(this);

        mRetryText = view.findViewById(R.id.pin_entry_task_error_text);
        mRetryButton = view.findViewById(R.id.pin_entry_retry_button);
        mRetryButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        TLog.d(TvPairPinEntry.LOG, "onAttach()");
        super.onAttach(activity);

        // Registered here and removed in onDetach, so pairing messages reach this dialog only
        // while it is attached.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, TvPairPinEntry.MESSAGES);

        // set a custom background theme
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // identify the TV to pair
        if (mDevice == null) {
            // Arguments are set only by createNewInstance; a dialog built any other way has none
            // to read here.
            final String tvId = getArguments().getString(TvPairPinEntry.TV_ID);
            final AppEngine engine = getEngine();

            if (engine != null) {
                final AppDeviceManager deviceManager = engine.getDeviceManager();
                if (deviceManager != null) {
                    // If no TV matches the ID, mDevice stays null and updateScreen dismisses the
                    // dialog on the next resume.
                    mDevice = deviceManager.getNsdWithId(tvId);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        TLog.d(TvPairPinEntry.LOG, "onDetach()");

        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, TvPairPinEntry.MESSAGES);

        super.onDetach();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a dialog returning to the foreground starts or continues
        // pairing from the current status.
        super.onResume();
        // update screen based on current pairing status
        updateScreen();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views come from onCreateView, which has already run by this point.
        activateInput();
    }

    @Override
    public void onStart() {
        super.onStart();
        //to set keyboard priority to dialog
        getDialog().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onStop() {
        // Hides the keyboard for the activity window so it does not stay open after the dialog is
        // gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStop();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // enable or disable the "clear" button depending on presence of text
        setClearButtonStatus(s.toString());
    }

    /**
     * The clear button is shown for any non-empty text and hidden when the text is empty;
     * visibility changes only when the state differs.
     */
    private void setClearButtonStatus(final String text) {
        if (!text.isEmpty()) {
            // check if the clear button is in Visible state
            if (mClearText.getVisibility() != View.VISIBLE) {
                mClearText.setVisibility(View.VISIBLE);
            }
        } else {
            // check if the clear button is in Visible state
            if (mClearText.getVisibility() == View.VISIBLE) {
                mClearText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // no actions required for this abstract method, hence do nothing
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // no actions required for this abstract method, hence do nothing
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.pin_entry_cancel) {
            // dismiss the dialog and exit
            dismiss();
        } else if (id == R.id.pin_entry_search_clear) {
            // clear the pin entry
            mPinText.setText("");
        } else if (id == R.id.pin_entry_retry_button) {
            // retry to pairing with the device
            mDevice.stopPairing();
            // After stopPairing, this acts on whatever status the device now reports; NOT_STARTED
            // or PAIR_RESTART starts pairing again.
            updateScreen();
        }
    }

    @Override
    public void dismiss() {
        // dismiss the dialog
        super.dismiss();

        // stop ongoing pairing if any
        if ((mDevice != null) && (mDevice.getTvPairStatus() != TvPairStatus.COMPLETED)) {
            // A COMPLETED pairing is left alone, so dismissing after success does not undo it.
            mDevice.stopPairing();
        }
    }

    /**
     * Maps the device's pairing status to the screen. A null device closes the dialog, and
     * UNSUPPORTED leaves the screen unchanged.
     */
    private void updateScreen() {
        // device is not suitable for pairing
        if (mDevice == null) {
            // dismiss the dialog and exit
            dismiss();
            return;
        }

        // check the operation to be performed
        final TvPairStatus pairingState = mDevice.getTvPairStatus();
        switch (pairingState) {
        case PIN_REQUIRED:
            TLog.w(TvPairPinEntry.LOG, "PIN_REQUIRED");
            setWaitingStatus(false);
            break;

        case COMPLETED:
            dismiss();
            break;

        case NOT_STARTED:
        case PAIR_RESTART:
            TLog.w(TvPairPinEntry.LOG, "NOT_STARTED");
            setWaitingStatus(true);
            // This runs every time updateScreen sees these states, including on each resume.
            mDevice.initiatePairing();
            break;

        case PAIRING_ERROR:
            handlePairingError();
            break;

        case CONCURRENT_PAIRING:
            showErrorStatus();
            break;

        case GETTING_CREDENTIALS:
            TLog.w(TvPairPinEntry.LOG, "GETTING_CREDENTIALS");
            setWaitingStatus(true);
            break;

        case SENDING_CREDENTIALS:
            TLog.w(TvPairPinEntry.LOG, "SENDING_CREDENTIALS");
            setWaitingStatus(true);
            break;

        case UNSUPPORTED:
            TLog.w(TvPairPinEntry.LOG, "TV Pairing not supported by " + mDevice);
            break;
        }
    }

    /**
     * Shows the PIN field, attaches the listeners, focuses the field and opens the keyboard.
     */
    private void activateInput() {

        // set the visibility
        mPinText.setVisibility(View.VISIBLE);

        // add a change listener
        mPinText.addTextChangedListener(this);

        // add a key event listener
        mPinText.setOnEditorActionListener(this);

        // request focus
        mPinText.requestFocus();

        // open the soft keyboard
        final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(mPinText, 0);
    }

    private void deactivateInput() {
        // change the visibility
        mPinText.setVisibility(View.GONE);

        // close the soft keyboard
        final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(mPinText.getWindowToken(), 0);
    }

    /**
     * Clears the PIN and swaps the input area for the retry text and button.
     */
    private void showErrorStatus() {

        deactivateInput();
        mPinText.setText("");
        mPinLayout.setVisibility(View.INVISIBLE);
        mTaskTitle.setVisibility(View.INVISIBLE);
        mPinText.setVisibility(View.GONE);

        mClearText.setVisibility(View.INVISIBLE);
        mWaitingIndicator.setVisibility(View.INVISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mRetryText.setVisibility(View.VISIBLE);
    }

    /**
     * activateInput runs first and makes the PIN field visible; the waiting branch then hides it
     * again, so this order decides what is shown.
     */
    private void setWaitingStatus(final boolean waiting) {

        activateInput();
        mPinLayout.setVisibility(View.VISIBLE);
        mTaskTitle.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.INVISIBLE);
        mRetryText.setVisibility(View.INVISIBLE);

        // check which state is needed
        if (waiting) {
            mWaitingIndicator.setVisibility(View.VISIBLE);
            mPinText.setVisibility(View.INVISIBLE);
            mClearText.setVisibility(View.INVISIBLE);
            return;
        }

        // make the indicator disappear and pin entry appear
        mWaitingIndicator.setVisibility(View.INVISIBLE);
        mPinText.setVisibility(View.VISIBLE);

        // update "clear (cancel)" button status depending on text entered
        setClearButtonStatus(mPinText.getText().toString());
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // react to any IME action
        if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
            if (mDevice != null && mPinText != null) {
                // send the PIN to the TV (it is required for validation)
                final String pin = mPinText.getText().toString();
                final int pinLen = pin.length();

                // Only exactly four characters are sent. For example, "123" is only logged as "pin
                // length:3" and nothing goes to the TV.
                if (pinLen == TvPairPinEntry.TV_PIN_LEN) {
                    mDevice.validateTvPairPin(pin);
                } else {
                    TLog.w(TvPairPinEntry.LOG, "pin length:" + pinLen);
                }
            }

            // The action is consumed even when no PIN was sent.
            return true;
        }

        return false;
    }

    @Override
    public boolean handleMessage(final Message message) {
        // False is returned for every message.
        final MessageID msgID = MessageID.getID(message.what);

        // check message
        switch (msgID) {
        case TV_PAIR_PIN_REQUIRED:
        case TV_PAIR_REQUEST_FAILED:
            updateScreen();
            break;

        case TV_PAIR_INVALID_PIN:
            // Clearing the field before updateScreen means the clear button is hidden again for
            // the next attempt.
            mTaskTitle.setText(R.string.connection_tv_pairing_code_incorrect);
            mPinText.setText("");
            updateScreen();
            break;

        case TV_PAIR_SUCCESSFUL:
            TLog.d(TvPairPinEntry.LOG, "pair success in tv pair pin entery");

            // enable the TV for remote control
            final AppEngine engine = getEngine();
            if (engine != null && mDevice != null) {
                // Device selection, the home launch and the callback happen only when both engine
                // and device exist; the dialog is dismissed in either case.
                engine.setSelectedDevice(mDevice);

                // update the AppEngine with this paired device
                engine.updateDeviceEntry(mDevice);

                //launch home screen
                MessagePumpEngine.sendAppMessage(MessageID.LAUNCH_HOME_FRAGMENT);

                // notify the target fragment
                final Fragment fragment = getTargetFragment();
                // The caller sets the target fragment; it is notified only if it implements
                // TvPairCallback.
                if (fragment instanceof TvPairCallback) {
                    ((TvPairCallback) fragment).onDeviceSelectionConfirmed(mDevice);
                }
            }

            // dismiss the dialog
            dismiss();
            break;
        }

        return false;
    }

    /**
     * Shows a separate error dialog on top of the PIN dialog; its only action is OK, which closes
     * just the error dialog.
     */
    private void handlePairingError() {
        PTaDialogBuilder dialog = new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title))
                .setContent(getResources().getString(R.string.connection_error_in_pairing))
                .setPositiveButtonText(getResources().getString(R.string.button_ok))
                .setNegativeButtonText(null).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View view) {

                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {

                    }
                });
        dialog.showDialog(getContext());
    }
}
