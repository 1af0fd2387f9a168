/*
 * Shows claim progress entries followed by a footer row, and takes each row's type from the item's
 * getViewType: 1 for an entry, 2 for the loading or load-more footer. The caller owns dataList and
 * changes it itself, then calls addNewitem, removeItem or addItemInBundle only to send the
 * matching RecyclerView notifications. An entry row shows its status fields when the status is
 * non-empty, and otherwise shows the HideIfSimulation block instead. Taps go to AdapterCallback:
 * the erase button asks for deletion by position, any other part of an entry opens its detail, and
 * the footer button asks for more data.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;

import java.util.List;

public class ProgressHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Keeps the caller's list reference; the adapter itself never adds or removes items from it.
     */
    private List<ProgressHistoryStorage> dataList;
    private AdapterCallback listener;

    public ProgressHistoryAdapter(List<ProgressHistoryStorage> dataList, AdapterCallback listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    /**
     * Call after appending to dataList; it notifies an insert at the last index, for example index
     * 4 when the size is 5.
     */
    public void addNewitem(){
        notifyItemInserted(dataList.size() - 1);
    }

    /**
     * Only notifies; the caller must already have removed the item at this position from dataList.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
    }

    /**
     * Marks dataList.size() rows as changed, starting at size - position - 1; for example, size 15
     * and position 10 start at index 4 with a count of 15.
     */
    public void addItemInBundle(int position){
        notifyItemRangeChanged(dataList.size() - position - 1, dataList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 1 = progress history item, 2 = load more item
        switch (viewType){
            case 1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_progress_history, parent, false);
                return new ProgressHistoryViewHolder(itemView);
            case 2:
                View loadView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_loading_load_more, parent, false);
                return new ProgressLoadItemViewHolder(loadView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the item's own type, which getItemViewType reported when the holder was
        // created, so each cast below matches the holder class made for that type.
        ProgressHistoryStorage data = dataList.get(position);

        switch (data.getViewType()){
            case 1:
                ((ProgressHistoryViewHolder) holder).tvRegNum.setText(data.getRegNum());
                ((ProgressHistoryViewHolder) holder).tvClaimNum.setText(data.getClaimNumber());
                ((ProgressHistoryViewHolder) holder).tvpolicyNum.setText(data.getPolicyNum());
                ((ProgressHistoryViewHolder) holder).tvInsuredName.setText(data.getInsuredName());
                ((ProgressHistoryViewHolder) holder).tvVehicle
                        .setText(data
                                .getVehMake()
                                + " "  + data.getVehType()
                                + " (" + data.getVehRegNum() + ")");

                // A null or empty status hides the status label, colon and value and shows the
                // HideIfSimulation block; a non-empty status does the opposite. Every branch sets
                // all six views because holders are recycled between rows.
                if (data.getStatus() != null){
                    if (!data.getStatus().isEmpty()){
                        ((ProgressHistoryViewHolder) holder).tvStatusText.setVisibility(View.VISIBLE);
                        ((ProgressHistoryViewHolder) holder).tvStatus.setVisibility(View.VISIBLE);
                        ((ProgressHistoryViewHolder) holder).tvStatusDoubleDot.setVisibility(View.VISIBLE);
                        ((ProgressHistoryViewHolder) holder).tvStatus.setText(data.getStatus());

                        // hide if its type simulation
                        ((ProgressHistoryViewHolder) holder).llHideIfSimulation.setVisibility(View.GONE);
                        ((ProgressHistoryViewHolder) holder).txtHideIfSimulation.setVisibility(View.GONE);
                        ((ProgressHistoryViewHolder) holder).lineHideIfSimulation.setVisibility(View.GONE);
                    }else {
                        ((ProgressHistoryViewHolder) holder).tvStatusText.setVisibility(View.GONE);
                        ((ProgressHistoryViewHolder) holder).tvStatus.setVisibility(View.GONE);
                        ((ProgressHistoryViewHolder) holder).tvStatusDoubleDot.setVisibility(View.GONE);
                        ((ProgressHistoryViewHolder) holder).llHideIfSimulation.setVisibility(View.VISIBLE);
                        ((ProgressHistoryViewHolder) holder).txtHideIfSimulation.setVisibility(View.VISIBLE);
                        ((ProgressHistoryViewHolder) holder).lineHideIfSimulation.setVisibility(View.VISIBLE);
                    }
                }else {
                    ((ProgressHistoryViewHolder) holder).tvStatusText.setVisibility(View.GONE);
                    ((ProgressHistoryViewHolder) holder).tvStatus.setVisibility(View.GONE);
                    ((ProgressHistoryViewHolder) holder).tvStatusDoubleDot.setVisibility(View.GONE);
                    ((ProgressHistoryViewHolder) holder).llHideIfSimulation.setVisibility(View.VISIBLE);
                    ((ProgressHistoryViewHolder) holder).txtHideIfSimulation.setVisibility(View.VISIBLE);
                    ((ProgressHistoryViewHolder) holder).lineHideIfSimulation.setVisibility(View.VISIBLE);
                }
                break;
            case 2:

                // The footer shows either the progress bar while loading or the button, never
                // both.
                if (data.isShowLoading()){
                    ((ProgressLoadItemViewHolder) holder).btnLoadMore.setVisibility(View.GONE);
                    ((ProgressLoadItemViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                }else {
                    ((ProgressLoadItemViewHolder) holder).btnLoadMore.setVisibility(View.VISIBLE);
                    ((ProgressLoadItemViewHolder) holder).progressBar.setVisibility(View.GONE);
                    // With one item or fewer, the footer is the only row, so the button shows the
                    // try-again text instead of load more.
                    if (dataList.size() <= 1){
                        ((ProgressLoadItemViewHolder) holder).btnLoadMore.setText(R.string.try_again_text);
                    }else {
                        ((ProgressLoadItemViewHolder) holder).btnLoadMore.setText(R.string.load_more);
                    }
                }

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Passes types 1 and 2 through unchanged and returns -1 for any other value.
        switch (dataList.get(position).getViewType()){
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface AdapterCallback{
        void goToDetail(String regNum, String datatype, String claimNumber);
        void deleteItem(int position);
        void loadMoreClicked();
    }

    /**
     * An inner class so its click handler can reach the enclosing adapter's dataList and listener.
     */
    public class ProgressHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvDataType;
        TextView tvRegNum;
        TextView tvpolicyNum;
        TextView tvInsuredName;
        TextView tvVehicle;
        TextView tvClaimNum;
        TextView tvStatus;
        ImageButton ibtnErase;
        TextView tvStatusText;
        TextView tvStatusDoubleDot;
        View lineHideIfSimulation;
        TextView txtHideIfSimulation;
        LinearLayout llHideIfSimulation;

        public ProgressHistoryViewHolder(@NonNull View view) {
            super(view);

            tvDataType = (TextView) view.findViewById(R.id.tvItemProgressHistoryType);
            tvRegNum = (TextView) view.findViewById(R.id.tvItemProgressHistoryregNum);
            tvpolicyNum = (TextView) view.findViewById(R.id.tvItemProgressHistoryPolNum);
            tvInsuredName = (TextView) view.findViewById(R.id.tvItemProgressHistoryInsuredName);
            tvVehicle = (TextView) view.findViewById(R.id.tvItemProgressHistoryVehicle);
            tvClaimNum = (TextView) view.findViewById(R.id.tvItemProgressHistoryClaimNum);
            tvStatus = (TextView) view.findViewById(R.id.tvItemProgressHistoryStatus);
            ibtnErase = (ImageButton) view.findViewById(R.id.ibtnItemProgressHistoryDelete);
            tvStatusText = (TextView) view.findViewById(R.id.tvItemProgressHistoryStatusText);
            tvStatusDoubleDot = (TextView) view.findViewById(R.id.tvItemProgressHistoryStatusDoubleDot);
            lineHideIfSimulation = view.findViewById(R.id.lineHideIfSimulation);
            txtHideIfSimulation = (TextView) view.findViewById(R.id.txtHideIfSimulation);
            llHideIfSimulation = (LinearLayout) view.findViewById(R.id.llHideIfSimulation);

            // The row, its text views and the erase button all share this holder as click
            // listener, and onClick separates the erase button by its view id.
            view.setOnClickListener(this);
            tvDataType.setOnClickListener(this);
            tvRegNum.setOnClickListener(this);
            tvpolicyNum.setOnClickListener(this);
            tvInsuredName.setOnClickListener(this);
            tvVehicle.setOnClickListener(this);
            ibtnErase.setOnClickListener(this);
            tvClaimNum.setOnClickListener(this);
            tvStatus.setOnClickListener(this);
            tvStatusText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap on a row that is being removed or not yet laid out reports NO_POSITION (-1)
            // and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (v.getId() == ibtnErase.getId()){
                listener.deleteItem(getAdapterPosition());
            }else {
                // The item is looked up at tap time, so entries that shifted after binding still
                // report their own registration number, data type and claim number.
                listener.goToDetail(
                        dataList.get(getAdapterPosition()).getRegNum(),dataList.get(getAdapterPosition()).getDataType(),
                        dataList.get(getAdapterPosition()).getClaimNumber());
            }
        }
    }

    /**
     * Only the load-more button gets a click listener; the progress bar is display only.
     */
    public class ProgressLoadItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ProgressBar progressBar;
        public Button btnLoadMore;

        public ProgressLoadItemViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pbWorkshopSeeAll);
            btnLoadMore = (Button) view.findViewById(R.id.btnWorkshopSeeAllLoadMore);
            btnLoadMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == btnLoadMore.getId())
                listener.loadMoreClicked();
        }
    }
}
