/*
 * Gives every RecyclerView item the same fixed spacing on its left and bottom edges.
 */
package app.compress;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Top and right stay zero, so items in the first row sit flush against the top.
        outRect.left = spacing;
        outRect.bottom = spacing;
    }
}
