/*
 * Lists vehicle entries, showing a check mark on those with isCeklis set, and sends taps to
 * simulationAdapterInterface with the whole list and the tapped position. Binding the last row
 * also calls lastItem, a signal the caller can use to load more entries.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.DataVehicleStorage;

import java.util.List;

public class SimulationAdapter extends RecyclerView.Adapter<SimulationAdapter.HolderData>{
    List<DataVehicleStorage> listData;
    int selectedPosition = -1;
    LayoutInflater inflater;
    simulationAdapterInterface listener;

    public SimulationAdapter(Context context, List<DataVehicleStorage> listData, simulationAdapterInterface listener) {
        this.listData = listData;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public interface simulationAdapterInterface{
        void onClick(List<DataVehicleStorage> listData, int pos);
        void lastItem();
    }

    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  inflater.inflate(R.layout.item_simulation,parent,false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, final int position) {
         holder.itemVeh.setText(listData.get(position).getVeh());
        // Both branches set the visibility, because a recycled holder may still show the mark from
        // another row.
        if (listData.get(position).isCeklis()){
            holder.checkList.setVisibility(View.VISIBLE);
        }else {
            holder.checkList.setVisibility(View.GONE);
        }

        // The listener passes the position captured at bind time, not the holder's current adapter
        // position, and each bind replaces the previous listener.
        holder.itemVeh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(listData, position);
            }
        });

        // This fires on every bind of the final row, including rebinds after scrolling back, so
        // lastItem can run more than once for the same list size.
        if (position == getItemCount()-1) {
            listener.lastItem();
        }
    }


    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class HolderData extends RecyclerView.ViewHolder{
        TextView itemVeh;
        ImageView checkList;

        public HolderData(View itemView) {
            super(itemView);
            itemVeh = (TextView) itemView.findViewById(R.id.itemVeh);
            checkList = (ImageView) itemView.findViewById(R.id.checkList);
        }
    }

}
