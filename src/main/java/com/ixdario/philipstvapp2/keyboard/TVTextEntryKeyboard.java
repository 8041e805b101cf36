/*
 * Shows a full-screen dialog where the user types on the phone, and each edit is mirrored into the
 * TV's on-screen keyboard; when the TV reports no keyboard showing, a numeric entry is sent
 * instead as a channel number through remote-control key intents. show() adds or dismisses the
 * single fragment tagged TAG according to the device's keyboard state. onAttach picks up the
 * selected device and its keyboard functions, and onActivityCreated wires the views and seeds the
 * editor. After that, afterTextChanged, handleSubmitButton and handleMessage keep the phone editor
 * and the TV in step. The device and keyboard fields hold values only between onAttach and
 * onDetach.
 */
package com.ixdario.philipstvapp2.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.framework.TopBarButton;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

public class TVTextEntryKeyboard extends BaseDialogFragment
        implements TextView.OnEditorActionListener, View.OnClickListener,
        TextWatcher, DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback,
        Handler.Callback {

    private final static String TAG = "TVTextEntryKeyboard";
    /**
     * Built with this class as its callback, so pump messages land in handleMessage on the looper
     * of the thread that created the fragment.
     */
    private final Handler mMessageHandler = new Handler(this);
    private View mKeyboardParentLayout = null;
    private AppDevice mAppDevice = null;
    /**
     * Keyboard functions for the attached device, taken from the factory in onAttach and cleared
     * in onDetach; every use is guarded against null for that reason.
     */
    private DeviceFunctions.TvOnScreenKeyBoard mOskb = null;
    private EditText mEditText;
    private TextView mTipsText;
    private TextView mTextEntryTitle;
    // message list in which this fragment is interested
    private static final MessagePumpEngine.MessageID MESSAGES[] = {
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            MessagePumpEngine.MessageID.TVC_KEYBOARD_STATE_CHANGED,
    };
    private Activity mActivity;

    /**
     * Hands back the fragment already registered under TAG if there is one, so repeated calls
     * share one keyboard dialog instead of stacking new ones.
     */
    public static TVTextEntryKeyboard newInstance(final FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        if(fragment == null) {
            return new TVTextEntryKeyboard();
        } else {
            return (TVTextEntryKeyboard) fragment;
        }
    }

    /**
     * shows keyboard only if device state says it is visible
     * or overrule with isForceShow
     *
     * @param activity    The calling activity
     * @param device      If null, consider the keyboard as not available
     * @param isForceShow If true, force showing the keyboard, else rely on the device state
     */
    public void show(final FragmentActivity activity, final AppDevice device, final boolean isForceShow) {
        // Stays false when device is null, so the dialog is only added in that case if isForceShow
        // is set.
        boolean isVisible = false;
        if (activity == null) {
            // Without an activity there is no fragment manager to show through, so the only thing
            // left to do is close the dialog.
            if (!this.isHidden()) {
                dismiss();
            }
            return;
        }
        if (device != null) {
            isVisible = device.getTvCurrentInfo().getCurrentKeyboardState();
        }
        TLog.i(TAG, "setKeyboardState() called, Notification received: isVisible:" + isVisible + " isForceShow:"+ isForceShow +"  isAdded():"+ this.isAdded()
                + "  isHidden:" + this.isHidden());
        if(isForceShow) {
            isVisible = true;
        }
        final FragmentManager manager = activity.getSupportFragmentManager();
        try{
            // Only adds when not already added, and only dismisses when not hidden, so a repeated
            // notification with the same state does nothing.
            if (isVisible && !this.isAdded()) {
                show(manager, TAG);
            } else if (!isVisible && !this.isHidden()) {
                dismiss();
                removeDialog();
            }
        } catch (Exception ce) {
            // Any failure while showing or dismissing falls back to a full teardown, so a
            // half-added dialog is not left behind.
            dismiss();
            removeDialog();
        }
    }


    /**
     * Looks the fragment up again by TAG and removes it, running the transaction at once so that a
     * later findFragmentByTag in newInstance no longer finds it.
     */
    private void removeDialog() {
        if (getActivity() != null) {
            final FragmentManager manager = getActivity().getSupportFragmentManager();
            TVTextEntryKeyboard fragment = (TVTextEntryKeyboard) manager.findFragmentByTag(TAG);
            if (fragment != null) {
                manager.beginTransaction().remove(fragment).commit();
                manager.executePendingTransactions();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The owner must be a BaseFragmentActivity, because the selected device is read from it on
        // the next lines.
        Assert.assertTrue(TAG, activity instanceof BaseFragmentActivity);
        final BaseFragmentActivity owner = (BaseFragmentActivity)activity;
        setStyle(STYLE_NORMAL, R.style.AppTheme);

        mActivity = activity;
        mAppDevice = owner.getSelectedDevice();
        // The fragment passes itself as the callback, so results come back through onSuccess and
        // onError.
        mOskb = DeviceDiversityFactory.getDeviceFunctionOskb(mAppDevice, this);
        // Registered on attach and again on resume. Removed both on pause and on detach.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before adding means a handler already registered in onAttach is not registered
        // twice.
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
    }


    @Override
    public void onPause() {
        TLog.i(TAG, "onPause()");
        super.onPause();
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
    }

    @Override
    public void onDetach() {
        TLog.i(TAG, "onDetach()");
        super.onDetach();

        mOskb = null;
        mAppDevice = null;
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mKeyboardParentLayout = inflater.inflate(R.layout.text_entry_layout, container, false);
        return mKeyboardParentLayout;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits. Returning false leaves any other editor handling of the
        // action in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handleSubmitButton();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The left top-bar button closes the dialog without sending anything.
        if (view.getId() == R.id.open_left) {
            dismiss();
        }
    }

    /**
     * Submission reads the TV's keyboard state again instead of trusting the state from when the
     * dialog opened, and it always ends with dismiss whichever branch ran.
     */
    private void handleSubmitButton() {
        if (null != mOskb) {
            boolean isvisible = false;
            if (mAppDevice != null) {
                isvisible = mAppDevice.getTvCurrentInfo().getCurrentKeyboardState();
            }
            TLog.e(TAG, "TV Keyboard visible state = " + isvisible);
            // With no TV keyboard open the text can only serve as a channel number, so non-numeric
            // text is dropped. For example, "12.3" is sent while "abc" is not.
            if (!isvisible) {
                String text;
                if(null != mEditText) {
                    text = mEditText.getText().toString();
                    if (isNumeric(text)) {
                        TLog.e(TAG, "All text is numberic or dot,just send it as channel number,text = " + text);
                        sendChannelNumber(text);
                    }
                }
            } else {
                // This branch can dereference mAppDevice, because isvisible can only be true when
                // mAppDevice was non-null.
                String editor_info = mAppDevice.getTvCurrentInfo().getEditorInfo();
                // With no editor info, or when text entry is unsupported, the TV keyboard is only
                // hidden and the typed text is not sent.
                if (TextUtils.isEmpty(editor_info) || AppUtils.isTextEntryNotSupport()) {
                    mOskb.setAsyncVisibility(false);
                } else {
                    if (null != mEditText) {
                        String text = mEditText.getText().toString();
                        String actionId = null;
                        try {
                            JSONObject jsonObject = new JSONObject(editor_info);
                            // If parsing fails, actionId stays null and the text is still sent,
                            // just without an editor action.
                            actionId = jsonObject.getString("action_id");
                        } catch (JSONException e) {
                            TLog.e(TAG, "error while parsing editor info");
                        }
                        if(null != mOskb) {
                            mOskb.setAsync(text, actionId);
                            mOskb.setAsyncVisibility(false);
                        }
                    }
                }
            }
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every change pushes the whole current text with a null action id, so the TV field
        // mirrors the phone editor character by character. The action id is only attached on
        // submit.
        String currentstring = s.toString();
        TLog.i(TAG,"afterTextChanged() called,currentstring = "+currentstring);
        // The title tells which mode is active: title2 goes with numeric-only entry when text
        // entry is not supported.
        if (!AppUtils.isTextEntryNotSupport()) {
            if (null != mOskb) {
                mOskb.setAsync(currentstring, null);
            }
            if(null != mTextEntryTitle) {
                mTextEntryTitle.setText(getResources().getString(R.string.text_entry_title));
            }
        } else {
            if(null != mTextEntryTitle) {
                mTextEntryTitle.setText(getResources().getString(R.string.text_entry_title2));
            }
        }
    }

    @Override
    public void onSuccess(boolean ischange) {

    }

    @Override
    public void onError(int errorcode) {

    }

    @Override
    public void dismiss() {
        TLog.i(TAG, "dismiss()");
        super.dismiss();
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.beginTransaction().remove(this).commit();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires mAppDevice to be set by onAttach; the initial string is the text the TV field
        // already holds.
        String initalString = mAppDevice.getTvCurrentInfo().getInitialString();

        TLog.d(TAG, "initialString :" + initalString);
        TopBarButton button = mKeyboardParentLayout.findViewById(R.id.open_left);
        button.setOnClickListener(this);
        mEditText = mKeyboardParentLayout.findViewById(R.id.text_entry_editor);
        mTipsText = mKeyboardParentLayout.findViewById(R.id.text_entry_tips);
        mTextEntryTitle= mKeyboardParentLayout.findViewById(R.id.text_entry_title);
        if (null != mEditText) {
            if (AppUtils.isTextEntryNotSupport()) {
                // When text entry is unsupported, only digits are accepted, which fits the
                // channel-number path in handleSubmitButton.
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                mTextEntryTitle.setText(getResources().getString(R.string.text_entry_title2));
            } else {
                mTextEntryTitle.setText(getResources().getString(R.string.text_entry_title));
            }
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            mEditText.setOnEditorActionListener(this);
            mEditText.addTextChangedListener(this);
            // The text watcher is added before this call, so seeding the editor also fires
            // afterTextChanged and sends the initial string back to the TV.
            if (null != initalString && !initalString.isEmpty()) {
                mEditText.setText(initalString);
                // Puts the cursor at the end of the seeded text.
                mEditText.setSelection(initalString.length());
            }
        }
        if (null != mTipsText) {
            if (!AppUtils.isTextEntryNotSupport()) {
                mTextEntryTitle.setText(getResources().getString(R.string.text_entry_title));
                // In text mode the tips string gets the "sent" fragment inserted; in numeric mode
                // it gets an empty string.
                mTipsText.setText(String.format(getResources().getString(R.string.text_entry_tips),
                        getResources().getString(R.string.text_entry_tips_sent)));
            } else {
                mTipsText.setText(String.format(getResources().getString(R.string.text_entry_tips),
                        ""));
                mTextEntryTitle.setText(getResources().getString(R.string.text_entry_title2));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the IDs in MESSAGES are registered, so the default case is just a guard.
        MessagePumpEngine.MessageID messageID = MessagePumpEngine.MessageID.getID(msg.what);
        switch(messageID){
            case ADM_TV_CAPABILITY_LOST: {
                dismiss();
            }
            break;

            case TVC_KEYBOARD_STATE_CHANGED: {
                String initialString = mAppDevice.getTvCurrentInfo().getInitialString();
                TLog.d(TAG, "receive TVC_KEYBOARD_STATE_CHANGED"+initialString);
                // Replaces the editor contents with the TV's current text. Through the text
                // watcher this change is also pushed back to the TV.
                if(null != initialString && !initialString.isEmpty()) {
                    mEditText.setText(initialString);
                    // The cursor is capped at offset 32. A 40-character string leaves the cursor
                    // after the 32nd character, while a 10-character string puts it at the end.
                    if (initialString.length() > 32) {
                        mEditText.setSelection(32);
                    } else {
                        mEditText.setSelection(initialString.length());
                    }
                }else {
                    // With no initial string the editor is cleared, so text from an earlier
                    // keyboard session does not carry over.
                    mEditText.setText("");
                    mEditText.setSelection(0);
                }
            }
            break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The ordinal order matters: mKeys[d] is the key for digit d, for example mKeys[7] is DIGIT7,
     * and index 10 holds DOT.
     */
    public final static DeviceFunctions.TvInputKey.RcKeys mKeys[] = {
            DeviceFunctions.TvInputKey.RcKeys.DIGIT0,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT1,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT2,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT3,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT4,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT5,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT6,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT7,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT8,
            DeviceFunctions.TvInputKey.RcKeys.DIGIT9,
            DeviceFunctions.TvInputKey.RcKeys.DOT,
    };
    private void sendChannelNumber(String text) {
        // Only the first dot is found. isNumeric's pattern allows at most one, so that is the only
        // dot this method has to map.
        int dotindex = text.indexOf(".");
        if (null != getSelectedDevice() && getSelectedDevice().getDbDevice() != null) {
            int jsonVersion = getSelectedDevice().getDbDevice().getJsonVersion();
            int jsonMinorVersion = getSelectedDevice().getDbDevice().getJsonMinorVersion();
            // dotted channel numbers and older JSON API versions are sent key by key
            if (dotindex >= 0 && dotindex < text.length() || jsonVersion < 6 || jsonVersion == 6 && jsonMinorVersion < 4) {
                for (int i = 0; i < text.length(); i++) {
                    try {
                        // The dot position becomes the DOT key, and every other character is
                        // turned into its digit and used as an index into mKeys.
                        if (i == dotindex) {
                            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.DOT);
                        } else {
                            int keyValue = Integer.parseInt(String.valueOf(text.charAt(i)));
                            AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), mKeys[keyValue]);
                        }
                    } catch (Exception e) {
                        TLog.e(TAG, "ERROR : " + e.getMessage());
                    }
                }
            } else {
                // Only digits reach this point, because isNumeric passed and no dot is present.
                try {
                    int keyIndex = Integer.parseInt(text);
                    AppUtils.sendRCKeyIntent(mActivity.getApplicationContext(), keyIndex);
                } catch (NumberFormatException e) {
                    TLog.e(TAG, "ERROR : " + e.getMessage());
                }
            }
        }
    }
    /**
     * Accepts unsigned decimals with at most one fractional part, judged on BigDecimal's
     * normalised string. "007" becomes "7" and passes, "-5" fails the pattern, and "1e3" becomes
     * "1E+3" and fails. Empty or null input makes the constructor throw, which returns false.
     */
    public static boolean isNumeric(String str) {
        String decimalString = null;
        try {
            BigDecimal bigDecimal = new BigDecimal(str);
            decimalString = bigDecimal.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]+(\\.[0-9]+)?");
        java.util.regex.Matcher match = pattern.matcher(decimalString);
        if (!match.matches()) {
            return false;
        }
        return true;
    }
}
