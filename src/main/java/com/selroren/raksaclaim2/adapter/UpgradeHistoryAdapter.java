/*
 * Shows upgrade and renewal history entries in a RecyclerView. The caller owns the list, changes
 * it, and then calls the notify helpers here so the view catches up. Binding the last row calls
 * the listener, which lets the caller react when the end of the list is reached. Each row's three
 * simulation views are hidden on every bind.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.UpgradeRenewalStorage;

import java.util.List;

public class UpgradeHistoryAdapter extends RecyclerView.Adapter<UpgradeHistoryAdapter.HolderData> {

    /**
     * Shared with the caller, not copied, so the caller's later changes show up on the next bind.
     */
    List<UpgradeRenewalStorage> listData;
    LayoutInflater inflater;
    UpgradeHistoryListener listener;

    public UpgradeHistoryAdapter(Context context, List<UpgradeRenewalStorage> lisData, UpgradeHistoryListener listener) {
        this.listData = lisData;
        this.inflater = LayoutInflater.from(context) ;
        this.listener = listener;
    }

    /**
     * Call after the new entry has been appended: with 5 entries it reports an insertion at index
     * 4.
     */
    public void addNewitem() {
        notifyItemInserted(listData.size() - 1);
    }

    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Reports a change that starts at size minus positionStart minus 1, with an item count equal
     * to the size; with 10 entries and positionStart 3 that is a start of 6 and a count of 10.
     */
    public void addItemInBundle(int positionStart) {
        notifyItemRangeChanged(listData.size() - positionStart - 1, listData.size());
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_upgrade_renewal_history, parent, false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, final int position) {
        // Hidden on each bind because a recycled row keeps the visibility it had before.
        holder.lineHideIfSimulation.setVisibility(View.GONE);
        holder.txtHideIfSimulation.setVisibility(View.GONE);
        holder.llHideIfSimulation.setVisibility(View.GONE);
        try {
            // Runs before the entry is read, so the listener fires even when filling that row
            // throws below, and it fires again each time the last row is rebound.
            if(position == getItemCount() - 1){
                listener.lastItemUpgradeHistory();
            }
            holder.tvItemProgressHistoryregNum.setText(listData.get(position).getRegNum());
            // Any flag other than "N", compared without case, shows Renewal; a null flag throws,
            // and the catch leaves the remaining texts as the recycled row had them.
            if(listData.get(position).getIsRenewal().equalsIgnoreCase("N")){
                holder.tvItemProgressHistorRequest.setText("Upgrade");
            }else{
                holder.tvItemProgressHistorRequest.setText("Renewal");
            }
            String strVehPlate = " (" + listData.get(position).getVehPlate() + ")";
            // With make M1, category C1, type T1 and plate P1 this shows M1/C1/T1 (P1).
            holder.tvItemProgressHistoryVehicle.setText(listData.get(position).getVehMake() + "/" + listData.get(position).getVehCategory() + "/" + listData.get(position).getVehType() + strVehPlate);
            holder.tvItemProgressHistoryStatus.setText(listData.get(position).getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class HolderData extends RecyclerView.ViewHolder {
        TextView tvItemProgressHistoryregNum, tvItemProgressHistoryVehicle, tvItemProgressHistoryStatus, tvItemProgressHistorRequest;
        View lineHideIfSimulation;
        TextView txtHideIfSimulation;
        LinearLayout llHideIfSimulation;

        public HolderData(@NonNull View itemView) {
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

    public interface UpgradeHistoryListener{
        void lastItemUpgradeHistory();
    }
}
