/*
 * Builds and shows a dialog with a title, body text, a seek bar and two buttons, configured
 * through chained setters that return this. showDialog creates a new Dialog on each call and seeds
 * the seek bar from mProgress. mProgress then follows the bar, and the positive button hands its
 * current value to the callback. The cancel button calls crossClicked instead. The setters have to
 * be called before showDialog, which reads them once.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;

public class PtaImmersionControlDialog {

    private Dialog opDialog;
    private CustomDialogInterface callBack;
    private String dialogTitle = null, content = null, positiveButtonText = null;
    /**
     * Survives across showDialog calls on one instance, so a reopened dialog starts at the last
     * value chosen.
     */
    private int mProgress;

    /**
     * the title of the dialog
     *
     * @param dialogTitle
     */
    public PtaImmersionControlDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    /**
     * the content of the dialog
     *
     * @param content
     */
    public PtaImmersionControlDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * the text for the positive button
     *
     * @param positivebtn_txt
     */
    public PtaImmersionControlDialog setPositiveButtonText(String positivebtn_txt) {
        positiveButtonText = positivebtn_txt;
        return this;
    }

    /**
     * the callback
     *
     * @param callBack
     */
    public PtaImmersionControlDialog setCallBack(CustomDialogInterface callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Sets the seek bar's starting value for the next showDialog.
     */
    public PtaImmersionControlDialog setProgress(int progress) {
        mProgress = progress;
        return this;
    }

    public Dialog showDialog(Context context) {

        opDialog = new Dialog(context);
        // A window feature has to be requested before setContentView adds content.
        opDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        opDialog.setContentView(R.layout.custom_dialog_immersion);
        TextView title = (TextView) opDialog.findViewById(R.id.cd_title);
        TextView body = (TextView) opDialog.findViewById(R.id.cd_desc);
        Button positiveButton = (Button) opDialog.findViewById(R.id.cd_positivebtn);
        Button cancel = (Button) opDialog.findViewById(R.id.cd_cancel);
        SeekBar seekBar = (SeekBar) opDialog.findViewById(R.id.immersion_seekbar);

        seekBar.setProgress(mProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Tracks every change, so the positive button reports the value currently shown.
                mProgress = progress;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button handler closes the dialog; dismissing is left to the callback,
                // which must be set before a click.
                callBack.crossClicked(opDialog, v);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callBack.positiveButtonClick(opDialog, mProgress);
            }
        });

        title.setText(dialogTitle);
        body.setText(content);

        // With no text set, the button keeps the visibility given by the layout.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveButtonText);
        }

        opDialog.show();

        return opDialog;

    }

    /**
     * The flag is ignored.
     */
    public PtaImmersionControlDialog setCancelable(boolean b) {
        // nothing to do here...
        return this;
    }

    /**
     * custom Interface for dialog
     */
    public static interface CustomDialogInterface {
        public void positiveButtonClick(Dialog dialog, int progress);

        public void crossClicked(Dialog dialog, View v);
    }

}
