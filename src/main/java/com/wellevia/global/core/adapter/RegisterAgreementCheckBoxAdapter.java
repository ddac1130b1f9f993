/*
 * Lists the agreement's terms as indented rows, one per item of the given list, which it holds
 * without copying. Binding sets each row's indent from the item's level, shows or hides the
 * checkbox, and ticks it when the state is 1. The listener owns the state changes and must notify
 * the adapter for the rows to redraw.
 */
package com.wellevia.global.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.utils.DensityUtils;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;

import java.util.List;

/**
 * The agreement's terms, one row per item of the flattened tree, indented by its level: a
 * checkbox row shows its state (1 ticked), a read-then-agree row only its text. A tap hands the
 * row's item to the listener, which changes the states and refreshes the list.
 */
public class RegisterAgreementCheckBoxAdapter extends RecyclerView.Adapter<RegisterAgreementCheckBoxAdapter.Holder> {

    public interface OnCheckBoxClickListener {
        void onClick(AgeAgreement.TextCheckbox item);
    }

    private final Context mContext;
    /**
     * Shared with the caller: the listener changes items in this same list before refreshing.
     */
    private final List<AgeAgreement.TextCheckbox> mItems;
    private OnCheckBoxClickListener mListener;

    public RegisterAgreementCheckBoxAdapter(Context context, List<AgeAgreement.TextCheckbox> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(ResourceUtils.getLayoutId(mContext, "global_item_register_agreement_checkbox"), parent, false);
        return new Holder(view, ResourceUtils.getViewId(mContext, "cb_register_agreement_item"),
                ResourceUtils.getViewId(mContext, "tv_register_agreement_checkbox"));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AgeAgreement.TextCheckbox item = mItems.get(position);
        // The indent is 16 dp per level, converted to pixels: level 0 has none and level 2 gets 32
        // dp; the other paddings are set to 0.
        holder.itemView.setPadding(DensityUtils.dp2px(16.0F * item.getLevel()), 0, 0, 0);
        holder.checkBox.setVisibility(item.isCheckBox ? View.VISIBLE : View.GONE);
        // The tick is set even on hidden checkboxes, so a recycled row never keeps the previous
        // item's state.
        holder.checkBox.setChecked(item.getState() == 1);
        holder.text.setText(item.getContent());
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time so a moved row reports its current item; taps on a row being
            // removed are dropped.
            int at = holder.getBindingAdapterPosition();
            if (mListener != null && at != RecyclerView.NO_POSITION) {
                mListener.onClick(mItems.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView text;

        Holder(View itemView, int checkBoxId, int textId) {
            super(itemView);
            checkBox = itemView.findViewById(checkBoxId);
            text = itemView.findViewById(textId);
        }
    }
}
