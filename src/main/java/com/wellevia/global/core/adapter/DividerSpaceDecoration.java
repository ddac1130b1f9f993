/*
 * Adds a fixed gap after each RecyclerView item except the last: below the item in vertical lists,
 * and on the left of the item in any other orientation.
 */
package com.wellevia.global.core.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int orientation;

    /**
     * 分割线间隔
     *
     * @param space 间隔
     */
    public DividerSpaceDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        if(position == RecyclerView.NO_POSITION) return;
        // Example with 5 items: positions 0 to 3 get the gap and position 4 gets none. A view with
        // NO_POSITION gets no offset at all.
        if(position == state.getItemCount() -1) return;  // 最后一个数据没有间隔

        if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = space;
        }else{
            outRect.left = space;
        }
    }
}
