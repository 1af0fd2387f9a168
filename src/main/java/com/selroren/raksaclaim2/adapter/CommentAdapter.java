/*
 * Shows user comments in a RecyclerView together with a trailing load-more row, picking the layout
 * from each entry's view type (1 for a comment, 2 for load-more). Two flags given at construction,
 * compared against "Y", decide whether every comment row shows its rating and its comment text.
 * The caller owns and changes the list and then calls addNewitem, removeItem or addItemInBundle,
 * while the load-more button reports back through CommentInterface.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.CommentStorage;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller and read directly by position, so it must be updated before any
     * notify call.
     */
    private List<CommentStorage> commentStorageList;
    private CommentInterface listener;
    /**
     * Only the exact value "Y" turns a section on; any other value hides it. Both strings are
     * dereferenced during binding, so they must not be null.
     */
    private String showRatingUser,showCommentUser;


    public CommentAdapter(List<CommentStorage> commentStorageList,String ShowRatingUser,String ShowCommentUser, CommentInterface listener) {
        this.commentStorageList = commentStorageList;
        this.listener = listener;
        this.showRatingUser = ShowRatingUser;
        this.showCommentUser = ShowCommentUser;
    }

    /**
     * Announces the last entry as inserted, e.g. position 9 in a list of 10.
     */
    public void addNewitem(){
        notifyItemInserted(commentStorageList.size() -1 );
    }

    /**
     * Call after the entry has already been removed from the list.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
    }

    /**
     * Call after appending size entries; the range begins at the first of them, e.g. 12 entries
     * with 5 new begins at index 7.
     */
    public void addItemInBundle(int size){
        notifyItemRangeChanged(commentStorageList.size()- size,commentStorageList.size());
    }

    // view types: 1 = comment item, 2 = load-more item
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 2 uses the loading row layout, which holds a spinner and a button.
        switch (viewType){
            case 1:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list,parent,false);
                return new CommentViewHolder(view);
            }
            case 2:{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_load_more,parent,false);
                return new ProgressLoadItemViewHolder(view);
            }
            default:{
                return null;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any view type other than 1 or 2 is reported as -1.
        switch (commentStorageList.get(position).getViewType()){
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentStorage commentStorage = commentStorageList.get(position);
        switch (commentStorage.getViewType()){
            case 1:{

                // A comment with an empty name hides the name line; getName must not return null
                // here.
                if (commentStorage.getName().isEmpty()){
                    ((CommentViewHolder) holder).tvName.setVisibility(View.GONE);
                }else {
                    ((CommentViewHolder) holder).tvName.setVisibility(View.VISIBLE);
                }

                // The rating string is parsed with Float.valueOf, so a value that is not a number
                // throws NumberFormatException while the row is being bound.
                if (showRatingUser.equals("Y")){
                    ((CommentViewHolder) holder).ratingBar.setRating(Float.valueOf(commentStorage.getRating()));
                }else {
                    ((CommentViewHolder) holder).ratingBar.setVisibility(View.GONE);
                }
                if (showRatingUser.equals("Y")){
                    ((CommentViewHolder) holder).ratingBar.setRating(Float.valueOf(commentStorage.getRating()));
                }else {
                    ((CommentViewHolder) holder).ratingBar.setVisibility(View.GONE);
                }

                // With the flag set to "Y" the comment text is shown; with any other value the
                // description view is hidden.
                if (showCommentUser.equals("Y")){
                    ((CommentViewHolder) holder).tvDesc.setText(commentStorage.getComment());
                }else {
                    ((CommentViewHolder) holder).tvDesc.setVisibility(View.GONE);
                }

                ((CommentViewHolder) holder).tvName.setText(commentStorage.getName());
                ((CommentViewHolder) holder).tvDate.setText(commentStorage.getModDate());
                break;
            }
            case 2:{
                if (commentStorage.isShowLoading()){
                    ProgressLoadItemViewHolder progressLoadItemViewHolder = (ProgressLoadItemViewHolder) holder;
                    progressLoadItemViewHolder.btnLoadMore.setVisibility(View.GONE);
                    progressLoadItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                }else {
                    ProgressLoadItemViewHolder progressLoadItemViewHolder = (ProgressLoadItemViewHolder) holder;
                    progressLoadItemViewHolder.btnLoadMore.setVisibility(View.VISIBLE);
                    progressLoadItemViewHolder.progressBar.setVisibility(View.GONE);
                    // A list holding only this row has no comments loaded yet, so the button reads
                    // as a retry instead of load more.
                    if (commentStorageList.size() > 1){
                        progressLoadItemViewHolder.btnLoadMore.setText(R.string.load_more);
                    }else {
                        progressLoadItemViewHolder.btnLoadMore.setText(R.string.try_again_text);
                    }
                }
                // While loading the button is hidden and the spinner shown; otherwise the button
                // is shown and the spinner hidden.
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return commentStorageList.size();
    }

    /**
     * Implemented by the owner, which fetches the next page when the load-more button is pressed.
     */
    public interface CommentInterface {
        void loadMoreClicked();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvDate, tvDesc;
        public RatingBar ratingBar;

        public CommentViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvItemCommentName);
            tvDate = itemView.findViewById(R.id.tvItemCommentDate);
            tvDesc = itemView.findViewById(R.id.tvItemCommentComment);
            ratingBar = itemView.findViewById(R.id.rbItemCommentRating);
        }
    }

    /**
     * Row at the end of the list; binding switches it between a spinner and the load-more button
     * according to the entry's loading state.
     */
    public class ProgressLoadItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProgressBar progressBar;
        public Button btnLoadMore;

        public ProgressLoadItemViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pbWorkshopSeeAll);
            btnLoadMore = itemView.findViewById(R.id.btnWorkshopSeeAllLoadMore);

            btnLoadMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the load-more button triggers the callback.
            if (v.getId() == btnLoadMore.getId()){
                listener.loadMoreClicked();
            }
        }
    }
}
