/*
 * Shows the user center's functions as a RecyclerView grid, binding each item's icon and text from
 * a FunctionBean. A tap reports the item's icon resource to the listener, so the fragment picks
 * the action by icon. The adapter keeps its own copy of the items, which setData replaces as a
 * whole.
 */
package com.wellevia.global.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.ui.FragmentUserCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center's function grid: each item's icon and text; a tap hands on the item's icon,
 * which tells the items apart.
 */
public class CenterFunctionAdapter extends RecyclerView.Adapter<CenterFunctionAdapter.Holder> {
    private final Activity mActivity;
    /**
     * A private copy: later changes to the caller's list do not reach the grid until setData is
     * called.
     */
    private final List<FragmentUserCenter.FunctionBean> mItems = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int funcImage);
    }

    public CenterFunctionAdapter(Activity activity, List<FragmentUserCenter.FunctionBean> items) {
        mActivity = activity;
        mItems.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<FragmentUserCenter.FunctionBean> items) {
        mItems.clear();
        mItems.addAll(items);
        // Every row is rebound, which also refreshes the item captured by each click handler.
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        Holder(View view) {
            super(view);
            // View ids are looked up by name through ResourceUtils, so the item layout must carry
            // views with these names.
            icon = view.findViewById(ResourceUtils.getViewId(view.getContext(), "global_center_function_icon"));
            text = view.findViewById(ResourceUtils.getViewId(view.getContext(), "global_center_function_text"));
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "global_item_center_function"), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FragmentUserCenter.FunctionBean item = mItems.get(position);
        holder.icon.setImageResource(item.getFunctionImage());
        holder.text.setText(item.getFuncText());
        // The handler captures the item bound here but reads the listener only at tap time, so a
        // listener set after binding still hears taps.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(item.getFunctionImage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
