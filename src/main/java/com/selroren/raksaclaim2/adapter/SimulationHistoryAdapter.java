/*
 * Shows saved simulation history rows with registration number, class, vehicle description and
 * status. Whenever the final row is bound, it calls lastItemSimulationHistory on the listener. The
 * caller changes listData and then calls addNewitem, removeItem or addItemInBundle only to send
 * the matching notifications. Rows use view ids named after the progress history item, and the
 * HideIfSimulation block is hidden on every bind.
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
import com.selroren.raksaclaim2.storage.HistorySimulationStorage;

import java.util.List;

public class SimulationHistoryAdapter extends RecyclerView.Adapter<SimulationHistoryAdapter.HolderData> {

    List<HistorySimulationStorage> listData;
    LayoutInflater inflater;
    SimulationHistoryListener listener;

    public interface SimulationHistoryListener{
        void lastItemSimulationHistory();
    }

    public SimulationHistoryAdapter(Context context, List<HistorySimulationStorage> listData, SimulationHistoryListener listener) {
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Call after appending to listData; it notifies an insert at index size - 1.
     */
    public void addNewitem(){
        notifyItemInserted(listData.size() - 1);
    }

    /**
     * Only notifies; the item at this position must already be gone from listData.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
    }

    /**
     * Marks listData.size() rows as changed, starting at size - position - 1; for example, size 20
     * and position 10 start at index 9.
     */
    public void addItemInBundle(int position){
        notifyItemRangeChanged(listData.size() - position - 1, listData.size());
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_simulation_active_history, parent, false );
        return new SimulationHistoryAdapter.HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimulationHistoryAdapter.HolderData holder, int position) {

        // The callback runs before this row's fields are filled, and again on each rebind of the
        // last row, so it can repeat for the same data.
        if (position==(getItemCount()-1))  listener.lastItemSimulationHistory();

        holder.tvItemProgressHistoryregNum.setText(listData.get(position).getRegNum());
        holder.tvItemProgressHistoryClass.setText(listData.get(position).getUwClass());

        // The vehicle text reads make/category/type followed by the plate in parentheses; string
        // concatenation turns a null part into the text "null".
        String plate = " ("+ listData.get(position).getVehPlate()+")";
        holder.tvItemProgressHistoryVehicle.setText(listData.get(position).getVehMake() + "/" + listData.get(position).getVehCategory() + "/" + listData.get(position).getVehType() + plate);
        holder.tvItemProgressHistoryStatus.setText(listData.get(position).getStatus());
        // All three parts of the HideIfSimulation block are hidden on every bind; no path here
        // makes them visible.
        holder.lineHideIfSimulation.setVisibility(View.GONE);
        holder.txtHideIfSimulation.setVisibility(View.GONE);
        holder.llHideIfSimulation.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class HolderData extends RecyclerView.ViewHolder {
        TextView tvItemProgressHistoryregNum;
        View lineHideIfSimulation;
        TextView txtHideIfSimulation;
        LinearLayout llHideIfSimulation;
        TextView tvItemProgressHistoryVehicle;
        TextView tvItemProgressHistoryStatus;
        TextView tvItemProgressHistoryClass;

        public HolderData(@NonNull View view){
            super(view);

            tvItemProgressHistoryregNum = (TextView) view.findViewById(R.id.tvItemProgressHistoryregNum);
            lineHideIfSimulation = view.findViewById(R.id.lineHideIfSimulation);
            txtHideIfSimulation = (TextView) view.findViewById(R.id.txtHideIfSimulation);
            llHideIfSimulation = (LinearLayout) view.findViewById(R.id.llHideIfSimulation);
            tvItemProgressHistoryVehicle = (TextView ) view.findViewById(R.id.tvItemProgressHistoryVehicle);
            tvItemProgressHistoryStatus = (TextView) view.findViewById(R.id.tvItemProgressHistoryStatus);
            tvItemProgressHistoryClass = (TextView) view.findViewById(R.id.tvItemProgressHistoryClass);


        }
    }
}
