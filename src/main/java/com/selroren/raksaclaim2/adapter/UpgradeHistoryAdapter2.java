/*
 * Shows the same history entries as a paged list with a load-more footer. Each entry in the
 * caller's list carries its own view type; getItemViewType passes it through, onCreateViewHolder
 * uses it to inflate the matching layout, and onBindViewHolder uses it to fill that layout. The
 * footer shows either a progress spinner or a button, depending on the entry's isShowLoading flag.
 * The button calls loadMoreClicked, so the caller drives paging by changing footer and history
 * entries in the shared list and then calling the notify helpers.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.UpgradeRenewalStorage;

import java.util.List;

public class UpgradeHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UpgradeRenewalStorage> dataList;
    private Context context;
    private UpgradeHistoryListener listener;

    public UpgradeHistoryAdapter2(Context mContext, List<UpgradeRenewalStorage> dataList, UpgradeHistoryListener listener) {
        this.dataList = dataList;
        this.listener = listener;
        this.context = mContext;
    }

    /**
     * Call after appending the entry: with 5 entries it reports an insertion at index 4.
     */
    public void addNewitem() {
        notifyItemInserted(dataList.size() - 1);
    }

    /**
     * Call after the caller has removed the entry from the shared list.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    /**
     * With 10 entries and positionStart 3 it reports a change starting at index 6 with an item
     * count of 10.
     */
    public void addItemInBundle(int positionStart) {
        notifyItemRangeChanged(dataList.size() - positionStart - 1, dataList.size());
    }


    // view type 1 is a history entry, 2 is the load-more row
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myHolder = null;
        // Only types 1 and 2 get a holder; for any other type myHolder stays null.
        switch (viewType) {
            case 1:
                View upgradeHistoryView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upgrade_renewal_history, parent, false);
                myHolder = new UpgradeHistoryViewHolder(upgradeHistoryView);

                break;
            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_load_more, parent, false);
                myHolder = new ProgressLoadItemViewHolder(view);
                break;
        }
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The switch reads the entry's own type rather than the holder's; both come from
        // getViewType, so the cast in each case matches the holder created for that position.
        UpgradeRenewalStorage upgradeRenewalStorage = dataList.get(position);

        switch (upgradeRenewalStorage.getViewType()) {
            case 1:
                UpgradeHistoryViewHolder myHolder = (UpgradeHistoryViewHolder) holder;
                // Hidden on each bind because a recycled row keeps the visibility it had before.
                myHolder.lineHideIfSimulation.setVisibility(View.GONE);
                myHolder.txtHideIfSimulation.setVisibility(View.GONE);
                myHolder.llHideIfSimulation.setVisibility(View.GONE);
                myHolder.tvItemProgressHistoryregNum.setText(dataList.get(position).getRegNum());


                // Any flag other than "N", compared without case, shows Renewal; there is no catch
                // here, so a null flag throws out of the bind.
                if(dataList.get(position).getIsRenewal().equalsIgnoreCase("N")){
                    myHolder.tvItemProgressHistorRequest.setText("Upgrade");
                }else{
                    myHolder.tvItemProgressHistorRequest.setText("Renewal");
                }

                String strVehPlate = " (" + dataList.get(position).getVehPlate() + ")";
                // With make M1, category C1, type T1 and plate P1 this gives M1/C1/T1 (P1).
                String strVehInfo = dataList.get(position).getVehMake() + "/" + dataList.get(position).getVehCategory() + "/" + dataList.get(position).getVehType() + strVehPlate;

                myHolder.tvItemProgressHistoryVehicle.setText(strVehInfo);

                myHolder.tvItemProgressHistoryStatus.setText(dataList.get(position).getStatus());
                break;
            case 2:
                // While loading, the spinner replaces the button, so the button can't be tapped
                // again.
                if (upgradeRenewalStorage.isShowLoading()) {
                    ProgressLoadItemViewHolder loadHolder1 = (ProgressLoadItemViewHolder) holder;
                    loadHolder1.btnLoadMore.setVisibility(View.GONE);
                    loadHolder1.progressBar.setVisibility(View.VISIBLE);
                } else {
                    ProgressLoadItemViewHolder loadHolder2 = (ProgressLoadItemViewHolder) holder;
                    loadHolder2.btnLoadMore.setVisibility(View.VISIBLE);
                    loadHolder2.progressBar.setVisibility(View.GONE);
                    // A size above 1 means at least one other entry sits beside this footer, so
                    // the button shows the load_more text; when the footer is the only entry it
                    // shows try_again_text.
                    if (dataList.size() > 1) {
                        loadHolder2.btnLoadMore.setText(R.string.load_more);
                    }else{
                        loadHolder2.btnLoadMore.setText(R.string.try_again_text);
                    }
                }
                break;
            default:
                // Any other entry type binds as a footer with the spinner showing, which casts the
                // holder to ProgressLoadItemViewHolder.
                ProgressLoadItemViewHolder loadHolder = (ProgressLoadItemViewHolder) holder;
                loadHolder.btnLoadMore.setVisibility(View.GONE);
                loadHolder.progressBar.setVisibility(View.VISIBLE);
                break;
        }

    }

    public class UpgradeHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemProgressHistoryregNum, tvItemProgressHistoryVehicle, tvItemProgressHistoryStatus, tvItemProgressHistorRequest;
        View lineHideIfSimulation;
        TextView txtHideIfSimulation;
        LinearLayout llHideIfSimulation;

        public UpgradeHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemProgressHistoryregNum = itemView.findViewById(R.id.tvItemProgressHistoryregNum);
            lineHideIfSimulation = itemView.findViewById(R.id.lineHideIfSimulation);
            txtHideIfSimulation = itemView.findViewById(R.id.txtHideIfSimulation);
            llHideIfSimulation = itemView.findViewById(R.id.llHideIfSimulation);
            tvItemProgressHistoryVehicle = itemView.findViewById(R.id.tvItemProgressHistoryVehicle);
            tvItemProgressHistoryStatus = itemView.findViewById(R.id.tvItemProgressHistoryStatus);
            tvItemProgressHistorRequest = itemView.findViewById(R.id.tvItemProgressHistorRequest);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 pass through; any other value becomes -1.
        switch (dataList.get(position).getViewType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ProgressLoadItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ProgressBar progressBar;
        public Button btnLoadMore;

        public ProgressLoadItemViewHolder(View v){
            super(v);
            progressBar = v.findViewById(R.id.pbWorkshopSeeAll);
            btnLoadMore = v.findViewById(R.id.btnWorkshopSeeAllLoadMore);
            // The holder is its own click listener, set once here, so rebinding adds no extra
            // listeners.
            btnLoadMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == btnLoadMore.getId()){
                // loadMoreClicked carries no position or entry.
                listener.loadMoreClicked();
            }
        }
    }



    public interface UpgradeHistoryListener{
        void loadMoreClicked();
    }

}
