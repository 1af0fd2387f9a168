package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;

import java.util.List;

/**
 * Shows one checkbox per string, in list order. The list is held by reference, so the caller must
 * notify after changing it.
 */
public class UpgradeRenewalAdapter extends RecyclerView.Adapter<UpgradeRenewalAdapter.HolderData> {

    List<String> lisData;
    LayoutInflater inflater;
    public UpgradeRenewalAdapter(List<String> lisData , Context context){
        this.lisData = lisData;
        this.inflater = LayoutInflater.from(context) ;
    }
    @NonNull
    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_upgrade_renewal,parent,false);
        HolderData myHolder = new HolderData(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderData holder, final int position) {
        // Only the label is set on bind. The checked state is neither read from nor written to the
        // data.
        holder.checkBox.setText(lisData.get(position));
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
