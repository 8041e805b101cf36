/*
 * An ImageView whose only added behaviour is reporting the centre of its measured area. Drawing is
 * left to ImageView.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorPickerView extends ImageView
{
    private int mDrawColor = Color.TRANSPARENT;


    public ColorPickerView(final Context context)
    {
        super(context);
    }

    public ColorPickerView(final Context context,
                           final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColorPickerView(final Context context,
                           final AttributeSet attrs,
                           final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Integer halving of the measured width, so 101 gives 50. It is 0 before the view is measured.
     */
    public int getColorXPosition()
    {
        return getMeasuredWidth() / 2;
    }

    /**
     * Same rule applied to the measured height.
     */
    public int getColorYPosition()
    {
        return getMeasuredHeight() / 2;
    }

    private void init()
    {
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
    }
}
