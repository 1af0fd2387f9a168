/*
 * Supplies both the closed view and the dropdown rows of a vehicle Spinner, all built by
 * spinnerView, which is told which path called it. Each row reads "manufacturer type
 * (registration)" and is red for an expired vehicle. Other vehicles get white text in the closed
 * view and black text in the dropdown.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.util.List;

public class VehicleSpinnerAdapter extends ArrayAdapter<VehicleStorage> {

    private Context context;
    private List<VehicleStorage> vehicleStorageList;

    private static final int FROM_GET_VIEW = 1;
    private static final int FROM_GET_DROPDOWN_VIEW = 2;

    public VehicleSpinnerAdapter(@NonNull Context context, int resource, List<VehicleStorage> vehicleStorageList) {
        super(context, resource, vehicleStorageList);

        this.context = context;
        this.vehicleStorageList = vehicleStorageList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        int count = 0;
        if(vehicleStorageList != null)
            count = vehicleStorageList.size();
        return count;
    }

    @Override
    public VehicleStorage getItem(int position) {
        // Reads this adapter's own list reference, the same one getCount measures.
        return vehicleStorageList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return spinnerView(position, convertView, FROM_GET_VIEW);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return spinnerView(position, convertView, FROM_GET_DROPDOWN_VIEW);
    }

    /**
     * Reuses convertView and its tagged ViewHolder when one is given, and inflates and tags a new
     * view only otherwise. Text and color are set on every call, since a reused view still carries
     * the previous vehicle's color.
     */
    private View spinnerView(int position, View convertView, int fromWhere){
        View view = convertView;
        ViewHolder holder;

        if(view == null){
            holder = new ViewHolder();

            if(fromWhere == FROM_GET_VIEW){
                // Inflated with no parent, so the layout root's XML layout parameters are not
                // applied.
                view = LayoutInflater.from(context).inflate(R.layout.item_spinner_white_text, null);
                holder.tvItem = view.findViewById(R.id.TextView02);
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.item_dropdown_spinner_view, null);
                holder.tvItem = view.findViewById(R.id.tvItemDropdownItem);
            }

            view.setTag(holder);

        }else{
            holder = (ViewHolder) view.getTag();
        }

        VehicleStorage vehicleStorage = getItem(position);
        // For manufacturer A, type B and registration C this gives "A B (C)".
        String vehicleText = vehicleStorage.getVehManufacturer()+" "+vehicleStorage.getVehType()+" ("+vehicleStorage.getVehRegistrationNumber()+")";
        holder.tvItem.setText(vehicleText);

        if(vehicleStorage.isExpired())
            holder.tvItem.setTextColor(ContextCompat.getColor(context, R.color.redColor));
        else{
            if(fromWhere == FROM_GET_DROPDOWN_VIEW)
                holder.tvItem.setTextColor(ContextCompat.getColor(context, R.color.black));
            else
                holder.tvItem.setTextColor(ContextCompat.getColor(context, R.color.whiteColor));
        }


        return view;
    }

    private class ViewHolder{
        TextView tvItem;
    }

}
