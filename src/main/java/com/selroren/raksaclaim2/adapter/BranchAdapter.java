/*
 * Shows a list of branches in a RecyclerView where each entry is either a branch row or a trailing
 * load-more row, chosen by the entry's own view type. The adapter keeps a reference to the
 * caller's list and never changes it; the caller changes the list and then calls addNewitem,
 * removeItem or addItemInBundle so the RecyclerView redraws the matching positions. Taps become
 * calls on BranchAdapterCallback: branch rows report call, marker or detail actions for the tapped
 * entry, and the load-more row reports loadMore.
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
import com.selroren.raksaclaim2.storage.BranchStorage;

import java.util.List;

public class BranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller and read by position during binding and click handling, so it must
     * already hold the changed entries before any notify method runs.
     */
    private List<BranchStorage> branchStorageList;
    private BranchAdapterCallback listener;


    public BranchAdapter(List<BranchStorage> branchStorageList, BranchAdapterCallback listener) {
        this.branchStorageList = branchStorageList;
        this.listener = listener;
    }

    /**
     * Call after appending one entry; the new entry is taken to be the last one, e.g. with 6
     * entries position 5 is announced as inserted.
     */
    public void addNewitem(){
        notifyItemInserted(branchStorageList.size() -1 );
    }

    /**
     * Call after the entry at position has already been removed from the list, so the entries
     * after it shift down by one.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
    }

    /**
     * Call after appending size entries at once; the range starts at the first appended entry,
     * e.g. 10 entries with 4 new starts at index 6.
     */
    public void addItemInBundle(int size){
        notifyItemRangeChanged(branchStorageList.size()- size,branchStorageList.size());
    }

    /**
     * Implemented by the screen that owns the list; each method receives the entry the user acted
     * on, except loadMore, which asks for the next page.
     */
    public interface BranchAdapterCallback{
        void call(BranchStorage branchStorage);
        void showHideMarker(BranchStorage branchStorage);
        void goToDetail(BranchStorage branchStorage);
        void loadMore();
    }

    // view types: 1 = branch item, 2 = load-more item
    @Override
    public int getItemViewType(int position) {
        // Maps the entry's view type onto the RecyclerView view type; any value other than 1 or 2
        // becomes -1.
        switch (branchStorageList.get(position).getViewType()){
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
        // Type 1 inflates the branch row; type 2 inflates the loading row, which holds a spinner
        // and a button.
        switch (viewType){
            case 1:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_branch_list,parent,false);
                return new BranchViewHolder(view);
            }
            case 2:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_load_more,parent,false);
                return new BranchLoadItemViewHolder(view);
            }
            default:{
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BranchStorage branchStorage = branchStorageList.get(position);
        // Switches on the entry's view type rather than on the holder, so the casts below rely on
        // getItemViewType having reported the same type for this position.
        switch (branchStorage.getViewType()){
            case 1:{
                BranchViewHolder branchViewHolder = (BranchViewHolder) holder;
                branchViewHolder.tvName.setText(branchStorage.getName());
                branchViewHolder.tvAddress.setText(branchStorage.getAddress());
                break;
            }
            case 2:{
                // While a page is loading the button is hidden and the spinner shown; otherwise
                // the button is shown and the spinner hidden.
                if (branchStorage.isShowLoading()){
                    BranchLoadItemViewHolder branchLoadItemViewHolder = (BranchLoadItemViewHolder) holder;
                    branchLoadItemViewHolder.btnLoadMore.setVisibility(View.GONE);
                    branchLoadItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                }else {
                    BranchLoadItemViewHolder branchLoadItemViewHolder = (BranchLoadItemViewHolder) holder;
                    branchLoadItemViewHolder.btnLoadMore.setVisibility(View.VISIBLE);
                    branchLoadItemViewHolder.progressBar.setVisibility(View.GONE);
                    // A list holding only this load-more entry has no branches yet, so the button
                    // offers a retry instead of more results.
                    if (branchStorageList.size() > 1){
                        branchLoadItemViewHolder.btnLoadMore.setText(R.string.load_more);
                    }else {
                        branchLoadItemViewHolder.btnLoadMore.setText(R.string.try_again_text);
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return branchStorageList.size();
    }


    /**
     * Row for a branch entry; the name, address, whole row and both icon buttons share one click
     * handler.
     */
    public class BranchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvAddress;
        public ImageButton ibtnMarker, ibtnCall;


        public BranchViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvItemBranchName);
            tvAddress = itemView.findViewById(R.id.tvItemBranchAddress);
            ibtnMarker = itemView.findViewById(R.id.ibtnItemBranchLocation);
            ibtnCall = itemView.findViewById(R.id.ibtnItemBranchCall);

            tvName.setOnClickListener(this);
            tvAddress.setOnClickListener(this);
            ibtnMarker.setOnClickListener(this);
            ibtnCall.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive while the row has no adapter position, such as during a
            // removal animation, which would otherwise index the list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The marker and call buttons go to their own callbacks; every other registered view
            // (name, address or the row itself) opens the detail.
            if (v.getId() == ibtnMarker.getId()){
                listener.showHideMarker(branchStorageList.get(getAdapterPosition()));
            }else if (v.getId() == ibtnCall.getId()){
                listener.call(branchStorageList.get(getAdapterPosition()));
            }else {
                listener.goToDetail(branchStorageList.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Row shown at the end of the list; only its button forwards a click, and that click goes to
     * loadMore.
     */
    public class BranchLoadItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProgressBar progressBar;
        public Button btnLoadMore;

        public BranchLoadItemViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pbWorkshopSeeAll);
            btnLoadMore = itemView.findViewById(R.id.btnWorkshopSeeAllLoadMore);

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
