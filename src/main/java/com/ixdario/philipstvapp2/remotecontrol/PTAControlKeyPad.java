package com.ixdario.philipstvapp2.remotecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;

/**
 * Dialog with a 12-cell numeric pad. Tapped keys build a string in a text field, which is passed
 * to the listener on OK.
 */
public class PTAControlKeyPad extends BaseDialogFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = PTAControlKeyPad.class.getSimpleName();


    private BaseFragmentActivity mActivity = null;
    private TextView mKeyTextView = null;
    private String title = "";
    private String hintText = "";

    /**
     * Returns the fragment already registered under TAG if there is one, so callers get the
     * existing dialog rather than a second one.
     */
    public static PTAControlKeyPad newInstance(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);

        if (null == fragment) {
            fragment = new PTAControlKeyPad();
        }

        return (PTAControlKeyPad) fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rc_key_pad, container, false);

        GridView keyPadView = v.findViewById(R.id.rc_key_pad_grid);
        keyPadView.setAdapter(new KeyPadGridAdapter(getContext()));
        keyPadView.setOnItemClickListener(this);

        // A window feature has to be requested before the dialog's content is set. The content is
        // set after onCreateView returns, so this is the place to do it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mKeyTextView = v.findViewById(R.id.rc_key_pad_text);
        TextView titleTextView = v.findViewById(R.id.rc_title);
        ImageView cancelView = v.findViewById(R.id.rc_keypad_cancel);
        TextView okView = v.findViewById(R.id.rc_keypad_ok);
        ImageView backView = v.findViewById(R.id.rc_key_pad_back);

        // title and hintText are read only here, so setTitle and setTitleHint take effect only if
        // called before the view is created.
        titleTextView.setText(title);
        mKeyTextView.setHint(hintText);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        backView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseFragmentActivity, or this cast throws.
        mActivity = (BaseFragmentActivity) context;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleHint(String hint) {
        this.hintText = hint;
    }

    private IPTAControlKeyPadListener pinEnteredListener;

    public interface IPTAControlKeyPadListener {
        void onKeyPadOutPut(String password);
        void onDialogCanceled();
    }

    public void setControlKeyPadListener(IPTAControlKeyPadListener listener) {
        pinEnteredListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Position 9 is the blank cell (see getView), so tapping it adds nothing. Every other cell
        // appends its shown text, including ".".
        if (pos != 9) {
            TextView textView = (TextView) view;
            mKeyTextView.append(textView.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.rc_keypad_ok) {
            if (null != pinEnteredListener) {
                // The text is trimmed before delivery and then cleared. The dialog stays open
                // after OK.
                pinEnteredListener.onKeyPadOutPut(mKeyTextView.getText().toString().trim());
            }
            mKeyTextView.setText("");
        } else if (id == R.id.rc_keypad_cancel) {
            // The dialog is dismissed first, and only then is the listener told.
            dismiss();
            if (null != pinEnteredListener) {
                pinEnteredListener.onDialogCanceled();
            }
        } else if (id == R.id.rc_key_pad_back) {
            CharSequence text = mKeyTextView.getText();
            // Back deletes the last character and does nothing when the field is empty.
            if (text.length() > 0) {
                CharSequence textToShow = text.subSequence(0, text.length() - 1);
                mKeyTextView.setText(textToShow);

            }
        }
    }

    private static class KeyPadGridAdapter extends BaseAdapter {

        private Context mContext;

        public KeyPadGridAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Styling happens only when a view is first created. A recycled view keeps that
                // style and only gets new text.
                convertView = new TextView(mContext);
                ((TextView) convertView).setTextSize(25);
                ((TextView) convertView).setTextColor(Color.GRAY);
                Resources resources = mContext.getResources();
                convertView.setPadding(resources.getDimensionPixelSize(R.dimen.rc_keypad_key_padding),
                        resources.getDimensionPixelSize(R.dimen.rc_keypad_key_padding),
                        resources.getDimensionPixelSize(R.dimen.rc_keypad_key_padding),
                        resources.getDimensionPixelSize(R.dimen.rc_keypad_key_padding));

                ((TextView) convertView).setGravity(Gravity.CENTER);

            }
            if (pos < 9) {
                ((TextView) convertView).setText("" + pos);
            } else if (pos == 9) {
                ((TextView) convertView).setText(".");
            } else if (pos == 11) {
                ((TextView) convertView).setText("" + 0);
            }
            // The position becomes a 1-based key number, and this text is the one that is finally
            // shown. Positions 0–8 show 1–9, 9 shows nothing, 10 shows 0 and 11 shows ".".
            pos = pos + 1;
            if (pos > 0 && pos < 10) {
                ((TextView) convertView).setText("" + pos);
            } else if (pos == 10) {
                ((TextView)convertView).setText("");
            } else if (pos == 11) {
                ((TextView) convertView).setText("" + 0);
            } else {
                ((TextView) convertView).setText(".");
            }
            return convertView;
        }

    }
}
