/*
 * Shows a block of text in a titled dialog. newInstance puts the text in the fragment's argument
 * Bundle under the TEXT key, and onCreateView reads it back into the TextView. Fragment arguments
 * survive when the system recreates the fragment, so the text is kept across rotation.
 */
package com.ixdario.philipstvapp2.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;

public class MoreInfoDialog extends BaseDialogFragment {

    private static final String TEXT = "text";

    public MoreInfoDialog() {
        // Empty constructor required for DialogFragment
    }

    public static MoreInfoDialog newInstance(String text) {
        MoreInfoDialog dialog = new MoreInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT, text);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is set only when the dialog is built through newInstance. Creating it
        // with the bare constructor leaves no arguments to read here.
        String text = getArguments().getString(TEXT);

        View view = inflater.inflate(R.layout.more_info, container, false);
        TextView textView = (TextView) view.findViewById(R.id.text);
        getDialog().setTitle(R.string.debug_build_info_text);
        textView.setText(text);

        return view;
    }
}
