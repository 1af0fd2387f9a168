/*
 * Binds QqStorage entries to rows that show each entry's type in a label and its name in an
 * editable field. The adapter only displays data and has no click handling.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.QqStorage;

import java.util.List;

public class QqAdapter extends RecyclerView.Adapter<QqAdapter.QqViewHolder> {
    private List<QqStorage> qqDataList;
    public QqAdapter(List<QqStorage> qqDataList) {
        this.qqDataList = qqDataList;
    }

    @NonNull
    @Override
    public QqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_qq_list, parent, false
        );
        return new QqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QqViewHolder holder, int position) {
        holder.tvQqType.setText(qqDataList.get(position).getQqType());
        // Text typed into the field is not written back to qqDataList, and binding a recycled row
        // replaces it with the stored name.
        holder.etQqName.setText(qqDataList.get(position).getQqName());
    }

    @Override
    public int getItemCount() {
        return qqDataList.size();
    }

    public class QqViewHolder extends RecyclerView.ViewHolder{

        private TextView tvQqType;
        private EditText etQqName;

        public QqViewHolder(@NonNull View itemView) {
            super(itemView);

            etQqName = (EditText) itemView.findViewById(R.id.etItemQqName);
            tvQqType = (TextView) itemView.findViewById(R.id.tvItemQqType);
        }
    }
}
