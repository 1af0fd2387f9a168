/*
 * Shows simulations as rows of one shared layout, each with registration number, class, status and
 * a vehicle summary built from make, category, type and plate. Rows whose isToExpired value is "1"
 * also show a question with two answer buttons, and a tap on either sends a code and the row's
 * identifiers to the ButtonListener. Binding the last position also tells the listener that the
 * end of the list was reached. The caller owns and changes the list, then calls the notify helpers
 * so the view matches it.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ProgressSimulationStorage;

import java.util.List;

public class SimulationProgressAdapter extends  RecyclerView.Adapter<SimulationProgressAdapter.HolderData>
{
    /**
     * Kept by reference from the constructor, so the caller's later changes to its list are what
     * the adapter reads; the notify helpers only announce those changes.
     */
    List<ProgressSimulationStorage> listData;
    LayoutInflater inflater;
    ButtonListener listener;

    public SimulationProgressAdapter(Context context, List<ProgressSimulationStorage> dataList, ButtonListener _listener) {
        listData = dataList;
        inflater = LayoutInflater.from(context);
        listener = _listener;
    }

    /**
     * Announces an insert at the last index, so the caller must append to the list first; with 5
     * items it reports position 4.
     */
    public void addNewitem(){
        notifyItemInserted(listData.size() - 1);
    }

    /**
     * The item must already be removed from the list; rows below shift up without being bound
     * again, which is why the button taps read the position at tap time.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
    }

    /**
     * Reports a change starting at the list size minus countLoadItem minus one, passing the whole
     * size as the count; with 12 items and countLoadItem 10 the range starts at position 1.
     */
    public void addItemInBundle(int countLoadItem){
        int added = listData.size() - countLoadItem -1;
        notifyItemRangeChanged(added, listData.size());
    }


    /**
     * lastItemSimulationProgress always gets 1 here; buttonPressed gets the row position, "02" or
     * "99", and the registration number and class of the tapped row.
     */
    public interface ButtonListener{
        void lastItemSimulationProgress(int click);
        void buttonPressed(int id, String btnID, String regNum, String uwClass);
    }

    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_simulation_active_history, parent, false);
        return new HolderData(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(HolderData holder, final int position) {
        try {
            // Runs on every bind of the last row, including a rebind after scrolling back to it,
            // so the listener can be told more than once.
            if(position == getItemCount() -1){
                listener.lastItemSimulationProgress(1);
            }
            holder.tvItemProgressHistoryregNum.setText(listData.get(position).getRegNum());

            // Builds text such as "Make/Cat/Type (B 123)".
            String plat = " ("+listData.get(position).getVehPlate()+")";
            String vehi = listData.get(position).getVehMake()+"/"+
                    listData.get(position).getVehCategory() + "/"+
                    listData.get(position).getVehType()+
                    plat;
            holder.tvItemProgressHistoryVehicle.setText(vehi);

            holder.tvItemProgressHistoryStatus.setText(listData.get(position).getStatus());
            holder.tvItemProgressHistoryClass.setText(listData.get(position).getUwClass());
            // Holders are reused, so one may still show an earlier row's question; both branches
            // set all three views' visibility for that reason.
            if(listData.get(position).getIsToExpired().equals("1")){
                holder.lineHideIfSimulation.setVisibility(View.VISIBLE);
                holder.txtHideIfSimulation.setVisibility(View.VISIBLE);
                holder.llHideIfSimulation.setVisibility(View.VISIBLE);
                holder.txtHideIfSimulation.setText(listData.get(position).getQuestion());
                // Listeners are set again on each bind. "Not yet" sends "02" and "Yes" sends "99",
                // along with the holder's current position and the number and class of the item
                // at that position, read at tap time, as a removal above moves the row without a
                // new bind.
                holder.simulationBtnNotYet.setOnClickListener(v -> {
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) return;
                    listener.buttonPressed(current, "02",listData.get(current).getRegNum(), listData.get(current).getUwClass());
                });
                holder.simulationBtnYes.setOnClickListener(v -> {
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) return;
                    listener.buttonPressed(current,"99",listData.get(current).getRegNum(), listData.get(current).getUwClass());
                });

            }else{
                holder.lineHideIfSimulation.setVisibility(View.GONE);
                holder.txtHideIfSimulation.setVisibility(View.GONE);
                holder.llHideIfSimulation.setVisibility(View.GONE);
            }


        }catch (Exception e){
            // Any exception while binding, such as calling equals on a null value, is only
            // printed, and the row keeps whatever the holder showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    /**
     * Looks up the views once per holder so each bind only sets text, visibility and listeners.
     */
    public class HolderData extends RecyclerView.ViewHolder {

        TextView tvItemProgressHistoryregNum, tvItemProgressHistoryClass;
        View lineHideIfSimulation;
        TextView txtHideIfSimulation;
        LinearLayout llHideIfSimulation;
        TextView tvItemProgressHistoryVehicle;
        TextView tvItemProgressHistoryStatus;
        Button simulationBtnNotYet, simulationBtnYes;

        public HolderData(View itemView) {
            super(itemView);
            tvItemProgressHistoryregNum = itemView.findViewById(R.id.tvItemProgressHistoryregNum);
            tvItemProgressHistoryClass = itemView.findViewById(R.id.tvItemProgressHistoryClass);
            lineHideIfSimulation = itemView.findViewById(R.id.lineHideIfSimulation);
            txtHideIfSimulation = itemView.findViewById(R.id.txtHideIfSimulation);
            llHideIfSimulation = itemView.findViewById(R.id.llHideIfSimulation);
            tvItemProgressHistoryVehicle = itemView.findViewById(R.id.tvItemProgressHistoryVehicle);
            tvItemProgressHistoryStatus = itemView.findViewById(R.id.tvItemProgressHistoryStatus);
            simulationBtnNotYet = itemView.findViewById(R.id.simulationBtnNotYet);
            simulationBtnYes = itemView.findViewById(R.id.simulationBtnYes);
        }
    }
}
