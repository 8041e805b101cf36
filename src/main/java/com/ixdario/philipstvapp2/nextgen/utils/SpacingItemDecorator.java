package com.ixdario.philipstvapp2.nextgen.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class creates a margin in between each item of a Recycler view
 */
public class SpacingItemDecorator extends RecyclerView.ItemDecoration {
    private final int mSpacing;

    /**
     * Creates an object of this class.
     * @param spacing The space in between the items
     */
    public SpacingItemDecorator(int spacing){
        mSpacing = spacing;
    }

    /**
     * Defines the offset for the current item
     * @param outRect A rectangle class containing information of the current item.
     * @param view The current item which is to be added into the recycler view
     * @param parent The recycler view itself
     * @param state The current state of the recycler view
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Returns NO_POSITION (-1) for a view being removed. Since -1 % 2 is -1, such a view is
        // treated as a right element.
        int itemPosition = parent.getChildAdapterPosition(view);

        // Assumes two columns, with even positions on the left. For example, spacing 16 gives 8 px
        // on each side of the gap, making 16 between columns and 16 below every row.
        if (itemPosition % 2 == 0) {
            // left element
            outRect.right = mSpacing/2;
            outRect.bottom = mSpacing;
        }
        else {
            // right element
            outRect.left = mSpacing/2;
            outRect.bottom = mSpacing;
        }
    }
}
