/*
 * Autocomplete text field with a clear icon at its right end that shows only while there is text;
 * tapping it empties the field. Attaching to a window installs the icon and the touch listener,
 * and every text change shows or hides the icon again. The overridden drawable setter shrinks only
 * the left drawable to the view height minus 10 px. replaceText does nothing, so choosing a
 * suggestion does not overwrite the typed text.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {
    private static final String LOG = "CustomAutoCompleteTextView";
    private static final int HEIGHT_MARGIN = 15;

    /**
     * Loaded once per instance in the constructor body. It is still null while the superclass
     * constructor runs.
     */
    private final Drawable mImgCloseButton;


    public CustomAutoCompleteTextView(Context context) {
        super(context);
        mImgCloseButton = AppUtils.getDrawable(getResources(), R.mipmap.mn_ic_clear_text);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImgCloseButton = AppUtils.getDrawable(getResources(), R.mipmap.mn_ic_clear_text);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImgCloseButton = AppUtils.getDrawable(getResources(), R.mipmap.mn_ic_clear_text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    /**
     * Runs on every attach, so each re-attach installs a fresh touch listener over the old one.
     */
    void init() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, mImgCloseButton, null);
        clrButtonHandler();

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final CustomAutoCompleteTextView editText = CustomAutoCompleteTextView.this;
                // Index 2 is the right-hand drawable. When it is hidden (empty text), touches go
                // through without any hit test.
                if (editText.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                v.performClick();
                // The hit area is the icon's width inside the right padding. For example, with
                // width 500, padding 16 and a 48 px icon, taps at x > 436 clear the text.
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() - mImgCloseButton.getIntrinsicWidth()) {
                    editText.setText("");
                    clrButtonHandler();
                }
                // Returning false lets the normal text handling (focus, cursor placement) still
                // run after a clear.
                return false;
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Skipped while the superclass constructor runs, before the icon is loaded.
        if (mImgCloseButton != null) {
            clrButtonHandler();
        }
    }

    //Hide Clear Button if there is no input
    void clrButtonHandler() {
        // Hides all compound drawables through setCompoundDrawables, which is not the overridden
        // setter, so no scaling happens on that path.
        if (this.getText().toString().equals("") || (this.getText().toString().length() == 0)) {
            this.setCompoundDrawables(null, null, null, null);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgCloseButton, null);
        }
    }

    @Override
    public void onCommitCompletion(CompletionInfo completion) {
        TLog.i(LOG, "onCommitCompletion");
        super.onCommitCompletion(completion);
    }

    @Override
    public void performCompletion() {
        TLog.i(LOG, "performCompletion");
        super.performCompletion();
    }

    @Override
    protected void replaceText(CharSequence text) {
        // We will keep the existing text
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TLog.i(LOG, "View height " + getHeight());
        left = zoomDrawable(left, getHeight() - 10);
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * changing drawable image to fit height of autoCompleteTextView
     *
     * @param drawable image to change height
     * @param newHeight new height of image
     */
    private static Drawable zoomDrawable(Drawable drawable, float newHeight) {
        // Only shrinks: if the target is at least the intrinsic height, the original drawable is
        // returned. For example, a 64×64 icon with newHeight 40 gets a factor of 0.625 on both
        // axes and becomes a filtered 40×40 bitmap, keeping its aspect ratio.
        if (drawable == null) {
            return drawable;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float zoomFactor = 1.0f;
        if (newHeight < height) {
            zoomFactor = newHeight / height;
        } else {
            return drawable;
        }

        Bitmap oldbmp = drawableToBitmap(drawable, width, height);
        TLog.v(LOG, "zoomDrawable()==> oldbmp height " + oldbmp.getHeight() + " IntrinsicHeight " + height);
        Matrix matrix = new Matrix();
        TLog.v(LOG, "zoomDrawable()==> scale " + zoomFactor);
        matrix.postScale(zoomFactor, zoomFactor);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        TLog.v(LOG, "zoomDrawable()==> newbmp height " + newbmp.getHeight() + " width " + newbmp.getWidth());
        return new BitmapDrawable(null, newbmp);
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Keeps alpha (ARGB_8888) unless the drawable reports itself opaque, in which case RGB_565
        // halves the memory. setBounds changes the bounds of the drawable that was passed in.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
