/*
 * Shows each workshop as a name-and-address row and ends the list with a row that either loads the
 * next page or shows a spinner. Each element's own view type picks its holder and layout, and
 * binding reads the same element again by position. Every tap goes back to the screen through
 * WorkshopAdapterCallback, carrying the WorkshopStorage at the tapped position. The adapter never
 * adds or removes elements itself; it only signals the changes the caller has already made.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.WorkshopStorage;

import java.util.List;

/**
 * Lists workshops with a load-more row at the end. It is the twin of BranchAdapter and shows its
 * rows with the same layouts. The adapter holds the caller's list, not a copy, so the caller
 * changes that list first and then calls one of the notify helpers below.
 */
public class WorkshopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WorkshopStorage> workshopStorageList;
    /**
     * The inner holders are not static, so they reach this listener and the shared list at click
     * time, not at bind time.
     */
    private WorkshopAdapterCallback listener;


    public WorkshopAdapter(List<WorkshopStorage> workshopStorageList, WorkshopAdapterCallback listener) {
        this.workshopStorageList = workshopStorageList;
        this.listener = listener;
    }

    /**
     * Signals only the last index, so the caller appends exactly one element and then calls this.
     */
    public void addNewitem(){
        notifyItemInserted(workshopStorageList.size() -1 );
    }

    /**
     * The caller removes the element at this position from the list first; otherwise the count and
     * the data disagree.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
    }

    /**
     * The range starts at the first of the size elements just appended: with 12 elements after
     * adding 10, it starts at index 2.
     */
    public void addItemInBundle(int size){
        notifyItemRangeChanged(workshopStorageList.size()- size,workshopStorageList.size());
    }

    /**
     * The first three methods receive the element at the tapped row; loadMore is fired only by the
     * load-more button and gets no element.
     */
    public interface WorkshopAdapterCallback{
        void call(WorkshopStorage workshopStorage);
        void showHideMarker(WorkshopStorage workshopStorage);
        void goToDetail(WorkshopStorage workshopStorage);
        void loadMore();
    }

    // view types: 1 = workshop item, 2 = load-more item
    @Override
    public int getItemViewType(int position) {
        // The type comes from the element, not from its position, so the load-more row can sit
        // anywhere. Any type other than 1 or 2 maps to -1.
        switch (workshopStorageList.get(position).getViewType()){
            case 1:{
                return 1;
            }
            case 2:{
                return 2;
            }
            default:{
                return -1;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType){
            case 1:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_branch_list,parent,false);
                return new WorkshopViewHolder(view);
            }
            case 2:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_load_more,parent,false);
                return new WorkshopLoadItemViewHolder(view);
            }
            default:{
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding switches on the element's type again, and the casts below hold because
        // getItemViewType gave RecyclerView the same type when it chose this holder.
        WorkshopStorage workshopStorage = workshopStorageList.get(position);
        switch (workshopStorage.getViewType()){
            case 1:{
                WorkshopViewHolder workshopViewHolder = (WorkshopViewHolder) holder;
                workshopViewHolder.tvName.setText(workshopStorage.getName());
                workshopViewHolder.tvAddress.setText(workshopStorage.getAddress());
                break;
            }
            case 2:{
                // While a page is loading, the button is hidden and the progress bar takes its
                // place, so loadMore cannot be tapped a second time.
                if (workshopStorage.isShowLoading()){
                    WorkshopLoadItemViewHolder workshopLoadItemViewHolder = (WorkshopLoadItemViewHolder) holder;
                    workshopLoadItemViewHolder.btnLoadMore.setVisibility(View.GONE);
                    workshopLoadItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                }else {
                    WorkshopLoadItemViewHolder workshopLoadItemViewHolder = (WorkshopLoadItemViewHolder) holder;
                    workshopLoadItemViewHolder.btnLoadMore.setVisibility(View.VISIBLE);
                    workshopLoadItemViewHolder.progressBar.setVisibility(View.GONE);
                    // A size above one means at least one workshop is listed besides this row, so
                    // the button offers another page. With the load-more row alone it offers a
                    // retry instead.
                    if (workshopStorageList.size() > 1){
                        workshopLoadItemViewHolder.btnLoadMore.setText(R.string.load_more);
                    }else {
                        workshopLoadItemViewHolder.btnLoadMore.setText(R.string.try_again_text);
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return workshopStorageList.size();
    }


    public class WorkshopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvAddress;
        public ImageButton ibtnMarker, ibtnCall;


        public WorkshopViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvItemBranchName);
            tvAddress = itemView.findViewById(R.id.tvItemBranchAddress);
            ibtnMarker = itemView.findViewById(R.id.ibtnItemBranchLocation);
            ibtnCall = itemView.findViewById(R.id.ibtnItemBranchCall);

            tvName.setOnClickListener(this);
            tvAddress.setOnClickListener(this);
            ibtnMarker.setOnClickListener(this);
            ibtnCall.setOnClickListener(this);
            // The row itself also listens, so a tap outside the two image buttons opens the
            // detail, just like a tap on the name or the address.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // A row that is being removed or is not yet laid out has no adapter position, and
            // reading the list with it would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (v.getId() == ibtnMarker.getId()){
                listener.showHideMarker(workshopStorageList.get(getAdapterPosition()));
            }else if (v.getId() == ibtnCall.getId()){
                listener.call(workshopStorageList.get(getAdapterPosition()));
            }else {
                listener.goToDetail(workshopStorageList.get(getAdapterPosition()));
            }
        }
    }

    public class WorkshopLoadItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProgressBar progressBar;
        public Button btnLoadMore;

        public WorkshopLoadItemViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pbWorkshopSeeAll);
            btnLoadMore = itemView.findViewById(R.id.btnWorkshopSeeAllLoadMore);

            // Only the button listens; the progress bar and the rest of the row ignore taps.
            btnLoadMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == btnLoadMore.getId()){
                listener.loadMore();
            }
        }
    }
}
