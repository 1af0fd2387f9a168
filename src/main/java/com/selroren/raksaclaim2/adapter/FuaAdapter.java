/*
 * Lists ClaimHistoryDetailStorage entries as plain rows, each showing the entry's Fua number,
 * remark and date, with no click handling. The adapter only reads the list it is given, so the
 * owner must notify it after changing that list.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ClaimHistoryDetailStorage;

import java.util.List;

public class FuaAdapter extends RecyclerView.Adapter<FuaAdapter.FuaViewHolder> {
    private List<ClaimHistoryDetailStorage> dataList;


    public FuaAdapter(List<ClaimHistoryDetailStorage> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public FuaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fua_list,parent,false);
        return new FuaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FuaViewHolder holder, int position) {
        // All three fields are set on every bind, so a recycled row never keeps the text of its
        // previous entry.
        holder.tvNumber.setText(dataList.get(position).getFuaNum());
        holder.tvRemark.setText(dataList.get(position).getRemarks());
        holder.tvDate.setText(dataList.get(position).getFuaDate());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class FuaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Private to the holder; they are filled in only by the adapter's bind step.
         */
        private TextView tvNumber,tvRemark,tvDate;

        public FuaViewHolder(View itemView) {
            super(itemView);

            tvRemark = itemView.findViewById(R.id.tvItemFua);
            tvNumber = itemView.findViewById(R.id.tvItemFuaNumber);
            tvDate = itemView.findViewById(R.id.tvItemFuaDate);
        }
    }
}
