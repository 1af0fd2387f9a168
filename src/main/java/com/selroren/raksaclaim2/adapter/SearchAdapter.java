/*
 * Shows search results as one-line text rows and hands the tapped SearchDialogStorage to
 * SearchAdapterCallback. The list is kept by reference, so the caller changes it and tells the
 * adapter itself.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.SearchDialogStorage;

import java.util.List;

/**
 * Turns off the IDE hint that a field could be a local variable.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private List<SearchDialogStorage> dataList;
    private SearchAdapterCallback listener;

    public SearchAdapter(List<SearchDialogStorage> dataList, SearchAdapterCallback listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    public interface SearchAdapterCallback {
        void itemSelected(SearchDialogStorage data);
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_search, parent, false
        );

        return new SearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {

        holder.tvItemName.setText(dataList.get(position).getItemName());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tvItemName;

        public SearchViewHolder(@NonNull View view) {
            super(view);

            tvItemName = (TextView) view.findViewById(R.id.tvItemSearchItemResult);

            tvItemName.setOnClickListener(this);
            // Both the label and the row get the listener, so a tap on the padding around the text
            // also selects the item.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time; NO_POSITION (-1) means the row is being removed or
            // not yet placed, so the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.itemSelected(dataList.get(position));
        }
    }
}
