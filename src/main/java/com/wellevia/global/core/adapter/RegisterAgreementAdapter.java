/*
 * Serves all the pick lists of the agreement screens with one adapter. A factory chooses a Label
 * that turns each item into its row text, and a typed setter stores the one tap listener. Items
 * are kept untyped, so factory and setter must match: an Integer list needs
 * setOnItemClickListener, an age-scope list setOnAgeScopeClickListener, and a country list
 * setOnCountryClickListener. Otherwise the listener gets an item of the wrong type.
 */
package com.wellevia.global.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;

import java.util.List;

/**
 * The rows of the agreement screens' pick lists (years, months, days, age scopes, countries);
 * a tap hands the row's item to the listener.
 */
public class RegisterAgreementAdapter extends RecyclerView.Adapter<RegisterAgreementAdapter.Holder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Turns a list item into its row text; the factory chooses it once.
     */
    private interface Label {
        String of(Object item);
    }

    private final Context mContext;
    /**
     * The caller's list itself, not a copy; changes to it need a notify call before the rows
     * follow.
     */
    private final List<?> mItems;
    private final Label mLabel;
    private OnItemClickListener<Object> mListener;

    private RegisterAgreementAdapter(Context context, List<?> items, Label label) {
        mContext = context;
        mItems = items;
        mLabel = label;
    }

    public static RegisterAgreementAdapter create(Context context, List<Integer> values) {
        // Numbers are shown as they are, so 1990 becomes "1990".
        return new RegisterAgreementAdapter(context, values, String::valueOf);
    }

    public static RegisterAgreementAdapter createAgeScopeAdapter(Context context, List<AgeAgreement.AgeScope> scopes) {
        return new RegisterAgreementAdapter(context, scopes, item -> ((AgeAgreement.AgeScope) item).getContent());
    }

    public static RegisterAgreementAdapter createCountryAdapter(Context context, List<AgeAgreement.Country> countries) {
        return new RegisterAgreementAdapter(context, countries, item -> ((AgeAgreement.Country) item).getCountryName());
    }

    @SuppressWarnings("unchecked")
    private void listen(OnItemClickListener<?> listener) {
        mListener = (OnItemClickListener<Object>) listener;
    }

    public void setOnItemClickListener(OnItemClickListener<Integer> listener) {
        listen(listener);
    }

    public void setOnAgeScopeClickListener(OnItemClickListener<AgeAgreement.AgeScope> listener) {
        listen(listener);
    }

    public void setOnCountryClickListener(OnItemClickListener<AgeAgreement.Country> listener) {
        listen(listener);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(ResourceUtils.getLayoutId(mContext, "global_item_register_agreement"), parent, false);
        return new Holder(view, ResourceUtils.getViewId(mContext, "tv_register_agreement_item"));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(mLabel.of(mItems.get(position)));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a row moved since binding reports its current
            // item; while the row is being removed it is NO_POSITION and the tap is dropped.
            int at = holder.getBindingAdapterPosition();
            if (mListener != null && at != RecyclerView.NO_POSITION) {
                mListener.onItemClick(mItems.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView, int textId) {
            super(itemView);
            text = itemView.findViewById(textId);
        }
    }
}
