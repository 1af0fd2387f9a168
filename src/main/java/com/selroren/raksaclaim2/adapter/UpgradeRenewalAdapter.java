/*
 * Lists strings as checkboxes and keeps each row's checked state in a SparseBooleanArray keyed by
 * adapter position, so recycled rows show the state of the item they now hold.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;

import java.util.List;

public class UpgradeRenewalAdapter extends RecyclerView.Adapter<UpgradeRenewalAdapter.HolderData> {

    List<String> lisData;
    LayoutInflater inflater;
    /**
     * Positions never set read as false. The keys are positions, not items, so if lisData is
     * reordered or shortened the stored states stay with the old indexes.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    public UpgradeRenewalAdapter(List<String> lisData , Context context){
        this.lisData = lisData;
        this.inflater = LayoutInflater.from(context) ;
    }
    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_upgrade_renewal,parent,false);
        return new HolderData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, final int position) {
        // The label is set on bind, and the checked state is restored from and recorded per position.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(lisData.get(position));
        // The old listener was cleared just before, so this restore does not fire a handler and
        // write into checkedStates during bind.
        holder.checkBox.setChecked(checkedStates.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read at click time rather than captured from bind, because the row may have
                // moved since then; it is NO_POSITION during a pending removal or layout, and that
                // change is not stored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    checkedStates.put(pos, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lisData.size();
    }
    public class HolderData extends RecyclerView.ViewHolder{
        CheckBox checkBox;
        public  HolderData(@NonNull View itemView){
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
