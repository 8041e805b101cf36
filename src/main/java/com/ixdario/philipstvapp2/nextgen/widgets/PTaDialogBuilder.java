/*
 * Collects a title, body text, button labels and a click callback through chained setters, then
 * builds and shows a non-cancelable dialog from them in showDialog. The last dialog shown is kept
 * so that isShowing and dismiss act on it. Calling showDialog again builds a fresh dialog and
 * replaces that reference. Button and close-icon clicks are forwarded to the callback along with
 * the dialog, which stays open unless the callback dismisses it.
 */
package com.ixdario.philipstvapp2.nextgen.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;

public class PTaDialogBuilder {
    private String mDialogTitle = null;
    private String mContent = null;
    private String mPositiveButtonText = null;
    private String mNegativeButtonText = null;
    private CustomDialogInterface mCallBack = null;
    /**
     * Null until showDialog runs, and isShowing and dismiss treat null as nothing being shown.
     */
    private Dialog opDialog;

    /**
     * Defaults to true, so the close icon is shown and its clicks are forwarded unless this is
     * turned off.
     */
    private boolean mIsCloseViewOnTopRight = true;

    public interface CustomDialogInterface {
        void onPositiveButtonClick(Dialog dialog, View view);

        void onNegativeButtonClick(Dialog dialog, View view);

        void onCrossButtonClick(Dialog dialog, View view);
    }

    public PTaDialogBuilder(String title) {
        mDialogTitle = title;
    }

    public PTaDialogBuilder setDialogTitle(String title) {
        mDialogTitle = title;

        return this;
    }

    public PTaDialogBuilder setContent(String text) {
        mContent = text;

        return this;
    }

    public PTaDialogBuilder setPositiveButtonText(String text) {
        mPositiveButtonText = text;

        return this;
    }

    public PTaDialogBuilder setNegativeButtonText(String text) {
        mNegativeButtonText = text;

        return this;
    }

    public PTaDialogBuilder setCallBack(CustomDialogInterface listener) {
        mCallBack = listener;

        return this;
    }

    public PTaDialogBuilder setCancelable(boolean isCancelable) {

        return this;
    }

    public PTaDialogBuilder setCloseViewOnTopRight(boolean isCloseViewOnTopRight) {
        mIsCloseViewOnTopRight = isCloseViewOnTopRight;

        return this;
    }
    public Dialog showDialog(Context context) {
        opDialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // the request.
        opDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        opDialog.setContentView(R.layout.custom_dialog);

        TextView pTitle = (TextView) opDialog.findViewById(R.id.cd_title);
        TextView pContent = (TextView) opDialog.findViewById(R.id.cd_desc);
        Button pPositiveText = (Button) opDialog.findViewById(R.id.cd_positivebtn);
        Button pNegativeText = (Button) opDialog.findViewById(R.id.cd_negativebtn);
        ImageView closeView = (ImageView) opDialog.findViewById(R.id.cd_close);

        pPositiveText.setBackgroundResource(R.drawable.button_bg);

        pTitle.setText(mDialogTitle);
        pContent.setText(mContent);

        // A null or empty label leaves the button's visibility as the layout defines it, while a
        // non-empty label forces the button visible.
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            pPositiveText.setVisibility(View.VISIBLE);
            pPositiveText.setText(mPositiveButtonText);

        }
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            pNegativeText.setVisibility(View.VISIBLE);
            pNegativeText.setText(mNegativeButtonText);

        }

        // Back presses and outside taps cannot close the dialog, so the callback's handlers are
        // what dismiss it.
        opDialog.setCancelable(false);

        // setCallBack must be called before any button or the close icon is clicked, because
        // mCallBack is used here without a null check.
        pPositiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onPositiveButtonClick(opDialog, v);
            }
        });

        pNegativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onNegativeButtonClick(opDialog, v);
            }
        });

        if (mIsCloseViewOnTopRight) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.onCrossButtonClick(opDialog, v);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout around it does not
            // shift.
            closeView.setVisibility(View.INVISIBLE);
        }

        opDialog.show();

        return opDialog;
    }

    public boolean isShowing() {
        if (opDialog != null) {
            return opDialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (opDialog != null) {
            opDialog.dismiss();
        }
    }
}
