/*
 * A dialog asking for one line of text, with a title, a hint, a prompt message and OK/Cancel
 * buttons. As in Error_Dialog, the views are found in the constructor so setters work before
 * show(), while sizing and listeners are set up in onCreate on the first show. OK passes the
 * current text to DialogOptionHandle.onOkClick and Cancel calls onCancelClick. With no handle set,
 * neither button does anything, and the dialog never dismisses itself. A text watcher enables OK
 * only while the field is non-empty.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class InputDialog extends Dialog {

    private static final String TAG = InputDialog.class.getSimpleName();

    /**
     * Null until setupOptionHandle is called; each button checks it at click time, so a handle set
     * after show() still takes effect.
     */
    protected DialogOptionHandle handler;

    public InputDialog(Context context) {
        super(context);
        init();
    }

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private TextView inputTitle;
    private TextInputEditText inputName;
    private TextView okButton;
    private TextView cancelButton;

    private void init() {
        TLog.d(TAG, "init()");
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.widget_input_dialog);

        inputTitle = findViewById(R.id.input_title);
        inputName = findViewById(R.id.input_name);
        okButton = findViewById(R.id.dialog_ok);
        cancelButton = findViewById(R.id.dialog_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        resizeDialog();
        initView();
    }

    private void resizeDialog(){
        TLog.d(TAG, "resizeDialog()");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Screen width minus 19dp on each side, for example a 720px screen at density 2 gives
        // 720-2*38=644px.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - convertDpToPixels(19) * 2;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private void initView(){
        TLog.d(TAG, "initView()");
        okButton.setOnClickListener(v -> {
            // The text is read at click time. The watcher controls OK only after the first edit;
            // before that, the layout's own enabled state applies.
            if (null != handler) {
                handler.onOkClick(inputName.getText().toString());
            }
        });

        cancelButton.setOnClickListener(v -> {
            if (null != handler) {
                handler.onCancelClick();
            }
        });

        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the length: typing "a" enables OK at full opacity, and
                // deleting it disables OK and dims it to 0.32.
                if (s.length() > 0){
                    okButton.setEnabled(true);
                    okButton.setAlpha(1);
                }else {
                    okButton.setEnabled(false);
                    okButton.setAlpha(0.32f);
                }
            }
        });
    }

    public void setInputTitle(String title) {
        inputTitle.setText(title);
    }

    public void setHint(String hint){
        inputName.setHint(hint);
    }

    /**
     * The result is truncated toward zero, for example 19dp at density 1.5 gives 28.5, which
     * becomes 28.
     */
    private int convertDpToPixels(int dp) {
        Resources r = getContext().getResources();
        return (int) (dp * r.getDisplayMetrics().density);
    }

    public void setupOptionHandle(DialogOptionHandle handle){
        handler = handle;
    }

    public interface DialogOptionHandle{
        void onOkClick(String text);
        void onCancelClick();
    }

    /**
     * Looks the view up on each call; if the layout has no prompt_message view, findViewById
     * returns null and setText throws.
     */
    public void setPromptMessage(String msg) {
        TextView prompt = findViewById(R.id.prompt_message);
        prompt.setText(msg);
    }
}
