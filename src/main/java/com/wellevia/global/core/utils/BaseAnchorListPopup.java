/*
 * Shows a list in a PopupWindow sized and placed relative to an anchor view. The constructor
 * inflates the layout, gives the RecyclerView a vertical LinearLayoutManager and makes the popup
 * focusable and dismissed by outside touches. The data-size, visible-count and position setters
 * take effect on the next show. show sets the list height to the anchor height times the visible
 * row count, matches the popup width to the anchor and picks a vertical offset from ShowPosition.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.utils.DensityUtils;

public class BaseAnchorListPopup {

    protected final Context mContext;

    protected final View mContentView;

    protected final RecyclerView mRecyclerView;

    protected final PopupWindow mPopupWindow;

    /**
     * Static, so setMaxVisibleCount changes the cap for every popup of this class and its
     * subclasses.
     */
    protected static int MAX_VISIBLE_COUNT = 5;

    protected ShowPosition mShowPosition = ShowPosition.BELOW;

    /**
     * Zero or less means the size is unknown; show then reserves MAX_VISIBLE_COUNT rows.
     */
    protected int mDataSize = 0;

    protected void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setDataSize(int size) {
        this.mDataSize = size;
    }

    public void setMaxVisibleCount(int count) {
        MAX_VISIBLE_COUNT = count;
    }

    public void setShowPosition(ShowPosition showPosition) {
        if (showPosition != null) {
            this.mShowPosition = showPosition;
        }
    }

    public BaseAnchorListPopup(Context context, @LayoutRes int layoutRes, @IdRes int rvId) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        mRecyclerView = mContentView.findViewById(rvId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(ResourceUtils.getStyleId(context, "pop_anim_style"));
    }

    public void show(View anchorView) {
        if (anchorView == null) {
            return;
        }

        // Wait until the anchor has been laid out
        if (anchorView.getWidth() == 0) {
            anchorView.post(() -> show(anchorView));
            return;
        }

        // Each row is taken to be as tall as the anchor: with 3 items, a cap of 5 and a 48 px
        // anchor, maxItem is 3 and the list is 144 px.
        int maxItem = this.mDataSize > 0 ? Math.min(this.mDataSize, MAX_VISIBLE_COUNT) : MAX_VISIBLE_COUNT;
        int maxHeight = anchorView.getHeight() * maxItem;
        // The cast requires the RecyclerView's parent in the inflated layout to be a
        // ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.height = maxHeight;
        mRecyclerView.setLayoutParams(layoutParams);

        mPopupWindow.setWidth(anchorView.getWidth());

        // A popup that is already showing is not shown again or moved.
        if (mPopupWindow.isShowing()) {
            return;
        }

        switch (mShowPosition) {
            case COVER:
                // Offsets are measured from the anchor's bottom-left: COVER lifts the popup by the
                // anchor height so it lies over the anchor, and ABOVE lifts it a further
                // maxHeight. CENTER lifts it by half the list height, and BELOW leaves a 4 dp gap.
                mPopupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight());
                break;
            case ABOVE:
                mPopupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - maxHeight);
                break;
            case CENTER:
                mPopupWindow.showAsDropDown(anchorView, 0, -(maxHeight / 2));
                break;
            default:
                mPopupWindow.showAsDropDown(anchorView, 0, DensityUtils.dp2px(4.0F));
                break;
        }
    }

    public enum ShowPosition {
        COVER,
        BELOW,
        ABOVE,
        CENTER;
    }
}
