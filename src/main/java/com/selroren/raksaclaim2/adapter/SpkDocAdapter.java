/*
 * Lists documents by showing each item's remarks text in a row. A tap on the name or anywhere else
 * on the row passes the row's current position to the callback's downloadDocSpk, and the callback
 * looks up the item itself.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ClaimHistoryDetailStorage;

import java.util.List;

public class SpkDocAdapter extends RecyclerView.Adapter<SpkDocAdapter.SuppDocViewHolder> {
    /**
     * Kept by reference; the caller must notify the adapter after changing it.
     */
    private List<ClaimHistoryDetailStorage> dataList;
    private SuppDocCallback listener;

    public SpkDocAdapter(List<ClaimHistoryDetailStorage> dataList, SuppDocCallback value) {
        this.dataList = dataList;
        listener = value;
    }

    @NonNull
    @Override
    public SuppDocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_supp_doc_list, parent, false);
        return new SuppDocViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SuppDocViewHolder holder, int position) {
        ClaimHistoryDetailStorage list = dataList.get(position);
        holder.tvFileName.setText(list.getRemarks());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Both the text view and the whole row get this listener, so a tap reports the same position
     * whichever of them receives it.
     */
    public class SuppDocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvFileName;
        public SuppDocViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tvItemSuppDocItemName);
            tvFileName.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // NO_POSITION is returned while the row is being removed or before data changes
                // are laid out; such taps are dropped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.downloadDocSpk(getAdapterPosition());
        }
    }

    public interface SuppDocCallback{
        void downloadDocSpk(int pos);
    }
}
